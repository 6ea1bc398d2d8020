// Stand-in for Firebase Realtime Database (not served here): an unchanging copy of one node.
package com.google.firebase.database

class DataSnapshot internal constructor(val key: String?, private val node: Any?) {

    /**
     * As Firebase gives it: a scalar, a HashMap of children, or an ArrayList when the children's
     * keys are indexes 0..n with at most half of them missing (gaps are null).
     */
    val value: Any?
        get() = toValue(node)

    private fun toValue(node: Any?): Any? {
        if (node !is Map<*, *>) return node
        val indexes = node.keys.map { (it as String).toIntOrNull()?.takeIf { i -> i >= 0 && it == i.toString() } }
        if (indexes.all { it != null }) {
            val size = indexes.maxOf { it!! } + 1
            // Keys 0 and 3 make a list here; Firebase needs more than half present, so it gives a
            // map.
            if (size <= 2 * node.size) {
                val list = ArrayList<Any?>(size)
                for (i in 0 until size) list.add(toValue(node[i.toString()]))
                return list
            }
        }
        return node.entries.associateTo(HashMap<String, Any?>()) { (k, v) -> k as String to toValue(v) }
    }
}
