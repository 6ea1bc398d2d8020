/*
 * Event-bus payload holding a nullable UserDetail under the name selectedCR.
 */
package cyvirel.executive.models.eventbus

import cyvirel.executive.base.BaseEventBusModel
import cyvirel.executive.models.home.response.UserDetail

class CrSelectLeadStatus(var selectedCR: UserDetail?): BaseEventBusModel("")
