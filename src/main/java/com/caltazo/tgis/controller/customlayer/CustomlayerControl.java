/*
 * Manages the custom layer tree backed by LayersDaoImpl: it lists the children of a node; adds,
 * renames, restyles and removes nodes; and lists database owners or their tables for combo boxes.
 * Layers arrive as JSON in the layer parameter and are parsed with fastjson into CustomLayer. For
 * add and edit, the name and table name are URL-decoded again before reaching the DAO. Edits and
 * removals answer with the text true or false, while listings and additions answer with a list.
 */
package com.caltazo.tgis.controller.customlayer;

import com.alibaba.fastjson.JSON;
import com.caltazo.tgis.bean.customlayer.CustomLayer;
import com.caltazo.tgis.bean.customlayer.CustomLayerField;
import com.caltazo.tgis.dao.impl.customlayer.LayersDaoImpl;
import com.caltazo.tgis.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping("/customlayer")
public class CustomlayerControl {

    @Autowired
    private LayersDaoImpl layersDaoImpl;

    /**
     * 获取二级目录列表和图层列表
     * 
     * @param request
     * @param response
     */
    @RequestMapping("/getLayers")
    public void getLayers(HttpServletRequest request, HttpServletResponse response) {
        // The id parameter is passed to the DAO as the parent id, and null goes through unchanged.
        String pid = request.getParameter("id");
        List callBackData = layersDaoImpl.getLayers(pid);
        Utils.writeToResponse(response, callBackData);
    }

    /**
     * 图层树中，新增节点
     * 
     * @param request
     * @param response
     */
    @RequestMapping("/addLayer")
    public void addLayer(HttpServletRequest request, HttpServletResponse response) {
        try {
            // This must run before the first getParameter call, since the container fixes the
            // request body encoding once parameters have been read.
            request.setCharacterEncoding("UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        String strLayer = request.getParameter("layer");
        String strFields = request.getParameter("fields");
        String type = request.getParameter("type");
        CustomLayer layer = JSON.parseObject(strLayer, CustomLayer.class);
        // The name and table name are decoded again on top of the container's decoding, e.g. a%20b
        // becomes a b. If decoding fails, the raw text is kept.
        if (layer.getName() != null) {
            try {
                layer.setName(URLDecoder.decode(layer.getName(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        if (layer.getTableName() != null) {
            try {
                layer.setTableName(URLDecoder.decode(layer.getTableName(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        List<CustomLayerField> fields = null;
        List list = null;
        // With a fields JSON array, the three-argument addLayer receives the parsed fields and
        // type. Without one, only the layer is added and type is ignored.
        if (strFields != null) {
            fields = JSON.parseArray(strFields, CustomLayerField.class);
            list = layersDaoImpl.addLayer(layer, fields, type);
        } else {
            list = layersDaoImpl.addLayer(layer);
        }

        Utils.writeToResponse(response, list);
    }

    /**
     * 修改节点显示名称
     * 
     * @param request
     * @param response
     */
    @RequestMapping("/editLayer")
    public void editLayer(HttpServletRequest request, HttpServletResponse response) {
        String strLayer = request.getParameter("layer");
        CustomLayer layer = JSON.parseObject(strLayer, CustomLayer.class);
        // This is the same second decoding as in addLayer. The two fields are independent, so
        // doing the table name first changes nothing.
        if (layer.getTableName() != null) {
            try {
                layer.setTableName(URLDecoder.decode(layer.getTableName(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        if (layer.getName() != null) {
            try {
                layer.setName(URLDecoder.decode(layer.getName(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        boolean b = layersDaoImpl.editLayer(layer);
        // The DAO's boolean is sent as the text true or false.
        Utils.writeToResponse(response, String.valueOf(b));
    }

    /**
     * 修改图层，主要是修改STYLEID字段
     * 
     * @param request
     * @param response
     */
    @RequestMapping("/editLayerStyle")
    public void editLayerStyle(HttpServletRequest request, HttpServletResponse response) {
        String layerId = request.getParameter("layerId");
        String styleId = request.getParameter("styleId");
        // Both ids are passed as raw strings, and any conversion is left to the DAO.
        boolean b = layersDaoImpl.editLayerStyle(layerId, styleId);
        Utils.writeToResponse(response, String.valueOf(b));
    }

    /**
     * 删除图层或节点
     * 
     * @param request
     * @param response
     */
    @RequestMapping("/removeLayer")
    public void removeLayer(HttpServletRequest request, HttpServletResponse response) {
        String strLayer = request.getParameter("layer");
        CustomLayer layer = JSON.parseObject(strLayer, CustomLayer.class);
        // Unlike add and edit, the parsed layer goes to the DAO with no URL decoding of its name
        // fields.
        boolean b = layersDaoImpl.removeLayer(layer);
        Utils.writeToResponse(response, String.valueOf(b));
    }

    /**
     * 获取用户列表，或某用户下的表列表
     * 
     * @param request
     * @param response
     */
    @RequestMapping("/getComboxValues")
    public void getComboxValues(HttpServletRequest request, HttpServletResponse response) {
        String type = request.getParameter("type");
        String sql = null;
        // type 1 lists the distinct owners from the Oracle view ALL_ALL_TABLES, sorted, with each
        // owner used as both id and text.
        if ("1".equals(type)) {
            sql = "select owner id,owner text from(select distinct(owner) from all_all_tables order by owner)";
        } else if ("2".equals(type)) {
            String owner = request.getParameter("owner");
            // 转义单引号，防止拼接进 SQL 字符串字面量时被注入
            String safeOwner = owner == null ? null : owner.replace("'", "''");
            // Owners are compared case-insensitively by applying upper to both sides.
            sql = "select table_name id,table_name text from all_all_tables where upper(owner)=upper('" + safeOwner
                    + "') order by table_name";
        }
        // Any type other than 1 or 2 leaves sql null, and the null is passed to the DAO as is.
        List list = layersDaoImpl.getComboxValues(sql);
        Utils.writeToResponse(response, list);
    }
}
