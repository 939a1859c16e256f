package com.caltazo.tgis.theme.util;

import com.caltazo.tgis.utils.SpringContextUtil;

import java.io.File;

import javax.servlet.ServletContext;

public class GetRealPath
{
    /**
     * The web application's real path, or the working folder outside a servlet container.
     */
    public static String getRootPath()
    {
        ServletContext context = SpringContextUtil.getServletContext();
        String root = context == null ? null : context.getRealPath("/");
        return root == null ? new File("").getAbsolutePath() : root;
    }
}
