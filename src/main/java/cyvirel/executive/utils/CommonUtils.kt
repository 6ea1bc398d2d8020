/*
 * Gathers helpers that screens share: checking the network, hiding the soft keyboard, showing
 * toasts, casting untyped data with reified types, wrapping strings as multipart bodies, saving a
 * signature bitmap as a JPEG, opening date pickers that write the chosen day into a text field,
 * and reformatting date strings between patterns. Every picker takes weak references and does
 * nothing if the activity or context is already gone, and it writes the date only if the text view
 * is still reachable. Several pickers store their dialog in one shared field, so that field holds
 * whichever of them opened last.
 */
package cyvirel.executive.utils

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import cyvirel.executive.R
import cyvirel.executive.base.BaseEventBusModel
import cyvirel.executive.models.eventbus.DateSelectedEvent
import cyvirel.executive.models.home.response.FleetDetails
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.greenrobot.eventbus.EventBus

/**
 * A Kotlin object, so every field here is one instance shared by the whole process.
 */
object CommonUtils {

    /**
     * Assigned by the pickers that take a pattern, context or today-only range, and by the first
     * showDatePicker; the edit-text showDatePicker, showDatePickerWithButton and
     * showDateWithMinDatePicker use locals instead. Being lateinit, reading it before any
     * assigning picker has run throws UninitializedPropertyAccessException.
     */
    private lateinit var datePickerDialog: DatePickerDialog
    /**
     * 518400000 equals 6 × 86,400,000, which is six days counted in milliseconds.
     */
    const val SIX_DAY_SEC = 518400000L
    /**
     * A null context gives false without touching any service; otherwise the result is true only
     * when an active network exists and reports itself connected.
     */
    fun isConnectionAvailable(context: Context?): Boolean {
        if (context != null) {
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val info: NetworkInfo? = connectivityManager.activeNetworkInfo
            return (info != null && info.isConnected)
        }
        return false
    }

