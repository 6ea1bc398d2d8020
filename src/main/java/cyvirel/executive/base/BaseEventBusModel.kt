/*
 * Holds a single string that is set at construction and read through getString.
 */
package cyvirel.executive.base

open class BaseEventBusModel(val str:String) {
    fun getString(): String = str
}
