/*
 * Opens the creator from a running game for a named game and checks its loading picture: a PNG at
 * files/789games/<name>/resources/loading_bg.png is shown scaled to the screen height inside the
 * creator's layout, then removed on request, and with no file no picture view is made. It also
 * checks that stopping the creator returns to the game and that back inside the creator doesn't
 * finish it.
 */
package com.calvetra.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CalvetraGameCreatorTest {
    private AndroidHost openCreator(String gameName) throws Exception {
        AndroidHost host = new AndroidHost();
        host.start();
        // The name is set before the creator starts, and the picture path used below is built from
        // it.
        CalvetraGameCreator.setCreatorGameName36207542CalvetraGame89352758(gameName);
        CalvetraGameGame.startCreatorActivity36207542CalvetraGame89352758();
        host.settle();
        return host;
    }

    /** The creator's layout, the frame that its engine activity shows. */
    private static ViewGroup layout(CalvetraGameCreator creator) {
        return (ViewGroup) ((ViewGroup) creator.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void loadingPictureIsScaledToScreenHeightThenRemovedAndStopGoesBackToTheGame() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "789games/demo/resources/loading_bg.png");
        picture.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 96 by 54 picture, so the expected width is 96 times height/54, rounded up; a
            // 1920-pixel height gives ceil(3413.33) = 3414.
            Bitmap.createBitmap(96, 54, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AndroidHost host = openCreator("demo");
        CalvetraGameCreator creator = (CalvetraGameCreator) host.last();

        Bitmap shown = ((BitmapDrawable) creator.m_loadingBG36207542CalvetraGame89352758.getDrawable()).getBitmap();
        int height = creator.getResources().getDisplayMetrics().heightPixels;
        assertEquals(height, shown.getHeight());
        assertEquals((int) Math.ceil(96 * (height / 54f)), shown.getWidth());
        assertSame(layout(creator), creator.m_loadingBG36207542CalvetraGame89352758.getParent());

        CalvetraGameCreator.removeLoadingBackground36207542CalvetraGame89352758();
        host.settle();
        assertNull(creator.m_loadingBG36207542CalvetraGame89352758.getParent());

        CalvetraGameCreator.stopCreatorActivity36207542CalvetraGame89352758();
        host.settle();
        assertEquals(CalvetraGameGame.class, host.last().getClass());
    }

    @Test
    public void noPictureFileShowsNoneAndBackStaysInTheCreator() throws Exception {
        CalvetraGameCreator creator = (CalvetraGameCreator) openCreator("absent").last();
        assertNull(creator.m_loadingBG36207542CalvetraGame89352758);
        // The layout keeps its single child, so no picture view was added.
        assertEquals(1, layout(creator).getChildCount());

        creator.onBackPressed();
        assertFalse(creator.isFinishing());
    }
}
