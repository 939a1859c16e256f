/*
 * Manages layer styles backed by LayersStyleDaoImpl: it lists styles under a parent with an
 * optional filter, renders a style preview as PNG, and adds, updates and removes styles. Add and
 * update hand the whole request to the DAO and always answer with a list, which is empty when the
 * DAO returns null. Removal parses a JSON style and answers true or false.
 */
package com.caltazo.tgis.controller.customlayer;

import com.alibaba.fastjson.JSON;
import com.caltazo.tgis.bean.customlayer.CustomLayerStyle;
import com.caltazo.tgis.dao.impl.customlayer.LayersStyleDaoImpl;
import com.caltazo.tgis.utils.Utils;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping("/customlayer")
public class CustomlayerStyleControl {

    @Autowired
    private LayersStyleDaoImpl layersStyleDaoImpl;

    /**
     * 获取样式列表
     * 
     * @param request
     * @param response
     */
    @RequestMapping("/getStyles")
    public void getStyles(HttpServletRequest request, HttpServletResponse response) {
        String pid = request.getParameter("id");
        String filter = request.getParameter("filter");
        // Only the filter is decoded again; the parent id is passed raw and may be null.
        if (filter != null) {
            try {
                filter = URLDecoder.decode(filter, "UTF-8");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
        }
        List callBackData = layersStyleDaoImpl.getStyles(pid, filter);
        Utils.writeToResponse(response, callBackData);
    }

    /**
     * 生成样式缩略图
     * 
     * @param request
     * @param response
     */
    @RequestMapping("/viewStyle")
    public void viewStyle(HttpServletRequest request, HttpServletResponse response) {
        String id = request.getParameter("id");
        BufferedImage image = layersStyleDaoImpl.getView(id);
        // When the DAO returns null, nothing is written and the client gets an empty body.
        if (image != null) {
            try {
                ServletOutputStream pOut = response.getOutputStream();
                // 输出图像
                ImageIO.write(image, "PNG", pOut);
            } catch (IOException e) {
                // An IOException while writing the image is only printed.
                e.printStackTrace();
            }
        }
    }

    /**
     * 更新样式
     * 
     * @param request
     * @param response
     */
    @RequestMapping("/updateStyle")
    public void updateStyle(HttpServletRequest request, HttpServletResponse response) {
        List list = layersStyleDaoImpl.updateStyle(request);
        // The DAO reads its own parameters from the request. A null result is replaced, so
        // writeToResponse always receives a list.
        if (list == null) {
            list = new ArrayList();
        }
        Utils.writeToResponse(response, list);
    }

    /**
     * 新增样式
     * 
     * @param request
     * @param response
     */
    @RequestMapping("/addStyle")
    public void addStyle(HttpServletRequest request, HttpServletResponse response) {
        // This is the same null guard as in updateStyle, applied to the result of adding.
        List list = layersStyleDaoImpl.addStyle(request);
        if (list == null) {
            list = new ArrayList();
        }
        Utils.writeToResponse(response, list);
    }

    /**
     * 删除样式
     * 
     * @param request
     * @param response
     */
    @RequestMapping("/removeStyle")
    public void removeStyle(HttpServletRequest request, HttpServletResponse response) {
        String strStyle = request.getParameter("style");
        // The style arrives as JSON in the style parameter and is parsed into CustomLayerStyle
        // with no URL decoding of its fields.
        CustomLayerStyle style = JSON.parseObject(strStyle, CustomLayerStyle.class);
        boolean b = layersStyleDaoImpl.removeStyle(style);
        // The DAO's boolean is sent as the text true or false.
        Utils.writeToResponse(response, String.valueOf(b));
    }
}
