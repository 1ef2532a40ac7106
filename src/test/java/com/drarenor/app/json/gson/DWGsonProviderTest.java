/*
 * Checks the Gson given by DWGsonProvider: Date and LocalDateTime written in the configured
 * pattern, HTML characters left unescaped, nulls written only when serializeNulls is set, a
 * pattern taken from the request header, and adapters registered later overriding earlier ones.
 * Spring starts once so static bean lookups succeed, and since the provider's settings are static,
 * reset undoes each test's changes.
 */
package com.drarenor.app.json.gson;

import com.drarenor.app.json.DWJsonConfig;
import com.google.gson.Gson;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import java.time.LocalDateTime;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DWGsonProviderTest {

  /**
   * GregorianCalendar counts months from zero, so 11 is December and WHEN holds the same local
   * date and time as AT; both fields therefore print the same text.
   */
  static final Date WHEN = new GregorianCalendar(2026, 11, 1, 10, 11, 12).getTime();
  static final LocalDateTime AT = LocalDateTime.of(2026, 12, 1, 10, 11, 12);

  static class Event {
    Date when = WHEN;
    LocalDateTime at = AT;
    /**
     * Characters Gson escapes by default; the expected output keeps them raw.
     */
    String text = "<b>&";
    /**
     * Left null to show when null fields are written.
     */
    String none;
  }

  static class Point {
  }

  @BeforeAll
  static void startSpring() {
    new AnnotationConfigApplicationContext("com.drarenor.app");
  }

  @AfterEach
  void reset() {
    RequestContextHolder.resetRequestAttributes();
    // Restores the static settings so every test, in any order, starts from the DWJsonConfig
    // defaults.
    DWGsonProvider.serializeNulls = false;
    DWGsonProvider.setDateFormat(DWJsonConfig.getDateTimeFormat());
  }

  @Test
  void writesDatesInTheFormatUnescapedAndNullsOnlyWhenAsked() {
    String json = "{\"when\":\"2026/12/01 10:11:12\",\"at\":\"2026/12/01 10:11:12\",\"text\":\"<b>&\"";
    assertEquals(json + "}", DWGsonProvider.getGson().toJson(new Event()));
    DWGsonProvider.serializeNulls = true;
    // A Gson newly built from the builder picks up the flag, and none, declared last, is written
    // last.
    assertEquals(json + ",\"none\":null}", DWGsonProvider.getGsonBuilder().create().toJson(new Event()));
  }

  @Test
  void takesTheDateFormatFromTheRequestHeader() {
    String fallback = DWGsonProvider.getGson().toJson(new Event());
    MockHttpServletRequest request = new MockHttpServletRequest();
    // The header pattern drives output as well, switching both the Date and the LocalDateTime
    // field.
    request.addHeader(DWGsonProvider.DESERIALIZATION_DATEFORMAT, "dd.MM.yyyy HH:mm");
    RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
    assertEquals("{\"when\":\"01.12.2026 10:11\",\"at\":\"01.12.2026 10:11\",\"text\":\"<b>&\"}",
        DWGsonProvider.getGson().toJson(new Event()));

    request = new MockHttpServletRequest();
    // An empty header gives the same output as no request at all.
    request.addHeader(DWGsonProvider.DESERIALIZATION_DATEFORMAT, "");
    RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
    assertEquals(fallback, DWGsonProvider.getGson().toJson(new Event()));
  }

  @Test
  void setDateFormatChangesOnlyLaterBuilds() {
    Gson before = DWGsonProvider.getGson();
    DWGsonProvider.setDateFormat("yyyy-MM-dd");
    assertEquals("\"2026-12-01\"", DWGsonProvider.getGson().toJson(AT));
    // A Gson built before the change keeps its old pattern.
    assertEquals("\"2026/12/01 10:11:12\"", before.toJson(AT));
  }

  @Test
  void laterRegisteredAdapterWins() {
    JsonSerializer<Point> first = (point, type, context) -> new JsonPrimitive("first");
    JsonSerializer<Point> second = (point, type, context) -> new JsonPrimitive("second");
    DWGsonProvider.registerTypeAdapter(Point.class, first);
    DWGsonProvider.registerTypeAdapter(Point.class, second);
    assertEquals("\"second\"", DWGsonProvider.getGson().toJson(new Point()));
    // The lookup goes by adapter class: the lambda's class is found, while String, never
    // registered, is not.
    assertTrue(DWGsonProvider.hasAdapterInstance(second.getClass()));
    assertFalse(DWGsonProvider.hasAdapterInstance(String.class));

    TypeToken<List<Point>> points = new TypeToken<List<Point>>() {
    };
    JsonSerializer<List<Point>> count = (list, type, context) -> new JsonPrimitive(list.size());
    DWGsonProvider.registerTypeTokenAdapter(points, count);
    // Passing the token's type selects the List<Point> adapter, which writes the list's size, here
    // 1.
    assertEquals("1", DWGsonProvider.getGson().toJson(Collections.singletonList(new Point()), points.getType()));
  }
}
