// Stand-in for the Google Mobile Ads SDK (AdMob), which is not served here: only the members the
// game.syronor.kemcoadmob wrappers call. Ads load locally; nothing is fetched.
package com.google.android.gms.ads;

public class AdRequest {
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    private AdRequest() {
    }

    /** True for an AdMob unit id, "ca-app-pub-<digits>/<digits>". */
    public static boolean isValidUnitId(String unitId) {
        return unitId != null && unitId.matches("ca-app-pub-[0-9]+/[0-9]+");
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
