/*
 * Pairs data keys with display names matched by index. The setters store the lists passed in, and
 * nothing checks that both lists have the same length.
 */
package com.quarilia.commons.entity.trade;

import java.util.List;

/**
 * 数据键与其显示名称，两个列表按下标一一对应
 */
public class EntyValueName {
	private List<String> valueList;
	private List<String> nameList;

	public List<String> getValueList() {
		return valueList;
	}

	public void setValueList(List<String> valueList) {
		this.valueList = valueList;
	}

	public List<String> getNameList() {
		return nameList;
	}

	public void setNameList(List<String> nameList) {
		this.nameList = nameList;
	}
}
