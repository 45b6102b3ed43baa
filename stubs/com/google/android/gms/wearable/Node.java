// Stands in for Google Play services' wearable Node: a watch, with the messages sent to it.
package com.google.android.gms.wearable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Node {

    private final String id;
    public final List<MessageEvent> received = new CopyOnWriteArrayList<>();

    public Node(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
