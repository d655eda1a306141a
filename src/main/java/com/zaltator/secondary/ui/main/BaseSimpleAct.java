package com.zaltator.secondary.ui.main;

import android.app.Activity;

/**
 * Base of the full-screen screens that have no top bar or loading views, such as the splash.
 */
public class BaseSimpleAct extends Activity {

    /**
     * getClass() gives the running subclass, so each screen logs under its own class name.
     */
    protected final String LOG_TAG = getClass().getSimpleName();
}
