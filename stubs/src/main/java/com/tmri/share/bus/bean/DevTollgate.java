package com.tmri.share.bus.bean;

/**
 * Stand-in for the traffic platform's tollgate bean: the fields the map service reads.
 */
public class DevTollgate {
	private String kkbh;
	private String kkmc;

	public String getKkbh() {
		return kkbh;
	}

	public String getKkmc() {
		return kkmc;
	}
}
