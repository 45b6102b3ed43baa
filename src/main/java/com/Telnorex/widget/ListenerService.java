/*
 * Answers a paired wearable's requests for saved favourites and their next departures. Messages on
 * the "/message" path either ask for the whole favourite list, which is sent back as one text
 * reply, or ask for one favourite by list position. A position request starts a timetable fetch
 * through DataManager, whose result arrives at the handler field and is forwarded to the watch.
 * The googleClient connected in onCreate carries every reply, and blocking sends run on
 * SendMessage threads. The request position is encoded in the fetch's message tag so the handler
 * can name it in its reply.
 */
package com.Telnorex.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.Telnorex.manager.DataManager;
import com.Telnorex.master.MyApp;
import com.Telnorex.model.Favoris;
import com.Telnorex.model.HoraireType1;
import com.Telnorex.util.Utils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ListenerService extends WearableListenerService implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private GoogleApiClient googleClient;

    /**
     * Requests are matched with contains, and the count check runs first, so a message holding
     * both keywords is treated as a count request.
     */
    private static final String MESSAGE_REQUEST_COUNT = "request_count";
    private static final String MESSAGE_REQUEST_DATA = "request_data";
    private int deviceHeight;

    @Override
    public void onCreate() {
        super.onCreate();
        googleClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        // Connecting is asynchronous, and the connection callbacks below do nothing, so the
        // outcome of this call is not tracked.
        googleClient.connect();

    }

    @Override
    public void onDestroy() {
        // Only a connected client is disconnected.
        if (googleClient != null && googleClient.isConnected())
            googleClient.disconnect();
        super.onDestroy();
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        // Only the "/message" path is handled here; every other path goes to the base class.
        if (messageEvent.getPath().equals("/message")) {
            final String received = new String(messageEvent.getData());
            if (received.contains(MESSAGE_REQUEST_COUNT)) {
                List<Favoris> list = DataManager.getInstance(getApplicationContext()).getListFavoris();
                String data = "";
                for (int i = 0; i < list.size(); i++) {
                    // Each favourite becomes name///initial
                    // name///arrival///departure///id///type, with records joined by newlines and
                    // no trailing newline, so two favourites give "a///...\nb///...". An empty
                    // list sends just "DATA=".
                    data += list.get(i).getNom() + "///" + list.get(i).getNomInitial() + "///" + list.get(i).getArriver() + "///" + list.get(i).getDepart() + "///" + list.get(i).getId() + "///" + list.get(i).getType() + (i < list.size() -1 ? "\n" : "");
                }
                final String finalData = data;
                new Handler(getApplicationContext().getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        new SendMessage("/message", "DATA=" + finalData).start();
                        MyApp.getInstance(getApplicationContext()).sendAppEvent();
                    }
                });

            } else if (received.contains(MESSAGE_REQUEST_DATA)) {
                // The position is whatever text is left after removing the keyword, e.g.
                // "request_data2" gives 2; any other leftover text makes parseInt throw.
                final int pos = Integer.parseInt(received.replace(MESSAGE_REQUEST_DATA, ""));
                // Without a network the watch is answered at once with "NONETWORK" plus the
                // position, and no fetch is started.
                if (Utils.isConnected(getApplicationContext())) {
                    new Handler(getApplicationContext().getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            load(pos);
                        }
                    });
                } else new Handler(getApplicationContext().getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        new SendMessage("/message", "NONETWORK" + pos).start();
                    }
                });

            }
        } else {
            super.onMessageReceived(messageEvent);
        }
    }

    private void load(int pos) {
        List<Favoris> list = DataManager.getInstance(getApplicationContext()).getListFavoris();
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "WearRequest");
        FirebaseAnalytics.getInstance(getApplicationContext()).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        // The analytics event above is logged before this bounds check, so it is recorded even for
        // positions that start no fetch and get no reply.
        if (pos >= 0 && pos < list.size()) {
            updateAppWidget(list.get(pos), pos);
        }
    }

    private static Asset createAssetFromBitmap(Bitmap bitmap) {
        final ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteStream);
        return Asset.createFromBytes(byteStream.toByteArray());
    }

    /**
     * Only shrinks, keeping the aspect ratio: a 400x800 bitmap with newHeight 200 becomes 100x200,
     * since 400*200/800 is 100. A target at or above the current height returns the bitmap
     * unchanged.
     */
    public static Bitmap scaleDownBitmap(Bitmap photo, int newHeight, Context context) {

        if (photo == null) return null;

        if (newHeight < photo.getHeight()) {
            final int width = photo.getWidth() * newHeight / photo.getHeight();

            photo = Bitmap.createScaledBitmap(photo, width, newHeight, true);
        }
        return photo;
    }

    private void sendData(Bitmap bitmap, final int pos) {
        if (bitmap != null) {
            final Asset asset = createAssetFromBitmap(bitmap);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Each image is stored under "/data" plus the position. The timestamp makes
                    // every put differ, so resending an identical image still counts as a change.
                    PutDataMapRequest dataMap = PutDataMapRequest.create("/data" + pos);
                    dataMap.getDataMap().putAsset("data", asset);
                    dataMap.getDataMap().putLong("timestamp", new Date().getTime());
                    PutDataRequest request = dataMap.asPutDataRequest();
                    // await blocks until the put finishes, which is why this runs on its own
                    // thread.
                    Wearable.DataApi.putDataItem(googleClient, request).await();
                }
            }).start();
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the service. It
     * receives DataManager results with what set to the request tag and obj holding the departure
     * list; a null list is reported as NONETWORK.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ArrayList<HoraireType1> horaires = (ArrayList<HoraireType1>) msg.obj;
            String nomDefinitif = getApplicationContext().getSharedPreferences("Widget", Context.MODE_PRIVATE).getString(msg.what + "", "");
            DataManager.getInstance(getApplicationContext()).getListFavoris();
            DataManager.getInstance(getApplicationContext()).getFavoris(nomDefinitif);
            // Undoes the tag: a what of -153 gives -(-153 + 150) = 3.
            int pos = -(msg.what + 150);
            if (horaires == null) {
                new SendMessage("/message", "NONETWORK" + pos).start();
            } else {
                String message = "";
                for (int i = 0; i < horaires.size(); i++) {
                    // Each departure becomes direction///time, newline-separated, and the position
                    // is prefixed with no separator, so position 3 gives "DATA_RETOUR=3" followed
                    // directly by the first departure.
                    message += horaires.get(i).getDirection() + "///" + horaires.get(i).getTime() + (i < horaires.size() - 1 ? "\n" : "");
                }
                MyApp.getInstance(getApplicationContext()).sendAppEvent();

                new SendMessage("/message", "DATA_RETOUR=" + pos + message).start();
            }
        }
    };

    public void updateAppWidget(final Favoris favoris, int pos) {
        switch (favoris.getType()) {
            case DataManager.TYPE_BUS:
                // Each request is tagged -(pos + 150) so the handler can recover the list
                // position. Types other than 0 to 2 start no request, so the watch gets no reply.
                DataManager.getInstance(getApplicationContext()).getBus(favoris.getId(), favoris.getDirection(), handler, -(pos + 150));
                break;
            case DataManager.TYPE_METRO:
                DataManager.getInstance(getApplicationContext()).getListMetro(favoris.getId(), "next", favoris.getDirection(), favoris.getDepart(), handler, -(pos + 150));
                break;
            case DataManager.TYPE_TRAIN:
                // A departure tagged [rerA] or [rerB] is fetched as RER. The code passed is "R"
                // when the stored direction equals that line's fixed terminus text, otherwise "A",
                // and the tag is stripped from the station name.
                if (favoris.getDepart().contains("[rerA]") || favoris.getDepart().contains("[rerB]")) {
                    String direction = favoris.getDepart().contains("[rerA]") ?
                            "Marne La Vallée - Boissy " : "Robinson - St Remy les Chevreuse";
                    if (favoris.getDirection().equals(direction))
                        DataManager.getInstance(getApplicationContext()).getListRer(favoris.getDepart().replace(" [rerA]", "").replace(" [rerB]", ""), "R", favoris.getId(), handler, -(pos + 150));
                    else
                        DataManager.getInstance(getApplicationContext()).getListRer(favoris.getDepart().replace(" [rerA]", "").replace(" [rerB]", ""), "A", favoris.getId(), handler, -(pos + 150));
                } else {
                    // Other train favourites are queried by departure and arrival station.
                    DataManager.getInstance(getApplicationContext()).getListTrains(favoris.getDepart(), favoris.getArriver(), handler, -(pos + 150));
                }
                break;

        }
    }

    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Runs on its own thread because both await calls block. The message goes to every connected
     * node, and when none is connected nothing is sent.
     */
    class SendMessage extends Thread {
        String path, message;

        SendMessage(String path, String message) {
            this.path = path;
            this.message = message;
        }

        public void run() {
            NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(googleClient).await();
            for (Node node : nodes.getNodes()) {

                Wearable.MessageApi.sendMessage(googleClient, node.getId(), path, message.getBytes()).await();
            }
        }
    }
}
