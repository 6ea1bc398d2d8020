/*
 * Holds one item name and its checked state, and lets the pair be written to and rebuilt from an
 * Android Parcel.
 */
package cyvirel.executive.api.model

import android.os.Parcel
import android.os.Parcelable

class InventoryItemsModel: Parcelable {
        var itemName:String?
        var isChecked:Boolean

        /**
         * Fields are read in the same order writeToParcel writes them, the name first and then the
         * byte; any non-zero byte reads as true.
         */
        protected constructor(parcel: Parcel) {
                itemName = parcel.readString()
                isChecked = parcel.readByte() != 0.toByte()
        }

        constructor(itemName:String,isChecked:Boolean){
                this.itemName = itemName
                this.isChecked = isChecked
        }

        override fun writeToParcel(parcel: Parcel, p1: Int) {
                parcel.writeString(itemName)
                parcel.writeByte(if (isChecked) 1 else 0)
        }

        override fun describeContents(): Int {
                return 0
        }

        /**
         * Android finds the creator through a static field named CREATOR, which this companion
         * object's name provides.
         */
        companion object CREATOR : Parcelable.Creator<InventoryItemsModel> {
                override fun createFromParcel(parcel: Parcel): InventoryItemsModel {
                        return InventoryItemsModel(parcel)
                }

                override fun newArray(size: Int): Array<InventoryItemsModel?> {
                        return arrayOfNulls(size)
                }
        }
}
