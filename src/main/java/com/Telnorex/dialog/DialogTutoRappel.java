/*
 * Shows the reminder tutorial as an alert with the app icon and the shared tutorial title; its
 * only button, OK, has no listener, so tapping it just dismisses the dialog.
 */
package com.Telnorex.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import com.Telnorex.R;

public class DialogTutoRappel extends DialogFragment {

    public static DialogFragment newInstance() {
        return new DialogTutoRappel();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setIcon(R.drawable.icon);
        builder.setTitle(R.string.baseTutoTitre);
        builder.setMessage(R.string.baseTutoRappel);
        builder.setPositiveButton(R.string.generalOk, null);
        return builder.create();
    }
}
