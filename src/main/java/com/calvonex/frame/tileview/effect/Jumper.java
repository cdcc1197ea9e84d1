package com.calvonex.frame.tileview.effect;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

/**
 * Makes a view jump: up by a height in pixels and back down, looping until detached.
 */
public class Jumper extends MarkerLocatedEffect {
    private View mView;

    private Animation aniUp;
    private Animation aniDown;

    /**
     * Duration is in milliseconds and applies to each half of the jump; height is in pixels.
     */
    public Jumper(int duration, int height) {
        aniUp = new TranslateAnimation(0, 0, 0, -height);
        aniUp.setInterpolator(new DecelerateInterpolator());
        aniUp.setDuration(duration);

        aniDown = new TranslateAnimation(0, 0, -height, 0);
        aniDown.setInterpolator(new AccelerateInterpolator());
        aniDown.setDuration(duration);

        // One listener on both animations chains them, each end starting the other.
        SwitchAnimationListener switchListener = new SwitchAnimationListener();
        aniUp.setAnimationListener(switchListener);
        aniDown.setAnimationListener(switchListener);
    }

    @Override
    public void attachToView(View view) {
        mView = view;
        if (mView != null) {
            mView.startAnimation(aniUp);
        }
    }

    @Override
    public void removeFromeView() {
        // The running half still finishes, landing the view where it started.
        mView = null;
    }

    private class SwitchAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (mView == null) {
                return;
            }
            mView.startAnimation(animation == aniUp ? aniDown : aniUp);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }
}
