/*
 * Builds themed features for the layer table named in the request. It fetches only GEOLOC values
 * that touch the current map box and turns Oracle geometries into JTS geometries through WKT. Each
 * feature is coloured by its position in the result list.
 */
package com.caltazo.tgis.dao.impl;

import com.caltazo.tgis.theme.bean.ThemeMap;
import com.caltazo.tgis.theme.bean.ThemeStyle;
import com.caltazo.tgis.theme.data.IThemeData;
import com.caltazo.tgis.theme.data.ThemeData;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKTReader;

import java.awt.Color;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

import oracle.spatial.geometry.JGeometry;
import oracle.spatial.util.GeometryExceptionWithContext;
import oracle.spatial.util.WKT;
import oracle.sql.STRUCT;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;
import org.springframework.util.LinkedCaseInsensitiveMap;

@Repository("FlowTraffic")
public class FlowTraffic implements IThemeData {

	@Autowired
	private JdbcTemplate jdbcTemplate;
	
	@Override
	public ThemeData[] getThemeData(ThemeMap map) {
		
		String layerName=map.getHttpServletRequest().getParameter("layername");
		if(layerName!=null){
			try {
				layerName=URLDecoder.decode(layerName, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		// Only GEOLOC is selected, so features carry no other columns. The name passes the same
		// identifier check as the other layer readers, because it is placed in the SQL text.
		String sql="select GEOLOC from "+checkTableName(layerName)+" where 1=1 ";
		sql+=" and SDO_ANYINTERACT(GEOLOC,SDO_GEOMETRY('"+map.box2Rect()+"',8307)) = 'TRUE'";

		
		List list=this.jdbcTemplate.queryForList(sql);
		int size=list.size();
		ThemeData[] datas=new ThemeData[size];
		
		for(int i=0;i<size;i++){
			Object o=list.get(i);
			LinkedCaseInsensitiveMap hmMap=(LinkedCaseInsensitiveMap)o;
			ThemeData data=new ThemeData();
			
			Iterator iterator=hmMap.keySet().iterator();
			WKTReader reader=new WKTReader();
			while(iterator.hasNext()){
				String key=(String)iterator.next();
				
				if("GEOLOC".equals(key)){
					Object value=hmMap.get(key);
					// A GEOLOC that is not an Oracle STRUCT is kept as a plain attribute instead
					// of a geometry.
					if(STRUCT.class.getName().equals(value.getClass().getName())){
						STRUCT st=(STRUCT)value;
						JGeometry j_geom;
						try {
							j_geom = JGeometry.load(st);
							WKT wt=new WKT();
							String str=new String(wt.fromJGeometry(j_geom));
							data.setGeometry(reader.read(str));
						} catch (SQLException e) {
							e.printStackTrace();
						} catch (GeometryExceptionWithContext e) {
							e.printStackTrace();
						} catch (ParseException e) {
							e.printStackTrace();
						}
						
					}else{
						data.addAttribute(key, value);
					}
						
				}
				
				
			}
			
			ThemeStyle style=new ThemeStyle();
			
			// Colour bands follow the row index: 0 to 99 red, 100 to 499 green, 500 to 999 blue,
			// 1000 to 4999 yellow, and 5000 or more gets no colour. Row 250 is green, for example.
			// The SQL has no ORDER BY, so which feature lands in which band depends on the order
			// the database returns.
			if(i<100){
				style.setColor(Color.RED);
			}else if(i<500){
				style.setColor(Color.GREEN);
			}else if(i<1000){
				style.setColor(Color.BLUE);
			}else if(i<5000){
				style.setColor(Color.YELLOW);
			}
			
			data.setStyle(style);
			
			datas[i]=data;
		}
		
		
		return datas;
	}

	private static String checkTableName(String name){
		if(name==null || !name.matches("[\\p{L}][\\p{L}\\p{N}_$#]*(\\.[\\p{L}][\\p{L}\\p{N}_$#]*)?(@[\\p{L}][\\p{L}\\p{N}_$#.]*)?")){
			throw new IllegalArgumentException("Invalid layer name: "+name);
		}
		return name;
	}

}
