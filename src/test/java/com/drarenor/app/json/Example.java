package com.drarenor.app.json;

import com.drarenor.app.json.gson.DWGsonProvider;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import java.time.LocalDateTime;
import java.util.Date;
import java.util.Map;

/**
 * Example: reads the JSON object given as the argument, prints each value with its Java type, then
 * the map written back with a Date and a LocalDateTime put into it.
 */
public class Example {

  public static void main(String[] args) {
    // getGson looks up Spring beans, so the context is started first.
    try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext("com.drarenor.app")) {
      Gson gson = DWGsonProvider.getGson();
      // args[0] must be one JSON object; untyped numbers come back as Integer, Long or BigDecimal.
      Map<String, Object> map = gson.fromJson(args[0], new TypeToken<Map<String, Object>>() {
      }.getType());
      map.forEach((key, value) -> System.out.println(key + " = " + value + " ("
          + (value == null ? "null" : value.getClass().getName()) + ")"));
      map.put("date", new Date());
      map.put("localDateTime", LocalDateTime.now());
      // Both date values are written as strings in the configured date format.
      System.out.println(gson.toJson(map));
    }
  }
}
