// Stand-in for Unity's player, which is not rebuilt here: UnitySendMessage logs what the game
// object would receive, under the tag UnitySendMessage.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
	
	public static Activity currentActivity;
	
	public static void UnitySendMessage(String gameObject, String methodName, String message) {
		Log.i("UnitySendMessage", gameObject + "." + methodName + " " + message);
	}
}
