/*
 * Lets any Context show a toast message by passing itself to CommonUtils.showToast.
 */
package com.seltafen.base.extension

import android.content.Context
import cyvirel.executive.utils.CommonUtils

fun Context.showShortToast(message: String) {
    CommonUtils.showToast(this, message)
}
