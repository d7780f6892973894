/*
 * Application class: keeps a static context for code that needs one before any screen exists and
 * initialises the dialog and utility libraries.
 */
package com.video.etit2.common;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.Utils;
import com.kongzue.dialogx.DialogX;

public class App extends Application {
    public static Context myContext;
    public static String viterbi_app_channel = "default";
    public static String APP_PRIVACY = "privacy";
    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        instance = this;
        myContext = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DialogX.init(this);
        Utils.init(this);
    }

    /**
     * Called once the user accepts the privacy terms; the SDK stand-ins need no set-up.
     */
    public void initThirdSdk() {
        Log.i("App", "initThirdSdk");
    }

    /**
     * Closes every screen; the process itself is left to the system.
     */
    public void exit() {
        ActivityUtils.finishAllActivities();
    }
}
