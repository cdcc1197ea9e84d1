/*
 * Contract for objects that build a load Animation from a Context.
 */
package com.calvonex.frame.tileview.effect.animation;

import android.content.Context;
import android.view.animation.Animation;

public interface LoadAnimation {
    Animation createAnimation(Context context);
}
