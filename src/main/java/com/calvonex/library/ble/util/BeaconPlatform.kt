package com.calvonex.library.ble.util

import android.os.Handler
import android.os.Looper

/**
 * Runs the beacon callbacks on the main thread, so listeners can touch views.
 */
class BeaconPlatform private constructor() {

    /**
     * Always posts, also from the main thread, so the runnable runs after the current work.
     */
    fun execute(runnable: Runnable) {
        Handler(Looper.getMainLooper()).post(runnable)
    }

    companion object {
        private val PLATFORM = BeaconPlatform()

        fun get(): BeaconPlatform = PLATFORM
    }
}
