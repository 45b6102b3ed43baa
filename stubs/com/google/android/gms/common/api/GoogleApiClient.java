// Stands in for Google Play services' GoogleApiClient: the stand-in services are always there, so connect succeeds.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    private final Context context;
    private final List<ConnectionCallbacks> connectionCallbacks;
    private volatile boolean connected;

    private GoogleApiClient(Builder builder) {
        context = builder.context;
        connectionCallbacks = builder.connectionCallbacks;
    }

    public Context getContext() {
        return context;
    }

    /** Connects at once; the callbacks hear of it on the main thread. */
    public void connect() {
        if (connected) {
            return;
        }
        connected = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (connected) {
                    for (ConnectionCallbacks callbacks : connectionCallbacks) {
                        callbacks.onConnected(null);
                    }
                }
            }
        });
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public interface ConnectionCallbacks {

        void onConnected(android.os.Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {

        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {

        private final Context context;
        private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The API is not kept and build never checks that one was added, unlike Play services,
         * which will not build a client with no API.
         */
        public Builder addApi(Api api) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            connectionCallbacks.add(callbacks);
            return this;
        }

        /** A connection never fails here, so the listener is not kept. */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
