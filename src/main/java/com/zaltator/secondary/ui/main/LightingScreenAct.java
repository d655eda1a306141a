package com.zaltator.secondary.ui.main;

import android.os.Bundle;
import android.view.WindowManager;

/**
 * A screen that keeps the display on while it is shown, for practice that plays and records.
 */
public class LightingScreenAct extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag holds only while this window is shown; nothing has to be released when the
        // screen closes.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
