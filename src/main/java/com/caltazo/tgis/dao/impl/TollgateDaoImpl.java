/*
 * Reads tollgate rows from the epgis_vw_dev_tollgate view through Spring's JdbcTemplate.
 * getTollgateInfo returns the first row for a kkbh, with searchTreeDao.getCDXX's result for that
 * kkbh added under "roads". getTollgates appends an optional SQL condition and loads the rows into
 * a DataGrid. When a WKT spatial filter is given, it keeps only rows whose kkjd/kkwd point lies
 * inside that geometry, then pages the kept list. getTollgates2 walks rows through a
 * RowCallbackHandler, applies the same containment test, and copies each kept row into a map with
 * rs2hm.
 */
package com.caltazo.tgis.dao.impl;

import com.caltazo.tgis.bean.DataGrid;
import com.caltazo.tgis.dao.SearchTreeDao;
import com.caltazo.tgis.dao.TollgateDao;
import com.caltazo.tgis.utils.Utils;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKTReader;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import javax.annotation.Resource;

import oracle.spatial.geometry.JGeometry;
import oracle.spatial.util.WKT;
import oracle.sql.STRUCT;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.stereotype.Repository;
import org.springframework.util.LinkedCaseInsensitiveMap;

@Repository("TollgateDaoImpl")
public class TollgateDaoImpl implements TollgateDao {

    /**
     * Named after the TollgateDao interface, so output appears under that name rather than this
     * class.
     */
    Logger LOGGER = Logger.getLogger(TollgateDao.class.getName());

    @Resource
    private JdbcTemplate jdbcTemplate;

    @Autowired
    private SearchTreeDao searchTreeDao;

    @Override
    public HashMap getTollgateInfo(String kkbh) {
        String sql = "select * from epgis_vw_dev_tollgate t where kkbh=?";
        List list = jdbcTemplate.queryForList(sql, kkbh);
        if (list.size() > 0) {
            // Only the first matching row is used. The cast holds because queryForList builds each
            // row as a LinkedCaseInsensitiveMap, so later lookups ignore column-name case.
            LinkedCaseInsensitiveMap map = (LinkedCaseInsensitiveMap) list.get(0);
            List roads = searchTreeDao.getCDXX(kkbh);
            map.put("roads", roads);
            return map;
        } else {
            return null;
        }
    }

    /**
     * queryForObject expects exactly one row and throws when none or several match the glbm.
     */
    private String getBMMC(String glbm) {
        String glbmSql = "select bmmc from glbm b where b.glbm=?";
        String bmmc = jdbcTemplate.queryForObject(glbmSql, String.class, glbm);
        return bmmc;
    }

    @Override
    public DataGrid getTollgates(String attrFilter, String spatialFilter)
            throws Exception {
        // The unpaged overload is the paged one with -1 for both page arguments; what -1 means is
        // left to DataGrid.
        return getTollgates(attrFilter, spatialFilter, -1, -1);
    }

    @Override
    public DataGrid getTollgates(String attrFilter, String spatialFilter, int pageIndex, int pageSize)
            throws Exception {
        long startTime = System.currentTimeMillis();

        // "1=1" lets each optional condition be appended as " and ..." without tracking whether it
        // is the first.
        String sql = "select * from epgis_vw_dev_tollgate t where 1=1 ";
        // attrFilter is raw SQL text added as is; null or empty adds nothing.
        if (attrFilter != null && !"".equals(attrFilter)) {
            sql += " and " + attrFilter;
        }
        int index = pageIndex;

        // With a spatial filter, the SQL-backed grid gets -1 instead of the caller's pageIndex,
        // and rows without coordinates are excluded, since each kept row must yield a point. The
        // caller's pageIndex is used only when the filtered list is wrapped at the end.
        if (spatialFilter != null) {
            index = -1;
            sql += " and kkjd is not null and kkwd is not null ";
        }

        LOGGER.debug(sql);
        DataGrid dataGrid = new DataGrid(sql, index, pageSize);
        List allRecords = dataGrid.getRecords();
        int size = allRecords.size();
        // No spatial filter, or no rows to test: the SQL-backed grid is returned unchanged.
        if (spatialFilter == null) {
            return dataGrid;
        } else if (size == 0) {
            return dataGrid;
        } else {
            Geometry geo = null;
            if (spatialFilter != null) {
                // The filter is parsed outside the per-row try, so a malformed filter WKT throws
                // ParseException to the caller instead of being logged.
                geo = new WKTReader().read(spatialFilter);
            }
            // One reader is reused to parse every row's point.
            WKTReader reader = new WKTReader();
            List list = new ArrayList();

            int recordCount = allRecords.size();
            for (int i = 0; i < recordCount; i++) {
                LinkedCaseInsensitiveMap map = (LinkedCaseInsensitiveMap) allRecords.get(i);

                String kkjd = (String) map.get("KKJD");
                String kkwd = (String) map.get("KKWD");
                String kkmc = (String) map.get("KKMC");
                // 将度分秒格式的经纬度转换为十进制度数
                kkjd = Utils.checkMapData(kkjd);
                kkwd = Utils.checkMapData(kkwd);

                try {
                    // Builds WKT with longitude as x and latitude as y; kkjd 118.5 and kkwd 24.9
                    // give "POINT(118.5 24.9)". Under JTS contains, a point lying exactly on the
                    // filter boundary is not kept.
                    Geometry g = reader.read(new StringBuilder("POINT(")
                            .append(kkjd).append(" ").append(kkwd).append(")").toString());
                    if (geo.contains(g)) {
                        // Writes the converted values back, so returned rows carry the converted
                        // coordinates.
                        map.put("KKJD", kkjd);
                        map.put("KKWD", kkwd);
                        list.add(map);
                    }
                } catch (ParseException e) {
                    // A row whose coordinates do not parse is logged with its kkmc and skipped, so
                    // the rest of the query still completes.
                    LOGGER.error("错误的经纬度数据卡口名称:" + kkmc);
                }
            }

            LOGGER.debug(new StringBuilder("执行耗时：")
                    .append(System.currentTimeMillis() - startTime).append(" ms，本次查询记录总数：")
                    .append(list.size()).toString());

            // 构造新的结果
            DataGrid newDataGrid = new DataGrid(list, pageIndex, pageSize);
            return newDataGrid;
        }
    }

