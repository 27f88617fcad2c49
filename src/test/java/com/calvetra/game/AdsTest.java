package com.calvetra.game;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.vending.billing.StoreStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    @Test
    public void backClosesAShownAdThenFinishesTheGame() throws Exception {
        CalvetraGameGame game = new AndroidHost(new StoreStandIn(RuntimeEnvironment.getApplication(), Collections.<String>emptyList())).start();
        CalvetraGameGame.callOut36207542CalvetraGame89352758("{\"functionName\": 27, \"params\": []}");
        CalvetraGameGame.callOut36207542CalvetraGame89352758("{\"functionName\": 28, \"params\": []}");

        game.onBackPressed();
        assertFalse(game.isFinishing());
        game.onBackPressed();
        assertTrue(game.isFinishing());
    }
}
