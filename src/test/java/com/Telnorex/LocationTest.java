/*
 * Robolectric test of the location screen. It grants fine-location permission and sets a last
 * known GPS fix, then picks the drawer's location entry and expects LocationFragment with a map
 * centred on the fix. The map must also carry one marker for every station in the raw
 * places_metro_tram resource. Info-window clicks are then checked for each kind of marker: a
 * one-line station opens the timetable, a station on several lines opens a line picker, and
 * markers that carry data open nothing. The map arrives through an asynchronous callback into map,
 * and the test polls until there are more than three markers.
 */
package com.Telnorex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.Telnorex.dialog.DialogPickMetro;
import com.Telnorex.model.HideMenuItem;
import com.Telnorex.view.HorairesActivity;
import com.Telnorex.view.LocationFragment;
import com.Telnorex.view.MainActivity;
import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.SupportMapFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    @Rule
    public AppRule app = new AppRule();

    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Holds the map given to the getExtendedMapAsync callback; the slot stays null until that
     * callback runs.
     */
    private final GoogleMap[] map = new GoogleMap[1];

    /**
     * Matches on exact title and snippet. When no marker matches, it throws an AssertionError
     * naming both, so a missing station fails with its own name.
     */
    private static Marker marker(List<Marker> markers, String title, String snippet) {
        for (Marker m : markers) {
            if (title.equals(m.getTitle()) && snippet.equals(m.getSnippet())) return m;
        }
        throw new AssertionError("no marker " + title + " / " + snippet);
    }

    /**
     * Shows the marker's window and clicks the first child of the map fragment's view. It returns
     * the next activity started on the application, or null when nothing was started.
     */
    private Intent clickInfoWindow(SupportMapFragment mapFragment, Marker marker) {
        marker.showInfoWindow();
        ((ViewGroup) mapFragment.getView()).getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        return shadowOf(context).getNextStartedActivity();
    }

    @Test
    public void mapShowsTheStationsAndTheirWindowsOpenTheTimetables() throws Exception {
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.8738);
        fix.setLongitude(2.295);
        // The fix is stamped with the current time, so it is as fresh as the test run.
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView menu = activity.findViewById(R.id.drawerList);
        for (int i = 0; i < menu.getCount(); i++) {
            Object item = menu.getItemAtPosition(i);
            if (item instanceof HideMenuItem && ((HideMenuItem) item).getUrl().equals("telnorex://location")) {
                shadowOf(menu).performItemClick(i);
            }
        }
        ShadowLooper.idleMainLooper();
        Fragment location = activity.getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        assertTrue(location instanceof LocationFragment);
        SupportMapFragment mapFragment = (SupportMapFragment) location.getChildFragmentManager().findFragmentByTag("Location");
        mapFragment.getExtendedMapAsync(m -> map[0] = m);
        AppRule.waitUntil(() -> map[0].getMarkers().size() > 3);

        // The camera must be on the fix to within 1e-6 degrees.
        assertEquals(48.8738, map[0].getCameraPosition().target.latitude, 1e-6);
        assertEquals(2.295, map[0].getCameraPosition().target.longitude, 1e-6);

        List<Marker> markers = map[0].getMarkers();
        JSONArray stations;
        try (InputStream in = context.getResources().openRawResource(R.raw.places_metro_tram)) {
            stations = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("LISTE");
        }
        for (int i = 0; i < stations.length(); i++) {
            JSONObject station = stations.getJSONObject(i);
            // Each marker's snippet is the station's LIGNE value with "/" replaced by " - ". For
            // example, "metro1/metro2/metro6" becomes "metro1 - metro2 - metro6", which is the
            // Etoile snippet used below. Positions must match to within 1e-4 degrees.
            Marker m = marker(markers, station.getString("NOM"), station.getString("LIGNE").replace("/", " - "));
            assertEquals(station.getDouble("LATITUDE"), m.getPosition().latitude, 1e-4);
            assertEquals(station.getDouble("LONGITUDE"), m.getPosition().longitude, 1e-4);
        }

        // A marker with one line opens HorairesActivity directly, with idMetro and title extras.
        Intent open = clickInfoWindow(mapFragment, marker(markers, "Pont de Neuilly", "metro1"));
        assertEquals(HorairesActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("metro1", open.getStringExtra("idMetro"));
        assertEquals("Pont de Neuilly", open.getStringExtra("title"));

        // The demo data markers have no lines: their window opens nothing.
        for (Marker m : markers)
            if (m.getData() != null) assertNull(clickInfoWindow(mapFragment, m));

        // A station on three lines shows DialogPickMetro, tagged "Dialog" in the fragment's child
        // manager. Item 1 is the second line, so metro2 is opened.
        clickInfoWindow(mapFragment, marker(markers, "Etoile", "metro1 - metro2 - metro6"));
        DialogPickMetro picker = (DialogPickMetro) location.getChildFragmentManager().findFragmentByTag("Dialog");
        shadowOf(((AlertDialog) picker.getDialog()).getListView()).performItemClick(1);
        ShadowLooper.idleMainLooper();
        open = shadowOf(context).getNextStartedActivity();
        assertEquals(HorairesActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("metro2", open.getStringExtra("idMetro"));
        assertEquals("Etoile", open.getStringExtra("title"));
    }
}
