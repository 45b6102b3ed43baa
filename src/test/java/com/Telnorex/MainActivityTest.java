package com.Telnorex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.Telnorex.dialog.DialogLaunch;
import com.Telnorex.manager.DataManager;
import com.Telnorex.model.Favoris;
import com.Telnorex.model.HideMenuItem;
import com.Telnorex.model.Section;
import com.Telnorex.view.FavorisActivity;
import com.Telnorex.view.HorairesActivity;
import com.Telnorex.view.HorairesBus;
import com.Telnorex.view.HorairesMetro;
import com.Telnorex.view.HorairesTransilien;
import com.Telnorex.view.LocationFragment;
import com.Telnorex.view.MainActivity;
import com.Telnorex.view.PlanView;
import com.Telnorex.view.PlansActivity;
import com.Telnorex.view.PreferencesActivity;
import com.Telnorex.view.TraficActivity;
import com.Telnorex.view.WebViewActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule public AppRule app = new AppRule();

    private static MainActivity start(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static Fragment shown(MainActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.contentFrame);
    }

    /**
     * Each call takes one started intent off the application's queue. It returns null when nothing
     * new was started, which the tests use to assert that nothing opened.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * getChildAt counts only the rows that are laid out, so the child index is the position minus
     * the first visible position. An unknown url throws an AssertionError carrying that url.
     */
    private static HideMenuItem clickMenu(MainActivity a, String url) {
        ListView list = a.findViewById(R.id.drawerList);
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof HideMenuItem && ((HideMenuItem) item).getUrl().equals(url)) {
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
                idle();
                return (HideMenuItem) item;
            }
        }
        throw new AssertionError(url);
    }

    @Test
    public void startShowsFavouritesAndDrawerMenu() {
        MainActivity a = start(new Intent());
        assertTrue(shown(a) instanceof FavorisActivity);
        assertEquals(a.getString(R.string.optionFavoris), a.getSupportActionBar().getTitle());

        ListView list = a.findViewById(R.id.drawerList);
        List<String> rows = new ArrayList<>();
        // Rows are built from the adapter rather than read from the list's children, so every
        // position is checked. A Section header shows its title and is disabled; any other row
        // shows its nom and is enabled. Only position 1, the favourites entry, is selected, and
        // the header at position 0 has empty text.
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            boolean header = list.getItemAtPosition(i) instanceof Section;
            rows.add(((TextView) row.findViewById(header ? R.id.title : R.id.nom)).getText().toString());
            assertEquals(!header, list.getAdapter().isEnabled(i));
            if (!header) assertEquals(i == 1, row.findViewById(R.id.selView).isSelected());
        }
        assertEquals(Arrays.asList("", a.getString(R.string.optionFavoris), a.getString(R.string.menuMetro),
                a.getString(R.string.menuBus), a.getString(R.string.menuTrains), a.getString(R.string.menuPlans),
                a.getString(R.string.menuTrafic), a.getString(R.string.menuLocation), a.getString(R.string.menuAutres),
                a.getString(R.string.menuVelib), a.getString(R.string.optionPrefs)), rows);
    }

    @Test
    public void drawerEntriesShowTheirScreens() {
        MainActivity a = start(new Intent());
        Fragment favoris = shown(a);
        // Preferences starts an activity. The favourites fragment stays in contentFrame, which
        // assertSame checks.
        clickMenu(a, "telnorex://preferences");
        assertEquals(PreferencesActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertSame(favoris, shown(a));

        // No bikes app installed: the dialog offers it instead.
        clickMenu(a, "telnorex://velib");
        assertNull(nextStarted());
        // DialogLaunch is found by its tag. Its negative button dismisses the dialog and removes
        // the fragment.
        DialogLaunch d = (DialogLaunch) a.getSupportFragmentManager().findFragmentByTag("DialogLaunch");
        assertTrue(d.getDialog().isShowing());
        ((AlertDialog) d.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertNull(a.getSupportFragmentManager().findFragmentByTag("DialogLaunch"));

        String[] urls = {"telnorex://metro", "telnorex://bus", "telnorex://transilien", "telnorex://plans",
                "telnorex://trafic", "telnorex://location", "telnorex://favoris"};
        Class<?>[] screens = {HorairesMetro.class, HorairesBus.class, HorairesTransilien.class, PlansActivity.class,
                TraficActivity.class, LocationFragment.class, FavorisActivity.class};
        // urls and screens are paired by index. Each entry must swap contentFrame to its class and
        // set the action bar title to the item's name.
        for (int i = 0; i < urls.length; i++) {
            HideMenuItem item = clickMenu(a, urls[i]);
            assertEquals(screens[i], shown(a).getClass());
            assertEquals(item.getNom(), a.getSupportActionBar().getTitle());
        }
    }

    @Test
    public void trafficChoicesLoadPagesAndTheLastOpensTheWebApp() {
        MainActivity a = start(new Intent());
        clickMenu(a, "telnorex://trafic");
        View v = shown(a).getView();
        WebView web = v.findViewById(R.id.trafic_webview);
        // The traffic screen first loads the general traffic page. The spinner is a view whose
        // click opens an alert dialog listing the trafic array.
        assertEquals("https://www.ratp.fr/infos-trafic", shadowOf(web).getLastLoadedUrl());
        String[] choices = a.getResources().getStringArray(R.array.trafic);

        v.findViewById(R.id.spinnerTrafic).performClick();
        ListView dialogList = ShadowAlertDialog.getLatestAlertDialog().getListView();
        assertEquals(choices.length, dialogList.getCount());
        // Choice 2 loads the rer page and writes its label into the spinner.
        dialogList.performItemClick(null, 2, 2);
        idle();
        assertEquals("https://www.ratp.fr/infos-trafic/rer", shadowOf(web).getLastLoadedUrl());
        assertEquals(choices[2], ((TextView) v.findViewById(R.id.spinnerTrafic)).getText().toString());

        v.findViewById(R.id.spinnerTrafic).performClick();
        // The last choice does not load a page in the WebView; it starts WebViewActivity with a
        // "url" extra. Building that activity from the intent loads the url into webView1.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, choices.length - 1, 0);
        idle();
        Intent web2 = nextStarted();
        assertEquals(WebViewActivity.class.getName(), web2.getComponent().getClassName());
        assertEquals("https://transilien.mobi/trafic", web2.getStringExtra("url"));
        WebViewActivity w = Robolectric.buildActivity(WebViewActivity.class, web2).setup().get();
        assertEquals("https://transilien.mobi/trafic", shadowOf((WebView) w.findViewById(R.id.webView1)).getLastLoadedUrl());
    }

    @Test
    public void nomExtraOpensThatFavourite() {
        // The favourite is saved straight through DataManager. The "nom" extra is matched against
        // the first constructor argument, the name, and an unknown name starts nothing.
        DataManager dm = DataManager.getInstance(RuntimeEnvironment.getApplication());
        dm.getListFavoris();
        dm.addFavoris(new Favoris("Châtelet (La Défense)", "Châtelet", "La Défense", 0, "A", "M1"));

        start(new Intent().putExtra("nom", "Châtelet (La Défense)"));
        Intent opened = nextStarted();
        assertEquals(HorairesActivity.class.getName(), opened.getComponent().getClassName());
        Favoris fav = (Favoris) opened.getSerializableExtra("favoris");
        assertEquals("Châtelet", fav.getDepart());
        assertEquals("M1", fav.getId());

        start(new Intent().putExtra("nom", "Nation (Porte Dauphine)"));
        assertNull(nextStarted());
    }

    @Test
    public void plansShowFourMapsAndPinShortcutsThatOpenThem() throws Exception {
        MainActivity a = start(new Intent());
        clickMenu(a, "telnorex://plans");
        View v = shown(a).getView();
        WebView web = v.findViewById(R.id.webview);
        // buttons, maps and types are parallel arrays, indexed together for each of the four
        // plans.
        int[] buttons = {R.id.MetroLayout, R.id.TrainsLayout, R.id.BusLayout, R.id.NoctilienLayout};
        String[] maps = {"map_new_metro", "map_new_rer", "map_new_bus", "map_new_noctilien"};
        String[] types = {"type_metro", "type_train", "type_bus", "type_noctilien"};
        for (int i = 0; i < 4; i++) {
            View button = v.findViewById(buttons[i]);
            button.performClick();
            // Idling for 300 ms runs the delayed work before the WebView is checked. The loaded
            // HTML must contain the quoted image name, for example 'map_new_metro.jpg'. Opening
            // the asset throws if that image is not in the assets.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            assertEquals(View.VISIBLE, web.getVisibility());
            assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("'" + maps[i] + ".jpg'"));
            assertFalse(button.isEnabled());
            a.getAssets().open("img/" + maps[i] + ".jpg").close();

            // A long click must be handled, pin a shortcut and show the shortcut toast. Four
            // buttons give four pinned shortcuts, keyed by label.
            assertTrue(button.performLongClick());
            assertEquals(a.getString(R.string.ToastRaccourci), ShadowToast.getTextOfLatestToast());
        }

        Map<String, Intent> pinned = new HashMap<>();
        for (ShortcutInfo s : a.getSystemService(ShortcutManager.class).getPinnedShortcuts()) {
            pinned.put(s.getShortLabel().toString(), s.getIntent());
        }
        assertEquals(4, pinned.size());
        // Each shortcut is found through the label in its button's first child TextView. Its
        // intent must target MainActivity with title and type extras. Starting MainActivity with
        // that intent opens PlanView, which loads the same image.
        for (int i = 0; i < 4; i++) {
            String label = ((TextView) ((ViewGroup) v.findViewById(buttons[i])).getChildAt(0)).getText().toString();
            Intent shortcut = pinned.get(label);
            assertEquals(MainActivity.class.getName(), shortcut.getComponent().getClassName());
            assertEquals(label, shortcut.getStringExtra("title"));
            assertEquals(types[i], shortcut.getStringExtra("type"));

            start(shortcut);
            Intent plan = nextStarted();
            assertEquals(PlanView.class.getName(), plan.getComponent().getClassName());
            PlanView p = Robolectric.buildActivity(PlanView.class, plan).setup().get();
            assertTrue(shadowOf((WebView) p.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data
                    .contains("'" + maps[i] + ".jpg'"));
        }
    }
}
