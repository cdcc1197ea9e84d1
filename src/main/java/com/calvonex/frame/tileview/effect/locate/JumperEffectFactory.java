/*
 * Supplies a new Jumper effect on each call, so no two callers share one effect instance.
 */
package com.calvonex.frame.tileview.effect.locate;

import com.calvonex.frame.tileview.effect.Jumper;
import com.calvonex.frame.tileview.effect.MarkerLocatedEffect;

public class JumperEffectFactory implements MarkerLocateFactory {
    @Override
    public MarkerLocatedEffect getLocateEffect() {
        return new Jumper(600, 50);
    }
}
