/*
 * Supplies heatmap points for tollgates. getThemeData reads the request's "filter" parameter and
 * looks for that filter's coordinate array in an ehcache. On a miss, it loads kkjd/kkwd from
 * dev_tollgate and stores the array under the same key. It also counts tollgates per kklx under
 * the same filter and returns those counts as JSON together with the points in a HotspotData. The
 * cache lives in a static field and getCache creates it on first use.
 */
package com.caltazo.tgis.dao.impl;

import com.alibaba.fastjson.JSON;
import com.caltazo.tgis.theme.bean.ThemeMap;
import com.caltazo.tgis.theme.data.HotspotData;
import com.caltazo.tgis.theme.data.IHotspotData;
import com.caltazo.tgis.theme.hotspot.LonLat;
import com.caltazo.tgis.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import net.sf.ehcache.Cache;
import net.sf.ehcache.Element;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;
import org.springframework.util.LinkedCaseInsensitiveMap;

// 卡口热点数据：从数据库一次读取所有经纬度数据，并使用ehcache缓存结果
@Repository("TollgateHotspotDataImpl")
public class TollgateHotspotDataImpl implements IHotspotData {

    Logger LOGGER = Logger.getLogger(TollgateHotspotDataImpl.class);

    // 缓存对象
    private static Cache cache = null;

    // 数据在缓存中的key
    private String cacheKey = "myKey";

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Override
    public HotspotData getThemeData(ThemeMap map) {
        String filter = map.getHttpServletRequest().getParameter("filter");

        LonLat[] lonlats = getDataFromCache(filter);
        if (lonlats == null) {
            lonlats = getLonLatsFromDB(filter);

            // 加入到缓存中，key与读取缓存时一致
            String key = (filter == null || "".equals(filter)) ? cacheKey : filter;
            Cache cache = getCache();
            cache.put(new Element(key, lonlats));
        }

        // The per-kklx totals are queried on every call; only the points are cached.
        String totalSql = "select kklx,count(kklx) count from dev_tollgate  where 1=1 ";
        if (filter != null && !"".equals(filter)) {
            totalSql += (" and " + filter);
        }
        totalSql += " group by kklx";

        List totalList = jdbcTemplate.queryForList(totalSql);
        HotspotData data = new HotspotData(lonlats, JSON.toJSONString(totalList));
        return data;
    }

    private LonLat[] getLonLatsFromDB(String filter) {
        String sql = "select kkjd,kkwd from dev_tollgate t where kkjd is not null and kkwd is not null";
        if (filter != null && !"".equals(filter)) {
            sql += (" and " + filter);
        }
        List list = jdbcTemplate.queryForList(sql);
        int size = list.size();

        // The array is sized to the row count, so a row whose conversion fails leaves a null slot,
        // not a shorter array.
        LonLat[] lonlats = new LonLat[size];
        for (int i = 0; i < size; i++) {
            Object o = list.get(i);
            LinkedCaseInsensitiveMap hmMap = (LinkedCaseInsensitiveMap) o;
            try {
                // Each value goes through Utils.checkMapData before parsing; a failure in either
                // is logged and skips that row.
                double lon = Double.parseDouble(Utils.checkMapData(String.valueOf(hmMap.get("kkjd"))));
                double lat = Double.parseDouble(Utils.checkMapData(String.valueOf(hmMap.get("kkwd"))));
                lonlats[i] = new LonLat(lon, lat);
            } catch (Exception e) {
                LOGGER.error("错误的经纬度数据", e);
            }
        }
        return lonlats;
    }

    /**
     * Creates a memory-only cache holding up to 100000 elements. An entry expires 60 s after
     * creation, or after 30 s without a read, whichever comes first. initialise must run before
     * the cache is used.
     */
    private synchronized Cache getCache() {
        if (cache == null) {
            String name = "HotspotDataCache";
            int maxElementsInMemory = 100000;
            boolean overflowToDisk = false;
            boolean eternal = false;
            // 缓存秒数
            long timeToLiveSeconds = 60;
            // 如果超过该时间没使用缓存，则清除该缓存
            long timeToIdleSeconds = 30;

            cache = new Cache(name, maxElementsInMemory, overflowToDisk, eternal, timeToLiveSeconds, timeToIdleSeconds);
            cache.initialise();

            cache.bootstrap();
        }
        return cache;
    }

    /**
     * The parameter shadows the field; null or empty falls back to the field's key. Returns null
     * on a miss or after expiry.
     */
    private LonLat[] getDataFromCache(String cacheKey) {
        if (cacheKey == null || "".equals(cacheKey)) {
            cacheKey = this.cacheKey;
        }
        Cache cache = getCache();
        Element element = cache.get(cacheKey);
        if (element == null) {
            return null;
        } else {
            System.out.println("从缓存获取数据....");
            return (LonLat[]) element.getValue();
        }
    }

    public static void main(String[] args) {
        // Builds two empty lists and merges them; nothing in the class is touched.
        List<TollgateHotspotDataImpl> list = new ArrayList<TollgateHotspotDataImpl>();
        List<TollgateHotspotDataImpl> list2 = new ArrayList<TollgateHotspotDataImpl>();

        list.addAll(list2);
    }
}
