/*
 * Supplies the date pattern for the request bound to the calling thread: a non-empty header value
 * wins, and otherwise the caller's default comes back unchanged.
 */
package com.drarenor.app.json;

import com.dap.component.json.api.JsonRequestContextProvider;
import com.drarenor.app.json.gson.DWGsonProvider;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Takes the date format from the current HTTP request's header DWGsonProvider.DESERIALIZATION_DATEFORMAT.
 */
@Component("jsonRequestContextProvider")
public class DWJsonRequestContextProvider implements JsonRequestContextProvider {

  @Override
  public String getDeserializationDateFormat(String defaultDateFormat) {
    RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
    // Outside a servlet request, such as in a plain unit test or another thread, the holder gives
    // null or other attributes, this check fails, and the default is used.
    if (attributes instanceof ServletRequestAttributes) {
      String format = ((ServletRequestAttributes) attributes).getRequest()
          .getHeader(DWGsonProvider.DESERIALIZATION_DATEFORMAT);
      // A header sent empty falls back to the default just as a missing one does.
      if (format != null && !format.isEmpty()) {
        return format;
      }
    }
    return defaultDateFormat;
  }
}
