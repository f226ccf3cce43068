/*
 * Handles taps on links in the instructions text. Releasing a touch on any link gives haptic
 * feedback and calls PermissionChecks.enableBluetooth with the fragment's activity, whatever the
 * URL is.
 */
package screens;

import android.view.HapticFeedbackConstants;
import android.widget.TextView;

import core.PermissionChecks;

class EnableBluetoothLink extends InstructionsFragment.LinkTouchHandler {

    private final InstructionsFragment fragment;

    EnableBluetoothLink(InstructionsFragment fragment) {
        fragment.super();
        this.fragment = fragment;
    }

    @Override
    public void onLinkClicked(String rawUrl, TextView textView) {
        textView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        PermissionChecks.enableBluetooth(fragment.getActivity());
    }
}
