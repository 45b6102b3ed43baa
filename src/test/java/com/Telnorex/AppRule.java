/*
 * JUnit rule run around every Robolectric test. before() clears the singletons the app keeps in
 * static "instance" fields, resets the shared static state, then starts the local server and
 * points the app at it through a system property. after() stops the server and removes the
 * property. waitUntil polls a condition while pumping the main looper, for results that come from
 * background threads.
 */
package com.Telnorex;

import com.Telnorex.adapter.billing2.BillingManager;
import com.Telnorex.manager.DataManager;
import com.Telnorex.manager.InterManager;
import com.Telnorex.master.MyApp;
import com.Telnorex.server.ReplacementServer;
import com.Telnorex.util.VersionApplication;
import com.android.billingclient.api.BillingClient;
import com.google.android.gms.wearable.Wearable;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Clock;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.function.BooleanSupplier;

/**
 * Each test starts with fresh app singletons, an unpaid store, no watch, and the replacement server
 * on a free port (its clock at noon in Paris, inside every line's service hours) set as
 * telnorex.server.
 */
public class AppRule extends ExternalResource {

    public ReplacementServer server;

    @Override
    protected void before() throws Exception {
        for (Class<?> c : new Class<?>[]{DataManager.class, MyApp.class, VersionApplication.class,
                InterManager.class, BillingManager.class}) {
            // Every listed class must declare a static field named instance; otherwise
            // getDeclaredField throws and the test fails before it starts.
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // A new DataManager reloads the stations only into an empty map.
        DataManager.listTransiliens.clear();
        BillingClient.setPurchasedForTest(null);
        Wearable.NodeApi.connectedNodes.clear();
        // Port 0 lets the system choose a free port; getOrigin then gives the address the app
        // should use.
        server = ReplacementServer.start(0);
        ZoneId paris = ZoneId.of("Europe/Paris");
        // Today's date fixed at 12:00 in Paris, so the times the server computes are the same on
        // every run.
        server.setClock(Clock.fixed(LocalDate.now(paris).atTime(LocalTime.NOON).atZone(paris).toInstant(), paris));
        System.setProperty("telnorex.server", server.getOrigin());
    }

    /** Runs the main looper until the background work the app started has shown its result. */
    public static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // At most 400 rounds of 25 ms, about 10 s, each ending with a pass over the main looper so
        // that posted results are delivered.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        if (!done.getAsBoolean()) throw new AssertionError("timed out");
    }

    @Override
    protected void after() {
        server.stop();
        System.clearProperty("telnorex.server");
    }
}
