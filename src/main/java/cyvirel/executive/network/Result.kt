package cyvirel.executive.network

/**
 * Result of a request
 */
sealed class Result<out T> {
    /**
     * Result when request is Successful
     * */
    data class Success<out T>(val body: T, val code: Int) :
        Result<T>()

    /**
     * Result when request is failed
     * */
    data class Failure(val errorMessage: String, val code: Int) :
        Result<Nothing>()

}
