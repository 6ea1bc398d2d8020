package cyvirel.executive.fragments.views.mobileorders.mobileedit

import cyvirel.executive.base.BaseEventBusModel

/**
 * Carries the Mobil variant picked from the variant list, to be added to the order being edited.
 */
class MobilOrderEvent(var selectedGarage: MobilVariantModel) : BaseEventBusModel("")
