/*
 * Parses JSON date strings with one pattern fixed at construction: an empty string gives null and
 * a mismatch gives a Gson parse error.
 */
package com.drarenor.app.json.gson.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Reads an empty string as null, otherwise the string parsed with the given pattern.
 */
public class DWDateDeserializer implements JsonDeserializer<Date> {

  private final String pattern;

  public DWDateDeserializer(String pattern) {
    this.pattern = pattern;
  }

  @Override
  public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
    // For a JSON number this yields its literal text, so a numeric value is parsed against the
    // pattern too.
    String text = json.getAsString();
    if (text.isEmpty()) {
      return null;
    }
    try {
      // A new formatter per call avoids sharing a SimpleDateFormat, which is not thread-safe; only
      // the leading text needs to fit the pattern.
      return new SimpleDateFormat(pattern).parse(text);
    } catch (ParseException e) {
      throw new JsonParseException(e);
    }
  }
}