    public List getTollgates2(String attrFilter, String spatialFilter)
            throws Exception {
        long startTime = System.currentTimeMillis();

        String sql = "select * from epgis_vw_dev_tollgate t where 1=1 ";
        // Unlike getTollgates, no " and " is inserted, so attrFilter must bring its own connector,
        // such as " and kklx='1'".
        if (attrFilter != null) {
            sql += attrFilter;
        }

        Geometry geo = null;
        if (spatialFilter != null) {
            geo = new WKTReader().read(spatialFilter);
        }

        // These are final so the anonymous callback can capture them; list gathers rows across all
        // processRow calls.
        final WKTReader reader = new WKTReader();
        final List list = new ArrayList();

        final Geometry geoFilter = geo;
        // processRow runs once per row while the result set is open, so each row is tested and
        // copied before the next is read.
        jdbcTemplate.query(sql, new RowCallbackHandler() {

            @Override
            public void processRow(ResultSet rs) throws SQLException {
                // Coordinates are read as stored, without the Utils.checkMapData conversion
                // getTollgates applies.
                String kkjd = rs.getString("KKJD");
                String kkwd = rs.getString("KKWD");

                try {
                    Geometry g = reader.read(new StringBuilder("POINT(")
                            .append(kkjd).append(" ").append(kkwd).append(")").toString());
                    HashMap hm = null;

                    if (geoFilter != null) {
                        long stepStart = System.currentTimeMillis();
                        boolean contains = geoFilter.contains(g);
                        System.out.println(new StringBuilder("过滤耗时：")
                                .append(System.currentTimeMillis() - stepStart).append(" ms").toString());

                        if (contains) {
                            stepStart = System.currentTimeMillis();
                            // Only rows inside the filter are copied, so conversion time is spent
                            // only on kept rows.
                            hm = rs2hm(rs);
                            System.out.println(new StringBuilder("转换耗时：")
                                    .append(System.currentTimeMillis() - stepStart).append(" ms").toString());
                        }
                    } else {
                        hm = rs2hm(rs);
                    }
                    if (hm != null) {
                        list.add(hm);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        System.out.println(new StringBuilder("执行耗时：")
                .append(System.currentTimeMillis() - startTime).append(" ms，本次查询记录总数：")
                .append(list.size()).toString());

        return list;
    }

    /**
     * Copies the current row into an insertion-ordered map keyed by lower-cased column name,
     * choosing a getter by JDBC type code. The listed geometry-like codes are read as an Oracle
     * STRUCT and stored as WKT under the fixed upper-case key "SHAPE". A null geometry or one with
     * type 0 adds no entry.
     */
    private HashMap rs2hm(ResultSet rs) throws Exception {
        HashMap hm = new LinkedHashMap();
        int colCount = rs.getMetaData().getColumnCount();
        for (int i = 1; i <= colCount; ++i) {
            String colName = rs.getMetaData().getColumnName(i);
            int type = rs.getMetaData().getColumnType(i);
            // A column with this exact name is left out of the map.
            if ("getValidColumnIndex".equals(colName)) {
                continue;
            } else if (Types.DOUBLE == type) {
                hm.put(colName.toLowerCase(), rs.getDouble(colName));
            } else if (Types.INTEGER == type) {
                hm.put(colName.toLowerCase(), rs.getInt(colName));
            } else if (Types.NUMERIC == type) {
                hm.put(colName.toLowerCase(), rs.getBigDecimal(colName));
            } else if (Types.DATE == type) {
                hm.put(colName.toLowerCase(), rs.getDate(colName));
            } else if (1003 == type || 1005 == type || Types.DISTINCT == type || Types.STRUCT == type
                    || Types.ARRAY == type || Types.CLOB == type) {
                STRUCT st = (STRUCT) rs.getObject(colName);
                JGeometry j_geom = st == null ? null : JGeometry.load(st);
                if (j_geom != null && j_geom.getType() != 0) {
                    WKT wt = new WKT();
                    // fromJGeometry returns bytes, which are decoded with the platform default
                    // charset.
                    String shape = new String(wt.fromJGeometry(j_geom));
                    hm.put("SHAPE", shape);
                }
            } else {
                // Every other type code is stored as its string value.
                hm.put(colName.toLowerCase(), rs.getString(colName));
            }
        }
        return hm;
    }

    public static void main(String[] args) {
        // Runs Utils.checkMapData on a sample value and discards the result.
        Utils.checkMapData("26.2.");
    }
}
