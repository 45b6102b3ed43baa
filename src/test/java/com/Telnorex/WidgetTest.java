/*
 * Drives the home-screen widget end to end under Robolectric. Each test starts with two stored
 * favourites and a new GlobalAppWidgetProvider widget, then configures it by clicking a row in
 * AppWidgetConfigure. It then runs by hand the UpdateWidgetService starts the app queued and reads
 * the views that the widget manager shadow keeps for that id. Times come from app.server, whose
 * clock a test can fix and which a test can stop.
 */
package com.Telnorex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.Telnorex.manager.DataManager;
import com.Telnorex.model.Favoris;
import com.Telnorex.view.MainActivity;
import com.Telnorex.widget.AppWidgetConfigure;
import com.Telnorex.widget.GlobalAppWidgetProvider;
import com.Telnorex.widget.UpdateWidgetService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.time.Clock;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    @Rule
    public AppRule app = new AppRule();

    private static final ZoneId PARIS = ZoneId.of("Europe/Paris");
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Position 0 in the configuration list is expected to be this favourite and position 1 the
     * next one, following the order they are added.
     */
    private final Favoris vincennes = new Favoris("Porte Maillot (Château de Vincennes)", "Porte Maillot", "Château de Vincennes", 0, "R", "M1");
    private final Favoris defense = new Favoris("Porte Maillot (La Défense)", "Porte Maillot", "La Défense", 0, "A", "M1");
    private ShadowAppWidgetManager widgets;
    private int id;

    @Before
    public void addWidget() {
        DataManager.getInstance(context).getListFavoris();
        DataManager.getInstance(context).addFavoris(vincennes);
        DataManager.getInstance(context).addFavoris(defense);
        widgets = shadowOf(AppWidgetManager.getInstance(context));
        // The returned id is what the configuration result and the pending intents are checked
        // against.
        id = widgets.createWidget(GlobalAppWidgetProvider.class, R.layout.appwidget);
        // The host's first update comes before the widget is configured: nothing to show yet.
        shadowOf(context).clearStartedServices();
    }

    /**
     * Clicking a row must finish the screen. Only an intent that names a widget gets its result
     * checked: RESULT_OK, with the same id handed back.
     */
    private void configure(Intent intent, int position) {
        AppWidgetConfigure configure = Robolectric.buildActivity(AppWidgetConfigure.class, intent).setup().get();
        shadowOf((ListView) configure.findViewById(R.id.listfavoris)).performItemClick(position);
        assertTrue(configure.isFinishing());
        if (intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
            assertEquals(Activity.RESULT_OK, shadowOf(configure).getResultCode());
            assertEquals(id, shadowOf(configure).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        }
    }

    /** Runs the services the app started, as the system would. */
    private void runStartedServices() {
        // Idling the main looper first lets posted work that starts a service run before the queue
        // is read. The queue is read again after each run, so a start made during a run is also
        // handled, and any service other than UpdateWidgetService fails the test.
        ShadowLooper.idleMainLooper();
        Intent start;
        while ((start = shadowOf(context).getNextStartedService()) != null) {
            assertEquals(UpdateWidgetService.class.getName(), start.getComponent().getClassName());
            Robolectric.buildService(UpdateWidgetService.class, start).create().startCommand(0, 1);
        }
    }

    /**
     * The shadow's view holds the last update the app pushed for this id.
     */
    private String text(int viewId) {
        return ((TextView) widgets.getViewFor(id).findViewById(viewId)).getText().toString();
    }

    private boolean shown(int viewId) {
        return widgets.getViewFor(id).findViewById(viewId).getVisibility() == View.VISIBLE;
    }

    /** On API 31, the first level where a PendingIntent must say whether it is mutable. */
    @Test
    public void configuredWidgetShowsLiveTimesRefreshesAndOpensTheFavourite() throws Exception {
        // Rewriting the static SDK_INT makes the app's version checks take the API 31 path.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.S);
        configure(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id), 0);
        runStartedServices();
        assertEquals("M1 - Porte Maillot (Château de Vincennes)", text(R.id.nom));
        AppRule.waitUntil(() -> shown(R.id.refresh));
        Intent open = new Intent().setClassName("com.Telnorex", "com.Telnorex.view.MainActivity");
        Intent refresh = new Intent(context, GlobalAppWidgetProvider.class).setAction("com.Telnorex.WidgetClick");
        // FLAG_NO_CREATE returns an existing match or null, so these lines also prove that the
        // widget registered both intents under request code id; each must carry FLAG_MUTABLE.
        assertTrue((shadowOf(PendingIntent.getActivity(context, id, open, PendingIntent.FLAG_NO_CREATE)).getFlags() & PendingIntent.FLAG_MUTABLE) != 0);
        assertTrue((shadowOf(PendingIntent.getBroadcast(context, id, refresh, PendingIntent.FLAG_NO_CREATE)).getFlags() & PendingIntent.FLAG_MUTABLE) != 0);
        assertEquals("Château de Vincennes", text(R.id.dir1));
        assertEquals("0 min", text(R.id.time1));
        assertEquals("3 min", text(R.id.time2));

        // LocalTime.of(12, 1) leaves the seconds at zero, so the server's truncated minute counts
        // are exact: the next departure is two minutes away.
        app.server.setClock(Clock.fixed(ZonedDateTime.now(PARIS).with(LocalTime.of(12, 1)).toInstant(), PARIS));
        widgets.getViewFor(id).findViewById(R.id.refresh).performClick();
        runStartedServices();
        AppRule.waitUntil(() -> text(R.id.time1).equals("2 min"));

        // The timetable area opens MainActivity with the favourite's getNomDefinitif value in the
        // nom extra.
        widgets.getViewFor(id).findViewById(R.id.horaire).performClick();
        open = shadowOf(context).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(vincennes.getNomDefinitif(), open.getStringExtra("nom"));
    }

    @Test
    public void headerChangesTheFavouriteAndAnUnreachableServerHidesTheTimes() throws Exception {
        configure(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id), 0);
        runStartedServices();
        AppRule.waitUntil(() -> shown(R.id.refresh));

        // With the server stopped, the fetch for the next favourite fails. The name still changes,
        // but no direction or time row is shown.
        app.server.stop();
        widgets.getViewFor(id).findViewById(R.id.header).performClick();
        Intent change = shadowOf(context).getNextStartedActivity();
        assertEquals(AppWidgetConfigure.class.getName(), change.getComponent().getClassName());
        configure(change, 1);
        runStartedServices();
        assertEquals("M1 - Porte Maillot (La Défense)", text(R.id.nom));
        AppRule.waitUntil(() -> shown(R.id.refresh));
        assertFalse(shown(R.id.dir1) || shown(R.id.time1) || shown(R.id.dir2) || shown(R.id.time2));
    }

    /** With no favourite to ask times for, the service does not stay in the foreground. */
    @Test
    public void serviceStopsWhenItHasNothingToAsk() {
        // With no favourite configured, the service must stop itself and leave the foreground.
        UpdateWidgetService unconfigured = Robolectric.buildService(UpdateWidgetService.class).create().startCommand(0, 1).get();
        assertTrue(shadowOf(unconfigured).isStoppedBySelf() && shadowOf(unconfigured).isForegroundStopped());

        // A favourite of a type the service has no request for.
        Favoris other = new Favoris("Paris Gare de Lyon (Marseille)", "Paris Gare de Lyon", "Marseille", 3, "", "TGV");
        DataManager.getInstance(context).addFavoris(other);
        // Links the widget id, written as text, to the favourite directly in the Widget
        // preferences. commit makes the link readable before the service starts.
        context.getSharedPreferences("Widget", Context.MODE_PRIVATE).edit().putString(id + "", other.getNomDefinitif()).commit();
        UpdateWidgetService service = Robolectric.buildService(UpdateWidgetService.class).create().startCommand(0, 1).get();
        assertTrue(shadowOf(service).isStoppedBySelf() && shadowOf(service).isForegroundStopped());
    }
}
