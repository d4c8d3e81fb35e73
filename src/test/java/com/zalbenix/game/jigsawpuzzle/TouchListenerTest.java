/*
 * Sends built touch events through dispatchTouchEvent to pieces and to the activity's Preview
 * view. The tests check snapping and locking, the end-of-game panel with its confetti, and the
 * reward flow with and without a network. Each test opens the bundled placeholder.png through
 * PuzzleActivity1Test.open. With the ads stub, a reward ad loads on the main looper, and show()
 * runs the shown, rewarded and dismissed steps at once, so the reward's effect and the finishing
 * can be checked right after the click.
 */
package com.zalbenix.game.jigsawpuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TouchListenerTest {

    private static boolean touch(View view, int action, int x, int y) {
        // An event built by obtain has no offset, so the getRawX and getRawY that TouchListener
        // reads equal x and y.
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        // The result is false when neither the listener nor the view handled the touch.
        return view.dispatchTouchEvent(event);
    }

    private static RelativeLayout.LayoutParams params(PuzzlePiece piece) {
        return (RelativeLayout.LayoutParams)piece.getLayoutParams();
    }

    /** A finger grabs the piece 5 px inside its corner and lets go where it puts the corner at (left, top). */
    private static void drag(PuzzlePiece piece, int left, int top) {
        int grabX = params(piece).leftMargin + 5;
        int grabY = params(piece).topMargin + 5;
        // Grabbing 5 px in and releasing 5 px in from the target corner leaves the margins at
        // exactly (left, top). DOWN records a delta of 5, and MOVE sets each margin to the raw
        // coordinate minus 5.
        touch(piece, MotionEvent.ACTION_DOWN, grabX, grabY);
        touch(piece, MotionEvent.ACTION_MOVE, left + 5, top + 5);
        touch(piece, MotionEvent.ACTION_UP, left + 5, top + 5);
    }

    private static PuzzleActivity1 open() {
        return PuzzleActivity1Test.open("assetName", "placeholder.png");
    }

    @Test
    public void pieceDroppedNearHomeSnapsAndLocks() {
        PuzzleActivity1 puzzle = open();
        PuzzlePiece near = puzzle.pieces.get(0);
        // An offset of 4 px each way is well inside a tenth of the piece's diagonal, so the piece
        // snaps home.
        drag(near, near.xCoord + 4, near.yCoord - 4);
        assertEquals(near.xCoord, params(near).leftMargin);
        assertEquals(near.yCoord, params(near).topMargin);
        assertFalse(near.canMove);
        // A placed piece no longer moves and passes the touch on.
        assertFalse(touch(near, MotionEvent.ACTION_DOWN, near.xCoord + 5, near.yCoord + 5));
        touch(near, MotionEvent.ACTION_MOVE, 0, 0);
        assertEquals(near.xCoord, params(near).leftMargin);

        PuzzlePiece far = puzzle.pieces.get(1);
        // A 60 px offset is more than a tenth of the diagonal at this layout's piece size, so the
        // piece does not snap. The direction keeps the piece on screen.
        int left = far.xCoord > 100 ? far.xCoord - 60 : far.xCoord + 60;
        drag(far, left, far.yCoord);
        assertEquals(left, params(far).leftMargin);
        assertTrue(far.canMove);
        // While pieces are still loose, Preview stays visible.
        assertEquals(View.VISIBLE, puzzle.Preview.getVisibility());
    }

    @Test
    public void lastPiecePlacedEndsWithConfettiAndOfflineRewardCloses() {
        PuzzleActivity1 puzzle = open();
        ViewGroup content = puzzle.findViewById(android.R.id.content);
        for (PuzzlePiece piece : puzzle.pieces) {
            // Checking this before each drop shows that the result panel appears only after the
            // last piece is placed.
            assertEquals(View.GONE, puzzle.Image_Cont.getVisibility());
            // Dropping a piece exactly at home passes any tolerance, so each piece snaps and
            // checkGameOver runs after each drop.
            drag(piece, piece.xCoord, piece.yCoord);
        }
        assertEquals(View.VISIBLE, puzzle.Image_Cont.getVisibility());
        assertEquals(View.GONE, puzzle.Preview.getVisibility());
        // One second of looper time lets the particle systems emit and move their views.
        shadowOf(puzzle.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Over the puzzle's layout, confetti falls from both top corners.
        int left = 0;
        int right = 0;
        // Index 0 is skipped as the activity's own layout, and every later child counts as a
        // confetti particle.
        for (int i = 1; i < content.getChildCount(); i++) {
            if (content.getChildAt(i).getTranslationX() < content.getWidth() / 2) {
                left++;
            } else {
                right++;
            }
        }
        assertTrue(left > 0 && right > 0);

        // With no active network, the click takes the offline reward path.
        shadowOf((ConnectivityManager)puzzle.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        puzzle.settings.edit().putInt("SNOW_DENSITY", 20).commit();
        puzzle.greatJobButton.performClick();
        // The offline reward adds 10 to the stored SNOW_DENSITY, so 20 becomes 30.
        assertEquals(30, puzzle.getSharedPreferences("YOUR_PREF_NAME", 0).getInt("SNOW_DENSITY", 0));
        assertTrue(puzzle.isFinishing());
    }

    @Test
    public void holdingPreviewShowsThePicture() {
        PuzzleActivity1 puzzle = open();
        // imageView stays at alpha 0 except while Preview is held down.
        assertEquals(0f, puzzle.imageView.getAlpha(), 0f);
        touch(puzzle.Preview, MotionEvent.ACTION_DOWN, 5, 5);
        assertEquals(1f, puzzle.imageView.getAlpha(), 0f);
        touch(puzzle.Preview, MotionEvent.ACTION_UP, 5, 5);
        assertEquals(0f, puzzle.imageView.getAlpha(), 0f);
    }

    @Test
    public void onlineRewardComesFromTheAdAndClosingItClosesThePuzzle() {
        PuzzleActivity1 puzzle = open();
        // Robolectric reports a connected network by default, so this click takes the ad path, and
        // the stub ad has already loaded on the looper during open. Starting from no stored value,
        // SNOW_DENSITY becomes 10.
        puzzle.greatJobButton.performClick();
        assertEquals(10, puzzle.getSharedPreferences("YOUR_PREF_NAME", 0).getInt("SNOW_DENSITY", 0));
        assertTrue(puzzle.isFinishing());
    }
}
