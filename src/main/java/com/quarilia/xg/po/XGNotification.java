/*
 * Holds one stored notification, with a field for each column of the table NotificationService
 * creates; that service fills these objects through the setters and reads them through the
 * getters. The map constructor builds one from a row whose keys are upper-case column names.
 */
package com.quarilia.xg.po;

import java.util.Map;

/**
 * 推送消息(本地保存的一条通知)
 */
public class XGNotification {
	/**
	 * An Integer, so it can stay null until a stored row supplies it; NotificationService reads it
	 * back but never writes it.
	 */
	private Integer id;
	private long msg_id;
	private String title;
	private String content;
	private String activity;
	private int notificationActionType;
	/** "1" 已展示，"2" 已打开 */
	private String status;
	private String update_time;
	private String custom_content;

	public XGNotification() {
	}

	/**
	 * From a message-list row (keys ID, MSG_ID, TITLE, CONTENT, UPDATE_TIME, ACTIVITY,
	 * NOTIFICATIONACTIONTYPE, CUSTOM_CONTENT), as TWAtyMineMsgList builds them.
	 */
	public XGNotification(Map<String, String> row) {
		// ID, MSG_ID and NOTIFICATIONACTIONTYPE must be present and numeric, or parsing throws
		// NumberFormatException. status is not read from the map and stays null.
		id = Integer.valueOf(row.get("ID"));
		msg_id = Long.parseLong(row.get("MSG_ID"));
		title = row.get("TITLE");
		content = row.get("CONTENT");
		update_time = row.get("UPDATE_TIME");
		activity = row.get("ACTIVITY");
		notificationActionType = Integer.parseInt(row.get("NOTIFICATIONACTIONTYPE"));
		custom_content = row.get("CUSTOM_CONTENT");
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public long getMsg_id() {
		return msg_id;
	}

	public void setMsg_id(long msg_id) {
		this.msg_id = msg_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getActivity() {
		return activity;
	}

	public void setActivity(String activity) {
		this.activity = activity;
	}

	public int getNotificationActionType() {
		return notificationActionType;
	}

	public void setNotificationActionType(int notificationActionType) {
		this.notificationActionType = notificationActionType;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}

	public String getCustom_content() {
		return custom_content;
	}

	public void setCustom_content(String custom_content) {
		this.custom_content = custom_content;
	}
}
