/*
 * Groups a job card's initial problem text, an audio remarks URL and its selected service items
 * for Gson parsing and Parcel transfer. writeToParcel writes the two strings, then the list flag,
 * the size and each item. The Parcel constructor reads them back in that order, so a null list
 * stays null and null items keep their positions.
 */
package cyvirel.executive.models.orders.response

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.parcelableCreator

data class JobCardWrapperModel(
    @SerializedName("initial_problem")
    var initialProblem: String? = "",
    @SerializedName("audio_remarks_url")
    var audio_remarks_url: String? = "",
    @SerializedName("job_card_items")
    var serviceItemModels: List<SelectedServiceModel?>? = listOf()
) : Parcelable {
    // List is preceded by a presence flag, then its size; each item has its own presence flag
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt().let { size ->
            ArrayList<SelectedServiceModel?>(size).apply {
                // For example, the list [a, null] is written as 1, 2, then 1 followed by a's
                // fields, then 0. Reading that back gives a two-item list with null in the second
                // slot.
                repeat(size) {
                    add(if (parcel.readInt() == 0) null else parcelableCreator<SelectedServiceModel>().createFromParcel(parcel))
                }
            }
        }
    ) {

    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(initialProblem)
        parcel.writeString(audio_remarks_url)
        val serviceItemModels = this.serviceItemModels
        if (serviceItemModels == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(serviceItemModels.size)
            for (model in serviceItemModels) {
                if (model == null) {
                    parcel.writeInt(0)
                } else {
                    parcel.writeInt(1)
                    // Each item writes itself, so its field order must match what
                    // parcelableCreator reads for SelectedServiceModel in the Parcel constructor.
                    model.writeToParcel(parcel, flags)
                }
            }
        }

    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<JobCardWrapperModel> {
        override fun createFromParcel(parcel: Parcel): JobCardWrapperModel = JobCardWrapperModel(parcel)
        override fun newArray(size: Int): Array<JobCardWrapperModel?> = arrayOfNulls(size)
    }

}