    /**
     * Both arguments are required; the keyboard is hidden using the token of the given view's
     * window, with no extra flags.
     */
    fun hideKeypad(context: Context?, view: View?) {
        if (context == null || view == null) {
            return
        }
        val inputManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * With a null context nothing is shown; showShort defaults to true, selecting LENGTH_SHORT,
     * and false selects LENGTH_LONG.
     */
    fun showToast(context: Context?, message: String, showShort: Boolean = true) {
        context?.run {
            Toast.makeText(context, message, if (showShort) Toast.LENGTH_SHORT else Toast.LENGTH_LONG)
                .show()
        }
    }

    /**
     * Returns the manager's own fragment list as it stands.
     */
    fun getListFragment(fragmentManager: FragmentManager): List<Fragment> {
        return fragmentManager.fragments
    }

    /**
     * Gives the fragment currently held in the container, or null when the container is empty.
     */
    fun getTopVisibleFragment(manager: FragmentManager, containerId: Int): Fragment? {
        return manager.findFragmentById(containerId)
    }

    /**
     * Declared var, so any caller can replace the pattern at runtime. It requires a local part, an
     * @, dot-separated domain labels and a final label of two or more letters, so an address
     * ending in a one-letter label does not match.
     */
    var emailPattern = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$"

    /**
     * Parses with inFormat and re-renders with outFormat, both in English so month names and AM/PM
     * stay fixed. An invalid pattern or text that does not parse lands in the catch and yields an
     * empty string; for example, inFormat "HH:mm", outFormat "hh:mm a" and "14:30" give "02:30
     * PM".
     */
    fun getFormattedDate(inFormat: String, outFormat: String, dateToBeParsed: String): String {
        val sdf = SimpleDateFormat(inFormat, Locale.ENGLISH)
        val formatSdf = SimpleDateFormat(outFormat, Locale.ENGLISH)
        return try {
            // If parsing yields null, the current moment is formatted instead.
            val date = sdf.parse(dateToBeParsed) ?: Date()
            formatSdf.format(date)
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * Uses whatever view currently has focus in the activity; when no view is focused, or the
     * activity is null, nothing happens.
     */
    fun hideKeyboard(act: Activity?) {
        act?.run {
            val view: View? = act.currentFocus
            view?.run {
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(view.windowToken, 0)
            }
        }
    }

    /**
     * The reified as? returns null instead of throwing on a mismatch; for a parameterized T only
     * the erased class is checked, so the element types of a generic T are not verified.
     */
    inline fun <reified T> genericCastOrNull(anything: Any): T? {
        return anything as? T
    }

    /** genericCastOrNull under the names the screens use. */
    inline fun <reified T> cast(anything: Any?): T? = ifDataIsInstanceOf<T>(anything)

    /**
     * Same result as genericCastOrNull; it only narrows the parameter to non-null.
     */
    inline fun <reified T> safeCastTo(anything: Any): T? = genericCastOrNull<T>(anything)

    /** A null value gives null. */
    inline fun <reified T> ifDataIsInstanceOf(anything: Any?): T? =
        anything?.let { genericCastOrNull<T>(it) }

    /**
     * The data as a List<T> when it is a list whose every element is a T, otherwise null.
     */
    inline fun <reified T> validateCastList(data: Any?): List<T>? {
        // Anything that is not a List, including null, stops here with null.
        val list = data as? List<*> ?: return null
        // One mismatching element rejects the whole list: with T as Int, a list of 1, 2 and "x"
        // gives null. An empty list passes the check and comes back empty.
        return if (list.all { it is T }) list.map { it as T } else null
    }

    /**
     * Appends the elements of data that are T to list. Data that is not a list adds nothing.
     */
    inline fun <reified T> addData(list: MutableList<T>, data: Any) {
        (data as? List<*>)?.forEach { if (it is T) list.add(it) }
    }

    /**
     * Runs block with the value when it is not null and returns its result, otherwise null.
     */
    fun <T, R> letVariables(variable: T?, block: (T) -> R): R? = variable?.let(block)

    /**
     * Wraps the string as a request body with media type multipart/form-data, suited to sending
     * plain values as form parts.
     */
    fun createPartFromString(param: String): RequestBody = param.toRequestBody("multipart/form-data".toMediaTypeOrNull())


    /**
     * Needs both an activity and a bitmap, otherwise it returns null. It always writes the same
     * path, filesDir/CRApp/Inventory/Signature/Signature.jpg, so each call replaces the earlier
     * signature. Opening the stream sits outside the try, so a FileNotFoundException from it
     * reaches the caller as declared.
     */
    @Throws(FileNotFoundException::class)
    fun saveSignature(activity: FragmentActivity?, bitmap: Bitmap?): File? {
        activity?.run {
            bitmap?.run {
                val appPath = filesDir.toString()
                val outputDir = File("$appPath/CRApp" + "/Inventory/Signature")
                // Creates any missing parent folders; its boolean result is not checked.
                outputDir.mkdirs()
                val outputFile = File(outputDir, "Signature.jpg")
                // Removing the old file first leaves only the newest signature on disk.
                if (outputFile.exists()) {
                    outputFile.delete()
                }

                val outputStream = FileOutputStream(outputFile)
                try {
                    // JPEG at quality 90; compress reports success as a boolean, and a false
                    // result returns null instead of the file.
                    return if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream)) {
                        outputStream.flush()
                        outputStream.close()
                        outputFile
                    } else {
                        outputStream.flush()
                        outputStream.close()
                        null
                    }
                } catch (e: Exception) {
                    // An exception while compressing is only printed, and control falls through to
                    // the final return null.
                    e.printStackTrace()
                } finally {
                    // Runs on every path, including when compress throws; any error from this
                    // close is discarded.
                    try {
                        outputStream.close()
                    } catch (e: Exception) {
                    }
                }
            }
        }
        // Reached when the activity or bitmap is null or when compressing threw.
        return null
    }

    /**
     * True only when fleetType is present and its toInt() value is 1; a null fleet or null
     * fleetType gives false.
     */
    fun isRetailTypeFleet(fleet: FleetDetails?): Boolean {
        var isRetail = false
        fleet?.run {
            if (fleetType != null) {
                isRetail = fleetType?.toInt() == 1
            }
        }
        return isRetail
    }

    /**
     * Opens on today's date and writes the picked day into the text view as yyyy-MM-dd; dates
     * after now cannot be chosen.
     */
    fun showDatePicker(pickerType: String, textView: WeakReference<AppCompatTextView>, act: WeakReference<FragmentActivity>) {

        val c = Calendar.getInstance()
        val year = c.get(Calendar.YEAR)
        val month = c.get(Calendar.MONTH)
        val day = c.get(Calendar.DATE)
        val activity = act.get()
        activity?.run {
            // The callback starts from the current time and replaces year, month and day.
            // DatePicker and Calendar both count months from zero, so monthOfYear 0 is January and
            // is printed as 01 with no offset.
            datePickerDialog = DatePickerDialog(activity, DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                textView.get()?.run {
                    val c = Calendar.getInstance()
                    c.set(Calendar.YEAR, year)
                    c.set(Calendar.MONTH, monthOfYear)
                    c.set(Calendar.DATE, dayOfMonth)
                    val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
                    text = dateFormat.format(c.time)
                }
            }, year, month, day)

            // The cap is the moment the method was called, so the latest selectable day is today.
            datePickerDialog.datePicker.maxDate = c.timeInMillis
            datePickerDialog.show()
        }
    }

