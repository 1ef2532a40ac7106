/*
 * Builds configured Gson instances from a static registry of type adapters that the whole process
 * shares. Callers add adapters with registerTypeAdapter or registerTypeTokenAdapter, which append
 * to two pairs of index-aligned lists. Each getGsonBuilder call starts a fresh builder and applies
 * null handling, HTML escaping and the date pattern. It then appends the number-processor and
 * empty-string adapters once, on the first build that enables them, and binds every recorded pair.
 * DWObjectTypeAdapter reads the same lists through the getters to build its own per-write Gson, so
 * additions made here reach both places.
 */
package com.drarenor.app.json.gson;

import com.dap.component.json.api.JsonRequestContextProvider;
import com.drarenor.app.json.DWJsonConfig;
import com.drarenor.app.json.gson.adapter.DWObjectTypeAdapter;
import com.drarenor.app.json.gson.deserializer.DWBooleanDeserializer;
import com.drarenor.app.json.gson.deserializer.DWDateDeserializer;
import com.drarenor.app.json.gson.deserializer.DWNumberDeserializer;
import com.drarenor.app.json.gson.serializer.DWLocalDateTimeSerializer;
import com.drarenor.app.json.processor.number.DWNumberProcessor;
import com.drarenor.app.module.spring.SpringContextUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.bind.ReflectiveTypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 提供Gson实例
 */
public final class DWGsonProvider {

  private static final Log log = LogFactory.getLog(DWGsonProvider.class);

  /**
   * 反序列化日期格式设定键
   */
  public final static String DESERIALIZATION_DATEFORMAT = "dap.json.deserialization.dateformat";
  /**
   * Read from configuration once at class load; setDateFormat(String) replaces it afterwards,
   * while DWDateDeserializer keeps whatever value it held at the first build that enabled
   * empty-string handling.
   */
  private static String datePattern = DWJsonConfig.getDateTimeFormat();
  public static boolean serializeNulls = DWJsonConfig.getSerializeNull();

  /**
   * 控制空串转换
   */
  private static boolean enabledEmptyStrToNull = DWJsonConfig.getDeserializeEmptyStrToNull();
  /**
   * Set once the empty-string adapters have been appended; because the registry lists are static,
   * without it every build would append another full set of entries.
   */
  private static boolean emptyStrAdapterLoaded = false;

  /**
   * Number转换器加载标记
   */
  private static boolean numberConvertAdapterLoaded = false;

  /**
   * 指定Type进行Adapter绑定
   */
  private static List<Class<?>> typeList = new ArrayList<>();

  /**
   * 指定Type绑定的Adapter
   */
  private static List<Object> adapterList = new ArrayList<>();

  /**
   * 指定Type Token进行Adapter绑定
   */
  private static List<TypeToken> typeTokenList = new ArrayList<>();

  /**
   * 指定Type Token绑定的Adapter
   */
  private static List<Object> typeTokenAdapterList = new ArrayList<>();

  /**
   * The getters hand out the live lists rather than copies, so anything added through them is
   * bound by later builds too; typeList and adapterList must stay the same length because builds
   * pair them by index.
   */
  public static List<Class<?>> getTypeList() {
    return typeList;
  }

  public static List<Object> getAdapterList() {
    return adapterList;
  }

  public static List<TypeToken> getTypeTokenList() {
    return typeTokenList;
  }

  public static List<Object> getTypeTokenAdapterList() {
    return typeTokenAdapterList;
  }

  public static String getDatePattern(){
    return datePattern;
  }

  public static boolean getSerializeNulls(){
    return serializeNulls;
  }
  public static boolean getEnabledEmptyStrToNull(){
    return enabledEmptyStrToNull;
  }

  /**
   * Synchronized like getGsonBuilder, so an add to one list and to its partner cannot interleave
   * with a build reading them; registering the same type twice leaves two entries, and both are
   * passed to the builder.
   */
  public static synchronized void registerTypeAdapter(Class<?> type, Object adapter) {
    typeList.add(type);
    adapterList.add(adapter);
  }

