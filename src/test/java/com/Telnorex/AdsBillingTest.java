/*
 * Checks how the banner, the interstitials and the donation button depend on the store's purchase
 * state, driving MainActivity under Robolectric. Each test starts from AppRule's unpaid store, and
 * setPurchasedForTest marks the donation as bought either before or after the activity starts.
 * openAbout reaches the about dialog through the options menu, and asksAd spots an ad request by
 * the message it leaves on the main looper.
 */
package com.Telnorex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Telnorex.master.MasterHorairesActivity;
import com.Telnorex.master.MyApp;
import com.Telnorex.view.MainActivity;
import com.android.billingclient.api.BillingClient;
import com.google.android.gms.ads.AdView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class AdsBillingTest {

    @Rule public AppRule app = new AppRule();

    @Test
    public void unpaidScreenAsksForAdsAndSurvivesTheirFailure() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        LinearLayout ad = a.findViewById(R.id.ad);
        assertTrue(ad.getChildAt(0) instanceof AdView);

        AlertDialog about = openAbout(a);
        String message = ((TextView) about.findViewById(R.id.message)).getText().toString();
        assertTrue(message, message.contains("Version 1.0") && message.contains("contact@telnorex.example"));
        // No placeholder token may be left in the text that is shown.
        assertFalse(message.contains("__EMAIL__"));
        Button don = about.getButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, don.getVisibility());
        // The donation button starts the purchase flow; idling the looper runs its callbacks.
        don.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The store's cancelled flow leaves the app unpaid, and the failed first load lets the banner ask again.
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertTrue(asksAd(() -> loadPub(a)));
        // While unpaid, the banner follows the favourite star: hiding the star removes the ad
        // view, and showing the star adds a new one.
        a.setFavorisVisible(false);
        assertEquals(0, ad.getChildCount());
        a.setFavorisVisible(true);
        assertTrue(ad.getChildAt(0) instanceof AdView);

        // Remote config asks for one interstitial every 3 requests.
        AppRule.waitUntil(() -> MyApp.AD_INTER_COUNT == 3);
        assertFalse(asksAd(a::showInter));
        assertFalse(asksAd(a::showInter));
        // Of three calls, only the third sends a request.
        assertTrue(asksAd(a::showInter));
        assertFalse(a.isFinishing());
    }

    @Test
    public void purchaseHidesDonationAndStopsAds() throws Exception {
        // Marked as bought before the activity starts, so no banner is ever added, even when the
        // star is shown.
        BillingClient.setPurchasedForTest("donation");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        LinearLayout ad = a.findViewById(R.id.ad);
        assertEquals(0, ad.getChildCount());
        a.setFavorisVisible(true);
        assertEquals(0, ad.getChildCount());

        assertEquals(View.GONE, openAbout(a).getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
        AppRule.waitUntil(() -> MyApp.AD_INTER_COUNT == 3);
        // A full cycle of three calls sends no interstitial request.
        for (int i = 0; i < 3; i++) assertFalse(asksAd(a::showInter));
    }

    @Test
    public void purchaseRestoredFromDonationButtonHidesBanner() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        LinearLayout ad = a.findViewById(R.id.ad);
        assertTrue(ad.getChildAt(0) instanceof AdView);

        // Bought elsewhere: the store is asked again before the purchase and sends the restore broadcast.
        BillingClient.setPurchasedForTest("donation");
        openAbout(a).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the restore, the ad container is hidden and loadPub no longer sends a request.
        assertEquals(View.GONE, ad.getVisibility());
        assertFalse(asksAd(() -> loadPub(a)));
        assertEquals(View.GONE, openAbout(a).getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
    }

    /**
     * Selects the menu item titled like the about option and returns the dialog of the fragment
     * tagged "dialogChange"; the test fails if that dialog is not showing.
     */
    private static AlertDialog openAbout(MainActivity a) {
        RoboMenu menu = new RoboMenu(a);
        a.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getTitle().equals(a.getString(R.string.optionPropos))) a.onOptionsItemSelected(item);
        }
        shadowOf(Looper.getMainLooper()).idle();
        androidx.fragment.app.DialogFragment d = (androidx.fragment.app.DialogFragment)
                a.getSupportFragmentManager().findFragmentByTag("dialogChange");
        AlertDialog dialog = (AlertDialog) d.getDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * loadPub is not public in MasterHorairesActivity, so it is called by reflection; a lookup or
     * invoke failure fails the test.
     */
    private static void loadPub(MasterHorairesActivity a) {
        try {
            Method m = MasterHorairesActivity.class.getDeclaredMethod("loadPub");
            m.setAccessible(true);
            m.invoke(a);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    // The ad stand-ins answer a request on the main looper, so a request leaves a message pending.
    private static boolean asksAd(Runnable action) {
        // Idling first clears earlier messages, so only a request made by this action counts.
        shadowOf(Looper.getMainLooper()).idle();
        action.run();
        boolean asked = !shadowOf(Looper.getMainLooper()).isIdle();
        shadowOf(Looper.getMainLooper()).idle();
        return asked;
    }
}
