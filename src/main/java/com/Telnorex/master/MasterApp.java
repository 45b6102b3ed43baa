/*
 * Base activity that applies the user's preferred screen orientation and applies it again whenever
 * a local broadcast with the SCREEN_SENSOR action arrives. onCreate requests the orientation,
 * makes sure the MyApp singleton exists, then registers the receiver with LocalBroadcastManager,
 * and onDestroy unregisters it. The back key is consumed on key down and finishes the activity on
 * key up.
 */
package com.Telnorex.master;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.Telnorex.R;
import com.Telnorex.view.TutoActivity;

public class MasterApp extends AppCompatActivity {
    public static final String SCREEN_SENSOR = "horairesScreenSensor";

    /**
     * Registered in onCreate and removed in onDestroy, so orientation updates reach the activity
     * only while it is alive.
     */
    private final BroadcastReceiver receiverScreen = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(SCREEN_SENSOR)) {
                initOrientation();
            }
        }
    };

    protected void initOrientation() {

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

        // TutoActivity instances are left untouched and keep whatever orientation they declare
        // themselves.
        if (!(this instanceof TutoActivity)) {
            // A stored "modePortrait" preference wins, and the R.bool.modePortrait resource
            // supplies the value when nothing is stored.
            boolean isPortrait = sp.getBoolean("modePortrait", getResources().getBoolean(R.bool.modePortrait));
            if (isPortrait) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                // UNSPECIFIED hands the choice back to the system, so the screen follows the
                // device's rotation.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Requested before super.onCreate, so the orientation is set before any subclass builds
        // its views.
        initOrientation();

        super.onCreate(savedInstanceState);

        // The first activity created triggers the singleton's one-time setup: DataManager
        // initialisation and the remote config fetch.
        MyApp.getInstance(this);

        LocalBroadcastManager.getInstance(this).registerReceiver(this.receiverScreen,
                new IntentFilter(SCREEN_SENSOR));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Any IllegalArgumentException from unregistering is printed and ignored, so teardown
            // still completes.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(this.receiverScreen);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Consuming back on key down keeps the default back handling from running, and onKeyUp
            // then finishes the activity itself.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
