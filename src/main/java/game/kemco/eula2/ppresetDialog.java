package game.kemco.eula2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import game.kemco.eula.R;
import game.kemco.utility.system;

/**
 * The choice the game offers from its settings: view the stored privacy policy, reset the
 * consent, or cancel.
 */
public class ppresetDialog {
	private Activity activity;

	public ppresetDialog(Activity activity) {
		this.activity = activity;
	}

	public AlertDialog choiceDialogView() {
		return new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
		.setPositiveButton(R.string.pp_view_button, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// the page of the device language, else en, else ja, as the consent screen picks
				String language = system.getSystemLocal(activity).getLanguage();
				if (consentSaveData.GetPPPage(activity, language).equals("")) {
					language = consentSaveData.GetPPPage(activity, "en").equals("") ? "ja" : "en";
				}
				EulaActivity2.showPrivacyPolicy(activity, consentSaveData.GetPPPage(activity, language), language);
			}
		})
		.setNeutralButton(R.string.consent_reset_button, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				ConsentActivity.showResetConsentForm(activity);
			}
		})
		.setNegativeButton(android.R.string.cancel, null)
		.show();
	}
}
