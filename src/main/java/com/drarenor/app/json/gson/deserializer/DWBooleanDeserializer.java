package com.drarenor.app.json.gson.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

/**
 * Reads an empty string as null, otherwise the boolean (true, or the string "true").
 */
public class DWBooleanDeserializer implements JsonDeserializer<Boolean> {

  @Override
  public Boolean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
    // The primitive check keeps getAsString off objects and arrays.
    if (json.isJsonPrimitive() && json.getAsString().isEmpty()) {
      return null;
    }
    // A string other than "true", ignoring case, gives false rather than failing.
    return json.getAsBoolean();
  }
}
