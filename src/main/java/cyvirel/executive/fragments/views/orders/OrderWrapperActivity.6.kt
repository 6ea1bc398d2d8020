package cyvirel.executive.fragments.views.orders

import android.app.DownloadManager
import android.app.ProgressDialog
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.ImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.FileProvider
import com.google.android.material.tabs.TabLayout
import cyvirel.executive.R
import cyvirel.executive.base.BaseActivity
import cyvirel.executive.custom.SwipeLockableViewPager
import cyvirel.executive.fragments.adapters.orders.OrderDetailsPagerAdapter
import cyvirel.executive.fragments.views.bottomsheets.DownloadJobCard
import cyvirel.executive.models.lead.LeadModel
import cyvirel.executive.models.orders.response.OrderModel
import cyvirel.executive.network.BaseViewModel
import cyvirel.executive.network.ServerResponse
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.AppENUM
import cyvirel.executive.utils.CommonUtils
import cyvirel.executive.utils.EventObserver
import cyvirel.executive.utils.FragmentFactory
import java.io.File

class OrderWrapperActivity : BaseActivity<BaseViewModel>() {

    private lateinit var orderDetailsPagerAdapter: OrderDetailsPagerAdapter
    private lateinit var pDialog: ProgressDialog
    private lateinit var tabTitles: ArrayList<String>
    private var currentStatusId: Int? = 0
    private var jobCardOrderModel: OrderModel? = null
    private var leadModel: LeadModel? = null
    private var downloading = false
    private var downloadId: Long = 0

    fun removeHealthCard() {
        if (isMatching("Health Card")) {
            val maintenanceLogFragment = FragmentFactory.fragment("ORDER_ESTIMATE", null)
            if (maintenanceLogFragment != null)
                // Index 5 is the slot where addHealthCard inserts the health card.
                orderDetailsPagerAdapter.removeFragment(5)
            findViewById<SwipeLockableViewPager>(R.id.orderViewPager).adapter = orderDetailsPagerAdapter
            findViewById<SwipeLockableViewPager>(R.id.orderViewPager).currentItem = 4
        }
    }

    /**
     * Compares visible tab text. A missing tab compares as "null", and every tab is scanned.
     */
    fun isMatching(tabString: String): Boolean {
        var val1 = false
        for (i in 0 until findViewById<TabLayout>(R.id.orderDetailTabs).tabCount) {
            val tab: TabLayout.Tab? = findViewById<TabLayout>(R.id.orderDetailTabs).getTabAt(i)
            if (tab?.text.toString() == tabString) {
                val1 = true
            }
        }
        return val1
    }

    fun addHealthCard() {
        val bundle = Bundle()
        bundle.putParcelable("order_model", jobCardOrderModel)
        bundle.putParcelable("lead_model", leadModel)
        bundle.putString("order_id", jobCardOrderModel?.orderId ?: "")

        if (!isMatching("Health Card")) {

            val maintenanceLogFragment =
                FragmentFactory.fragment("HEALTH_CARD_FRAGMENT", bundle)
            if (maintenanceLogFragment != null) {
                // The adapter and tabTitles are both inserted at index 5 to keep them aligned.
                // ArrayList.add(5, …) throws unless at least five titles already exist.
                orderDetailsPagerAdapter.addFragmentAtPosition(
                    5,
                    maintenanceLogFragment,
                    AppENUM.OrderDetailPage.HEALTH_CARD
                )
                tabTitles.add(5, AppENUM.OrderDetailPage.HEALTH_CARD)
            }
            // Setting the adapter again makes the pager rebuild its pages after the change. Item 4
            // is the page just before the health card slot.
            findViewById<SwipeLockableViewPager>(R.id.orderViewPager).adapter = orderDetailsPagerAdapter
            findViewById<SwipeLockableViewPager>(R.id.orderViewPager).currentItem = 4
        }

    }

    private fun checkB2BVisibilityInOrderEstimate(btnTwo: AppCompatTextView?) {
        val fleetId: String? = jobCardOrderModel?.fleetId
        val fleetType: String? = jobCardOrderModel?.fleetlList?.fleetType

        if (((fleetType.equals("0", ignoreCase = true) && fleetId == "73")
                    || fleetId == "74" || fleetId == "94" || fleetId == "96" || fleetId == "97" || fleetId == "98" || fleetId == "298" || fleetId == "299" || fleetId == "300" || fleetId == "301" || fleetId == "302" || fleetId == "303")

        ) {

            if (btnTwo != null) {
                btnTwo.visibility = View.GONE
            }
        }
    }

