package game.kemco.utility;

import android.util.Log;

/**
 * Debug output of the kemco libraries.
 */
public class DebugLog {
	public static void Log(String tag, String message) {
		Log.d(tag, message);
	}
}
