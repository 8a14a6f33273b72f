package com.mibelia.TheFarm.Customs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

/**
 * Builds simple text dialogs with an OK button for an activity. The caller shows them.
 */
public class CustomDialog {

    private final Activity activity;

    public CustomDialog(Activity activity) {
        this.activity = activity;
    }

    public Dialog textDialog(String text) {
        return new AlertDialog.Builder(activity)
                .setMessage(text)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    /**
     * Like textDialog, but closing the dialog (OK or back) also finishes the activity.
     */
    public Dialog textDialogWithExit(String text) {
        Dialog dialog = textDialog(text);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                activity.finish();
            }
        });
        return dialog;
    }
}
