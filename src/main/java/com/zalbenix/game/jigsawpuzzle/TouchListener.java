package com.zalbenix.game.jigsawpuzzle;

import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Drags a loose piece with the finger and places it when it is released close to its home.
 */
public class TouchListener implements View.OnTouchListener {
    private final PuzzleActivity1 activity;
    private float xDelta;
    private float yDelta;

    public TouchListener(PuzzleActivity1 activity) {
        this.activity = activity;
    }

    public boolean onTouch(View view, MotionEvent event) {
        PuzzlePiece piece = (PuzzlePiece)view;
        if (!piece.canMove) {
            // A placed piece leaves the touch to what lies beneath it.
            return false;
        }

        float x = event.getRawX();
        float y = event.getRawY();
        // The piece must sit in a RelativeLayout; other layout params fail this cast.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)view.getLayoutParams();
        // Masking strips the pointer index; a second finger's events match no case but are still
        // consumed.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Keeps the point where the piece was grabbed under the finger.
                this.xDelta = x - layoutParams.leftMargin;
                this.yDelta = y - layoutParams.topMargin;
                piece.bringToFront();
                break;
            case MotionEvent.ACTION_MOVE:
                // Raw screen coordinates work because the grab delta cancels the offset between
                // screen and layout.
                layoutParams.leftMargin = (int)(x - this.xDelta);
                layoutParams.topMargin = (int)(y - this.yDelta);
                view.setLayoutParams(layoutParams);
                break;
            case MotionEvent.ACTION_UP:
                // The tolerance is a tenth of the piece's diagonal: 36 px for a 270x240 piece.
                double tolerance = Math.hypot(piece.pieceWidth, piece.pieceHeight) / 10;
                // Both axes must be within tolerance; otherwise the piece stays where it was
                // dropped and stays movable.
                if (Math.abs(piece.xCoord - layoutParams.leftMargin) <= tolerance
                        && Math.abs(piece.yCoord - layoutParams.topMargin) <= tolerance) {
                    layoutParams.leftMargin = piece.xCoord;
                    layoutParams.topMargin = piece.yCoord;
                    piece.setLayoutParams(layoutParams);
                    piece.canMove = false;
                    this.activity.checkGameOver();
                }
                break;
        }
        return true;
    }
}
