/*
 * Because the callback takes Any, the receiver checks the runtime type to tell a success from a
 * failure.
 */
package cyvirel.executive.fragments.views.orders

import cyvirel.executive.network.ServerResponse

/**
 * Result of OrderViewModel.getApprovedMail: the GenericApiResponse on success, an Error carrying
 * the server's message on failure.
 */
fun interface OnApprovalMailApi {
    fun onResult(result: Any)
}

/** The app's generic API response is ServerResponse. */
typealias GenericApiResponse<T> = ServerResponse<T>
