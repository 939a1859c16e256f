/*
 * Integration tests for the tollgate side of the application, run through MockMvc and directly
 * against injected DAOs over the sample data reloaded before each test. They cover paging with
 * attribute and spatial filters, coordinates stored as degrees, minutes and seconds, detail and
 * planned-tollgate lookups, a table layer endpoint that refuses a malformed layer name, status
 * derived from the latest upload time, code-table dictionaries, department trees with subtree
 * counts, and storing an uploaded style image. Several tests first change rows through
 * jdbcTemplate; the base class reload undoes this for the next test.
 */
package com.caltazo.tgis.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.caltazo.tgis.WebTestBase;
import com.caltazo.tgis.dao.TreeDao;
import com.caltazo.tgis.dao.impl.PageDataDaoImpl;
import com.caltazo.tgis.dao.impl.SearchTollgateDaoImpl;
import com.caltazo.tgis.dao.impl.SearchTreeDaoImpl;
import com.caltazo.tgis.dao.impl.customlayer.FileUploadDao;
import com.caltazo.tgis.model.TreeNode;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.util.NestedServletException;

public class TollgateTest extends WebTestBase {

    // around K002, stored as 117°6′0 / 36°42′0
    private static final String AROUND_K002 = "POLYGON((117.09 36.69,117.11 36.69,117.11 36.71,117.09 36.71,117.09 36.69))";

    @Autowired
    private PageDataDaoImpl pageDataDao;
    @Autowired
    private SearchTreeDaoImpl searchTreeDao;
    @Autowired
    private SearchTollgateDaoImpl searchTollgateDao;
    @Autowired
    private FileUploadDao fileUploadDao;

    /**
     * Builds a GET from alternating name and value params and parses the body as a JSON object; an
     * odd number of params throws.
     */
    private JSONObject json(String url, String... params) throws Exception {
        org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder request = get(url);
        for (int i = 0; i < params.length; i += 2) {
            request.param(params[i], params[i + 1]);
        }
        return JSON.parseObject(text(request));
    }

    @Test
    public void tollgatesArePagedFilteredAndListedWhole() throws Exception {
        // The expectations match page 2 of size 2 over three rows: only K003 is left, and the next
        // page is empty.
        JSONObject page2 = json("/kkgl/getTollgates", "pageIndex", "10002", "pageSize", "10002");
        assertEquals(3, page2.getIntValue("total"));
        assertEquals("K003", page2.getJSONArray("rows").getJSONObject(0).getString("KKBH"));
        assertEquals(1, page2.getJSONArray("rows").size());
        assertEquals(0, json("/kkgl/getTollgates", "pageIndex", "10003", "pageSize", "10002").getJSONArray("rows").size());
        // With isPager false, every row comes back in one list.
        assertEquals(3, json("/kkgl/getTollgates", "isPager", "false").getJSONArray("rows").size());
        // Param values are stored without decoding, so the server receives kklx%3D%2704%27 as is;
        // the expectation relies on the server decoding it to kklx='04'.
        assertEquals("K003", json("/kkgl/getTollgates", "attrFilter", "kklx%3D%2704%27").getJSONArray("rows").getJSONObject(0).getString("KKBH"));
    }

    @Test
    public void spatialFilterReadsDegreesMinutesSeconds() throws Exception {
        // The polygon spans 117.09–117.11 by 36.69–36.71, so only K002 at 117.1, 36.7 falls
        // inside.
        JSONArray rows = json("/kkgl/getTollgates", "spatialFilter", AROUND_K002).getJSONArray("rows");
        assertEquals(1, rows.size());
        assertEquals("117.1", rows.getJSONObject(0).getString("KKJD"));
        assertEquals("36.7", rows.getJSONObject(0).getString("KKWD"));
        // Adding the seconds mark checks that notation too: 6′ is 6/60 = 0.1° and 42′ is 0.7°, so
        // K002 still converts to 117.1, 36.7.
        jdbcTemplate.update("update dev_tollgate set kkjd = '117°6′0″', kkwd = '36°42′0″' where kkbh = 'K002'");
        assertEquals("117.1", json("/kkgl/getTollgates", "spatialFilter", AROUND_K002).getJSONArray("rows").getJSONObject(0).getString("KKJD"));
    }