  public static synchronized void registerTypeTokenAdapter(TypeToken typeToken, Object adapter) {
    typeTokenList.add(typeToken);
    typeTokenAdapterList.add(adapter);
  }

  /**
   * Compares exact runtime classes, so a subclass instance does not match, and only adapterList is
   * searched; an adapter registered solely by type token, such as the DWObjectTypeAdapter added in
   * batchRegister, yields false.
   */
  public static boolean hasAdapterInstance(Class<?> adapterClazz) {
    return adapterList.stream().anyMatch(adapter -> adapter.getClass().equals(adapterClazz));
  }

  /**
   * Changes the fallback pattern used by later builds and by untyped collection elements, which
   * DWObjectTypeAdapter writes through a Gson built on each write. A Gson that has already been
   * created keeps its format for its own fields.
   */
  public static void setDateFormat(String pattern){
    datePattern=pattern;
  }

  /**
   * Each call returns a new builder, but the first run of the number and empty-string
   * registrations changes the shared lists, and every later build, here or in DWObjectTypeAdapter,
   * sees those entries.
   */
  public static synchronized GsonBuilder getGsonBuilder() {
    GsonBuilder builder = new GsonBuilder();

    if (serializeNulls) {
      builder.serializeNulls();
    }

    /**
     * 不对HTML特殊字符进行转义
     */
    builder.disableHtmlEscaping();


    setDateFormat(builder);
    // Both registrations must run before the loops below, so that adapters they append on the
    // first build are already bound into that same build's Gson.
    registerNumberConvertAdapter();

    registerEmptyStrAdapter();

    logAdapterInfo();

    /**
     * 对特定type进行adapter绑定
     */
    for (int i = 0; i < typeList.size(); i++) {
      // Index i of typeList pairs with index i of adapterList; for example, if nothing was
      // registered earlier, index 0 after the empty-string setup binds int to the shared
      // DWNumberDeserializer.
      builder.registerTypeAdapter(typeList.get(i), adapterList.get(i));
    }

    /**
     * 对特定type token进行adapter绑定
     */
    for (int i = 0; i < typeTokenList.size(); i++) {
      // getType() yields the full generic type, so List<Object> and the raw List are bound as
      // separate keys.
      builder.registerTypeAdapter(typeTokenList.get(i).getType(), typeTokenAdapterList.get(i));
    }

    return builder;
  }

  public static Gson getGson() {
    // Every call rebuilds from scratch, including the bean lookup for the date pattern; a Gson
    // kept by a caller keeps the pattern it was built with.
    return getGsonBuilder().create();
  }

  private static void setDateFormat(GsonBuilder builder){
    // The bean is looked up on every build; datePattern is passed in, and the returned pattern is
    // applied to both java.util.Date and LocalDateTime, so the two types share one format per
    // build.
    JsonRequestContextProvider requestContextProvider = SpringContextUtils.getBean("jsonRequestContextProvider");
    String dateFormatPattern = requestContextProvider.getDeserializationDateFormat(datePattern);
    builder.setDateFormat(dateFormatPattern);
    builder.registerTypeAdapter(LocalDateTime.class, new DWLocalDateTimeSerializer(dateFormatPattern));
  }

  private static void registerNumberConvertAdapter() {

    // The flag is set once the bean lookup has succeeded, so a failed lookup is retried by the
    // next build.
    if (DWJsonConfig.getEnableNumberProcessor() && !numberConvertAdapterLoaded) {
      DWNumberProcessor numberProcessor = SpringContextUtils.getBean("dw-json-number-processor");
      numberConvertAdapterLoaded = true;
      // One adapter instance backs all seven generic collection types listed below.
      batchRegister(new DWObjectTypeAdapter(numberProcessor));
    }
  }

