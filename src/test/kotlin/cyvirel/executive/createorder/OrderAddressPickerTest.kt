/*
 * Starts CreateOrderActivity directly with the extras a lead's open-order passes for a business
 * fleet. It then follows the address click into the Places AutocompleteActivity, fills and submits
 * its form, and hands the picker's result back with receiveResult. The Authorization token is put
 * in the app's preferences before the activity is built.
 */
package cyvirel.executive.createorder

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.google.android.libraries.places.widget.AutocompleteActivity
import cyvirel.executive.AppHost
import cyvirel.executive.R
import cyvirel.executive.StubBackend
import cyvirel.executive.fragments.views.createorder.CreateOrderActivity
import cyvirel.executive.fragments.views.createorder.SaveOrderFragment
import cyvirel.executive.models.home.response.FleetDetails
import cyvirel.executive.models.lead.LeadModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

// The order's address: on the save-order step the address field opens the Places
// autocomplete picker, and the address picked there comes back into that field.
@RunWith(RobolectricTestRunner::class)
class OrderAddressPickerTest {
    @After
    fun stopApp() = stopKoin()

    @Test
    fun pickedAddressFillsTheOrderAddress() {
        val app = RuntimeEnvironment.getApplication()
        cyvirel.executiveutils.AppStorePreferences().putString(app, "Authorization", StubBackend.token())
        // As a lead's "open order" starts it for a business fleet (LeadDetailFragment)
        val intent = Intent(app, CreateOrderActivity::class.java).putExtra("order_id", "").putExtra("ORDER_OF", "cyvirel")
            .putExtra("ORDER_FROM", 1).putExtra("order_from", 2)
            .putExtra("leadModel", LeadModel(id = 5001, leadId = "5001", name = "Ravi Kumar", mobile = "9811100001", registrationNo = "KA01AB1234"))
            .putExtra("FLEET", FleetDetails(id = 302, name = "QuickDeliver Logistics", fleetType = 2))
        // setup() creates, starts and resumes the activity, so the wizard's fragments already
        // exist when they are read below.
        val create = Robolectric.buildActivity(CreateOrderActivity::class.java, intent).setup().get()
        AppHost.settle()
        // single() fails if the save-order step is missing or added twice, so these extras must
        // land the wizard directly on that step.
        val save = create.supportFragmentManager.fragments.filterIsInstance<SaveOrderFragment>().single()
        val address = save.requireView().findViewById<TextView>(R.id.edtAddressPlaceOrder)
        address.performClick()
        // Robolectric records the picker's start instead of running it. The recorded intent is
        // then used to build AutocompleteActivity by hand.
        val request = shadowOf(create).nextStartedActivityForResult.intent
        val picker = Robolectric.buildActivity(AutocompleteActivity::class.java, request).setup().get()
        // Flattens the picker's whole view tree, each parent before its children, with hidden
        // views included.
        fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())
        val form = views(picker.window.decorView)
        // single() requires exactly one text field and one button in the picker's tree; any other
        // number fails the test.
        form.filterIsInstance<EditText>().single().setText("14 MG Road, Bengaluru 560001")
        form.filterIsInstance<Button>().single().performClick()
        // Delivers the picker's result code and data to CreateOrderActivity as the answer to the
        // original request, which is how the address gets back into the field.
        shadowOf(create).receiveResult(request, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        AppHost.settle(1)
        assertEquals("14 MG Road, Bengaluru 560001", address.text.toString())
    }
}
