/*
 * Forwards every /TGISProxy request to one shared PostMethodProxy, which is created on first use
 * with a logger named after this class.
 */
package com.caltazo.tgis.controller;

import com.caltazo.tgis.proxy.PostMethodProxy;

import java.io.IOException;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
public class TGISProxy {

    /**
     * Held statically and reused by every request after the first, so the settings passed to its
     * constructor apply for as long as the class is loaded.
     */
    private static PostMethodProxy proxy_post = null;

    @RequestMapping("/TGISProxy")
    public void TGISProxy(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        // The proxy is built only when none exists yet, with the flag set to true.
        if (TGISProxy.proxy_post == null) {
            TGISProxy.proxy_post =
                    new PostMethodProxy(true, Logger.getLogger(this.getClass().getName()));
        }
        TGISProxy.proxy_post.doPost(request, response);
    }
}
