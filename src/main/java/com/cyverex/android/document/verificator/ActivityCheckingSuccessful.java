/*
 * Shows only the checking-successful layout, after the HostActivity setup in super.onCreate.
 */
package com.cyverex.android.document.verificator;

import android.os.Bundle;

import app.util.HostActivity;

public class ActivityCheckingSuccessful extends HostActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checking_successful);
    }

}
