package com.dma.author.authorid.view;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dma.author.authorid.R;

import core.PermissionChecks;
import permissions.CrashReporter;
import permissions.PermissionManager;
import permissions.WindowInsetsHelper;
import screens.BeaconFragment;
import screens.InstructionsFragment;
import screens.PermissionsFragment;

/**
 * The launcher: shows the permissions, the instructions or the beacon screen, as the state calls for.
 */
public class MainActivity extends FragmentActivity {

    private PermissionManager permissionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CrashReporter.startCrashReporting(getApplication());
        permissionManager = new PermissionManager(this);
        // The container starts with PlaceholderFragment, named in the layout.
        setContentView(R.layout.activity_main);
        WindowInsetsHelper.applyInsets(findViewById(R.id.fragment_container), (view, insets, padding) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            view.setPadding(padding.left + bars.left, padding.top + bars.top,
                    padding.right + bars.right, padding.bottom + bars.bottom);
            return insets;
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        showScreen();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        showScreen();
    }

    /**
     * Replaces the screen only when the choice changes, so a shown screen keeps its state.
     */
    private void showScreen() {
        Class<? extends Fragment> screen = !permissionManager.hasAllPermissions(this) ? PermissionsFragment.class
                : PermissionChecks.isBluetoothEnabled(this) ? BeaconFragment.class : InstructionsFragment.class;
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (current != null && current.getClass() == screen) {
            if (current instanceof PermissionsFragment) {
                ((PermissionsFragment) current).refreshPermissionViews();
            }
            return;
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, screen, null).commitNow();
    }
}
