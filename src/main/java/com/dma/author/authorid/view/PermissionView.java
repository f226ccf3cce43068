package com.dma.author.authorid.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dma.author.authorid.R;

/**
 * A permission row: the layout puts a label and a button with id permission_action inside it.
 */
public class PermissionView extends LinearLayout {

    public PermissionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private Button getAction() {
        return findViewById(R.id.permission_action);
    }

    public void setActionClickListener(OnClickListener listener) {
        getAction().setOnClickListener(listener);
    }

    public void setActionEnabled(boolean enabled) {
        getAction().setEnabled(enabled);
        getAction().setText(enabled ? R.string.permission_allow : R.string.permission_granted);
    }
}
