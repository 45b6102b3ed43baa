/*
 * Generic message dialog driven entirely by string arguments: title, message, button labels, an
 * optional action URI and a cancelable flag. If a yesAction is given, the positive button wraps it
 * as an Intent's data and hands it to the host MainActivity's executeGlobalIntent. It then closes
 * the dialog.
 */
package com.Telnorex.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.Telnorex.R;
import com.Telnorex.view.MainActivity;

public class DialogMessage  extends DialogFragment {

    public static DialogMessage newInstance(String title, String message, String yesTitle, String yesAction, String noTitle, String cancelable) {
        DialogMessage dialog = new DialogMessage();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putString("yesTitle", yesTitle);
        args.putString("yesAction", yesAction);
        args.putString("noTitle", noTitle);
        args.putString("cancelable", cancelable);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());

        // Only the exact string "false" turns cancelling off; null or any other value keeps the
        // default.
        if ("false".equals(this.getArguments().getString("cancelable"))) {
            ad.setCancelable(false);
        }

        ad.setIcon(R.drawable.icon);
        ad.setTitle(this.getArguments().getString("title"));
        ad.setMessage(this.getArguments().getString("message"));
        ad.setPositiveButton(this.getArguments().getString("yesTitle"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The action string is parsed as a URI, and the cast below assumes a MainActivity
                // host.
                if (getArguments().getString("yesAction") != null) {
                    String rep = getArguments().getString("yesAction");
                    Intent intent = new Intent();
                    intent.setData(Uri.parse(rep));
                    ((MainActivity)getActivity()).executeGlobalIntent(intent);
                }
                dismissAllowingStateLoss();
            }
        });

        // Without noTitle there is no negative button; with one, the null listener makes that
        // button simply close the dialog.
        if (this.getArguments().getString("noTitle") != null) {
            ad.setNegativeButton(this.getArguments().getString("noTitle"), null);
        }

        return ad.create();
    }
}
