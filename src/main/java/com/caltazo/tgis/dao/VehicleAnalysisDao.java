/*
 * Declares three vehicle-route operations: writing pass times, forecasting a route from two
 * tollgates, a start time and a plate number, and recursively working out roads from nearby
 * tollgates.
 */
package com.caltazo.tgis.dao;

import java.util.List;

/**
 * 车辆轨迹近似分析
 */
public interface VehicleAnalysisDao {

	public boolean writeInRoadTollgatesPassTimes();
	
	public String getVehicleDriveRouteForecast(String preKkbh,String curKkbh,String startTime,int times,String hphm);
	
	public List recursionCalcForeCastRoadByNetWork(String[] nearKKBH,double xz);
}
