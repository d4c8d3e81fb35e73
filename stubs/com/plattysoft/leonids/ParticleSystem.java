/*
 * Stand-in for LeonidsLib's ParticleSystem, which no registry here serves: only the members that
 * PuzzleActivity1 calls, written from those calls.
 */
package com.plattysoft.leonids;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

/**
 * Particles showing one drawable, drawn over the activity's content. Speeds are in pixels per
 * millisecond, accelerations in pixels per square millisecond, angles in degrees (0 to the right,
 * 90 down) and rotation speeds in degrees per second.
 */
public class ParticleSystem {
    private static final long FRAME_MILLIS = 33;

    private final Activity activity;
    private final int maxParticles;
    private final int drawableResId;
    private final long timeToLive;
    private final Random random = new Random();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayList<Particle> particles = new ArrayList<>();
    private float speedMin;
    private float speedMax;
    private int minAngle;
    private int maxAngle;
    private float rotationSpeed;
    private float accelerationX;
    private float accelerationY;
    private ViewGroup parent;
    private float emitterX;
    private float emitterY;
    private int particlesPerSecond;
    private long startTime;
    private long emitted;

    public ParticleSystem(Activity activity, int maxParticles, int drawableResId, long timeToLive) {
        this.activity = activity;
        this.maxParticles = maxParticles;
        this.drawableResId = drawableResId;
        this.timeToLive = timeToLive;
    }

    public ParticleSystem setSpeedModuleAndAngleRange(float speedMin, float speedMax, int minAngle, int maxAngle) {
        this.speedMin = speedMin;
        this.speedMax = speedMax;
        this.minAngle = minAngle;
        this.maxAngle = maxAngle;
        return this;
    }

    public ParticleSystem setRotationSpeed(float rotationSpeed) {
        this.rotationSpeed = rotationSpeed;
        return this;
    }

    public ParticleSystem setAcceleration(float acceleration, int angle) {
        this.accelerationX = (float)(acceleration * Math.cos(Math.toRadians(angle)));
        this.accelerationY = (float)(acceleration * Math.sin(Math.toRadians(angle)));
        return this;
    }

    /** Keeps adding particles at the emitter's centre, particlesPerSecond a second. */
    public void emit(View emitter, int particlesPerSecond) {
        this.parent = this.activity.findViewById(android.R.id.content);
        int[] emitterLocation = new int[2];
        int[] parentLocation = new int[2];
        emitter.getLocationInWindow(emitterLocation);
        this.parent.getLocationInWindow(parentLocation);
        this.emitterX = emitterLocation[0] - parentLocation[0] + emitter.getWidth() / 2f;
        this.emitterY = emitterLocation[1] - parentLocation[1] + emitter.getHeight() / 2f;
        this.particlesPerSecond = particlesPerSecond;
        this.startTime = SystemClock.uptimeMillis();
        this.handler.post(this::update);
    }

    private void update() {
        if (this.activity.isDestroyed()) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        Iterator<Particle> iterator = this.particles.iterator();
        while (iterator.hasNext()) {
            Particle particle = iterator.next();
            if (now - particle.startTime >= this.timeToLive) {
                this.parent.removeView(particle.view);
                iterator.remove();
            } else {
                particle.move(now);
            }
        }
        while (this.emitted < (now - this.startTime) * this.particlesPerSecond / 1000
                && this.particles.size() < this.maxParticles) {
            this.emitted++;
            Particle particle = new Particle(now);
            this.particles.add(particle);
            particle.move(now);
        }
        this.handler.postDelayed(this::update, FRAME_MILLIS);
    }

    private class Particle {
        final ImageView view = new ImageView(ParticleSystem.this.activity);
        final long startTime;
        final float speedX;
        final float speedY;

        Particle(long startTime) {
            this.startTime = startTime;
            float speed = speedMin + random.nextFloat() * (speedMax - speedMin);
            double angle = Math.toRadians(minAngle + random.nextInt(maxAngle - minAngle + 1));
            this.speedX = (float)(speed * Math.cos(angle));
            this.speedY = (float)(speed * Math.sin(angle));
            this.view.setImageResource(drawableResId);
            // In this stub each particle is its own ImageView added to the content view. Leonids
            // instead draws all particles in a single field view, so the content view's child
            // count differs from the library's.
            parent.addView(this.view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        void move(long now) {
            float t = now - this.startTime;
            float width = this.view.getDrawable().getIntrinsicWidth();
            float height = this.view.getDrawable().getIntrinsicHeight();
            this.view.setTranslationX(emitterX - width / 2 + this.speedX * t + accelerationX * t * t / 2);
            this.view.setTranslationY(emitterY - height / 2 + this.speedY * t + accelerationY * t * t / 2);
            this.view.setRotation(rotationSpeed * t / 1000);
        }
    }
}
