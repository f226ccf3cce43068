/*
 * Decides which runtime permissions each PermissionType needs on the running API level, then
 * checks, requests and records refusals of them. getRequiredPermissions is the one mapping that
 * the check, request and denial methods share. Denials are written to a PermissionPreferences
 * store by onRequestPermissionsResult and read back by isPermanentlyDenied, so the activity's
 * permission result must be forwarded here for that state to change.
 */
package permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionManager {

    private final PermissionPreferences store;
    private final int bluetoothRequestCode = 123;
    private final int notificationsRequestCode = 234;

    public PermissionManager(Context context){
        store = new PermissionPreferences(context);
    }

    /**
     * Every other method takes its permission list from here; an empty array means the type needs
     * no grant on this API level.
     */
    private String[] getRequiredPermissions(PermissionType permissionType){
        switch (permissionType){
            case BLUETOOTH:
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
                    return new String[]{Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT};
                }
            // The BLUETOOTH case reaches this line without a break when the API is below 31, which
            // is also below 33, so that path returns the empty array.
            case NOTIFICATIONS:
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                    return new String[]{Manifest.permission.POST_NOTIFICATIONS};
                }
        }
        return new String[0];

    }

    /**
     * Records every permission named in the result as denied. isPermanentlyDenied checks
     * hasPermission before it reads these records, so a permission that is now granted is never
     * reported as denied.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        for(String permission:permissions){
            store.markPermissionDenied(permission);
        }
    }

    public boolean hasAllPermissions(Context context) {
        for (PermissionType permissionType: PermissionType.values()){
            if(!hasPermission(permissionType, context)){
                return false;
            }
        }
        return true;
    }

    public boolean hasPermission(PermissionType type, Context context){
        String[] requiredPermissions = getRequiredPermissions(type);
        // A type that needs nothing on this API level counts as held.
        if(requiredPermissions.length == 0)
            return true;
        boolean hasPermission = true;
        // Every listed permission must be granted, and one missing permission makes the result
        // false.
        for (String permission:requiredPermissions){
            if (ContextCompat.checkSelfPermission(context,permission) != PackageManager.PERMISSION_GRANTED) {
                hasPermission = false;
            }
        }
        return hasPermission;
    }

    public void requestPermission(PermissionType type, Activity requester){
        switch (type){
            case BLUETOOTH:
                ActivityCompat.requestPermissions(requester, getRequiredPermissions(type), bluetoothRequestCode);
                break;
            case NOTIFICATIONS:
                ActivityCompat.requestPermissions(requester, getRequiredPermissions(type), notificationsRequestCode);
        }
    }

    public boolean isPermanentlyDenied(PermissionType type, Context requester){
        switch (type){
            case BLUETOOTH:
                if(hasPermission(type,requester))
                    return false;
                // Only the BLUETOOTH_ADVERTISE record is read, because requestPermission asks for
                // both Bluetooth permissions together.
                return !store.isPermissionAllowed(Manifest.permission.BLUETOOTH_ADVERTISE);
            case NOTIFICATIONS:
                if(hasPermission(type, requester))
                    return false;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                    return !store.isPermissionAllowed(Manifest.permission.POST_NOTIFICATIONS);
                }
                return false;
        }
        return false;
    }

}
