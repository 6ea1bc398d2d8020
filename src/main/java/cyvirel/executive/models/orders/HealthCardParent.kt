/*
 * Defines a health-card group that Gson fills from JSON and that passes between Android components
 * as a Parcel. Each HealthCardParent holds a list of HealthCardChild question-and-answer rows,
 * which it hands to ExpandableRecyclerViewAdapter through getExpandingItems. It also holds a list
 * of Url entries. Each of the three classes writes its fields in a fixed sequence in
 * writeToParcel, and its CREATOR reads them back in that same sequence. Nullable values are
 * preceded by an Int presence flag.
 */
package cyvirel.executive.models.orders

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import cyvirel.executive.utils.ExpandableRecyclerViewAdapter

/**
 * isGreen, isYellow and isRed have no SerializedName and default to "0". Like isSelected, they
 * travel through the parcel along with the JSON-mapped fields.
 */
data class HealthCardParent(@SerializedName("id") val id: String? = "",
                            @SerializedName("qna") val qna: List<HealthCardChild>? = emptyList(),
                            @SerializedName("url") var url: List<Url?> = emptyList(),
                            @SerializedName("service") val service: String? = "",
                            @SerializedName("order_id") val orderId: String? = "",
                            @SerializedName("status") var serviceStatus: Int? = 0,
                            var isGreen: String? = "0",
                            var isYellow: String? = "0",
                            var isRed: String? = "0",
                            var isSelected: Boolean? = false
) : ExpandableRecyclerViewAdapter.ExpandableGroup<HealthCardParent.HealthCardChild>(),Parcelable{


    data class HealthCardChild(@SerializedName("id") val id: String? = "",
                               @SerializedName("subservice") val subService: String? = "",
                               var isOthersEditBoxClick: Boolean = false,
                               var goMechRecommends: String? = "",
                               var goMechReport: String? = "",
                               var status: Int? = 0
    ) : Parcelable{

        /**
         * The writes must stay in step with createFromParcel below. A null status becomes a single
         * 0, and a status of 5 becomes 1 then 5.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(id)
            parcel.writeString(subService)
            // The non-null Boolean is stored as an Int with no presence flag, and it is read back
            // as true for any non-zero value.
            parcel.writeInt(if (isOthersEditBoxClick) 1 else 0)
            parcel.writeString(goMechRecommends)
            parcel.writeString(goMechReport)
            if (status==null)
                parcel.writeInt(0)
            else{
                parcel.writeInt(1)
                parcel.writeInt(status!!)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<HealthCardChild> {
            /**
             * Kotlin evaluates constructor arguments left to right, so these reads consume the
             * parcel in the order writeToParcel produced it.
             */
            override fun createFromParcel(parcel: Parcel): HealthCardChild {
                return HealthCardChild(
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readInt() != 0,
                        parcel.readString(),
                        parcel.readString(),
                        if (parcel.readInt()==0) null else parcel.readInt())
            }

            override fun newArray(size: Int): Array<HealthCardChild?> {
                return arrayOfNulls(size)
            }
        }


    }

    data class Url(
        @SerializedName("id") val id: String? = "",
        @SerializedName("link") val link: String? = "",
        @SerializedName("is_selected") var isSelected: Boolean? = false): Parcelable{

        /**
         * isSelected takes one or two Ints: null writes 0, true writes 1,1 and false writes 1,0.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(id)
            parcel.writeString(link)
            if (isSelected==null)
                parcel.writeInt(0)
            else{
                parcel.writeInt(1)
                parcel.writeInt(if(isSelected!!) 1 else 0)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Url> {
            override fun createFromParcel(parcel: Parcel): Url {
                // The final argument reads the presence flag first, then reads the value only when
                // that flag is non-zero.
                return Url(
                        parcel.readString(),
                        parcel.readString(),
                        if (parcel.readInt()==0) null else parcel.readInt() != 0)
            }

            override fun newArray(size: Int): Array<Url?> {
                return arrayOfNulls(size)
            }
        }

        }

    /**
     * The position argument is ignored. The method returns a new ArrayList copied from qna, which
     * is empty when qna is null, so changes to it do not touch qna.
     */
    override fun getExpandingItems(position: Int): ArrayList<HealthCardChild> {
        val healthCardChild:ArrayList<HealthCardChild>?=ArrayList()
        if (qna != null) {
            for (temp in qna.indices){
                healthCardChild?.add(qna[temp])
            }
        }
        return healthCardChild!!
    }

    /**
     * The layout is id, then the qna flag with size and children inline, then the url count with a
     * flag before each entry, then service, orderId, the flagged status, the three colour strings
     * and the flagged isSelected.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        if(qna==null)
            parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeInt(qna.size)
            qna.forEach { it.writeToParcel(parcel, flags) }
        }
        // url is non-nullable, so it gets no list-level flag, only a count. Its elements may be
        // null, so each one carries its own 0/1 marker.
        parcel.writeInt(url.size)
        url.forEach {
            if (it==null)
                parcel.writeInt(0)
            else {
                parcel.writeInt(1)
                it.writeToParcel(parcel, flags)
            }
        }
        parcel.writeString(service)
        parcel.writeString(orderId)
        if (serviceStatus==null)
            parcel.writeInt(0)
        else{
            parcel.writeInt(1)
            parcel.writeInt(serviceStatus!!)
        }
        parcel.writeString(isGreen)
        parcel.writeString(isYellow)
        parcel.writeString(isRed)
        if (isSelected==null)
            parcel.writeInt(0)
        else{
            parcel.writeInt(1)
            parcel.writeInt(if(isSelected!!) 1 else 0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<HealthCardParent> {
        /**
         * Each read advances the parcel position, so the locals must be read in exactly the
         * written order before the constructor is called.
         */
        override fun createFromParcel(parcel: Parcel): HealthCardParent {
            val id=parcel.readString()
            val qna = if(parcel.readInt()==0)
                null
            else {
                val tempSize=parcel.readInt()
                // tempSize only sizes the list up front. The loop then reads that many children,
                // one after another.
                ArrayList<HealthCardChild>(tempSize).apply {
                    for (temp in 0 until tempSize) {
                        add(HealthCardChild.createFromParcel(parcel))
                    }
                }
            }
            val urlSize = parcel.readInt()
            val url = ArrayList<Url?>(urlSize).apply {
                for (temp in 0 until urlSize) {
                    add(if (parcel.readInt()==0) null else Url.createFromParcel(parcel))
                }
            }
            val service = parcel.readString()
            val orderId = parcel.readString()
            val serviceStatus = if(parcel.readInt()==0) null else parcel.readInt()
            val isGreen = parcel.readString()
            val isYellow = parcel.readString()
            val isRed = parcel.readString()
            val isSelected = if (parcel.readInt()==0) null else parcel.readInt()!=0

            return HealthCardParent(id,qna, url, service, orderId, serviceStatus, isGreen, isYellow, isRed, isSelected)
        }

        override fun newArray(size: Int): Array<HealthCardParent?> {
            return arrayOfNulls(size)
        }
    }
}
