/*
 * Drives the /customlayer endpoints through MockMvc and checks both the response bodies and the
 * rows and tables left in the database, through jdbcTemplate. Layers and styles form trees rooted
 * at id "0". The ids returned by one add call feed the later edit, list and remove calls, so
 * within a test the steps must keep their order. Bad table names, column types and table filters
 * are expected to produce nothing. A point style's uploaded image and a line style's configured
 * colour are read back as pictures.
 */
package com.caltazo.tgis.controller.customlayer;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.caltazo.tgis.WebTestBase;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.web.util.NestedServletException;

public class CustomLayerTest extends WebTestBase {

    /**
     * Two column definitions for a layer's table, in the form addLayer takes in its fields
     * parameter: the shown name (cname), the column name (ename) and the column type.
     */
    private static final String FIELDS = "[{\"cname\":\"名称\",\"ename\":\"MC\",\"fieldtype\":\"VARCHAR2(50)\"},"
            + "{\"cname\":\"编号\",\"ename\":\"BH\",\"fieldtype\":\"NUMBER(10)\"}]";

    @Test
    public void rootLayerAndRootStyleComeFromTheSchema() throws Exception {
        // Only substrings are matched, so the root may sit anywhere in the JSON, but it must carry
        // id "0" and the expanded-group class.
        mvc.perform(get("/customlayer/getLayers")).andExpect(content().string(containsString("\"id\":\"0\"")))
                .andExpect(content().string(containsString("tree-layergroup-expanded")));
        mvc.perform(get("/customlayer/getStyles")).andExpect(content().string(containsString("\"id\":\"0\"")));
    }

    @Test
    public void layerWithFieldsIsAddedEditedAndRemovedWithItsSubtree() throws Exception {
        // A folder is a layer with no tableName. addLayer answers a JSON array whose first object
        // holds the new id, which is read as a string for the later calls.
        String folder = JSON.parseArray(text(get("/customlayer/addLayer").param("layer", "{\"pid\":0,\"name\":\"目录\"}")))
                .getJSONObject(0).getString("id");
        // Given a tableName, fields and type 2, addLayer also creates the table, which is checked
        // next in all_all_tables.
        String layer = JSON.parseArray(text(get("/customlayer/addLayer")
                .param("layer", "{\"pid\":" + folder + ",\"name\":\"station\",\"tableName\":\"STATION_LAYER\",\"layerType\":\"11\"}")
                .param("fields", FIELDS).param("type", "2"))).getJSONObject(0).getString("id");
        assertEquals(1, jdbcTemplate.queryForInt("select count(*) from all_all_tables where table_name='STATION_LAYER'"));

        // Setting layerControlType to 1 puts the layer in the layer-control list, while the
        // around-query list stays empty.
        assertEquals("true", text(get("/customlayer/editLayer").param("layer", "{\"id\":" + layer + ",\"name\":\"派出所\",\"layerControlType\":1}")));
        assertTrue(text(get("/customlayer/getLayerControlList")).contains("派出所"));
        assertEquals("[]", text(get("/customlayer/getAroundQueryLayerList")));
        // Given an id, getLayers lists that node's children, and the layer's new name shows as its
        // text.
        JSONArray children = JSON.parseArray(text(get("/customlayer/getLayers").param("id", folder)));
        assertEquals("派出所", children.getJSONObject(0).getString("text"));

        // Listed by layerId, the fields keep the FIELDS order, so MC comes first; its id is then
        // used to rename it.
        JSONArray fields = JSON.parseArray(text(get("/customlayer/getFields").param("layerId", layer)));
        assertEquals("MC", fields.getJSONObject(0).getString("ename"));
        assertEquals("true", text(get("/customlayer/editField").param("field", "{\"id\":" + fields.getJSONObject(0).getString("id") + ",\"cname\":\"站名\"}")));
        assertTrue(text(get("/customlayer/getFields").param("layerId", layer)).contains("站名"));
        // Listed by tableName, the result also holds GEOLOC, a column that FIELDS does not define.
        assertTrue(text(get("/customlayer/getFields").param("tableName", "STATION_LAYER")).contains("GEOLOC"));

        assertEquals("true", text(get("/customlayer/editLayerStyle").param("layerId", folder).param("styleId", "0")));
        // Mapping the same style to the same layer a second time still answers "true".
        assertEquals("true", text(get("/customlayer/editLayerStyle").param("layerId", folder).param("styleId", "0")));
        // Only the folder's id is passed, yet the layer under it and the folder's style mapping
        // must go as well.
        assertEquals("true", text(get("/customlayer/removeLayer").param("layer", "{\"id\":" + folder + "}")));
        assertEquals(0, jdbcTemplate.queryForInt("select count(*) from epgis_layers where id in (?, ?)", folder, layer));
        assertEquals(0, jdbcTemplate.queryForInt("select count(*) from epgis_layers_style_mapping where layerid=?", folder));
    }

