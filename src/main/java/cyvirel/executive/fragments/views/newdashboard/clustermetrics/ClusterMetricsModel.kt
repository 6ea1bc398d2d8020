/*
 * Wraps the list of ClusterDataMetrics found under the JSON key data and writes it to a Parcel as
 * a count followed by each entry in turn. createFromParcel reads the count and then rebuilds that
 * many entries in the same order, so the two methods must stay in step.
 */
package cyvirel.executive.fragments.views.newdashboard.clustermetrics

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ClusterMetricsModel(
        @SerializedName("data")
        val data: ArrayList<ClusterDataMetrics>):Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // item count followed by each item's fields
        parcel.writeInt(data.size)
        for (metrics in data) {
            // Each entry writes name, value and key through its own writeToParcel, and the reader
            // below consumes that same layout.
            metrics.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ClusterMetricsModel> {
        override fun createFromParcel(parcel: Parcel): ClusterMetricsModel {
            val size = parcel.readInt()
            // A count of zero gives an empty list; a negative count makes the ArrayList
            // constructor throw IllegalArgumentException.
            val list = ArrayList<ClusterDataMetrics>(size)
            for (i in 0 until size) {
                list.add(ClusterDataMetrics.CREATOR.createFromParcel(parcel))
            }
            return ClusterMetricsModel(list)
        }

        override fun newArray(size: Int): Array<ClusterMetricsModel?> {
            return arrayOfNulls(size)
        }
    }
}
