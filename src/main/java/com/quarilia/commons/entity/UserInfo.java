/*
 * Holds the state of one trading user: identifiers, session and password strings, bound bank
 * details, password-type flags, the current account and warehouse selections, start-page
 * preferences and a bank map. Fields are set one at a time through setters; TraderId, PerCustId
 * and PerCustNo are also public and can be written directly. Two methods clear fields in place.
 * clearLoginInfo empties most session data on logout, while clearFundsInfo clears only the funds
 * and bank group, so funds details can be dropped without logging out. The class is Serializable,
 * but bankList serializes only if the map put there is itself serializable.
 */
package com.quarilia.commons.entity;

import java.io.Serializable;
import java.util.Map;

public class UserInfo implements Serializable {
	/**
	 * A fixed stream version; changing it breaks deserialization of instances that were serialized
	 * earlier.
	 */
	private static final long serialVersionUID = -7852032820247235419L;
	/**
	 * These three fields can be reached both directly and through their getters and setters, and
	 * both paths touch the same field; neither clear method resets them.
	 */
	public String TraderId,PerCustId,PerCustNo;
	/**
	 * clearLoginInfo nulls UserName but leaves SessionID, so getSessionID still returns the old
	 * value after logout until it is set again.
	 */
	private String SessionID,UserName;
	/**
	 * Neither clear method touches PwdIndex or PwdOriginal, so their values outlast a logout.
	 */
	private String PwdIndex=null;
	private String PwdOriginal=null;
	
	/**
	 * traderLevel is also left alone by both clear methods.
	 */
	private String traderLevel = null;//交易员级别
	/**
	 * Maps each key to an inner string map. setBankList stores the caller's map itself, so later
	 * changes the caller makes show up here, and neither clear method resets it.
	 */
	private Map<String, Map<String, String>> bankList;
	public String getTraderLevel() {return traderLevel;}
	public void setTraderLevel(String traderLevel) {this.traderLevel = traderLevel;}

	/**
	 * clearLoginInfo nulls Pswd, but clearFundsInfo keeps it.
	 */
	private String Pswd=null;
	public String getPwdOriginal() {
		return PwdOriginal;
	}
	public void setPwdOriginal(String pwdOriginal) {
		PwdOriginal = pwdOriginal;
	}
	public String getPwdIndex() {
		return PwdIndex;
	}
	public void setPwdIndex(String pwdIndex) {
		PwdIndex = pwdIndex;
	}
	public String getSessionID() {
		return SessionID;
	}
	public void setSessionID(String sessionID) {
		this.SessionID = sessionID;
	}
	public String getUserName() {
		return UserName;
	}
	public void setUserName(String userName) {
		this.UserName = userName;
	}
	public String getTraderId() {
		return TraderId;
	}
	public void setTraderId(String traderId) {
		this.TraderId = traderId;
	}
	public String getPerCustId() {
		return PerCustId;
	}
	public void setPerCustId(String perCustId) {
		PerCustId = perCustId;
	}
	public String getPerCustNo() {
		return PerCustNo;
	}
	public void setPerCustNo(String perCustNo) {
		PerCustNo = perCustNo;
	}
	public String getPswd() {
		return Pswd;
	}
	public void setPswd(String pswd) {
		Pswd = pswd;
	}
	private String bankId, bankName, bankType, custBankAcctNo;// 绑定银行编号,绑定银行名称,银行类型,银行账号
	private String fundsPwd;// 第三方资金密码
	/**
	 * Kept as text, so callers compare against the string codes, not numbers; it is null after
	 * either clear method.
	 */
	private String ifRate;//是否满足默认费率 1 满足 0 不满足
	/**
	 * mCompId is kept by both clear methods, like the trader and customer identifiers.
	 */
	private String mCompId;//沙盘登陆ID
	/**
	 * 付款密码类型(0:第三方密码,1:核心密码)
	 */
	private String payPwdType = null;
	/**
	 * 取款密码类型(0:第三方密码,1:核心密码)
	 */
	private String gainPwdType = null;
	/**
	 * 余额密码类型(0:第三方密码,1:核心密码)
	 */
	private String remainPwdType = null;

