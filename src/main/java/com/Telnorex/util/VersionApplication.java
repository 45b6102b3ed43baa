/*
 * Offers the update dialog when a published version code is higher than the installed one. The
 * singleton holds no state; checkVersion runs its guards in order (a FragmentActivity, still live,
 * state not yet saved, a higher code) and returns quietly at the first one that fails.
 */
package com.Telnorex.util;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.fragment.app.FragmentActivity;

import com.Telnorex.dialog.DialogVersionApplication;

/**
 * Offers the update when the published version code is higher than the installed one.
 */
public class VersionApplication {

    private static VersionApplication instance;

    public static VersionApplication getInstance() {
        if (instance == null)
            instance = new VersionApplication();
        return instance;
    }

    /**
     * Shows DialogVersionApplication on a live FragmentActivity only; newInstance gives null while
     * one is showing.
     */
    public void checkVersion(Context context, int versionCode) {
        if (!(context instanceof FragmentActivity))
            return;
        FragmentActivity activity = (FragmentActivity) context;
        // Showing a dialog fragment after the state is saved would throw IllegalStateException on
        // commit, so the check returns early instead.
        if (activity.isFinishing() || activity.isDestroyed() || activity.getSupportFragmentManager().isStateSaved())
            return;
        try {
            // Installed 42 and published 42 show nothing; published 43 shows the dialog.
            if (versionCode <= activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode)
                return;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package manager cannot find this app's own package, no dialog is shown.
            return;
        }
        DialogVersionApplication dialog = DialogVersionApplication.newInstance();
        if (dialog != null)
            dialog.show(activity.getSupportFragmentManager(), "DialogVersionApplication");
    }
}
