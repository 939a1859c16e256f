/*
 * Declares one lookup that turns a map of tollgate numbers into the tollgate rows that can be
 * shown on a map.
 */
package com.caltazo.tgis.dao;

import java.util.HashMap;
import java.util.List;

public interface AlarmOrPassExtUtilsDao {

    /**
     * 根据外挂数据库中的卡口编号
     * 查找出在市局库中存在的 能展示在地图中的卡口信息
     * @return
     */
    public List getAlarmOrPassTollgateList(HashMap<String,String> KKBHMap);

}
