/*
 * Serves field metadata for custom layers, backed by LayersFieldDaoImpl. It returns the fields of
 * a table named in the request or of a stored layer, lists all field types, and renames a field's
 * display name. A requested table name is URL-decoded, then checked by isTableName before it is
 * concatenated into a select statement.
 */
package com.caltazo.tgis.controller.customlayer;

import com.alibaba.fastjson.JSON;
import com.caltazo.tgis.bean.customlayer.CustomLayerField;
import com.caltazo.tgis.dao.impl.customlayer.LayersFieldDaoImpl;
import com.caltazo.tgis.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping("/customlayer")
public class CustomlayerFieldControl {

    @Autowired
    private LayersFieldDaoImpl layersFieldDaoImpl;

    /**
     * 输入表名，或者节点ID 获取图层的所有字段信息
     * 
     * @param request
     * @param response
     */
    @RequestMapping("/getFields")
    public void getFields(HttpServletRequest request, HttpServletResponse response) {
        String layerId = request.getParameter("layerId");
        String tableName = request.getParameter("tableName");
        // Starts as an empty list, so a rejected table name or missing parameters still produce an
        // empty list in the response.
        List callBackData=new ArrayList();
        // tableName takes precedence when both parameters are present, and layerId is then
        // ignored.
        if (tableName != null) {
            try {
                tableName = URLDecoder.decode(tableName, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (isTableName(tableName)) {
                // The checked name goes into the SQL text as is, e.g. GIS.ROADS gives select *
                // from GIS.ROADS.
                callBackData = layersFieldDaoImpl.getFieldsFromSql("select * from " + tableName);
            }
        } else if (layerId != null) {
             callBackData = layersFieldDaoImpl.getFields(layerId);
        }
        Utils.writeToResponse(response, callBackData);
    }

    /**
     * Accepts only non-empty names made of letters, digits, underscore, dollar, hash and dot. A
     * qualified name like A.B passes, while spaces, quotes, commas and parentheses fail. Letters
     * include any Unicode letter that Character.isLetterOrDigit accepts.
     */
    private static boolean isTableName(String name) {
        // The empty string is rejected explicitly because the loop below would return true for it.
        if (name.isEmpty()) {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (!Character.isLetterOrDigit(c) && c != '_' && c != '$' && c != '#' && c != '.') {
                return false;
            }
        }
        return true;
    }

    /**
     * 获取字段类型
     * 
     * @param request
     * @param response
     */
    @RequestMapping("/getAllFieldsTypes")
    public void getAllFieldsTypes(HttpServletRequest request, HttpServletResponse response) {
        List  callBackData = layersFieldDaoImpl.getAllFieldsTypes();
        Utils.writeToResponse(response, callBackData);
    }

    /**
     * 修改字段的完整名称
     * 
     * @param request
     * @param response
     */
    @RequestMapping("/editField")
    public void editField(HttpServletRequest request, HttpServletResponse response) {
        String strField = request.getParameter("field");
        CustomLayerField field = JSON.parseObject(strField, CustomLayerField.class);
        // Only the display name cname is decoded again; the field's other properties go to the DAO
        // as parsed.
        if (field.getCname() != null) {
            try {
                field.setCname(URLDecoder.decode(field.getCname(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        boolean b = layersFieldDaoImpl.editField(field);
        Utils.writeToResponse(response, String.valueOf(b));
    }
}
