/*
 * Describes a lead source as Gson reads it from JSON: ids, display flag, priority, score,
 * sequence, skill and timestamps, all nullable. As a Parcelable, it writes two strings, then five
 * nullable Ints, then three strings. createFromParcel reads them back in exactly that order. Any
 * added or reordered field must change both methods the same way, or every later value is read
 * from the wrong position.
 */
package cyvirel.executive.models.lead

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Source (@SerializedName("created_at") var createdAt: String?,
                   @SerializedName("fleet_id") var fleetId: String?,
                   @SerializedName("id") var id: Int?,
                   @SerializedName("is_display") var isDisplay: Int?,
                   @SerializedName("priority_group") var priorityGroup: Int?,
                   @SerializedName("score") var score: Int?,
                   @SerializedName("sequence_id") var sequenceId: Int?,
                   @SerializedName("skill") var skill: String?,
                   @SerializedName("source_name") var sourceName: String?,
                   @SerializedName("updated_at") var updatedAt: String?): Parcelable{

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(createdAt)
        parcel.writeString(fleetId)
        // Each nullable Int is written as a presence marker followed by the value only when
        // present. For example, id = 7 writes 1 then 7, while a null id writes just 0. This keeps
        // the parcel free of a made-up value for a missing number.
        if (id == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(id!!)
        }
        if (isDisplay == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(isDisplay!!)
        }
        if (priorityGroup == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(priorityGroup!!)
        }
        if (score == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(score!!)
        }
        if (sequenceId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(sequenceId!!)
        }
        // The strings follow the five Int pairs, matching the constructor positions that
        // createFromParcel fills.
        parcel.writeString(skill)
        parcel.writeString(sourceName)
        parcel.writeString(updatedAt)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Source> {
        override fun createFromParcel(parcel: Parcel): Source {
            // Arguments are evaluated left to right. For each Int field, the marker is read first,
            // and the value is read only when the marker is nonzero, so a 0 marker yields null
            // without consuming another int.
            return Source(
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString())
        }

        override fun newArray(size: Int): Array<Source?> {
            return arrayOfNulls(size)
        }
    }
}
