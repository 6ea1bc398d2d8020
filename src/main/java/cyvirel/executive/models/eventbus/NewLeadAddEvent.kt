/*
 * Carries a nullable mobile string, fixed at construction, in a BaseEventBusModel event.
 */
package cyvirel.executive.models.eventbus

import cyvirel.executive.base.BaseEventBusModel

class NewLeadAddEvent(val mobile:String?):BaseEventBusModel("")
