/*
 * Holds one agent payment record for a lead and makes it Parcelable so it can be passed between
 * Android components. JSON keys map to properties through @SerializedName, and amounts, percentage
 * and the paid flag are all kept as strings. CREATOR rebuilds an Agent by reading back exactly
 * what writeToParcel wrote, in the same order. The nested User is written and read in place
 * through its own Parcelable methods.
 */
package cyvirel.executive.models.lead

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable and mutable, so callers must null-check any field, amounts included,
 * before using it.
 */
data class Agent(
    @SerializedName("id") var id: Int?,
    @SerializedName("agent_id") var agent_id: String?,
    @SerializedName("total_amount") var total_amount: String?,
    @SerializedName("left_amount") var left_amount: String?,
    @SerializedName("paid_amount") var paid_amount: String?,
    @SerializedName("transaction_mode") var transaction_mode: String?,
    @SerializedName("created_at") var created_at: String?,
    @SerializedName("updated_at") var updated_at: String?,
    @SerializedName("lead_id") var lead_id: String?,
    @SerializedName("percentage") var percentage: String?,
    @SerializedName("is_paid") var is_paid: String?,
    @SerializedName("user") var user: User?) : Parcelable {


    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<Agent> = object : Parcelable.Creator<Agent> {

            override fun createFromParcel(source: Parcel): Agent = Agent(source)

            override fun newArray(size: Int): Array<Agent?> = arrayOfNulls(size)
        }
    }


    // Nullable id and user are preceded by a 0/1 presence marker
    private constructor(`in`: Parcel) : this(
            if (`in`.readInt() == 0) null else `in`.readInt(),
            `in`.readString(),
            `in`.readString(),
            `in`.readString(),
            `in`.readString(),
            `in`.readString(),
            `in`.readString(),
            `in`.readString(),
            `in`.readString(),
            `in`.readString(),
            `in`.readString(),
            if (`in`.readInt() != 0) User.CREATOR.createFromParcel(`in`) else null)

    override fun describeContents() = 0

    /**
     * The write order here must match the private constructor: adding or moving a write without
     * the matching read shifts every later value.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        val currentId = id
        // For example, id 42 is written as 1 then 42, while a null id is written as a single 0, so
        // the reader skips the second int.
        if (currentId == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(currentId)
        }
        writeString(agent_id)
        writeString(total_amount)
        writeString(left_amount)
        writeString(paid_amount)
        writeString(transaction_mode)
        writeString(created_at)
        writeString(updated_at)
        writeString(lead_id)
        writeString(percentage)
        writeString(is_paid)
        val currentUser = user
        if (currentUser == null) {
            writeInt(0)
        } else {
            writeInt(1)
            // The same flags are passed on, so User writes its fields straight after the marker,
            // where User.CREATOR expects them.
            currentUser.writeToParcel(dest, flags)
        }
    }
}
