/*
 * Sealed class holding one nested data class with one string.
 */
package cyvirel.executive

sealed class extras1 {
    data class SUCCESS(val data:String)
}
