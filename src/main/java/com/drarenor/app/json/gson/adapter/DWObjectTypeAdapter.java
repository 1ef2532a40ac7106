/*
 * Converts values whose declared type is an untyped list or map, in both directions. Reading walks
 * the JSON tokens recursively into ArrayList and LinkedTreeMap containers, keeps strings and
 * booleans as they are, and passes each number's text to the DWNumberProcessor. Writing builds a
 * fresh Gson per call, set up like DWGsonProvider's with the date pattern current at that moment,
 * and hands the value to the adapter for its runtime class.
 */
package com.drarenor.app.json.gson.adapter;

import com.dap.component.json.api.JsonRequestContextProvider;
import com.drarenor.app.json.DWJsonConfig;
import com.drarenor.app.json.gson.DWGsonProvider;
import com.drarenor.app.json.gson.serializer.DWLocalDateTimeSerializer;
import com.drarenor.app.json.processor.number.DWNumberProcessor;
import com.drarenor.app.module.spring.SpringContextUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonSerializer;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DWObjectTypeAdapter extends TypeAdapter<Object> {

	/**
	 * Supplied by DWGsonProvider from the Spring bean; used only in read, and only for NUMBER
	 * tokens.
	 */
	private DWNumberProcessor numberProcessor;

	public DWObjectTypeAdapter(DWNumberProcessor numberProcessor){
		super();
		this.numberProcessor = numberProcessor;
	}

	@Override
	public void write(JsonWriter out, Object value) throws IOException {
		GsonBuilder builder = new GsonBuilder();

		// The request context bean is looked up on every write, so the pattern it returns for the
		// current request applies to each value written here.
		JsonRequestContextProvider requestContextProvider = SpringContextUtils.getBean("jsonRequestContextProvider");
		String dateFormatPattern = requestContextProvider.getDeserializationDateFormat(DWGsonProvider.getDatePattern());
		builder.setDateFormat(dateFormatPattern);
		builder.registerTypeAdapter(LocalDateTime.class, new DWLocalDateTimeSerializer(dateFormatPattern));

		// Reads the configuration directly, not DWGsonProvider's public serializeNulls field.
		if (DWJsonConfig.getSerializeNull()) {
			builder.serializeNulls();
		}

		// 不对HTML特殊字符进行转义
		builder.disableHtmlEscaping();

		registerAdapter(builder);

		Gson gson = builder.create();

		if (null != value) {
			Class clazz = value.getClass();

			// Choosing by runtime class lets an element held as Object use its real adapter; for
			// example, a LocalDateTime goes through DWLocalDateTimeSerializer with the per-write
			// pattern.
			TypeAdapter adapter = gson.getAdapter(clazz);

			adapter.write(out, value);
		} else {
			gson.getAdapter(Object.class).write(out, null);
		}
	}

	private void registerAdapter(GsonBuilder builder) {
		for (int i = 0; i < DWGsonProvider.getTypeList().size(); i++) {
			Object adapter = DWGsonProvider.getAdapterList().get(i);

			// Only JsonSerializer and JsonDeserializer entries are copied; this adapter extends
			// TypeAdapter and is skipped, so the per-write Gson never routes an ArrayList or
			// HashMap back into this write.
			if (adapter instanceof JsonSerializer || adapter instanceof JsonDeserializer) {
				builder.registerTypeAdapter(DWGsonProvider.getTypeList().get(i), adapter);
			}
		}

		for (int i = 0; i < DWGsonProvider.getTypeTokenList().size(); i++) {
			Object tokenAdapter = DWGsonProvider.getTypeTokenAdapterList().get(i);

			if (tokenAdapter instanceof JsonSerializer || tokenAdapter instanceof JsonDeserializer) {
				builder.registerTypeAdapter(DWGsonProvider.getTypeTokenList().get(i).getType(), tokenAdapter);
			}
		}
	}

	@Override
	public Object read(JsonReader in) throws IOException {
		JsonToken token = in.peek();

		switch (token) {
			case BEGIN_ARRAY:
				List<Object> list = new ArrayList<Object>();
				in.beginArray();

				while (in.hasNext()) {
					list.add(read(in));
				}

				in.endArray();

				return list;

			case BEGIN_OBJECT:
				Map<String, Object> map = new LinkedTreeMap<String, Object>();

				in.beginObject();

				while (in.hasNext()) {
					// Keys keep document order in the LinkedTreeMap; a repeated name overwrites
					// the earlier value.
					map.put(in.nextName(), read(in));
				}

				in.endObject();

				return map;

			case STRING:
				return in.nextString();

			case NUMBER:
				// The number is taken as raw text, so for example 1.50 reaches the processor as
				// "1.50" instead of being parsed to a double first.
				return numberProcessor.process(in.nextString());

			case BOOLEAN:
				return in.nextBoolean();

			case NULL:
				in.nextNull();

				return null;

			default:
				// Reached only for tokens that cannot begin a value, such as END_ARRAY or
				// END_DOCUMENT.
				throw new IllegalStateException();
		}
	}
}
