/*
 * requireView() for the fragments here: the support library's Fragment (28.0.0) lacks it. Returns the
 * fragment's view, and throws while the fragment has none.
 */
package com.calvonex.smart.gk.m.ui.fragment

import android.support.v4.app.Fragment
import android.view.View

fun Fragment.requireView(): View =
    view ?: throw IllegalStateException("Fragment $this has no view yet, or no longer")
