/*
 * Static helpers for scheduling local notifications, plus device queries. formatDate turns text
 * into a day start, and formatPushTime into a time-of-day offset, both in milliseconds and both
 * returning -1 on bad input. scheduleNotification adds that offset to each day in a range and sets
 * one wake-up alarm for each future time. getAndroidId reads the secure setting, and isEmulator
 * tests build fields.
 */
package com.valrovan.sdk.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class SdkUtil {
	private static final String TAG = "SdkUtil";

	/**
	 * 按 pattern 解析日期，返回当天 0 点的毫秒时间；解析不了时返回 -1。
	 */
	public static long formatDate(String date, String pattern) {
		try {
			SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
			// Non-lenient parsing makes an out-of-range day or month fail instead of rolling into
			// the next period.
			format.setLenient(false);
			// Uses the default time zone, so the returned value is local midnight.
			Calendar day = Calendar.getInstance();
			day.setTime(format.parse(date));
			day.set(Calendar.HOUR_OF_DAY, 0);
			day.set(Calendar.MINUTE, 0);
			day.set(Calendar.SECOND, 0);
			day.set(Calendar.MILLISECOND, 0);
			return day.getTimeInMillis();
		} catch (ParseException | IllegalArgumentException | NullPointerException e) {
			return -1;
		}
	}

	/**
	 * "HH:mm" 或 "HH:mm:ss" 转为距当天 0 点的毫秒数；格式不对时返回 -1。
	 */
	public static long formatPushTime(String time) {
		// A null input yields zero parts, which fails the length check and returns -1.
		String[] parts = time == null ? new String[0] : time.trim().split(":");
		if (parts.length < 2 || parts.length > 3) {
			return -1;
		}
		try {
			int hour = Integer.parseInt(parts[0]);
			int minute = Integer.parseInt(parts[1]);
			int second = parts.length == 3 ? Integer.parseInt(parts[2]) : 0;
			if (hour < 0 || hour > 23 || minute < 0 || minute > 59 || second < 0 || second > 59) {
				return -1;
			}
			// Example: "08:30" gives (8 * 60 + 30) * 60 * 1000 = 30600000 ms.
			return ((hour * 60L + minute) * 60L + second) * 1000L;
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * 从 startDay 到 endDay（含）每天的 pushTime 各排一个闹钟，到点广播给 AndroidNotificator 发出通知；
	 * 已过的时间点跳过。
	 */
	public static void scheduleNotification(Activity activity, String title, String content, long startDay, long endDay,
			long pushTime) {
		// A negative value here is a -1 failure from formatDate or formatPushTime.
		if (startDay < 0 || endDay < 0 || pushTime < 0) {
			LogUtil.SdkLogger.log(TAG, "本地消息推送---时间格式错误，未设置");
			return;
		}
		AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		long now = System.currentTimeMillis();
		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(startDay);
		// The range is inclusive. Two days apart from start to end gives up to three alarms, one
		// per day.
		while (day.getTimeInMillis() <= endDay) {
			long triggerAt = day.getTimeInMillis() + pushTime;
			// Past times are skipped, so today's alarm is set only if its time has not yet passed.
			if (triggerAt > now) {
				Intent intent = new Intent(activity, AndroidNotificator.class);
				intent.putExtra("title", title);
				intent.putExtra("content", content);
				// 每个时间点（分钟）一个请求码，各自成一个闹钟
				PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, (int) (triggerAt / 60000), intent,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				// Two calls that hit the same minute produce the same PendingIntent.
				// FLAG_UPDATE_CURRENT then replaces the extras, and set replaces the earlier
				// alarm.
				alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);
			}
			// Adding a calendar day keeps the time at local midnight across daylight-saving
			// changes, which adding 86400000 ms would not.
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
	}

	public static String getAndroidId(Activity activity) {
		return Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static boolean isEmulator(Activity activity) {
		// A heuristic that returns true when any build field matches a common emulator marker. A
		// real device with such values would also return true.
		return Build.FINGERPRINT.startsWith("generic")
				|| Build.FINGERPRINT.startsWith("unknown")
				|| Build.MODEL.contains("google_sdk")
				|| Build.MODEL.contains("Emulator")
				|| Build.MODEL.contains("Android SDK built for")
				|| Build.MANUFACTURER.contains("Genymotion")
				|| Build.HARDWARE.equals("goldfish")
				|| Build.HARDWARE.equals("ranchu")
				|| (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
				|| "google_sdk".equals(Build.PRODUCT);
	}
}
