/*
 * Defines a sealed result type holding either a body with its code, or a thrown exception.
 */
package cyvirel.executive.network

sealed class BaseResult<out T> {
    data class Success<out T>(val body:T,val code:Int):BaseResult<T>()
    data class Failure<out T>(val exception:Throwable):BaseResult<T>()
}
