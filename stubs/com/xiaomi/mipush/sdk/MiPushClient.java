// Stand-in for the push SDK's client, doing the device's side of each call: it keeps the
// registration id, aliases, topics, accept hours, local notification type and clicked message ids
// in the app's preferences, cancels the app's notifications, and sends each command's result to the
// app's own receiver as a broadcast. The push server is not rebuilt.
package com.xiaomi.mipush.sdk;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

public class MiPushClient {
	
	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("mipush", Context.MODE_PRIVATE);
	}
	
	private static void sendResult(Context context, String command, long resultCode, String reason, String... arguments) {
		Intent intent = new Intent(PushMessageReceiver.ACTION).setPackage(context.getPackageName());
		intent.putExtra(PushMessageReceiver.KEY_MESSAGE, new MiPushCommandMessage(command, resultCode, reason, Arrays.asList(arguments)));
		context.sendBroadcast(intent);
	}
	
	private static void change(Context context, String key, String value, boolean add) {
		Set<String> values = new TreeSet<>(prefs(context).getStringSet(key, Collections.<String>emptySet()));
		if (add) {
			values.add(value);
		} else {
			values.remove(value);
		}
		prefs(context).edit().putStringSet(key, values).apply();
	}
	
	private static List<String> list(Context context, String key) {
		return new ArrayList<>(new TreeSet<>(prefs(context).getStringSet(key, Collections.<String>emptySet())));
	}
	
	public static void registerPush(Context context, String appid, String appkey) {
		if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(appkey)) {
			sendResult(context, "register", 70000001, "app id and app key must not be empty", appid, appkey);
			return;
		}
		String regId = prefs(context).getString("regId", null);
		if (regId == null) {
			// The registration id is a random UUID made on the device and kept until
			// unregisterPush, whereas the SDK gets it from the push server.
			regId = UUID.randomUUID().toString();
			prefs(context).edit().putString("regId", regId).apply();
		}
		sendResult(context, "register", 0, null, regId);
	}
	
	public static void unregisterPush(Context context) {
		prefs(context).edit().remove("regId").apply();
	}
	
	public static String getRegId(Context context) {
		return prefs(context).getString("regId", null);
	}
	
	public static void setAlias(Context context, String alias, String category) {
		change(context, "alias", alias, true);
		sendResult(context, "set-alias", 0, null, alias);
	}
	
	public static void unsetAlias(Context context, String alias, String category) {
		change(context, "alias", alias, false);
		sendResult(context, "unset-alias", 0, null, alias);
	}
	
	public static List<String> getAllAlias(Context context) {
		return list(context, "alias");
	}
	
	public static void subscribe(Context context, String topic, String category) {
		change(context, "topic", topic, true);
		sendResult(context, "subscribe-topic", 0, null, topic);
	}
	
	public static void unsubscribe(Context context, String topic, String category) {
		change(context, "topic", topic, false);
		sendResult(context, "unsubscribe-topic", 0, null, topic);
	}
	
	public static List<String> getAllTopic(Context context) {
		return list(context, "topic");
	}
	
	public static void setAcceptTime(Context context, int startHour, int startMin, int endHour, int endMin, String category) {
		String start = String.format(Locale.US, "%02d:%02d", startHour, startMin);
		String end = String.format(Locale.US, "%02d:%02d", endHour, endMin);
		prefs(context).edit().putString("acceptTime", start + "-" + end).apply();
		sendResult(context, "accept-time", 0, null, start, end);
	}
	
	public static void pausePush(Context context, String category) {
		setAcceptTime(context, 0, 0, 0, 0, category);
	}
	
	public static void resumePush(Context context, String category) {
		setAcceptTime(context, 0, 0, 23, 59, category);
	}
	
	public static void clearNotification(Context context) {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
	}
	
	public static void clearNotification(Context context, int notifyId) {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notifyId);
	}
	
	public static void setLocalNotificationType(Context context, int notifyType) {
		prefs(context).edit().putInt("notifyType", notifyType).apply();
	}
	
	public static void clearLocalNotificationType(Context context) {
		prefs(context).edit().remove("notifyType").apply();
	}
	
	public static void reportMessageClicked(Context context, String msgId) {
		change(context, "clicked", msgId, true);
	}
}