    private fun checkDuplicateOption() {
        val rejectedWarrantyOrder: Boolean? = jobCardOrderModel?.rejected_warranty_order
        // Warranty-rejected orders show the menu only up to status 30. Otherwise an order with an
        // estimate shows it only for orderType 103, and an order without an estimate always shows
        // it.
        if (rejectedWarrantyOrder == true) {
            if (currentStatusId != null) {
                if (currentStatusId!! <= 30) findViewById<ImageButton>(R.id.moreOptions).visibility =
                    View.VISIBLE
                else
                    findViewById<ImageButton>(R.id.moreOptions).visibility = View.GONE
            } else
                findViewById<ImageButton>(R.id.moreOptions).visibility = View.GONE
        } else {
            if (!jobCardOrderModel?.estimateCreatedAt.isNullOrEmpty()) {
                if (jobCardOrderModel?.orderType == 103) {
                    findViewById<ImageButton>(R.id.moreOptions).visibility = View.VISIBLE
                } else {
                    findViewById<ImageButton>(R.id.moreOptions).visibility = View.GONE
                }
            } else {
                findViewById<ImageButton>(R.id.moreOptions).visibility = View.VISIBLE
            }
        }

    }

    private fun changeButtonAccordingToJobCard() {
        findViewById<AppCompatTextView>(R.id.btnOne).visibility = View.VISIBLE
        findViewById<AppCompatTextView>(R.id.btnOne).text = getString(R.string.update)
        checkVisibility(findViewById<AppCompatTextView>(R.id.btnOne), false, true)

        findViewById<AppCompatTextView>(R.id.btnTwo).visibility = View.VISIBLE
        findViewById<AppCompatTextView>(R.id.btnTwo).text = getString(R.string.send_to_customer)
        // Restores full alpha and enabled state, since checkB2BVisibility may have dimmed or
        // disabled this same view earlier.
        findViewById<AppCompatTextView>(R.id.btnTwo).alpha = 1f
        findViewById<AppCompatTextView>(R.id.btnTwo).isEnabled = true
        checkB2BVisibility(findViewById<AppCompatTextView>(R.id.btnTwo))
    }

    private fun checkB2BVisibility(btnTwo: AppCompatTextView?) {
        val fleetId: String? = jobCardOrderModel?.fleetId
        val fleetType: String? = jobCardOrderModel?.fleetlList?.fleetType

        // These fleet ids always hide the second button. Fleet "73" hides it only when fleetType
        // is "0". A null fleetType never equals "0".
        if (((fleetType.equals("0", ignoreCase = true) && fleetId == "73")
                    || fleetId == "74" || fleetId == "94" || fleetId == "96" || fleetId == "97" || fleetId == "98" || fleetId == "298" || fleetId == "299" || fleetId == "300" || fleetId == "301" || fleetId == "302" || fleetId == "303")

        ) {

            if (btnTwo != null) {
                btnTwo.visibility = View.GONE
            }
        } else {
            when {
                currentStatusId != null -> {
                    when {
                        // From status 20 the button shows. If the job card was already sent, it
                        // stays visible but is dimmed and disabled. A null status leaves the
                        // button as the caller set it.
                        currentStatusId!! >= 20 -> {
                            if (jobCardOrderModel?.job_card_sent == 1) {
                                btnTwo?.visibility = View.VISIBLE
                                btnTwo?.alpha = 0.5f
                                btnTwo?.isEnabled = false

                            } else {
                                btnTwo?.visibility = View.VISIBLE
                            }
                        }
                        else -> {
                            btnTwo?.visibility = View.GONE
                        }

                    }
                }
            }
        }
    }

    /**
     * Only one job card download runs at a time. A downloadId of 0 means idle, and it is reset to
     * 0 on success, on failure, or when the download row disappears.
     */
    fun downloadJobCard(orderId: String) {

        if (downloadId == 0L) {
            val map = HashMap<String, String>()
            map["order_id"] = orderId
            showProgressDialog()
            // The observer is registered before the request is sent, so the response is not
            // missed.
            viewModel.downloadJobCardStatus().observe(this, EventObserver {
                hideProgressDialog()
                when (it) {
                    is ResultState.Success -> {
                        val downloadJobCard =
                            (it.data as? ServerResponse<*>)?.data as? DownloadJobCard
                        when {
                            // A success without a pdfUrl gets the same generic error as an
                            // unparsable body.
                            downloadJobCard?.pdfUrl != null -> {
                                downloadJobCardFromLink(downloadJobCard.pdfUrl)
                            }
                            else -> {
                                CommonUtils.showToast(
                                    this,
                                    "Sorry, some error occurred!"
                                )
                            }
                        }
                    }
                    is ResultState.Failure -> CommonUtils.showToast(
                        this,
                        it.errorMessage
                    )
                    else -> {
                    }
                }
            })
            viewModel.downloadJobCard(map)
        } else {
            CommonUtils.showToast(
                this,
                getString(R.string.text_please_wait_job_card),
                true
            )
        }
    }

