/*
 * Base for effects that animate a located marker. attachToView starts the effect on a view, and
 * removeFromeView detaches it.
 */
package com.calvonex.frame.tileview.effect;

import android.view.View;

public abstract class MarkerLocatedEffect {

    public static final String TAG = "MarkerLocatedEffect";

    public abstract void attachToView(View view);

    public abstract void removeFromeView();
}
