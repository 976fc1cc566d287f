package com.brimenix.apps.brainpk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: does the host's part. Robolectric creates the application from the manifest; this
 * starts MainActivity from the launch intent, then plays the game, the push service and the
 * gallery. The log, with what GlobalObj receives under UnitySendMessage, goes to the console.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
	
	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		Application app = RuntimeEnvironment.getApplication();
		ActivityController<MainActivity> controller = BrainPKTest.launch(app, null);
		
		// The game's scripts.
		MiPushUtils.registerPush("2882303761517000000", "5171700000000");
		MiPushUtils.setAlias("player-1", null);
		MiPushUtils.subscribe("news", null);
		shadowOf(Looper.getMainLooper()).idle();
		
		// The push service: a pushed message, then a tapped notification.
		MiPushMessage message = new MiPushMessage();
		message.setMessageId("m1");
		message.setTitle("Daily duel");
		message.setContent("A rival is waiting");
		message.setNotifyId(7);
		app.sendBroadcast(new Intent(PushMessageReceiver.ACTION).setPackage(app.getPackageName()).putExtra(PushMessageReceiver.KEY_MESSAGE, message));
		shadowOf(Looper.getMainLooper()).idle();
		controller.pause().newIntent(new Intent().putExtra("key_message", message)).resume();
		
		// The game asks for a gallery pick; the gallery and the crop activity answer.
		MainActivity activity = controller.get();
		Intent pick = new Intent(Intent.ACTION_PICK).setType("image/*");
		activity.startActivityForResult(pick, 1);
		ShadowActivity shadow = shadowOf(activity);
		shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		Bitmap head = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
		head.eraseColor(0xff3366cc);
		shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("data", head));
	}
}
