/*
 * Spring-managed bean that copies the ApplicationContext and ServletContext it is given into
 * static fields, so code outside Spring can look up beans through static methods. The lookups only
 * work after Spring has created this bean and called both setters; before then the fields are
 * null.
 */
package com.caltazo.tgis.utils;

import javax.servlet.ServletContext;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.web.context.ServletContextAware;

public class SpringContextUtil implements ApplicationContextAware,ServletContextAware
{
  private static ApplicationContext applicationContext;
  private static ServletContext servletContext;

  public static ServletContext getServletContext()
  {
    return servletContext;
  }

  public void setApplicationContext(ApplicationContext applicationContext)
  {
    SpringContextUtil.applicationContext = applicationContext;
  }

  public static ApplicationContext getApplicationContext()
  {
    return applicationContext;
  }

  public static Object getBean(String beanID)
    throws BeansException
  {
    // A null or empty bean id returns null instead of querying the context.
    if ((beanID != null) && (!"".equals(beanID))) {
      return applicationContext.getBean(beanID);
    }
    return null;
  }

  public static JdbcTemplate getJdbcTemplate(String dataSource)
    throws BeansException
  {
    // Throws ClassCastException if the named bean is not a JdbcTemplate.
    return (JdbcTemplate)getBean(dataSource);
  }

  public static JdbcTemplate getJdbcTemplate()
    throws BeansException
  {
    return getJdbcTemplate("jdbcTemplate");
  }

  public void setServletContext(ServletContext servletContext)
  {
    SpringContextUtil.servletContext = servletContext;
  }
}
