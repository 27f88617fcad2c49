/*
 * Checks back handling in the game after call-outs 27 and 28: the first back press must leave the
 * game running and only the second may finish it.
 */
package com.calvetra.game;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    @Test
    public void backClosesAShownAdThenFinishesTheGame() throws Exception {
        CalvetraGameGame game = new AndroidHost().start();
        CalvetraGameGame.callOut36207542CalvetraGame89352758("{\"functionName\": 27, \"params\": []}");
        CalvetraGameGame.callOut36207542CalvetraGame89352758("{\"functionName\": 28, \"params\": []}");

        game.onBackPressed();
        assertFalse(game.isFinishing());
        game.onBackPressed();
        assertTrue(game.isFinishing());
    }
}
