/*
 * Plain holder for one layer style record without its image; every int starts at -1 and every
 * string at null until a setter changes it.
 */
package com.caltazo.tgis.bean.customlayer;

/**
 * 图层样式：EPGIS_LAYERS_STYLE 的一行（不含图片）
 */
public class CustomLayerStyle {
	private int id = -1;
	private int pid = -1;
	private String name = null;
	private int type = -1;
	/**
	 * Kept as free text; this class neither parses nor checks it.
	 */
	private String config = null;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getConfig() {
		return config;
	}

	public void setConfig(String config) {
		this.config = config;
	}
}
