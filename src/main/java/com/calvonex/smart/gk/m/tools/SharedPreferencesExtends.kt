/*
 * Property delegates for the app's settings: notNullSingleValue holds a value that must be set
 * before it is read, and preference keeps a String, Int or Boolean under a key in the app's
 * SharedPreferences, typed by its default.
 */
package com.calvonex.smart.gk.m.tools

import android.content.Context
import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

object SharedPreferencesExtends {

    fun <T> notNullSingleValue(): ReadWriteProperty<Any?, T> = NotNullSingleValue()

    fun <T> preference(context: Context, key: String, default: T): ReadWriteProperty<Any?, T> =
            Preference(context, key, default)

    /**
     * Reading before the first assignment throws. A later assignment replaces the value, so a new
     * Application instance in the same process (as under a test host) can store itself again.
     */
    private class NotNullSingleValue<T> : ReadWriteProperty<Any?, T> {
        private var value: T? = null

        override fun getValue(thisRef: Any?, property: KProperty<*>): T =
                value ?: throw IllegalStateException("${property.name} is not initialized")

        override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
            this.value = value
        }
    }

    private class Preference<T>(private val context: Context, private val key: String, private val default: T) :
            ReadWriteProperty<Any?, T> {

        /**
         * The app's default preferences file, the one PreferenceManager names.
         */
        private val prefs: SharedPreferences
            get() = context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)

        @Suppress("UNCHECKED_CAST")
        override fun getValue(thisRef: Any?, property: KProperty<*>): T = with(prefs) {
            when (default) {
                is String -> getString(key, default)
                is Int -> getInt(key, default)
                is Boolean -> getBoolean(key, default)
                else -> throw IllegalArgumentException("unsupported preference type for $key")
            } as T
        }

        override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
            with(prefs.edit()) {
                when (value) {
                    is String -> putString(key, value)
                    is Int -> putInt(key, value)
                    is Boolean -> putBoolean(key, value)
                    else -> throw IllegalArgumentException("unsupported preference type for $key")
                }
            }.apply()
        }
    }
}
