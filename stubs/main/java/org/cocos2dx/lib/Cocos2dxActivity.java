package org.cocos2dx.lib;

import android.app.Activity;

/**
 * Stand-in for the cocos2d-x engine's Java activity. The engine itself is not rebuilt: this is a
 * plain Activity that keeps the one setting the game's activity gives it.
 */
public class Cocos2dxActivity extends Activity {
    protected boolean mEnableVirtualButton = true;

    public void setEnableVirtualButton(boolean value) {
        mEnableVirtualButton = value;
    }
}
