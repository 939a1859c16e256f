/*
 * Builds its own Spring context from applicationContext.xml on the classpath when the class is
 * first loaded, separate from any web application context, and serves beans from it.
 */
package com.caltazo.tgis.utils;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

public final class SpringUtil
{
  /**
   * Creating the context when the class loads means a missing or invalid applicationContext.xml
   * fails the first use of the class.
   */
  private static ApplicationContext ctx = new ClassPathXmlApplicationContext("applicationContext.xml");

  public static final String defaultJDBCTemplate = "jdbcTemplate";

  public static Object getBean()
  {
    return getBean("jdbcTemplate");
  }

  public static Object getBean(String beanName)
  {
    return ctx.getBean(beanName);
  }

  public static JdbcTemplate getJdbcTemplate()
  {
    return (JdbcTemplate)getBean("jdbcTemplate");
  }
}
