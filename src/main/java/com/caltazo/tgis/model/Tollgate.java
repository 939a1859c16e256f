/*
 * Holds one tollgate record as seven String properties with plain getters and setters. No
 * validation, default or conversion happens, so every value, null included, is stored and returned
 * unchanged.
 */
package com.caltazo.tgis.model;

public class Tollgate {
	private String	KKBH;		//卡口编号
	private String	KKMC;		//卡口名称
	private String	KKJC;		//卡口简称
	private String	KKLX;		//卡口类型
	private String	LDLX;		//路段类型
	/**
	 * Coordinates are kept as text, so a caller that needs numbers must parse and range-check them
	 * itself.
	 */
	private String	KKJD;		//卡口经度
	private String	KKWD;		//卡口纬度
	
	public String getKKBH() {
		return KKBH;
	}
	public void setKKBH(String kKBH) {
		KKBH = kKBH;
	}
	public String getKKMC() {
		return KKMC;
	}
	public void setKKMC(String kKMC) {
		KKMC = kKMC;
	}
	public String getKKJC() {
		return KKJC;
	}
	public void setKKJC(String kKJC) {
		KKJC = kKJC;
	}
	public String getKKLX() {
		return KKLX;
	}
	public void setKKLX(String kKLX) {
		KKLX = kKLX;
	}
	public String getLDLX() {
		return LDLX;
	}
	public void setLDLX(String lDLX) {
		LDLX = lDLX;
	}
	public String getKKJD() {
		return KKJD;
	}
	public void setKKJD(String kKJD) {
		KKJD = kKJD;
	}
	public String getKKWD() {
		return KKWD;
	}
	public void setKKWD(String kKWD) {
		KKWD = kKWD;
	}
}
