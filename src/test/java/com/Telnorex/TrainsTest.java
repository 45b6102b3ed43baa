/*
 * Tests the trains screen against the test server from AppRule. openTrains starts the app, waits
 * for the bundled stations and opens the screen; choose types a station and taps the first
 * suggestion. Picking a departure decides which search panel shows: the Transilien one, with an
 * arrival and a swap button, or the RER one, with two direction buttons. The helpers then read the
 * trains shown as HoraireType2 items from the listTrains grid. Further tests cover favourites and
 * the star icon, the no-train and network-error toasts, and HoraireType2's Parcel round trip.
 */
package com.Telnorex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Parcel;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.Telnorex.manager.DataManager;
import com.Telnorex.model.Favoris;
import com.Telnorex.model.HoraireType1;
import com.Telnorex.model.HoraireType2;
import com.Telnorex.view.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Clock;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrainsTest {

    @Rule public AppRule app = new AppRule();

    private MainActivity activity;

    @Test
    public void transilienDepartureArrivalSwapAndServedStops() throws Exception {
        // Without reminders a tap on a train lists its stops.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("rappel", false).commit();
        // Runs after "rappel" is set, so the screen built here sees reminders off.
        openTrains();
        choose(R.id.depart, "Paris Saint-Lazare");
        // Saint-Lazare is a Transilien station, so only the Transilien search panel shows.
        assertTrue(visible(R.id.rechercheTransilien) && !visible(R.id.rechercheRer));
        choose(R.id.arrivee, "Argenteuil");
        // The list appears only once both ends are set and the trains have loaded.
        AppRule.waitUntil(() -> visible(R.id.listTrains));
        // Line L also leaves Saint-Lazare but does not serve Argenteuil.
        assertEquals(List.of("Conflans-Sainte-Honorine"), directions());
        // The first train is the server's 12:05 departure from Saint-Lazare towards Argenteuil.
        assertEquals("12:05", train(0).getTime());

        assertTrue(visible(R.id.buttonImport));
        // buttonImport swaps departure and arrival and loads the reverse trip.
        activity.findViewById(R.id.buttonImport).performClick();
        AppRule.waitUntil(() -> visible(R.id.listTrains));
        assertEquals("Argenteuil", text(R.id.depart));
        assertEquals("Paris Saint-Lazare", text(R.id.arrivee));
        assertEquals(List.of("Paris Saint-Lazare"), directions());
        // The reverse trip's first train is 12:06.
        assertEquals("12:06", train(0).getTime());

        GridView list = activity.findViewById(R.id.listTrains);
        // Position 0 is the 12:06 train to Saint-Lazare.
        list.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        // With reminders off, the dialog under this tag lists the train's served stops instead of
        // offering a reminder.
        DialogFragment stops = (DialogFragment) fragment().getChildFragmentManager().findFragmentByTag("DialogRappelTransilien");
        ListAdapter served = ((ListView) stops.getDialog().findViewById(R.id.list)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < served.getCount(); i++)
            names.add(((HoraireType1) served.getItem(i)).getDirection() + " " + ((HoraireType1) served.getItem(i)).getTime());
        // Stops come in order of passage, each with its time, ending at the arrival.
        assertEquals(List.of("Colombes 12:10", "Asnières-sur-Seine 12:14", "Paris Saint-Lazare 12:18"), names);
    }

    @Test
    public void rerDirectionsAndFavourite() throws Exception {
        // The RER list shows the timetable's times, which the app keeps only while still to come
        // by the device's clock: the server's noon moves two days ahead.
        ZoneId paris = ZoneId.of("Europe/Paris");
        // A fixed Clock keeps the server's times from moving during the test.
        app.server.setClock(Clock.fixed(LocalDate.now(paris).plusDays(2).atTime(LocalTime.NOON).atZone(paris).toInstant(), paris));
        openTrains();
        // An RER station shows the direction buttons in place of the arrival field.
        choose(R.id.depart, "Châtelet - Les Halles [rerA]");
        assertTrue(visible(R.id.rechercheRer) && !visible(R.id.rechercheTransilien));
        // direction1 is the Marne-la-Vallée branch and direction2 the Saint-Germain-en-Laye one.
        RadioButton marne = activity.findViewById(R.id.direction1);
        RadioButton cergy = activity.findViewById(R.id.direction2);
        marne.performClick();
        AppRule.waitUntil(() -> visible(R.id.listTrains));
        assertEquals(List.of("Marne-la-Vallée Chessy"), directions());
        // Each train once (the live waiting times are not added again).
        List<String> times = new ArrayList<>();
        for (int i = 0; i < ((GridView) activity.findViewById(R.id.listTrains)).getAdapter().getCount(); i++)
            times.add(train(i).getTime());
        // Four trains five minutes apart, each listed once.
        assertEquals(List.of("12:00", "12:05", "12:10", "12:15"), times);

        BusTest.clickMenu(activity, R.string.optionFavoris);
        assertEquals(activity.getString(R.string.trainsAjoutFavoris), ShadowToast.getTextOfLatestToast());
        Favoris fav = DataManager.getInstance(activity).getListFavoris().get(0);
        // The favourite stores the station, the line's own direction label and type 1, including
        // the space before the closing parenthesis.
        assertEquals("Châtelet - Les Halles [rerA] (Marne La Vallée - Boissy ) 1", fav.getNom() + " " + fav.getType());

        // The star follows the direction shown.
        cergy.performClick();
        // Waits on the new direction itself, since the list is already visible from the earlier
        // search.
        AppRule.waitUntil(() -> directions().equals(List.of("Saint-Germain-en-Laye")));
        // The star is empty for a direction that is not saved.
        assertEquals(R.drawable.ic_star_border_white_24dp, star());
        marne.performClick();
        // Checked without waiting, right after the click, so the star must already show the saved
        // direction.
        assertEquals(R.drawable.ic_star_white_24dp, star());
        BusTest.clickMenu(activity, R.string.optionFavoris);
        assertEquals(activity.getString(R.string.trainsSupressFavoris), ShadowToast.getTextOfLatestToast());
        // A second tap on the same direction removes the favourite, leaving none.
        assertTrue(DataManager.getInstance(activity).getListFavoris().isEmpty());
    }

    @Test
    public void noTrainAndNetworkError() throws Exception {
        openTrains();
        choose(R.id.depart, "Paris Saint-Lazare");
        choose(R.id.arrivee, "Meaux");
        // The server has no train from Saint-Lazare to Meaux, which must give the "no train" toast
        // rather than an empty list.
        AppRule.waitUntil(() -> activity.getString(R.string.trainsNoDispo).equals(ShadowToast.getTextOfLatestToast()));

        // With the server stopped, a refresh must end in the network error toast.
        app.server.stop();
        BusTest.clickMenu(activity, R.string.menuRefresh);
        AppRule.waitUntil(() -> activity.getString(R.string.generalErreurReseau).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aTrainWithItsStopsCrossesAParcel() {
        HoraireType2 train = new HoraireType2("Paris Saint-Lazare", "2", "PAPA1", "12:06",
                List.of(new HoraireType1("Colombes", "12:10")));
        Parcel parcel = Parcel.obtain();
        // The whole train, with its list of served stops, is written as one Parcelable.
        parcel.writeParcelable(train, 0);
        // Rewinding to 0 is needed so the read starts at the first written byte.
        parcel.setDataPosition(0);
        HoraireType2 read = parcel.readParcelable(HoraireType2.class.getClassLoader(), HoraireType2.class);
        parcel.recycle();
        assertEquals("Paris Saint-Lazare 12:06 2 PAPA1", read.getDirection() + " " + read.getTime() + " " + read.getVoie() + " " + read.getId());
        // The nested served stop comes back with both its direction and its time.
        assertEquals("Colombes 12:10", read.getDesserts().get(0).getDirection() + " " + read.getDesserts().get(0).getTime());
    }

    /** Opens the trains screen once the bundled stations are loaded (the favourites screen loads them). */
    private void openTrains() throws Exception {
        activity = BusTest.start();
        // getCode returns null until the stations are loaded; Meaux is checked as one of them.
        AppRule.waitUntil(() -> DataManager.getCode("Meaux") != null);
        BusTest.menu(activity, "telnorex://transilien");
    }

    /** Types the name and taps it in the suggestions. */
    private void choose(int field, String name) {
        AutoCompleteTextView view = activity.findViewById(field);
        // The field needs focus for showDropDown to display the suggestions.
        view.requestFocus();
        view.setText(name);
        // Lets the filter publish its results before the drop-down is shown.
        ShadowLooper.idleMainLooper();
        view.showDropDown();
        ListView suggestions = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().getListView();
        // The typed name must be the first suggestion, matched exactly, and that row is the one
        // tapped.
        assertEquals(name, suggestions.getAdapter().getItem(0));
        suggestions.performItemClick(suggestions.getAdapter().getView(0, null, suggestions), 0, 0);
        ShadowLooper.idleMainLooper();
    }

    private Fragment fragment() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.contentFrame);
    }

    private boolean visible(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private String text(int id) {
        return ((AutoCompleteTextView) activity.findViewById(id)).getText().toString();
    }

    private HoraireType2 train(int i) {
        return (HoraireType2) ((GridView) activity.findViewById(R.id.listTrains)).getAdapter().getItem(i);
    }

    /** The distinct directions of the trains shown. */
    private List<String> directions() {
        List<String> res = new ArrayList<>();
        ListAdapter list = ((GridView) activity.findViewById(R.id.listTrains)).getAdapter();
        // The adapter is null before any search, which gives an empty list.
        for (int i = 0; list != null && i < list.getCount(); i++)
            if (!res.contains(train(i).getDirection())) res.add(train(i).getDirection());
        return res;
    }

    private int star() {
        // Returns the resource id the menu icon was loaded from, so the empty and filled stars can
        // be told apart.
        return shadowOf(BusTest.menuItem(activity, R.string.optionFavoris).getItemData().getIcon()).getCreatedFromResId();
    }
}
