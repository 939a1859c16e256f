/*
 * Serves a map layer named by the request as themed features. It selects rows from that table
 * whose GEOLOC touches the current map box. It turns each Oracle geometry into a JTS geometry
 * through WKT and copies the other columns as attributes. It then gives every feature the one
 * style stored for the layer id. The style comes from a JSON config for colours and alpha, and can
 * also carry an image symbol read from a binary column.
 */
package com.caltazo.tgis.dao.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.caltazo.tgis.theme.bean.ThemeMap;
import com.caltazo.tgis.theme.bean.ThemeStyle;
import com.caltazo.tgis.theme.data.IThemeData;
import com.caltazo.tgis.theme.data.ThemeData;
import com.caltazo.tgis.theme.util.ColorUtils;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKTReader;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;

import oracle.spatial.geometry.JGeometry;
import oracle.spatial.util.GeometryExceptionWithContext;
import oracle.spatial.util.WKT;
import oracle.sql.STRUCT;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.CallableStatementCallback;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;
import org.springframework.util.LinkedCaseInsensitiveMap;

@Repository("CustomLayerDaoImpl")
public class CustomLayerDaoImpl implements IThemeData {

	@Autowired
	private JdbcTemplate jdbcTemplate;
	
	@Override
	public ThemeData[] getThemeData(ThemeMap map) {
		// layerid chooses the style, while layername chooses the table to query.
		String layerId=map.getHttpServletRequest().getParameter("layerid");
		String layerName=map.getHttpServletRequest().getParameter("layername");
		if(layerName!=null){
			try {
				layerName=URLDecoder.decode(layerName, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		// The table name has to be placed in the SQL text, so it is checked against the identifier
		// pattern before it is used.
		String sql="select * from "+checkTableName(layerName)+" where 1=1 ";
		// Only rows whose GEOLOC interacts with the map box, given in SRID 8307, are fetched.
		sql+=" and SDO_ANYINTERACT(GEOLOC,SDO_GEOMETRY('"+map.box2Rect()+"',8307)) = 'TRUE'";

		
		List list=this.jdbcTemplate.queryForList(sql);
		int size=list.size();
		ThemeData[] datas=new ThemeData[size];
		
		// The style is looked up once per request, and the same object is shared by every feature.
		// It is null when no style is mapped to the layer.
		ThemeStyle style=getStyleByLayerId(layerId);
		
		for(int i=0;i<size;i++){
			Object o=list.get(i);
			LinkedCaseInsensitiveMap hmMap=(LinkedCaseInsensitiveMap)o;
			ThemeData data=new ThemeData();
			
			Iterator iterator=hmMap.keySet().iterator();
			WKTReader reader=new WKTReader();
			while(iterator.hasNext()){
				String key=(String)iterator.next();
				Object value=hmMap.get(key);
				// A GEOLOC that is an Oracle STRUCT goes through JGeometry and WKT text into a JTS
				// geometry. A GEOLOC of any other type is dropped, so it becomes neither geometry
				// nor attribute. Conversion errors are printed, and the feature is kept without
				// geometry.
				if("GEOLOC".equals(key)){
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
						
					}
				}else{
					data.addAttribute(key, value);
				}
				
				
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
	
	/**
	 * Only the first row of the join is used. CONFIG is JSON with color, fillColor and alpha keys,
	 * and alpha becomes 0 when the key is absent, as fastjson's getIntValue does.
	 */
	private ThemeStyle getStyleByLayerId(String layerId){
		
		String sql="select * from epgis_layers_style_mapping a,epgis_layers_style b where a.styleid=b.id and a.layerid=?";
		List list=this.jdbcTemplate.queryForList(sql, layerId);
		
		
		if(list.size()>0){
			LinkedCaseInsensitiveMap map=(LinkedCaseInsensitiveMap)list.get(0);
			
			ThemeStyle style=new ThemeStyle();
			
			if(map.get("CONFIG")!=null){
				String config=(String)map.get("CONFIG");
				JSONObject object=JSON.parseObject(config);
				Color color=ColorUtils.parseToColor(object.getString("color"));
				Color fillColor=ColorUtils.parseToColor(object.getString("fillColor"));
				int alpha=object.getIntValue("alpha");
				style.setColor(color);
				style.setFillColor(fillColor);
				style.setAlpha(alpha);
			}
			
			if(map.get("STYLE")!=null){
				// A non-null STYLE column leads to a second query by STYLEID, which reads the
				// bytes again and decodes them as an image.
				style.setSymbol(getSymbol(map.get("STYLEID")+""));
			}
			
			return style;
			
		}else{
			return null;
		}
		
		
		
	}
	
	/**
	 * Returns null when no row matches, when the STYLE bytes are null, when decoding throws an
	 * IOException, or when ImageIO finds no reader for the bytes.
	 */
	public BufferedImage getSymbol(final String id){
		String sql="select STYLE from EPGIS_LAYERS_STYLE where ID=?";
		
		InputStream inputStream=this.jdbcTemplate.execute(sql,new CallableStatementCallback<InputStream>() {

			@Override
			public InputStream doInCallableStatement(CallableStatement stmt)
					throws SQLException, DataAccessException {
				stmt.setString(1, id);
				ResultSet rs=stmt.executeQuery();
				if(rs.next()){
					byte[] style=rs.getBytes("STYLE");
					return style==null?null:new ByteArrayInputStream(style);
				}
				
				return null;
			}
		});
		
		if(inputStream==null){
			return null;
		}
		
		try {
			BufferedImage image=ImageIO.read(inputStream);
			return image;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		
	}

}
