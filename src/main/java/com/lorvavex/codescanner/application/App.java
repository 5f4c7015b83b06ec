/*
 * Process-wide start-up that initialises analytics once the multidex base class has finished its
 * own setup.
 */
package com.lorvavex.codescanner.application;

import androidx.multidex.MultiDexApplication;

import com.lorvavex.codescanner.util.Analytics;

public class App extends MultiDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();

        Analytics.initialize(this);
    }
}
