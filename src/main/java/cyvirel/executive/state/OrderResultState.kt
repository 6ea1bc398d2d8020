/*
 * Sealed outcome type: generic success data with a status type, or failure details.
 */
package cyvirel.executive.state

sealed class OrderResultState {
    data class Success<T>(val data: T, val statusType:Int) : OrderResultState()
    data class Failure(val errorMessage: String, val errorCode: Int) : OrderResultState()
}
