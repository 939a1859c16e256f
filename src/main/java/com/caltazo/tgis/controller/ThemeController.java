/*
 * Handles /TGISTheme by passing the request and response directly to the doPost method of a
 * ThemeServlet.
 */
package com.caltazo.tgis.controller;

import com.caltazo.tgis.theme.services.ThemeServlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
public class ThemeController {

    @RequestMapping("/TGISTheme")
    public void TGISTheme(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        // A new ThemeServlet is created for each request and used as a plain object; nothing here
        // calls its init method before doPost.
        ThemeServlet tServlet = new ThemeServlet();
        tServlet.doPost(request, response);
    }


}
