/*
 * Maps an integer type code to a newly created load animation from one of three resource-backed
 * creators.
 */
package com.calvonex.frame.tileview.effect.animation;

import android.content.Context;
import android.view.animation.Animation;

public class LoadAnimFactory {
    public static final int FALL_DOWN = 0;
    public static final int GROW_UP = 1;
    public static final int SCALE_IN = 2;

    public static Animation getAnimation(Context context, int type) {
        // Any code other than the three constants, such as 3 or -1, matches no case, so null is
        // returned.
        Animation animation = null;
        switch (type) {
            case FALL_DOWN:
                animation = new FallDown().createAnimation(context);
                break;
            case GROW_UP:
                animation = new GrowUp().createAnimation(context);
                break;
            case SCALE_IN:
                animation = new ScaleIn().createAnimation(context);
                break;
        }
        return animation;
    }
}
