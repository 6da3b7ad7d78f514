/*
 * Listens on the phone for a watch's "/phone_battery" message and answers with the phone's battery
 * level. A receiver for the sticky ACTION_BATTERY_CHANGED broadcast, registered in onCreate, keeps
 * batteryState as a fraction from 0 to 1. A worker thread sends that value through the API client
 * connected in onCreate to every connected node. onDestroy unregisters the receiver and
 * disconnects the client.
 */
package com.zalvedor.thewatchingdead;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

public class PhoneBatteryService extends WearableListenerService implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = "DigitalListenerService";
    /**
     * 0.8 is reported until the first battery broadcast arrives; registering for the sticky
     * broadcast normally delivers the current one right away.
     */
    private float batteryState = 0.8f;
    final BroadcastReceiver batteryReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            // Divides by 100, so level 57 becomes 0.57; a missing extra yields 0.
            batteryState = intent.getIntExtra("level", 0) / 100.f;

        }
    };
    private GoogleApiClient mGoogleApiClient;
    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        // Answer a battery request with the current phone battery level, sent to every connected node
        if(messageEvent.getPath().equals("/phone_battery")){
            // A worker thread is needed because await() blocks and cannot be called on the main
            // thread.
            new Thread(new Runnable() {
                @Override
                public void run() {



                    // Any message with another path is ignored; the node list is fetched fresh for
                    // every request.
                    NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).await();

                    for(Node node : nodes.getNodes()){

                        // The reply is a one-key DataMap on MainActivity.PATH_WITH_FEATURE. Each
                        // connected node gets its own message.
                        DataMap config = new DataMap();

                        config.putFloat("PHONE_BATTERY", batteryState);

                        byte[] rawData = config.toByteArray();

                        // Sends are awaited one by one, so nodes are answered in turn, and a
                        // failure for one node does not stop the others.
                        MessageApi.SendMessageResult result
                                = Wearable.MessageApi.sendMessage(mGoogleApiClient, node.getId(), MainActivity.PATH_WITH_FEATURE, rawData).await();

                        if (!result.getStatus().isSuccess()) {
                            Log.e("test", "error");
                        } else {
                            Log.i("test", "success!! sent to: " + node.getDisplayName());
                        }

                    }
                }
            }).start();
        }
    }
    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(batteryReceiver, ifilter);



        mGoogleApiClient = new GoogleApiClient.Builder(PhoneBatteryService.this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Wearable.API)
                .build();
        mGoogleApiClient.connect();

    }
    @Override
    public void onDestroy() {
        // This unregister and disconnect are paired with the registration and connect in onCreate.
        unregisterReceiver(batteryReceiver);
        mGoogleApiClient.disconnect();

        super.onDestroy();
    }
    @Override
    public void onConnected(Bundle connectionHint) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "onConnected: " + connectionHint);
        }
    }
    @Override
    public void onConnectionSuspended(int cause) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "onConnectionSuspended: " + cause);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "onConnectionFailed: " + result);
        }
    }

}
