/*
 * Registers as a ServletContextAware bean, so Spring hands it the servlet context at startup.
 */
package com.caltazo.tgis.theme.util;

import javax.servlet.ServletContext;

import org.springframework.web.context.ServletContextAware;

public class Log4jConfig implements ServletContextAware {
	public void setServletContext(ServletContext servletContext) {
	}
}
