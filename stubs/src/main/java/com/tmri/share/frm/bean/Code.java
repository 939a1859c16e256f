package com.tmri.share.frm.bean;

/**
 * Stand-in for the traffic platform's code-table bean (a FRM_CODE row): code value and text.
 */
public class Code {
	private String dmz;
	private String dmsm1;

	public String getDmz() {
		return dmz;
	}

	public String getDmsm1() {
		return dmsm1;
	}
}
