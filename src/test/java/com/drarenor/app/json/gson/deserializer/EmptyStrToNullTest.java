/*
 * Checks that the provider's Gson reads an empty string as null for numbers, booleans, dates,
 * decimals and nested objects, while a String field stays empty and primitive fields keep their
 * initial values. Numeric and boolean strings and ordinary values are read as usual.
 */
package com.drarenor.app.json.gson.deserializer;

import com.drarenor.app.json.gson.DWGsonProvider;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import java.math.BigDecimal;
import java.util.Date;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class EmptyStrToNullTest {

  static class Address {
    String city;
  }

  static class Form {
    /**
     * Starting at -1 rather than 0 shows the initializer survives an empty string.
     */
    int age = -1;
    Integer count;
    Boolean ok;
    boolean flag;
    Date when;
    BigDecimal amount;
    Address addr;
    String name;
  }

  static Gson gson;

  @BeforeAll
  static void startSpring() {
    new AnnotationConfigApplicationContext("com.drarenor.app");
    gson = DWGsonProvider.getGson();
  }

  @Test
  void readsEmptyStringsAsNullAndValuesAsSuch() {
    Form empty = gson.fromJson(
        "{\"age\":\"\",\"count\":\"\",\"ok\":\"\",\"flag\":\"\",\"when\":\"\",\"amount\":\"\",\"addr\":\"\",\"name\":\"\"}",
        Form.class);
    // Only non-null fields are written: age and flag keep their initial values, and name stays the
    // empty string.
    assertEquals("{\"age\":-1,\"flag\":false,\"name\":\"\"}", gson.toJson(empty));

    Form full = gson.fromJson("{\"age\":\"7\",\"count\":8,\"ok\":\"true\",\"flag\":true,\"when\":\"2026/12/01 10:11:12\","
        + "\"amount\":\"1.50\",\"addr\":{\"city\":\"c\"},\"name\":\"n\"}", Form.class);
    assertEquals("{\"age\":7,\"count\":8,\"ok\":true,\"flag\":true,\"when\":\"2026/12/01 10:11:12\",\"amount\":1.50,"
        + "\"addr\":{\"city\":\"c\"},\"name\":\"n\"}", gson.toJson(full));
  }

  @Test
  void rejectsOtherDateFormatsAndNonEmptyStringsForObjects() {
    // Under the default pattern, a date written another way is rejected.
    assertThrows(JsonParseException.class, () -> gson.fromJson("{\"when\":\"2026-12-01\"}", Form.class));
    // An object field reads "" as null but rejects any other string.
    assertThrows(JsonSyntaxException.class, () -> gson.fromJson("{\"addr\":\"x\"}", Form.class));
  }
}
