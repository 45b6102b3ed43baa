// Stands in for Google Play services' WearableListenerService: a plain Service; a watch's message is an onMessageReceived call.
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class WearableListenerService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Gives no binder, so nothing can bind to this service.
        return null;
    }

    public void onMessageReceived(MessageEvent messageEvent) {
    }
}
