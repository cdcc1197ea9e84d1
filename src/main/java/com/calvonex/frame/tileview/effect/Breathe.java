/*
 * Makes a marker view pulse by chaining two scale animations around its centre: it grows from 0.7
 * to 1.2 times its size and shrinks back, and each half takes the given duration. One shared
 * listener starts the opposite half whenever a half ends. Clearing the held view ends the chain
 * once the half that is running finishes.
 */
package com.calvonex.frame.tileview.effect;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;

public class Breathe extends MarkerLocatedEffect {
    /**
     * This is the view being animated. Null means detached, and the listener checks for it before
     * starting the next half.
     */
    private View mView;

    private Animation aniToSmall;
    private Animation aniToBig;

    private SwitchAnimationListener mSwitchListener;

    public Breathe(int duration) {
        aniToSmall = new ScaleAnimation(1.2f, 0.7f, 1.2f, 0.7f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        aniToSmall.setInterpolator(new AccelerateInterpolator());
        aniToSmall.setDuration(duration);

        aniToBig = new ScaleAnimation(0.7f, 1.2f, 0.7f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        aniToBig.setInterpolator(new DecelerateInterpolator());
        aniToBig.setDuration(duration);

        // One listener serves both animations and tells them apart by identity in onAnimationEnd.
        mSwitchListener = new SwitchAnimationListener();
        aniToBig.setAnimationListener(mSwitchListener);
        aniToSmall.setAnimationListener(mSwitchListener);
    }

    @Override
    public void attachToView(View view) {
        mView = view;
        if (mView != null) {
            // The pulse starts with the grow half. After that the halves alternate: grow ends,
            // shrink starts, shrink ends, grow starts.
            mView.startAnimation(aniToBig);
        }
    }

    @Override
    public void removeFromeView() {
        // This only stops the next half from starting; the half already running plays to its end.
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

            if (animation == aniToSmall) {
                mView.startAnimation(aniToBig);
            } else if (animation == aniToBig) {
                mView.startAnimation(aniToSmall);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }
}
