/*
 * Tests the consent screen against the stub server, which serves the consent and privacy policy
 * pages along with their version lists. start builds ConsentActivity and waits until its initFlag
 * field, read by reflection, turns true, meaning both pages have been requested. bridge calls a
 * method on the page's JavaScript interface the way the page would. Tests then check the stored
 * versions, pages and consent state in consentSaveData, the page each WebView loaded, and which
 * activity was started or finished. The class runs in French, which the version lists do not
 * include, so English is the page expected; tearDown restores the server's consent versions that
 * one test changes.
 */
package game.kemco.eula2;

import static game.Host.field;
import static game.Host.server;
import static game.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.unity3d.player.UnityPlayerActivity;

import game.kemco.eula.R;

import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "fr")
public class ConsentActivityTest {
    private StubServer server;
    /**
     * Kept so that tearDown can undo a test that sets newer consent versions on the server.
     */
    private String consentVersions;

    @Before
    public void setUp() throws Exception {
        server = server();
        consentVersions = server.consentVersions;
    }

    @After
    public void tearDown() {
        server.consentVersions = consentVersions;
    }

    /** Started from the launcher, once both pages have been asked for. */
    private static ConsentActivity start() throws Exception {
        final ConsentActivity activity = Robolectric.buildActivity(ConsentActivity.class).setup().get();
        waitFor(() -> (Boolean) field(activity, "initFlag"));
        return activity;
    }

    private static String shownPage(Activity activity, int webview) {
        // Reads the data of the last loadDataWithBaseURL call, which is how both screens show
        // their stored pages.
        return shadowOf((WebView) activity.findViewById(webview)).getLastLoadDataWithBaseURL().data;
    }

    /** What the page's JavaScript calls on the "syronorEulaAndroid" bridge. */
    private static void bridge(ConsentActivity activity, String method) throws Exception {
        Object bridge = shadowOf((WebView) activity.findViewById(R.id.consent_webview)).getJavascriptInterface("syronorEulaAndroid");
        Method m = bridge.getClass().getMethod(method, String.class);
        m.setAccessible(true);
        // Every bridge call passes "agree=1", which is exactly what GetConsentState returns after
        // Agree.
        m.invoke(bridge, "agree=1");
    }

    @Test
    @Config(qualifiers = "ja")
    public void firstStartStoresBothPagesAndShowsTheDeviceLanguage() throws Exception {
        ConsentActivity activity = start();
        // Versions are stored as a comma list of number_locale pairs, one per language.
        assertEquals("3_en,2_ja", consentSaveData.GetConsentVersion(activity));
        assertEquals("2_en,2_ja", consentSaveData.GetPPVersion(activity));
        assertTrue(consentSaveData.GetConsentPage(activity, "en").contains("Before you play"));
        // Each stored page begins with a marker comment naming its file.
        assertTrue(consentSaveData.GetPPPage(activity, "ja").startsWith("<!--eula_ja.html-->"));
        assertTrue(shownPage(activity, R.id.consent_webview).contains("ご利用の前に"));
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void simplifiedChineseWithOnlyTraditionalStoredFallsBackToEnglish() throws Exception {
        Activity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // Uses the game activity as context to save a consent version for traditional Chinese
        // only; a simplified Chinese device then gets the English page.
        new consentSaveData(game).SaveConsentFormVersion("1_zh-Hant");
        assertTrue(shownPage(start(), R.id.consent_webview).contains("Before you play"));
    }

    @Test
    public void agreeStoresConsentOpensTheGameAndTheNextStartGoesStraightThere() throws Exception {
        ConsentActivity activity = start();
        assertTrue(shownPage(activity, R.id.consent_webview).contains("Before you play"));
        bridge(activity, "Agree");
        assertEquals("agree=1", new consentSaveData(activity).GetConsentState("en"));
        // Agreeing starts the game activity and finishes; a second start finds consent stored and
        // goes straight to the game.
        assertEquals(UnityPlayerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        ConsentActivity again = start();
        assertEquals(UnityPlayerActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void disagreeCloses() throws Exception {
        ConsentActivity activity = start();
        bridge(activity, "Disagree");
        assertTrue(activity.isFinishing());
        assertFalse(new consentSaveData(activity).GetConsent("en"));
    }

    @Test
    public void offlineFirstStartShowsTheErrorDialogThatCloses() throws Exception {
        // Without the port property requests have nowhere to go, so the first start shows
        // err_not_access and OK on it finishes the activity.
        System.clearProperty("stubserver.port");
        ConsentActivity activity = start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.err_not_access), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backOnlyShowsTheToast() throws Exception {
        ConsentActivity activity = start();
        // onKeyDown returns true for back, showing the toast without finishing.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(activity.getString(R.string.toast_mes_backkey), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void privacyPolicyLinkOpensTheStoredPageWhichCloses() throws Exception {
        ConsentActivity activity = start();
        bridge(activity, "Viewprivacypolicy");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Building EulaActivity2 from the started intent loads the stored privacy page, and its
        // close button finishes it.
        EulaActivity2 pp = Robolectric.buildActivity(EulaActivity2.class, intent).setup().get();
        assertTrue(shownPage(pp, R.id.eula_webview).contains("We keep your game data"));
        pp.findViewById(R.id.eula_bt_close).performClick();
        assertTrue(pp.isFinishing());
    }

    @Test
    public void resetFromTheGameClearsConsentAndReopensTheConsentScreen() throws Exception {
        bridge(start(), "Agree");
        Activity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        ConsentActivity.showchoiceDialogView(game);
        // The neutral button clears the stored consent and reopens the consent screen with
        // SYRONOR_RESET set to true.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        waitFor(() -> true);

        assertFalse(new consentSaveData(game).GetConsent("en"));
        Intent reopen = shadowOf(game).getNextStartedActivity();
        assertEquals(ConsentActivity.class.getName(), reopen.getComponent().getClassName());
        assertTrue(reopen.getBooleanExtra("SYRONOR_RESET", false));

        ConsentActivity.showResetConsentMessage(game);
        assertEquals(game.getString(R.string.consent_reset_form_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void newerVersionOnTheServerDropsThatLocalesConsent() throws Exception {
        bridge(start(), "Agree");
        // Raising only the English version drops the stored English consent, so the screen stays
        // open and shows the English page again; the Japanese entry is unchanged.
        server.consentVersions = "4_en,2_ja";
        ConsentActivity activity = start();
        assertEquals("4_en,2_ja", consentSaveData.GetConsentVersion(activity));
        assertFalse(activity.isFinishing());
        assertTrue(shownPage(activity, R.id.consent_webview).contains("Before you play"));
    }

    @Test
    public void updateRules() throws Exception {
        ConsentActivity activity = start();
        // A page_ver value with no locale suffix leaves the stored versions as they were.
        activity.update("page_ver=99999999\n", "eula_ver=99999999\n");
        assertEquals("3_en,2_ja", consentSaveData.GetConsentVersion(activity));

        // New locales are appended after the existing ones. The German page is cut from its marker
        // through the end marker, newline included, with the trailing text dropped. Italian has no
        // marker block, so an empty page is stored for it.
        activity.update("page_ver=1_de,1_it\n<!--eula_agreement_confirmation_de.html-->\nHallo\n<!--end-->\nrest\n", "");
        assertEquals("3_en,2_ja,1_de,1_it", consentSaveData.GetConsentVersion(activity));
        assertEquals("<!--eula_agreement_confirmation_de.html-->\nHallo\n<!--end-->\n", consentSaveData.GetConsentPage(activity, "de"));
        assertEquals("", consentSaveData.GetConsentPage(activity, "it"));
    }
}
