package com.caltazo.tgis.utils;

import com.alibaba.fastjson.JSON;

public class FastJSONToString
{
  /**
   * Serializes the data with fastjson.
   */
  public static String toJSONString(Object data)
  {
    return JSON.toJSONString(data);
  }
}
