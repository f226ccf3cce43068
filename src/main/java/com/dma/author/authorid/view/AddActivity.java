package com.dma.author.authorid.view;

import android.app.Activity;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.dma.author.authorid.R;
import com.dma.author.authorid.service.BeaconService;

/**
 * Lets a new device pair: the beacon is connectable while this screen is shown.
 */
public class AddActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add);
    }

    @Override
    protected void onResume() {
        super.onResume();
        startBeaconService(BeaconService.ACTION_START_PAIRING);
    }

    // onPause rather than onStop, so the stop is sent before the beacon screen resumes and restarts it.
    @Override
    protected void onPause() {
        super.onPause();
        startBeaconService(BeaconService.ACTION_STOP);
    }

    private void startBeaconService(String action) {
        ContextCompat.startForegroundService(this, BeaconService.createIntent(this, action));
    }
}
