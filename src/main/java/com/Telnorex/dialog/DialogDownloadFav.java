/*
 * Shows a non-cancelable download prompt whose OK and Cancel buttons call startAction or
 * finishAction on the host AccountActivity. A static isShowing flag is set in onCreateDialog and
 * cleared in onDestroyView. Every instance shares it, so only one prompt is built at a time.
 */
package com.Telnorex.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.Telnorex.R;
import com.Telnorex.view.AccountActivity;

public class DialogDownloadFav extends DialogFragment {

    private static boolean isShowing;

    public DialogDownloadFav() {

    }

    public static DialogDownloadFav newInstance(boolean clickOnFav) {
        // Returns null while a prompt is showing, so callers must null-check the result before
        // showing it.
        if (!DialogDownloadFav.isShowing) {
            Bundle args = new Bundle();
            args.putBoolean("clickOnFav", clickOnFav);

            DialogDownloadFav fragment = new DialogDownloadFav();
            fragment.setArguments(args);
            return fragment;
        }
        return null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // With cancelling off, the back key or an outside tap cannot close the dialog; the user
        // must pick a button.
        setCancelable(false);
        DialogDownloadFav.isShowing = true;
        AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
        ad.setIcon(R.drawable.icon);
        ad.setTitle(R.string.alert_dialog_download_title);
        ad.setMessage(R.string.alert_dialog_download_message);
        ad.setPositiveButton(R.string.generalOk, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // getActivity() is checked because the fragment may already be detached when the
                // click arrives; the cast assumes an AccountActivity host.
                if (getActivity() != null) {
                    ((AccountActivity)getActivity()).startAction();
                }
            }
        });
        ad.setNegativeButton(R.string.generalAnnuler, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
                if (getActivity() != null) {
                    ((AccountActivity)getActivity()).finishAction();
                }
            }
        });

        return ad.create();
    }

    @Override
    public void onDestroyView() {
        DialogDownloadFav.isShowing = false;
        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }
}
