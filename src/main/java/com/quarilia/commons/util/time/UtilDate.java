package com.quarilia.commons.util.time;

import com.quarilia.commons.base.log.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class UtilDate {
	private static final String TAG = "UtilDate";

	/**
	 * 判断指定时间是否为工作日
	 * 
	 * @param day
	 *            时间
	 * @return true，工作日；false，非工作日
	 */
	public static boolean isWorkDay(Date day) {

		// Uses the default time zone. Only Saturday and Sunday count as non-working days; holidays
		// are not checked.
		Calendar c = Calendar.getInstance();
		c.setTime(day);

		if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
			// 周末,非工作日
			return false;
		} else {
			// 工作日
			return true;
		}
	}

	/**
	 * 判断指定时间是否为交易时间(时间顺序判断，请保证List<Map<String, String>>集合时间顺序)
	 * 
	 * @param actionTime
	 *            待判断时间
	 * @param tradeTimeList
	 *            交易时间段集合，Map<String, String>中键值对数量为2，分别为BEGINTIME与ENDTIME
	 *            <br>
	 *            <strong>注意：此集合时间必须是有先后顺序，否则必将出现错误！</strong>
	 * @return true，是交易时间；false，非交易时间
	 */
	public static boolean isTradeTime(Date actionTime, List<Map<String, String>> tradeTimeList) {
		// The trailing space lets today's date prefix an "HH:mm" value. For example, "09:00"
		// becomes "<today> 09:00", which matches the second pattern.
		DateFormat yMd = new SimpleDateFormat("yyyy-MM-dd ");
		DateFormat HHmm = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		try {
			Log.e(TAG, "传入时间：" + HHmm.format(actionTime));

			// Each BEGINTIME/ENDTIME pair is checked as its own session, placed on today's
			// date, not actionTime's. Gaps between sessions are not trading time. An empty
			// list gives false.
			for (Map<String, String> tradeTime : tradeTimeList) {
				Date startTime = HHmm.parse(yMd.format(new Date()) + tradeTime.get("BEGINTIME"));
				Log.e(TAG, "开市时间：" + HHmm.format(startTime));
				Date endTime = HHmm.parse(yMd.format(new Date()) + tradeTime.get("ENDTIME"));
				Log.e(TAG, "闭市时间：" + HHmm.format(endTime));

				// Both bounds are inclusive but at minute precision: with ENDTIME "15:00", an
				// actionTime of 15:00:30 is outside.
				if (actionTime.getTime() >= startTime.getTime() && actionTime.getTime() <= endTime.getTime()) {
					return true;
				}
			}
			return false;
		} catch (ParseException pe) {
			pe.printStackTrace();
		}

		return false;
	}
}
