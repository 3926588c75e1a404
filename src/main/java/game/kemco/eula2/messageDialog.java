/*
 * Shows a titled message whose OK button only dismisses it.
 */
package game.kemco.eula2;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * A message with one button that closes it.
 */
public class messageDialog {
	private Activity activity;

	public messageDialog(Activity activity) {
		this.activity = activity;
	}

	public AlertDialog consentDialogView(String title, String message) {
		// show() puts the dialog on screen before returning it.
		return new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
		.setTitle(title)
		.setMessage(message)
		.setPositiveButton(android.R.string.ok, null)
		.show();
	}
}
