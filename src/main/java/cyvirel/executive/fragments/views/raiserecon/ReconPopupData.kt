/*
 * Holds reconciliation popup figures mapped from JSON keys through Gson annotations, and lets them
 * be passed between Android components as a Parcelable. writeToParcel writes every field in one
 * fixed order, and CREATOR.createFromParcel reads them back in that same order into the
 * constructor's positional arguments. Nullable doubles, the single non-null double, strings and
 * booleans each use their own encoding, so the writer and reader must stay in step.
 */
package cyvirel.executive.fragments.views.raiserecon

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ReconPopupData(

	@SerializedName("final_amount") val finalAmount: Double? = 0.0,
	@SerializedName("full_amount") val fullAmount: Double? = 0.0,
	@SerializedName("opening_balance") val openingBalance: Double = 0.0,
	@SerializedName("final_recon_amount_with_ins") val final_recon_amount_with_ins: Double? = 0.0,
	@SerializedName("paid_amount") val paid_amount: String? = "",
	@SerializedName("total_amount_received") val total_amount_received: String? = "",
	@SerializedName("paid_by_garage_amount") val paid_by_garage_amount: String? = "",
	@SerializedName("total_amount_received_percentage") val total_amount_received_percentage: String? = "",
	@SerializedName("amount_added_in_next_month_wallet_percentage") val amount_added_in_next_month_wallet_percentage: String? = "",
	@SerializedName("amount_added_in_next_month_wallet") val amount_added_in_next_month_wallet: String? = "",
	@SerializedName("paid_by_cyvirel") val paid_by_cyvirel: Boolean = false,
	@SerializedName("paid_by_garage") val paid_by_garage: Boolean = false,
	@SerializedName("utr_no") val utr_no: String? = "",
	@SerializedName("created_at") val created_at: String? = "",
	@SerializedName("outstanding_balance") val outstanding_balance: String? = "",
	@SerializedName("raise_recon_req_from_wf") val raise_recon_req_from_wf: String? = "",
	@SerializedName("remark") val remark: String? = "",
	@SerializedName("max_amount_garage_can_request") val max_amount_garage_can_request: String? = "",
):Parcelable {

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		// Nullable doubles are written as a presence flag followed by the value
		if (finalAmount == null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			parcel.writeDouble(finalAmount)
		}
		if (fullAmount == null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			parcel.writeDouble(fullAmount)
		}
		// The opening balance is non-null, so it is written bare with no presence flag, and the
		// reader takes it as the third value.
		parcel.writeDouble(openingBalance)
		if (final_recon_amount_with_ins == null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			parcel.writeDouble(final_recon_amount_with_ins)
		}
		// Nullable strings go straight through writeString, and readString returns null for a null
		// that was written, so null survives the round trip.
		parcel.writeString(paid_amount)
		parcel.writeString(total_amount_received)
		parcel.writeString(paid_by_garage_amount)
		parcel.writeString(total_amount_received_percentage)
		parcel.writeString(amount_added_in_next_month_wallet_percentage)
		parcel.writeString(amount_added_in_next_month_wallet)
		// Booleans are stored as 1 or 0, and the reader treats any non-zero int as true.
		parcel.writeInt(if (paid_by_cyvirel) 1 else 0)
		parcel.writeInt(if (paid_by_garage) 1 else 0)
		parcel.writeString(utr_no)
		parcel.writeString(created_at)
		parcel.writeString(outstanding_balance)
		parcel.writeString(raise_recon_req_from_wf)
		parcel.writeString(remark)
		parcel.writeString(max_amount_garage_can_request)
	}

	/**
	 * Returns 0 because none of the fields is a file descriptor.
	 */
	override fun describeContents(): Int {
		return 0
	}

	companion object CREATOR : Parcelable.Creator<ReconPopupData> {
		override fun createFromParcel(parcel: Parcel): ReconPopupData {
			// Reads must follow the write order exactly. For example, a null finalAmount writes
			// only 0, so the reader returns null without reading a double, and the next readInt
			// takes fullAmount's flag. A field added to one side only would shift every value
			// after it.
			return ReconPopupData(
				if (parcel.readInt() == 0) null else parcel.readDouble(),
				if (parcel.readInt() == 0) null else parcel.readDouble(),
				parcel.readDouble(),
				if (parcel.readInt() == 0) null else parcel.readDouble(),
				parcel.readString(),
				parcel.readString(),
				parcel.readString(),
				parcel.readString(),
				parcel.readString(),
				parcel.readString(),
				parcel.readInt() != 0,
				parcel.readInt() != 0,
				parcel.readString(),
				parcel.readString(),
				parcel.readString(),
				parcel.readString(),
				parcel.readString(),
				parcel.readString())
		}

		/**
		 * Returns an array of the given size with every slot null.
		 */
		override fun newArray(size: Int): Array<ReconPopupData?> {
			return arrayOfNulls(size)
		}
	}

}
