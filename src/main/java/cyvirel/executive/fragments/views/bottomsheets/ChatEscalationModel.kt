/*
 * Parcelable wrapper around a list of ChatModel entries, stored in a parcel as a count followed by
 * each entry's own fields.
 */
package cyvirel.executive.fragments.views.bottomsheets

import android.os.Parcel
import android.os.Parcelable

data class ChatEscalationModel(
    val orderIdList: ArrayList<ChatModel>
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<ChatEscalationModel> {
        override fun createFromParcel(parcel: Parcel): ChatEscalationModel {
            // Reads the count that writeToParcel wrote first, then builds that many ChatModel
            // entries, reading in the same order they were written.
            val size = parcel.readInt()
            val list = ArrayList<ChatModel>(size)
            for (i in 0 until size) {
                list.add(ChatModel.CREATOR.createFromParcel(parcel))
            }
            return ChatEscalationModel(list)
        }

        override fun newArray(size: Int): Array<ChatEscalationModel?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The size goes first so that createFromParcel knows how many ChatModel records follow; an
        // empty list writes only 0.
        parcel.writeInt(orderIdList.size)
        orderIdList.forEach {
            it.writeToParcel(parcel, flags)
        }
    }
}
