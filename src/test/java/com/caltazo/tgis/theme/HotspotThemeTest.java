/*
 * Requests heat-map images of theme 1000015 from /TGISTheme, or as map tiles through /req, with
 * one data implclass per case, and checks alpha or red values at the pixels of sample tollgates.
 * Most cases pair a spot that must be drawn with one that must stay fully transparent. The XML
 * callback case also finds the cached image on disk under the servlet context.
 */
package com.caltazo.tgis.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.caltazo.tgis.WebTestBase;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * Heat maps over the box 117.0-117.2 by 36.6-36.8 at 256 x 256 pixels: the sample tollgate K001
 * (117.04667, 36.731508) is pixel (59, 87), K002 (117°6′0, 36°42′0) pixel (128, 128).
 */
public class HotspotThemeTest extends WebTestBase {

    /**
     * RESOLUTION is 0.2 degrees over 256 pixels. K001's x is (117.04667 - 117.0) / 0.00078125 ≈
     * 59.7, and its y, counted down from the top edge, is (36.8 - 36.731508) / 0.00078125 ≈ 87.7.
     */
    private static MockHttpServletRequestBuilder theme(String implclass) {
        return get("/TGISTheme").param("THEMETYPE", "1000015").param("implclass", implclass)
                .param("BOX", "117.0,36.6,117.2,36.8").param("WIDTH", "256").param("HEIGHT", "256")
                .param("RESOLUTION", "0.00078125");
    }

    /**
     * Alpha is the top byte of the ARGB value; the unsigned shift keeps it in 0 to 255.
     */
    private static int alpha(BufferedImage image, int x, int y) {
        return image.getRGB(x, y) >>> 24;
    }

    @Test
    public void tollgatesAreHotWhereTheyStand() throws Exception {
        BufferedImage image = image(theme("TollgateHotspotDataImpl"));
        assertTrue(alpha(image, 59, 87) > 0);
        assertTrue(alpha(image, 128, 128) > 0);
        // This is a corner far from both tollgates, so nothing is drawn there.
        assertEquals(0, alpha(image, 250, 5));

        // The filter drops K001, so its pixel stays transparent.
        BufferedImage filtered = image(theme("TollgateHotspotDataImpl").param("filter", "kklx='04'"));
        assertEquals(0, alpha(filtered, 59, 87));
    }

    @Test
    public void tileRequestDrawsAtTheTilesOwnScale() throws Exception {
        // The expected pixels fit tiles 360 / 2^Zoom degrees square, counted from longitude -180
        // and latitude 90. At zoom 8, (117.04667 + 180) / 1.40625 ≈ 211.23 gives tile 211, pixel
        // 59, and (90 - 36.731508) / 1.40625 ≈ 37.88 gives tile 37, pixel 225.
        BufferedImage tile = image(get("/req").param("class", "ThemeController").param("method", "TGISTheme")
                .param("THEMETYPE", "1000015").param("implclass", "TollgateHotspotDataImpl")
                .param("X", "211").param("Y", "37").param("Zoom", "8"));
        assertTrue(alpha(tile, 59, 225) > 0);
        assertEquals(0, alpha(tile, 59, 150));
        // At zoom 2 a tile spans 90 degrees, so tile (3, 1) covers longitude 90 to 180 south of
        // the equator, where no tollgate lies.
        BufferedImage south = image(get("/TGISTheme").param("THEMETYPE", "1000015").param("implclass", "TollgateHotspotDataImpl")
                .param("X", "3").param("Y", "1").param("Zoom", "2"));
        assertEquals(0, alpha(south, 128, 128));
    }

    @Test
    public void onlyPlannedTollgatesNotYetBuiltAreHot() throws Exception {
        // The map is drawn at a planned tollgate's pixel but not next to K001.
        BufferedImage image = image(theme("TollgateYJHotspotDataImpl"));
        assertTrue(alpha(image, 115, 192) > 0);
        assertEquals(0, alpha(image, 60, 87));
    }

    @Test
    public void xmlCallbackPointsAtTheCachedImage() throws Exception {
        String xml = text(theme("TollgateHotspotDataImpl").param("callbacktype", "xml"));
        Matcher url = Pattern.compile("<image url=\"http://localhost:80/epgis/cache/([^\"]+)\">").matcher(xml);
        assertTrue(xml, url.find());
        // The callback data counts tollgates by type, with two of type 03.
        assertTrue(xml.contains("<callbackdata><![CDATA[[{\"KKLX\":\"03\",\"COUNT\":2}"));
        // The image name taken from the URL must resolve to a non-empty file under the servlet
        // context's real path.
        File cached = new File(context.getServletContext().getRealPath("/"), "epgis/cache/" + url.group(1));
        assertTrue(cached.length() > 0);
    }

    @Test
    public void denserPassesAreHotterAndNoPassesLeaveTheImageEmpty() throws Exception {
        String condition = "{\"query_car_license\":\"鲁A 12345\",\"query_license_type\":\"02\","
                + "\"query_start_date\":\"2026-12-16\",\"query_end_date\":\"2026-12-17\"}";
        // This adds a tollgate with no coordinates and a pass there by the same vehicle; the
        // request must still return an image, even though that pass has no place to be drawn.
        jdbcTemplate.update("insert into dev_tollgate (kkbh, kkmc, kklx) values ('K009', '无坐标卡口', '03')");
        jdbcTemplate.update("insert into tfc_pass (gcxh, kkbh, hphm, hpzl, gcsj, fxlx) values ('P99', 'K009', '鲁A 12345', '02', TIMESTAMP '2026-12-16 11:00:00', '1')");
        BufferedImage image = image(theme("VehicleLiveAreaHotspotDataImpl").param("analysis_condition", condition));
        // Red is read ten pixels east of K001, which has two passes in the window, and ten pixels
        // east of K002, which has one.
        int twoPasses = (image.getRGB(69, 87) >> 16) & 0xFF;
        int onePass = (image.getRGB(138, 128) >> 16) & 0xFF;
        assertTrue(twoPasses + " > " + onePass, twoPasses > onePass);

        // With an empty condition this implclass draws nothing; with the vehicle's condition, K001
        // is hot.
        BufferedImage none = image(theme("VehicleLiveAreaHotspotDataImplMM").param("analysis_condition", "{}"));
        assertEquals(0, alpha(none, 59, 87));
        assertTrue(alpha(image(theme("VehicleLiveAreaHotspotDataImplMM").param("analysis_condition", condition)), 59, 87) > 0);
    }
}
