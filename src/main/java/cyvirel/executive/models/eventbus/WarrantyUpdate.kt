/*
 * Event holding warranty and score card flags, a claim score, a position and a nullable
 * warrantyRejAppText.
 */
package cyvirel.executive.models.eventbus

import cyvirel.executive.base.BaseEventBusModel

class WarrantyUpdate(
        var warrantyFiled: Boolean,
        var scoreCardFilled: Boolean,
        var warrantyApproved: Boolean,
        var warrantyClaimScore: Double,
        var position: Int,
        var warrantyRejAppText: String?
) : BaseEventBusModel("")
