/*
 * Keeps the running Application in a static field from onCreate, so Companion can reach the
 * package manager without being given a Context; a Companion call before onCreate finds the field
 * null.
 */
package com.Telnorex.master;

import android.content.pm.PackageManager;

/**
 * The app's Application, named in the manifest.
 */
public class Application extends android.app.Application {

    public static final Companion Companion = new Companion();

    private static Application instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static final class Companion {

        private Companion() {
        }

        /**
         * True when the package manager has no com.google.android.gms package.
         */
        public boolean isGooglePlayServicesMissing() {
            try {
                // Flags 0 only checks that the package is installed, not whether it is enabled or
                // up to date.
                instance.getPackageManager().getPackageInfo("com.google.android.gms", 0);
                return false;
            } catch (PackageManager.NameNotFoundException e) {
                return true;
            }
        }
    }
}
