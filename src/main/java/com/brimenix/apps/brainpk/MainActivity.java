/*
 * Hosts the Unity player and forwards two kinds of events to the Unity object GlobalObj. Push
 * messages carried by the launching intent or a new intent become JSON for receivePush. A head
 * image from the gallery or camera goes through the system cropper at 256 by 256 and is saved as
 * head.jpg on external storage. Its path then goes to takeHeadImage.
 */
package com.brimenix.apps.brainpk;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends UnityPlayerActivity {
	
	private static final String TAG = "Unity.BrainPK";
	
	private static final int C_RETURN_GALLERY = 1;
	private static final int C_RETURN_CAMERA = 2;
	private static final int C_CUT_BITMAP = 4;
	
	/**
	 * onCreate and onNewIntent set bits here, and each onResume clears them at its end; after
	 * onNewIntent then onResume the value is 4|2 = 6, so only a lone resume equals 2 and logs.
	 */
	private int flags = 0;
	private final int ON_CREATE = 1;
	private final int ON_RESUME = 2;
	private final int ON_NEWINTENT = 4;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		flags |= ON_CREATE;
		Log.d(TAG, "----->>>>>>> onCreate >> Intent:" + this.getIntent().toString());
		
		tryToGetMiPushMessage(getIntent());
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		flags |= ON_NEWINTENT;
		// getIntent still returns the launching intent because setIntent is not called, so the log
		// shows that intent while the new one is parsed.
		Log.d(TAG, "----->>>>>>> onNewIntent >> Intent:" + this.getIntent().toString());
		
		tryToGetMiPushMessage(intent);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		flags |= ON_RESUME;
		if (flags == ON_RESUME) { // 仅在未经过 onCreate/onNewIntent 的恢复时输出信息
			Log.d(TAG, "----->>>>>>> onResume >> Intent:" + this.getIntent().toString());
		}
		flags = 0;
	}
	
	/**
	 * Reads a MiPushMessage stored under key_message and does nothing when it is absent; it copies
	 * the same eleven fields as MiPushMessageReceiver.onReceiveMessage but targets receivePush.
	 */
	private void tryToGetMiPushMessage(Intent intent) {
		try {
			MiPushMessage pushMessage = (MiPushMessage)intent.getSerializableExtra("key_message");
			
			if (pushMessage != null) {
				Log.d(TAG, "----->>>>>>> message:" + pushMessage.toString());
				
				JSONObject obj = new JSONObject();
				obj.put("alias", pushMessage.getAlias());
				obj.put("category", pushMessage.getCategory());
				obj.put("content", pushMessage.getContent());
				obj.put("description", pushMessage.getDescription());
				obj.put("messageId", pushMessage.getMessageId());
				obj.put("title", pushMessage.getTitle());
				obj.put("topic", pushMessage.getTopic());
				obj.put("messageType", pushMessage.getMessageType());
				obj.put("notifyId", pushMessage.getNotifyId());
				obj.put("notifyType", pushMessage.getNotifyType());
				obj.put("passThrough", pushMessage.getPassThrough());
				
				UnityPlayer.UnitySendMessage("GlobalObj", "receivePush", obj.toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * return-data makes the cropper hand the 1:1, 256 by 256 bitmap back in the result extras
	 * under data, and the result arrives as C_CUT_BITMAP.
	 */
	private void startCrop(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");	
		intent.putExtra("crop", "true"); //设置允许裁剪
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 256);
		intent.putExtra("outputY", 256);
		intent.putExtra("return-data", true);	
		startActivityForResult(intent, C_CUT_BITMAP);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode picks the branch; resultCode is read only for the camera, which returns no data.
		switch (requestCode) {
		case C_RETURN_GALLERY:
			Log.i(TAG, "相册，开始裁剪");
			Log.i(TAG, "相册 [ " + data + " ]");
			// This branch ignores resultCode, and a null result intent ends the flow without
			// cropping.
			if (data != null) {
				startCrop(data.getData());
			}
			break;
		case C_RETURN_CAMERA:
			Log.i(TAG, "相机, 开始裁剪");
			// The camera returns no data, so the photo is read from this fixed path, which the
			// crop result later overwrites.
			File temp = new File(Environment.getExternalStorageDirectory(), "head.jpg");
			if (resultCode == RESULT_OK) {
				startCrop(Uri.fromFile(temp));
			}
			break;
		case C_CUT_BITMAP:
			Log.i(TAG, "图片裁剪成功");
			Log.i(TAG, "裁剪以后 [ " + data + " ]");
			if (data != null) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					Bitmap photo = extras.getParcelable("data");
					if (photo == null) {
						return;
					}
					File fImage = new File(Environment.getExternalStorageDirectory(), "head.jpg");
					try {
						if (fImage.exists()) {
							fImage.delete();
						}
						FileOutputStream oStream = new FileOutputStream(fImage);
						try {
							// Compresses as JPEG at quality 85; the finally closes the stream even
							// if compress or flush throws, and the outer catch then skips the
							// Unity callback.
							photo.compress(Bitmap.CompressFormat.JPEG, 85, oStream);
							oStream.flush();
						} finally {
							oStream.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
						return;
					}
					
				}
				// Also sent when extras were null and no file was written, but not when the bitmap is
				// missing or writing it failed.
				UnityPlayer.UnitySendMessage("GlobalObj", "takeHeadImage", Environment.getExternalStorageDirectory() + "/head.jpg");
			}
			break;
		default:
			break;
		}
	}
    
    

}
