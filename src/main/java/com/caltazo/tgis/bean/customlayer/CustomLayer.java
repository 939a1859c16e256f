/*
 * Holds one layer's settings as plain fields with getters and setters and no logic of its own.
 */
package com.caltazo.tgis.bean.customlayer;

public class CustomLayer {
	/**
	 * Every int field starts at -1 and every String at null, marking a value never set. No setter
	 * rejects -1, so a stored -1 reads the same as an unset value.
	 */
	private int id = -1;
	private int pid = -1;
	private String name = null;
	private String tableName = null;
	
	private String layerType = null;
	/**
	 * These type fields are bare ints, and no constants or checks in this class limit which codes
	 * they may hold.
	 */
	private int storeType = -1;
	private int layerControlType = -1;
	private int spatialQueryType = -1;
	private int aroundQueryType = -1;
	private int sortOrder = -1;
	public int getStoreType() {
		return storeType;
	}
	public void setStoreType(int storeType) {
		this.storeType = storeType;
	}
	public int getLayerControlType() {
		return layerControlType;
	}
	public void setLayerControlType(int layerControlType) {
		this.layerControlType = layerControlType;
	}
	public int getSpatialQueryType() {
		return spatialQueryType;
	}
	public void setSpatialQueryType(int spatialQueryType) {
		this.spatialQueryType = spatialQueryType;
	}
	public int getAroundQueryType() {
		return aroundQueryType;
	}
	public void setAroundQueryType(int aroundQueryType) {
		this.aroundQueryType = aroundQueryType;
	}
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
	public String getTableName() {
		return tableName;
	}
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	public String getLayerType() {
		return layerType;
	}
	public void setLayerType(String layerType) {
		this.layerType = layerType;
	}
	public int getSortOrder() {
		return sortOrder;
	}
	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}
	
}
