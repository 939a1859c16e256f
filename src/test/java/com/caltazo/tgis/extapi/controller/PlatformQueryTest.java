/*
 * Calls the /extapi query endpoints through MockMvc against sample alarms, tollgates, districts
 * and passes, and checks counts and chosen fields of their JSON answers. The alarm helper adds
 * alarm rows dated relative to the current time, so a test can set alarms of different ages
 * against what an endpoint returns.
 */
package com.caltazo.tgis.extapi.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.caltazo.tgis.WebTestBase;

import java.awt.image.BufferedImage;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

public class PlatformQueryTest extends WebTestBase {

    /**
     * An analysis condition for one vehicle over two days, with the plate given percent-encoded
     * and licence type 02; the track and pass-frequency checks both use it.
     */
    private static final String CONDITION = "{\"query_car_license\":\"%E9%B2%81A%2012345\",\"query_license_type\":\"02\","
            + "\"query_start_date\":\"2026-12-16\",\"query_end_date\":\"2026-12-17\"}";

    /**
     * Adds an alarm of type 02 for the sample plate at tollgate kkbh, dated secondsAgo seconds
     * before now and with qszt '1'. secondsAgo is written into the SQL text, so it must be a
     * number.
     */
    private void alarm(String yjxh, String kkbh, String secondsAgo) {
        jdbcTemplate.update("insert into ext_veh_alarm (yjxh, kkbh, bklx, hpzl, hphm, yjsj, qszt) values (?, ?, '02', '02', '鲁A 12345',"
                + " dateadd('SECOND', -" + secondsAgo + ", current_timestamp), '1')", yjxh, kkbh);
    }

    @Test
    public void alarmTollgatesOfADepartmentOrAll() throws Exception {
        // One department has two alarm tollgates, and an empty glbm lists all three.
        assertEquals(2, JSON.parseArray(text(get("/extapi/bkyj/getAlarmTollgates").param("glbm", "370102000000"))).size());
        assertEquals(3, JSON.parseArray(text(get("/extapi/bkyj/getAlarmTollgates").param("glbm", ""))).size());
    }

    @Test
    public void latestAlarmsAreFilteredAndJoinedWithTheirTollgate() throws Exception {
        // This adds A02 at tollgate K999 one second ago and A03 at K002 two minutes ago. Only the
        // sample alarm A01 is expected back, with its tollgate's type name and its department's
        // name joined in.
        alarm("A02", "K999", "1");
        alarm("A03", "K002", "120");
        JSONObject latest = JSON.parseObject(text(get("/extapi/bkyj/getExtAlarmResult").param("hphm", "%E9%B2%81A%2012345")));
        assertEquals(1, latest.getIntValue("total"));
        JSONObject row = latest.getJSONArray("rows").getJSONObject(0);
        assertEquals("A01", row.getString("YJXH"));
        assertEquals("市际卡口", row.getString("KKLXMC"));
        assertEquals("历下大队", row.getString("GLBMMC"));
        assertEquals(0, JSON.parseObject(text(get("/extapi/bkyj/getExtAlarmResult").param("bklx", "02,07"))).getIntValue("total"));
        // A03 stands at K002, yet K002 yields no alarm here, so a two-minute-old alarm is not
        // among the latest ones.
        assertEquals(0, JSON.parseObject(text(get("/extapi/bkyj/getExtAlarmResult").param("kkbh", "K002"))).getIntValue("total"));
    }

    @Test
    public void alarmDetailAndHistory() throws Exception {
        alarm("A03", "K002", "120");
        // Empty bklx and hphm add no filter, and the detail for K002 is the alarm A03 added above.
        JSONObject detail = JSON.parseObject(text(get("/extapi/bkyj/getAlarmQyeryDetail").param("kkbh", "K002")
                .param("bklx", "").param("hpzl", "no").param("hphm", "")));
        assertEquals("A03", detail.getString("YJXH"));
        // There are two alarms in all. Only A03 has qszt 1, and none falls in the day-long window
        // given next.
        JSONObject history = JSON.parseObject(text(get("/extapi/bkyj/getAlarmHistoryQuery").param("qszt", "no").param("fkzt", "no")));
        assertEquals(2, history.getIntValue("total"));
        assertEquals(1, JSON.parseObject(text(get("/extapi/bkyj/getAlarmHistoryQuery").param("qszt", "1"))).getIntValue("total"));
        assertEquals(0, JSON.parseObject(text(get("/extapi/bkyj/getAlarmHistoryQuery").param("kssj", "2020-01-01 00:00:00")
                .param("jssj", "2020-01-02 00:00:00"))).getIntValue("total"));
    }

    @Test
    public void districtsOfADepartment() throws Exception {
        // For 370100000000, the district 370100 is cut to the prefix 3701, so each district code
        // starting with 3701, other than 370100 itself, comes back in code order. 370102 has no
        // trailing 00, so that department lists only its own district.
        assertEquals("[{\"text\":\"历下区\",\"value\":\"370102\"},{\"text\":\"市中区\",\"value\":\"370103\"}]",
                text(get("/extapi/getDistrict").param("glbm", "370100000000")));
        assertEquals("[{\"text\":\"历下区\",\"value\":\"370102\"}]", text(get("/extapi/getDistrict").param("glbm", "370102000000")));
    }

    @Test
    public void trackAndPassesPerTollgate() throws Exception {
        // There are three passes of the vehicle in the window. The frequency rows group them by
        // tollgate: two at K001 and one at the other tollgate.
        JSONObject track = JSON.parseObject(text(get("/extapi/gjfx/getTrackPathQuery").param("analysis_condition", CONDITION)));
        assertEquals(3, track.getIntValue("total"));
        assertEquals("经十路卡口", track.getJSONArray("rows").getJSONObject(0).getString("KKMC"));
        JSONArray counts = JSON.parseObject(text(get("/extapi/gjfx/passTollgateFrequency").param("analysis_condition", CONDITION)))
                .getJSONArray("rows");
        assertEquals(2, counts.size());
        for (int i = 0; i < counts.size(); i++) {
            JSONObject row = counts.getJSONObject(i);
            assertEquals("K001".equals(row.getString("KKBH")) ? "2" : "1", row.getString("PASS_TOTALS"));
        }
    }

    @Test
    public void verificationCodeIsKeptInTheSession() throws Exception {
        // Both requests carry the same session. The 68-pixel-wide picture's code is kept in it,
        // and the text endpoint reads back four upper-case letters or digits.
        MockHttpSession session = new MockHttpSession();
        BufferedImage code = image(get("/extapi/gjfx/getVerificationCode").session(session));
        assertEquals(68, code.getWidth());
        assertTrue(text(get("/extapi/gjfx/getVerificationCodeText").session(session)).matches("[A-Z0-9]{4}"));
    }
}
