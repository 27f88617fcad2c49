package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Chartboost ad SDK. The ad service is not rebuilt: this keeps which interstitial
 * locations are loaded and which one is on screen, and fetches and shows no ad.
 */
public class Chartboost {
    private static final String TAG = "Chartboost";
    private static final Set<String> loaded = new HashSet<String>();
    private static String onScreen;

    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        Log.i(TAG, "started for " + appId);
    }

    public static void onCreate(Activity activity) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static void cacheInterstitial(String location) {
        loaded.add(location);
        Log.i(TAG, "interstitial loaded at " + location);
    }

    public static void showInterstitial(String location) {
        if (loaded.remove(location)) {
            onScreen = location;
            Log.i(TAG, "interstitial shown at " + location);
        }
    }

    /** Closes the interstitial on screen and returns true, or returns false when none is. */
    public static boolean onBackPressed() {
        if (onScreen == null) return false;
        Log.i(TAG, "interstitial closed at " + onScreen);
        onScreen = null;
        return true;
    }
}
