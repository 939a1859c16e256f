/*
 * Mutable node for a front-end tree: four string fields set through setters, plus an attribute map
 * that starts empty and grows through addAttributes, so getAttributes never returns null.
 */
package com.caltazo.tgis.model;

import java.util.HashMap;
import java.util.Map;

/**
 * 树节点：id、显示文本、展开状态、图标样式和附加属性，序列化为 JSON 返回给前台树控件
 */
public class TreeNode {
	private String id;
	private String text;
	private String state;
	private String iconCls;
	private Map<String, Object> attributes = new HashMap<String, Object>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getIconCls() {
		return iconCls;
	}

	public void setIconCls(String iconCls) {
		this.iconCls = iconCls;
	}

	/**
	 * Returns the map held by the node itself, so changes a caller makes to it show up in the
	 * node.
	 */
	public Map<String, Object> getAttributes() {
		return attributes;
	}

	/**
	 * A name already present has its value replaced.
	 */
	public void addAttributes(String name, Object value) {
		this.attributes.put(name, value);
	}
}
