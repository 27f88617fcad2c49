/*
 * Hosts the game engine's activity: it shows a loading background image stretched to screen height
 * over the engine's layout and forwards each lifecycle, intent, result and back-key event to the
 * SDKWrapperCalvetraGame singleton. onCreate stores the instance in a static field, which the
 * static helpers then use to remove the loading image (posted to the UI thread) or to start
 * CalvetraGameGame. setCreatorGameName must be called before onCreate, because onCreate reads the
 * game name to build the path of the loading image.
 */
package com.calvetra.game;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.creator.lib.Cocos2dxActivity;
import com.creator.lib.Cocos2dxGLSurfaceView;

import java.io.File;

public class CalvetraGameCreator extends Cocos2dxActivity {
    ImageView m_loadingBG36207542CalvetraGame89352758;
    static CalvetraGameCreator creatorActivity36207542CalvetraGame89352758;
    public static String s_gameName36207542CalvetraGame89352758;
    @Override
    protected void onCreate(Bundle savedInstanceState){
        // Set before anything else, because the static helpers below reach the activity only
        // through this field and fail if onCreate has not run yet.
        creatorActivity36207542CalvetraGame89352758 = this;
        super.onCreate(savedInstanceState);
        SDKWrapperCalvetraGame.getInstance().init(this);
        // The path is files dir + /789games/<name>/resources/loading_bg.png; if no name has been
        // set, string concatenation puts the text null in that segment.
        File loadingBGFile = new File( getFilesDir().getAbsolutePath() + "/789games/" + CalvetraGameCreator.s_gameName36207542CalvetraGame89352758 + "/resources/loading_bg.png");
        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        if (loadingBGFile.exists()) {
            Bitmap loadingBitmap = BitmapFactory.decodeFile(loadingBGFile.getAbsolutePath());
            // Fits the bitmap to the screen height while keeping its aspect ratio, e.g. screen
            // height 1920 and image 540x960 give scale 2.0 and a 1080x1920 bitmap; ceil keeps the
            // width from being rounded down.
            float scale = displaymetrics.heightPixels * 1.0f / loadingBitmap.getHeight();
            loadingBitmap = Bitmap.createScaledBitmap(loadingBitmap, (int) Math.ceil(loadingBitmap.getWidth() * scale), displaymetrics.heightPixels, false);
            m_loadingBG36207542CalvetraGame89352758 = new ImageView(this);
            m_loadingBG36207542CalvetraGame89352758.setImageBitmap(loadingBitmap);
            // CENTER does no further scaling, so when the scaled width exceeds the screen the
            // image is cropped equally on both sides.
            m_loadingBG36207542CalvetraGame89352758.setScaleType(ImageView.ScaleType.CENTER);
            // Added after super.onCreate and as the last child, so the frame layout draws it above
            // the engine's view.
            mFrameLayout.addView(m_loadingBG36207542CalvetraGame89352758);
        }
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // CalvetraGame should create stencil buffer
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        SDKWrapperCalvetraGame.getInstance().setGLSurfaceView(glSurfaceView, this);
        return glSurfaceView;
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDKWrapperCalvetraGame.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDKWrapperCalvetraGame.getInstance().onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SDKWrapperCalvetraGame.getInstance().onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SDKWrapperCalvetraGame.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SDKWrapperCalvetraGame.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SDKWrapperCalvetraGame.getInstance().onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SDKWrapperCalvetraGame.getInstance().onStop();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the activity is not finished here; the back key is
        // passed to the GL view with a null event instead.
        SDKWrapperCalvetraGame.getInstance().onBackPressed();
        Cocos2dxGLSurfaceView.getInstance().onKeyDown(KeyEvent.KEYCODE_BACK, null);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        SDKWrapperCalvetraGame.getInstance().onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        SDKWrapperCalvetraGame.getInstance().onRestoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        SDKWrapperCalvetraGame.getInstance().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        SDKWrapperCalvetraGame.getInstance().onStart();
        super.onStart();
    }
    public void removeLoadingBG36207542CalvetraGame89352758()
    {
        // Posted with runOnUiThread so the view can be removed from a caller on any thread; if no
        // loading image was created the field is still null.
        runOnUiThread(new Runnable() {
            public void run() {
                mFrameLayout.removeView(m_loadingBG36207542CalvetraGame89352758);
            }
        });
    }
    // Starts the game activity
    public static void stopCreatorActivity36207542CalvetraGame89352758()
    {
        // Uses the stored activity as the Intent context, so onCreate must have run first.
        Intent i = new Intent(creatorActivity36207542CalvetraGame89352758, CalvetraGameGame.class);
        creatorActivity36207542CalvetraGame89352758.startActivity(i);
    }

    public static void removeLoadingBackground36207542CalvetraGame89352758()
    {
         // Static entry point that forwards to the instance method on the stored activity.
         creatorActivity36207542CalvetraGame89352758.removeLoadingBG36207542CalvetraGame89352758();
    }

    public static void setCreatorGameName36207542CalvetraGame89352758(String name)
    {
        CalvetraGameCreator.s_gameName36207542CalvetraGame89352758 = name;
    }
}
