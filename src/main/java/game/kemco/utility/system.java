package game.kemco.utility;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import java.util.Locale;

/**
 * Device settings the kemco libraries read.
 */
public class system {
	/** The locale the device is set to now. */
	public static Locale getSystemLocal(Context context) {
		Configuration config = context.getResources().getConfiguration();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return config.getLocales().get(0);
		}
		return config.locale;
	}
}
