/*
 * Robolectric tests of the metro timetables against AppRule's test server, whose clock a test can
 * set. They cover choosing line, station and direction on screen, refreshing, starring and the
 * reminder, the tutorials on the first loads, and the night, unknown-station and network-error
 * cases. The looper is paused, so posted work only runs when a test idles the main looper. Results
 * are awaited through rows, which waits until listMetro is visible and has an adapter. reload
 * hides the list first, so that wait can only end on the new load.
 */
package com.Telnorex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.Telnorex.dialog.DialogRappelPartage;
import com.Telnorex.dialog.DialogTutoGlisser;
import com.Telnorex.dialog.DialogTutoRappel;
import com.Telnorex.manager.DataManager;
import com.Telnorex.master.MasterHorairesActivity;
import com.Telnorex.model.ActionItem;
import com.Telnorex.model.Favoris;
import com.Telnorex.model.HideMenuItem;
import com.Telnorex.view.HorairesActivity;
import com.Telnorex.view.MainActivity;
import com.Telnorex.view.TutoActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Clock;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@LooperMode(LooperMode.Mode.PAUSED)
public class MetroTest {

    @Rule public AppRule app = new AppRule();

    /**
     * A fixed zone makes clockAt mean Paris wall-clock time whatever the host's zone is.
     */
    private static final ZoneId PARIS = ZoneId.of("Europe/Paris");

    /**
     * Pins the server clock to today at hour:minute in Paris.
     */
    private void clockAt(int hour, int minute) {
        app.server.setClock(Clock.fixed(LocalDate.now(PARIS).atTime(hour, minute).atZone(PARIS).toInstant(), PARIS));
    }

    /**
     * The row view comes from the adapter, because that position may not be laid out. Idling
     * afterwards runs whatever the click posted.
     */
    private static void click(AdapterView<?> view, int position) {
        view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Fills a RoboMenu from the activity's options menu and selects the item whose title equals
     * the given string resource. If no item matches, it throws an AssertionError.
     */
    private static void menu(MasterHorairesActivity a, int title) {
        RoboMenu m = new RoboMenu(a);
        a.onCreateOptionsMenu(m);
        for (int i = 0; i < m.size(); i++)
            if (m.getItem(i).getTitle().toString().equals(a.getString(title))) {
                a.onOptionsItemSelected(m.getItem(i));
                ShadowLooper.idleMainLooper();
                return;
            }
        throw new AssertionError("no menu item " + a.getString(title));
    }

    /** The rows on screen as "direction|time", once a load has shown them. */
    private static List<String> rows(Activity a) throws InterruptedException {
        ListView list = a.findViewById(R.id.listMetro);
        AppRule.waitUntil(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null);
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            // Each entry is "direction|time", for example "La Défense|3 min".
            rows.add(((TextView) row.findViewById(R.id.direction)).getText() + "|" + ((TextView) row.findViewById(R.id.time)).getText());
        }
        return rows;
    }

    /**
     * Hiding the list first means rows waits until the refreshed load shows it again, instead of
     * returning the old rows at once.
     */
    private static void reload(MasterHorairesActivity a) {
        a.findViewById(R.id.listMetro).setVisibility(View.GONE);
        menu(a, R.string.menuRefresh);
    }

    private static Fragment screen(FragmentActivity a, int frame) {
        return a.getSupportFragmentManager().findFragmentById(frame);
    }

    /**
     * setClass makes any intent of extras target HorairesActivity.
     */
    private static HorairesActivity open(Intent extras) {
        return Robolectric.buildActivity(HorairesActivity.class,
                extras.setClass(RuntimeEnvironment.getApplication(), HorairesActivity.class)).setup().get();
    }

    private static HorairesActivity openFavourite() {
        return open(new Intent().putExtra("favoris", new Favoris("Nation (La Défense)", "Nation", "La Défense", 0, "A", "M1")));
    }

