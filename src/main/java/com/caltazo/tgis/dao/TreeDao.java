/*
 * Reads every row of the glbm table through a JdbcTemplate taken from SpringUtil, and its main
 * method prints each row's BMMC column.
 */
package com.caltazo.tgis.dao;

import com.caltazo.tgis.utils.SpringUtil;

import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.util.LinkedCaseInsensitiveMap;

public class TreeDao {
    /**
     * Fetched when the object is built, so the Spring context must already be available before any
     * TreeDao is created.
     */
    private JdbcTemplate jdbcT = (JdbcTemplate) SpringUtil.getBean();

    @SuppressWarnings("unchecked")
    public List findALL() {
        String sql = "select * from glbm";
        return jdbcT.queryForList(sql);
    }

    public static void main(String[] args) {
        List zzgl = new TreeDao().findALL();
        for (Object z : zzgl) {
            // Spring's queryForList returns each row as a case-insensitive map, so BMMC matches
            // the column whatever its case.
            LinkedCaseInsensitiveMap caltazoZZGL = (LinkedCaseInsensitiveMap) z;
            System.out.println(caltazoZZGL.get("BMMC"));
        }
    }

}
