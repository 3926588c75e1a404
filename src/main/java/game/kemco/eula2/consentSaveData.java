package game.kemco.eula2;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * The consent and privacy-policy pages per locale, their version lists, and the consent the user
 * gave per locale, kept in SharedPreferences.
 */
public class consentSaveData {
	private static final String PREF = "SYRONOR_CONSENT";
	private static final String CONSENT_VERSION = "CONSENT_VERSION";
	private static final String PP_VERSION = "PP_VERSION";
	private static final String CONSENT_PAGE = "CONSENT_PAGE_";
	private static final String PP_PAGE = "PP_PAGE_";
	private static final String CONSENT_STATE = "CONSENT_STATE_";
	private static final String RESET_FLAG = "RESET_FLAG";

	private SharedPreferences pref;

	public consentSaveData(Activity activity) {
		pref = prefs(activity);
	}

	private static SharedPreferences prefs(Activity activity) {
		return activity.getSharedPreferences(PREF, Context.MODE_PRIVATE);
	}

	/** "version_locale,version_locale..." of the stored consent pages, "" before the first fetch. */
	public static String GetConsentVersion(Activity activity) {
		return prefs(activity).getString(CONSENT_VERSION, "");
	}
	public static String GetPPVersion(Activity activity) {
		return prefs(activity).getString(PP_VERSION, "");
	}
	public static String GetConsentPage(Activity activity, String locale) {
		return prefs(activity).getString(CONSENT_PAGE + locale, "");
	}
	public static String GetPPPage(Activity activity, String locale) {
		return prefs(activity).getString(PP_PAGE + locale, "");
	}

	/** Drops the consent of every locale. */
	public static void consentStateReset(Activity activity) {
		SharedPreferences p = prefs(activity);
		SharedPreferences.Editor e = p.edit();
		for (Map.Entry<String, ?> entry : p.getAll().entrySet()) {
			if (entry.getKey().startsWith(CONSENT_STATE)) {
				e.remove(entry.getKey());
			}
		}
		e.commit();
	}
	/** Marks that the consent choice is to be asked again at the next start. */
	public static void SaveResetFlagON(Activity activity) {
		prefs(activity).edit().putBoolean(RESET_FLAG, true).commit();
	}

	public void SaveConsentFormVersion(String version) {
		pref.edit().putString(CONSENT_VERSION, version).commit();
	}
	public void SavePPFormVersion(String version) {
		pref.edit().putString(PP_VERSION, version).commit();
	}
	public void SaveConsentFormPage(String text, String locale) {
		pref.edit().putString(CONSENT_PAGE + locale, text).commit();
	}
	public void SavePPFormPage(String text, String locale) {
		pref.edit().putString(PP_PAGE + locale, text).commit();
	}

	/** True once the user agreed for this locale. */
	public boolean GetConsent(String locale) {
		return pref.contains(CONSENT_STATE + locale);
	}
	/** What the page handed over when the user agreed, "" when not agreed. */
	public String GetConsentState(String locale) {
		return pref.getString(CONSENT_STATE + locale, "");
	}
	public void SaveConsentState(String locale, String data) {
		pref.edit().putString(CONSENT_STATE + locale, data == null ? "" : data).commit();
	}
	public void delConsentState(String locale) {
		pref.edit().remove(CONSENT_STATE + locale).commit();
	}
}