	/**
	 * 当前资金账号,用于多账号切换
	 */
	private String moneySty=null;
	/**
	 * 现货交易市场对应的货币类型
	 */
	private String moneyType = null;
	/**
	 * 当前仓库ID
	 */
	private String currentWareId = null;
	/**
	 * 当前仓库名称
	 */
	private String currentWareName = null;
	/**
	 * 默认进入App页面
	 */
	private String defaultStartPage = null;
	/**
	 * 默认进入委托挂单页面的状态
	 */
	private String defaultOrderKinds = null;
	/**
	 * 保密数据
	 */
	private boolean isSecretData = false;
	public String getBankId() {
		return bankId;
	}
	public void setBankId(String bankId) {
		this.bankId = bankId;
	}
	public String getBankName() {
		return bankName;
	}
	public void setBankName(String bankName) {
		this.bankName = bankName;
	}
	public String getBankType() {
		return bankType;
	}
	public void setBankType(String bankType) {
		this.bankType = bankType;
	}
	public String getCustBankAcctNo() {
		return custBankAcctNo;
	}
	public void setCustBankAcctNo(String custBankAcctNo) {
		this.custBankAcctNo = custBankAcctNo;
	}
	public String getFundsPwd() {
		return fundsPwd;
	}
	public void setFundsPwd(String fundsPwd) {
		this.fundsPwd = fundsPwd;
	}
	
	
	public String getIfRate() {
		return ifRate;
	}
	public void setIfRate(String ifRate) {
		this.ifRate = ifRate;
	}
	public String getMoneySty() {
		return moneySty;
	}
	public void setMoneySty(String moneySty) {
		this.moneySty = moneySty;
	}
	public String getMoneyType() {
		return moneyType;
	}
	public void setMoneyType(String moneyType) {
		this.moneyType = moneyType;
	}
	public String getCurrentWareId() {
		return currentWareId;
	}
	public void setCurrentWareId(String currentWareId) {
		this.currentWareId = currentWareId;
	}
	public String getmCompId() {
		return mCompId;
	}
	public void setmCompId(String mCompId) {
		this.mCompId = mCompId;
	}
	public String getCurrentWareName() {
		return currentWareName;
	}
	public void setCurrentWareName(String currentWareName) {
		this.currentWareName = currentWareName;
	}
	public String getDefaultStartPage() {
		return defaultStartPage;
	}
	public void setDefaultStartPage(String defaultStartPage) {
		this.defaultStartPage = defaultStartPage;
	}
	public String getDefaultOrderKinds() {
		return defaultOrderKinds;
	}
	public void setDefaultOrderKinds(String defaultOrderKinds) {
		this.defaultOrderKinds = defaultOrderKinds;
	}

    /**
     * A boolean field named isSecretData gives accessors in the JavaBeans form isSecretData and
     * setSecretData, for a property named secretData.
     */
    public boolean isSecretData() {
        return isSecretData;
    }

    public void setSecretData(boolean isSecretData) {
        this.isSecretData = isSecretData;
    }

    /**
	 * 获取付款密码类型
	 * @return 付款密码类型
	 */
	public String getPayPwdType() {
		return payPwdType;
	}

	/**
	 * 设置付款密码类型
	 * @param payPwdType 付款密码类型
	 */
	public void setPayPwdType(String payPwdType) {
		this.payPwdType = payPwdType;
	}

	/**
	 * 获取取款密码类型
	 * @return 取款密码类型
	 */
	public String getGainPwdType() {
		return gainPwdType;
	}

	/**
	 * 设置取款密码类型
	 * @param gainPwdType 取款密码类型
	 */
	public void setGainPwdType(String gainPwdType) {
		this.gainPwdType = gainPwdType;
	}

	/**
	 * 获取余额密码类型
	 * @return 余额密码类型
	 */
	public String getRemainPwdType() {
		return remainPwdType;
	}

	/**
	 * 设置余额密码类型
	 * @param remainPwdType 余额密码类型
	 */
	public void setRemainPwdType(String remainPwdType) {
		this.remainPwdType = remainPwdType;
	}

    public UserInfo() {
        super();
    }

    /**
     * 退出登陆
     */
    public void clearLoginInfo() {

        // Fields left unchanged here are TraderId, PerCustId, PerCustNo, SessionID, PwdIndex,
        // PwdOriginal, traderLevel, mCompId and bankList, so identity and session values persist
        // after this reset.
        UserName = null;
        Pswd = null;
        bankId = null;
        bankName = null;
        bankType = null;
        custBankAcctNo = null;
        fundsPwd = null;
        ifRate = null;
        payPwdType = null;
        gainPwdType = null;
        remainPwdType = null;
        moneySty = null;
        moneyType = null;
        currentWareId = null;
        currentWareName = null;
        defaultStartPage = null;
        defaultOrderKinds = null;
        isSecretData = false;
    }

    /**
     * 清除资金密码相关信息
     */
    public void clearFundsInfo() {

        // Clears ten funds-related fields, all of which clearLoginInfo also clears. It keeps
        // UserName, Pswd, moneySty, both warehouse fields, the start-page settings and
        // isSecretData.
        fundsPwd = null;
        bankId = null;
        bankName = null;
        bankType = null;
        custBankAcctNo = null;
        ifRate = null;
        moneyType = null;
        payPwdType = null;
        gainPwdType = null;
        remainPwdType = null;
    }

	public Map<String, Map<String, String>> getBankList() {
		return bankList;
	}

	public void setBankList(Map<String, Map<String, String>> bankList) {
		this.bankList = bankList;
	}

}
