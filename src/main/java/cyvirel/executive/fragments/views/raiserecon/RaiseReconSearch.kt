/*
 * Reacts to edits in the RaiseReconManagement search box. Empty text clears the results. Otherwise
 * it shows progress, waits, then asks the shared view model to search by garage name or by retail,
 * depending on isGarageOrRetail.
 */
package cyvirel.executive.fragments.views.raiserecon

import android.text.Editable
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.cardview.widget.CardView
import cyvirel.executive.R
import kotlinx.coroutines.delay

suspend fun RaiseReconManagement.searchRaiseRecon(s: Editable?) {
        if (s != null){
            // Empty text hides the cancel icon and result card and empties garageList without
            // searching.
            if (s.toString().isEmpty()){
                view!!.findViewById<ImageView>(R.id.ivCancel).visibility = View.GONE
                garageList.clear()
                view!!.findViewById<CardView>(R.id.cvRaiseRecon).visibility = View.GONE
                return
            }
            // The progress bar is shown here but not hidden in this function.
            view!!.findViewById<ProgressBar>(R.id.smallPbRecon).visibility = View.VISIBLE
            view!!.findViewById<ImageView>(R.id.ivCancel).visibility = View.VISIBLE
            // Debounce typing before searching
            delay(3000)
            // A true value searches garages by name. Any other value, including false, searches
            // retail.
            when (isGarageOrRetail) {
                true -> {
                    roasterManagementViewModel.getFilterByNameGarage(s.toString())
                }
                else -> {
                    roasterManagementViewModel.searchByRetail(s.toString())
                }

            }
        }
    }
