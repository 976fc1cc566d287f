/*
 * Wraps the push client's static API so callers such as Unity pass only plain values, with one
 * application context supplied from a static field. prepare must run before any other method,
 * since each forwards that stored context to MiPushClient; BrainPKApplication calls it at startup.
 * Every method except prepare and handleMessage just forwards its arguments.
 */
package com.brimenix.apps.brainpk;

import android.content.Context;
import android.os.Message;

import com.unity3d.player.UnityPlayer;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

	public class MiPushUtils{
	/**
	 * Application context set by the first prepare call; later calls leave it unchanged.
	 */
	private static Context context;
	public static void prepare(Context context){
		if(MiPushUtils.context == null){
			// Storing the application context rather than an activity keeps the static field from
			// holding an activity; with a null argument it falls back to the current Unity
			// activity, which must exist at that moment.
			MiPushUtils.context = context != null ? context.getApplicationContext() : UnityPlayer.currentActivity.getApplicationContext();
		}
	}
	/**
	 * Ignores its message and always returns true.
	 */
	public static boolean handleMessage (Message msg)
    {

        return true;

    }
	public static void registerPush(String appid, String appkey) {
		MiPushClient.registerPush(MiPushUtils.context, appid, appkey);
	}
	public static void unregisterPush() {
		MiPushClient.unregisterPush(MiPushUtils.context);
	}
	public static void setAlias(String alias, String category){
		MiPushClient.setAlias(MiPushUtils.context, alias, category);
	}
	public static void unsetAlias(String alias, String category){
		MiPushClient.unsetAlias(MiPushUtils.context, alias, category);
	}
	public static void subscribe(String topic, String category){
		MiPushClient.subscribe(MiPushUtils.context, topic, category);
	}
	public static void unsubscribe(String topic, String category){
		MiPushClient.unsubscribe(MiPushUtils.context, topic, category);
	}
	public static void pausePush(String category){
		MiPushClient.pausePush(MiPushUtils.context, category);
	}
	public static void resumePush(String category){
		MiPushClient.resumePush(MiPushUtils.context, category);
	}
	/**
	 * Passes the daily accept window's start and end hours and minutes through unchecked.
	 */
	public static void setAcceptTime(int startHour, int startMin, int endHour, int endMin, String category){
		MiPushClient.setAcceptTime(MiPushUtils.context, startHour, startMin, endHour, endMin, category);
	}
	public static List<String> getAllAlias(){
		return MiPushClient.getAllAlias(MiPushUtils.context);
	}
	public static List<String> getAllTopic(){
		return MiPushClient.getAllTopic(MiPushUtils.context);
	}
	public static void reportMessageClicked(String msgId){
		MiPushClient.reportMessageClicked(MiPushUtils.context, msgId);
	}
	public static void clearNotification(){
		MiPushClient.clearNotification(MiPushUtils.context);
	}
	public static void clearNotification(int notifyId){
		MiPushClient.clearNotification(MiPushUtils.context, notifyId);
	}
	public static void setLocalNotificationType(int notifyType){
		MiPushClient.setLocalNotificationType(MiPushUtils.context, notifyType);
	}
	public static void clearLocalNotificationType(){
		MiPushClient.clearLocalNotificationType(MiPushUtils.context);
	}
	public static String getRegId(){
		return MiPushClient.getRegId(MiPushUtils.context);
	}
}
