/*
 * Looks up tollgates with coordinates that can be drawn on a map, limited to a set of tollgate
 * numbers. The map's keys become bind parameters of an IN clause. The query joins the tollgate
 * view with code table rows of category 1001, minus codes 01 and 99. Each returned row has its
 * longitude and latitude checked as numbers before it is handed back.
 */
package com.caltazo.tgis.dao.impl;

import com.caltazo.tgis.dao.AlarmOrPassExtUtilsDao;
import com.caltazo.tgis.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class AlarmOrPassExtUtilsDaoImpl implements AlarmOrPassExtUtilsDao {
	
	Logger LOGGER= Logger.getLogger(AlarmOrPassExtUtilsDaoImpl.class);
	
	@Autowired
	private JdbcTemplate jdbcTemplate;


	@Override
	public List getAlarmOrPassTollgateList(HashMap<String, String> kkbhHashMap)
	{

        // Only the keys are used. For keys A, B and C the loop builds " ? ,? ,? " with params [A,
        // B, C], so each placeholder matches one bound value in iteration order.
        StringBuffer kkbhValues=new StringBuffer();
        List params=new ArrayList();
        Set set=kkbhHashMap.keySet();
        int i=0;
        for(Iterator iterator=set.iterator();iterator.hasNext();){
            String key=(String)iterator.next();

            if(i==0){
                kkbhValues.append(" ? ");
            }else{
                kkbhValues.append(",? ");
            }
            params.add(key);
            i++;
        }




        StringBuffer queryKKSQL=new StringBuffer();
        queryKKSQL.append(" select t.bmmc glbmmc,t.glbm,t.kkbh,t.kkmc,lx_tab.dmsm1 kklxmc,t.dlmc,t.kklx,t.sxfxbm,t.kkjd,t.kkwd");
        queryKKSQL.append(" from epgis_vw_dev_tollgate t, ");
        queryKKSQL.append(" (select * from frm_code l  where l.dmlb = '1001' and l.dmz != '01' and l.dmz != '99') lx_tab");
        queryKKSQL.append(" where t.kklx = lx_tab.dmz  ");

        // For an empty map no IN clause is added, so every tollgate of the joined types is
        // returned.
        if(!kkbhValues.toString().equals("")){
            queryKKSQL.append(" and t.kkbh in (").append(kkbhValues.toString()).append(")");
        }


         List list = jdbcTemplate.queryForList(queryKKSQL.toString(), params.toArray());
         List tollgateList = new ArrayList();

        for(int m=0;m<list.size();m++){
            // The cast works because the row maps Spring returns extend LinkedHashMap.
            HashMap hmMap =(HashMap)list.get(m);
            // If either coordinate fails to parse, both are set to empty strings and the row is
            // still returned, so callers keep the tollgate without a position.
            try{
                Double.parseDouble(Utils.checkMapData(hmMap.get("KKJD")+""));
                Double.parseDouble(Utils.checkMapData(hmMap.get("KKWD")+""));
            }catch(Exception e){
                hmMap.put("KKWD", "");
                hmMap.put("KKJD","");
                System.err.println("错误卡口名称 "+hmMap.get("KKMC").toString());
            }
            tollgateList.add(hmMap);
        }

        return tollgateList;
	}


}
