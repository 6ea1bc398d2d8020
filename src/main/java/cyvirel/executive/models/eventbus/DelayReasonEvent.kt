/*
 * Event-bus payload carrying a read-only DelayReasonDataModel from the delayReason views package.
 */
package cyvirel.executive.models.eventbus

import cyvirel.executive.base.BaseEventBusModel
import cyvirel.executive.fragments.views.delayReason.DelayReasonDataModel

class DelayReasonEvent(val delayReasonDataModel: DelayReasonDataModel) : BaseEventBusModel("")
