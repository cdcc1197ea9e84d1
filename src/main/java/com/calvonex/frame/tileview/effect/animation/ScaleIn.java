/*
 * Builds the scale-in load animation by inflating the scale_in animation resource, which gives a
 * new Animation on each call.
 */
package com.calvonex.frame.tileview.effect.animation;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.calvonex.frame.tileview.R;

public class ScaleIn implements LoadAnimation {

    @Override
    public Animation createAnimation(Context context) {
        return AnimationUtils.loadAnimation(context, R.anim.scale_in);
    }
}
