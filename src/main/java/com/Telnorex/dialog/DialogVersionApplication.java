/*
 * Prompts the user about the application version and, on OK, opens the app's store page through a
 * market: link; the close button just dismisses. A static flag is set in onCreateDialog and
 * cleared in onDestroyView, and newInstance returns null while one is up.
 */
package com.Telnorex.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.Telnorex.R;

public class DialogVersionApplication extends DialogFragment {

    private static boolean isShowing;

    public static DialogVersionApplication newInstance() {
        if (!isShowing) {
            return new DialogVersionApplication();
        }
        return null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        isShowing = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setIcon(R.drawable.icon);
        builder.setTitle(R.string.alert_dialog_version_title);
        builder.setMessage(R.string.alert_dialog_version_message);
        builder.setPositiveButton(R.string.generalOk, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.Telnorex"));
                // Devices without an app for market: links throw ActivityNotFoundException; it is
                // ignored and the dialog still closes.
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // Nothing
                }
                dismiss();
            }
        });
        builder.setNegativeButton(R.string.generalFermer, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dismiss();
            }
        });
        return builder.create();
    }

    @Override
    public void onDestroyView() {
        // Clearing the flag here lets the next newInstance call build a dialog again.
        isShowing = false;
        super.onDestroyView();
    }
}
