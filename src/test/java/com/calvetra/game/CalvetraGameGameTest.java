/*
 * Starts the game once and checks that its window keeps the screen on, that one service connection
 * is bound, and that a call-out's reply (11 answered by 15 with the OS release) reaches
 * ShadowCalvetraGameGame.
 */
package com.calvetra.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CalvetraGameGameTest {
    @Test
    public void startKeepsScreenOnBindsBillingAndRepliesReachNativeSide() throws Exception {
        AndroidHost host = new AndroidHost();
        CalvetraGameGame game = host.start();

        // A nonzero masked value means FLAG_KEEP_SCREEN_ON is set.
        assertNotEquals(0, game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertEquals(1, shadowOf(host.app).getBoundServiceConnections().size());
        CalvetraGameGame.callOut36207542CalvetraGame89352758("{\"functionName\": 11, \"params\": []}");
        assertEquals(List.of("15 " + Build.VERSION.RELEASE), ShadowCalvetraGameGame.replies);
    }
}
