/*
 * Decodes URL-encoded text as UTF-8 and prints the decoded result.
 */
package com.caltazo.tgis.utils;

import java.net.URLDecoder;

public class StringToUTF8
{
  public static String URLDecoderToUTF8(String value)
  {
	  String decodeUTF8 = "";
	  try {
		  decodeUTF8 = URLDecoder.decode(value, "UTF-8");
		  System.out.println("utf-8 编码：" + decodeUTF8);
  
	  }
	  catch (Exception e) {
		  // On any failure, including a null value, the empty string is returned.
		  e.printStackTrace();
	  }
	  return decodeUTF8;
  }
}
