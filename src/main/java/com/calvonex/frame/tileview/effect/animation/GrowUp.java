/*
 * Builds the grow-up load animation by inflating the grow_up animation resource, which gives a new
 * Animation on each call.
 */
package com.calvonex.frame.tileview.effect.animation;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.calvonex.frame.tileview.R;

public class GrowUp implements LoadAnimation {
    @Override
    public Animation createAnimation(Context context) {
        return AnimationUtils.loadAnimation(context, R.anim.grow_up);
    }
}
