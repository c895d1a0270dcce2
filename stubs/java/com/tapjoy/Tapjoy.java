/* Stand-in for the Tapjoy ad SDK, which is not served: only what MainActivity calls. */
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Hashtable;

public class Tapjoy {
	public static boolean connect(Context context, String sdkKey, Hashtable<String, Object> connectFlags, TJConnectListener listener) {
		listener.onConnectSuccess();
		return true;
	}

	public static void setGcmSender(String senderId) {
		Log.d("Tapjoy", "GCM sender " + senderId);
	}

	public static void setDebugEnabled(boolean enabled) {
		Log.d("Tapjoy", "debug " + enabled);
	}

	public static void onActivityStart(Activity activity) {
		Log.d("Tapjoy", "start " + activity.getLocalClassName());
	}

	public static void onActivityStop(Activity activity) {
		Log.d("Tapjoy", "stop " + activity.getLocalClassName());
	}
}
