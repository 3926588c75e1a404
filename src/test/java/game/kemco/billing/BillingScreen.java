/*
 * Drives the billing activity under Robolectric the way the game and a user would, so that tests
 * can assert on what the screen shows. The constructor points the static purchase callback at the
 * told list. setMarket edits the package meta-data that open's activity later reads. open makes
 * sure the stub server is up, starts the activity with the game class name and the optional item
 * codes, and keeps the controller so tests can pause and resume it. The remaining helpers find the
 * latest showing dialog of a type to pick an age bracket, read the message or press OK, read list
 * rows and the action bar title, and tap rows.
 */
package game.kemco.billing;

import static game.Host.server;
import static game.Host.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Drives the point shop as the game and the user do. */
class BillingScreen {
    /**
     * Each callback appends "success code" or "failed code" in order, so tests compare
     * told.toString() with strings such as "[success point_500]".
     */
    final List<String> told = new ArrayList<String>();
    ActivityController<SyronorBillingBaseActivity> controller;
    SyronorBillingBaseActivity activity;

    BillingScreen() {
        // The callback is a static field, so a newer BillingScreen takes over reporting from any
        // earlier one; a test that opens a second screen reads the second one's list.
        SyronorBilling.callback = new SyronorBilling.BillingCallback() {
            public void onBillingSuccess(String itemCode) {
                told.add("success " + itemCode);
            }

            public void onBillingFailed(String itemCode) {
                told.add("failed " + itemCode);
            }
        };
    }

    /** The market the manifest's meta-data names, as a test sets it. */
    static void setMarket(int market) throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
        // Writes into Robolectric's mutable package info, so the int is present in the
        // application's meta-data when the activity reads it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putInt(SyronorBilling.META_MARKET, market);
    }

    /** Opens the shop as the game does; no items = restore only. */
    SyronorBillingBaseActivity open(String... items) throws Exception {
        // Gets the stub server running before the activity makes its first request.
        server();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SyronorBillingBaseActivity.class);
        intent.putExtra("CLASS_NAME", "com.unity3d.player.UnityPlayerActivity");
        // Leaving out ITEM_ID is what puts the activity in restore-only mode.
        if (items.length > 0) {
            intent.putExtra("ITEM_ID", items);
        }
        controller = Robolectric.buildActivity(SyronorBillingBaseActivity.class, intent).setup();
        activity = controller.get();
        waitFor(() -> true);
        return activity;
    }

    /**
     * Walks every fragment and keeps the last one of the type whose dialog is showing, so a
     * dismissed dialog is skipped; the result is null when none is showing.
     */
    private <T extends DialogFragment> T latest(Class<T> type) {
        T found = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()) {
                found = type.cast(f);
            }
        }
        return found;
    }

    /** Chooses the nth age bracket once the age dialog is up. */
    void chooseAge(int bracket) throws Exception {
        waitFor(() -> latest(SyronorAgeCheckFragment.class) != null);
        // The bracket is a 0-based index into the dialog's item list; choosing 0 sets a monthly
        // limit of 500 in the web market test.
        shadowOf((AlertDialog) latest(SyronorAgeCheckFragment.class).getDialog()).clickOnItem(bracket);
        waitFor(() -> true);
    }

    ListView list() throws Exception {
        // The list view exists only after the age check, so this waits for it to be inflated.
        waitFor(() -> activity.findViewById(R.id.kb_listview1) != null);
        return (ListView) activity.findViewById(R.id.kb_listview1);
    }

    /** Title, price and detail of a row. */
    String row(int position) throws Exception {
        // Passing null as the convert view builds a fresh row, giving text such as "100 points |
        // ¥120 | For revives and items".
        View row = list().getAdapter().getView(position, null, list());
        return ((TextView) row.findViewById(R.id.kb_sku_row_textview1)).getText() + " | "
                + ((TextView) row.findViewById(R.id.kb_sku_row_textview2)).getText() + " | "
                + ((TextView) row.findViewById(R.id.kb_sku_row_textview3)).getText();
    }

    void tap(int position) throws Exception {
        ListView list = list();
        // A null view is allowed here; the position doubles as the row id.
        list.performItemClick(null, position, position);
        waitFor(() -> true);
    }

    /** The message of the shop dialog that is showing, or null. */
    String message() throws Exception {
        waitFor(() -> true);
        SyronorDialogFragment dialog = latest(SyronorDialogFragment.class);
        // A null result lets tests assert that no shop dialog appeared.
        return dialog == null ? null : shadowOf((AlertDialog) dialog.getDialog()).getMessage().toString();
    }

    /** Waits for a shop dialog and gives its message. */
    String awaitMessage() throws Exception {
        waitFor(() -> message() != null);
        return message();
    }

    /** Presses OK on the shop dialog that is showing. */
    void ok() throws Exception {
        // Reading the message first lets pending work settle; the lookup below then needs a dialog
        // to be showing.
        message();
        ((AlertDialog) latest(SyronorDialogFragment.class).getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
    }

    String title() {
        // String.valueOf yields "null" rather than throwing when no title is set.
        return String.valueOf(activity.getSupportActionBar().getTitle());
    }
}
