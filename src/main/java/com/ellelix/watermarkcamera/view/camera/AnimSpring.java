package com.ellelix.watermarkcamera.view.camera;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.view.View;

/**
 * Spring animations of one view.
 */
public class AnimSpring {
    /** Damping ratio of the spring: below 1, so it swings past the end a little and settles. */
    private static final double DAMPING = 0.5;
    private final View view;

    private AnimSpring(View view) {
        this.view = view;
    }

    public static AnimSpring getInstance(View view) {
        return new AnimSpring(view);
    }

    /**
     * Turns the view from 0 to {@code angle} degrees as a unit mass on a spring of stiffness
     * {@code tension} would move: it runs until the swing has died down and ends exactly at the
     * angle.
     */
    public void startRotateAnim(float tension, int angle) {
        final double omega = Math.sqrt(tension);
        final double omegaD = omega * Math.sqrt(1 - DAMPING * DAMPING);
        final double seconds = 5 / (DAMPING * omega);
        final TimeInterpolator spring = new TimeInterpolator() {
            @Override
            public float getInterpolation(float t) {
                double s = t * seconds;
                return (float) (1 - Math.exp(-DAMPING * omega * s)
                        * (Math.cos(omegaD * s) + DAMPING * omega / omegaD * Math.sin(omegaD * s)));
            }
        };
        final float rest = spring.getInterpolation(1f);
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration((long) (seconds * 1000));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = animation.getAnimatedFraction();
                // the spring's small leftover at the end is taken up evenly, so the last frame is exact
                view.setRotation(angle * (spring.getInterpolation(t) + t * (1 - rest)));
            }
        });
        animator.start();
    }
}
