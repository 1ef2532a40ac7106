package com.dap.component.json.api;

/**
 * 提供当前请求的JSON设定
 */
public interface JsonRequestContextProvider {

  /**
   * The date format that the current request asks for, else defaultDateFormat.
   */
  String getDeserializationDateFormat(String defaultDateFormat);
}
