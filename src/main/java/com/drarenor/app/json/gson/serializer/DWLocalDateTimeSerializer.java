/*
 * Writes LocalDateTime values as strings in one pattern fixed at construction.
 */
package com.drarenor.app.json.gson.serializer;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * Writes a LocalDateTime as a string in the given pattern.
 */
public class DWLocalDateTimeSerializer implements JsonSerializer<LocalDateTime> {

  private final DateTimeFormatter formatter;

  public DWLocalDateTimeSerializer(String pattern) {
    // Built once and reused, since DateTimeFormatter is immutable and thread-safe; an invalid
    // pattern fails here with IllegalArgumentException instead of on the first write.
    this.formatter = DateTimeFormatter.ofPattern(pattern);
  }

  @Override
  public JsonElement serialize(LocalDateTime src, Type typeOfSrc, JsonSerializationContext context) {
    return new JsonPrimitive(formatter.format(src));
  }
}
