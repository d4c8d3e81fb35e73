/*
 * Runs MainActivity under Robolectric. It checks that the launcher asks for PuzzleActivity1 with
 * an assetName extra naming a file that exists in assets/wallpaper/, and that the launcher
 * finishes itself.
 */
package com.zalbenix.game.jigsawpuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherOpensPuzzleOfBundledPicture() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Robolectric records started intents instead of launching them, so the puzzle never runs
        // in this test.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PuzzleActivity1.class.getName(), intent.getComponent().getClassName());
        assertNotNull(main.getAssets().open("wallpaper/" + intent.getStringExtra("assetName")));
        assertTrue(main.isFinishing());
    }
}
