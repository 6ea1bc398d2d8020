/*
 * Lets a listener receive a forwarded activity result with its possibly null intent.
 */
package cyvirel.executive.interfaces

import android.content.Intent

interface ActivityEventsListener {
    open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
}
