/*
 * Two named states, each carrying a fixed string in data.
 */
package cyvirel.executive

enum class extras(val data: String) {
    SUCCESS("sucess"),
    LOADING("loading")
}
