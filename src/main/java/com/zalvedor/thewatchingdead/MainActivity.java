/*
 * Serves as the phone-side settings screen. It reads the active configuration from a private
 * preferences file, builds config groups through ConfigData and shows them in the header and watch
 * views. Each update method writes one key to the active file, then passes a one-key DataMap to
 * updateConfig, which refreshes the header view and, when a peer node id is known, sends the map's
 * bytes to that node on PATH_WITH_FEATURE. Presets are separate preference files whose names are
 * kept as a string set in the active file; loading one copies it into the active file and pushes
 * the result to the views and the watch. The peer id comes from the launching intent or a
 * background node lookup, and onStart/onStop connect and disconnect the API client whose
 * onConnected then requests the peer's stored data item.
 */
package com.zalvedor.thewatchingdead;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.zalvedor.thewatchingdeadwatchface.DefaultConfig;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * The phone-side config activity: edits the watch face configuration and presets and sends
 * changes to the connected wearable.
 */
public class MainActivity extends Activity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, ResultCallback<DataApi.DataItemResult> {
    private static final byte[] SALT = new byte[]{
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };

    private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
    /**
     * Used both for config messages to the watch and for the data item URI in onConnected;
     * PhoneBatteryService also replies on this path.
     */
    public static final String PATH_WITH_FEATURE = "/twd";

    private static final String TAG = "TheWatchingDeadConfig";

    /**
     * Built by ConfigData in onCreate; getPresetsGroup expects the presets group to be the last
     * entry, and loadPreset walks every element of every group.
     */
    List<ConfigGroup> groups;
    List<String> groupTitles;
    private HeaderView headerView;
    private WatchView watchView;
    private LicenseCheckerCallback mLicenseCheckerCallback;
    private LicenseChecker                         mChecker;

    private GoogleApiClient mGoogleApiClient;
    /**
     * Written by the node-lookup thread and read on the main thread, hence volatile; while it is
     * null, updateConfig only refreshes the header view and sends nothing.
     */
    private volatile String mPeerId;
    /**
     * True between onStart and onStop; the lookup thread reads it to decide whether to reconnect
     * after its own disconnect.
     */
    private volatile boolean mStarted;

    private Typeface defaultFont;
    private Handler mHandler;

    /**
     * The set of preset names lives in the active file (preset ""), not in any preset file.
     */
    final String presetsKey = "PRESETS";

    /**
     * Overloads Activity.getPreferences(int) with a no-argument form for the active configuration
     * file, the one the update methods write and readConfig() reads.
     */
    public SharedPreferences getPreferences() {
        return MainActivity.this.getPreferences("");
    }

    /**
     * Each preset is a separate MODE_PRIVATE preferences file, for example preset "Night" maps
     * to "TheWatchingDeadPrefsNight". An empty preset name maps to the active configuration file.
     */
    public SharedPreferences getPreferences(String preset) {
        return this.getSharedPreferences("TheWatchingDeadPrefs"+preset, MODE_PRIVATE);
    }

    /**
     * The value is committed to the active file before sending, so the stored copy changes even
     * when no peer is known; commit() writes synchronously. The long, string and float variants
     * follow the same order.
     */
    public void updateInt(String key, int newValue) {
        DataMap config = new DataMap();
        config.putInt(key, newValue);
        getPreferences().edit().putInt(key, newValue).commit();
        updateConfig(config);
    }
    public void updateLong(String key, long newValue) {
        DataMap config = new DataMap();
        config.putLong(key, newValue);
        getPreferences().edit().putLong(key, newValue).commit();
        updateConfig(config);
    }

    public void updateString(String key, String newValue) {
        DataMap config = new DataMap();
        config.putString(key, newValue);
        getPreferences().edit().putString(key, newValue).commit();
        updateConfig(config);
    }

    public void updateFloat(String key, float newValue) {
        DataMap config = new DataMap();
        config.putFloat(key, newValue);
        getPreferences().edit().putFloat(key, newValue).commit();
        updateConfig(config);
    }

    /**
     * The returned set belongs to SharedPreferences and must not be changed in place, which is why
     * the add and remove methods copy it first; with no presets saved it is empty.
     */
    public Set<String> getPresetNames() {
        Set<String> names = getPreferences().getStringSet(presetsKey, new HashSet<String>());
        return names;
    }
    public void removePresetName(String preset) {
        Set<String> names = new HashSet<String>();
        for(String s : getPresetNames()) {
            names.add(s);
        }
        // Removing a name that is not present leaves the copy unchanged, but it is still
        // committed.
        names.remove(preset);
        getPreferences().edit().putStringSet(presetsKey, names).commit();
    }

