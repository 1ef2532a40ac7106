package com.drarenor.app.json.processor.number;

import java.math.BigDecimal;
import java.math.BigInteger;

import org.springframework.stereotype.Component;

/**
 * Chooses the Java type of an untyped JSON number from its literal text.
 */
@Component("dw-json-number-processor")
public class DWNumberProcessor {

  /**
   * A whole number is an Integer where it fits, else a Long, else a BigDecimal; a number with a
   * fraction or an exponent is a BigDecimal with the literal's scale.
   */
  public Object process(String literal) {
    // Only an optional minus and digits count as whole; "1.10" or "1e3" become BigDecimal.
    if (!literal.matches("-?\\d+")) {
      return new BigDecimal(literal);
    }
    BigInteger value = new BigInteger(literal);
    // 2147483647 has bitLength 31 and stays int; 2147483648 has 32 and becomes Long.
    if (value.bitLength() < 32) {
      return value.intValue();
    }
    if (value.bitLength() < 64) {
      return value.longValue();
    }
    return new BigDecimal(value);
  }
}
