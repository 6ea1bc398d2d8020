package cyvirel.executive.utils

/**
 * Wraps a value that is to be handled once, such as a request result posted to LiveData.
 * EventObserver hands the content on only the first time it is read.
 */
open class Event<out T>(private val content: T) {

    var hasBeenHandled = false
        private set

    /**
     * Returns the content and marks it handled, or null when it was handled before.
     */
    fun getContentIfNotHandled(): T? {
        return if (hasBeenHandled) {
            null
        } else {
            hasBeenHandled = true
            content
        }
    }
}
