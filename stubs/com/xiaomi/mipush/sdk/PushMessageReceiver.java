// Stand-in for the push SDK's receiver: a broadcast with a MiPushMessage in "key_message" goes to
// onReceiveMessage, one with a MiPushCommandMessage there goes to onCommandResult.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

public abstract class PushMessageReceiver extends BroadcastReceiver {
	
	public static final String ACTION = "com.xiaomi.mipush.RECEIVE_MESSAGE";
	public static final String KEY_MESSAGE = "key_message";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Serializable message = intent.getSerializableExtra(KEY_MESSAGE);
		if (message instanceof MiPushMessage) {
			onReceiveMessage(context, (MiPushMessage) message);
		} else if (message instanceof MiPushCommandMessage) {
			onCommandResult(context, (MiPushCommandMessage) message);
		}
	}
	
	public abstract void onReceiveMessage(Context context, MiPushMessage message);
	
	public abstract void onCommandResult(Context context, MiPushCommandMessage message);
}
