package cyvirel.executiveutils

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's key-value store, kept in the "CyviRel WorkForce" preferences file that
 * RuntimeLocaleChanger and the login screen also use. Each call takes the context to reach the
 * file, so one instance (the Koin single) serves the whole app.
 */
class AppStorePreferences {

    private fun preferences(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    /**
     * An unset key reads as "".
     */
    fun getString(context: Context, key: String): String =
        preferences(context).getString(key, "") ?: ""

    fun putString(context: Context, key: String, value: String?) {
        preferences(context).edit().putString(key, value).apply()
    }

    /**
     * An unset key reads as 0.
     */
    fun getLong(context: Context, key: String): Long = preferences(context).getLong(key, 0L)

    fun putLong(context: Context, key: String, value: Long) {
        preferences(context).edit().putLong(key, value).apply()
    }

    /**
     * An unset key reads as 0.
     */
    fun getInt(context: Context, key: String): Int = preferences(context).getInt(key, 0)

    fun putInt(context: Context, key: String, value: Int) {
        preferences(context).edit().putInt(key, value).apply()
    }

    fun getBoolean(context: Context, key: String, defaultValue: Boolean = false): Boolean =
        preferences(context).getBoolean(key, defaultValue)

    fun putBoolean(context: Context, key: String, value: Boolean) {
        preferences(context).edit().putBoolean(key, value).apply()
    }

    /**
     * Removes every stored value, as on logout.
     */
    fun clear(context: Context) {
        preferences(context).edit().clear().apply()
    }

    companion object {
        const val PREFERENCES_NAME = "CyviRel WorkForce"
    }
}
