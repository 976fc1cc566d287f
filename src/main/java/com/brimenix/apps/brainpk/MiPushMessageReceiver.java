/*
 * Receives push SDK callbacks and forwards each one to the Unity object GlobalObj as a JSON string
 * through its recvMessage method. Message callbacks send eleven message fields, and command
 * results send the command name, result code, reason and argument list. Both kinds go to the same
 * Unity method, so only the keys in the JSON, such as command versus messageId, set them apart.
 */
package com.brimenix.apps.brainpk;

import android.content.Context;

import com.unity3d.player.UnityPlayer;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MiPushMessageReceiver extends PushMessageReceiver{
	
	@Override
	public void onReceiveMessage(Context context, MiPushMessage message) {
		try {
			JSONObject obj = new JSONObject();
			obj.put("alias", message.getAlias());
			obj.put("category", message.getCategory());
			obj.put("content", message.getContent());
			obj.put("description", message.getDescription());
			obj.put("messageId", message.getMessageId());
			obj.put("title", message.getTitle());
			obj.put("topic", message.getTopic());
			obj.put("messageType", message.getMessageType());
			obj.put("notifyId", message.getNotifyId());
			obj.put("notifyType", message.getNotifyType());
			obj.put("passThrough", message.getPassThrough());
			
			UnityPlayer.UnitySendMessage("GlobalObj", "recvMessage", obj.toString());
		} catch (JSONException e) {
			// On a JSONException nothing is sent to Unity for this message.
			e.printStackTrace();
		}
	}
	
	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message) {
		try {
			JSONObject obj = new JSONObject();
			obj.put("command", message.getCommand());
			obj.put("resultCode", message.getResultCode());
			obj.put("reason", message.getReason());
			
			// Arguments keep their order in the array; the loop needs getCommandArguments to
			// return a non-null list.
			JSONArray jsonArray = new JSONArray();
			for (String argument : message.getCommandArguments()) {
				jsonArray.put(argument);
			}
			obj.put("arguments", jsonArray);
			
			UnityPlayer.UnitySendMessage("GlobalObj", "recvMessage", obj.toString());
		} catch (JSONException e) {
			// As above, a JSONException means no result is sent to Unity.
			e.printStackTrace();
		}
	}
	
}