    @Test
    public void tollgateDetailCarriesItsLanes() throws Exception {
        JSONObject info = json("/kkgl/getTollgateInfo", "kkbh", "K001");
        assertEquals("历下大队", info.getString("BMMC"));
        // The detail object carries K001's lanes as a roads array of two entries.
        assertEquals(2, info.getJSONArray("roads").size());
    }

    @Test
    public void plannedTollgatesKnowWhetherOneIsBuiltNearby() throws Exception {
        // Rows are read by position, so these checks depend on the order of the query result.
        JSONArray rows = json("/kkgl/getTollgatesYJ").getJSONArray("rows");
        assertEquals(1, rows.getJSONObject(0).getIntValue("ISBUILD"));
        assertEquals(0, rows.getJSONObject(1).getIntValue("ISBUILD"));
        JSONObject info = json("/kkgl/getTollgateYJInfo", "kkbh", "YJ02");
        assertEquals("历下大队", info.getString("bmmc"));
        assertEquals(0, info.getJSONArray("roads").size());
    }

    @Test
    public void tableLayerKeepsRowsInsideTheFilter() throws Exception {
        // The polygon 117–117.1 by 36.6–36.7 keeps only the station at 117.05, 36.67; comparing
        // the exact string also fixes key order and that coordinates come back as strings.
        String rows = text(get("/kkgl/getMisLayerDatas").param("implclass", "MISTableLayerDaoImpl")
                .param("layerName", "MIS_POLICE_STATION").param("spatialFilter", "POLYGON((117 36.6,117.1 36.6,117.1 36.7,117 36.7,117 36.6))"));
        assertEquals("[{\"NAME\":\"历下派出所\",\"JD\":\"117.05\",\"WD\":\"36.67\"}]", rows);
        assertEquals(1, JSON.parseArray(text(get("/kkgl/getMisLayerDatas").param("implclass", "MISTableLayerDaoImpl")
                .param("layerName", "MIS_POLICE_STATION").param("limit", "1"))).size());
        try {
            // MockMvc wraps the controller's exception in NestedServletException, whose cause
            // carries the message; assertTrue(false) fails the test if nothing is thrown.
            mvc.perform(get("/kkgl/getMisLayerDatas").param("implclass", "MISTableLayerDaoImpl").param("layerName", "x;drop"));
            assertTrue(false);
        } catch (NestedServletException e) {
            assertEquals("Invalid layer name: x;drop", e.getCause().getMessage());
        }
    }

    @Test
    public void workingStatusFollowsTheLatestUploadTime() throws Exception {
        // K004 has no pass records, while K001 to K003 get latest uploads 90 minutes, 14 hours and
        // 26 hours old.
        jdbcTemplate.update("insert into dev_tollgate (kkbh, kkmc, kklx, glbm) values ('K004', '新卡口', '03', '370102000000')");
        jdbcTemplate.update("update tfc_pass set scsj = dateadd('MINUTE', -90, current_timestamp) where kkbh='K001'");
        jdbcTemplate.update("update tfc_pass set scsj = dateadd('HOUR', -14, current_timestamp) where kkbh='K002'");
        jdbcTemplate.update("update tfc_pass set scsj = dateadd('HOUR', -26, current_timestamp) where kkbh='K003'");
        JSONObject all = json("/extapi/getTollgateStatus", "nopage", "true");
        // The four tollgates split by status code as one under 1, none under 2, one under 3 and
        // two under 4; the exact string also fixes key order.
        assertEquals("{\"1\":1,\"2\":0,\"3\":1,\"4\":2}", all.getJSONObject("totalData").toJSONString());
        assertEquals("1", all.getJSONArray("rows").getJSONObject(0).getString("KKGZZT"));
        assertEquals(4, all.getJSONArray("rows").size());

        // The department filter leaves three tollgates, so page 2 of size 2 holds one row, K004.
        JSONObject page = json("/extapi/getTollgateStatus", "page", "2", "rows", "2", "glbm", "370102000000");
        assertEquals(3, page.getIntValue("total"));
        assertEquals("K004", page.getJSONArray("rows").getJSONObject(0).getString("KKBH"));
        // An unknown tollgate gives success false in the JSON body.
        assertEquals(false, json("/extapi/getTollgateStatus", "kkbh", "K005").getBoolean("success"));
    }

