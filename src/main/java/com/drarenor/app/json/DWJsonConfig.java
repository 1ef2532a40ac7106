/*
 * Each getter reads its system property afresh on every call, so a property set later takes effect
 * on the next read; an absent property yields the default.
 */
package com.drarenor.app.json;

/**
 * JSON settings, read from JVM system properties under "dap.json.".
 */
public final class DWJsonConfig {

  private DWJsonConfig() {
  }

  public static String getDateTimeFormat() {
    return System.getProperty("dap.json.datetimeformat", "yyyy/MM/dd HH:mm:ss");
  }

  public static boolean getSerializeNull() {
    // Boolean.parseBoolean is true only for "true" in any letter case, so any other value, such as
    // "yes" or "1", reads as false.
    return Boolean.parseBoolean(System.getProperty("dap.json.serializenull", "false"));
  }

  public static boolean getDeserializeEmptyStrToNull() {
    return Boolean.parseBoolean(System.getProperty("dap.json.deserialization.emptystrtonull", "true"));
  }

  public static boolean getEnableNumberProcessor() {
    return Boolean.parseBoolean(System.getProperty("dap.json.numberprocessor", "true"));
  }
}
