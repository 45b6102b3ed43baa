/*
 * Robolectric tests of the saved favourites: their sort order, the main screen's list and empty
 * state, reordering, renaming and deleting from a row's menu, survival across a restart, and the
 * dynamic and pinned launcher shortcuts. Each test seeds favourites through DataManager with
 * addFavoris and then builds MainActivity with start, which idles the main looper so the list rows
 * exist before rows reads them. restart clears the DataManager singleton, so the next start has to
 * read the list back from shared preferences. Work that finishes later is awaited with
 * AppRule.waitUntil rather than a single idle.
 */
package com.Telnorex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.Telnorex.manager.DataManager;
import com.Telnorex.model.Favoris;
import com.Telnorex.view.HorairesActivity;
import com.Telnorex.view.MainActivity;
import com.mobeta.android.dslv.DragSortListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class FavorisTest {

    @Rule public AppRule app = new AppRule();

    private final Context context = RuntimeEnvironment.getApplication();
    private final Favoris metro = new Favoris("Bastille (La Défense)", "Bastille", "La Défense", 0, "A", "M1");
    private final Favoris train = new Favoris("Paris Saint-Lazare (Argenteuil)", "Paris Saint-Lazare", 1, "Argenteuil");
    private final Favoris bus = new Favoris("38", "Gare du Nord", "41001");

    /** A sort on type ranks keeps favourites of one type equal. */
    @Test
    public void sortByTypeRank() {
        // Favoris.tri is static, so every Favoris and every later test sees it; the finally puts
        // it back to 0 even when an assertion fails. With tri at 1, two metro favourites at
        // different stations compare as 0, and the metro favourite ranks before the train one in
        // both directions.
        Favoris.tri = 1;
        try {
            assertEquals(0, metro.compareTo(new Favoris("Nation (La Défense)", "Nation", "La Défense", 0, "A", "M1")));
            assertTrue(metro.compareTo(train) < 0 && train.compareTo(metro) > 0);
        } finally {
            Favoris.tri = 0;
        }
    }

    /** Saves favourites as the timetable screens do, on a started app. */
    private void addFavoris(Favoris... favoris) {
        // The list is read before the adds, as a started app would already have done.
        DataManager dm = DataManager.getInstance(context);
        dm.getListFavoris();
        for (Favoris f : favoris) dm.addFavoris(f);
    }

    /** A new process: a new DataManager reads the saved list. */
    private static void restart() throws Exception {
        // Reflection sets the private static instance field to null, so the next
        // DataManager.getInstance builds a new manager. The saved preferences are left in place.
        Field f = DataManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    private static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // setup runs the activity through create, start and resume. Idling the main looper then
        // runs the posted work, so the list is populated.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static List<String> rows(MainActivity activity) {
        ListView list = activity.findViewById(R.id.listfavoris);
        List<String> names = new ArrayList<>();
        // Only the children that are laid out are read. Three favourites fit on screen, so all of
        // them appear here.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.nom)).getText().toString());
        }
        return names;
    }

    /** Opens a row's menu (drag handle) and picks an entry: 0 delete, 1 rename, 2 shortcut. */
    private static void menu(MainActivity activity, int row, int entry) {
        ListView list = activity.findViewById(R.id.listfavoris);
        // A click on the drag handle opens a popup window, not a drag. The popup's content view is
        // either the ListView itself or a group that contains it, which is why find is needed.
        list.getChildAt(row).findViewById(R.id.drag_handle).performClick();
        ShadowLooper.idleMainLooper();
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView popup = content instanceof ListView ? (ListView) content : find((ViewGroup) content);
        popup.performItemClick(null, entry, entry);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Searches depth first and returns the first ListView in the tree, or null when there is none.
     */
    private static ListView find(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v instanceof ListView) return (ListView) v;
            if (v instanceof ViewGroup && find((ViewGroup) v) != null) return find((ViewGroup) v);
        }
        return null;
    }

    @Test
    public void emptyStateThenListOpensTimetable() {
        // Nothing is saved at this point, so the empty layout is visible and the list has zero
        // items. The same test then seeds three favourites and starts a second activity.
        MainActivity empty = start();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.nothingLayout).getVisibility());
        assertEquals(0, ((ListView) empty.findViewById(R.id.listfavoris)).getCount());

        addFavoris(metro, train, bus);
        MainActivity activity = start();
        assertEquals(View.GONE, activity.findViewById(R.id.nothingLayout).getVisibility());
        assertEquals(List.of("Bastille", "Paris Saint-Lazare", "Gare du Nord"), rows(activity));

        ListView list = activity.findViewById(R.id.listfavoris);
        // Clicking position 1 opens HorairesActivity for the train favourite. The "favoris" extra
        // is compared by getNomDefinitif, not by object identity.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(HorairesActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(train.getNomDefinitif(), ((Favoris) opened.getSerializableExtra("favoris")).getNomDefinitif());
    }

    @Test
    public void dropRenameDeleteSurviveRestart() throws Exception {
        addFavoris(metro, train, bus);
        MainActivity activity = start();
        // DragSortListView's private mDropListener is read and called directly instead of
        // performing a drag. drop(0, 2) moves the first row to the last place, so Bastille goes
        // from the top to the bottom.
        Field drop = DragSortListView.class.getDeclaredField("mDropListener");
        drop.setAccessible(true);
        ((DragSortListView.DropListener) drop.get(activity.findViewById(R.id.listfavoris))).drop(0, 2);
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("Paris Saint-Lazare", "Gare du Nord", "Bastille"), rows(activity));
        // Polls the "FAVORIS" string in the "TelnoRex" preferences until Gare du Nord comes before
        // Bastille. While neither name is present, both indexOf calls return -1 and -1 < -1 is
        // false, so the wait keeps going.
        AppRule.waitUntil(() -> {
            String saved = context.getSharedPreferences("TelnoRex", 0).getString("FAVORIS", "");
            return saved.indexOf("Gare du Nord") < saved.indexOf("Bastille");
        });

        // Menu entry 1 on row 0 renames Paris Saint-Lazare. The rename dialog's view is the
        // EditText that receives the new name.
        menu(activity, 0, 1);
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(rename).getView()).setText("Travail");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRule.waitUntil(() -> rows(activity).get(0).equals("Travail"));

        // Menu entry 0 on row 1 deletes Gare du Nord, which leaves two rows.
        menu(activity, 1, 0);
        AppRule.waitUntil(() -> rows(activity).size() == 2);

        // The new DataManager must load the reordered, renamed and shortened list from storage.
        restart();
        assertEquals(List.of("Travail", "Bastille"), rows(start()));
    }

    @Test
    public void pinnedShortcutOpensFavouriteAndDynamicShortcutsListThem() throws Exception {
        // restart runs before start, so the activity works from the stored list. It then publishes
        // one dynamic shortcut per favourite, labelled with getNom.
        addFavoris(metro, bus);
        restart();
        MainActivity activity = start();
        ShortcutManager shortcuts = context.getSystemService(ShortcutManager.class);
        AppRule.waitUntil(() -> shortcuts.getDynamicShortcuts().size() == 2);
        Set<String> labels = new HashSet<>();
        for (ShortcutInfo s : shortcuts.getDynamicShortcuts()) labels.add(s.getShortLabel().toString());
        assertEquals(Set.of(metro.getNom(), bus.getNom()), labels);

        // Row 1 is the bus favourite. Menu entry 2 pins it, with both the shortcut id and the
        // "nom" extra set to getNomDefinitif.
        menu(activity, 1, 2);
        ShortcutInfo pinned = shortcuts.getPinnedShortcuts().get(0);
        assertEquals(bus.getNomDefinitif(), pinned.getId());
        Intent launch = pinned.getIntent();
        assertEquals(bus.getNomDefinitif(), launch.getStringExtra("nom"));

        // A MainActivity started from the shortcut's intent finds the favourite by that name and
        // goes straight to HorairesActivity.
        MainActivity fromShortcut = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        Intent opened = shadowOf(fromShortcut).getNextStartedActivity();
        assertEquals(HorairesActivity.class.getName(), opened.getComponent().getClassName());
        Favoris fav = (Favoris) opened.getSerializableExtra("favoris");
        assertNotNull(fav);
        assertEquals(bus.getNomDefinitif(), fav.getNomDefinitif());
    }
}
