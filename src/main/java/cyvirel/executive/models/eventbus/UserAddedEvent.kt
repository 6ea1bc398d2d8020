/*
 * Event that carries one CarUser, which stays reassignable after construction.
 */
package cyvirel.executive.models.eventbus

import cyvirel.executive.base.BaseEventBusModel
import cyvirel.executive.models.createorder.CarUser

class UserAddedEvent(var carUser: CarUser) : BaseEventBusModel("")
