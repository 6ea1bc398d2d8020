package cyvirel.executive.orders

import android.view.View
import android.widget.TextView
import cyvirel.executive.AppHost
import cyvirel.executive.AppHost.clickRow
import cyvirel.executive.R
import cyvirel.executive.fragments.views.filter.CommonFilterFragment
import cyvirel.executive.fragments.views.orders.GarageListFragment
import cyvirel.executive.fragments.views.orders.OrderDetailsInsuranceFragment
import cyvirel.executive.models.home.response.CarVariant
import cyvirel.executive.utils.AppENUM
import cyvirel.executive.utils.FragmentFactory
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

// The pickers of an insurance order's Details tab. GARAGE_LIST (its garage button),
// and BROKER_LIST_FRAGMENT / CYVIREL_ADDRESS_LIST_FRAGMENT (the lists kept on the device, opened by
// name as the tab opens its other pickers) send the row tapped back to the tab. The car variant picker
// sorts its variants by name.
@RunWith(RobolectricTestRunner::class)
class OrderPickerListsTest {
    @After
    fun stopApp() = stopKoin()

    private fun pick(details: OrderDetailsInsuranceFragment, name: String, row: String) {
        val list = FragmentFactory.fragment(name, null)!!
        list.show(details.parentFragmentManager, list.javaClass.name)
        AppHost.settle(1)
        clickRow(list.requireView(), row)
        assertFalse(list.isAdded)
    }

    @Test
    fun insuranceDetailsPickGarageBrokerAndAddress() {
        val activity = AppHost.openOrder("9003", AppENUM.OrderDetailPage.ORDER_DETAIL)
        val details = activity.supportFragmentManager.fragments.filterIsInstance<OrderDetailsInsuranceFragment>().first()
        val v = details.requireView()

        v.findViewById<TextView>(R.id.edtGarage).apply { text = "" }.performClick()
        AppHost.settle()
        clickRow(details.parentFragmentManager.fragments.filterIsInstance<GarageListFragment>().single().requireView(), "Speedway Motors")
        assertEquals("Speedway Motors", v.findViewById<TextView>(R.id.edtGarage).text.toString())

        // the broker and address lists the tab's pickers fetched are kept on the device
        for (id in listOf(R.id.edtBroker, R.id.edtInsuranceAddress)) {
            v.findViewById<View>(id).performClick()
            AppHost.settle()
            details.parentFragmentManager.fragments.filterIsInstance<CommonFilterFragment>().forEach { it.dismiss() }
            AppHost.settle(1)
        }
        pick(details, "BROKER_LIST_FRAGMENT", "SecureCover Brokers")
        assertEquals("SecureCover Brokers", v.findViewById<TextView>(R.id.edtBroker).text.toString())
        pick(details, "CYVIREL_ADDRESS_LIST_FRAGMENT", "CyviRel Hub, 12 Residency Road")
        assertEquals("CyviRel Hub, 12 Residency Road", v.findViewById<TextView>(R.id.edtInsuranceAddress).text.toString())
    }

    @Test
    fun carVariantPickerSortsAVariantWithoutAName() {
        // the car variant picker sorts the list the server sends; a variant may come without a name
        val variants = listOf(CarVariant(1, name = "VX"), CarVariant(2, name = null), CarVariant(3, name = "asta"))
        assertEquals(listOf(null, "asta", "VX"), variants.sorted().map { it.name })
    }
}
