// Stand-in for Firebase Realtime Database (not served here): a location in the in-memory tree.
package com.google.firebase.database

import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource

class DatabaseReference internal constructor(
    private val database: FirebaseDatabase,
    private val path: List<String>
) {

    /**
     * Characters Firebase rejects in paths, such as . # $ [ ], pass unchecked here, where Firebase
     * throws DatabaseException.
     */
    fun child(pathString: String): DatabaseReference =
        DatabaseReference(database, path + FirebaseDatabase.segments(pathString))

    /** Fires with the current value, then again on every change, until removed. */
    fun addValueEventListener(listener: ValueEventListener): ValueEventListener {
        database.addListener(path, listener, false)
        return listener
    }

    /** Fires once, with the current value. */
    fun addListenerForSingleValueEvent(listener: ValueEventListener) {
        database.addListener(path, listener, true)
    }

    fun removeEventListener(listener: ValueEventListener) {
        database.removeListener(path, listener)
    }

    /** Writes the node (null removes it); the task completes on the main looper. */
    fun setValue(value: Any?): Task<Void> {
        database.write(path, value)
        val source = TaskCompletionSource<Void>()
        Handler(Looper.getMainLooper()).post { source.setResult(null) }
        return source.task
    }

    /**
     * Firebase gives the full database URL here, not just the path.
     */
    override fun toString(): String = path.joinToString("/", prefix = "/")
}
