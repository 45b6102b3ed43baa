/*
 * Drives the bus screen end to end against the local server. The main test searches a line, picks
 * a stop and reads the times, then refreshes after moving the server clock, toggles the favourite
 * and opens the line plan. The second test covers an unknown line, a line without a plan and a
 * stopped server. The static helpers start, menu, clickMenu and menuItem are shared with other
 * tests in the package; start marks the tutorials as seen so that they do not open on the first
 * load.
 */
package com.Telnorex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.view.menu.ActionMenuItemView;

import com.Telnorex.manager.DataManager;
import com.Telnorex.model.Bus;
import com.Telnorex.model.Favoris;
import com.Telnorex.model.HideMenuItem;
import com.Telnorex.model.HoraireType1;
import com.Telnorex.model.Section;
import com.Telnorex.view.MainActivity;
import com.Telnorex.view.WebViewActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Clock;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class BusTest {

    @Rule public AppRule app = new AppRule();

    private MainActivity activity;

    @Test
    public void lineStopsTimesRefreshFavouriteAndPlan() throws Exception {
        openBus();
        search("38");
        // The stop selector appears once the line's stops have loaded.
        AppRule.waitUntil(() -> visible(R.id.layout_arret));
        // The plan is held by the server under the Paris folder.
        AppRule.waitUntil(() -> visible(R.id.ligne));

        activity.findViewById(R.id.spinnerBus).performClick();
        ListView stops = ShadowAlertDialog.getLatestAlertDialog().getListView();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < stops.getAdapter().getCount(); i++) names.add(((Bus) stops.getAdapter().getItem(i)).getNom());
        assertEquals(9, names.size());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(names.indexOf("Gare de l'Est"));
        AppRule.waitUntil(() -> visible(R.id.listBus));
        // Both directions, first bus at 12:06 (every 8 min from 06:30).
        assertEquals(List.of("Gare du Nord: 6 min", "Porte d'Orléans: 6 min"), firstTimes());

        ZoneId paris = ZoneId.of("Europe/Paris");
        // At 12:01 the same 12:06 bus is 5 min away, so the refresh is recognised by the changed
        // value.
        app.server.setClock(Clock.fixed(LocalDate.now(paris).atTime(12, 1).atZone(paris).toInstant(), paris));
        clickMenu(activity, R.string.menuRefresh);
        AppRule.waitUntil(() -> firstTimes().contains("Gare du Nord: 5 min"));

        clickMenu(activity, R.string.optionFavoris);
        assertEquals(activity.getString(R.string.busAjoutFavoris), ShadowToast.getTextOfLatestToast());
        Favoris fav = DataManager.getInstance(activity).getListFavoris().get(0);
        // Checks the stored favourite: its id is the line, its depart is the stop, and its type is
        // the value the bus screen stores.
        assertEquals("38 Gare de l'Est 2", fav.getId() + " " + fav.getDepart() + " " + fav.getType());
        clickMenu(activity, R.string.optionFavoris);
        assertEquals(activity.getString(R.string.busSupressFavoris), ShadowToast.getTextOfLatestToast());
        assertTrue(DataManager.getInstance(activity).getListFavoris().isEmpty());

        activity.findViewById(R.id.ligne).performClick();
        Intent plan = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), plan.getComponent().getClassName());
        assertTrue(plan.getStringExtra("url"), plan.getStringExtra("url").contains("/bus_paris//38.pdf"));
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, plan).setup().get();
        assertEquals(plan.getStringExtra("url"), shadowOf((WebView) web.findViewById(R.id.webView1)).getLastLoadedUrl());
    }

    @Test
    public void unknownLineLineWithoutPlanAndNetworkError() throws Exception {
        openBus();
        search("999");
        AppRule.waitUntil(() -> activity.getString(R.string.busErreurArret).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(visible(R.id.layout_arret));

        // Threads alive before the search are recorded so that only the ones the search starts are
        // joined below.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        search("21");
        AppRule.waitUntil(() -> visible(R.id.layout_arret));
        // The plan lookup runs on the stop loader's thread: once it has ended, no link came.
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (!before.contains(t) && t.getName().startsWith("Thread-")) t.join(5000);
        ShadowLooper.idleMainLooper();
        assertFalse(visible(R.id.ligne));

        // With the server stopped, choosing a stop must end in the network error toast.
        app.server.stop();
        activity.findViewById(R.id.spinnerBus).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        AppRule.waitUntil(() -> activity.getString(R.string.generalErreurReseau).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The bus list is sorted on hours, then minutes; equal times are equal. */
    @Test
    public void timesSortByHourThenMinute() {
        // 13:05 against 12:50: the hours differ, so the hours alone decide the order.
        List<HoraireType1> times = new ArrayList<>(List.of(new HoraireType1("A", "13:05"), new HoraireType1("B", "12:50")));
        Collections.sort(times);
        assertEquals("12:50", times.get(0).getTime());
        assertEquals(0, new HoraireType1("A", "3 min").compareTo(new HoraireType1("B", "3 min")));
    }

    private void openBus() {
        activity = start();
        menu(activity, "telnorex://bus");
    }

    /** Starts the app, its tutorials already seen. */
    static MainActivity start() {
        // commit rather than apply, so the flags are written before the activity reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("TelnoRex", Context.MODE_PRIVATE).edit()
                .putBoolean("tutoFavoris", true).putBoolean("tutoPartage1", true).putBoolean("tutoGlisser", true).commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps the drawer entry of that screen. */
    static void menu(MainActivity activity, String url) {
        ListView menu = activity.findViewById(R.id.drawerList);
        // Walks every adapter item, skipping anything that is not a HideMenuItem, such as section
        // headers, and clicks the item with that address.
        for (int i = 0; i < menu.getAdapter().getCount(); i++)
            if (menu.getAdapter().getItem(i) instanceof HideMenuItem
                    && ((HideMenuItem) menu.getAdapter().getItem(i)).getUrl().equals(url))
                menu.performItemClick(null, i, i);
        ShadowLooper.idleMainLooper();
    }

    private void search(String line) {
        ((EditText) activity.findViewById(R.id.ligneBus)).setText(line);
        activity.findViewById(R.id.okBus).performClick();
    }

    private boolean visible(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** "direction: first time" of each section shown. */
    private List<String> firstTimes() {
        ListAdapter list = ((ListView) activity.findViewById(R.id.listBus)).getAdapter();
        List<String> res = new ArrayList<>();
        // Stops one short of the end so that every section header has a following row to read.
        for (int i = 0; i < list.getCount() - 1; i++)
            if (list.getItem(i) instanceof Section)
                res.add(((Section) list.getItem(i)).getDirection() + ": " + ((HoraireType1) list.getItem(i + 1)).getTime());
        // Sorted so the test does not depend on the order of the sections.
        res.sort(null);
        return res;
    }

    static void clickMenu(Activity activity, int title) {
        menuItem(activity, title).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The action bar button with that title. */
    static ActionMenuItemView menuItem(Activity activity, int title) {
        // Idling first lets any pending menu update create the action views.
        ShadowLooper.idleMainLooper();
        return find(activity.getWindow().getDecorView(), activity.getString(title));
    }

    /**
     * Depth-first search of the view tree for the action view whose item title matches; returns
     * null if there is none.
     */
    private static ActionMenuItemView find(View v, String title) {
        if (v instanceof ActionMenuItemView && title.equals(((ActionMenuItemView) v).getItemData().getTitle().toString()))
            return (ActionMenuItemView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ActionMenuItemView found = find(((ViewGroup) v).getChildAt(i), title);
                if (found != null) return found;
            }
        return null;
    }
}
