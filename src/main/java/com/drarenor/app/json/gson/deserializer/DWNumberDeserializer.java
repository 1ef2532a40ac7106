/*
 * Turns a JSON number, or a numeric string, into the boxed type requested by typeOfT through the
 * matching JsonElement getter; an empty string gives null.
 */
package com.drarenor.app.json.gson.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

/**
 * Reads an empty string as null, otherwise the number, or numeric string, as the requested type.
 */
public class DWNumberDeserializer<T> implements JsonDeserializer<T> {

  @Override
  @SuppressWarnings("unchecked")
  public T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
    if (json.isJsonPrimitive() && json.getAsString().isEmpty()) {
      return null;
    }
    Object value;
    // Primitives share a branch with their wrappers; when an empty string gives null for a
    // primitive field, the field keeps its initial value.
    if (typeOfT == int.class || typeOfT == Integer.class) {
      value = json.getAsInt();
    } else if (typeOfT == long.class || typeOfT == Long.class) {
      value = json.getAsLong();
    } else if (typeOfT == float.class || typeOfT == Float.class) {
      value = json.getAsFloat();
    } else if (typeOfT == double.class || typeOfT == Double.class) {
      value = json.getAsDouble();
    } else {
      // Any other requested type falls through to BigDecimal, which keeps the literal's scale, so
      // "1.50" stays 1.50.
      value = json.getAsBigDecimal();
    }
    return (T) value;
  }
}
