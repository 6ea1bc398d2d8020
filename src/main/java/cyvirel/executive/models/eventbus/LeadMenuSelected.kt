/*
 * Carries a reference to an Android View in a BaseEventBusModel event.
 */
package cyvirel.executive.models.eventbus

import android.view.View
import cyvirel.executive.base.BaseEventBusModel

class LeadMenuSelected(var selectedView: View) : BaseEventBusModel("")
