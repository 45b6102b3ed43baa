/*
 * Lets the user back up or restore the favourites. onCreate chooses the mode from the extras or
 * from a two-item chooser, and confirmer stores that choice in save and shows the matching
 * confirmation dialog. save survives recreation through the instance state. startAction then does
 * what save says: it exports DataManager's bytes through ImportExport, or reads them back and
 * hands them to DataManager. Both end with finishAction, so the activity always closes after one
 * action.
 */
package com.Telnorex.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import com.Telnorex.R;
import com.Telnorex.dialog.DialogDownloadFav;
import com.Telnorex.dialog.DialogFragment;
import com.Telnorex.dialog.DialogUploadFav;
import com.Telnorex.manager.DataManager;
import com.Telnorex.master.MasterApp;
import com.Telnorex.util.ImportExport;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Saves ("save") or restores ("restore") the favourites through ImportExport, after the
 * confirmation dialog; with neither extra the user picks one of the two first.
 */
public class AccountActivity extends MasterApp {

    /**
     * True for backup, false for restore; it is read only by startAction.
     */
    private boolean save;

    private void confirmer(boolean sauvegarde) {
        save = sauvegarde;
        // When newInstance returns null nothing is shown and the activity stays open.
        DialogFragment dialog = save ? DialogUploadFav.newInstance(false) : DialogDownloadFav.newInstance(false);
        if (dialog != null) dialog.show(getSupportFragmentManager(), "DialogAccount");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A restored confirmation dialog comes back by itself; only the choice is kept here.
        if (savedInstanceState != null) {
            save = savedInstanceState.getBoolean("save");
            return;
        }

        // "save" is tested first, so an intent carrying both extras backs up.
        if (getIntent().getBooleanExtra("save", false)) {
            confirmer(true);
        } else if (getIntent().getBooleanExtra("restore", false)) {
            confirmer(false);
        } else {
            new AlertDialog.Builder(this)
                    .setItems(new String[]{getString(R.string.alert_dialog_upload_title), getString(R.string.alert_dialog_download_title)},
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Item 0 is the upload entry, so it selects backup; item 1
                                    // selects restore.
                                    confirmer(which == 0);
                                }
                            })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Leaving the chooser with back or a tap outside closes the activity
                            // without any action.
                            finishAction();
                        }
                    })
                    .show();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("save", save);
    }

    public void startAction() {
        DataManager dataManager = DataManager.getInstance(this);
        if (save) {
            boolean ok = false;
            byte[] favoris = dataManager.sauvegardeExterne();
            try {
                // && keeps Sauver from getting null bytes; null bytes, bad JSON or a false from
                // Sauver all end in the error toast.
                ok = favoris != null && ImportExport.Sauver(new JSONObject(new String(favoris, StandardCharsets.UTF_8)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Toast.makeText(this, ok ? R.string.ToastSauvegardeOk : R.string.ToastSauvegardeErr, Toast.LENGTH_LONG).show();
        } else {
            JSONObject favoris = ImportExport.Restaurer();
            // A missing or unreadable file gets the same error toast as unreadable content.
            if (favoris != null) {
                // A successful restore shows no toast from this method.
                dataManager.restaurationExterne(favoris.toString().getBytes(StandardCharsets.UTF_8));
            } else {
                Toast.makeText(this, R.string.ToastRestaurationErr, Toast.LENGTH_LONG).show();
            }
        }
        // Reached on success and on failure alike, so the activity always finishes after the
        // action.
        finishAction();
    }

    public void finishAction() {
        finish();
    }
}
