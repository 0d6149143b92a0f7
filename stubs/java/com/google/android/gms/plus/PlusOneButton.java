/*
 * Stand-in written for this project: Google+ and its Android API were shut down and are not served
 * by any package registry. Only what AppointmentBackupRestoreActivity and HomeScreenActivity call
 * is here.
 */
package com.google.android.gms.plus;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The +1 button of the drawer header. With no Google+ service to count +1s, initialize hides it.
 */
public class PlusOneButton extends FrameLayout {
    public PlusOneButton(Context context) {
        super(context);
    }

    public PlusOneButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initialize(String url, int activityRequestCode) {
        setVisibility(View.GONE);
    }
}
