/*
 * Holds a company name, a list of EntyValueName entries and several groups of string lists, each
 * group with a names list and a values list. Every field starts null, so a getter returns null
 * until its setter has run. Each setter stores the caller's list itself, so later changes to that
 * list show through the getter. Nothing here ties a names list to its values list by length or
 * order, so callers that pair them by index must keep both lists in step.
 */
package com.quarilia.commons.entity.trade;

import java.util.List;

public class EntyCompany {

	//申报录入
	private List<String> saleHeaderName;
	/**
	 * saleHeaderValues is set and read separately from saleHeaderName; nothing here checks that
	 * the two lists have the same size.
	 */
	private List<String> saleHeaderValues;

	//可选申报
	private List<String> optionalHeaderName;
	private List<String> optionalHeaderValues;

	//做市时间
	private List<String> headerValues;
	/**
	 * In this group the values list is declared before the names list; this order does not affect
	 * pairing, which stays up to the callers.
	 */
	private List<String> headerName;
	private String companyName;

	private List<String> oHeaderValues;
	/**
	 * oHeaderValues and oHeaderName also form an unchecked pair of lists.
	 */
	private List<String> oHeaderName;

	private List<String> mWareValues;
	private List<String> mWareName;
	/**
	 * mTitleName has no matching values list and is set and read on its own.
	 */
	private List<String> mTitleName;
	/**
	 * Unlike the other list fields, this one holds EntyValueName objects rather than plain
	 * strings.
	 */
	private List<EntyValueName> valueNamesList;

	public List<String> getHeaderValues() {
		return headerValues;
	}

	public void setHeaderValues(List<String> headerValues) {
		this.headerValues = headerValues;
	}

	public List<String> getHeaderName() {
		return headerName;
	}

	public void setHeaderName(List<String> headerName) {
		this.headerName = headerName;
	}

	/**
	 * Accessor names keep the lowercase o or m prefix after get and set (getoHeaderValues,
	 * getmWareName), so bean introspection reports properties named oHeaderValues and mWareName.
	 */
	public List<String> getoHeaderValues() {
		return oHeaderValues;
	}

	public void setoHeaderValues(List<String> oHeaderValues) {
		this.oHeaderValues = oHeaderValues;
	}

	public void setSaleHeaderValues(List<String> saleHeaderValues) {
		this.saleHeaderValues = saleHeaderValues;
	}

	public void setSaleHeaderName(List<String> saleHeaderName) {
		this.saleHeaderName = saleHeaderName;
	}

    public List<String> getOptionalHeaderValues() {
        return optionalHeaderValues;
    }

    public void setOptionalHeaderValues(List<String> optionalHeaderValues) {
        this.optionalHeaderValues = optionalHeaderValues;
    }

    public List<String> getOptionalHeaderName() {
        return optionalHeaderName;
    }

    public void setOptionalHeaderName(List<String> optionalHeaderName) {
        this.optionalHeaderName = optionalHeaderName;
    }

    public List<String> getSaleHeaderValues() {
		return saleHeaderValues;
	}

	public List<String> getSaleHeaderName() {
		return saleHeaderName;
	}

	public List<String> getoHeaderName() {
		return oHeaderName;
	}

	public void setoHeaderName(List<String> oHeaderName) {
		this.oHeaderName = oHeaderName;
	}



	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public List<String> getmWareValues() {
		return mWareValues;
	}

	public void setmWareValues(List<String> mWareValues) {
		this.mWareValues = mWareValues;
	}

	public List<String> getmWareName() {
		return mWareName;
	}

	public void setmWareName(List<String> mWareName) {
		this.mWareName = mWareName;
	}

	public List<String> getmTitleName() {
		return mTitleName;
	}

	public void setmTitleName(List<String> mTitleName) {
		this.mTitleName = mTitleName;
	}

	public List<EntyValueName> getValueNamesList() {
		return valueNamesList;
	}

	public void setValueNamesList(List<EntyValueName> valueNamesList) {
		this.valueNamesList = valueNamesList;
	}
}
