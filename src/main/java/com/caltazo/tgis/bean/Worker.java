/*
 * Filters a list of row maps on its own thread, keeping the rows whose KKJD/KKWD point lies inside
 * a JTS geometry. It then counts down a shared latch, so a caller waiting on that latch knows the
 * result is ready.
 */
package com.caltazo.tgis.bean;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKTReader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.springframework.util.LinkedCaseInsensitiveMap;

public class Worker extends Thread{
	List records = null;
	List newRecords = new ArrayList();
	Geometry geoFilter =null;
	CountDownLatch latch;
	
	/**
	 * Read this only after the latch is released, because before that the list may still be
	 * growing.
	 */
	public List getRecords() {
		return newRecords;
	}

	public Worker(List records, Geometry geoFilter, CountDownLatch latch){
		this.records = records;
		this.latch = latch;
		this.geoFilter = geoFilter;
	}
	public void run() {
		WKTReader reader = new WKTReader();
		if(geoFilter!=null){
			int j = records.size();
			for(int i=0;i<j;i++){
				// Each element must be a LinkedCaseInsensitiveMap holding KKJD and KKWD as
				// Strings, or the cast throws.
				LinkedCaseInsensitiveMap map = (LinkedCaseInsensitiveMap) records.get(i);
				String kkjd = (String)map.get("KKJD");
				String kkwd = (String)map.get("KKWD");
				try {
					// Builds WKT with longitude first, e.g. POINT(120.1 30.2). A row whose text
					// fails to parse is logged and skipped.
					Geometry g = reader.read(new StringBuilder("POINT(").append(kkjd).append(" ").append(kkwd).append(")").toString());
					if(geoFilter.contains(g)){
						// Kept maps are the same objects as in the input list, so removing
						// "geometry" changes them for every holder.
						map.remove("geometry");
						newRecords.add(map);
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}
		else {
			newRecords = records;
		}
		latch.countDown();
	}
}
