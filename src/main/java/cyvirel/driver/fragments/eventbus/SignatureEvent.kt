/*
 * Event carrying a message and a captured signature bitmap.
 */
package cyvirel.driver.fragments.eventbus

import android.graphics.Bitmap

import cyvirel.executive.base.BaseEventBusModel

class SignatureEvent(msg: String, var signature : Bitmap) : BaseEventBusModel(msg)
