/*
 * Plain holder for one layer field record, filled through its setters; the int fields start at -1
 * and the strings at null, so a value never set reads back as -1 or null.
 */
package com.caltazo.tgis.bean.customlayer;

/**
 * 图层字段：EPGIS_LAYERS_FIELD 的一行
 */
public class CustomLayerField {
	private int id = -1;
	/**
	 * Links the field to a layer by number; like id, it stays -1 until setLayerid is called.
	 */
	private int layerid = -1;
	private String cname = null;
	private String ename = null;
	private String fieldtype = null;
	/**
	 * Held only as a number; nothing in this class orders fields by it.
	 */
	private int sortorder = -1;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getLayerid() {
		return layerid;
	}

	public void setLayerid(int layerid) {
		this.layerid = layerid;
	}

	public String getCname() {
		return cname;
	}

	public void setCname(String cname) {
		this.cname = cname;
	}

	public String getEname() {
		return ename;
	}

	public void setEname(String ename) {
		this.ename = ename;
	}

	public String getFieldtype() {
		return fieldtype;
	}

	public void setFieldtype(String fieldtype) {
		this.fieldtype = fieldtype;
	}

	public int getSortorder() {
		return sortorder;
	}

	public void setSortorder(int sortorder) {
		this.sortorder = sortorder;
	}
}
