/*
 * Shows a toggle that starts or stops the beacon foreground service, a row that activates the BLE
 * advertiser, and a menu item that opens AddActivity. The toggle's state comes from
 * BeaconService.isRunning together with the BeaconManager connection mode. Before AddActivity
 * opens, onAddDevice records whether the service was running in normal mode. The next onResume
 * uses that record to re-check the toggle and restart the service; otherwise it only mirrors the
 * current state.
 */
package screens;

import core.BeaconManager;
import core.BleAdvertiser;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;

import com.dma.author.authorid.R;
import com.dma.author.authorid.service.BeaconService;
import com.dma.author.authorid.view.AddActivity;

public class BeaconFragment extends Fragment {

    private static final String TAG = "BeaconFragment";
    private ToggleButton enableToggle;
    private BleAdvertiser tagController;
    /**
     * Set by onAddDevice and cleared by the next onResume; true means the service was running in
     * NORMAL mode when AddActivity was opened.
     */
    private boolean tagEnabledBeforeAdd = false;

    /**
     * Modify the tag state based on enable value.
     * If activated, the beacon service is started in normal mode.
     * If deactivated, the beacon service is stopped.
     *
     * @param enable the state to which we want to set tag
     */
    private void setBeaconEnabled(boolean enable) {
        Log.i(TAG, "  enableTag: " + enable);
        if (enable) {
            startBeaconService("com.dma.author.authorid.service.action.start_normal");
        } else {
            startBeaconService("com.dma.author.authorid.service.action.stop_disconnect");
        }
    }

    /**
     * Needs both a running service and NORMAL mode, so a service running in any other mode reads
     * as off.
     */
    private boolean isBeaconServiceEnabled() {
        return (BeaconService.isRunning()
                && BeaconManager.getInstance().getConnectionMode() == BeaconManager.ConnectionMode.NORMAL);
    }

    private void onTagRowClicked(View v) {
        tagController.activate();
    }

    /**
     * Runs for user taps and also for the setChecked calls in onResume that change the checked
     * state, because the listener is attached in onCreateView.
     */
    private void onToggleChanged(CompoundButton buttonView, boolean isChecked) {
        setBeaconEnabled(isChecked);
    }

    /**
     * Show AddActivity for adding a new device.
     */
    private void onAddDevice() {
        tagEnabledBeforeAdd = isBeaconServiceEnabled();
        Log.i(TAG, "onAddService: " + "TagHasBeenEnabledBeforeAddingNewDevice: " + tagEnabledBeforeAdd);
        Intent i = new Intent(getActivity(), AddActivity.class);
        startActivity(i);
    }



    private void startBeaconService(String action){
        // Runs as a foreground service; BeaconService.createIntent wraps the action string that
        // tells the service to start or stop.
        ContextCompat.startForegroundService(requireActivity(), BeaconService.createIntent(getActivity(), action));
    }

    /**
     * Sets up a menu-provider to offer "pair a new beacon"-functionality.
     */
    private void registerMenu() {
        // Bound to the view lifecycle owner, so the provider is removed when the view is destroyed
        // and added again on the next onViewCreated.
        requireActivity().addMenuProvider(new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                menuInflater.inflate(R.menu.menu_beacon, menu);
            }

            @Override
            public void onPrepareMenu(@NonNull Menu menu) {
                MenuItem item = menu.findItem(R.id.menu_action_add_device);
                if (item != null) {
                    item.setVisible(true);
                }
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.menu_action_add_device) {
                    onAddDevice();
                    return true;
                }
                // Returning false leaves any other item to other handlers.
                return false;
            }

            @Override
            public void onMenuClosed(@NonNull Menu menu) {
                MenuProvider.super.onMenuClosed(menu);
            }
        },getViewLifecycleOwner());
    }

    /**
     * Set up correct values for tags once the fragment is visible.
     */
    @Override
    public void onResume() {
        super.onResume();

        // The flag is cleared first, so a later resume without pairing falls back to reading the
        // real service state.
        if (tagEnabledBeforeAdd) {
            Log.i(TAG, "onResume: " + "restarting service after pairing");
            tagEnabledBeforeAdd = false;
            this.enableToggle.setChecked(true);
            setBeaconEnabled(true);

        } else {
            this.enableToggle.setChecked(isBeaconServiceEnabled());
            Log.i(TAG, "onResume: checked = " + isBeaconServiceEnabled());
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        registerMenu();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_beacon, container, false);
        // Created with each new view; its isAvailable decides whether the advertising row is shown
        // at all.
        this.tagController = new BleAdvertiser(getActivity());

            final LinearLayout advertisingLight = v.findViewById(R.id.layout_light_advertise);
            advertisingLight.setVisibility(tagController.isAvailable() ? View.VISIBLE : View.GONE );
            advertisingLight.setOnClickListener(this::onTagRowClicked);

            this.enableToggle = v.findViewById(R.id.tag_tracking_toggle);
            // Uses isRunning alone; onResume runs after view creation and sets the toggle again
            // from isBeaconServiceEnabled.
            this.enableToggle.setChecked(BeaconService.isRunning());
            this.enableToggle.setOnCheckedChangeListener(this::onToggleChanged);

            return v;
    }
}
