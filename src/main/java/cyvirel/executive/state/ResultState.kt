/*
 * Sealed outcome: untyped success data, failure details, or LOGOUT carrying the same message and
 * code.
 */
package cyvirel.executive.state

sealed class ResultState {
    data class Success(val data: Any?) : ResultState()
    data class Failure(val errorMessage: String, val errorCode: Int) : ResultState()
    data class LOGOUT(val errorMessage: String, val errorCode: Int) : ResultState()
}
