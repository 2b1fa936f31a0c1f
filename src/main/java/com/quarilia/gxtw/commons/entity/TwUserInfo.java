/*
 * Serializable holder for the user's session id, login name, password fields, profile and trade
 * ids, set and read through plain accessors. The only logic is in getNickName, which falls back to
 * the user name.
 */
package com.quarilia.gxtw.commons.entity;

import java.io.Serializable;

/**用户信息
 */
public class TwUserInfo implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized instances loadable while the fields stay
	 * compatible. Changing it makes data serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = -163067403631454760L;

	private String SessionID;
	private String UserName = null;	// 用户名
	private String PwdOriginal = null;	// 原始密码
	private String PwdIndex = null;// 密码串
	private String NickName = null;	// 用户昵称
	private String TxUrl = null; // 头像地址
	private String IsVip	= null; // 是否会员
	private String UserNum	= null; // 用户编号
	private String TradeId	= null;
	private String CurrentTradeId 	= null;
	private String Fdate	= null;

	public String getSessionID() {
		return SessionID;
	}

	public void setSessionID(String sessionID) {
		SessionID = sessionID;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String UserName) {
		this.UserName = UserName;
	}

	public String getPwdOriginal() {
		return PwdOriginal;
	}

	public void setPwdOriginal(String PwdOriginal) {
		this.PwdOriginal = PwdOriginal;
	}

	public String getPwdIndex() {
		return PwdIndex;
	}

	public void setPwdIndex(String PwdIndex) {
		this.PwdIndex = PwdIndex;
	}

	/**
	 * Returns NickName when it is non-null, even if empty, and UserName otherwise. If both are
	 * null, the result is null.
	 */
	public String getNickName() {
		if (NickName != null) {
			return NickName;
		} else {
			return UserName;
		}
	}

	public void setNickName(String NickName) {
		this.NickName = NickName;
	}

	public String getTxUrl() {
		return TxUrl;
	}

	public void setTxUrl(String TxUrl) {
		this.TxUrl = TxUrl;
	}

	public String getIsVip() {
		return IsVip;
	}

	public void setIsVip(String isVip) {
		IsVip = isVip;
	}

	public String getUserNum() {
		return UserNum;
	}

	public void setUserNum(String userNum) {
		UserNum = userNum;
	}

	public String getTradeId() {
		return TradeId;
	}

	public void setTradeId(String tradeId) {
		TradeId = tradeId;
	}

	public String getCurrentTradeId() {
		return CurrentTradeId;
	}

	public void setCurrentTradeId(String currentTradeId) {
		CurrentTradeId = currentTradeId;
	}

	public String getFdate() {
		return Fdate;
	}

	public void setFdate(String fdate) {
		Fdate = fdate;
	}
}
