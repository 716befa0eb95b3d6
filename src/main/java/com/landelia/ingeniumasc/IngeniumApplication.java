/*
 * Stores the application context in Globals when the process starts, before any screen runs, so
 * static helpers can reach it.
 */
package com.landelia.ingeniumasc;

import android.app.Application;

import com.landelia.support.Globals;

/** Hands the application context to Globals.getAppContext(). */
public class IngeniumApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Globals.appContext = getApplicationContext();
    }
}
