/*
 * Event-bus payload carrying a start date and an end date as nullable strings.
 */
package cyvirel.executive.models.eventbus

import cyvirel.executive.base.BaseEventBusModel

class CustomFilter(var startDate: String?, var endDate: String?):BaseEventBusModel("")
