/*
 * Event-bus payload with a nullable DiscountCouponObj, so receivers must handle null.
 */
package cyvirel.executive.models.eventbus

import cyvirel.executive.base.BaseEventBusModel
import cyvirel.executive.models.createorder.DiscountCouponObj

class CouponCodeSelectedEvent(var selectedCoupon: DiscountCouponObj?):BaseEventBusModel("")
