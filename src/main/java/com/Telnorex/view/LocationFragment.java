/*
 * Shows a map of transit stops, centres it on the device's position, and opens a timetable or a
 * line picker when a stop's info window is tapped. onViewCreated adds a map fragment. Once the map
 * is ready, it sets up location access and asks DataManager for the stop list; when handlerInit
 * gets its message, init wires the map listeners and adds a marker per stop plus three demo
 * markers. A location client connects on resume and disconnects on pause, and its first fix moves
 * the camera unless a stop has already been opened. While resumed, a one-second timer changes the
 * demo values and refreshes any open demo info window.
 */
package com.Telnorex.view;

import android.Manifest;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.Telnorex.R;
import com.Telnorex.custom.DemoClusterOptionsProvider;
import com.Telnorex.dialog.DialogPickMetro;
import com.Telnorex.manager.DataManager;
import com.Telnorex.master.MyApp;
import com.Telnorex.model.Item;
import com.androidmapsextensions.Circle;
import com.androidmapsextensions.ClusteringSettings;
import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.MarkerOptions;
import com.androidmapsextensions.OnMapReadyCallback;
import com.androidmapsextensions.SupportMapFragment;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LocationFragment extends Fragment implements LocationListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Request code sent with the Play services resolution intent when the location client cannot
     * connect.
     */
    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
    /**
     * Identifies the fine-location permission request when its answer reaches
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_LOC_PERMISSION = 175;

    /**
     * Set in onMapReady and null until then, so code that can run earlier, such as onDataUpdate,
     * must check it.
     */
    private GoogleMap map;
    private SupportMapFragment frag;
    private List<MarkerOptions> listMark;
    private GoogleApiClient mLocationClient;
    /**
     * Set once a single-line stop opens its timetable; after that, location fixes no longer move
     * the camera, so the user's view stays where it is.
     */
    private boolean hasBeenClick;

    /**
     * Stop list read from DataManager in handlerInit, just before init builds markers from it.
     */
    private List<Item> listMetros;
    /**
     * Handler passed to DataManager in onMapReady; any message it receives reads the stop list and
     * runs init.
     */
    private final Handler handlerInit = new Handler() {

        public void handleMessage(Message msg) {
            // The message can arrive after the fragment's view or activity is gone, and init needs
            // both, so it stops here.
            if (getView() == null) {
                return;
            }
            if (getActivity() == null) {
                return;
            }
            listMetros = DataManager.getInstance(getActivity()).getListLocation();
            init();
        }
    };
    /*
     * Provide an updating data set
     */
    private final MutableData[] dataArray = new MutableData[]{
            new MutableData(6, new LatLng(-50, 0)),
            new MutableData(28, new LatLng(-52, 1)),
            new MutableData(496, new LatLng(-51, -2)),};
    /**
     * Handler on the fragment's thread that drives dataUpdater; onResume posts the runnable and
     * onPause removes it, so the timer runs only while resumed.
     */
    private final Handler handler = new Handler();
    private final Runnable dataUpdater = new Runnable() {

        @Override
        public void run() {
            // Each tick replaces every demo value with value*3+7, so 6 becomes 25 and then 82.
            for (MutableData data : dataArray) {
                data.value = data.value * 3 + 7;
            }
            // Refreshes before rescheduling, so an open demo info window shows the new value at
            // once.
            onDataUpdate();
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (view == null || getActivity() == null) {
            return;
        }
        // Initial camera for the new map fragment; onMapReady later moves to the same point at
        // zoom 15.
        final GoogleMapOptions options = new GoogleMapOptions()
                .camera(new CameraPosition(new LatLng(48.897449, 2.282846), 7, 0, 0));
        frag = SupportMapFragment.newInstance(options);

        // All map setup waits for this callback, which can run after onViewCreated has returned,
        // once the fragment below is attached.
        frag.getExtendedMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap mapReady) {
                map = mapReady;
                if (map != null) {
                    boolean lacksLocationPermission = ContextCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.ACCESS_FINE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED;

                    // The location client is built only when permission is already held; otherwise
                    // onRequestPermissionsResult builds it after the user grants it. The map is
                    // usually ready after onResume, so the client connects here when resumed.
                    if (!lacksLocationPermission) {
                        //Create client api for location
                        mLocationClient = new GoogleApiClient.Builder(getActivity())
                                .addApi(LocationServices.API)
                                .addConnectionCallbacks(LocationFragment.this)
                                .addOnConnectionFailedListener(LocationFragment.this)
                                .build();
                        if (isResumed())
                            mLocationClient.connect();
                    }
                    map.moveCamera(
                            CameraUpdateFactory.newCameraPosition(
                                    CameraPosition.fromLatLngZoom(new LatLng(48.897449, 2.282846), 15)));

                    // Asks only when permission is missing; the answer goes to
                    // onRequestPermissionsResult, which builds the client there.
                    if (lacksLocationPermission) {
                        requestPermissions(new String[]{
                                Manifest.permission.ACCESS_FINE_LOCATION
                        }, REQUEST_LOC_PERMISSION);
                    }
                    //Enable my location layer only when permission is granted
                    map.setMyLocationEnabled(!lacksLocationPermission);
                    map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    // Starts loading stops; the reply comes back through handlerInit, which then
                    // calls init with the map already set.
                    DataManager.getInstance(getActivity()).getListLocation(handlerInit);
                }
            }
        });

        getChildFragmentManager().beginTransaction().replace(R.id.frameLayout, frag, "Location").commit();
    }

    /**
     * Wires the click, clustering and info-window handlers, then adds the stop markers and demo
     * markers. It runs only from handlerInit, after the map exists and listMetros is loaded.
     */
    private void init() {

        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

            @Override
            public void onMapClick(LatLng latLng) {
                // The first circle that contains the tapped point shows its data; any later
                // circles overlapping it are ignored.
                for (Circle circle : map.getCircles()) {
                    if (circle.contains(latLng)) {
                        Toast.makeText(
                                getActivity(), "Clicked " + circle.getData(), Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
            }
        });

        // Groups nearby markers into clusters whose look comes from DemoClusterOptionsProvider.
        map.setClustering(new ClusteringSettings().clusterOptionsProvider(new DemoClusterOptionsProvider(
                getResources())).addMarkersDynamically(true));

        map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

            // A single TextView is reused for every info window; only its text changes between
            // calls.
            private final TextView tv = new TextView(getActivity());
            {
                tv.setTextColor(Color.BLACK);
            }

            private final Collator collator = Collator.getInstance();
            // Orders markers by title using the default locale's collation and puts null titles
            // after all others.
            private final Comparator<Marker> comparator = new Comparator<Marker>() {

                @Override
                public int compare(Marker one, Marker other) {
                    String oneTitle = one.getTitle();
                    String otherTitle = other.getTitle();
                    if (oneTitle == null && otherTitle == null) {
                        return 0;
                    }
                    if (oneTitle == null) {
                        return 1;
                    }
                    if (otherTitle == null) {
                        return -1;
                    }
                    return collator.compare(oneTitle, otherTitle);
                }
            };
            // Returning null keeps the map's default window frame and lets getInfoContents supply
            // only the body.
            @Override
            public View getInfoWindow(Marker marker) {
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                if (marker.isCluster()) {
                    List<Marker> markers = marker.getMarkers();
                    String titleToDisplay = "";
                    int count = 0;
                    // Takes up to three titles in collation order by picking the smallest and
                    // removing it. With titles A to E this gives "A\nB\nC\n" followed by busEt, 2
                    // and busPlus. With only A and B it gives "A\nB" once the trailing newline is
                    // cut. Because null titles sort last, meeting one means only untitled markers
                    // remain, so the loop stops.
                    while (count < 3 && markers.size() > 0) {
                        Marker mark = Collections.min(markers, comparator);
                        String title = mark.getTitle();
                        if (title == null) {
                            break;
                        }
                        titleToDisplay += title + "\n";
                        markers.remove(mark);
                        count++;
                    }
                    if (titleToDisplay.length() != 0) {
                        if (markers.size() > 0) {
                            titleToDisplay += getString(R.string.busEt) + markers.size() + getString(R.string.busPlus);
                        } else {
                            titleToDisplay = titleToDisplay.substring(0, titleToDisplay.length() - 1);
                        }
                    }
                    tv.setText(titleToDisplay);
                    return tv;
                }
                // A single demo marker shows its current value; onDataUpdate re-shows the window
                // so this is read again every second.
                Object data = marker.getData();
                if (data instanceof MutableData) {
                    MutableData mdata = (MutableData) data;
                    tv.setText("Value: " + mdata.value);
                    return tv;
                }
                // Null makes the map fall back to its default title-and-snippet contents, which
                // stop markers use.
                return null;
            }
        });

        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

            @Override
            public void onInfoWindowClick(Marker marker) {
                // Ignores taps once the fragment is detached or hidden, because the steps below
                // start activities and dialogs from it.
                if (!isAdded() || !isVisible()) {
                    return;
                }

                // Tapping a cluster's window zooms so that all its markers fit, inset by the
                // padding dimension.
                if (marker.isCluster()) {
                    List<Marker> markers = marker.getMarkers();
                    LatLngBounds.Builder builder = LatLngBounds.builder();
                    for (Marker clustered : markers) {
                        builder.include(clustered.getPosition());
                    }
                    LatLngBounds bounds = builder.build();
                    map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, getResources().
                            getDimensionPixelSize(R.dimen.padding)));
                } else if (marker.getSnippet() != null) {
                    // The snippet holds the station's lines joined by " - " (built in
                    // initMarkers). One line opens the timetable directly; several open a picker.
                    // The demo data markers have none, and their window opens nothing.
                    String[] lignesList = marker.getSnippet().split(" - ");

                    if (lignesList.length == 1) {
                        hasBeenClick = true;
                        // The key starts as idTransilien if "transilien" appears in the snippet,
                        // otherwise idBus. A line containing tram or metro overrides both, so a
                        // snippet "metro 4" gives idMetro. With one line, the loop checks just
                        // that entry.
                        String idKey = marker.getSnippet().contains("transilien") ? "idTransilien" : "idBus";
                        //setting the key of HorairesActivity depending on the Line
                        for (int i = 0; i < lignesList.length; i++) {
                            if (lignesList[i].contains("tram") || lignesList[i].contains("metro")) {
                                idKey = "idMetro";
                            }
                        }
                        startActivity(new Intent(getActivity(), HorairesActivity.class).putExtra(
                                idKey, lignesList[0]).putExtra("title", marker.getTitle()));
                    } else {
                        // With several lines, the picker gets the stop title and the whole " - "
                        // joined snippet and lets the user choose a line.
                        DialogPickMetro picker = DialogPickMetro.newInstance();
                        Bundle args = new Bundle();
                        args.putString("title", marker.getTitle());
                        args.putString("lignes", marker.getSnippet());
                        picker.setArguments(args);

                        // The dialog is not shown while the activity is missing or finishing.
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            picker.show(getChildFragmentManager(), "Dialog");
                        }
                    }
                }
            }
        });

        initMarkers();
        // Demo markers use the default pin at hue 240 and carry their MutableData, which
        // getInfoContents and onDataUpdate read back through getData.
        final BitmapDescriptor testBitmap = BitmapDescriptorFactory.defaultMarker(240);
        for (MutableData data : this.dataArray) {
            map.addMarker(new MarkerOptions()
                    .position(data.position)
                    .icon(testBitmap)
                    .data(data));
        }
    }

    /**
     * Adds a marker for each stop: a METRO or BUS icon by type, with any other type getting the
     * train pin. Each marker is centred on its point, with the stop name as title and its lines as
     * snippet.
     */
    private void initMarkers() {
        final BitmapDescriptor circleMetro = BitmapDescriptorFactory.fromResource(R.drawable.pin_metro_bis);
        final BitmapDescriptor circleBus = BitmapDescriptorFactory.fromResource(R.drawable.pin_bus_bis);
        final BitmapDescriptor circleTrain = BitmapDescriptorFactory.fromResource(R.drawable.pin_transilien_bis);
        String separator = " - ";
        MarkerOptions markerOptions = new MarkerOptions();
        listMark = new ArrayList<MarkerOptions>();
        for (int i = 0; i < listMetros.size(); i++) {
            // Lines are stored slash-separated and rejoined with " - ", so "A/B/C" becomes "A - B
            // - C", the form the info-window click splits again.
            String[] tabLines = listMetros.get(i).getMLignes().split("/");
            String snippet = "";
            for (int j = 0; j < tabLines.length; j++) {
                if (j != 0) {
                    snippet += separator;
                }
                snippet += tabLines[j];
            }
            listMark.add(markerOptions.icon(listMetros.get(i).getType() == Item.Type.METRO ? circleMetro : listMetros.get(i)
                    .getType() == Item.Type.BUS ? circleBus : circleTrain).anchor(0.5f, 0.5f).position(new LatLng(
                    listMetros.get(i).getMLatitude(), listMetros.get(i).getMLongitude())).title(listMetros.get(i)
                    .getLibelle()).snippet(snippet));
            map.addMarker(listMark.get(i));
        }
    }

    /**
     * Re-showing the open window makes the map call getInfoContents again, which reads the updated
     * value; clusters and stop markers are left as they are.
     */
    private void onDataUpdate() {
        if (map == null) {
            return;
        }
        Marker marker = map.getMarkerShowingInfoWindow();
        if (marker != null && !marker.isCluster()) {
            Object data = marker.getData();
            if (data instanceof MutableData) {
                marker.showInfoWindow();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Connects on every resume; the client stays null until location permission is held.
        if (mLocationClient != null && !mLocationClient.isConnected()) {
            mLocationClient.connect();
        }

        //Analytic
        MyApp.getInstance(getContext()).sendAppView();

        handler.post(dataUpdater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.googlemaps, null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors onResume, so the client connection and the demo timer both exist only while the
        // fragment is resumed.
        if (mLocationClient != null && mLocationClient.isConnected()) {
            mLocationClient.disconnect();
        }
        handler.removeCallbacks(dataUpdater);
    }

    @Override
    public void onConnected(Bundle dataBundle) {
        // Permission is checked again here because getLastLocation and requestLocationUpdates need
        // it.
        if (mLocationClient != null && mLocationClient.isConnected()
                && ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            Location location = LocationServices.FusedLocationApi.getLastLocation(mLocationClient);
            if (location != null) {
                // Creating a LatLng object for the current location
                if (!hasBeenClick) {
                    map.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location
                            .getLongitude())));
                }
            }
            // Uses a default LocationRequest; onLocationChanged removes the updates after the
            // first fix, so this works as a one-shot refresh.
            LocationServices.FusedLocationApi.requestLocationUpdates(mLocationClient, new LocationRequest(), this);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onSaveInstanceState(Bundle toSave) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(getActivity(),
                        CONNECTION_FAILURE_RESOLUTION_REQUEST);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Only the first fix is used, so updates are removed before the camera moves.
        if (mLocationClient != null && mLocationClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mLocationClient, this);
        }
        if (!hasBeenClick) {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            map.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(latitude, longitude)));
        }
    }

    /**
     * Demo payload attached to markers: its position is fixed, while dataUpdater changes its value
     * in place for the info window to show.
     */
    private static class MutableData {

        private int value;

        private final LatLng position;

        public MutableData(int value, LatLng position) {
            this.value = value;
            this.position = position;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The client is built here but not connected, which is left to onResume. The my-location
        // layer is turned on only if the map is already ready.
        if (requestCode == REQUEST_LOC_PERMISSION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            //Create client api for location
            mLocationClient = new GoogleApiClient.Builder(getActivity())
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(LocationFragment.this)
                    .addOnConnectionFailedListener(LocationFragment.this)
                    .build();

            if (map != null) {
                map.setMyLocationEnabled(true);
            }
        }
    }
}