    public void addPresetName(String preset) {
        Set<String> names = new HashSet<String>();
        for(String s : getPresetNames()) {
            names.add(s);
        }
        // A duplicate name is absorbed by the set, so saving over an existing preset keeps a
        // single entry.
        names.add(preset);
        getPreferences().edit().putStringSet(presetsKey, names).commit();
    }

    /**
     * Order matters: the old file is read into a DataMap before it is cleared, and only then
     * written under the new name, otherwise the values would be lost.
     */
    public void renamePreset(String oldName, String newName) {
        DataMap oldConfig = readConfig(oldName);
        getPreferences(oldName).edit().clear().commit();
        removePresetName(oldName);
        addPresetName(newName);
        DefaultConfig.saveConfig(getPreferences(newName).edit(), oldConfig);
    }

    /**
     * Serializes the map once and sends those bytes without waiting for the result, so a failed
     * delivery is not reported here; the same path serves one-key maps from the update methods and
     * full maps from loadPreset.
     */
    public void updateConfig(DataMap config) {
        byte[] rawData = config.toByteArray();
        headerView.updateConfig(config);
        // Try to send a message to the wearable with the new config
        if (mPeerId != null) {
            Wearable.MessageApi.sendMessage(
                    mGoogleApiClient, mPeerId, PATH_WITH_FEATURE, rawData);

            if (Log.isLoggable(TAG, Log.DEBUG)) {
            }
        }
    }
    /**
     * Reads the named preset file and applies it through loadPreset(DataMap).
     */
    public void loadPreset(String name) {
        loadPreset(readConfig(name));

    }

    public void loadPreset(DataMap map) {
        // The map is written into the active file first, and then the active file is re-read
        // through readConfig() rather than passing the map on, so the views and watch get what was
        // actually stored.
        DefaultConfig.saveConfig(getPreferences().edit(), map);
        updateConfig(readConfig());
        for(ConfigGroup g : groups) {
            for(ConfigElem e : g.elems) {
                // Each config element refreshes its shown value from the re-read active config.
                e.updateFrom(readConfig());
            }
        }
    }

    public DataMap readConfig(String preset) {
        return DefaultConfig.getWithoutDefaults(getPreferences(preset));
    }
    public DataMap readConfig() {
        return DefaultConfig.getWithDefaults(getPreferences());
    }

