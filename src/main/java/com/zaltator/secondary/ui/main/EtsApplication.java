/*
 * Keeps app-wide handles that onCreate sets once: the application context, a Handler and the main
 * thread's id. The static getters return null or 0 until onCreate has run.
 */
package com.zaltator.secondary.ui.main;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import com.zaltator.secondary.model.user.UserLoginRespone;

public class EtsApplication extends Application {
    /**
     * The signed-in user; empty (no phone, no token) until a login fills it.
     */
    public static UserLoginRespone userLoginInfo = new UserLoginRespone();

    private static Context mContext;
    private static Handler mMainHandler;
    private static int mMainThreadId;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        // onCreate runs on the main thread, so this Handler posts to the main looper.
        mMainHandler = new Handler();
        // UIUtils.isUiThread compares this with android.os.Process.myTid().
        mMainThreadId = android.os.Process.myTid();
    }

    public static Context getContext() {
        return mContext;
    }

    public static Handler getmMainHandler() {
        return mMainHandler;
    }

    public static int getmMainThreadId() {
        return mMainThreadId;
    }
}
