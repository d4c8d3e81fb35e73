/*
 * Animation interpolator producing a damped oscillation, 1 − e^(−t/amplitude)·cos(frequency·t): it
 * starts at 0 and swings around 1, each swing smaller than the last.
 */
package com.zalbenix.game.jigsawpuzzle;

import android.view.animation.Interpolator;

class MyBounceInterpolator implements Interpolator {
    private double mAmplitude = 1.0D;
    private double mFrequency = 10.0D;

    MyBounceInterpolator(double amplitude, double frequency) {
        this.mAmplitude = amplitude;
        this.mFrequency = frequency;
    }

    public float getInterpolation(float time) {
        return (float)(-1.0D * Math.pow(Math.E, -time / this.mAmplitude) * Math.cos(this.mFrequency * time) + 1.0D);
    }
}