    /**
     * An empty groups list would make this throw IndexOutOfBoundsException, since the index would
     * be -1.
     */
    public ConfigGroup getPresetsGroup() {
        return groups.get(groups.size() - 1);
    }
    /**
     * Runs on its own thread because blockingConnect and await block the caller.
     */
    private void retrieveDeviceNode() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The connect timeout is 2,000,000 ms, about 33 minutes.
                mGoogleApiClient.blockingConnect(2000000, TimeUnit.MILLISECONDS);
                NodeApi.GetConnectedNodesResult result =
                        Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).await();
                List<Node> nodes = result.getNodes();
                // Only the first connected node is used; with no node mPeerId stays null and no
                // messages are sent.
                if (nodes.size() > 0) {
                    mPeerId = nodes.get(0).getId();
                }
                // While the activity is started, reconnecting makes onConnected run again, now with
                // mPeerId set, so the stored data item is requested from that peer.
                mGoogleApiClient.disconnect();
                if (mStarted) {
                    mGoogleApiClient.connect();
                }



            }
        }).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The header view is initialized before ConfigData.getData is given it, and the API client
        // is built before retrieveDeviceNode starts, since that thread uses mGoogleApiClient
        // immediately.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_digital_watch_face_config);
        headerView = ((HeaderView) findViewById(R.id.header_view));

        defaultFont = Typeface.createFromAsset(getAssets(),
                "AntonioBold.ttf");
        headerView.initialize(this, defaultFont);

        groups = ConfigData.getData(this, headerView, readConfig());

        groupTitles = new ArrayList<String>();
        for(ConfigGroup g : groups) {
            groupTitles.add(g.title);
        }
        mPeerId = getIntent().getStringExtra(
                "android.support.wearable.watchface.extra.PEER_ID");

        mGoogleApiClient = new GoogleApiClient.Builder(MainActivity.this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Wearable.API)
                .build();
        // A peer id from the launching intent makes the node lookup unnecessary.
        if (mPeerId == null) {
            retrieveDeviceNode();
        }




        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                1);






        final ComponentName watchFace = getIntent().getParcelableExtra(
                "android.support.wearable.watchface.extra.WATCH_FACE_COMPONENT");


        watchView = ((WatchView) findViewById(R.id.watch_view));
        watchView.initialize(defaultFont, this);
        watchView.setConfigData(groups);


        // ANDROID_ID, together with the package name and SALT, keys the encryption of the license
        // data the policy stores.
        String deviceId = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);

        mLicenseCheckerCallback = new MyLicenseCheckerCallback();
        // Try to use more data here. ANDROID_ID is a single point of attack.

        // Construct the LicenseChecker with a Policy.
        mChecker = new LicenseChecker(
                this, new ServerManagedPolicy(this,
                new AESObfuscator(SALT, getPackageName(), deviceId)),
                BASE64_PUBLIC_KEY);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("twdData");
        // This registration is undone in onDestroy, so the two calls must stay paired.
        registerReceiver(headerView.dataReceiver, intentFilter);

        // The license is only checked until it has been allowed once
        if (!getPreferences().getBoolean("LICENSE_CHECKED", false)) {
            doCheck();
        }


    }

    @Override
    protected void onStart() {
        super.onStart();
        mStarted = true;
        // Each start reconnects; onConnected then asks for the stored data item if a peer is
        // known.
        mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        // Cleared before disconnecting so a lookup thread finishing after this point does not
        // reconnect a stopped activity.
        mStarted = false;
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
        super.onStop();
    }
    @Override
    protected void onDestroy() {
        unregisterReceiver(headerView.dataReceiver);
        super.onDestroy();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "onConnected: " + connectionHint);
        }
        if (mPeerId != null) {
            // The URI names the peer node as authority and PATH_WITH_FEATURE as path. Without a
            // peer nothing is requested; the reconnect in retrieveDeviceNode brings control back
            // here once one is found.
            Uri uri =
                    new Uri.Builder().scheme("wear").path(PATH_WITH_FEATURE)
                            .authority(mPeerId).build();
            Wearable.DataApi.getDataItem(mGoogleApiClient, uri).setResultCallback(this);
        }
    }

    /**
     * Only allow records LICENSE_CHECKED, so after a denial or an error onCreate starts a new
     * check the next time the activity is created.
     */
    private class MyLicenseCheckerCallback implements LicenseCheckerCallback {
        @Override
        public void allow(int policyReason) {
            // apply() writes asynchronously, unlike the commit() calls used for the configuration
            // values.
            getPreferences().edit()
                    .putBoolean("LICENSE_CHECKED", true)
                    .apply();
            if (isFinishing()) {
                // Don't update UI if Activity is finishing.
                return;
            }
        }

        @Override
        public void dontAllow(int policyReason) {

            if (isFinishing()) {
                // Don't update UI if Activity is finishing.
                return;
            }
            displayLicenseErrorDialog();
        }

        @Override
        public void applicationError(int errorCode) {
            if (isFinishing()) {
                // Don't update UI if Activity is finishing.
                return;
            }
            displayLicenseErrorDialog();
        }

        // Shows a license error and closes the activity once it is confirmed
        private void displayLicenseErrorDialog() {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setMessage("License error occurred!")
                    .setCancelable(false)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            MainActivity.this.finish();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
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
    @Override
    public void onResult(DataApi.DataItemResult dataItemResult) {
        // Only a successful result carrying a non-null item is unpacked into a DataMap.
        if (dataItemResult.getStatus().isSuccess()) {
            if (dataItemResult.getDataItem() != null) {
                DataItem dataItem = dataItemResult.getDataItem();
                DataMapItem dataMapItem = DataMapItem.fromDataItem(dataItem);
                DataMap config = dataMapItem.getDataMap();
            }
        }
    }
    private void doCheck() {
        // Starts the asynchronous license request; its outcome arrives in
        // MyLicenseCheckerCallback.
        mChecker.checkAccess(mLicenseCheckerCallback);
    }

    private void displayNoConnectedDeviceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String alertTitle = "No device connected.";
        String buttonText = "Ok";
        // Not cancelable, so only the button, which does nothing beyond dismissing, closes it.
        builder.setMessage(alertTitle)
                .setCancelable(false)
                .setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }




}
