package com.valbeno.android.mycar.widget;

import android.app.Activity;
import android.os.Bundle;

public class CustoSpinner extends Activity {
    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Activity requires this super call; leaving it out makes the framework throw when the
        // activity starts.
        super.onCreate(savedInstanceState);
    }
}
