/*
 * Records a dashboard click as a parent position, a child position and an optional type string,
 * and can be written to and rebuilt from a Parcel.
 */
package cyvirel.executive.fragments.views.newdashboard

import android.os.Parcel
import android.os.Parcelable

data class HomeDashBoardClick(val parentPosition:Int,val childPosition:Int,val type:String?):Parcelable {

    /**
     * The write order, two ints and then the string, must match the read order in
     * createFromParcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(parentPosition)
        parcel.writeInt(childPosition)
        parcel.writeString(type)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<HomeDashBoardClick> {
        override fun createFromParcel(parcel: Parcel): HomeDashBoardClick {
            // Reads in write order; type may come back null, since readString returns null for a
            // null written string.
            return HomeDashBoardClick(
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readString())
        }

        override fun newArray(size: Int): Array<HomeDashBoardClick?> {
            return arrayOfNulls(size)
        }
    }
}
