/*
 * Drives PuzzleActivity1 under Robolectric with native graphics, giving it a picture through one
 * of three extras: a bundled asset name, a photo file path or a content URI. Each case builds and
 * lays out the activity, then reads the loaded bitmap or the pieces list to check how the picture
 * is loaded, turned upright and cut. The split test rebuilds the expected grid from
 * Setting_Activity's rows and cols, so changing those values changes its expectations too.
 */
package com.zalbenix.game.jigsawpuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PuzzleActivity1Test {

    /** Starts the puzzle with one extra, as MainActivity or a photo picker would, and lays it out. */
    static PuzzleActivity1 open(String extra, String value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PuzzleActivity1.class);
        intent.putExtra(extra, value);
        PuzzleActivity1 puzzle = Robolectric.buildActivity(PuzzleActivity1.class, intent).setup().get();
        // Idling the main looper runs work posted during setup, such as layout passes, before the
        // caller reads the pieces.
        shadowOf(Looper.getMainLooper()).idle();
        return puzzle;
    }

    static RelativeLayout layout(PuzzleActivity1 puzzle) {
        // This layout is the pieces' parent, and its size sets the grid cell size in the split
        // test.
        return puzzle.findViewById(R.id.layout);
    }

    /** A 64x32 JPEG, red on the left half and blue on the right. */
    private static byte[] photo() {
        // Two 32 px colour halves let the colour at the top-left corner show which way the picture
        // was turned.
        Bitmap bitmap = Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 32; y++) {
                bitmap.setPixel(x, y, x < 32 ? Color.RED : Color.BLUE);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    private static Bitmap picture(PuzzleActivity1 puzzle) {
        // The activity keeps the loaded, upright picture in imageView as a BitmapDrawable, and the
        // cast depends on that drawable type.
        return ((BitmapDrawable)puzzle.imageView.getDrawable()).getBitmap();
    }

    @Test
    public void bundledPictureIsCutAndScattered() {
        PuzzleActivity1 puzzle = open("assetName", "placeholder.png");
        // The 16 pieces are Setting_Activity's 4 rows times 4 cols.
        assertEquals(16, puzzle.pieces.size());
        for (PuzzlePiece piece : puzzle.pieces) {
            assertEquals(layout(puzzle), piece.getParent());
        }
    }

    @Test
    public void missingAssetShowsToast() {
        // open throws after the toast is shown, so the test catches the exception and checks only
        // the toast text.
        try {
            open("assetName", "missing.png");
        } catch (NullPointerException e) {
            // splitImage then finds no picture to cut: the first commit's own handling stops at the toast.
        }
        assertTrue(ShadowToast.getTextOfLatestToast().contains("missing.png"));
    }

    @Test
    public void photoFileIsTurnedUprightByItsExifOrientation() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        // orientation, whether width and height swap, whether the top-left corner turns blue
        int[][] cases = {{6, 1, 0}, {3, 0, 1}, {8, 1, 1}};
        // Orientation 6, a 90-degree turn, makes the 64x32 photo 32 wide with red at the top-left
        // corner. Orientation 3, a 180-degree turn, keeps it 64 wide with blue at that corner.
        byte[] photo = photo();
        for (int[] c : cases) {
            // The bytes are rewritten on each pass so each case starts from the same untagged
            // photo.
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(photo);
            }
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(c[0]));
            // saveAttributes writes the orientation tag into the file that the activity loads
            // through mCurrentPhotoPath.
            exif.saveAttributes();
            Bitmap bitmap = picture(open("mCurrentPhotoPath", file.getPath()));
            assertEquals(c[1] == 1 ? 32 : 64, bitmap.getWidth());
            // 90 turns the red left half to the top, 180 to the right, 270 to the bottom.
            int first = bitmap.getPixel(2, 2);
            // Comparing channels rather than exact colours allows for the colour shifts that JPEG
            // introduces.
            boolean redFirst = Color.red(first) > Color.blue(first);
            assertEquals("orientation " + c[0], c[2] == 0, redFirst);
        }
    }

    @Test
    public void contentUriIsCutIntoPieces() {
        Uri uri = Uri.parse("content://com.example.photos/1");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(uri, new ByteArrayInputStream(photo()));
        PuzzleActivity1 puzzle = open("mCurrentPhotoUri", uri.toString());
        // The photo from the URI has no orientation tag, so it keeps its 64 px width.
        assertEquals(64, picture(puzzle).getWidth());
        assertEquals(16, puzzle.pieces.size());
    }

    @Test
    public void letterboxedPictureIsCutWhole() {
        Uri uri = Uri.parse("content://com.example.photos/2");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(uri, new ByteArrayInputStream(photo()));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PuzzleActivity1.class);
        intent.putExtra("mCurrentPhotoUri", uri.toString());
        // Stopping after create leaves room to change the scale type before the view is laid out
        // and the picture is cut.
        ActivityController<PuzzleActivity1> controller = Robolectric.buildActivity(PuzzleActivity1.class, intent).create();
        PuzzleActivity1 puzzle = controller.get();
        // fitted inside the tall view, the wide photo leaves margins above and below
        puzzle.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        controller.start().resume().visible();
        shadowOf(Looper.getMainLooper()).idle();
        int width = layout(puzzle).getWidth();
        for (PuzzlePiece piece : puzzle.pieces) {
            // The top-left piece has no overlap, so its size is one grid cell of the fitted
            // picture. For example, a layout 480 wide shows the 2:1 photo at 480x240, which gives
            // a 120x60 piece.
            if (piece.xCoord == 0 && piece.yCoord == 0) {
                assertEquals(width / Setting_Activity.cols, piece.pieceWidth);
                assertEquals(width / 2 / Setting_Activity.rows, piece.pieceHeight);
            }
        }
        assertEquals(16, puzzle.pieces.size());
    }

    @Test
    public void bounceInterpolatorStartsAtZeroAndSettlesAtOne() {
        MyBounceInterpolator interpolator = new MyBounceInterpolator(0.2, 20);
        assertEquals(0f, interpolator.getInterpolation(0f), 1e-6);
        assertEquals(1f, interpolator.getInterpolation(3f), 1e-3);
        // it overshoots on the way
        assertTrue(interpolator.getInterpolation(0.16f) > 1.1f);
    }

    @Test
    public void splitFollowsTheGridWithOverlapAndOutline() {
        PuzzleActivity1 puzzle = open("assetName", "placeholder.png");
        RelativeLayout layout = layout(puzzle);
        int width = layout.getWidth() / Setting_Activity.cols;
        int height = layout.getHeight() / Setting_Activity.rows;
        // Sets compare positions and sizes regardless of the order of pieces, and any duplicate
        // would collapse into one entry.
        Set<String> expected = new HashSet<>();
        Set<String> actual = new HashSet<>();
        for (int row = 0; row < Setting_Activity.rows; row++) {
            for (int col = 0; col < Setting_Activity.cols; col++) {
                // Each piece after the first column reaches back a third of a cell to the left for
                // its tab, and each piece after the first row reaches a third of a cell up. With
                // 120x150 cells, the piece at row 1, col 1 starts at 80,100 and is 160x200.
                int offsetX = col > 0 ? width / 3 : 0;
                int offsetY = row > 0 ? height / 3 : 0;
                expected.add((col * width - offsetX) + "," + (row * height - offsetY) + " " + (width + offsetX) + "x" + (height + offsetY));
            }
        }
        PuzzlePiece inner = null;
        for (PuzzlePiece piece : puzzle.pieces) {
            actual.add(piece.xCoord + "," + piece.yCoord + " " + piece.pieceWidth + "x" + piece.pieceHeight);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)piece.getLayoutParams();
            // Wherever a piece was scattered, it must lie wholly inside the layout.
            assertTrue(params.leftMargin >= 0 && params.leftMargin + piece.pieceWidth <= layout.getWidth());
            assertTrue(params.topMargin >= 0 && params.topMargin + piece.pieceHeight <= layout.getHeight());
            // A piece off the first row and column has overlap on both the left and the top, and
            // the last such piece in the list is kept for the pixel checks.
            if (piece.xCoord > 0 && piece.yCoord > 0) {
                inner = piece;
            }
        }
        assertEquals(expected, actual);
        // An inner piece: its overlap corner lies outside the outline, its left tab inside.
        Bitmap bitmap = ((BitmapDrawable)inner.getDrawable()).getBitmap();
        // Pixel 1,1 lies in the overlap corner outside the outline, so it is transparent.
        assertEquals(0, Color.alpha(bitmap.getPixel(1, 1)));
        // x sits 3 px inside the left overlap strip, and y sits at the middle of the part of the
        // piece below the top overlap, where the left tab is drawn opaque.
        assertEquals(255, Color.alpha(bitmap.getPixel(width / 3 - 3, height / 3 + (inner.pieceHeight - height / 3) / 2)));
        // The piece's centre falls inside its body.
        assertEquals(255, Color.alpha(bitmap.getPixel(inner.pieceWidth / 2, inner.pieceHeight / 2)));
    }
}
