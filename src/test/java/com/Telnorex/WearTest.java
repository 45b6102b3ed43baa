/*
 * Checks how ListenerService answers a watch. Before each test, two M1 favourites are stored
 * through DataManager, a node named watch joins Wearable.NodeApi.connectedNodes, and the service
 * is set up. Each request goes to the service as a MessageEvent, and the reply is read from the
 * watch node's received list.
 */
package com.Telnorex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.Telnorex.manager.DataManager;
import com.Telnorex.model.Favoris;
import com.Telnorex.widget.ListenerService;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WearTest {

    @Rule
    public AppRule app = new AppRule();

    private final Context context = RuntimeEnvironment.getApplication();
    private final Node watch = new Node("watch");
    private ListenerService service;

    @Before
    public void connectWatch() {
        DataManager.getInstance(context).getListFavoris();
        DataManager.getInstance(context).addFavoris(new Favoris("Porte Maillot (Château de Vincennes)", "Porte Maillot", "Château de Vincennes", 0, "R", "M1"));
        DataManager.getInstance(context).addFavoris(new Favoris("Porte Maillot (La Défense)", "Porte Maillot", "La Défense", 0, "A", "M1"));
        Wearable.NodeApi.connectedNodes.add(watch);
        service = Robolectric.setupService(ListenerService.class);
    }

    /**
     * Counts the messages the watch already holds, delivers the request and waits for one more. It
     * returns the first new message as text after checking that it came back on the /message path.
     */
    private String ask(String request) throws InterruptedException {
        int before = watch.received.size();
        service.onMessageReceived(new MessageEvent("/message", request.getBytes()));
        AppRule.waitUntil(() -> watch.received.size() > before);
        MessageEvent answer = watch.received.get(before);
        assertEquals("/message", answer.getPath());
        return new String(answer.getData());
    }

    @Test
    public void watchGetsTheFavouritesThenTheTimesOfTheOneItAsksFor() throws Exception {
        // request_count gets DATA= and one line per favourite, in the order they were added, with
        // fields joined by ///: the name twice, then direction, stop, line and 0; the R or A is
        // not sent.
        assertEquals("DATA=Porte Maillot (Château de Vincennes)///Porte Maillot (Château de Vincennes)///Château de Vincennes///Porte Maillot///M1///0\n"
                + "Porte Maillot (La Défense)///Porte Maillot (La Défense)///La Défense///Porte Maillot///M1///0", ask("request_count"));
        // The digit after request_data picks a favourite by position, so 1 is La Défense; the
        // reply echoes it after DATA_RETOUR=.
        assertEquals("DATA_RETOUR=1La Défense///0 min\nLa Défense///3 min\nLa Défense///6 min\nLa Défense///9 min", ask("request_data1"));
    }

    @Test
    public void offlineTheWatchIsToldThereIsNoNetwork() throws Exception {
        // With no active network, the reply is NONETWORK followed by the requested position.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("NONETWORK0", ask("request_data0"));
    }
}
