// Stands in for Google Play services' MessageApi: a message goes to the connected watch of that id.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class MessageApi {

    private static final int TARGET_NODE_NOT_CONNECTED = 4000;

    public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data) {
        for (Node node : Wearable.NodeApi.connectedNodes) {
            if (node.getId().equals(nodeId)) {
                // Delivery is only a record on the Node; no listener service is called.
                node.received.add(new MessageEvent(path, data));
                return new PendingResult<SendMessageResult>(() -> Status.RESULT_SUCCESS);
            }
        }
        return new PendingResult<SendMessageResult>(() -> new Status(TARGET_NODE_NOT_CONNECTED));
    }

    public interface SendMessageResult extends Result {
    }
}
