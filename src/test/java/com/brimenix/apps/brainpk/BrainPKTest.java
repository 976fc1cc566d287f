/*
 * Robolectric tests that start the app from its launch intent, drive MainActivity and MiPushUtils
 * as the game and the push service would, and check what reaches the game object GlobalObj. That
 * traffic is read back from log lines tagged UnitySendMessage, and lifecycle events from lines
 * tagged Unity.BrainPK. Under Robolectric, broadcasts and posted work run only when the main
 * looper is idled, so every read of GlobalObj traffic goes through sent, which idles the looper
 * first. setUp resets MiPushUtils's static context before each test. HostExample in the same
 * package also uses the static helpers launch and sent.
 */
package com.brimenix.apps.brainpk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/**
 * RobolectricTestRunner builds the application from the app's manifest, so the launch intent and
 * the manifest receiver resolve as they would on a device.
 */
@RunWith(RobolectricTestRunner.class)
public class BrainPKTest {
	
	/**
	 * The application Robolectric created for the current test; each test gets a new one.
	 */
	private Application app;
	
	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// MiPushUtils keeps the first context of the process; each test has an application of its own.
		Field context = MiPushUtils.class.getDeclaredField("context");
		context.setAccessible(true);
		// A static field takes a null target, so this clears the value for the whole class.
		context.set(null, null);
		// Robolectric ran onCreate before setUp, while the old context was still set, so it is run
		// again by hand after the reset.
		app.onCreate();
	}
	
	/** Starts MainActivity as the launcher does, with the push message of a tapped notification, if any. */
	static ActivityController<MainActivity> launch(Application app, MiPushMessage message) {
		// Resolves the manifest's launcher entry; the next assertion fails if that entry is not
		// MainActivity.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		if (message != null) {
			// Same key as PushMessageReceiver.KEY_MESSAGE, which is where a tapped notification's
			// message is expected.
			intent.putExtra("key_message", message);
		}
		// setup() runs create, start, postCreate, resume and makes the activity visible.
		return Robolectric.buildActivity(MainActivity.class, intent).setup();
	}
	
	/** What GlobalObj.method received, as the Unity stand-in logs it. */
	static List<String> sent(String method) {
		// Delivers pending broadcasts and posted calls first, so results sent asynchronously are
		// logged before the log is read.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnitySendMessage")) {
			if (item.msg.startsWith("GlobalObj." + method + " ")) {
				// Strips "GlobalObj." (10 characters), the method name and one space; for
				// receivePush that is 10 + 11 + 1 = 22 characters, leaving only the JSON payload.
				messages.add(item.msg.substring(method.length() + 11));
			}
		}
		return messages;
	}
	
	/**
	 * A message with category, description and topic left null; the tests rely on those nulls
	 * being absent from the JSON.
	 */
	private static MiPushMessage message() {
		MiPushMessage message = new MiPushMessage();
		message.setAlias("player-1");
		message.setMessageId("m1");
		message.setTitle("Duel");
		message.setContent("A rival waits");
		message.setNotifyId(7);
		message.setPassThrough(1);
		return message;
	}
	
	private static JSONObject only(List<String> messages) throws Exception {
		// Fails with the whole list as its message unless exactly one payload was sent.
		assertEquals(messages.toString(), 1, messages.size());
		return new JSONObject(messages.get(0));
	}
	
	/**
	 * Joins every Unity.BrainPK log line with newlines, so tests can search for lifecycle names in
	 * one string.
	 */
	private static String logged() {
		StringBuilder log = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity.BrainPK")) {
			log.append(item.msg).append('\n');
		}
		return log.toString();
	}
	
	@Test
	public void startCreatesTheApplicationAndLaunchesMainActivity() {
		assertTrue(app instanceof BrainPKApplication);
		ActivityController<MainActivity> controller = launch(app, null);
		// setup() resumed the activity, yet no onResume line is logged on the first launch; only a
		// later resume writes one.
		assertTrue(logged().contains("onCreate"));
		assertFalse(logged().contains("onResume"));
		controller.pause().resume();
		assertTrue(logged().contains("onResume"));
		// Without a message in the launch intent, nothing goes to receivePush.
		assertTrue(sent("receivePush").isEmpty());
	}
	
	@Test
	public void tappedNotificationSendsItsMessageToReceivePush() throws Exception {
		ActivityController<MainActivity> controller = launch(app, message());
		JSONObject obj = only(sent("receivePush"));
		assertEquals("player-1", obj.getString("alias"));
		assertEquals("m1", obj.getString("messageId"));
		assertEquals(7, obj.getInt("notifyId"));
		assertEquals(1, obj.getInt("passThrough"));
		// category was never set, so a null field is left out of the JSON instead of being written
		// as null.
		assertFalse(obj.has("category"));
		
		MiPushMessage tapped = message();
		tapped.setMessageId("m2");
		// A second tap while the activity runs arrives through onNewIntent, not a new launch.
		controller.pause().newIntent(new Intent().putExtra("key_message", tapped)).resume();
		// Index 1, because the log still holds the launch message at index 0.
		assertEquals("m2", new JSONObject(sent("receivePush").get(1)).getString("messageId"));
		// Unlike a plain pause and resume, a resume that follows a new intent with a message
		// writes no onResume line.
		assertFalse(logged().contains("onResume"));
	}
	
	@Test
	public void pushedMessageReachesRecvMessageThroughTheManifestReceiver() throws Exception {
		MiPushMessage message = message();
		message.setTopic("news");
		// Limiting the broadcast to the app's own package means it reaches the receiver declared
		// in the manifest, and a MiPushMessage there goes to onReceiveMessage.
		app.sendBroadcast(new Intent(PushMessageReceiver.ACTION).setPackage(app.getPackageName()).putExtra(PushMessageReceiver.KEY_MESSAGE, message));
		JSONObject obj = only(sent("recvMessage"));
		assertEquals("news", obj.getString("topic"));
		assertEquals("A rival waits", obj.getString("content"));
		assertFalse(obj.has("category"));
		assertFalse(obj.has("description"));
	}
	
	@Test
	public void registrationFromTheGame() throws Exception {
		// A non-empty app id and key give resultCode 0; the register result arrives through
		// recvMessage, not as a return value.
		MiPushUtils.registerPush("2882303761517000000", "5171700000000");
		JSONObject obj = only(sent("recvMessage"));
		assertEquals("register", obj.getString("command"));
		assertEquals(0, obj.getLong("resultCode"));
		// The single argument of the register result is the registration id that getRegId reports.
		assertEquals(MiPushUtils.getRegId(), obj.getJSONArray("arguments").getString(0));
		MiPushUtils.unregisterPush();
		assertNull(MiPushUtils.getRegId());
	}
	
	@Test
	public void aliasesFromTheGame() throws Exception {
		// Each call produces one recvMessage result, so three calls give three payloads in call
		// order.
		MiPushUtils.setAlias("b", null);
		MiPushUtils.setAlias("a", null);
		MiPushUtils.unsetAlias("b", null);
		// After removing "b", only "a" remains.
		assertEquals(Arrays.asList("a"), MiPushUtils.getAllAlias());
		List<String> results = sent("recvMessage");
		assertEquals(3, results.size());
		JSONObject obj = new JSONObject(results.get(2));
		assertEquals("unset-alias", obj.getString("command"));
		assertEquals("b", obj.getJSONArray("arguments").getString(0));
	}
	
	@Test
	public void topicsFromTheGame() throws Exception {
		MiPushUtils.subscribe("news", null);
		MiPushUtils.subscribe("duels", null);
		MiPushUtils.unsubscribe("news", null);
		// The topic list reflects both subscribes and the unsubscribe.
		assertEquals(Arrays.asList("duels"), MiPushUtils.getAllTopic());
		assertEquals(3, sent("recvMessage").size());
	}
	
	@Test
	public void acceptHoursFromTheGameReportArgumentsInOrder() throws Exception {
		MiPushUtils.pausePush(null);
		MiPushUtils.resumePush(null);
		MiPushUtils.setAcceptTime(8, 30, 22, 0, null);
		List<String> results = sent("recvMessage");
		assertEquals(3, results.size());
		// resumePush reports the full day, 00:00 to 23:59, as two arguments.
		assertEquals("[\"00:00\",\"23:59\"]", new JSONObject(results.get(1)).getJSONArray("arguments").toString());
		// Hours and minutes are zero-padded to two digits: 8,30 and 22,0 become "08:30" and
		// "22:00".
		assertEquals("[\"08:30\",\"22:00\"]", new JSONObject(results.get(2)).getJSONArray("arguments").toString());
	}
	
	@Test
	public void notificationsFromTheGame() {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification.Builder(app).setSmallIcon(android.R.drawable.sym_def_app_icon).build();
		manager.notify(1, notification);
		manager.notify(2, notification);
		// Cancels only id 1, leaving notification 2 showing.
		MiPushUtils.clearNotification(1);
		assertEquals(1, shadowOf(manager).size());
		MiPushUtils.clearNotification();
		assertEquals(0, shadowOf(manager).size());
		
		// The "mipush" preferences file is where the local notification type and clicked ids are
		// checked.
		SharedPreferences prefs = app.getSharedPreferences("mipush", Context.MODE_PRIVATE);
		MiPushUtils.setLocalNotificationType(3);
		assertEquals(3, prefs.getInt("notifyType", -1));
		MiPushUtils.clearLocalNotificationType();
		assertFalse(prefs.contains("notifyType"));
		MiPushUtils.reportMessageClicked("m1");
		// Clicked message ids are kept as a string set.
		assertTrue(prefs.getStringSet("clicked", null).contains("m1"));
	}
	
	@Test
	public void headPictureIsCroppedWrittenAndSent() {
		MainActivity activity = launch(app, null).get();
		ShadowActivity shadow = shadowOf(activity);
		File head = new File(Environment.getExternalStorageDirectory(), "head.jpg");
		
		Intent pick = new Intent(Intent.ACTION_PICK);
		// The test starts the pick itself with request code 1, so its result comes back to
		// MainActivity's onActivityResult.
		activity.startActivityForResult(pick, 1);
		Uri picked = Uri.parse("content://media/external/images/media/1");
		shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
		ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
		// A pick result is answered with a crop request, code 4, on the picked URI: square, 256 by
		// 256 pixels, and returning the bitmap in the result.
		assertEquals(4, crop.requestCode);
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(picked, crop.intent.getData());
		assertEquals(1, crop.intent.getIntExtra("aspectX", 0));
		assertEquals(1, crop.intent.getIntExtra("aspectY", 0));
		assertEquals(256, crop.intent.getIntExtra("outputX", 0));
		assertEquals(256, crop.intent.getIntExtra("outputY", 0));
		assertTrue(crop.intent.getBooleanExtra("return-data", false));
		
		Bitmap bitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
		shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", bitmap));
		// A bitmap in the crop result is written to head.jpg on external storage, and that path is
		// sent to takeHeadImage.
		assertEquals(Arrays.asList(head.getPath()), sent("takeHeadImage"));
		assertTrue(head.length() > 0);
	}
	
	@Test
	public void headPictureBranches() {
		MainActivity activity = launch(app, null).get();
		ShadowActivity shadow = shadowOf(activity);
		File head = new File(Environment.getExternalStorageDirectory(), "head.jpg");
		
		Intent camera = new Intent("android.media.action.IMAGE_CAPTURE");
		// Request code 2 is treated as a camera result; null data still leads to a crop.
		activity.startActivityForResult(camera, 2);
		shadow.receiveResult(camera, Activity.RESULT_OK, null);
		ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
		// With no data, the crop works on head.jpg itself.
		assertEquals(Uri.fromFile(head), crop.intent.getData());
		
		// A crop result without extras writes nothing but still sends the path.
		shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		assertEquals(Arrays.asList(head.getPath()), sent("takeHeadImage"));
		assertFalse(head.exists());
		// One with extras but no bitmap writes and sends nothing.
		shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("outputX", 256));
		// Still one payload: the earlier one, none added by this result.
		assertEquals(1, sent("takeHeadImage").size());
		
		// A gallery pick with no data asks for no crop.
		Intent pick = new Intent(Intent.ACTION_PICK);
		activity.startActivityForResult(pick, 1);
		// A cancelled result with null data.
		shadow.receiveResult(pick, Activity.RESULT_CANCELED, null);
		// The last activity started for a result is still the pick, so no crop was started.
		assertEquals(pick, shadow.getNextStartedActivityForResult().intent);
	}
}
