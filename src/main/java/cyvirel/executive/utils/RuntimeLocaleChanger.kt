/*
 * Builds a context using the language code stored in the app's private preferences, defaulting to
 * "en", and also makes that locale the process default.
 */
package cyvirel.executive.utils

import android.content.Context
import android.content.res.Configuration

import java.util.Locale

object RuntimeLocaleChanger {
    fun wrapContext(context: Context): Context {
        val sharedPreferences =
            context.getSharedPreferences("CyviRel WorkForce", Context.MODE_PRIVATE)
        val language = sharedPreferences.getString(
            "language_code",
            "en"
        )
        val locale = Locale(language ?: "en")
        Locale.setDefault(locale)
        // A new Configuration, so createConfigurationContext changes only the locale and keeps the
        // rest of the context's settings.
        val config = Configuration()
        config.setLocale(locale)
        return context.createConfigurationContext(config)
    }
}
