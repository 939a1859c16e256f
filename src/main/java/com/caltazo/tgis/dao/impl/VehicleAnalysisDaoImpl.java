/*
 * Reads tollgate pass records and road geometry from an Oracle database through JdbcTemplate and
 * runs two kinds of analysis. In the first, consecutive passes of one vehicle are paired.
 * getTwoTollgatePassTime puts the gap between each pair into a two-hour window, and
 * updateTwoTollgatePassTime writes the minutes into that window's column.
 * getVehicleDriveRouteForecast later reads those columns along a chain of tollgates to predict how
 * far a vehicle gets within a time budget. In the second, the code starts at a point, finds nearby
 * roads with Oracle Spatial queries, snaps to their vertices with the nearest-point helpers, and
 * recursively walks the road network while subtracting each step from a distance budget. That walk
 * keeps its progress in static fields and needs forcecastRoadFlag to be 0 at its start, which
 * recursionCalcForeCastRoadByNetWork restores after each walk.
 */
package com.caltazo.tgis.dao.impl;

import com.alibaba.fastjson.JSON;
import com.caltazo.tgis.dao.VehicleAnalysisDao;
import com.caltazo.tgis.utils.DateFormatUtil;
import com.caltazo.tgis.utils.Utils;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKTReader;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.sql.CLOB;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Repository;

/**
 * Spring registers this class as a repository bean, but the static walk fields below belong to the
 * class, so every instance shares them.
 */
@Repository
public class VehicleAnalysisDaoImpl implements VehicleAnalysisDao {

	/**
	 * Injected by Spring; every query and update in this class runs through this template.
	 */
	@Autowired
	private JdbcTemplate jdbcTemplate;

	/**
	 * 0 means the next getRecursionCalcForceCastRoads call runs the first-level search. It becomes
	 * 1 for the rest of the recursion. Like the other static fields here, it is shared by every
	 * call on this class; recursionCalcForeCastRoadByNetWork runs one walk at a time and empties
	 * them when it leaves.
	 */
	private static int forcecastRoadFlag = 0;

	/**
	 * 未通行距离，针对预测道路
	 */
	private static double noTravelDistacne = 0;

	/**
	 * 存放分析结果的集合
	 */
	private static List forcecastRoadInfoList = new ArrayList();
	
	/**
	 * Working record of the route being built, with the keys start_tollgate, road_ids, road_names
	 * and passroutewkt. Each finished route is stored in forcecastRoadInfoList as a copy of this
	 * map, so later writes during the walk do not change routes already stored.
	 */
	private static HashMap<String, String> routeRoadMap = new HashMap<String, String>();
	
	/**
	 * 路线ID
	 */
	private static StringBuffer routeRoadIds = new StringBuffer("");
	
	/**
	 * 当前道路名称
	 */
	private static String currentRoadName = "";
	
	/**
	 * 路线名称
	 */
	private static StringBuffer routeRoadNames = new StringBuffer("");
	
	/**
	 * 路线WKT
	 */
	private static StringBuffer routeRoadWkt = new StringBuffer("");
	
	/**
	 * 卡口到道路的交汇点的缓冲半径
	 */
	private double tollgateToRoadBuffer = 200.00;
	
	
	/**
	 * 行经道路周边交叉道路的缓冲半径
	 */
	private double roadCrossBuffer = 6.00;
	
	/**
	 * 初始化每个卡口的每个时段的过车时间
	 */
	@Override
	public boolean writeInRoadTollgatesPassTimes() {

		// 查询某辆车的过车信息
		StringBuffer someCarPassInfoSQL = new StringBuffer();
		// The query fetches every pass of one fixed plate number in time order, so neighbouring
		// list entries are consecutive passes.
		someCarPassInfoSQL
				.append("select t.kkbh, to_char(t.gcsj, 'yyyy-mm-dd hh24:mi:ss') pass_time,t.fxlx from tfc_pass ");
		someCarPassInfoSQL.append(" t where t.hphm='浙Z 00000' order by t.gcsj asc ");

		System.out.println("获得查询SQL  " + someCarPassInfoSQL.toString());
		List list = jdbcTemplate.queryForList(someCarPassInfoSQL.toString());
		boolean updated = false;
		// Pairs consecutive passes. After elements 0 and 1 are handled, element 0 is removed and i
		// is stepped back, so the next round sees the old elements 1 and 2 at positions 0 and 1.
		// With rows A, B and C it handles (A,B) and then (B,C). When one row is left the size test
		// fails and the loop ends. With fewer than two rows nothing is updated and false is
		// returned.
		for (int i = 0; i < list.size(); i++) {
			if (list.size() >= 2) {
				HashMap firstTollgate = (HashMap) list.get(i);
				HashMap nexTollgate = (HashMap) list.get(i + 1);
				String firstKKBH = firstTollgate.get("KKBH").toString();
				String firstGCSJ = firstTollgate.get("pass_time").toString();
				String nextKKBH = nexTollgate.get("KKBH").toString();
				String nextGCSJ = nexTollgate.get("pass_time").toString();
				// 执行计算
				String[] passResult = getTwoTollgatePassTime(firstGCSJ,
						nextGCSJ);
				System.out.println(firstGCSJ + " 通过卡口  " + firstKKBH + "\n"
						+ nextGCSJ + " 通过卡口： " + nextKKBH + "\n 通过时段： "
						+ passResult[0] + " 通过时间： " + passResult[1] + "\n");

				// 更新到库表里
				updated |= this.updateTwoTollgatePassTime(firstKKBH, nextKKBH,
						passResult[0], passResult[1]);

				list.remove(i);
				i--;
			}

		}

		// True when at least one pair updated a row.
		return updated;
	}

	/**
	 * 根据两个卡口通过时间计算两个卡口之间相隔的时间
	 * 
	 * @param firstPassTime
	 * @param nextPassTime
	 * @return
	 */
	public String[] getTwoTollgatePassTime(String firstPassTime,
			String nextPassTime) {
		String[][] timeInterval = { { "23:00", "01:00" }, { "01:00", "03:00" },
				{ "03:00", "05:00" }, { "05:00", "07:00" }, { "07:00", "09:00" },
				{ "09:00", "11:00" }, { "11:00", "13:00" }, { "13:00", "15:00" },
				{ "15:00", "17:00" }, { "17:00", "19:00" }, { "19:00", "21:00" },
				{ "21:00", "23:00" } };

		// Both timestamps must be in yyyy-MM-dd HH:mm:ss form, because the characters at offsets
		// 11 and 12 are read as the two-digit hour.
		String firstTimeHour = firstPassTime.substring(11, 13);
		int firstTimeInt = Integer.parseInt(firstTimeHour);
		String nextTimeHour = nextPassTime.substring(11, 13);
		int nextTimeInt = Integer.parseInt(nextTimeHour);
		// These patterns are joined with the window pieces built below. The "+" that opens each
		// piece turns the trailing \s of ymdRegex into \s+, so date and time may be separated by
		// one or more whitespace characters.
		String ymdRegex = "^\\d{4}-\\d{1,2}-\\d{1,2}\\s";
		String msRegex = "\\d{1,2}:\\d{1,2}$";

		float passWholeMins = 0;
		Date firstDate = DateFormatUtil.transformationDate(firstPassTime);
		Date nextDate = DateFormatUtil.transformationDate(nextPassTime);
		// 根据毫秒相减 秒=毫秒/1000
		long intervalTime = nextDate.getTime() - firstDate.getTime();
		// 毫秒转分钟：
		long passTwoTollgateMins = intervalTime / (60 * 1000);
		// Splits the gap into whole minutes plus leftover seconds, then adds the seconds as a
		// fraction of a minute rounded to two places. A gap of 125 seconds gives 2 +
		// round(5/60*100)/100 = 2 + 0.08 = 2.08 minutes.
		long passTwoTollgateSecond = (intervalTime % (60 * 1000)) / 1000;
		float floatMin = Math.round((passTwoTollgateSecond / 60f) * 100) / 100f;
		passWholeMins = passTwoTollgateMins + floatMin;

		// The twelve two-hour windows together cover all 24 hours, so for any valid hour exactly
		// one entry matches and both result slots are set.
		String[] passResult = new String[2];
		for (int i = 0; i < timeInterval.length; i++) {
			String start = timeInterval[i][0].split(":")[0];
			String end = timeInterval[i][1].split(":")[0];
			int startInt = Integer.parseInt(start);
			int endInt = Integer.parseInt(end);
			String firstTime = "";
			String middleTime = "";
			String endTime = "";

			// The hour test picks the window that holds the first pass; the regexes below decide
			// whether the second pass fits it. For example, 08:50 and 09:20 pick 07-09 but the
			// second pass fails both patterns, giving "no_intervaltime". The 23:00-01:00 window
			// wraps past midnight, so it holds first-pass hours 23 and 00.
			boolean wraps = startInt > endInt;
			if (wraps ? firstTimeInt >= startInt || firstTimeInt < endInt
					: firstTimeInt >= startInt && firstTimeInt < endInt) {
				// Pads the window's start hour, its last inside hour (end-1) and its end hour to
				// two digits. For 07-09 this gives 07, 08 and 09. For the wrapping window end-1 is
				// 0, which gives 23, 00 and 01.
				if (startInt <= 9) {
					firstTime = "0" + startInt;
				} else {
					firstTime = startInt + "";
				}

				if ((endInt - 1) <= 9) {
					middleTime = "0" + (endInt - 1);
				} else {
					middleTime = (endInt - 1) + "";
				}

				if (endInt <= 9) {
					endTime = "0" + endInt;
				} else {
					endTime = endInt + "";
				}

				// startPassRegex accepts a time whose hour is the first or second hour of the
				// window. endPassRegex accepts only the exact boundary time, the end hour followed
				// by :00:00. So a second pass at 09:00:00 still counts for 07-09, but 09:00:01
				// does not.
				String timeIntervalRegex = "+(" + firstTime + "|" + middleTime
						+ "):";
				String nextTollgateTimeRegex = "+" + endTime + ":00:00$";
				String startPassRegex = ymdRegex + timeIntervalRegex + msRegex;
				String endPassRegex = ymdRegex + nextTollgateTimeRegex;

				if (firstPassTime.matches(startPassRegex)
						&& (nextPassTime.matches(startPassRegex) || nextPassTime
								.matches(endPassRegex))) {

					passResult[0] = timeInterval[i][0] + "-"
							+ timeInterval[i][1];
					passResult[1] = passWholeMins + "";
				} else {
					// Both branches carry the same minutes; only the label differs.
					// no_intervaltime sends the value to the sx_pass_time_other column in
					// updateTwoTollgatePassTime.
					passResult[0] = "no_intervaltime";
					passResult[1] = passWholeMins + "";
				}
				break;
			}

		}

		return passResult;
	}

