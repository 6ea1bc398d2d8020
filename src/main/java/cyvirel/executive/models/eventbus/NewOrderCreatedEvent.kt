/*
 * Carries an OrderModel and a LeadModel that may be null in a BaseEventBusModel event.
 */
package cyvirel.executive.models.eventbus

import cyvirel.executive.base.BaseEventBusModel
import cyvirel.executive.models.lead.LeadModel
import cyvirel.executive.models.orders.response.OrderModel

class NewOrderCreatedEvent(val newOrder:OrderModel,val leadModel: LeadModel?):BaseEventBusModel("")
