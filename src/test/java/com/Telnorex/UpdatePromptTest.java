/*
 * Tests the prompt that offers a newer published version. The test server's remote config
 * "current_version_code" decides it: with "2" MainActivity shows the prompt, and confirming it
 * opens the app's store page and dismisses it. With "1" no prompt appears. The second test also
 * sets "ad_inter_count" and waits for MyApp to reflect it, so it only checks for the missing
 * prompt after the config has been applied.
 */
package com.Telnorex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.Telnorex.master.MyApp;
import com.Telnorex.view.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class UpdatePromptTest {

    @Rule
    public AppRule app = new AppRule();

    @Test
    public void higherPublishedVersionOffersTheStore() throws Exception {
        app.server.setRemoteConfig("current_version_code", "2");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentManager fragments = activity.getSupportFragmentManager();
        // The prompt appears only after the remote config is fetched, so this polls for it.
        AppRule.waitUntil(() -> fragments.findFragmentByTag("DialogVersionApplication") != null);

        DialogFragment prompt = (DialogFragment) fragments.findFragmentByTag("DialogVersionApplication");
        ((AlertDialog) prompt.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.Telnorex", store.getDataString());
        // Confirming removes the prompt from the fragment manager.
        assertNull(fragments.findFragmentByTag("DialogVersionApplication"));
    }

    @Test
    public void installedVersionShowsNoPrompt() throws Exception {
        app.server.setRemoteConfig("current_version_code", "1");
        app.server.setRemoteConfig("ad_inter_count", "41");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The value 41 shows the fetched config has been applied, so a missing prompt below is not
        // just an early check.
        AppRule.waitUntil(() -> MyApp.AD_INTER_COUNT == 41);
        // Runs any dialog commit the config may have queued before asserting there is none.
        ShadowLooper.idleMainLooper();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("DialogVersionApplication"));
    }
}
