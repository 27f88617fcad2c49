package com.creator.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * Stand-in for the creator engine's GL view. The engine's renderer is not rebuilt: this is a plain
 * GLSurfaceView that getInstance() returns, the last one made.
 */
public class Cocos2dxGLSurfaceView extends GLSurfaceView {
    private static Cocos2dxGLSurfaceView sInstance;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        sInstance = this;
    }

    public static Cocos2dxGLSurfaceView getInstance() {
        return sInstance;
    }
}