    /**
     * Same as showDatePicker with a past-or-today limit, but the output pattern comes from the
     * caller and a DateSelectedEvent is posted after the text is set.
     */
    fun showDatePickerForEscalation(dateFormat: String, textView: WeakReference<AppCompatTextView>, act: WeakReference<FragmentActivity>) {

        val c = Calendar.getInstance()
        val year = c.get(Calendar.YEAR)
        val month = c.get(Calendar.MONTH)
        val day = c.get(Calendar.DATE)
        val activity = act.get()
        activity?.run {
            datePickerDialog = DatePickerDialog(activity, DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                textView.get()?.run {
                    val c = Calendar.getInstance()
                    c.set(Calendar.YEAR, year)
                    c.set(Calendar.MONTH, monthOfYear)
                    c.set(Calendar.DATE, dayOfMonth)
                    // The pattern argument resolves to the method parameter; the new local shadows
                    // it only from here on. An invalid pattern throws inside the callback.
                    val dateFormat = SimpleDateFormat(dateFormat, Locale.ENGLISH)
                    text = dateFormat.format(c.time)
                    // Posted after the text is written, so subscribers reading the view see the
                    // new date; nothing is posted if the view is gone.
                    EventBus.getDefault().post(DateSelectedEvent())
                }
            }, year, month, day)
            datePickerDialog.datePicker.maxDate = c.timeInMillis
            datePickerDialog.show()
        }
    }

    /**
     * Edit-text version: it keeps the dialog in a local, leaving the shared field untouched, and
     * uses setText because the target is an edit field.
     */
    fun showDatePicker(textView: WeakReference<AppCompatEditText>, act: WeakReference<FragmentActivity>) {

        val c = Calendar.getInstance()
        val year = c.get(Calendar.YEAR)
        val month = c.get(Calendar.MONTH)
        val day = c.get(Calendar.DATE)
        val activity = act.get()
        activity?.run {
            val datePickerDialog = DatePickerDialog(activity, DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                textView.get()?.run {
                    val c = Calendar.getInstance()
                    c.set(Calendar.YEAR, year)
                    c.set(Calendar.MONTH, monthOfYear)
                    c.set(Calendar.DATE, dayOfMonth)
                    val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
                    setText(dateFormat.format(c.time))
                }
            }, year, month, day)
            datePickerDialog.datePicker.maxDate = c.timeInMillis
            datePickerDialog.show()
        }
    }

    /**
     * Limited to today and later. Only the type PARTS_ORDERD_DATE_PICKER gets a neutral "No ETD"
     * button; any other type shows the plain picker.
     */
    fun showDatePickerWithButton(pickerType: String, textView: WeakReference<AppCompatEditText>, act: WeakReference<FragmentActivity>) {
        val c = Calendar.getInstance()
        val year = c.get(Calendar.YEAR)
        val month = c.get(Calendar.MONTH)
        val day = c.get(Calendar.DATE)
        val activity = act.get()
        activity?.run {
            val datePickerDialog = DatePickerDialog(activity, DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                textView.get()?.run {
                    val c = Calendar.getInstance()
                    c.set(Calendar.YEAR, year)
                    c.set(Calendar.MONTH, monthOfYear)
                    c.set(Calendar.DATE, dayOfMonth)
                    val dateFormat = "yyyy-MM-dd"
                    val dateForm = SimpleDateFormat(dateFormat, Locale.ENGLISH)
                    setText(dateForm.format(c.time))
                }
            }, year, month, day)

            when (pickerType) {
                "PARTS_ORDERD_DATE_PICKER" -> {
                    // The button is added before show so it appears in the dialog; clicking it
                    // writes "NO ETD" instead of a date.
                    datePickerDialog.setButton(DatePickerDialog.BUTTON_NEUTRAL, "No ETD", DialogInterface.OnClickListener { dialog, which ->
                        textView.get()?.run {
                            setText("NO ETD")
                        }
                    })
                }
            }
            datePickerDialog.datePicker.minDate = c.timeInMillis
            datePickerDialog.show()
        }
    }

    /**
     * END_DATE_PICKER limits choices to today and later; any other type, including a start picker,
     * limits them to today and earlier.
     */
    fun showDatePickerWithContext(pickerType: String, textView: WeakReference<AppCompatTextView>, act: WeakReference<Context>) {

        val c = Calendar.getInstance()
        val year = c.get(Calendar.YEAR)
        val month = c.get(Calendar.MONTH)
        val day = c.get(Calendar.DATE)
        val context = act.get()
        context?.run {
            datePickerDialog = DatePickerDialog(context, DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                textView.get()?.run {
                    val c = Calendar.getInstance()
                    c.set(Calendar.YEAR, year)
                    c.set(Calendar.MONTH, monthOfYear)
                    c.set(Calendar.DATE, dayOfMonth)
                    val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
                    text = dateFormat.format(c.time)
                }
            }, year, month, day)

            if (pickerType == "END_DATE_PICKER") {
                datePickerDialog.datePicker.minDate = c.timeInMillis
            } else {
                datePickerDialog.datePicker.maxDate = c.timeInMillis
            }

            datePickerDialog.show()
        }
    }

    /**
     * Allows today through seven days ahead: 604,800,000 ms is 7 × 86,400,000.
     */
    fun show1WeekDate(textView: WeakReference<AppCompatTextView>, act: WeakReference<Context>) {

        val c = Calendar.getInstance()
        val year = c.get(Calendar.YEAR)
        val month = c.get(Calendar.MONTH)
        val day = c.get(Calendar.DATE)
        val context = act.get()
        context?.run {
            datePickerDialog = DatePickerDialog(context, DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                textView.get()?.run {
                    val c = Calendar.getInstance()
                    c.set(Calendar.YEAR, year)
                    c.set(Calendar.MONTH, monthOfYear)
                    c.set(Calendar.DATE, dayOfMonth)
                    val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
                    text = dateFormat.format(c.time)
                }
            }, year, month, day)
            datePickerDialog.datePicker.minDate = c.timeInMillis
            datePickerDialog.datePicker.maxDate = c.timeInMillis + (604800000)
            datePickerDialog.show()
        }
    }

    /**
     * Min and max are the same moment, so only today can be picked. This variant formats with the
     * device's default locale, whereas the other pickers use English.
     */
    fun showOnlyTodayDateData(textView: WeakReference<AppCompatEditText>, act: WeakReference<Context>) {

        val c = Calendar.getInstance()
        val year = c.get(Calendar.YEAR)
        val month = c.get(Calendar.MONTH)
        val day = c.get(Calendar.DATE)
        val context = act.get()
        context?.run {
            datePickerDialog = DatePickerDialog(context, DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                textView.get()?.run {
                    val c = Calendar.getInstance()
                    c.set(Calendar.YEAR, year)
                    c.set(Calendar.MONTH, monthOfYear)
                    c.set(Calendar.DATE, dayOfMonth)
                    val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                    setText(dateFormat.format(c.time))
                }
            }, year, month, day)
            datePickerDialog.datePicker.minDate = c.timeInMillis
            datePickerDialog.datePicker.maxDate = c.timeInMillis
            datePickerDialog.show()
        }
    }

    /**
     * Today-only like the previous method, but for a plain text view and with an English locale.
     */
    fun showOnlyTodayDateDataWithTextView(textView: WeakReference<AppCompatTextView>, act: WeakReference<Context>) {

        val c = Calendar.getInstance()
        val year = c.get(Calendar.YEAR)
        val month = c.get(Calendar.MONTH)
        val day = c.get(Calendar.DATE)
        val context = act.get()
        context?.run {
            datePickerDialog = DatePickerDialog(context, DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                textView.get()?.run {
                    val c = Calendar.getInstance()
                    c.set(Calendar.YEAR, year)
                    c.set(Calendar.MONTH, monthOfYear)
                    c.set(Calendar.DATE, dayOfMonth)
                    val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
                    text = dateFormat.format(c.time)
                }
            }, year, month, day)
            datePickerDialog.datePicker.minDate = c.timeInMillis
            datePickerDialog.datePicker.maxDate = c.timeInMillis
            datePickerDialog.show()
        }
    }

    /**
     * Limited to today and later; the dialog is local, so the shared field is untouched.
     */
    fun showDateWithMinDatePicker(pickerType: String, textView: WeakReference<AppCompatTextView>, act: WeakReference<FragmentActivity>) {

        val c = Calendar.getInstance()
        val year = c.get(Calendar.YEAR)
        val month = c.get(Calendar.MONTH)
        val day = c.get(Calendar.DATE)
        val activity = act.get()
        activity?.run {
            val datePickerDialog = DatePickerDialog(activity, DatePickerDialog.OnDateSetListener { datePicker, year, monthOfYear, dayOfMonth ->
                val calendar = Calendar.getInstance()
                calendar.set(Calendar.YEAR, year)
                calendar.set(Calendar.MONTH, monthOfYear)
                calendar.set(Calendar.DATE, dayOfMonth)

                val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
                // A start picker only writes the text. Any other type also posts a
                // BaseEventBusModel built from the update_start_date string, using the text view's
                // own context.
                if (pickerType.equals("START_DATE_PICKER")) {
                    textView.get()?.text = dateFormat.format(calendar.time)
                } else {
                    textView.get()?.run {
                        text = dateFormat.format(calendar.time)
                        // A failure while posting is printed instead of ending the callback.
                        try {
                            EventBus.getDefault().post(BaseEventBusModel(context.getString(R.string.update_start_date)))
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }

            }, year, month, day)

            datePickerDialog.datePicker.minDate = c.timeInMillis
            datePickerDialog.show()
        }
    }

    /**
     * Converts a yyyy-MM-dd string into dd/MM/yyyy. When parsing fails, formatter stays null, so
     * the result is null.
     */
    fun getFormattedDateFormServer(strDate: String?): String? {
        var formatter: SimpleDateFormat? = null
        var date: Date? = null
        try {
            val inputSdf = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
            // A null input becomes an empty string, which fails to parse and ends in null.
            date = inputSdf.parse(strDate ?: "") as Date
            formatter = SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH)
        } catch (e: Exception) {
        }
        return formatter?.format(date) ?: null
    }


    /**
     * dateFormatType picks the output pattern, and the input defaults to yyyy-MM-dd HH:mm:ss. Only
     * the yyyy-MM-dd and T-separated types also change the input pattern, and the T type outputs
     * dd MMM, hh:mm a, not its own pattern. A null or unknown type outputs yyyy-MM-dd. For
     * example, type hh:mm a with time 14:30:00 gives 02:30 PM.
     */
    fun getFormattedDateToServer(dateFormatType: String?, strDate: String?): String? {
        var inputSdf: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
        var formatter: SimpleDateFormat?
        return try {
            when (dateFormatType) {
                "dd-MM-yyyy hh:mm a" -> {
                    formatter = SimpleDateFormat("dd-MM-yyyy hh:mm a", Locale.ENGLISH)
                }
                "dd-MM-yyyy HH:mm" -> {
                    formatter = SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.ENGLISH)
                }
                "yyyy-MM-dd" -> {
                    inputSdf = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
                    formatter = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
                }
                "dd-MM-yyyy, hh:mm a" -> {
                    formatter = SimpleDateFormat("dd-MM-yyyy, hh:mm a", Locale.ENGLISH)
                }
                "dd-MM-yyyy" -> {
                    formatter = SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH)
                }
                "hh:mm a" -> {
                    formatter = SimpleDateFormat("hh:mm a", Locale.ENGLISH)
                }
                "yyyy-MM-dd'T'HH:mm:ss" -> {
                    inputSdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH)
                    formatter = SimpleDateFormat("dd MMM, hh:mm a", Locale.ENGLISH)
                }
                else -> {
                    formatter = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
                }
            }
            // parse(String) need not consume the whole text, so with the yyyy-MM-dd input any
            // trailing time is ignored. Any parse failure goes to the catch and returns null.
            val date = inputSdf.parse(strDate ?: "") as Date

            formatter.format(date)

        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * The input defaults to the T-separated pattern. Only the yyyy-MM-dd HH:mm:ss type switches
     * the input, and a null or unknown type outputs yyyy-MM-dd. A failure prints its stack trace
     * and returns null.
     */
    fun formatLeadData(dateFormatType: String?, strDate: String?): String? {
        var inputSdf: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH)
        var formatter: SimpleDateFormat?
        return try {
            when (dateFormatType) {
                "dd-MM-yyyy" -> {
                    formatter = SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH)
                }
                "yyyy-MM-dd HH:mm:ss" -> {
                    inputSdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
                    // Puts a bullet between the date and a 12-hour time, so a time part of
                    // 09:05:00 ends as "• 09:05 AM".
                    formatter = SimpleDateFormat("dd-MM-yyyy \u2022 hh:mm a", Locale.ENGLISH)
                }

                else -> {
                    formatter = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
                }
            }
            val date = inputSdf.parse(strDate ?: "") as Date

            formatter.format(date)

        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
