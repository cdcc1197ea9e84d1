/*
 * Maps one of four language names to a Locale, writes it into the context's resource
 * configuration, and applies it with updateConfiguration.
 */
package com.calvonex.smart.jsyz.m.tools

import android.content.Context
import android.content.res.Configuration
import android.os.Build

import java.util.Locale

object LanguageTool {
    /**
     * Kotlin's == compares string contents, so any equal string matches these names.
     */
    val Chinese = "CHINESE"
    val English = "ENGLISH"
    val Japanese = "JAPANESE"
    val Korean = "KOREAN"

    fun configLanguage(context: Context, language: String) {
        val resources = context.resources
        val configuration = resources.configuration
        var loc: Locale? = null

        // On Honeycomb and later, country-specific locales are used. Before that, language-only
        // ones are used except for Chinese. For example, "ENGLISH" gives en_US on newer versions
        // and en on older ones.
        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB -> when {
                language == Chinese -> loc = Locale.SIMPLIFIED_CHINESE
                language == English -> loc = Locale.US
                language == Japanese -> loc = Locale.JAPAN
                language == Korean -> loc = Locale.KOREA
            }
            language == Chinese -> loc = Locale.SIMPLIFIED_CHINESE
            language == English -> loc = Locale.ENGLISH
            language == Japanese -> loc = Locale.JAPANESE
            language == Korean -> loc = Locale.KOREAN
        }

        // Unknown languages keep the current locale
        if (loc != null) {
            configuration.locale = loc
        }
        // This runs even when the language was unknown and the locale was not changed.
        context.resources.updateConfiguration(configuration, null)
    }
}
