/*
 * Lets callers obtain a marker locate effect without naming its concrete class.
 */
package com.calvonex.frame.tileview.effect.locate;

import com.calvonex.frame.tileview.effect.MarkerLocatedEffect;

public interface MarkerLocateFactory {

    MarkerLocatedEffect getLocateEffect();
}