    @Test
    public void badTableOrColumnNamesCreateNothing() throws Exception {
        // A semicolon in the table name makes addLayer answer "null".
        String badTable = "{\"pid\":0,\"name\":\"x\",\"tableName\":\"X;DROP\",\"layerType\":\"11\"}";
        assertEquals("null", text(get("/customlayer/addLayer").param("layer", badTable).param("fields", FIELDS).param("type", "2")));
        String table = "{\"pid\":0,\"name\":\"x\",\"tableName\":\"BAD_LAYER\",\"layerType\":\"11\"}";
        // This type closes its parenthesis early and appends more text; it is refused the same
        // way, and BAD_LAYER must not exist afterwards.
        String badType = "[{\"cname\":\"a\",\"ename\":\"A\",\"fieldtype\":\"VARCHAR2(5));DROP\"}]";
        assertEquals("null", text(get("/customlayer/addLayer").param("layer", table).param("fields", badType).param("type", "2")));
        assertEquals(0, jdbcTemplate.queryForInt("select count(*) from all_all_tables where table_name='BAD_LAYER'"));
        // A table name that carries a where clause lists no fields.
        assertEquals("[]", text(get("/customlayer/getFields").param("tableName", "DEV_TOLLGATE where 1=1")));
    }

    @Test
    public void fieldTypesAndTablesOfAnOwnerAreListed() throws Exception {
        assertTrue(text(get("/customlayer/getAllFieldsTypes")).contains("{\"ID\":12,\"ENAME\":\"VARCHAR2\"}"));
        // Type 1 lists owners and type 2 lists one owner's tables; the lower-case owner "public"
        // must still find DEV_TOLLGATE.
        assertTrue(text(get("/customlayer/getComboxValues").param("type", "1")).contains("PUBLIC"));
        assertTrue(text(get("/customlayer/getComboxValues").param("type", "2").param("owner", "public")).contains("DEV_TOLLGATE"));
    }

    @Test
    public void pointStyleKeepsItsImageAndLineStyleIsDrawnInItsColour() throws Exception {
        // A 5 x 5 transparent picture with one blue pixel at (2, 2) is PNG-encoded and uploaded as
        // the file of a point style (type 11); viewStyle must return that pixel unchanged.
        BufferedImage symbol = new BufferedImage(5, 5, BufferedImage.TYPE_INT_ARGB);
        symbol.setRGB(2, 2, Color.BLUE.getRGB());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(symbol, "PNG", png);
        String point = JSON.parseArray(text(multipart("/customlayer/addStyle", png.toByteArray(),
                "pid", "0", "type", "11", "name", "点"))).getJSONObject(0).getString("id");
        assertEquals(Color.BLUE.getRGB(), image(get("/customlayer/viewStyle").param("id", point)).getRGB(2, 2));

        // A line style (type 12) has no file, only a colour in config. After updateStyle turns it
        // red, viewStyle draws a 28-pixel-wide sample whose pixel (10, 8) is red.
        String line = JSON.parseArray(text(multipart("/customlayer/addStyle", null,
                "pid", "0", "type", "12", "name", "线", "config", "{\"color\":\"#00FF00\"}"))).getJSONObject(0).getString("id");
        text(multipart("/customlayer/updateStyle", null, "id", line, "config", "{\"color\":\"#FF0000\"}"));
        BufferedImage view = image(get("/customlayer/viewStyle").param("id", line));
        assertEquals(28, view.getWidth());
        assertEquals(Color.RED.getRGB(), view.getRGB(10, 8));

        assertEquals("true", text(get("/customlayer/removeStyle").param("style", "{\"id\":" + line + "}")));
        assertEquals(0, jdbcTemplate.queryForInt("select count(*) from epgis_layers_style where id=?", line));
    }

    @Test
    public void unknownStyleFieldIsRefused() throws Exception {
        try {
            // The unknown form field "colour" makes addStyle throw, and MockMvc passes the failure
            // on wrapped in NestedServletException, so fail() is reached only when nothing is
            // thrown.
            mvc.perform(multipart("/customlayer/addStyle", null, "pid", "0", "type", "12", "colour", "x"));
            fail();
        } catch (NestedServletException e) {
            assertEquals("Unknown column: colour", e.getCause().getMessage());
        }
    }

    /**
     * Posts a multipart form with boundary B. pointfile is the uploaded image, or null when there
     * is none, and fields holds name, value pairs.
     */
    private static MockHttpServletRequestBuilder multipart(String url, byte[] pointfile, String... fields) throws Exception {
        return post(url).contentType("multipart/form-data; boundary=B").content(multipartBody(pointfile, fields));
    }
}
