/*
 * Builds an AlertDialog from the fields that the dialog() factory fills in, then reports to the
 * listener only when the dialog is dismissed. The click handler only records whether OK was
 * pressed, so every way out reaches the listener through one path, onDismiss. With no listener,
 * nothing is reported.
 */
package game.kemco.billing;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

/**
 * The shop's message dialogs. A confirm dialog reports onPositiveButton(id) for OK; any other way
 * out of a dialog, and the one button of a message, reports onNegativeButton(id).
 */
public class SyronorDialogFragment extends DialogFragment {
    public interface SyronorDialogListener {
        void onPositiveButton(int id);

        void onNegativeButton(int id);
    }

    private int id;
    private String title;
    private String message;
    private boolean confirm;
    private SyronorDialogListener listener;
    /**
     * Stays false unless OK on a confirm dialog is pressed. A button click dismisses an
     * AlertDialog after its handler runs, so onDismiss always reads the final value.
     */
    private boolean positive = false;

    /**
     * The fields are assigned directly rather than through a fragment arguments Bundle.
     */
    public static SyronorDialogFragment dialog(int id, String title, String message, boolean confirm, SyronorDialogListener listener) {
        SyronorDialogFragment dialog = new SyronorDialogFragment();
        dialog.id = id;
        dialog.title = title;
        dialog.message = message;
        dialog.confirm = confirm;
        dialog.listener = listener;
        return dialog;
    }

    /** A message for the activity, which hears its button when it is a listener. */
    public static void showDialog(int id, String message, FragmentActivity activity) {
        // An activity that does not implement the listener gets a null listener, so onDismiss
        // returns without reporting.
        SyronorDialogListener listener = (activity instanceof SyronorDialogListener) ? (SyronorDialogListener) activity : null;
        // commitAllowingStateLoss adds the dialog even after the activity has saved its state,
        // where a plain commit would throw IllegalStateException.
        activity.getSupportFragmentManager().beginTransaction()
                .add(dialog(id, "", message, false, listener), null)
                .commitAllowingStateLoss();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setMessage(message);
        // A null or empty title, such as the "" that showDialog passes, leaves the dialog without
        // a title.
        if (title != null && !title.equals("")) {
            builder.setTitle(title);
        }
        if (confirm) {
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface d, int which) {
                    positive = true;
                }
            });
            // The Cancel button has no handler, but it still dismisses the dialog, which leaves
            // positive false and so reports onNegativeButton.
            builder.setNegativeButton(android.R.string.cancel, null);
        } else {
            builder.setPositiveButton(android.R.string.ok, null);
        }
        return builder.create();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener == null) {
            return;
        }
        if (positive) {
            listener.onPositiveButton(id);
        } else {
            listener.onNegativeButton(id);
        }
    }
}
