/*
 * Builds a one-button alert dialog from a title and message passed through newInstance. Both
 * values are stored in the arguments Bundle rather than in fields, so the framework can rebuild
 * the dialog from the same values after a configuration change.
 */
package app.belravan;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Shows a title and a message with an OK button. Both travel in the arguments so the dialog can
 * be recreated.
 */
public class NotifyDialog extends DialogFragment {

    private static final String TITLE = "title";
    private static final String MESSAGE = "message";

    public static NotifyDialog newInstance(String title, String message) {
        NotifyDialog dialog = new NotifyDialog();
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putString(MESSAGE, message);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The OK button has a null listener, so pressing it only dismisses the dialog.
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString(TITLE))
                .setMessage(getArguments().getString(MESSAGE))
                .setPositiveButton(getString(android.R.string.ok), null)
                .create();
    }
}
