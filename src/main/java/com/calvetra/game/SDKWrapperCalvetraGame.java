package com.calvetra.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

import com.chartboost.sdk.Chartboost;

/**
 * Hands the creator activity's lifecycle on to the SDKs that this project's activities feed: the
 * Chartboost ad SDK, as CalvetraGameGame does for its own activity. The hooks that no SDK here
 * takes do nothing.
 */
public class SDKWrapperCalvetraGame {
    private static SDKWrapperCalvetraGame mInstance;
    private Activity mActivity;

    public static SDKWrapperCalvetraGame getInstance() {
        if (mInstance == null) mInstance = new SDKWrapperCalvetraGame();
        return mInstance;
    }

    public void init(Context context) {
        mActivity = (Activity) context;
        Chartboost.onCreate(mActivity);
    }

    public void setGLSurfaceView(GLSurfaceView view, Context context) {
    }

    public void onStart() {
        Chartboost.onStart(mActivity);
    }

    public void onResume() {
        Chartboost.onResume(mActivity);
    }

    public void onPause() {
        Chartboost.onPause(mActivity);
    }

    public void onStop() {
        Chartboost.onStop(mActivity);
    }

    public void onDestroy() {
        Chartboost.onDestroy(mActivity);
    }

    public void onBackPressed() {
        Chartboost.onBackPressed();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onRestart() {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }
}
