/*
 * Serializable holder for a string map and an object map, so both can travel in an Intent or
 * Bundle. Serialization works only if the map objects and their values are serializable too.
 */
package com.quarilia.commons.entity;

import java.io.Serializable;
import java.util.Map;

/**
 * 可放入Intent/Bundle传递的Map：字符串Map与对象Map两份数据
 */
public class SerializableMap implements Serializable {
	private static final long serialVersionUID = 1L;

	private Map<String, String> map;
	private Map<String, Object> mapObj;

	public Map<String, String> getMap() {
		return map;
	}

	public void setMap(Map<String, String> map) {
		this.map = map;
	}

	public Map<String, Object> getMapObj() {
		return mapObj;
	}

	public void setMapObj(Map<String, Object> mapObj) {
		this.mapObj = mapObj;
	}
}
