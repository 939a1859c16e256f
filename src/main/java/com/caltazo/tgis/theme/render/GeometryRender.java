/*
 * Draws styled geometries onto the supplied graphics and can return them as JSON. The data
 * provider is a Spring bean named by the implclass request parameter. Each item's geometry type
 * picks a point, line or polygon routine in ThemeUtils, and the item's style supplies the colour,
 * symbol image and alpha. When the map's callback type is xml, transform serializes the same array
 * and returns it as the callback text.
 */
package com.caltazo.tgis.theme.render;

import com.alibaba.fastjson.serializer.JSONSerializer;
import com.alibaba.fastjson.serializer.SerializeWriter;
import com.alibaba.fastjson.serializer.ValueFilter;
import com.caltazo.tgis.theme.bean.ThemeMap;
import com.caltazo.tgis.theme.data.IThemeData;
import com.caltazo.tgis.theme.data.ThemeData;
import com.caltazo.tgis.theme.util.ThemeUtils;
import com.caltazo.tgis.utils.SpringContextUtil;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.MultiLineString;
import com.vividsolutions.jts.geom.MultiPoint;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class GeometryRender implements AbsThemeRender {
	@Override
	public String render(ThemeMap map, Graphics2D g) {

		String implClass = map.getIgnoreCaseParameter("implclass");
		// The cast assumes the named bean implements IThemeData; any other bean type fails here
		// with ClassCastException.
		IThemeData data = (IThemeData) SpringContextUtil.getBean(implClass);
		ThemeData[] geometrys = data.getThemeData(map);

		int j = geometrys.length;
		for (int i = 0; i < j; i++) {
			ThemeData themeData = geometrys[i];
			BufferedImage image = themeData.getStyle().getSymbol();

			if (i == 0) {// 透明度只按第一个图元的样式设置一次，作用于全部图元
				g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, themeData.getStyle().getAlpha()));
			}
			Color c = themeData.getStyle().getColor();
			Geometry geometry = themeData.getGeometry();
			// Dispatch compares the JTS type name as a string, so a type such as
			// GeometryCollection falls through to the last branch, which prints a message instead
			// of drawing.
			String geoType = geometry.getGeometryType();
			if (geoType.equals(Point.class.getSimpleName())
					|| geoType.equals(MultiPoint.class.getSimpleName())) {

				// A symbol image on the style is used in place of the plain colour for point
				// features.
				if (image == null)
					ThemeUtils.drawPoint(map, geometry, g, c);
				else
					ThemeUtils.drawPoint(map, geometry, g, image);
			} else if (geoType.equals(LineString.class.getSimpleName())
					|| geoType.equals(MultiLineString.class.getSimpleName())) {

				ThemeUtils.drawLine(map, geometry, g, c);
			} else if (geoType.equals(Polygon.class.getSimpleName())
					|| geoType.equals(MultiPolygon.class.getSimpleName())) {
				// This sets the stroke on the map-level style to 1 before each polygon, and the
				// change stays on the map after this call returns.
				map.getStyle().setStroke(1);
				ThemeUtils.drawPolygon(map, geometry, g, c);
			} else {
				System.out
						.println("专题图暂不支持此种类型图元的绘制：" + geoType);
			}
		}
		if ("xml".equals(map.getCallBackType())) {
			return transform(geometrys);
		}
		return null;
	}

	private String transform(ThemeData[] geometrys) {
		SerializeWriter jsonOut = new SerializeWriter();
		JSONSerializer serializer = new JSONSerializer(jsonOut);

		// Null values pass through unchanged. Any JTS Geometry value is replaced by its WKT string
		// from toText, so it serializes as plain text.
		serializer.getValueFilters().add(new ValueFilter() {
			public Object process(Object source, String name, Object value) {
				if (value == null)
					return value;
				if ("style".equals(name))
					return null;// 样式不输出
				if (value instanceof Geometry) {
					Geometry geometry = (Geometry) value;
					return geometry.toText();
				}
				return value;
			}
		});

		serializer.write(geometrys);

		String strJSON = serializer.toString();

		return strJSON;
	}
}
