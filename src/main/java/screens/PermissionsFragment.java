/*
 * Shows one permission row for Bluetooth and, on API 33 and above, one for notifications. Tapping
 * a row asks the system for the permission, or opens this app's settings page once
 * PermissionManager reports it as permanently denied. The PermissionManager is built in onCreate,
 * before onViewCreated wires the rows. refreshPermissionViews then disables the action of any row
 * whose permission is already held. It is public and skips rows that were never set up, so it can
 * be called again after a permission result or a return from settings.
 */
package screens;

import permissions.PermissionManager;
import permissions.PermissionType;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dma.author.authorid.R;
import com.dma.author.authorid.view.PermissionView;

public class PermissionsFragment extends Fragment {

    /**
     * These stay null until their row is set up, and the notifications one stays null below API
     * 33; refreshPermissionViews skips a null row.
     */
    protected PermissionView bluetoothPermissionView;
    protected PermissionView notificationPermissionView;
    private PermissionManager permissionManager;

    /**
     * Open the settings of this app, so that the user can grant permissions
     */
    private void openAppSettings() {
        Intent myIntent = new Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + requireActivity().getPackageName())
        );
        myIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // NEW_TASK starts the settings screen in a separate task instead of on this activity's
        // stack.
        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(myIntent);
    }


    private void onBluetoothClicked(View button){
        requestBluetoothPermission();
    }

    private void onNotificationClicked(View button){
        requestNotificationPermission();
    }

    private void requestBluetoothPermission() {
        // isPermanentlyDenied reads false until a permission result is recorded, so the first tap
        // shows the system prompt and later taps open app settings.
        if(!permissionManager.isPermanentlyDenied(PermissionType.BLUETOOTH, requireContext())){
            permissionManager.requestPermission(PermissionType.BLUETOOTH, requireActivity());
        }else{
            openAppSettings();
        }
    }

    /**
     * Makes the same choice between a request and settings as the Bluetooth row; below API 33 this
     * row is hidden and never wired.
     */
    private void requestNotificationPermission(){
        if(!permissionManager.isPermanentlyDenied(PermissionType.NOTIFICATIONS, requireContext())){
            permissionManager.requestPermission(PermissionType.NOTIFICATIONS,requireActivity());
        }else{
            openAppSettings();
        }
    }

    private void setupBluetoothPermission(View view){
        PermissionView bluetoothPermission = view.findViewById(R.id.permission_bluetooth);
        bluetoothPermission.setVisibility(View.VISIBLE);
        bluetoothPermission.setActionClickListener(this::onBluetoothClicked);
        bluetoothPermissionView = bluetoothPermission;
    }

    private void setupNotificationPermission(View view){
        PermissionView notificationsPermission = view.findViewById(R.id.permission_notifications);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            notificationsPermission.setVisibility(View.VISIBLE);
            notificationsPermission.setActionClickListener(this::onNotificationClicked);
            notificationPermissionView = notificationsPermission;
        }else{
            notificationsPermission.setVisibility(View.GONE);
        }
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupBluetoothPermission(view);
        setupNotificationPermission(view);
        // Runs after both setups so the fields it checks are already assigned.
        refreshPermissionViews();
    }

    public void refreshPermissionViews() {
        if(bluetoothPermissionView != null){
            boolean hasBluetooth = permissionManager.hasPermission(PermissionType.BLUETOOTH, requireContext());
            // The action stays enabled only while the permission is missing, so a granted
            // permission is never requested again from here.
            bluetoothPermissionView.setActionEnabled(!hasBluetooth);
        }
        if(notificationPermissionView != null){
            boolean hasNotifications = permissionManager.hasPermission(PermissionType.NOTIFICATIONS, requireContext());
            notificationPermissionView.setActionEnabled(!hasNotifications);
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before any view exists, so that onViewCreated and the click handlers can
        // rely on it being set.
        permissionManager = new PermissionManager(requireContext());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
       return inflater.inflate(R.layout.fragment_permissions, container, false);
    }

}
