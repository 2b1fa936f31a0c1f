/*
 * Holds eleven string attributes that describe a client device and the app build running on it.
 * They are filled either one at a time through the setters or all at once through the
 * eleven-argument constructor. No value is checked or normalised, so null or empty strings are
 * stored as given. The class is Serializable, so instances can pass through standard Java object
 * serialization.
 */
package com.quarilia.commons.entity;

import java.io.Serializable;

/**
 * Client端设备属性信息
 * 
 */
public class EntyPhoneInfo implements Serializable {

	/**
	 * A fixed stream version; changing it makes instances serialized earlier fail to deserialize
	 * with an InvalidClassException.
	 */
	private static final long serialVersionUID = 2256160294364512648L;

	private String mBrand;  //手机品牌
    private String mModel;	//手机型号
    
	private String mOs;	 //手机操作系统
	private String mOsVersion;	 //手机操作系统版本
    private String mScreen;	//手机屏幕尺寸
    
	private String mResolution;	 //手机分辨率.
	private String mMidu;	//手机屏幕密度
	
	private String mUqid;	//手机序列ID
	private String mOsid;	//手机操作系统ID
	private String mTversion;	//产品版本
	private String mType;	//客户端标识
     
	/**
	 * Accessor names keep the field's m prefix as is (getmBrand, not getMBrand), so bean
	 * introspection reports properties named mBrand, mModel and so on.
	 */
	public String getmBrand() {
		return mBrand;
	}

	public String getmTversion() {
		return mTversion;
	}

	public void setmTversion(String mTversion) {
		this.mTversion = mTversion;
	}

	public String getmType() {
		return mType;
	}

	public void setmType(String mType) {
		this.mType = mType;
	}

	public void setmBrand(String mBrand) {
		this.mBrand = mBrand;
	}
	
	public String getmModel() {
		return mModel;
	}

	public void setmModel(String mModel) {
		this.mModel = mModel;
	}

	public String getmOs() {
		return mOs;
	}

	public void setmOs(String mOs) {
		this.mOs = mOs;
	}
	
	public String getmOsVersion() {
		return mOsVersion;
	}

	public void setmOsVersion(String mOsVersion) {
		this.mOsVersion = mOsVersion;
	}

	public String getmScreen() {
		return mScreen;
	}

	public void setmScreen(String mScreen) {
		this.mScreen = mScreen;
	}

	public String getmResolution() {
		return mResolution;
	}

	public void setmResolution(String mResolution) {
		this.mResolution = mResolution;
	}

	public String getmMidu() {
		return mMidu;
	}

	public void setmMidu(String mMidu) {
		this.mMidu = mMidu;
	}

	public String getmUqid() {
		return mUqid;
	}

	public void setmUqid(String mUqid) {
		this.mUqid = mUqid;
	}

	public String getmOsid() {
		return mOsid;
	}

	public void setmOsid(String mOsid) {
		this.mOsid = mOsid;
	}

	/**
	 * Leaves every field null, so a caller can fill in only the attributes it has through the
	 * setters.
	 */
	public EntyPhoneInfo() {
		super();
	}
	
	/**
	 * 
	 * @param mBrand			//手机品牌
	 * @param mModel			//手机型号
	 * @param mOs				//手机操作系统
	 * @param mOsVersion		//手机操作系统版本
	 * @param mScreen			//手机屏幕尺寸
	 * @param mResolution		//手机分辨率.
	 * @param mMidu				//手机屏幕密度
	 * @param mUqid				//手机序列ID
	 * @param mOsid				//手机操作系统ID
	 * @param mTversion			//产品版本
	 * @param mType				//客户端标识
	 */
	public EntyPhoneInfo(String mBrand, String mModel, String mOs,
			String mOsVersion, String mScreen, String mResolution, String mMidu,
			String mUqid, String mOsid, String mTversion, String mType) {
		super();
		// Every parameter is a String, so swapping two arguments at a call site still compiles but
		// stores values in the wrong fields; note that mTversion and mType come last, after mOsid.
		this.mBrand = mBrand;
		this.mModel = mModel;
		this.mOs = mOs;
		this.mOsVersion = mOsVersion;
		this.mScreen = mScreen;
		this.mResolution = mResolution;
		this.mMidu = mMidu;
		this.mUqid = mUqid;
		this.mOsid = mOsid;
		this.mTversion = mTversion;
		this.mType = mType;
	}
	
}// End class
