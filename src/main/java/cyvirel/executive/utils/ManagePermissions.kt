package cyvirel.executive.utils

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * Checks a list of runtime permissions and asks for the missing ones with the given request code.
 */
class ManagePermissions(val context: Context, val list: List<String>, val code: Int) {

    /**
     * True when every permission in list is granted. Otherwise the missing ones are requested
     * (when the context is an Activity) and false is returned; the answer arrives in
     * onRequestPermissionsResult with code.
     */
    fun checkPermissions(): Boolean {
        val denied = list.filter {
            ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED
        }
        if (denied.isEmpty()) {
            return true
        }
        if (context is Activity) {
            ActivityCompat.requestPermissions(context, denied.toTypedArray(), code)
        }
        return false
    }

    /**
     * True when the result is for this request code and every requested permission was granted.
     */
    fun processPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ): Boolean {
        if (requestCode != code) {
            return false
        }
        return grantResults.isNotEmpty() && permissions.size == grantResults.size &&
                grantResults.all { it == PackageManager.PERMISSION_GRANTED }
    }
}