    @Test
    public void lineStationDirectionChosenOnScreenShowTimesRefreshStarAndReminder() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ListView drawer = a.findViewById(R.id.drawerList);
        for (int i = 0; i < drawer.getCount(); i++)
            if (drawer.getItemAtPosition(i) instanceof HideMenuItem
                    && "telnorex://metro".equals(((HideMenuItem) drawer.getItemAtPosition(i)).getUrl()))
                click(drawer, i);
        AdapterView<?> grid = a.findViewById(R.id.gridMetro);
        int m1 = 0;
        while (!((ActionItem) grid.getAdapter().getItem(m1)).getLigne().equals("M1")) m1++;
        click(grid, m1);

        a.findViewById(R.id.spinnerStation).performClick();
        ShadowLooper.idleMainLooper();
        String[] stations = a.getResources().getStringArray(R.array.metro1);
        // The station is picked by its index in the metro1 array.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(Arrays.asList(stations).indexOf("Nation"));
        a.findViewById(R.id.direction1).performClick();
        // M1 leaves every 3 minutes from 05:30, so at noon the server gives 0, 3, 6 and 9 minutes.
        assertEquals(Arrays.asList("La Défense|0 min", "La Défense|3 min", "La Défense|6 min", "La Défense|9 min"), rows(a));

        // At 12:01 the next three-minute departure is 12:03, so the first row reads 2 min.
        clockAt(12, 1);
        reload(a);
        assertEquals("La Défense|2 min", rows(a).get(0));

        // The favourites option toggles the star. The first call saves type 0, name, departure,
        // line id and direction; the second removes it and shows the removal toast.
        menu(a, R.string.optionFavoris);
        List<Favoris> favs = DataManager.getInstance(a).getListFavoris();
        assertEquals(1, favs.size());
        Favoris f = favs.get(0);
        assertEquals(Arrays.asList(0, "Nation (La Défense)", "Nation", "M1", "A"),
                Arrays.asList(f.getType(), f.getNom(), f.getDepart(), f.getId(), f.getDirection()));
        menu(a, R.string.optionFavoris);
        assertTrue(DataManager.getInstance(a).getListFavoris().isEmpty());
        assertEquals(a.getString(R.string.busSupressFavoris), ShadowToast.getTextOfLatestToast());

        // Clicking a timetable row opens DialogRappelPartage, tagged "DialogRappelMetro" in the
        // content fragment's child manager.
        click(a.findViewById(R.id.listMetro), 1);
        assertTrue(screen(a, R.id.contentFrame).getChildFragmentManager().findFragmentByTag("DialogRappelMetro") instanceof DialogRappelPartage);
    }

    @Test
    public void firstLoadsShowTheTutorialsOnceEach() throws Exception {
        // The first load starts TutoActivity, the second adds "Rappel" only, and the third adds
        // "Glisser". The fourth adds nothing: two fragments remain and no activity is started.
        HorairesActivity a = openFavourite();
        rows(a);
        assertEquals(TutoActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        Fragment metro = screen(a, R.id.conteneur);
        reload(a);
        rows(a);
        assertTrue(metro.getChildFragmentManager().findFragmentByTag("Rappel") instanceof DialogTutoRappel);
        assertNull(metro.getChildFragmentManager().findFragmentByTag("Glisser"));
        reload(a);
        rows(a);
        assertTrue(metro.getChildFragmentManager().findFragmentByTag("Glisser") instanceof DialogTutoGlisser);
        reload(a);
        rows(a);
        assertEquals(2, metro.getChildFragmentManager().getFragments().size());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void nightUnknownStationAndNoAnswer() throws Exception {
        // At 03:00 the list holds a single row with the service hours instead of minutes.
        clockAt(3, 0);
        HorairesActivity a = openFavourite();
        assertEquals(Arrays.asList("La Défense|05h30/01h15"), rows(a));

        // A station title unknown to the server produces the busNoDispo toast.
        HorairesActivity b = open(new Intent().putExtra("idMetro", "metro1").putExtra("title", "Nowhere"));
        b.findViewById(R.id.direction1).performClick();
        AppRule.waitUntil(() -> b.getString(R.string.busNoDispo).equals(ShadowToast.getTextOfLatestToast()));

        // With the server stopped, a reload produces the network error toast.
        app.server.stop();
        reload(b);
        AppRule.waitUntil(() -> b.getString(R.string.generalErreurReseau).equals(ShadowToast.getTextOfLatestToast()));
    }
}