    @Test
    public void departmentProgramPrintsEveryDepartment() throws Exception {
        // System.out is swapped for a UTF-8 capture and put back in finally, so later tests keep
        // console output even if main throws.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            TreeDao.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // The three names must appear as adjacent lines separated by \n, which checks their order
        // as well as their presence.
        assertTrue(printed.toString("UTF-8").contains("山东省交警总队\n济南市交警支队\n历下大队\n"));
    }

    @Test
    public void pageDictionariesAndSuggestionsComeFromTheCodeTables() throws Exception {
        // The exact string fixes both entries of the tollgate type table, their order and the
        // text/value keys.
        assertEquals("[{\"text\":\"市际卡口\",\"value\":\"03\"},{\"text\":\"县际卡口\",\"value\":\"04\"}]", JSON.toJSONString(pageDataDao.getKKTypeList()));
        assertEquals(2, pageDataDao.getRoadTypeList().size());
        assertEquals("公路卡口", pageDataDao.getKKXZList().get(0).get("text"));
        // The last argument, 3, is more than the two rows expected, so the count comes from the
        // matching rows.
        List<HashMap> suggested = pageDataDao.getAutoSuggestList("select * from dev_tollgate", "kkmc", "kkbh", "卡口", null, 3);
        assertEquals(2, suggested.size());
        // getDicData maps each dictionary name to a list; the glbm list has three entries.
        assertEquals(3, ((List) pageDataDao.getDicData().get("glbm")).size());
    }

    @Test
    public void departmentTreeCountsTollgatesOfTheWholeSubtree() throws Exception {
        // With null the tree starts at the top; the node's text ends with the tollgate count of
        // its whole subtree in brackets, and its state is closed.
        List<TreeNode> nodes = searchTreeDao.getTreeByDepartment(null);
        assertEquals("济南市交警支队(3)", nodes.get(0).getText());
        assertEquals("closed", nodes.get(0).getState());
        assertEquals("市际卡口(2)", searchTreeDao.getTreeByType(null).get(0).getText());
        assertEquals("省道(2)", searchTreeDao.getTreeByRoadType(null).get(1).getText());
        // A department code gives that department's tollgates as nodes whose attributes hold the
        // lanes list and the decimal longitude.
        List<TreeNode> tollgates = searchTreeDao.getTreeByDepartment("370102000000");
        assertEquals("经十路卡口", tollgates.get(0).getText());
        assertEquals(2, ((List) tollgates.get(0).getAttributes().get("roads")).size());
        assertEquals("117.1", tollgates.get(1).getAttributes().get("kkjd"));
        // Filters by the given column and value: kklx 04 matches only K003.
        assertEquals("K003", searchTollgateDao.getTollgate("kklx", "04").get(0).getKKBH());
    }

    @Test
    public void uploadedImageBecomesTheStylesSymbolAndPicturesAreRead() throws Exception {
        // merge with key (id) makes sure style 90 exists whether or not the sample data already
        // had it.
        jdbcTemplate.update("merge into epgis_layers_style (id, pid, name, type) key (id) values (90, 0, 'p', 11)");
        MockHttpServletRequest request = new MockHttpServletRequest("POST", "/");
        request.setContentType("multipart/form-data; boundary=B");
        // The request carries styleid 90 and a three-byte pointfile part, which uploadFile stores
        // as that style's image.
        request.setContent(multipartBody(new byte[] { 1, 2, 3 }, "styleid", "90"));
        assertTrue(fileUploadDao.uploadFile(request));
        // The SQL text is passed straight to getPicture; the test takes available() of 3 as the
        // stored length.
        InputStream picture = pageDataDao.getPicture("select style content from epgis_layers_style where id=90");
        assertEquals(3, picture.available());
    }
}