	/**
	 * 进入某个时间段 过车多少分钟
	 * 
	 * @param kkbh
	 * @param nextkkbh
	 * @param intervalTime
	 * @param passTime
	 * @return
	 */
	public boolean updateTwoTollgatePassTime(String kkbh, String nextkkbh,
			String intervalTime, String passTime) {

		StringBuffer updatePassTimeSQL = new StringBuffer();
		updatePassTimeSQL.append("update epgis_road_tollgate_pass_time t set ");

		System.out.println(" intervalTime " + intervalTime + " passTime "
				+ passTime);
		String updateFieldName = "";
		// 更新字段名称
		if (intervalTime.equals("no_intervaltime")) {
			updateFieldName = "sx_pass_time_other";
		} else if (intervalTime.equals("23:00-01:00")) {
			updateFieldName = "sx_pass_time_2301";
		} else if (intervalTime.equals("01:00-03:00")) {
			updateFieldName = "sx_pass_time_0103";
		} else if (intervalTime.equals("03:00-05:00")) {
			updateFieldName = "sx_pass_time_0305";
		} else if (intervalTime.equals("05:00-07:00")) {
			updateFieldName = "sx_pass_time_0507";
		} else if (intervalTime.equals("07:00-09:00")) {
			updateFieldName = "sx_pass_time_0709";
		} else if (intervalTime.equals("09:00-11:00")) {
			updateFieldName = "sx_pass_time_0911";
		} else if (intervalTime.equals("11:00-13:00")) {
			updateFieldName = "sx_pass_time_1113";
		} else if (intervalTime.equals("13:00-15:00")) {
			updateFieldName = "sx_pass_time_1315";
		} else if (intervalTime.equals("15:00-17:00")) {
			updateFieldName = "sx_pass_time_1517";
		} else if (intervalTime.equals("17:00-19:00")) {
			updateFieldName = "sx_pass_time_1719";
		} else if (intervalTime.equals("19:00-21:00")) {
			updateFieldName = "sx_pass_time_1921";
		} else if (intervalTime.equals("21:00-23:00")) {
			updateFieldName = "sx_pass_time_2123";
		}
		// The minutes are concatenated into the SQL text as a literal, while the two tollgate
		// codes are bound as parameters in the where clause.
		updatePassTimeSQL.append(" t." + updateFieldName + "=" + passTime);
		// 卡口编号以参数绑定
		updatePassTimeSQL.append(" where t.kkbh=? and "
				+ "t.nextkkbh=?");
		System.out
				.println("执行更新过车时间SQL：\n" + updatePassTimeSQL.toString());
		// Returns true when at least one row for this kkbh/nextkkbh pair was updated. If no such
		// row exists the count is 0 and false is returned; no row is inserted.
		int updateResult = jdbcTemplate.update(updatePassTimeSQL.toString(), kkbh, nextkkbh);
		if (updateResult > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 根据某个时间 获得过车时段
	 * 
	 * @param hour
	 * @return
	 */
	public String getPassTimeIntervalByHour(int hour) {
		// Returns the column suffix shared by both directions for the two-hour window that holds
		// the hour, using the same windows as getTwoTollgatePassTime. An hour of 8 gives
		// pass_time_0709, 0 gives pass_time_2301, and an hour outside 0-23 gives an empty string.
		StringBuffer timeInterval = new StringBuffer();
		if (hour == 23 || hour == 0) {
			timeInterval.append("pass_time_2301");
		} else if (hour == 1 || hour == 2) {
			timeInterval.append("pass_time_0103");
		} else if (hour == 3 || hour == 4) {
			timeInterval.append("pass_time_0305");
		} else if (hour == 5 || hour == 6) {
			timeInterval.append("pass_time_0507");
		} else if (hour == 7 || hour == 8) {
			timeInterval.append("pass_time_0709");
		} else if (hour == 9 || hour == 10) {
			timeInterval.append("pass_time_0911");
		} else if (hour == 11 || hour == 12) {
			timeInterval.append("pass_time_1113");
		} else if (hour == 13 || hour == 14) {
			timeInterval.append("pass_time_1315");
		} else if (hour == 15 || hour == 16) {
			timeInterval.append("pass_time_1517");
		} else if (hour == 17 || hour == 18) {
			timeInterval.append("pass_time_1719");
		} else if (hour == 19 || hour == 20) {
			timeInterval.append("pass_time_1921");
		} else if (hour == 21 || hour == 22) {
			timeInterval.append("pass_time_2123");
		}

		return timeInterval.toString();
	}

	/**
	 * 车辆行驶 路线预测分析
	 * 
	 * @param currentKKBH
	 * @param passTime
	 * @param txfx
	 *            通行方向
	 * @param ycsj
	 * @param dldm
	 * @return
	 */
	@Override
	public String getVehicleDriveRouteForecast(String currentKKBH,
			String passTime, String txfx, int ycsj,String dldm) {
		StringBuffer forecastAnalysisSQL = new StringBuffer();

		System.out.println("通行时间======= " + passTime);
		// passTime must use yyyy-MM-dd HH:mm:ss. Its hour picks the first tollgate's window, and
		// the parsed date is the base from which later windows are found.
		String hours = passTime.substring(11, 13);
		String mins = passTime.substring(14, 16);
		int hourInt = Integer.parseInt(hours);
		int minsInt = Integer.parseInt(mins);
		Date passDate = DateFormatUtil.transformationDate(passTime);
		// 通行方向标示
		String direction = "";
		// txfxlx is fixed to "up", so only the first branch runs. Columns get the sx_ prefix, the
		// txfx argument filters on sxfxbm, and each following row in the hierarchy is the one
		// whose kkbh equals the previous row's nextkkbh.
		String txfxlx = "up";
		// 方向字段名称
		String txfxField = "";
		String startSQL = "";
		if (txfxlx.equals("up")) {
			direction = "sx_";
			txfxField = "sxfxbm";
			startSQL = "t.nextkkbh = t.kkbh";
		} else if (txfxlx.equals("down")) {
			direction = "xx_";
			txfxField = "xxfxbm";
			startSQL = "t.kkbh=t.nextkkbh ";
		}
		// Builds a hierarchical query over road dldm in direction txfx. It starts at currentKKBH,
		// follows the nextkkbh links, then joins dev_tollgate twice to get the names and
		// coordinates of the current and next tollgate. The loop below relies on Oracle returning
		// connect-by rows in hierarchy order.
		forecastAnalysisSQL
				.append(" select b.kklx,b.glbm,b.sxfxbm,b.kklx nextkklx,b.glbm nextglbm,b.sxfxbm nextsxfxbm, ");
		forecastAnalysisSQL
				.append(" a.kkbh,b.kkjd,b.kkwd,b.kkmc,a.nextkkbh,c.kkjd nextkkjd,c.kkwd nextkkwd,c.kkmc nextkkmc,a.* ");
		forecastAnalysisSQL
				.append(" from ( select t.* from epgis_road_tollgate_pass_time t ");
		forecastAnalysisSQL
				.append(" where (t.dldm = ? and t."
						+ txfxField + "= ?)");
		forecastAnalysisSQL.append(" start with t.kkbh = ?"
				+ " connect by prior " + startSQL + ") a,");
		forecastAnalysisSQL
				.append(" dev_tollgate b,dev_tollgate c where a.kkbh = b.kkbh and a.nextkkbh = c.kkbh ");

		System.out.println("通过通行方向获得上行卡口或者下行卡口 所有卡口SQL \n"
				+ forecastAnalysisSQL.toString());
		// 获得当前周期小时
		String passFirstTimeInterval = this.getPassTimeIntervalByHour(hourInt);
		// Binds dldm, txfx and currentKKBH in the order their placeholders appear in the SQL.
		List list = jdbcTemplate.queryForList(forecastAnalysisSQL.toString(), dldm, txfx, currentKKBH);
		List<HashMap<String, String>> forecastResult = new ArrayList<HashMap<String, String>>();
		String result = "";
		if (list.size() > 0) {
			float nextKKTime = 0f;
			// 单个卡口通行时间 float型
			float everyTollgatePassTime = 0;
			// 总通行时间 float型
			float totalPassTime = 0;
			// Walks the chain, adding each tollgate's minutes to totalPassTime and comparing the
			// total with the budget ycsj. Example: with ycsj 10, a first tollgate of 4 minutes and
			// a second of 7, the totals are 4 then 11 and the remainders 6 then -1, so two rows
			// are returned before the loop stops.
			for (int i = 0; i < list.size(); i++) {
				HashMap everyElement = (HashMap) list.get(i);
				// 当前卡口编号
				String curKKBH = everyElement.get("KKBH").toString();
				String curKKMC = everyElement.get("KKMC").toString();
				// 具体经纬度
				String curKKJD = everyElement.get("KKJD").toString();
				String curKKWD = everyElement.get("KKWD").toString();
				String curKKLX = everyElement.get("KKLX").toString();
				String curGLBM = everyElement.get("GLBM").toString();
				String curSXFXBM = everyElement.get("SXFXBM").toString();
				String nextKKBH = everyElement.get("NEXTKKBH").toString();
				String nextKKMC = everyElement.get("NEXTKKMC").toString();
				String nextKKJD = everyElement.get("NEXTKKJD").toString();
				String nextKKWD = everyElement.get("NEXTKKWD").toString();
				String nextKKLX = everyElement.get("NEXTKKLX").toString();
				String nextGLBM = everyElement.get("NEXTGLBM").toString();
				String nextSXFXBM = everyElement.get("NEXTSXFXBM").toString();
				// 力求返回：当前卡口 kkbh kkmc kkjd kkwd / 下个卡口 kkbh kkmc kkjd kkwd / 通过空车用时
				// / 剩余时间
				String forceTimeInterval = "";

				float toNextKKTime = 0f;
				// 通过卡口时间
				String passKKTime = "";
				Object passTollgateTime = null;
				// 第一次卡口分析
				if (i == 0) {
					// 拼接时间字段名称
					forceTimeInterval = direction + passFirstTimeInterval;
					System.out.println("通过第一个卡口时段 "
							+ forceTimeInterval.toUpperCase());
					passTollgateTime = everyElement.get(forceTimeInterval
							.toUpperCase());
					// If the window column has no value, the sx_pass_time_other column is used
					// instead, and if that is also empty the tollgate counts as 0 minutes.
					if (passTollgateTime == null) {
						String otherPassTimeInterval = direction
								+ "pass_time_other";
						passTollgateTime = everyElement
								.get(otherPassTimeInterval.toUpperCase());
						passKKTime = passTollgateTime == null ? "0"
								: passTollgateTime.toString();

					} else {
						passKKTime = passTollgateTime.toString();
					}
					everyTollgatePassTime = Float.parseFloat(passKKTime);
					// 第一个卡口通过时间
					System.out.println("第一个卡口通行时间： " + everyTollgatePassTime);
					totalPassTime += everyTollgatePassTime;
					toNextKKTime = (ycsj - totalPassTime) * 100 / 100;
				} else {
					// 叠加前面的时间
					long preTollgatePassTime = (long) (totalPassTime * 60 * 1000);
					long nextTollgateStartTime = passDate.getTime()
							+ preTollgatePassTime;
					Calendar cal = Calendar.getInstance();
					cal.setTimeInMillis(nextTollgateStartTime);
					DateFormat formatter = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					String passNextStartDate = formatter.format(cal.getTime());
					String passNextHour = passNextStartDate.substring(11, 13);
					int passNextInt = Integer.parseInt(passNextHour);
					String nextTollgateTimeInterval = this
							.getPassTimeIntervalByHour(passNextInt);
					forceTimeInterval = direction + nextTollgateTimeInterval;
					System.out.println("通过下一个卡口时段 "
							+ forceTimeInterval.toUpperCase());
					passTollgateTime = everyElement.get(forceTimeInterval
							.toUpperCase());
					if (passTollgateTime == null) {
						String otherPassTimeInterval = direction
								+ "pass_time_other";
						passTollgateTime = everyElement
								.get(otherPassTimeInterval.toUpperCase());
						passKKTime = passTollgateTime == null ? "0"
								: passTollgateTime.toString();
					} else {
						passKKTime = passTollgateTime.toString();
					}
					everyTollgatePassTime = Float.parseFloat(passKKTime);
					totalPassTime += everyTollgatePassTime;
					toNextKKTime = (ycsj - totalPassTime) * 100 / 100;
					System.out.println("====下一个卡口时间====" + totalPassTime);
				}

				// 当前距离名义下一个卡口的剩余时间
				nextKKTime = (ycsj - totalPassTime) * 100 / 100;

				HashMap<String, String> foreCastInfo = new HashMap<String, String>();
				foreCastInfo.put("KKBH", curKKBH);
				foreCastInfo.put("KKMC", curKKMC);
				foreCastInfo.put("KKJD", curKKJD);
				foreCastInfo.put("KKWD", curKKWD);
				foreCastInfo.put("KKLX", curKKLX);
				foreCastInfo.put("GLBM", curGLBM);
				foreCastInfo.put("SXFXBM", curSXFXBM);
				foreCastInfo.put("NEXTKKBH", nextKKBH);
				foreCastInfo.put("NEXTKKMC", nextKKMC);
				foreCastInfo.put("NEXTKKJD", nextKKJD);
				foreCastInfo.put("NEXTKKWD", nextKKWD);
				foreCastInfo.put("NEXTKKLX", nextKKLX);
				foreCastInfo.put("NEXTGLBM", nextGLBM);
				foreCastInfo.put("NEXTSXFXBM", nextSXFXBM);
				foreCastInfo.put("KKPASS_TIME", passKKTime);
				// KKPASS_TIME holds this tollgate's minutes as read from the row; NEXTKK_PASS_TIME
				// holds the budget left after it.
				foreCastInfo.put("NEXTKK_PASS_TIME", Float.toString(toNextKKTime));
				forecastResult.add(foreCastInfo);

				// The row that uses up the budget is added before this test, so the last row
				// returned is the first one with no time left.
				if (nextKKTime <= 0) {
					break;
				}

			}
			// The rows are pretty-printed as JSON and wrapped as {"total":n,"rows":[...]}. If no
			// chain matches, the result is total 0 with an empty rows array.
			String printResult = JSON.toJSONString(forecastResult, true);
			result = "{\"total\":" + forecastResult.size() + ", \"rows\":"
					+ printResult + "}";
			System.out.println("车辆预测分析结果=== \n" + result);
			return result;
		} else {
			result = "{\"total\":" + 0 + ", \"rows\":[]}";
			return result;
		}
	}


	/**
	 * 
	 * @param startPointCoords
	 * @param endPointCoords
	 * @param passDistance
	 * @return
	 */
	public String[] getPointCoordFromDistanceAndPoint(
			String[] startPointCoords, String[] endPointCoords,
			double passDistance) {
		double startPointX = 0;
		double startPointY = 0;
		double endPointX = 0;
		double endPointY = 0;
		double arrivePointX = 0;
		double arrivePointY = 0;

		// Index 0 is read as x and index 1 as y in both coordinate arrays.
		startPointX = Double.parseDouble(startPointCoords[0]);
		startPointY = Double.parseDouble(startPointCoords[1]);
		endPointX = Double.parseDouble(endPointCoords[0]);
		endPointY = Double.parseDouble(endPointCoords[1]);

		// Worked example: start (0,0), end (2,2), distance √2. Then k = 1, the root is 1, and the
		// result is (1,1). The distance is squared, so a negative budget gives the same point as
		// its absolute value. The X step takes the side of the end point, and the sign of the Y step
		// follows whether the end lies above the start.
		double lineK = 0;
		// 斜率
		lineK = (endPointY - startPointY) / (endPointX - startPointX);
		// 公式：y=kX+b
		// 向上行驶距离
		if (endPointY > startPointY) {
			// x=x+速度*cos（航向角）*t(单位时间)
			arrivePointX = Math.signum(endPointX - startPointX)
					* Math.sqrt(Math.pow(passDistance, 2)
							/ (Math.pow(lineK, 2) + 1))
					+ startPointX;
			// y=y+速度*sin（航向角）*t(单位时间)
			arrivePointY = startPointY
					+ Math.abs(lineK) * Math.sqrt(Math.pow(passDistance, 2)
							/ (Math.pow(lineK, 2) + 1));

		} else {
			// Uses the same X step as the branch above; only the Y step changes sign, moving
			// downward when the end is not above the start.
			arrivePointX = Math.signum(endPointX - startPointX)
					* Math.sqrt(Math.pow(passDistance, 2)
							/ (Math.pow(lineK, 2) + 1))
					+ startPointX;
			// y=y-速度*sin（航向角）*t(单位时间)
			arrivePointY = startPointY
					- Math.abs(lineK) * Math.sqrt(Math.pow(passDistance, 2)
							/ (Math.pow(lineK, 2) + 1));
		}

		String[] arrivePiont = new String[2];
		arrivePiont[0] = String.valueOf(arrivePointX);
		arrivePiont[1] = String.valueOf(arrivePointY);

		return arrivePiont;

	}

	
	/**
	 * 
	 * @param czCoordinates 进入道路缓冲区坐标
	 * @param bufferCrossWkt 进入缓冲区内的一段线路
	 * @param forceCastRoad 直行道路
	 * @param roadId 直行道路的ID
	 * @return
	 */
	public String[] getForecastRoadNearPointAndRoadId(
			String czCoordinates, String bufferCrossWkt,
			String forceCastRoad, String roadId) {
		// Returns roadId in slot 0 and an empty string in slot 1.
		String[] forceCastRoadNearPoint = new String[2];
		String nearestCZInRoadCoordinate = "";
		forceCastRoadNearPoint[0] = roadId;
		forceCastRoadNearPoint[1] = nearestCZInRoadCoordinate;
		return forceCastRoadNearPoint;
	}

	
	/**
	 * Divides a length in degrees by a fixed factor and rounds the quotient to three decimals with
	 * Math.round(x*1000)/1000.0, so a quotient of 12.34567 becomes 12.346. Callers use the result
	 * both for comparisons and for subtracting from the walk budget.
	 */
	public double degreeToMeter(double degree){
		double distance = degree / 0.00000898315284119521400000000000;
		distance = Math.round(distance * 1000) / 1000.0;
		return distance;
	}
	
	/**
	 * 
	 * @param pointCoordinate “121.6 32.6”
	 * @param singleLineWktCoord “121.5 31.6,121.7 31.6,121.7 31.4”
	 * @return String[0]=x,String[1]=y 
	 */
	public String[] getSingleLineNearestPointToPoint(String pointCoordinate, String singleLineWktCoord){
		// Picks the line vertex closest to the point and never interpolates between vertices.
		// Vertices must be "x y" pairs joined by commas with no space after each comma, because
		// each one is split on whitespace and read from slots 0 and 1.
		String[] nearestInRoadPoint = new String[2];
		String[] linePoints = singleLineWktCoord.split(",");
		String[] coordinates = new String[2];
		double pointToLinePointDis = 0.0;
		double nearestDistance = 0.0;
		Geometry pointGeo = null;
		Geometry everylinePointGeo = null;
		WKTReader reader = new WKTReader();
		for(int i=0; i<linePoints.length; i++){
			coordinates = linePoints[i].split("\\s+");
			try {
				pointGeo = reader.read("POINT("+pointCoordinate+")");
				everylinePointGeo = reader.read("POINT("+coordinates[0]+" "+coordinates[1]+")");
				pointToLinePointDis = degreeToMeter(pointGeo.distance(everylinePointGeo));
				// The first vertex seeds the minimum, and a later vertex replaces it only when
				// strictly nearer, so ties keep the earlier vertex. With point 121.6 32.6 and the
				// documented line, the first two vertices are equally far after rounding, so 121.5
				// 31.6 is returned.
				if(i==0){
					nearestDistance = pointToLinePointDis;
					nearestInRoadPoint[0] = coordinates[0];
					nearestInRoadPoint[1] = coordinates[1];
				}else{
					if(nearestDistance > pointToLinePointDis){
						nearestDistance = pointToLinePointDis;
						nearestInRoadPoint[0] = coordinates[0];
						nearestInRoadPoint[1] = coordinates[1];
					}
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return nearestInRoadPoint;
	}
	
	
	/**
	 * 
	 * @param pointCoordinate “121.5 31.2”
	 * @param roadLineWkt “LINESTRING(x,y)/MULTILINESTRING((x,y),(x,y))”
	 * @return String[0]=x,String[1]=y 
	 */
	public String[] getLineNearestPointToSomePoint(String pointCoordinate, String roadLineWkt){
		String[] nearestInRoadPoint = new String[2];
		// Offset 12 skips "LINESTRING (" and dropping the last character removes the closing
		// parenthesis, which leaves the bare vertex list.
		if(roadLineWkt.startsWith("LINESTRING")){
			String roadWktStr = roadLineWkt.substring(12,roadLineWkt.length()-1);
			//根据点和路线WKT来求得最近点坐标 X Y
			nearestInRoadPoint =  getSingleLineNearestPointToPoint(pointCoordinate, roadWktStr);
		}else if(roadLineWkt.startsWith("MULTILINESTRING")){
			// Offset 17 skips "MULTILINESTRING (" and the final character is dropped, which leaves
			// parts like (a),(b). Splitting on "),(" expects the commas to have been compacted
			// already, as the caller in this class does.
			String tempRoadLineWkt = roadLineWkt.substring(17,roadLineWkt.length()-1);
			String[] splitMutiLine = tempRoadLineWkt.split("\\),\\(");
			String[] splitedSingleLine = new String[splitMutiLine.length];
			double pointToLinePointDis = 0.0;
			double nearestDistance = 0.0;
			Geometry pointGeo = null;
			Geometry linePointGeo = null;
			WKTReader reader = new WKTReader();
			String[] mutiNearestPoint = new String[2];
			for(int i=0; i<splitMutiLine.length; i++){
				// 去掉单条线前后残留的括号
				splitedSingleLine[i] = splitMutiLine[i].replace("(", "").replace(")", "");
				// Each part gives its own nearest vertex. Those winners are then compared by
				// distance to the point, and the earlier one is kept on a tie.
				mutiNearestPoint = getSingleLineNearestPointToPoint(pointCoordinate, splitedSingleLine[i]);
				try {
					pointGeo = reader.read("POINT("+pointCoordinate+")");
					linePointGeo = reader.read("POINT("+mutiNearestPoint[0]+" "+mutiNearestPoint[1]+")");
					pointToLinePointDis = degreeToMeter(pointGeo.distance(linePointGeo));
					if(i==0){
						nearestDistance = pointToLinePointDis;
						nearestInRoadPoint[0] = mutiNearestPoint[0];
						nearestInRoadPoint[1] = mutiNearestPoint[1];
					}else{
						if(nearestDistance > pointToLinePointDis){
							nearestDistance = pointToLinePointDis;
							nearestInRoadPoint[0] = mutiNearestPoint[0];
							nearestInRoadPoint[1] = mutiNearestPoint[1];
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return nearestInRoadPoint;
		}
		// Geometry text that starts with neither prefix returns an array of two nulls.
		return nearestInRoadPoint;
	}

	
	/**
	 * 根据节点Id获得 节点附近的道路
	 * 1. 首先根据卡口获得周边缓冲区相交的道路
	 * 2. 获得相粘的道路线
	 * 3. 获得卡口到线中最近的一个点和垂足点
	 * @param roadObjectIds
	 * @param tollgateCoordinate
	 * @param tollgateToRoadBuffer
	 */
	public List getTollgateBufferRoadNearestPointCoordinate(String[] roadObjectIds, String[] tollgateCoordinate, double tollgateToRoadBuffer){
		String nearestCoodStr = "";
		//临时变量点坐标
		String tempPointCoords = "";
		//两个坐标点
		String[] nearestCoords = new String[2];
		// 把查询某缓冲区内所有相交线路
		StringBuffer travelRoadIds = new StringBuffer();
		// The joined id string is used only to check that at least one id was given; the query
		// binds each id through its own placeholder.
		travelRoadIds.append("");
		for(int m=0;m<roadObjectIds.length;m++){
			if("".equals(travelRoadIds.toString())){
				travelRoadIds.append(roadObjectIds[m]);
			}else{
				travelRoadIds.append(","+roadObjectIds[m]);
			}
		}
		// 包含 路线编号 距离卡口最近点坐标 垂足点坐标
		List nearestStartEndList = new ArrayList(); 
		if(!"".equals(travelRoadIds.toString())){
			StringBuffer tollgateCrossRoadSQL = new StringBuffer();
			// The point is bound as WKT text to the first placeholder, and the ids fill queryArgs
			// slots 1..n to match the "?" list built for the in clause.
			String pointWkt = "POINT("+tollgateCoordinate[0]+" "+tollgateCoordinate[1]+")";
			String roadNodeGeo ="sdo_geometry(?,8307)";
			StringBuffer idPlaceholders = new StringBuffer();
			Object[] queryArgs = new Object[roadObjectIds.length + 1];
			queryArgs[0] = pointWkt;
			for(int m=0;m<roadObjectIds.length;m++){
				idPlaceholders.append(m==0?"?":",?");
				queryArgs[m+1] = roadObjectIds[m];
			}
			// 获得在缓冲区内的线路WKT
			tollgateCrossRoadSQL .append(" select sdo_util.to_wktgeometry(sdo_geom.sdo_intersection(sdo_geom.sdo_buffer("+roadNodeGeo);
			tollgateCrossRoadSQL.append(" ," + tollgateToRoadBuffer + ",0.5,'unit=m'),geoloc,0.5)) crossroad_wkt,sdo_util.to_wktgeometry(GEOLOC) road_wkt,");
			tollgateCrossRoadSQL.append("name3 road_name,objectid from sdroad where objectid in("+idPlaceholders.toString()+") ");
			System.out.println("获得与缓冲区相交线段SQL \n"+tollgateCrossRoadSQL.toString());
			List crossRoadslist = jdbcTemplate.query(tollgateCrossRoadSQL.toString(), queryArgs, new RowMapper(){
				@Override
				public Object mapRow(ResultSet rs, int i) throws SQLException {
					Map results = new HashMap();
					CLOB crossRoadClob=null;
					CLOB roadClob=null;
					String crossRoadStr = "";
					String roadStr = "";
					// The CLOB columns are converted to strings here. Any failure in a row
					// produces a map of four empty strings instead of an exception, so the loop
					// below still finds every key.
					try{
						
						String objectId = rs.getString("OBJECTID");
						crossRoadClob = (CLOB) rs.getClob("CROSSROAD_WKT");
						System.out.println("crossRoadClob "+crossRoadClob);
						crossRoadStr = Utils.ClobToString(crossRoadClob);
						results.put("CROSSROAD_WKT",crossRoadStr );
						roadClob = (CLOB)rs.getClob("ROAD_WKT");
						roadStr = Utils.ClobToString(roadClob);
						results.put("ROAD_WKT", roadStr);
						// A null road name is replaced with a fixed label.
						String roadName = rs.getString("ROAD_NAME")==null?"空道路名":rs.getString("ROAD_NAME");
						results.put("ROAD_NAME", roadName);
						results.put("OBJECTID", objectId);
					}catch(Exception e){
						results.put("CROSSROAD_WKT","");
						results.put("ROAD_WKT", "");
						results.put("ROAD_NAME", "");
						results.put("OBJECTID", "");
					}
					return results;
				}});
			
			// 循环处理道路 并最终生成道路上距离卡口点最近的点
			for(int k=0;k<crossRoadslist.size();k++){
				Map elementMap = (Map)crossRoadslist.get(k);
				String roadObjectId = elementMap.get("OBJECTID").toString();
				// 获得WKT线段
				String bufferCutWktPolyline = elementMap.get("CROSSROAD_WKT").toString();
				System.out.println("第 "+k+"条线路 "+bufferCutWktPolyline);
				String roadWkt = elementMap.get("ROAD_WKT").toString();
				System.out.println("第 "+k+"完整值 "+roadWkt);
				String roadName = elementMap.get("ROAD_NAME")==null?"":elementMap.get("ROAD_NAME").toString();
				// 该点缓冲区内，在道路上最近的坐标 str[0]=x str[1]=y
				String tollgatePointStr = tollgateCoordinate[0]+" "+tollgateCoordinate[1];
				// Returns [nearestX, nearestY, footX, footY] for the clipped part of the road. The
				// first pair is a vertex of that part, and the second is the perpendicular foot on
				// its chosen segment.
				double[] bufferNearestAndCZPoint = getLineSegmentNearestAndCZPoint(tollgatePointStr,bufferCutWktPolyline);
				// 缓冲区内 卡口到该道路最近的距离点
				tempPointCoords = bufferNearestAndCZPoint[0]+" "+bufferNearestAndCZPoint[1];

				String formatRoadWkt = "";
				if (roadWkt.startsWith("LINESTRING")) {
					// 该段道路是单条线路,替换掉 "路线点，前面的空格"
					formatRoadWkt = roadWkt.replaceAll(",\\s+", ",");
					// Commas are compacted so that vertices read "x y" with no leading space. If
					// the text of the clipped part's nearest vertex appears in the full road, that
					// vertex is kept; otherwise the full road's vertex nearest to it is used.
					if(formatRoadWkt.indexOf(tempPointCoords)>0){
						nearestCoodStr = tempPointCoords;
					}else{
						// 该卡口点距离整个道路最近的线段开始结束点 str[0]=x str[1]=y
						nearestCoords = this.getLineNearestPointToSomePoint(tempPointCoords,formatRoadWkt);
						nearestCoodStr = nearestCoords[0]+" "+nearestCoords[1];
					}
				}
		        else if (roadWkt.startsWith("MULTILINESTRING")) {
		        	formatRoadWkt = roadWkt.replaceAll(",\\s+", ",");
		        	if(formatRoadWkt.indexOf(tempPointCoords)>0){
						nearestCoodStr = tempPointCoords;
					}else{
			        	// 该卡口点距离整个道路最近的线段开始结束点 str[0]=x str[1]=y
			        	nearestCoords = this.getLineNearestPointToSomePoint(tempPointCoords,formatRoadWkt);
					    nearestCoodStr = nearestCoords[0]+" "+nearestCoords[1];
		        	}
		        }
		        System.out.println("获得卡口点距离缓冲内 最近的点 "+nearestCoodStr);
		        // 封装道路对象数据
		        HashMap<String, String> nearestAndStartEnd = new HashMap<String, String>();
		        // 垂足坐标
		        String czCoordinate = bufferNearestAndCZPoint[2]+" "+bufferNearestAndCZPoint[3];
		        System.out.println("垂足点  "+czCoordinate);
		        nearestAndStartEnd.put("road_objectid", roadObjectId);
		        nearestAndStartEnd.put("nearest_coordinate", nearestCoodStr);
		        nearestAndStartEnd.put("cz_coordinate", czCoordinate);
		        nearestAndStartEnd.put("road_wkt", formatRoadWkt);
		        nearestAndStartEnd.put("road_cross_wkt", bufferCutWktPolyline);
		        nearestAndStartEnd.put("road_name", roadName);
		        nearestStartEndList.add(nearestAndStartEnd);
			}
		}
		System.out.println("获得线段最近List信息："+"\n"+nearestStartEndList.toString());
		return nearestStartEndList;
	}
	
	/**
	 * 根据节点Id获得 节点附近的道路
	 * 1. 首先根据卡口获得周边缓冲区相交的道路
	 * 2. 获得相粘的道路线
	 * 3. 获得卡口到线中最近的一个点
	 * @param roadObjectIds
	 * @param roadNodeCoordinates
	 * @param tollgateToRoadBuffer
	 */
	public List getTollgateBoundRoadsNearestAndStartEnd(String[] roadObjectIds, String[] roadNodeCoordinates, double tollgateToRoadBuffer){
		// 把查询某缓冲区内所有相交线路
		StringBuffer travelRoadIds = new StringBuffer();
		// Runs the same buffer query as getTollgateBufferRoadNearestPointCoordinate. Each result
		// keeps only the nearest vertex of the clipped part, with no foot point, and road_wkt
		// holds the road text exactly as the database returned it.
		travelRoadIds.append("");
		for(int m=0;m<roadObjectIds.length;m++){
			if("".equals(travelRoadIds.toString())){
				travelRoadIds.append(roadObjectIds[m]);
			}else{
				travelRoadIds.append(","+roadObjectIds[m]);
			}
		}
		// 包含 路线编号 距离卡口最近点坐标
		List nearestStartEndList = new ArrayList(); 
		if(!"".equals(travelRoadIds.toString())){
			StringBuffer tollgateCrossRoadSQL = new StringBuffer();
			String pointWkt = "POINT("+roadNodeCoordinates[0]+" "+roadNodeCoordinates[1]+")";
			String roadNodeGeo ="sdo_geometry(?,8307)";
			StringBuffer idPlaceholders = new StringBuffer();
			Object[] queryArgs = new Object[roadObjectIds.length + 1];
			queryArgs[0] = pointWkt;
			for(int m=0;m<roadObjectIds.length;m++){
				idPlaceholders.append(m==0?"?":",?");
				queryArgs[m+1] = roadObjectIds[m];
			}
			// 获得在缓冲区内的线路WKT
			tollgateCrossRoadSQL .append(" select sdo_util.to_wktgeometry(sdo_geom.sdo_intersection(sdo_geom.sdo_buffer("+roadNodeGeo);
			tollgateCrossRoadSQL.append(" ," + tollgateToRoadBuffer + ",0.5,'unit=m'),geoloc,0.5)) crossroad_wkt,sdo_util.to_wktgeometry(GEOLOC) road_wkt,");
			tollgateCrossRoadSQL.append("name3 road_name,objectid from sdroad where objectid in("+idPlaceholders.toString()+") ");
			System.out.println("获得缓冲区内相交路段的最近点和线段两个端点SQL \n"+tollgateCrossRoadSQL.toString());
			List crossRoadslist = jdbcTemplate.query(tollgateCrossRoadSQL.toString(), queryArgs, new RowMapper(){
				@Override
				public Object mapRow(ResultSet rs, int i) throws SQLException {
					Map results = new HashMap();
					CLOB crossRoadClob=null;
					CLOB roadClob=null;
					String crossRoadStr = "";
					String roadStr = "";
					try{
						String objectId = rs.getString("OBJECTID");
						crossRoadClob = (CLOB) rs.getClob("CROSSROAD_WKT");
						crossRoadStr = Utils.ClobToString(crossRoadClob);
						results.put("CROSSROAD_WKT",crossRoadStr );
						roadClob = (CLOB)rs.getClob("ROAD_WKT");
						roadStr = Utils.ClobToString(roadClob);
						results.put("ROAD_WKT", roadStr);
						// Unlike the other method, a null road name stays null here and becomes an
						// empty string when it is read below.
						String roadName = rs.getString("ROAD_NAME");
						results.put("ROAD_NAME", roadName);
						results.put("OBJECTID", objectId);
					}catch(Exception e){
						results.put("CROSSROAD_WKT","");
						results.put("ROAD_WKT", "");
						results.put("ROAD_NAME", "");
						results.put("OBJECTID", "");
					}
					return results;
				}});
			
			// 循环处理道路 并最终生成道路上距离卡口点最近的点
			for(int k=0;k<crossRoadslist.size();k++){
				Map elementMap = (Map)crossRoadslist.get(k);
				String roadObjectId = elementMap.get("OBJECTID").toString();
				// 获得WKT线段
				String bufferCutWktPolyline = elementMap.get("CROSSROAD_WKT").toString();
				System.out.println("第 "+k+"条线路 "+bufferCutWktPolyline);
				String roadWkt = elementMap.get("ROAD_WKT").toString();
				System.out.println("第 "+k+"完整值 "+roadWkt);
				String roadName = elementMap.get("ROAD_NAME")==null?"":elementMap.get("ROAD_NAME").toString();
				// 卡口点坐标转换
				String tollgatePointStr = roadNodeCoordinates[0]+" "+roadNodeCoordinates[1];
				// 替换多余的空格
				String formatBufferCutRoadWkt = bufferCutWktPolyline.replaceAll(",\\s+", ",");
				// 该点缓冲区内 卡口到该道路最近的距离点
				double[] nearestPoint = this.getLineSegmentNearestAndCZPoint(tollgatePointStr,formatBufferCutRoadWkt);

				String[] roadPointCoordinates = null;
				if (roadWkt.startsWith("LINESTRING")) {
					int endIndex = roadWkt.indexOf(")");
					System.out.println("替换之前WKT结果==== "+roadWkt);
		        	// 该段道路是单条线路,替换掉 ","前面的空格
					String formatRoadWkt = roadWkt.replaceAll(",\\s+", ",");
					System.out.println("替换之后WKT结果==== "+formatRoadWkt);
					String pointCoordinatesStr = roadWkt.substring(12, endIndex);
					roadPointCoordinates = pointCoordinatesStr.trim().split("\\s+");
		        	if(bufferCutWktPolyline.startsWith("LINESTRING")){
		        		
		        		int bufferEndIndex = bufferCutWktPolyline.indexOf(")");
		        		String wktLinePointsStr = bufferCutWktPolyline.substring(12, bufferEndIndex);
		        		String[] linePointsCoordinate = wktLinePointsStr.split(",");
		        		System.out.println("裁剪路线包含的坐标点===="+linePointsCoordinate.length);
	        			
		        	}else if(bufferCutWktPolyline.startsWith("MULTILINESTRING")){
		        		
		        		bufferCutWktPolyline.replace("), (", ",");
		        		
		        		System.out.println("多线=========================");
		        	}
		        }
		        else if (roadWkt.startsWith("MULTILINESTRING")) {
		        	
		        	
		        }
		        // 封装道路对象数据
		        HashMap<String, String> nearestAndStartEnd = new HashMap<String, String>();
		        // Only the first two slots of the segment result are used, so the stored
		        // coordinate is a vertex of the clipped part.
		        String nearCoordinate = nearestPoint[0]+" "+nearestPoint[1];
		        nearestAndStartEnd.put("road_objectid", roadObjectId);
		        nearestAndStartEnd.put("nearest_coordinate", nearCoordinate);
		        nearestAndStartEnd.put("road_wkt", roadWkt);
		        nearestAndStartEnd.put("road_cross_wkt", bufferCutWktPolyline);
		        nearestAndStartEnd.put("road_name", roadName);
		        nearestStartEndList.add(nearestAndStartEnd);
			}
			return nearestStartEndList;
		}
		
		return nearestStartEndList;
	}
	
	
	/**
	 * 
	 * @param startPoint
	 * @param travelDistance
	 * @return
	 */
	@Override
	public synchronized List recursionCalcForeCastRoadByNetWork(String[] startPoint, double travelDistance) {
		
		// Starts a walk from startPoint with a literal budget of 1000 and the road label
		// "tollgate_road"; the first level reads neither roadId nor roadWkt. The returned list is
		// the shared static result list, so it is printed before the clearing below empties it.
		List forceRouteList = this.getRecursionCalcForceCastRoads(startPoint, 1000, "tollgate_road", "");
		System.out.println("获得预测道路 "+forceRouteList.toString());
		// 离开方法时清零
		forcecastRoadFlag = 0;
		forcecastRoadInfoList.clear();
		routeRoadMap.clear();
		routeRoadIds.setLength(0);
		routeRoadNames.setLength(0);
		routeRoadWkt.setLength(0);
		// Returns null for every call; the routes are only printed.
		return null;
	}

	/**
	 * 递归分析首个道路 并计算行驶的距离：
	 * 1. 获得该卡口点离其周边的道路 并以6米为缓冲区 留出路口道路
	 * 2. 获得道路的最近点坐标取点 再次生成 递归方法
	 * 3. 如果缓冲内没有 则按照该道路最近点的下一个点取点 然后递归，如果已经是末点 回归上一个点的递归
	 * @param roadNodeCoordinates 开始点
	 * @param noPassTravelDis 未通过距离
	 * @param roadId 行驶的道路ID
	 * @param roadWkt 行驶的道路WKT
	 */
	public List getRecursionCalcForceCastRoads(String[] roadNodeCoordinates, double noPassTravelDis, String roadId, String roadWkt){
		// A call that reaches a road either stores a copy of routeRoadMap in forcecastRoadInfoList
		// or recurses from a new point with a smaller budget. The budget, the route text and the
		// result list are static fields, so every level reads and writes the same state.
		System.out.println("当前道路未通行距离 "+noTravelDistacne);
		String pointWkt = "POINT("+roadNodeCoordinates[0]+" "+roadNodeCoordinates[1]+")";
		String roadNodeGeo ="sdo_geometry(?,8307)";
		StringBuffer nodeBufferRoadsSQL = new StringBuffer();
		nodeBufferRoadsSQL.append(" select objectid,t.name2 road_code,t.name3 road_name from sdroad t where ");
		Geometry currentPointGeo = null;
		Geometry nextPointGeo = null;
		Geometry prePointGeo = null;
		double currentToNearestDis = 0.0;
		WKTReader reader = new WKTReader();
		try{
			// 第一次递归 即第一个路口的递归
			if(forcecastRoadFlag==0){
				forcecastRoadFlag=1;
				noTravelDistacne = noPassTravelDis;
				nodeBufferRoadsSQL.append("sdo_within_distance(geoloc,"+roadNodeGeo+", 'distance="+tollgateToRoadBuffer+" unit=m') = 'TRUE'  ");
				System.out.println("递归进入获得当前行经卡口周边道路SQL："+"\n"+nodeBufferRoadsSQL.toString());
				// 获得当前卡口点缓冲区内所有的道路 并递归执行
				List travelRoadList = jdbcTemplate.queryForList(nodeBufferRoadsSQL.toString(), pointWkt);
				String[] roadObjectIds = new String[travelRoadList.size()];
				for(int m=0;m<travelRoadList.size();m++){
					HashMap travelRoad = (HashMap)travelRoadList.get(m);
					String roadObjectId = travelRoad.get("OBJECTID").toString();
					roadObjectIds[m] = roadObjectId;
					
				}
				// 道路缓冲区相交线段的最近点和垂足点
				List nearestPointRoadWKTList = this.getTollgateBufferRoadNearestPointCoordinate(roadObjectIds, roadNodeCoordinates, tollgateToRoadBuffer);
				HashMap nearestPointMap =null;
				String bufferCZPoint = "";
				String roadNearestPoint = "";
				
				double tollgateToNearestDis = 0;
				double tollgateToCZDis = 0;
				double czToNearestDis = 0;
				Geometry nearestPointGeo = null;
				Geometry czPointGeo = null;
				String roadName = "";
				String passRoadId = "";
				String bufferRoadWkt = "";
				double startTravelDistance = noTravelDistacne;
				for (int n =0; n<nearestPointRoadWKTList.size(); n++) {
					// Each candidate road starts from the same budget. The shared field is reset
					// to the value saved before the loop, because the recursion for the previous
					// road will have lowered it.
					noTravelDistacne = startTravelDistance;
					nearestPointMap = (HashMap) nearestPointRoadWKTList.get(n);
					// 垂足点坐标
					bufferCZPoint = nearestPointMap.get("cz_coordinate").toString();
					// 最近点坐标
					roadNearestPoint = nearestPointMap.get("nearest_coordinate").toString();
					// 道路名称
					roadName = nearestPointMap.get("road_name").toString();
					// 道路ID
					passRoadId = nearestPointMap.get("road_objectid").toString();
					// 道路线WKT
					bufferRoadWkt = nearestPointMap.get("road_wkt").toString();
					// 1. 计算卡口到最近点 即 路内最小 
					// 2. 计算卡口到垂足点 到最近点
					// 3. 减去点与点间距离和卡口到道路距离 其余为未经过的距离
					
					// 线路编号 - 卡口到 垂足或者最近点 - 垂足点                    - 垂足点 到最近点
					routeRoadIds.append("route"+n);
					// 线路名称 卡口点名称-垂足点-地点点名称
					routeRoadMap.put("start_tollgate", "预警卡口名称");
					// 第一个卡口坐标
					String roadNodeCoordStr = roadNodeCoordinates[0]+" "+roadNodeCoordinates[1];
					routeRoadWkt.append(roadNodeCoordStr);
					// The nearest vertex, split into x and y, becomes the start point for the
					// recursive step on this road.
					String[] nearestPointCoord = roadNearestPoint.split("\\s+");
					// 判断垂足是否在路内
					if(bufferCZPoint.equals(roadNearestPoint)){
						
						
						// 卡口点的WKT
						currentPointGeo = reader.read("POINT("+roadNodeCoordStr+")");
						// 道路内最近点的WKT
						nearestPointGeo = reader.read("POINT("+roadNearestPoint+")");
						// 卡口最近点距离
						tollgateToNearestDis = degreeToMeter(currentPointGeo.distance(nearestPointGeo));
						// When the foot equals the nearest vertex, only the straight distance from
						// the start to that vertex is charged. For example, a budget of 1000 and a
						// distance of 35.2 leaves 964.8.
						noTravelDistacne = noTravelDistacne - tollgateToNearestDis;
						
						System.out.println("减去垂足距离  "+noTravelDistacne);
						
						// 卡口到道路1 最近点 等于交点
						routeRoadIds.append("kk2nearest");
						routeRoadNames.append(roadName);
						routeRoadWkt.append(","+roadNearestPoint);
					}else{
						
						// 卡口点的WKT
						currentPointGeo = reader.read("POINT("+roadNodeCoordinates[0]+" "+roadNodeCoordinates[1]+")");
						// 垂足点的WKT
						czPointGeo = reader.read("POINT("+bufferCZPoint+")");
						// 道路内最近点的WKT
						nearestPointGeo = reader.read("POINT("+roadNearestPoint+")");
						// 卡口到垂足距离
						tollgateToCZDis = degreeToMeter(currentPointGeo.distance(czPointGeo));
						// 最近点到垂足距离
						czToNearestDis = degreeToMeter(czPointGeo.distance(nearestPointGeo));
						// Otherwise the path runs from the start to the foot and then to the
						// nearest vertex, and both legs are charged: 1000 - (20 + 15) leaves 965.
						noTravelDistacne = noTravelDistacne - (tollgateToCZDis + czToNearestDis);
						
						currentRoadName = "卡口到道路L";
						routeRoadNames.append(currentRoadName);
						
						// 卡口到道路1 假如卡口到垂足距离+垂足到最近点大于预测距离 则当前路线为递归道路路线
						routeRoadIds.append("kk2cznearest");
						// 点坐标起点到卡口 到垂足坐标 再到最近点
						// 预警卡口点，垂足点，最近点
						routeRoadWkt.append(","+bufferCZPoint+","+roadNearestPoint);
					}
					
					
					// With budget left, the walk continues from this road's nearest vertex. It
					// passes the road's id and its full compacted WKT, so the next level can
					// exclude this road from the crossing search and walk along its vertices.
					if(noTravelDistacne>0){
						currentRoadName = roadName;
						// 还有未通行距离，递归进入该道路上最近一个点
						getRecursionCalcForceCastRoads(nearestPointCoord, noTravelDistacne, passRoadId, bufferRoadWkt);
					}else{
						// 处理行驶中的预测剩余行驶路程
						String[] lastPoint = this.getPointCoordFromDistanceAndPoint(roadNodeCoordinates, nearestPointCoord, noTravelDistacne);
						// With no budget left, the end point comes from
						// getPointCoordFromDistanceAndPoint. Because that method squares the
						// distance, a remainder of -5 places the end 5 coordinate units from the
						// start toward the nearest vertex.
						String lastPointStr = lastPoint[0]+" "+lastPoint[1];
						// 获得起点到终点的递归路线
						routeRoadWkt.append(","+lastPointStr);
						routeRoadMap.put("road_ids", routeRoadIds.toString());
						routeRoadMap.put("road_names", routeRoadNames.toString());
						routeRoadMap.put("passroutewkt", routeRoadWkt.toString());
						forcecastRoadInfoList.add(new HashMap<String, String>(routeRoadMap));
					}
					
				}
				
				
			}else{
				System.out.println("递归到其他==========");
				
				// Nested levels look for other roads within roadCrossBuffer (6) of the current
				// point and exclude the road being travelled. roadId and the point are bound in
				// the order their placeholders appear.
				nodeBufferRoadsSQL.append(" objectid!=? and sdo_within_distance(geoloc,"+roadNodeGeo+", 'distance="+roadCrossBuffer+" unit=m') = 'TRUE'  ");
				List noTravelRoadList = jdbcTemplate.queryForList(nodeBufferRoadsSQL.toString(), roadId, pointWkt);
				System.out.println("缓冲5M相交的SQL: \n"+nodeBufferRoadsSQL.toString());
				System.out.println("缓冲5M相交的道路数量  "+noTravelRoadList.size());
				// 计算未经过的距离：
				if(noTravelRoadList.size()!=0){
					String[] buffer5MCrossRoadIds = new String[noTravelRoadList.size()];
					for(int k=0;k<noTravelRoadList.size();k++){
						HashMap travelRoad = (HashMap)noTravelRoadList.get(k);
						String roadObjectId = travelRoad.get("OBJECTID").toString();
						buffer5MCrossRoadIds[k] = roadObjectId;
						
					}
					// 获得提供的道路内 距离当前6米缓冲区相交的路线，以及路线上最近的点
					List nearest5MBufferRoadWKTList = this.getTollgateBufferRoadNearestPointCoordinate(buffer5MCrossRoadIds, roadNodeCoordinates, roadCrossBuffer);
					Geometry nearestPointGeo = null;
					String nearest5MPoint = "";
					String roadName = "";
					String passRoadId = "";
					String bufferRoadWkt = "";
					HashMap nearestPoint5MMap = null;
					double startTravelDistance = noTravelDistacne;
					for(int j=0;j<nearest5MBufferRoadWKTList.size();j++){
						// The budget is reset for each crossing road for the same reason as in the
						// first-level loop.
						noTravelDistacne = startTravelDistance;
						nearestPoint5MMap = (HashMap) nearest5MBufferRoadWKTList.get(j);
						nearest5MPoint = nearestPoint5MMap.get("nearest_coordinate").toString();
						nearestPointGeo = reader.read("POINT("+nearest5MPoint+")");
						roadName = nearestPoint5MMap.get("road_name").toString();
						passRoadId = nearestPoint5MMap.get("road_objectid").toString();
						bufferRoadWkt = nearestPoint5MMap.get("road_wkt").toString();
						
						currentToNearestDis = 0.0;
						// 卡口点的WKT
						currentPointGeo = reader.read("POINT("+roadNodeCoordinates[0]+" "+roadNodeCoordinates[1]+")");
						// 卡口点距离最近点距离
						currentToNearestDis = degreeToMeter(currentPointGeo.distance(nearestPointGeo));
						// 当前点与最近点重合时，按道路上相邻的点计算距离
						if(currentToNearestDis==0){
							System.out.println("====AAAAAAAAA===="+bufferRoadWkt);
							// The road text is split on commas, and each piece is compared with "x
							// y" exactly. On a match, the distance to the next vertex is charged,
							// or the distance to the previous vertex when the match is the last
							// one, which needs at least two vertices.
							String[] roadPoints = bufferRoadWkt.split(",");
							String currentPointCoord = roadNodeCoordinates[0]+" "+roadNodeCoordinates[1];
							for(int p=0;p<roadPoints.length;p++){
								if(currentPointCoord.equals(roadPoints[p])){
									// 到最尾端
									if(p==roadPoints.length-1){
										Geometry preRoadPoint = reader.read("POINT("+roadPoints[p-1]+")");
										currentToNearestDis = degreeToMeter(currentPointGeo.distance(preRoadPoint));
										noTravelDistacne = noTravelDistacne - (currentToNearestDis);
									}else{
										Geometry nextRoadPoint = reader.read("POINT("+roadPoints[p+1]+")");
										currentToNearestDis = degreeToMeter(currentPointGeo.distance(nextRoadPoint));
										noTravelDistacne = noTravelDistacne - (currentToNearestDis);
									}
								}
							}
						}
						
						
						
						String[] nearest5MPointCoord  = nearest5MPoint.split("\\s+");
						
						
						// The crossing road's id and name are appended with a leading comma
						// whether the walk continues or stops here.
						routeRoadIds.append(","+passRoadId);
						routeRoadNames.append(","+roadName);
						
						// 路线
						if(noTravelDistacne>0){
							// Both the current point and the crossing road's nearest vertex are
							// added to the route before the walk recurses onto that road.
							routeRoadWkt.append(","+roadNodeCoordinates[0]+" "+roadNodeCoordinates[1]);
							routeRoadWkt.append(","+nearest5MPoint);
							getRecursionCalcForceCastRoads(nearest5MPointCoord, noTravelDistacne, passRoadId, bufferRoadWkt);
						}else{
							// 处理行驶中的预测剩余行驶路程
							String[] lastPoint = this.getPointCoordFromDistanceAndPoint(roadNodeCoordinates, nearest5MPointCoord, noTravelDistacne);
							String lastPointStr = lastPoint[0]+" "+lastPoint[1];
							// 获得起点到终点的递归路线
							routeRoadWkt.append(","+lastPointStr);
							// When the walk stops, the incoming roadId and the shared
							// currentRoadName are also appended, after the crossing road's id and
							// name.
							routeRoadIds.append(roadId);
							routeRoadNames.append(currentRoadName);
							routeRoadMap.put("road_ids", routeRoadIds.toString());
							routeRoadMap.put("road_names", routeRoadNames.toString());
							routeRoadMap.put("passroutewkt", routeRoadWkt.toString());
							forcecastRoadInfoList.add(new HashMap<String, String>(routeRoadMap));
						} 

					}
				}else{//不存在其他缓冲内的道路，则沿当前道路的点继续行驶
					
					// With no crossing road, the walk follows the current road itself. Only a
					// LINESTRING road is handled, and the start must match one of its vertices as
					// text, which works because road_wkt was stored with compacted commas.
					String startPointCoord = roadNodeCoordinates[0]+" "+roadNodeCoordinates[1];
					currentPointGeo = reader.read("POINT("+startPointCoord+")");
					if(roadWkt.startsWith("LINESTRING")){
						// 去掉WKT的前后部分
						String roadWktStr = roadWkt.substring(12, roadWkt.length()-1);
						String[] roadWktCoords = roadWktStr.split(",");
						
						for(int i=0; i<roadWktCoords.length;i++){
							if(startPointCoord.equals(roadWktCoords[i])){

								// 当前点是道路的第一个点，只能走后一个点
								if(i==0){
									String[] nextRoadPoint = roadWktCoords[1].split("\\s+");
									nextPointGeo = reader.read("POINT("+roadWktCoords[1]+")");
									
									// The step to vertex 1 is charged, so the road needs at least
									// two vertices. For example, a budget of 40 and a 25-unit step
									// leaves 15, and the walk recurses from vertex 1 on the same
									// road.
									double currentToNextPointDis = degreeToMeter(currentPointGeo.distance(nextPointGeo));
									// 如果下一个点行驶距离大于0， 则保存点路线、点收尾坐标、路名、道路ID
									// 如果该点的下一个点·行驶距离小于0， 则计算荐路线、点收尾坐标、路名、道路ID
									
									noTravelDistacne = noTravelDistacne - currentToNextPointDis;
									System.out.println("距离MASAASA "+noTravelDistacne);
									
									// The walked road's name and id are appended at every step
									// along it, so the same values can appear in the buffers more
									// than once.
									routeRoadNames.append(currentRoadName);
									routeRoadIds.append(","+roadId);
									
									if(noTravelDistacne>0){
										routeRoadWkt.append(","+roadWktCoords[1]);
										getRecursionCalcForceCastRoads(nextRoadPoint, noTravelDistacne, roadId, roadWkt);
									}else{
										// 处理行驶中的预测剩余行驶路程
										String[] lastPoint = this.getPointCoordFromDistanceAndPoint(roadNodeCoordinates, nextRoadPoint, noTravelDistacne);
										String lastPointStr = lastPoint[0]+" "+lastPoint[1];
										// 获得起点到终点的递归路线
										routeRoadWkt.append(","+lastPointStr);
										routeRoadMap.put("road_ids", routeRoadIds.toString());
										routeRoadMap.put("road_names", routeRoadNames.toString());
										routeRoadMap.put("passroutewkt", routeRoadWkt.toString());
										forcecastRoadInfoList.add(new HashMap<String, String>(routeRoadMap));
									}
								}else{
									if(i-1>=0){
										// 先走前一个点，再走后一个点
										String[] preRoadPoint = roadWktCoords[i-1].split("\\s+");
										prePointGeo = reader.read("POINT("+roadWktCoords[i-1]+")");
										// For an inner vertex, the backward step to i-1 is charged
										// first. If the budget runs out there, the route is stored
										// and continue moves to the next vertex without trying the
										// forward step.
										if(i+1<roadWktCoords.length){
											nextPointGeo = reader.read("POINT("+roadWktCoords[1]+")");
											// 先走前一个点
											
											double currentToPrePointDis = degreeToMeter(currentPointGeo.distance(prePointGeo));
											noTravelDistacne = noTravelDistacne - currentToPrePointDis;
											if(noTravelDistacne>0){
												
												// With budget left after the backward step, the walk
												// recurses from vertex i-2. If i-1 is already the
												// first vertex, the route ends at it and is stored.
												if(i-2>=0){
													String[] nextRoadPoint = roadWktCoords[i-2].split("\\s+");
													this.getRecursionCalcForceCastRoads(nextRoadPoint, noTravelDistacne, roadId, roadWkt);
												}else{// 前一个点是最后一个点了 ，直接走存储
													routeRoadWkt.append(","+roadWktCoords[i-1]);
													routeRoadIds.append(roadId);
													routeRoadNames.append(currentRoadName);
													routeRoadMap.put("road_ids", routeRoadIds.toString());
													routeRoadMap.put("road_names", routeRoadNames.toString());
													routeRoadMap.put("passroutewkt", routeRoadWkt.toString());
													forcecastRoadInfoList.add(new HashMap<String, String>(routeRoadMap));
													continue;
												}
											}else{
												// 处理行驶中的预测剩余行驶路程
												String[] lastPoint = this.getPointCoordFromDistanceAndPoint(roadNodeCoordinates, preRoadPoint, noTravelDistacne);
												String lastPointStr = lastPoint[0]+" "+lastPoint[1];
												// 获得起点到终点的递归路线
												routeRoadWkt.append(","+lastPointStr);
												routeRoadIds.append(roadId);
												routeRoadNames.append(currentRoadName);
												routeRoadMap.put("road_ids", routeRoadIds.toString());
												routeRoadMap.put("road_names", routeRoadNames.toString());
												routeRoadMap.put("passroutewkt", routeRoadWkt.toString());
												forcecastRoadInfoList.add(new HashMap<String, String>(routeRoadMap));
												continue;
											}
										}
									}
									// 然后走后一个点
									if(i+1<roadWktCoords.length){
										String[] nextRoadPoint = roadWktCoords[i+1].split("\\s+");
										nextPointGeo = reader.read("POINT("+roadWktCoords[i+1]+")");
										double currentToNextPointDis = degreeToMeter(currentPointGeo.distance(nextPointGeo));
										noTravelDistacne = noTravelDistacne - currentToNextPointDis;
										if(noTravelDistacne>0){
											this.getRecursionCalcForceCastRoads(nextRoadPoint, noTravelDistacne, roadId, roadWkt);
										}else{
											// 处理行驶中的预测剩余行驶路程
											String[] lastPoint = this.getPointCoordFromDistanceAndPoint(nextRoadPoint, nextRoadPoint, noTravelDistacne);
											String lastPointStr = lastPoint[0]+" "+lastPoint[1];
											// 获得起点到终点的递归路线
											routeRoadWkt.append(","+lastPointStr);
											routeRoadIds.append(roadId);
											routeRoadNames.append(currentRoadName);
											routeRoadMap.put("road_ids", routeRoadIds.toString());
											routeRoadMap.put("road_names", routeRoadNames.toString());
											routeRoadMap.put("passroutewkt", routeRoadWkt.toString());
											forcecastRoadInfoList.add(new HashMap<String, String>(routeRoadMap));
										}
									}
								}
							}else{
								System.out.println("KKKKKKKKKKKKKKKKKKK");
							}
						}					
					}
				}
			}
		}catch(Exception e){
			// An exception, such as a JTS parse failure or a failed query, ends only the current
			// level. Routes stored so far stay in the shared list, and the calling level carries
			// on.
			e.printStackTrace();
		}
		
		
		// Every level returns the same static list object, so the caller sees every route stored
		// anywhere in the recursion.
		return forcecastRoadInfoList;
	}

	
	/**
	 * 根据输入点 获得线段最近点 和 线段的垂足点
	 * @param tollgatePointStr
	 * @param bufferCutWktPolyline
	 * @return
	 */
	public double[] getLineSegmentNearestAndCZPoint(String tollgatePointStr, String bufferCutWktPolyline){
		double[] nearestAndCZPoint = new double[4];
		double nearestPointX=0;
		double nearestPointY=0;
		double czX=0;
		double czY=0;
		// 该点缓冲区内 卡口到该道路最近的距离点
		String[] tollgatePointArray = tollgatePointStr.split(" ");
		double pointX = Double.parseDouble(tollgatePointArray[0]);
		double pointY = Double.parseDouble(tollgatePointArray[1]);
		
		String cutWktLineStr = null;
		String[] ploylineCoordinates = null;
		// WKT是这样的：MULTILINESTRING((121.55636
		if(bufferCutWktPolyline.startsWith("LINESTRING")){
			// Takes the text between "LINESTRING (" (12 characters) and the first closing
			// parenthesis.
			int endIndex = bufferCutWktPolyline.indexOf(")");
	        cutWktLineStr = bufferCutWktPolyline.substring(12, endIndex);
	        ploylineCoordinates = cutWktLineStr.split(",");
		}else if(bufferCutWktPolyline.startsWith("MULTILINESTRING")){
			String tempLine = bufferCutWktPolyline.replaceAll("\\),\\s*\\(", ",");
			// After the parts are joined, offset 18 skips "MULTILINESTRING ((" and -2 drops "))".
			// The parts may be separated by "), (" or, once commas are compacted, by "),(".
			cutWktLineStr = tempLine.substring(18, tempLine.length()-2);
			ploylineCoordinates = cutWktLineStr.split(",");
		}
		System.out.println("====MMMMMMMMM ===="+bufferCutWktPolyline);
		double nearestDistance = Double.MAX_VALUE;
		for(int i=0;i<ploylineCoordinates.length;i++){
			// Each index i starts the segment from vertex i to vertex i+1; the last index has no
			// successor and is skipped.
			if(i>ploylineCoordinates.length-2){
				continue;
			}
			String[] pointCoordinate = new String[2];
			String[] nextPointCoordinate = new String[2];
			pointCoordinate = ploylineCoordinates[i].trim().split("\\s+");
			nextPointCoordinate = ploylineCoordinates[i+1].trim().split("\\s+");
			double point1X = Double.parseDouble(pointCoordinate[0]);
			double point1Y = Double.parseDouble(pointCoordinate[1]);
			double point2X = Double.parseDouble(nextPointCoordinate[0]);
			double point2Y = Double.parseDouble(nextPointCoordinate[1]);
			
			double firstDistance = 0L;
			double secondDistance = 0L;
			double lineSegmentK;
			// 平行于X轴 两个点的Y纵坐标相等
			
			if(point1X!=point2X&&point1Y==point2Y){

				System.out.println("平行X轴");
				// A horizontal segment puts the foot at the point's x and the segment's y. The
				// else branch of the next test then runs as well and, with slope 0, produces the
				// same foot.
				czX = pointX;
				czY = point1Y;
			}
			// 平行于Y轴
			if(point1X==point2X&&point1Y!=point2Y){
				
				System.out.println("平行Y轴");
				// A vertical segment puts the foot at the segment's x and the point's y; the slope
				// formula is skipped here because it would divide by zero.
				czX = point1X;
				czY = pointY;
			}else{
				// 带入过2点坐标垂直与该线段的直线方程可得：X = {k2*X2 + k * （Y3 - Y2） + X3} / (1 + k2)
				lineSegmentK = (point2Y-point1Y)/(point2X-point1X);
				czX = (Math.pow(lineSegmentK, 2)*point1X+lineSegmentK*(pointY-point1Y)+pointX)/(Math.pow(lineSegmentK, 2)+1);
				czY = lineSegmentK*(czX-point1X)+point1Y;
			}
			// Squared distances are enough because only their order matters. The end nearer the
			// foot wins, and the first end wins a tie: point (1,1) on segment (0,0)-(2,0) has foot
			// (1,0), both ends are at squared distance 1, so (0,0) is chosen.
			firstDistance = Math.pow((czX-point1X), 2) + Math.pow((czY - point1Y), 2);
			secondDistance = Math.pow((czX-point2X), 2) + Math.pow((czY - point2Y), 2);
			// 距离垂足较近的端点即为最近点
			
			if(firstDistance<=secondDistance){
				nearestPointX = point1X;
				nearestPointY = point1Y;
			}else{
				nearestPointX = point2X;
				nearestPointY = point2Y;
			}
			// Result layout: [nearestX, nearestY, footX, footY] of the segment whose nearest point
			// lies closest to the input point, or all zeros when there is no segment.
			double pointDistance = Math.pow((nearestPointX-pointX), 2) + Math.pow((nearestPointY-pointY), 2);
			// Across segments, the chosen end closest to the input point is kept, and the strict <
			// keeps the earlier segment on a tie.
			if(pointDistance<nearestDistance){
				nearestDistance = pointDistance;
				nearestAndCZPoint[0] = nearestPointX;
				nearestAndCZPoint[1] = nearestPointY;
				nearestAndCZPoint[2] = czX;
				nearestAndCZPoint[3] = czY;
			}
		}
		
		return nearestAndCZPoint;
	}

	/**
	 * 获取道路线通过的卡口
	 * @param roadLines
	 * @return
	 */
	public List getPassTollgatesByPassRoadLine(List roadLines) {
		
		// Returns null for every input.
		return null;
	}



}