  private static void batchRegister(Object adapter) {
    List<TypeToken<?>> list = new ArrayList<>();
    // Registration by Type matches only that exact type, so raw and Object-parameterised forms are
    // listed one by one; a field declared as List<String> is not covered by these entries.
    list.add(new TypeToken<List>() {

    });
    list.add(new TypeToken<List<Object>>() {

    });
    list.add(new TypeToken<ArrayList>() {

    });
    list.add(new TypeToken<ArrayList<Object>>() {

    });
    list.add(new TypeToken<Map<String, Object>>() {

    });
    list.add(new TypeToken<HashMap<String, Object>>() {

    });
    list.add(new TypeToken<LinkedHashMap<String, Object>>() {

    });
    // Goes through the synchronized registerTypeTokenAdapter, appending the seven entries to the
    // shared token lists in this order.
    list.stream().forEach(typeToken -> registerTypeTokenAdapter(typeToken, adapter));
  }

  private static void registerEmptyStrAdapter() {
    if (enabledEmptyStrToNull && !emptyStrAdapterLoaded) {
      // The flag is set before any registration, so this block runs at most once even if a later
      // step throws.
      emptyStrAdapterLoaded = true;

      // One DWNumberDeserializer instance is shared across int, long, float, double, their boxed
      // forms and BigDecimal; Gson treats int and Integer as distinct keys, so both forms are
      // registered.
      DWNumberDeserializer<Number> numberAdapter = new DWNumberDeserializer<>();
      // Integer
      registerTypeAdapter(int.class, numberAdapter);
      registerTypeAdapter(Integer.class, numberAdapter);
      // Long
      registerTypeAdapter(long.class, numberAdapter);
      registerTypeAdapter(Long.class, numberAdapter);
      // Float
      registerTypeAdapter(float.class, numberAdapter);
      registerTypeAdapter(Float.class, numberAdapter);
      // Double
      registerTypeAdapter(double.class, numberAdapter);
      registerTypeAdapter(Double.class, numberAdapter);

      // BigDecimal
      registerTypeAdapter(BigDecimal.class, numberAdapter);

      // boolean
      DWBooleanDeserializer booleanAdapter = new DWBooleanDeserializer();
      registerTypeAdapter(boolean.class, booleanAdapter);
      registerTypeAdapter(Boolean.class, booleanAdapter);

      // Date
      registerTypeAdapter(Date.class, new DWDateDeserializer(datePattern));

      // Switched on inside the same one-time block, so it happens only when the configured
      // empty-string flag is true.
      ReflectiveTypeAdapterFactory.enableEmptyStrToNull();
    }
  }

  /**
   * Debug模式下印出Adapter的相关资讯
   */
  private static void logAdapterInfo() {
    // The loops run only at debug level; each list is printed on its own, so a length mismatch
    // between a type list and its adapter list shows as differing sizes.
    if (log.isDebugEnabled()) {
      int typeListSize = typeList.size();
      log.debug("type list size = " + typeListSize);

      for (int i = 0; i < typeListSize; i++) {
        log.debug("type list index=" + i + ", class name=" + typeList.get(i).getCanonicalName());
      }

      int adapterListSize = adapterList.size();
      log.debug("adapter list size = " + adapterListSize);

      for (int i = 0; i < adapterListSize; i++) {
        log.debug("adapter list index=" + i + ", class name=" + adapterList.get(i).getClass().getCanonicalName());
      }

      int typeTokenListSize = typeTokenList.size();
      log.debug("type token list size = " + typeTokenListSize);

      for (int i = 0; i < typeTokenListSize; i++) {
        log.debug("type token list index=" + i + ", class name=" + typeTokenList.get(i).getType().getTypeName());
      }

      int typeTokenAdapterListSize = typeTokenAdapterList.size();
      log.debug("type token adapter list size = " + typeTokenAdapterListSize);

      for (int i = 0; i < typeTokenAdapterListSize; i++) {
        log.debug("type token adapter list index=" + i + ", class name=" + typeTokenAdapterList.get(i).getClass().getCanonicalName());
      }
    }
  }
}
