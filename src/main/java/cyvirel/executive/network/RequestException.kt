package cyvirel.executive.network

/**
 * Thrown when API request has failed.
 *
 * @property statusCode HTTP status code returned from API. See [NO_NETWORK_CODE]
 * if request has failed due to network issue.
 * @property errorMap Map representation of error retrieved from API. [Map.keys] represents field name
 * that caused an error, [Map.values] error message. Example: errorMap["email"] == "Email address is invalid"
 */
open class RequestException(
    val statusCode: Int,
    val errorMap: Map<String, String>
) : Exception() {

    companion object {
        /**
         * Status code used when the request failed from a network issue.
         */
        private const val NO_NETWORK_CODE = -1
    }

    /**
     * Messages joined with ", "; an empty errorMap gives an empty message.
     */
    private val fullMessage = errorMap.values.joinToString()

    override fun getLocalizedMessage(): String = fullMessage
}