    private fun downloadJobCardFromLink(it: String) {
        // Missing car fields appear as "null" through string templates. For example, brand A,
        // model B and number X1 give "Jobcard_A_B_X1".
        val currentTimeStamp =
            "Jobcard_" + "${jobCardOrderModel?.car?.carTbl?.brand?.name}_${jobCardOrderModel?.car?.carTbl?.model?.name}_${jobCardOrderModel?.car?.registrationNo}"

        val file = File(
            Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS
            ), "$currentTimeStamp.pdf"
        )

        // Deletes an earlier copy at the same path, because openPdf opens exactly this path once
        // the status reads successful.
        if (file.exists()) file.delete()

        val downloadManager =
            getSystemService(DOWNLOAD_SERVICE) as DownloadManager
        val uri: Uri = Uri.parse(it)
        val request = DownloadManager.Request(uri)
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE or DownloadManager.Request.NETWORK_WIFI)
            .setTitle(getString(R.string.text_download_jobcard))
            .setDescription(getString(R.string.text_file_downloading))
            .setDestinationInExternalPublicDir(
                Environment.DIRECTORY_DOWNLOADS,
                "$currentTimeStamp.pdf"
            )
        request.addRequestHeader("Accept", "application/pdf")

        downloadId = downloadManager.enqueue(request)
        val query = DownloadManager.Query().setFilterById(downloadId)

        // Polls the download status and shows each new status message once
        Thread {
            var msg = ""
            var lastMsg = ""
            downloading = true
            // Polls on a background thread until the status is successful or failed, or the row is
            // gone. Each message is shown only when it differs from the previous one.
            while (downloading) {
                val cursor: Cursor? = downloadManager.query(query)
                if (cursor != null) {
                    cursor.moveToFirst()
                    // An empty cursor means DownloadManager no longer holds this id, so the guard
                    // is cleared and polling stops.
                    if (cursor.count > 0) {
                        if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                            downloading = false
                        }
                        msg = statusMessage(
                            file,
                            cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
                        )

                        if (msg != lastMsg) {
                            runOnUiThread {
                                // PENDING and unknown statuses map to an empty string, and no
                                // toast is shown for those.
                                if (msg.isNotEmpty())
                                    CommonUtils.showToast(
                                        this,
                                        msg,
                                        true
                                    )
                            }
                            lastMsg = msg
                        }

                        cursor.close()

                    } else {
                        downloadId = 0
                        downloading = false
                        cursor.close()
                    }
                }
            }
        }.start()

    }

    /**
     * Runs on the polling thread, so openPdf starts the viewer from there. That is why its error
     * toast is posted with runOnUiThread.
     */
    private fun statusMessage(file: File, status: Int): String {
        var msg = ""
        when (status) {
            DownloadManager.STATUS_FAILED -> {
                downloadId = 0
                downloading = false
                msg = "Download has been failed, please try again"
            }
            DownloadManager.STATUS_PAUSED -> {
                msg = "Paused"
            }
            // Empty message on purpose, so the queued state shows no toast.
            DownloadManager.STATUS_PENDING -> {
            }
            DownloadManager.STATUS_RUNNING -> {
                msg = "Downloading..."
            }
            DownloadManager.STATUS_SUCCESSFUL -> {
                downloadId = 0
                openPdf(file)
                msg = "JobCard downloaded successfully."
            }
            else -> {
            }
        }
        return msg
    }

    private fun openPdf(pdfFile: File) {
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            // The authority must match the FileProvider declared in the manifest, or getUriForFile
            // throws and the catch shows the message.
            val uri = FileProvider.getUriForFile(
                this@OrderWrapperActivity,
                "cyvirel.executive.provider",
                pdfFile
            )
            intent.setDataAndType(
                uri,
                "application/pdf"
            )
            // Lets the receiving PDF viewer read the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            startActivity(intent)
        } catch (e: Exception) {
            runOnUiThread {
                CommonUtils.showToast(this, e.message.toString(), true)
            }
        }
    }

    private fun showProgressDialog() {

        pDialog = ProgressDialog(this)
        pDialog.setMessage("Please Wait....")
        // Not cancelable, so the dialog stays until the response arrives and the observer hides
        // it.
        pDialog.setCancelable(false)
        pDialog.show()
    }
}
