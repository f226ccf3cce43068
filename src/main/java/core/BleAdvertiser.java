package core;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.util.Log;

import permissions.CrashReporter;

/**
 * Advertises the phone as a BLE beacon: non-connectable in NORMAL mode, connectable while pairing.
 */
public class BleAdvertiser {

    private static final String TAG = "BleAdvertiser";
    // Longest time the "advertise now" light stays on.
    private static final int LIGHT_TIMEOUT_MS = 30000;
    private final BluetoothAdapter adapter;
    private AdvertiseCallback callback;

    public BleAdvertiser(Context context) {
        adapter = PermissionChecks.getAdapter(context);
    }

    private BluetoothLeAdvertiser getAdvertiser() {
        return adapter != null && adapter.isEnabled() ? adapter.getBluetoothLeAdvertiser() : null;
    }

    public boolean isAvailable() {
        return getAdvertiser() != null;
    }

    /**
     * Advertises for a short while, so the phone can be found right now.
     */
    public void activate() {
        start(BeaconManager.ConnectionMode.NORMAL, LIGHT_TIMEOUT_MS);
    }

    /**
     * Advertises in the given mode until stop is called.
     */
    public void start(BeaconManager.ConnectionMode mode) {
        start(mode, 0);
    }

    private void start(BeaconManager.ConnectionMode mode, int timeoutMillis) {
        BluetoothLeAdvertiser advertiser = getAdvertiser();
        if (advertiser == null) {
            Log.w(TAG, "start: Bluetooth LE advertising is not available");
            return;
        }
        stop();
        AdvertiseSettings settings = new AdvertiseSettings.Builder()
                .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_POWER)
                .setConnectable(mode != BeaconManager.ConnectionMode.NORMAL)
                .setTimeout(timeoutMillis)
                .build();
        AdvertiseData data = new AdvertiseData.Builder().setIncludeTxPowerLevel(true).build();
        callback = new AdvertiseCallback() {
            @Override
            public void onStartFailure(int errorCode) {
                Log.w(TAG, "onStartFailure: " + errorCode);
            }
        };
        try {
            advertiser.startAdvertising(settings, data, callback);
        } catch (SecurityException e) {
            callback = null;
            CrashReporter.reportException(e);
        }
    }

    public void stop() {
        BluetoothLeAdvertiser advertiser = getAdvertiser();
        if (callback != null && advertiser != null) {
            advertiser.stopAdvertising(callback);
        }
        callback = null;
    }
}
