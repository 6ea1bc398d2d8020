// Stand-in for Firebase Remote Config (not served here): published values become active on fetchAndActivate.
package com.google.firebase.remoteconfig

import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource

class FirebaseRemoteConfig private constructor() {

    /** What the console serves: set with [setRemoteValue], taken in by [fetchAndActivate]. */
    private val published = HashMap<String, String>()
    private val active = HashMap<String, String>()

    /** Publishes a value as the console would; the app sees it after its next fetchAndActivate. */
    fun setRemoteValue(key: String, value: Any) {
        synchronized(this) { published[key] = value.toString() }
    }

    /** Completes on the main looper with true when the fetched values changed the active ones. */
    fun fetchAndActivate(): Task<Boolean> {
        val source = TaskCompletionSource<Boolean>()
        // Firebase serves a cached fetch within the minimum fetch interval; this always takes what
        // is published.
        val fetched = synchronized(this) { HashMap(published) }
        Handler(Looper.getMainLooper()).post {
            val changed = synchronized(this) {
                (active != fetched).also {
                    active.clear()
                    active.putAll(fetched)
                }
            }
            source.setResult(changed)
        }
        return source.task
    }

    /** The active value read as Remote Config does ("true", "1", "yes", "y", "on", any case); false when none. */
    fun getBoolean(key: String): Boolean {
        // No setDefaultsAsync defaults are consulted before false, unlike Firebase.
        val value = synchronized(this) { active[key] } ?: return false
        return value.lowercase() in setOf("1", "true", "t", "yes", "y", "on")
    }

    companion object {
        private val instance = FirebaseRemoteConfig()

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = instance
    }
}
