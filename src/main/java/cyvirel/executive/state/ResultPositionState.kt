/*
 * Sealed outcome whose success pairs generic data with an integer position.
 */
package cyvirel.executive.state

sealed class ResultPositionState {
    data class Success<T>(val data: T, val position:Int) : ResultPositionState()
    data class Failure(val errorMessage: String, val errorCode: Int) : ResultPositionState()
}
