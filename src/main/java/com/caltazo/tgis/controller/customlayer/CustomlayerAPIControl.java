/*
 * Provides read-only /customlayer endpoints. Each fetches one list from LayersAPIDaoImpl without
 * reading any request parameter and writes it to the response: the layer-control list, the
 * spatial-query list and the around-query list.
 */
package com.caltazo.tgis.controller.customlayer;

import com.caltazo.tgis.dao.impl.customlayer.LayersAPIDaoImpl;
import com.caltazo.tgis.utils.Utils;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping("/customlayer")
public class CustomlayerAPIControl {

    @Autowired
    private LayersAPIDaoImpl layersAPIDaoImpl;

    @RequestMapping("/getLayerControlList")
    public void getLayerControlList(HttpServletRequest request, HttpServletResponse response) {
        // No parameter is read, so every caller receives the same list for the current stored
        // data.
        List callBackData = layersAPIDaoImpl.getLayerControlList();
        Utils.writeToResponse(response, callBackData);
    }

    @RequestMapping("/getSpatialQueryLayerList")
    public void getSpatialQueryLayerList(HttpServletRequest request, HttpServletResponse response) {
        List callBackData = layersAPIDaoImpl.getSpatialQueryLayerList();
        Utils.writeToResponse(response, callBackData);
    }

    @RequestMapping("/getAroundQueryLayerList")
    public void getAroundQueryLayerList(HttpServletRequest request, HttpServletResponse response) {
        List callBackData = layersAPIDaoImpl.getAroundQueryLayerList();
        Utils.writeToResponse(response, callBackData);
    }
}
