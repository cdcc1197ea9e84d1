/*
 * Supplies a new breathe effect on each call, with each grow or shrink half lasting 1000
 * milliseconds.
 */
package com.calvonex.frame.tileview.effect.locate;

import com.calvonex.frame.tileview.effect.Breathe;
import com.calvonex.frame.tileview.effect.MarkerLocatedEffect;

public class BreatheEffectFactory implements MarkerLocateFactory {
    @Override
    public MarkerLocatedEffect getLocateEffect() {
        return new Breathe(1000);
    }
}
