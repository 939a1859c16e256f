/*
 * Serves the TollgateDao queries from the dev_tollgate_yj table. getTollgateInfo looks a row up by
 * yjkkbh, adds the department name and the "roads" list, and drops the geometry column.
 * getTollgates selects the yj columns under the kkmc, kkjd, kkwd and kklx aliases, plus an isbuild
 * value from a database package function. It can filter the rows by a WKT geometry and page the
 * result. getTollgates2 and rs2hm instead read epgis_vw_dev_tollgate and follow the same steps as
 * in TollgateDaoImpl.
 */
package com.caltazo.tgis.dao.impl;

import com.caltazo.tgis.bean.DataGrid;
import com.caltazo.tgis.dao.SearchTreeDao;
import com.caltazo.tgis.dao.TollgateDao;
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

import oracle.spatial.geometry.JGeometry;
import oracle.spatial.util.WKT;
import oracle.sql.STRUCT;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.stereotype.Repository;
import org.springframework.util.LinkedCaseInsensitiveMap;

@Repository("TollgateYJDaoImpl")
public class TollgateYJDaoImpl implements TollgateDao {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Autowired
    private SearchTreeDao searchTreeDao;

    @Override
    public HashMap getTollgateInfo(String kkbh) {
        // The kkbh argument is matched against the yjkkbh column.
        String sql = "select * from dev_tollgate_yj t where yjkkbh=?";
        List list = jdbcTemplate.queryForList(sql, kkbh);
        if (list.size() > 0) {
            LinkedCaseInsensitiveMap map = (LinkedCaseInsensitiveMap) list.get(0);
            // The glbm lookup ignores case through the row map, and its department name is stored
            // under "bmmc".
            map.put("bmmc", getBMMC((String) map.get("glbm")));
            // Removes the geometry column from the returned row.
            map.remove("geometry");
            List roads = searchTreeDao.getCDXX(kkbh);
            map.put("roads", roads);
            return map;
        } else {
            return null;
        }
    }

    private String getBMMC(String glbm) {
        String glbmSql = "select bmmc from glbm b where b.glbm=?";
        // queryForList lets a missing glbm give null instead of throwing; with several matches the
        // first name wins.
        List<String> bmmc = jdbcTemplate.queryForList(glbmSql, String.class, glbm);
        return bmmc.isEmpty() ? null : bmmc.get(0);
    }

    @Override
    public DataGrid getTollgates(String attrFilter, String spatialFilter)
            throws Exception {
        // Delegates with -1 as page index and size; DataGrid decides what -1 means.
        return getTollgates(attrFilter, spatialFilter, -1, -1);
    }

    @Override
    public DataGrid getTollgates(String attrFilter, String spatialFilter, int pageIndex, int pageSize)
            throws Exception {
        long startTime = System.currentTimeMillis();

        // The aliases give these rows the same kkmc, kkjd, kkwd and kklx keys that
        // TollgateDaoImpl.getTollgates reads. isbuild is computed per row in the database from
        // xzqh, dldm and the coordinates.
        String sql = "select a.yjkkmc kkmc,a.yjkkjd kkjd,a.yjkkwd kkwd,a.yjkklx kklx,"
                + "epgis_tollgate_package.tollgateisbuild(xzqh, dldm, yjkkjd, yjkkwd) isbuild "
                + "from dev_tollgate_yj a where 1 = 1 ";

        // attrFilter is raw SQL appended after " and "; null or empty adds nothing.
        if (attrFilter != null && !"".equals(attrFilter)) {
            sql += (" and " + attrFilter);
        }

        int index = pageIndex;
        // The caller's pageIndex is withheld from the SQL-backed grid and applied to the filtered
        // list. No not-null condition on the coordinates is added here.
        if (spatialFilter != null) {
            index = -1;
        }

        DataGrid dataGrid = new DataGrid(sql, index, pageSize);
        List allRecords = dataGrid.getRecords();
        int size = allRecords.size();
        // No spatial filter, or no rows: the SQL-backed grid is returned as is.
        if (spatialFilter == null) {
            return dataGrid;
        } else if (size == 0) {
            return dataGrid;
        } else {
            Geometry geo = null;
            if (spatialFilter != null) {
                // Parsed outside the per-row try, so a malformed filter throws to the caller.
                geo = new WKTReader().read(spatialFilter);
            }
            WKTReader reader = new WKTReader();
            List list = new ArrayList();

            int recordCount = allRecords.size();
            for (int i = 0; i < recordCount; i++) {
                LinkedCaseInsensitiveMap map = (LinkedCaseInsensitiveMap) allRecords.get(i);

                // Coordinates are used as stored, with no conversion, and the row map is kept
                // unchanged.
                String kkjd = (String) map.get("KKJD");
                String kkwd = (String) map.get("KKWD");
                try {
                    Geometry g = reader.read(new StringBuilder("POINT(")
                            .append(kkjd).append(" ").append(kkwd).append(")").toString());
                    // A point exactly on the filter boundary is not contained under JTS rules.
                    if (geo.contains(g)) {
                        list.add(map);
                    }
                } catch (ParseException e) {
                    // A row whose point does not parse is printed and skipped.
                    e.printStackTrace();
                }
            }

            System.out.println(new StringBuilder("执行耗时：")
                    .append(System.currentTimeMillis() - startTime).append(" ms，本次查询记录总数：")
                    .append(list.size()).toString());

            // 构造新的结果
            return new DataGrid(list, pageIndex, pageSize);
        }
    }

