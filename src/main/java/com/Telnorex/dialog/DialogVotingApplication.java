/*
 * Asks the user to rate the app and records the answer in the private "version" preferences. OK
 * opens the store page and sets "enable" to false, as the never button does. Close keeps "enable"
 * true and resets "time" and "nombre" to 0 and "date" to today. A static flag makes newInstance
 * return null while a dialog is showing.
 */
package com.Telnorex.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import com.Telnorex.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DialogVotingApplication extends DialogFragment {

    private static boolean isShowing;

    public static DialogVotingApplication newInstance() {
        if (!isShowing) {
            return new DialogVotingApplication();
        }
        return null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        isShowing = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setIcon(R.drawable.icon);
        builder.setTitle(R.string.alert_dialog_voting_title);
        builder.setMessage(R.string.alert_dialog_voting_message);
        builder.setPositiveButton(R.string.generalOk, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // A missing store app only skips the redirect; the preference is still written and
                // the dialog dismissed.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.Telnorex"));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // Nothing
                }
                SharedPreferences.Editor editor = getActivity().getSharedPreferences("version", Context.MODE_PRIVATE).edit();
                editor.putBoolean("enable", false);
                // apply writes asynchronously, so the click does not wait on disk.
                editor.apply();
                dismiss();
            }
        });
        builder.setNeutralButton(R.string.generalFermer, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                SharedPreferences.Editor editor = getActivity().getSharedPreferences("version", Context.MODE_PRIVATE).edit();
                editor.putBoolean("enable", true);
                editor.putLong("time", 0L);
                editor.putInt("nombre", 0);
                // The date is stored as text in dd/MM/yyyy, formatted with the device's default
                // locale and time zone.
                editor.putString("date", new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
                editor.apply();
                dismiss();
            }
        });
        // Same effect on "enable" as OK, without opening the store.
        builder.setNegativeButton(R.string.generalJamais, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                SharedPreferences.Editor editor = getActivity().getSharedPreferences("version", Context.MODE_PRIVATE).edit();
                editor.putBoolean("enable", false);
                editor.apply();
                dismiss();
            }
        });
        return builder.create();
    }

    @Override
    public void onDestroyView() {
        // Reset so a later newInstance call can return a new dialog.
        isShowing = false;
        super.onDestroyView();
    }
}
