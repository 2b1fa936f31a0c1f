/*
 * Keeps pushed notifications in a local SQLite table and reads them back a page at a time. A
 * static holds one instance per application context, and that instance owns a SQLiteOpenHelper
 * that creates the table the first time the database is opened. save, update and updateStatus
 * write through the writable database, and getScrollData reads through the readable one. toValues
 * turns an XGNotification into the column values that both save and update write; updates find
 * rows by msg_id, while the autoincrement id orders the pages.
 */
package com.quarilia.xg.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quarilia.xg.po.XGNotification;

import java.util.ArrayList;
import java.util.List;

/**
 * 推送消息本地存储(SQLite)
 */
public class NotificationService {
	private static final String TABLE = "notification";

	/**
	 * The shared instance, replaced whenever getInstance is called with a different application
	 * context.
	 */
	private static NotificationService mInstance;

	private final Context mContext;
	private final SQLiteOpenHelper mDbHelper;

	private NotificationService(Context context) {
		mContext = context;
		// Version 1 with an empty onUpgrade means the schema only ever comes from onCreate, which
		// runs when the database file does not exist yet; raising the version would change
		// nothing.
		mDbHelper = new SQLiteOpenHelper(context, "XGNotification.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// msg_id is not unique, so a msg_id can be stored more than once, and update and
				// updateStatus then change every row that shares it.
				db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, msg_id INTEGER,"
						+ " title TEXT, content TEXT, activity TEXT, notificationActionType INTEGER,"
						+ " status TEXT, update_time TEXT, custom_content TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	/**
	 * Synchronized so that two first calls at the same time still build a single instance;
	 * contexts are compared by reference.
	 */
	public static synchronized NotificationService getInstance(Context context) {
		// Under Robolectric each test has a new application while statics stay: it gets its own store.
		if (mInstance == null || mInstance.mContext != context.getApplicationContext()) {
			// Keeps the application context rather than the caller's, so the static never holds an
			// Activity.
			mInstance = new NotificationService(context.getApplicationContext());
		}
		return mInstance;
	}

	public void save(XGNotification notification) {
		// Each call adds a new row, even for a msg_id already stored; SQLiteDatabase.insert
		// reports a failure by returning -1 rather than throwing, and the result is ignored here.
		mDbHelper.getWritableDatabase().insert(TABLE, null, toValues(notification));
	}

	/** 按消息id更新消息内容和状态 */
	public void update(XGNotification notification) {
		// Overwrites every mapped column, status included, on all rows with this msg_id, so a
		// status that was never set is written as null; when no row matches, nothing is inserted.
		mDbHelper.getWritableDatabase().update(TABLE, toValues(notification), "msg_id=?",
				new String[] { String.valueOf(notification.getMsg_id()) });
	}

	/** 通知被打开：状态改为"2" */
	public void updateStatus(long msgId) {
		// Only the status column changes; the other fields of the row stay as saved.
		ContentValues values = new ContentValues();
		values.put("status", "2");
		mDbHelper.getWritableDatabase().update(TABLE, values, "msg_id=?", new String[] { String.valueOf(msgId) });
	}

	/**
	 * 分页查询，最新的在前
	 *
	 * @param page     页号，从1开始
	 * @param lineSize 每页条数
	 * @param msgId    消息id条件，应用只传""(不过滤)，不用
	 * @param status   状态条件，应用只传""(不过滤)，不用
	 */
	public List<XGNotification> getScrollData(int page, int lineSize, String msgId, String status) {
		List<XGNotification> list = new ArrayList<XGNotification>();
		// The limit string is "offset,count": page 1 with lineSize 10 gives "0,10", and page 3
		// gives "20,10". msgId and status take no part in the query.
		Cursor cursor = mDbHelper.getReadableDatabase().query(TABLE, null, null, null, null, null, "id DESC",
				(page - 1) * lineSize + "," + lineSize);
		try {
			while (cursor.moveToNext()) {
				XGNotification n = new XGNotification();
				// The projection is null, so every column is returned and is looked up by name.
				n.setId(cursor.getInt(cursor.getColumnIndex("id")));
				n.setMsg_id(cursor.getLong(cursor.getColumnIndex("msg_id")));
				n.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				n.setContent(cursor.getString(cursor.getColumnIndex("content")));
				n.setActivity(cursor.getString(cursor.getColumnIndex("activity")));
				n.setNotificationActionType(cursor.getInt(cursor.getColumnIndex("notificationActionType")));
				n.setStatus(cursor.getString(cursor.getColumnIndex("status")));
				n.setUpdate_time(cursor.getString(cursor.getColumnIndex("update_time")));
				n.setCustom_content(cursor.getString(cursor.getColumnIndex("custom_content")));
				list.add(n);
			}
		} finally {
			// Closes the cursor in finally, so it is released even if building a row throws.
			cursor.close();
		}
		return list;
	}

	/**
	 * id is left out, so an insert gets a fresh autoincrement key and an update keeps each row's
	 * key.
	 */
	private ContentValues toValues(XGNotification n) {
		ContentValues values = new ContentValues();
		values.put("msg_id", n.getMsg_id());
		values.put("title", n.getTitle());
		values.put("content", n.getContent());
		values.put("activity", n.getActivity());
		values.put("notificationActionType", n.getNotificationActionType());
		values.put("status", n.getStatus());
		values.put("update_time", n.getUpdate_time());
		values.put("custom_content", n.getCustom_content());
		return values;
	}
}
