/*
 * Carries a nullable serviceName whose default is the four-letter text "null", not a null
 * reference.
 */
package cyvirel.executive.models.eventbus

import cyvirel.executive.base.BaseEventBusModel

class ServiceNameChangedEvent(val serviceName: String? = "null") : BaseEventBusModel("")
