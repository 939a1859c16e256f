/*
 * Integration tests for the proxy servlet, the generic /req dispatcher, learning and looking up
 * travel minutes between tollgates, route forecasting, and two theme and API endpoints answering
 * in the test database. The proxy test starts a local HTTP server that echoes the body it
 * receives, so the answer shows exactly what was forwarded. Travel-time tests read and change rows
 * of epgis_road_tollgate_pass_time, whose columns each cover a two-hour window, and rely on the
 * base class reload to start each test from the sample data.
 */
package com.caltazo.tgis.controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.caltazo.tgis.WebTestBase;
import com.caltazo.tgis.dao.impl.VehicleAnalysisDaoImpl;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.Map;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

public class VehicleAnalysisTest extends WebTestBase {

    @Autowired
    private VehicleAnalysisDaoImpl vehicleAnalysisDao;

    /**
     * Posts the body as text/plain UTF-8 and returns the raw mock response, so tests can check the
     * status as well as the content.
     */
    private MockHttpServletResponse proxy(MockHttpServletRequestBuilder request, String body) throws Exception {
        return mvc.perform(request.contentType("text/plain").content(body.getBytes("UTF-8"))).andReturn().getResponse();
    }

    @Test
    public void proxyForwardsBodyAndQueryToTheRemoteService() throws Exception {
        // Port 0 lets the system pick a free loopback port, which is read back when building the
        // proxy URL.
        HttpServer remote = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        remote.createContext("/svc", new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                // Reads the whole request body, then answers remote: followed by that body.
                for (int b = in.read(); b != -1; b = in.read()) {
                    body.write(b);
                }
                byte[] answer = ("remote:" + body.toString("UTF-8")).getBytes("UTF-8");
                exchange.getResponseHeaders().add("Content-Type", "text/plain");
                // A positive length passed to sendResponseHeaders fixes the body size, so it must
                // equal the bytes written.
                exchange.sendResponseHeaders(200, answer.length);
                exchange.getResponseBody().write(answer);
                exchange.close();
            }
        });
        remote.start();
        try {
            // The target URL travels percent-encoded in the proxyurl form field.
            String url = "proxyurl=" + java.net.URLEncoder.encode("http://127.0.0.1:" + remote.getAddress().getPort() + "/svc", "UTF-8");
            // The expectations are that body field q stays percent-encoded, query-string
            // parameters are added as name=value& pairs, and y, parsed from the query as a b=c, is
            // re-encoded form-style as a+b%3Dc.
            String answer = proxy(post("/TGISProxy?x=2&y=a%20b=c"), url + "&q=%E5%8D%A1").getContentAsString();
            assertTrue(answer, answer.startsWith("remote:") && answer.contains("q=%E5%8D%A1&") && answer.contains("x=2&"));
            assertTrue(answer, answer.contains("y=a+b%3Dc&"));
            // The same proxy is reached through the /req dispatcher by naming class and method.
            assertTrue(proxy(post("/req?class=TGISProxy&method=TGISProxy"), url).getContentAsString().startsWith("remote:"));
        } finally {
            // stop(0) closes the server at once, even when an assertion has failed.
            remote.stop(0);
        }
        // Without proxyurl the answer is 400, and a URL on port 1 whose connection fails gives 400
        // too.
        assertEquals(400, proxy(post("/TGISProxy"), "q=1").getStatus());
        assertEquals(400, proxy(post("/TGISProxy"), "proxyurl=http%3A%2F%2F127.0.0.1%3A1%2Fsvc").getStatus());
    }

    @Test
    public void dispatcherCallsTheControllerBeanAndNeedsClassAndMethod() throws Exception {
        // With class but no method, the dispatcher answers with an empty body rather than an
        // error.
        assertEquals("", text(get("/req").param("class", "ThemeController")));
        // Given class and method, it returns the same JSON as the controller's own endpoint: here
        // all three tollgates, unpaged.
        assertEquals(3, JSON.parseObject(text(get("/req").param("class", "TollgateController").param("method", "getTollgates")
                .param("isPager", "false"))).getJSONArray("rows").size());
    }

    @Test
    public void travelMinutesAreLearnedPerWindow() throws Exception {
        // The endpoint fills per-window minutes from the sample passes and answers true; once the
        // table is emptied, the same call answers false.
        assertEquals("true", text(get("/gjfx/writeInRoadTollgatesPassTimes")));
        Map<String, Object> k1 = jdbcTemplate.queryForMap("select * from epgis_road_tollgate_pass_time where kkbh='K001'");
        assertEquals(5.5, ((Number) k1.get("SX_PASS_TIME_0709")).doubleValue(), 0);
        assertEquals(20, ((Number) k1.get("SX_PASS_TIME_2301")).doubleValue(), 0);
        jdbcTemplate.update("delete from epgis_road_tollgate_pass_time");
        assertEquals("false", text(get("/gjfx/writeInRoadTollgatesPassTimes")));
    }

    @Test
    public void passTimesFallInTheirTwoHourWindow() {
        // Each result is a window name and the minutes between the two times. 00:10 to 00:30 is 20
        // minutes within 23:00–01:00, and 23:55 to 00:05 crosses midnight but stays in that window
        // with 10. 07:10 to 07:22:30 gives 12.5. 07:50 to 09:00 gives 70 and still counts as
        // 07:00–09:00, so the window end is inclusive. 08:50 to 09:20 leaves its window and gets
        // no_intervaltime. 05:10 to 10:20:20 is 310 minutes 20 seconds, shown rounded to 310.33.
        assertArrayEquals(new String[] { "23:00-01:00", "20.0" },
                vehicleAnalysisDao.getTwoTollgatePassTime("2026-12-17 00:10:00", "2026-12-17 00:30:00"));
        assertArrayEquals(new String[] { "23:00-01:00", "10.0" },
                vehicleAnalysisDao.getTwoTollgatePassTime("2026-12-16 23:55:00", "2026-12-17 00:05:00"));
        assertArrayEquals(new String[] { "07:00-09:00", "12.5" },
                vehicleAnalysisDao.getTwoTollgatePassTime("2026-12-17 07:10:00", "2026-12-17 07:22:30"));
        assertArrayEquals(new String[] { "07:00-09:00", "70.0" },
                vehicleAnalysisDao.getTwoTollgatePassTime("2026-12-17 07:50:00", "2026-12-17 09:00:00"));
        assertArrayEquals(new String[] { "no_intervaltime", "30.0" },
                vehicleAnalysisDao.getTwoTollgatePassTime("2026-12-17 08:50:00", "2026-12-17 09:20:00"));
        assertArrayEquals(new String[] { "no_intervaltime", "310.33" },
                vehicleAnalysisDao.getTwoTollgatePassTime("2026-12-17 05:10:00", "2026-12-17 10:20:20"));
    }

    @Test
    public void forecastFollowsTheChainUntilTheMinutesRunOut() throws Exception {
        // With 30 minutes from K001 at 08:00 the chain yields two rows; with 6 minutes it stops
        // after one, and from K003 the answer is that exact empty JSON text.
        JSONObject all = JSON.parseObject(text(get("/gjfx/getVehicleDriveRouteForecast").param("kkbh", "K001")
                .param("pass_time", "2026-12-17 08:00:00").param("txfx", "1").param("ycsj", "30")));
        assertEquals(2, all.getIntValue("total"));
        assertEquals("K002", all.getJSONArray("rows").getJSONObject(1).getString("KKBH"));
        assertEquals("9.0", all.getJSONArray("rows").getJSONObject(1).getString("NEXTKK_PASS_TIME"));
        JSONObject stop = JSON.parseObject(text(get("/gjfx/getVehicleDriveRouteForecast").param("kkbh", "K001")
                .param("pass_time", "2026-12-17 08:00:00").param("txfx", "1").param("ycsj", "6")));
        assertEquals(1, stop.getIntValue("total"));
        assertEquals("{\"total\":0, \"rows\":[]}", text(get("/gjfx/getVehicleDriveRouteForecast").param("kkbh", "K003")
                .param("pass_time", "2026-12-17 08:00:00").param("txfx", "1").param("ycsj", "6")));
        // A row on road G104 leaving K003 lets the dldm parameter select that road, and the first
        // row is then the start tollgate itself.
        jdbcTemplate.update("insert into epgis_road_tollgate_pass_time (kkbh, nextkkbh, dldm, sxfxbm, sx_pass_time_0709) values ('K003', 'K001', 'G104', '1', 4)");
        JSONObject otherRoad = JSON.parseObject(text(get("/gjfx/getVehicleDriveRouteForecast").param("kkbh", "K003").param("dldm", "G104")
                .param("pass_time", "2026-12-17 08:00:00").param("txfx", "1").param("ycsj", "6")));
        assertEquals("K003", otherRoad.getJSONArray("rows").getJSONObject(0).getString("KKBH"));
        // Sets K001's 07–09 minutes to 12.5 and every other row's to 17.83, then adds a K003 to
        // K004 leg with 20 for 07–09 and 7.5 for 09–11.
        jdbcTemplate.update("update epgis_road_tollgate_pass_time set sx_pass_time_0709 = case kkbh when 'K001' then 12.5 else 17.83 end");
        jdbcTemplate.update("insert into dev_tollgate (kkbh, kkmc, kkjd, kkwd) values ('K004', '新卡口', '117.2', '36.66')");
        jdbcTemplate.update("insert into epgis_road_tollgate_pass_time (kkbh, nextkkbh, dldm, sxfxbm, sx_pass_time_0709, sx_pass_time_0911)"
                + " values ('K003', 'K004', 'S203', '1', 20, 7.5)");
        // From 08:40, the legs of 12.5 and 17.83 minutes add up to 30.33, reaching 09:10:20, which
        // lies in 09:00–11:00; so the third row shows 7.5 rather than the 07–09 figure of 20.
        JSONObject third = JSON.parseObject(text(get("/gjfx/getVehicleDriveRouteForecast").param("kkbh", "K001")
                .param("pass_time", "2026-12-17 08:40:00").param("txfx", "1").param("ycsj", "35")));
        assertEquals("7.5", third.getJSONArray("rows").getJSONObject(2).getString("KKPASS_TIME"));
    }

    @Test
    public void oracleOnlyPathsAnswerOnTheStandIn() throws Exception {
        // A 64×64 image is requested for a box at 10,10–11,11.
        BufferedImage empty = image(get("/TGISTheme").param("THEMETYPE", "100003").param("implclass", "FlowTraffic")
                .param("layername", "SDROAD").param("BOX", "10,10,11,11").param("WIDTH", "64").param("HEIGHT", "64"));
        // >>> 24 takes the alpha byte of the ARGB pixel, so 0 means the center pixel is fully
        // transparent.
        assertEquals(0, empty.getRGB(32, 32) >>> 24);
        // This endpoint answers with a fixed text.
        assertEquals("测试请求", text(get("/extapi/gjfx/foreCastRoadByNetWork")));
    }
}
