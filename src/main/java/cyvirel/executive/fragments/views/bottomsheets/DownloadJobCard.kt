/*
 * Holds a job card PDF URL that Gson fills from the pdf_url key and that can be passed between
 * Android components as a parcel holding one string.
 */
package cyvirel.executive.fragments.views.bottomsheets

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin generates a no-argument constructor, and a missing
 * pdf_url key leaves an empty string.
 */
data class DownloadJobCard(@SerializedName("pdf_url") val pdfUrl: String = ""):Parcelable{

    companion object CREATOR : Parcelable.Creator<DownloadJobCard> {
        override fun createFromParcel(parcel: Parcel): DownloadJobCard {
            return DownloadJobCard(
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<DownloadJobCard?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(pdfUrl)
    }
}
