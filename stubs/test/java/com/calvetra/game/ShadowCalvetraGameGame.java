package com.calvetra.game;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the game's native side under Robolectric: takes each reply that CalvetraGameGame
 * sends through its native method, records it as "CODE VALUE" and prints it.
 */
@Implements(CalvetraGameGame.class)
public class ShadowCalvetraGameGame extends ShadowActivity {
    public static final List<String> replies = Collections.synchronizedList(new ArrayList<String>());

    @Implementation
    public void nativeCall36207542CalvetraGame89352758(int functionName, String stringValue) {
        replies.add(functionName + " " + stringValue);
        System.out.println("reply " + functionName + " " + stringValue);
    }
}
