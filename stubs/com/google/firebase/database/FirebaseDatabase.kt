// Stand-in for Firebase Realtime Database (not served here): an in-memory tree per database URL.
package com.google.firebase.database

import android.os.Handler
import android.os.Looper

/**
 * One tree of values per database URL. Nodes are copied on write, so a snapshot handed to a
 * listener never changes afterwards. Listeners are called on the main looper, as Firebase does.
 */
class FirebaseDatabase private constructor() {

    private class Registration(val path: List<String>, val listener: ValueEventListener, val once: Boolean) {
        var active = true
    }

    private var root: Any? = null
    private val registrations = ArrayList<Registration>()
    private val mainHandler = Handler(Looper.getMainLooper())

    fun getReference(path: String): DatabaseReference = DatabaseReference(this, segments(path))

    /**
     * With no security rules, onCancelled is never called; Firebase calls it when a read is
     * denied.
     */
    internal fun addListener(path: List<String>, listener: ValueEventListener, once: Boolean) {
        synchronized(this) {
            val registration = Registration(path, listener, once)
            registrations.add(registration)
            deliver(registration, nodeAt(root, path))
        }
    }

    /** Like Firebase, a listener is removed only from the location it was added at. */
    internal fun removeListener(path: List<String>, listener: ValueEventListener) {
        synchronized(this) {
            registrations.filter { it.path == path && it.listener === listener }.forEach {
                it.active = false
                registrations.remove(it)
            }
        }
    }

    internal fun write(path: List<String>, value: Any?) {
        synchronized(this) {
            val old = root
            root = put(old, path, 0, normalize(value))
            // Every listener at, above or below the written location whose value changed fires.
            registrations.toList().forEach {
                val related = it.path.size <= path.size && path.subList(0, it.path.size) == it.path ||
                        path.size < it.path.size && it.path.subList(0, path.size) == path
                val node = nodeAt(root, it.path)
                if (related && node != nodeAt(old, it.path)) deliver(it, node)
            }
        }
    }

    private fun deliver(registration: Registration, node: Any?) {
        val key = registration.path.lastOrNull()
        mainHandler.post {
            if (registration.active) {
                if (registration.once) {
                    synchronized(this) {
                        registration.active = false
                        registrations.remove(registration)
                    }
                }
                registration.listener.onDataChange(DataSnapshot(key, node))
            }
        }
    }

    private fun nodeAt(start: Any?, path: List<String>): Any? {
        var node = start
        for (key in path) node = (node as? Map<*, *>)?.get(key) ?: return null
        return node
    }

    private fun put(node: Any?, path: List<String>, index: Int, value: Any?): Any? {
        if (index == path.size) return value
        val map = HashMap<String, Any>()
        (node as? Map<*, *>)?.forEach { (k, v) -> map[k as String] = v!! }
        val child = put(map[path[index]], path, index + 1, value)
        if (child == null) map.remove(path[index]) else map[path[index]] = child
        return if (map.isEmpty()) null else map
    }

    /**
     * Stored form: Boolean, String, Long, Double, or a map of child nodes (lists become maps keyed
     * "0", "1", ...). Null and empty nodes are not stored.
     */
    private fun normalize(value: Any?): Any? = when (value) {
        // Besides the types listed, Firebase would store a plain object's public fields and
        // getters; here any other type throws.
        null, is Boolean, is String, is Long, is Double -> value
        is Int, is Short, is Byte -> (value as Number).toLong()
        is Float -> value.toDouble()
        is Map<*, *> -> value.entries.mapNotNull { (k, v) -> normalize(v)?.let { k.toString() to it } }
            .toMap(HashMap()).takeIf { it.isNotEmpty() }
        is List<*> -> normalize(value.withIndex().associate { it.index.toString() to it.value })
        is Array<*> -> normalize(value.toList())
        else -> throw DatabaseException("Value of type ${value.javaClass.name} cannot be stored")
    }

    companion object {
        private val instances = HashMap<String, FirebaseDatabase>()

        @JvmStatic
        fun getInstance(url: String): FirebaseDatabase =
            synchronized(instances) { instances.getOrPut(url) { FirebaseDatabase() } }

        internal fun segments(path: String): List<String> = path.split('/').filter { it.isNotEmpty() }
    }
}

class DatabaseException(message: String) : RuntimeException(message)
