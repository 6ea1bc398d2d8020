/*
 * Gson model of one order summary: heading, date, time, and status with its colour code, plus
 * flags that choose which screens and buttons to show and a list of ListItems rows. Most fields
 * default to empty strings, false or an empty list, so an instance built in code without arguments
 * renders as blank.
 */
package com.example.example

import com.google.gson.annotations.SerializedName

data class OrderSummeryData(

	@field:SerializedName("maintitle")
	var maintitle: String? = "",

	@field:SerializedName("is_edit")
	var is_edit: Boolean? = false,

	@field:SerializedName("date")
	var date: String? = "",

	@field:SerializedName("color_code")
	var color_code: String?="",

	@field:SerializedName("status")
	var status: String? = "",

	@field:SerializedName("time")
	var time: String? = "",

	@field:SerializedName("show_screen")
	var showScreen: Boolean = false,

	@field:SerializedName("show_health_card")
	var showHealthCard: Boolean = false,

	@field:SerializedName("show_send_pdf")
	var showSendPdf: Boolean? = false,

	@field:SerializedName("show_complete_button")
	var show_complete_button: Boolean? = false,

	@field:SerializedName("show_approve_button")
	var showApproveButton: Boolean? = false,

	@field:SerializedName("list_items")
	var listItems: ArrayList<ListItems> = arrayListOf()
)
