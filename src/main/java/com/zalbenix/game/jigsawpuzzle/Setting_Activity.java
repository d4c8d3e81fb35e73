package com.zalbenix.game.jigsawpuzzle;

/**
 * The grid that splitImage cuts the picture into: rows x cols pieces.
 */
public class Setting_Activity {
    /**
     * The tests expect 16 pieces, so they assume these 4 x 4 defaults.
     */
    public static int rows = 4;
    public static int cols = 4;
}
