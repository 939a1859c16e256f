/*
 * Builds a density image from point locations and draws it onto the graphics. The points come from
 * an IHotspotData bean named by the implclass parameter, or from points generated at random inside
 * a fixed envelope when that lookup gives null. HotspotMode takes the points, the map's bounding
 * box and a zoom-adjusted resolution. HotspotView then colours the result with a three-entry break
 * table before it is drawn at the origin. A command-line entry reuses the generator to write the
 * points as SQL insert statements.
 */
package com.caltazo.tgis.theme.render;

import com.caltazo.tgis.theme.bean.ThemeMap;
import com.caltazo.tgis.theme.data.HotspotData;
import com.caltazo.tgis.theme.data.IHotspotData;
import com.caltazo.tgis.theme.hotspot.BreaksColorTable;
import com.caltazo.tgis.theme.hotspot.Envelope;
import com.caltazo.tgis.theme.hotspot.HotspotMode;
import com.caltazo.tgis.theme.hotspot.HotspotView;
import com.caltazo.tgis.theme.hotspot.LonLat;
import com.caltazo.tgis.utils.SpringContextUtil;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Random;

public class HotSpotRender implements AbsThemeRender {

	@Override
	public String render(ThemeMap map, Graphics2D g) {
		// 创建颜色表
		LinkedHashMap<String, Integer> colorMap = new LinkedHashMap<String, Integer>();
		// LinkedHashMap keeps insertion order. Each hex colour is paired with a break value, and
		// the table is built below with maxValue 100 and alpha 90.
		colorMap.put("66FF00", 0);
		colorMap.put("FFAA00", 1);
		colorMap.put("FF0000", 3);

		// 透明度
		int alpha = 90;
		// 根据查询条件获取数据
		Envelope enve = new Envelope(map.getDminX(), map.getDmaxX(), map.getDminY(), map.getDmaxY());
		int maxValue = 100;
		LonLat[] lonlats = null;
		String callBackData = null;

		String implClass = map.getIgnoreCaseParameter("implclass");
		IHotspotData data = (IHotspotData) SpringContextUtil.getBean(implClass);

		if (data != null) {
			HotspotData themeData = data.getThemeData(map);
			lonlats = themeData.getThemePoints();
			// With no points, the method returns the provider's callback data at once and leaves
			// the graphics untouched.
			if (lonlats == null || lonlats.length == 0) {
				return themeData.getCallBackData();
			}
			
			// Null entries are dropped and the remaining points are copied into a new array of
			// exact size, so HotspotMode gets no null points from this branch.
			ArrayList<LonLat> points = new ArrayList<LonLat>();
			for (LonLat lonlat : lonlats) {
				if (lonlat != null) {
					points.add(lonlat);
				}
			}
			
			lonlats = new LonLat[points.size()];
			for (int i = 0, j = points.size(); i < j; i++) {
				LonLat lonlat = points.get(i);
				lonlats[i] = lonlat;
			}
			
			callBackData = themeData.getCallBackData();
		} else {
			lonlats = getRandomLonlats(new Envelope(119.55, 120.54,
					31.105, 32.006), 100);
		}

		// 创建计算模型；瓦片请求的分辨率随缩放等级减半
		double resolution = map.getZoom() == -1 ? map.getResolution() : map.getResolution() / Math.pow(2, map.getZoom());
		// A zoom of -1 uses the map resolution as it is; any other zoom divides it by 2^zoom. For
		// example, 0.01 at zoom 3 gives 0.00125, and the last argument becomes 25 times that,
		// 0.03125.
		HotspotMode mode = new HotspotMode(enve, 1, resolution, maxValue, null, resolution * 25);
		mode.buildMode(lonlats);
		mode.doSimpleStat();

		// 生成热点图，并绘制
		HotspotView view = new HotspotView(mode, new BreaksColorTable(colorMap,
				maxValue, alpha));
		// The image is drawn at (0,0) at its own width and height, with no scaling to the target.
		BufferedImage image = view.getImage(true);
		g.drawImage(image, 0, 0, image.getWidth(), image.getHeight(), null);
		
		return callBackData;
	}

	public static LonLat[] getRandomLonlats(Envelope enve, int num) {
		LonLat[] lonlats = new LonLat[num];
		enve.setMinX(enve.getMinX());
		enve.setMaxX(enve.getMaxX());
		enve.setMinY(enve.getMinY());
		enve.setMaxY(enve.getMaxY());

		double spanX = enve.getMaxX() - enve.getMinX();
		double spanY = enve.getMaxY() - enve.getMinY();

		Random random = new Random();
		for (int i = 0; i < num; i++){
			LonLat lonlat = new LonLat();
			// nextDouble lies in [0,1), so each coordinate falls in [min, max) of the envelope.
			double x = random.nextDouble() * spanX + enve.getMinX();
			double y = random.nextDouble() * spanY + enve.getMinY();
			lonlat.setX(x);
			lonlat.setY(y);
			lonlats[i] = lonlat;
		}
		return lonlats;
	}

	public static void main(String[] args) {
		LonLat[] lonlats = getRandomLonlats(new Envelope(119.55, 120.54, 31.105,
				32.006), 100);
		
		// Each point becomes one insert line. The {name}, {kkbh}, {x} and {y} placeholders take a
		// numbered name, the index and the two coordinates.
		String sqlTemplate = "insert into dev_tollgate_yj (YJKKMC,YJKKBH, YJKKLX, XZQH, XZQHMC, DLDM, DLLX, " +
				"DLGLS, DLMS, DLMC, YJKKJD, YJKKWD)" +
				"values " +
				"('{name}','{kkbh}', '2', '320282', '', '32316', '', '0', 0, '',{x}, {y});";
		
		FileWriter fw = null;
		try {
			String filePath = "d:/addSql2.sql";
			File f = new File(filePath);
			// Any earlier output file is removed before the writer recreates it. The script ends
			// with a commit, and the writer is closed in finally even after a write error.
			if (f.exists()) {
				f.delete();
			}
			fw = new FileWriter(filePath);
			for (int i = 0; i < lonlats.length; i++) {
				LonLat lonlat= lonlats[i];
				String name = "Tollgage" + i;
				String newSql = sqlTemplate.replace("{name}", name)
										   .replace("{kkbh}", String.valueOf(i))
										   .replace("{x}", String.valueOf(lonlat.getX()))
										   .replace("{y}", String.valueOf(lonlat.getY()));
				
				fw.write(newSql + "\r\n");
			}
			
			fw.write("commit;");
			System.out.println("生成测试SQL完毕，请在SQL命令窗口执行：@" + filePath);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fw != null)
				try {
					fw.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
		}
	}
}
