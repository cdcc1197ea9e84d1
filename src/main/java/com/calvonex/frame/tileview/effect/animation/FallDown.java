/*
 * Builds the fall-down load animation by inflating the fall_down animation resource, which gives a
 * new Animation on each call.
 */
package com.calvonex.frame.tileview.effect.animation;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.calvonex.frame.tileview.R;

public class FallDown implements LoadAnimation {
    @Override
    public Animation createAnimation(Context context) {
        return AnimationUtils.loadAnimation(context, R.anim.fall_down);
    }
}
