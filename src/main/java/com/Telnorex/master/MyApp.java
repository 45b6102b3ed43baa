/*
 * Process-wide singleton that holds flags from Firebase Remote Config in static fields, plus
 * helpers for launcher shortcuts and analytics user properties. The first getInstance call creates
 * the instance, and when its context is non-null it runs DataManager's initNewSystem and starts
 * the config setup; later calls return that same instance. A null first context still stores an
 * instance, so that setup never runs for the process. The flags are read first from the active or
 * default values, then read again once a successful fetch has been activated, after which the app
 * version check runs with the fetched version code.
 */
package com.Telnorex.master;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.preference.PreferenceManager;

import com.Telnorex.R;
import com.Telnorex.adapter.billing2.BillingManager;
import com.Telnorex.manager.DataManager;
import com.Telnorex.model.Favoris;
import com.Telnorex.util.VersionApplication;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class MyApp {

    /**
     * These static fields hold Java defaults (0, false, null) until setFirebaseConf first runs.
     */
    public static long AD_INTER_COUNT;
    public static boolean NEW_SYSTEM_BUS_DATE;
    public static String PATCH_TRAINS;

    static boolean AD_BANNER_ENABLED;
    static boolean AD_INTER_ENABLED;

    private static long CURRENT_VERSION_CODE;

    private static MyApp instance;

    /**
     * A UUID without dashes is 32 hex characters, so substring(0,32) keeps all of them; the value
     * is made once when the class loads.
     */
    public static String guiId = UUID.randomUUID().toString().replace("-", "").substring(0,32);

    private MyApp(Context context) {

        if (context == null) return;

        DataManager.getInstance(context).initNewSystem();

        // Any exception from config setup is swallowed so that creating the singleton still
        // succeeds.
        try {
            initFirebaseConfig(context);
        }
        catch (Exception ignored) { }
    }

    /**
     * Every flag is read by key, so these keys must match those in remote config and in the
     * defaults XML.
     */
    private void setFirebaseConf(FirebaseRemoteConfig firebaseRemoteConfig) {
        AD_BANNER_ENABLED = firebaseRemoteConfig.getBoolean("ad_banner_enabled");
        AD_INTER_ENABLED = firebaseRemoteConfig.getBoolean("ad_inter_enabled");
        AD_INTER_COUNT = firebaseRemoteConfig.getLong("ad_inter_count");
        NEW_SYSTEM_BUS_DATE = firebaseRemoteConfig.getBoolean("amazing_system_bus_date");
        CURRENT_VERSION_CODE = firebaseRemoteConfig.getLong("current_version_code");
        PATCH_TRAINS = firebaseRemoteConfig.getString("patch_trains");
    }

    private void onFetchComplete(Context context, FirebaseRemoteConfig firebaseRemoteConfig, Task<Void> task) {
        if (context == null) return;
        // A failed fetch leaves the flags as read from the default or previously active values.
        if (task.isSuccessful()) {
            // After config data is successfully fetched, it must be activated before newly fetched
            // values are returned, so the flags are read once activation completes.
            firebaseRemoteConfig.activate().addOnCompleteListener(activated -> {
                setFirebaseConf(firebaseRemoteConfig);
                // The long version code is narrowed to int for the version check.
                VersionApplication.getInstance().checkVersion(context, (int) CURRENT_VERSION_CODE);
            });
        }
    }

    public static MyApp getInstance(Context context) {
        if(MyApp.instance == null) {
            MyApp.instance = new MyApp(context);
        }
        return MyApp.instance;
    }

    public void sendAppView() {
    }

    public void sendAppEvent() {
    }

    public void initFirebaseConfig(Context context) {
        final FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // Built with no options, so the fetch interval is the library default.
        FirebaseRemoteConfigSettings firebaseRemoteConfigSettings = new FirebaseRemoteConfigSettings.Builder().build();
        firebaseRemoteConfig.setConfigSettingsAsync(firebaseRemoteConfigSettings);
        // Set the in-app defaults from the XML resource.
        firebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        // Read immediately so the flags hold usable values before the fetch finishes.
        setFirebaseConf(firebaseRemoteConfig);
        firebaseRemoteConfig.fetch(firebaseRemoteConfigSettings.getMinimumFetchIntervalInSeconds()).addOnCompleteListener(
                task -> onFetchComplete(context, firebaseRemoteConfig, task));
    }

    public void setUpShortcuts(Context context) {
        if (context == null) return;

        // Reading favourites and calling ShortcutManager happen off the calling thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // ShortcutManager exists only from API 25, so older devices get no shortcuts.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                    try {
                        final ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
                        List<ShortcutInfo> list = new ArrayList<>();
                        int max = shortcutManager.getMaxShortcutCountPerActivity();
                        int i = 0;
                        // A copy is iterated, so later changes to the DataManager list do not
                        // affect this loop.
                        List<Favoris> listFavoris = new ArrayList<>(DataManager.getInstance(context).getListFavoris());
                        for (Favoris f : listFavoris) {
                            if (f == null) continue;
                            // Null favourites are skipped and not counted; with max = 4 and six
                            // favourites, the first four non-null ones become shortcuts.
                            i++;
                            Intent favorisShortcut = new Intent();
                            favorisShortcut.setClassName("com.Telnorex", "com.Telnorex.view.MainActivity");
                            favorisShortcut.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            favorisShortcut.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            favorisShortcut.putExtra("nom", f.getNomDefinitif());
                            favorisShortcut.setAction("Coucou");
                            // Each shortcut id is the favourite's getNomDefinitif, which the
                            // launched intent also carries in the "nom" extra.
                            list.add(new ShortcutInfo.Builder(context, f.getNomDefinitif())
                                    .setIntent(favorisShortcut)
                                    .setShortLabel(f.getNom())
                                    .setLongLabel(f.getNom())
                                    .setIcon(Icon.createWithResource(context, R.drawable.ic_mesblagues))
                                    .build());
                            if (i == max) break;
                        }
                        // Replaces the full set of dynamic shortcuts, so favourites that were
                        // removed lose their shortcut.
                        shortcutManager.setDynamicShortcuts(list);
                    } catch (Exception e) {
                        // Any failure is reported to Crashlytics rather than crashing the
                        // background thread.
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            }
        }).start();
    }

    public void tagUserProperty(Context context) {

        if(context == null) return;

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        // Each property is sent as a string, so booleans become "true" or "false".
        firebaseAnalytics.setUserProperty("premium", String.valueOf(BillingManager.Companion.getInstance(context).isDonTelnoRexPurchasedSync()));
        // True when the other package has a launch intent, meaning it is installed and launchable.
        firebaseAnalytics.setUserProperty("parisvelib_installed", String.valueOf(context.getPackageManager().getLaunchIntentForPackage("com.sampleauthor.parisvelib.view") != null));
        firebaseAnalytics.setUserProperty("nb_favoris", String.valueOf(DataManager.getInstance(context).getListFavoris().size()));
        SharedPreferences sharedPreferences = context.getSharedPreferences("Global", Context.MODE_PRIVATE);
        firebaseAnalytics.setUserProperty("test_device", sharedPreferences.getString("isTestDevice", "false"));
        firebaseAnalytics.setUserProperty("logged", sharedPreferences.getString("logged", "false"));
        // The value is inverted: "notifications" defaults to true, so no_notif is "false" unless
        // the user turned them off.
        firebaseAnalytics.setUserProperty("no_notif", String.valueOf(!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("notifications", true)));
    }
}
