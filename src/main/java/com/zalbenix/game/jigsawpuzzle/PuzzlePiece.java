package com.zalbenix.game.jigsawpuzzle;

import android.content.Context;
import android.widget.ImageView;

/**
 * One jigsaw piece. xCoord and yCoord are its home position in the layout's coordinates,
 * pieceWidth and pieceHeight the size of its bitmap, overlap included. canMove stays true until
 * the piece is placed.
 */
public class PuzzlePiece extends ImageView {
    /**
     * Compared directly with layout margins when a piece is dropped, so both share the layout's
     * origin.
     */
    public int xCoord;
    public int yCoord;
    public int pieceWidth;
    public int pieceHeight;
    public boolean canMove = true;

    public PuzzlePiece(Context context) {
        super(context);
    }
}