    /**
     * Reads the epgis_vw_dev_tollgate view, not the yj table. attrFilter is appended without " and
     * ", so it must supply its own connector.
     */
    public List getTollgates2(String attrFilter, String spatialFilter)
            throws Exception {
        long startTime = System.currentTimeMillis();

        String sql = "select * from epgis_vw_dev_tollgate t where 1=1 ";
        if (attrFilter != null) {
            sql += attrFilter;
        }

        Geometry geo = null;
        if (spatialFilter != null) {
            geo = new WKTReader().read(spatialFilter);
        }

        final WKTReader reader = new WKTReader();
        final List list = new ArrayList();

        final Geometry geoFilter = geo;
        // Each row is handled inside processRow while the result set is open; the captured final
        // locals carry the filter, reader and results.
        jdbcTemplate.query(sql, new RowCallbackHandler() {

            @Override
            public void processRow(ResultSet rs) throws SQLException {
                String kkjd = rs.getString("KKJD");
                String kkwd = rs.getString("KKWD");

                try {
                    Geometry g = reader.read(new StringBuilder("POINT(")
                            .append(kkjd).append(" ").append(kkwd).append(")").toString());
                    HashMap hm = null;

                    // With no filter, every parsable row is copied; with one, only contained rows
                    // reach rs2hm.
                    if (geoFilter != null) {
                        long stepStart = System.currentTimeMillis();
                        boolean contains = geoFilter.contains(g);
                        System.out.println(new StringBuilder("过滤耗时：")
                                .append(System.currentTimeMillis() - stepStart).append(" ms").toString());

                        if (contains) {
                            stepStart = System.currentTimeMillis();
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
                    // Errors are printed and the row is dropped; the query keeps going.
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
     * Builds an ordered map of lower-cased column names. Geometry-like type codes are stored as
     * WKT under "SHAPE", skipped when null or of type 0.
     */
    private HashMap rs2hm(ResultSet rs) throws Exception {
        HashMap hm = new LinkedHashMap();
        int colCount = rs.getMetaData().getColumnCount();
        for (int i = 1; i <= colCount; ++i) {
            String colName = rs.getMetaData().getColumnName(i);
            int type = rs.getMetaData().getColumnType(i);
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
                    String shape = new String(wt.fromJGeometry(j_geom));
                    hm.put("SHAPE", shape);
                }
            } else {
                // Any other type code is stored as a string.
                hm.put(colName.toLowerCase(), rs.getString(colName));
            }
        }
        return hm;
    }

    public static void main(String[] args) {
        int size = 9;
        int threadCount = 3;

        // Rounds up so every record is assigned: 9 records over 3 threads gives ceil(3.0) = 3
        // each, while 10 would give ceil(3.33) = 4.
        int count = (int) Math.ceil(size * 1.0 / threadCount);
        System.out.println(new StringBuilder("总记录数：").append(size)
                .append(" 共开启 ").append(threadCount).append("个线程处理，每个线程处理")
                .append(count).append("条记录").toString());

        System.out.println(3);
    }
}
