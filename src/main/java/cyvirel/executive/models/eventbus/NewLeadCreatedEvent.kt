/*
 * Carries a non-null mobile string together with a Lead in a BaseEventBusModel event.
 */
package cyvirel.executive.models.eventbus

import cyvirel.executive.base.BaseEventBusModel
import cyvirel.executive.models.createorder.Lead

class NewLeadCreatedEvent(val mobile:String,val lead:Lead):BaseEventBusModel("")
