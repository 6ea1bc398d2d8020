/*
 * Describes a car type entry (brand, model and type objects, ids and timestamps mapped from JSON)
 * and copies it across an Android Parcel. Each nullable object or Int field is preceded by an int
 * flag, 0 for null and 1 for present. Strings are written directly, since Parcel's string methods
 * handle null themselves. createFromParcel must mirror writeToParcel field by field.
 */
package cyvirel.executive.models.createorder

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class CarTypeObj(
    @SerializedName("brand")
    val brand: Brand? = null,
    @SerializedName("created_at")
    val createdAt: String? = "",
    @SerializedName("id")
    val id: Int? = 0,
    @SerializedName("model")
    val model: Model? = null,
    @SerializedName("score")
    val score: Int? = 0,
    @SerializedName("status")
    val status: Int? = 0,
    @SerializedName("type")
    val type: Type? = null,
    @SerializedName("updated_at")
    val updatedAt: String? = ""
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Nullable values are written as a presence flag followed by the value
        val brand = this.brand
        if (brand == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // Brand writes its fields right after the flag, so its writeToParcel and Brand.CREATOR
            // must stay in step or every later field is misread.
            brand.writeToParcel(parcel, flags)
        }
        parcel.writeString(createdAt)
        val id = this.id
        if (id == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // Int? cannot be written directly, hence the flag. A null id becomes the single int 0,
            // while id 7 becomes 1 then 7.
            parcel.writeInt(id)
        }
        val model = this.model
        if (model == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            model.writeToParcel(parcel, flags)
        }
        val score = this.score
        if (score == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // Score and status use the same flag scheme as id, so a present score of 0 writes 1, 0
            // and stays distinct from null.
            parcel.writeInt(score)
        }
        val status = this.status
        if (status == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(status)
        }
        val type = this.type
        if (type == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            type.writeToParcel(parcel, flags)
        }
        parcel.writeString(updatedAt)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CarTypeObj> {
        override fun createFromParcel(parcel: Parcel): CarTypeObj {
            // Arguments are matched by constructor position and evaluated left to right, so each
            // flag is read just before its value. Reordering the arguments or the constructor
            // parameters would break the match with writeToParcel.
            return CarTypeObj(
                if (parcel.readInt() == 0) null else Brand.CREATOR.createFromParcel(parcel),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else Model.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else Type.CREATOR.createFromParcel(parcel),
                parcel.readString())
        }

        override fun newArray(size: Int): Array<CarTypeObj?> {
            return arrayOfNulls(size)
        }
    }
}
