// Stand-in for Anko's common helpers (not served): Context.startActivity with extras,
// View.find, the AnkoLogger tag and its info log.
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.support.annotation.IdRes
import android.util.Log
import android.view.View
import org.jetbrains.anko.internals.AnkoInternals

/** Starts activity T with each pair put as an extra of its value's type. */
inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) =
        AnkoInternals.internalStartActivity(this, T::class.java, params)

/** findViewById that throws when the view is missing. */
inline fun <reified T : View> View.find(@IdRes id: Int): T =
        findViewById<T>(id) ?: throw IllegalArgumentException("No view with id $id")

interface AnkoLogger {
    /** The class's simple name, cut to the 23 characters a log tag may have. */
    val loggerTag: String
        get() = javaClass.simpleName.let { if (it.length <= 23) it else it.substring(0, 23) }
}

/** Logs the message at INFO under loggerTag, building it only when that level is on. */
inline fun AnkoLogger.info(message: () -> Any?) {
    if (Log.isLoggable(loggerTag, Log.INFO)) Log.i(loggerTag, message().toString())
}
