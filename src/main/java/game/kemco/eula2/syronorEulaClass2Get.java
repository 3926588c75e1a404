package game.kemco.eula2;

import android.app.Activity;

/**
 * Fetches the privacy-policy page like syronorConsetnGet; an unchanged page answers
 * "eula_ver=99999999". It ends with eula2GetCompleted.
 */
public class syronorEulaClass2Get extends syronorConsetnGet {
	private static final String PP_URL = "https://www.publisher.example/eula/privacypolicy.php";

	public syronorEulaClass2Get(Activity activity, String version) {
		super(activity, PP_URL, version);
	}

	@Override
	protected void completed() {
		eula2GetCompleted();
	}

	public void eula2GetCompleted() {
	}
}
