/*
 * Informational dialog whose OK button sends the user to a store listing and whose Close button
 * only dismisses it. A static isShowing flag is set on creation and cleared in onDestroyView.
 * While it is set, newInstance returns null, so callers must check for null.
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

public class DialogLaunch extends DialogFragment {

    private static boolean isShowing;

    public static DialogLaunch newInstance() {
        if (!isShowing) {
            return new DialogLaunch();
        }
        return null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        isShowing = true;
        AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
        ad.setIcon(R.drawable.icon);
        ad.setTitle(R.string.alert_dialog_info);
        ad.setMessage(R.string.alert_dialog_info_launch);
        ad.setPositiveButton(R.string.generalOk, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The market: scheme needs an app that handles it. If none does, the
                // ActivityNotFoundException is caught and ignored, and the dialog is still
                // dismissed below.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.bikes.view"));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException exception) {
                    // No app can open the store link
                }
                dismiss();
            }
        });
        ad.setNegativeButton(R.string.generalFermer, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });

        return ad.create();
    }

    @Override
    public void onDestroyView() {
        // The flag stays set until the dialog's view is torn down, not merely until a button is
        // pressed.
        isShowing = false;
        super.onDestroyView();
    }
}
