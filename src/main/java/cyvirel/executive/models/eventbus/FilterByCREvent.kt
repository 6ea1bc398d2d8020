/*
 * Event-bus payload holding references to a text view and an image view, both nullable, so a
 * receiver can act on those views directly; it passes a literal label to the base constructor.
 */
package cyvirel.executive.models.eventbus

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import cyvirel.executive.base.BaseEventBusModel

class FilterByCREvent(var filterByCRView: AppCompatTextView?, var clearFilerView: AppCompatImageView?): BaseEventBusModel("msg")
