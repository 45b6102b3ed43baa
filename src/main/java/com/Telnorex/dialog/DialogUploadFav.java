/*
 * Shows a non-cancelable prompt whose OK button calls startAction and whose cancel button calls
 * finishAction on the hosting AccountActivity. A static flag is set when the dialog is built and
 * cleared when its view is destroyed. It keeps a second copy from being created while one is up.
 */
package com.Telnorex.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.Telnorex.R;
import com.Telnorex.view.AccountActivity;

public class DialogUploadFav extends DialogFragment {

    /**
     * Shared by every instance in the process, not kept per activity.
     */
    private static boolean isShowing;

    /**
     * Returns null while a dialog is showing, so callers must check before calling show.
     */
    public static DialogUploadFav newInstance(boolean clickOnFav) {
        DialogUploadFav dialog;
        if (!isShowing) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("clickOnFav", clickOnFav);
            dialog = new DialogUploadFav();
            dialog.setArguments(bundle);
            return dialog;
        }
        return null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        isShowing = true;
        // Back presses and outside touches do not close it; the user must pick one of the two
        // buttons.
        setCancelable(false);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setIcon(R.drawable.icon);
        builder.setTitle(R.string.alert_dialog_upload_title);
        builder.setMessage(R.string.alert_dialog_upload_message);
        builder.setPositiveButton(R.string.generalOk, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (getActivity() != null)
                    ((AccountActivity) getActivity()).startAction();
            }
        });
        builder.setNegativeButton(R.string.generalAnnuler, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dismiss();
                if (getActivity() != null)
                    ((AccountActivity) getActivity()).finishAction();
            }
        });

        return builder.create();
    }

    @Override
    public void onDestroyView() {
        isShowing = false;
        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }
}
