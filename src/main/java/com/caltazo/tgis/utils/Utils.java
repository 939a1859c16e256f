/*
 * Helpers for servlet responses and data conversion: fastjson serialisation, writing to an HTTP
 * response, degree/minute/second parsing, and reading Oracle CLOBs.
 */
package com.caltazo.tgis.utils;

import com.alibaba.fastjson.serializer.JSONSerializer;
import com.alibaba.fastjson.serializer.PropertyFilter;
import com.alibaba.fastjson.serializer.SerializeWriter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.sql.SQLException;

import javax.servlet.http.HttpServletResponse;

import oracle.sql.CLOB;

public class Utils
{
  public static String toJSONString(Object data)
  {
    SerializeWriter jsonOut = new SerializeWriter();
    JSONSerializer serializer = new JSONSerializer(jsonOut);
    // Any property named GEOMETRY or geometry is dropped, at every nesting level of the serialised
    // object.
    final String[] excludes = { "GEOMETRY", "geometry" };
    serializer.getPropertyFilters().add(new PropertyFilter() {
      public boolean apply(Object source, String name, Object value) {
        for (String str : excludes) {
          if (str.equals(name)) {
            return false;
          }
        }
        return true;
      }
    });
    serializer.write(data);
    String strJSON = serializer.toString();
    return strJSON;
  }

  public static void writeToResponse(HttpServletResponse response, Object callBackData)
  {
    response.setHeader("Cache-Control", "no-cache");
    response.setContentType("text/html; charset=UTF-8");
    PrintWriter out = null;
    try {
      out = response.getWriter();
      // Strings are written as they are, and any other object is serialised to JSON through
      // toJSONString.
      if ((callBackData instanceof String))
        out.write((String)callBackData);
      else
        out.write(toJSONString(callBackData));
      out.flush();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (out != null)
        out.close();
    }
  }

  // Converts a degree/minute/second value (e.g. 120°30′15 or 120°30′15″) into decimal degrees.
  public static String checkMapData(String data)
  {
    // The literal text "null" is passed back unchanged, just like a null reference.
    if ((data == null) || ("null".equals(data))) {
      return data;
    }

    if (data.endsWith(".")) {
      data = data.substring(0, data.length() - 1);
    }

    String d = null; String f = null; String m = null;
    if (data.indexOf("°") > -1) {
      d = data.split("°")[0];
    }
    if (data.indexOf("′") > -1) {
      // Traced: "120°30′15″" gives d="120", f="30" and m="15", so the result is 120 + 30/60 +
      // 15/3600 = 120.50416666666666.
      String[] arr = data.split("′");
      if (d != null)
        f = data.substring(data.indexOf("°") + 1, data.indexOf("′"));
      else {
        f = arr[0];
      }
      if (arr.length > 1) {
        m = arr[1].replace("″", "");
      }
    }
    double dData = 0.0D;
    if ((d != null) && (!"".equals(d)))
      dData += Double.parseDouble(d);
    if ((f != null) && (!"".equals(f)))
      dData += Double.parseDouble(f) / 60.0D;
    if (m != null) {
      dData += Double.parseDouble(m) / 3600.0D;
    }
    // A total of zero returns the input unchanged. That covers plain numbers such as "120.5" (no
    // markers are found) and also "0°0′0″". Non-numeric parts throw NumberFormatException.
    if (dData != 0.0D) {
      return String.valueOf(dData);
    }
    return data;
  }

  public static String ClobToString(CLOB clob)
    throws SQLException, IOException
  {
    String reString = "";

    if (clob != null) {
      Reader is = clob.getCharacterStream();
      BufferedReader br = new BufferedReader(is);
      String s = br.readLine();
      StringBuffer sb = new StringBuffer();
      // Joins the lines with no separator, so line breaks inside the CLOB are lost. A null CLOB
      // gives an empty string.
      while (s != null)
      {
        sb.append(s);
        s = br.readLine();
      }
      br.close();
      reString = sb.toString();
    }
    return reString;
  }
}
