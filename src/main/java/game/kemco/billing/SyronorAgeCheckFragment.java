package game.kemco.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import game.kemco.billing.common.http.httpres;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Locale;

/**
 * The age check before buying: the publisher's server gives the age brackets with the most points
 * each may buy a month (0 = no limit); the one the user chooses becomes the monthly limit.
 */
public class SyronorAgeCheckFragment extends DialogFragment {
    private static final String AGE_CHECK_URL = "https://shop.example/app/item/agecheck.php";

    public interface AgeCheckJsonCallback {
        void callback(AgeCheckObject object);
    }

    /** The dialog title and the brackets, in order. */
    public static class AgeCheckObject {
        public String title;
        public String[] labels;
        public int[] limits;

        AgeCheckObject(JSONObject json) throws Exception {
            title = json.getString("title");
            JSONArray brackets = json.getJSONArray("brackets");
            labels = new String[brackets.length()];
            limits = new int[brackets.length()];
            for (int i = 0; i < brackets.length(); i++) {
                labels[i] = brackets.getJSONObject(i).getString("label");
                limits[i] = brackets.getJSONObject(i).getInt("limit");
            }
        }
    }

    private AgeCheckObject object;
    private Runnable onConfirm;
    private Runnable onCancel;

    /**
     * Fetches the brackets off the UI thread and hands them to the callback on it. When they
     * cannot be had, the shop shows its JSON error dialog, whose button closes it.
     */
    public static void getAgeCheckJson(final FragmentActivity activity, final AgeCheckJsonCallback callback) {
        String url = AGE_CHECK_URL + "?pname=" + activity.getPackageName() + "&lang=" + Locale.getDefault().getLanguage();
        new httpres(activity, url, false) {
            @Override
            public void dataLoad(String data) {
                AgeCheckObject object;
                try {
                    object = new AgeCheckObject(new JSONObject(data));
                } catch (Exception e) {
                    if (activity instanceof SyronorBillingBaseActivity) {
                        ((SyronorBillingBaseActivity) activity).removeProgress();
                    }
                    SyronorDialogFragment.showDialog(SyronorBillingBaseActivity.DIALOG_JSON_ERROR,
                            activity.getString(R.string.kbt_error_access_error), activity);
                    return;
                }
                callback.callback(object);
            }
        }.execute();
    }

    /** The bracket choice; choosing stores its limit, then runs onConfirm. */
    public static SyronorAgeCheckFragment dialog(Activity activity, AgeCheckObject object, Runnable onConfirm, Runnable onCancel) {
        SyronorAgeCheckFragment dialog = new SyronorAgeCheckFragment();
        dialog.object = object;
        dialog.onConfirm = onConfirm;
        dialog.onCancel = onCancel;
        // without a way back the user has to choose
        dialog.setCancelable(onCancel != null);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(object.title)
                .setItems(object.labels, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int which) {
                        SyronorBilling.setMonthlyLimit(getActivity(), object.limits[which]);
                        if (onConfirm != null) {
                            onConfirm.run();
                        }
                    }
                })
                .create();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        if (onCancel != null) {
            onCancel.run();
        }
    }
}
