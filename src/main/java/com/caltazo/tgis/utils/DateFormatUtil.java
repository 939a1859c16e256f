/*
 * Turns yyyy-MM-dd HH:mm:ss text into a Date; a parse failure becomes an IllegalArgumentException
 * that keeps the ParseException as its cause.
 */
package com.caltazo.tgis.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatUtil
{
  /**
   * Parses "yyyy-MM-dd HH:mm:ss" text into a Date.
   */
  public static Date transformationDate(String dateTime)
  {
    try {
      // A new formatter is made on each call, since SimpleDateFormat is not thread-safe.
      return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateTime);
    } catch (ParseException e) {
      throw new IllegalArgumentException("Invalid date time: " + dateTime, e);
    }
  }
}
