/*
 * Checks how the provider's Gson reads JSON into untyped targets and writes objects by their
 * runtime class: whole numbers become Integer, Long or BigDecimal by size, decimals keep their
 * scale, key order is kept, and nested objects and arrays become maps and lists. A new Spring
 * context before each test lets the last test replace it.
 */
package com.drarenor.app.json.gson.adapter;

import com.drarenor.app.json.DWJsonRequestContextProvider;
import com.drarenor.app.json.gson.DWGsonProvider;
import com.drarenor.app.module.spring.SpringContextUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

class DWObjectTypeAdapterTest {

  static class Holder {
    Map<String, Object> data;
  }

  static class Base {
    String text = "<b>&";
  }

  static class Sub extends Base {
    Date when = new GregorianCalendar(2026, 11, 1, 10, 11, 12).getTime();
    LocalDateTime at = LocalDateTime.of(2026, 12, 1, 10, 11, 12);
  }

  @BeforeEach
  void startSpring() {
    new AnnotationConfigApplicationContext("com.drarenor.app");
  }

  @Test
  void readsUntypedJson() {
    Gson gson = DWGsonProvider.getGson();
    Map<String, Object> map = gson.fromJson(
        "{\"z\":3,\"l\":12345678901,\"big\":123456789012345678901,\"dec\":1.10,\"s\":\"x\",\"b\":true,\"n\":null,"
            + "\"list\":[1,{\"k\":2}]}",
        new TypeToken<Map<String, Object>>() {
        }.getType());
    // The map keeps the input's key order.
    assertEquals(Arrays.asList("z", "l", "big", "dec", "s", "b", "n", "list"), new ArrayList<>(map.keySet()));
    assertEquals(3, map.get("z"));
    // 12345678901 needs more than 31 bits, so it is a Long; 123456789012345678901 needs more than
    // 63, so it is a BigDecimal.
    assertEquals(12345678901L, map.get("l"));
    assertEquals(new BigDecimal("123456789012345678901"), map.get("big"));
    // BigDecimal.equals compares scale, so this passes only because 1.10 keeps scale 2.
    assertEquals(new BigDecimal("1.10"), map.get("dec"));
    assertEquals("x", map.get("s"));
    assertEquals(true, map.get("b"));
    assertNull(map.get("n"));
    assertEquals(Arrays.asList(1, Collections.singletonMap("k", 2)), map.get("list"));

    assertEquals(Arrays.asList(3, new BigDecimal("2.50")), gson.fromJson("[3,2.50]", List.class));
    // The same handling applies to an untyped map field inside a typed class.
    assertEquals(Collections.singletonMap("k", 7), gson.fromJson("{\"data\":{\"k\":7}}", Holder.class).data);
  }

  @Test
  void writesEachElementByItsRuntimeClass() {
    List<Base> list = new ArrayList<>();
    list.add(new Sub());
    // Sub's own fields are written although the list is typed Base, and they come before the
    // inherited text.
    assertEquals("[{\"when\":\"2026/12/01 10:11:12\",\"at\":\"2026/12/01 10:11:12\",\"text\":\"<b>&\"}]",
        DWGsonProvider.getGson().toJson(list));
  }

  @Test
  void retriesTheNumberProcessorLookupAfterAFailure() throws Exception {
    Field loaded = DWGsonProvider.class.getDeclaredField("numberConvertAdapterLoaded");
    loaded.setAccessible(true);
    // Resetting the private flag and clearing both registration lists forces the next getGson to
    // look up the number processor again.
    loaded.set(null, false);
    DWGsonProvider.getTypeTokenList().clear();
    DWGsonProvider.getTypeTokenAdapterList().clear();
    // This context lacks the number processor bean, so the lookup throws.
    new AnnotationConfigApplicationContext(SpringContextUtils.class, DWJsonRequestContextProvider.class);
    assertThrows(NoSuchBeanDefinitionException.class, DWGsonProvider::getGson);

    // With the full context started, the same call succeeds, so an earlier failed lookup was not
    // recorded as done.
    new AnnotationConfigApplicationContext("com.drarenor.app");
    assertEquals(Collections.singletonList(5), DWGsonProvider.getGson().fromJson("[5]", List.class));
  }
}
