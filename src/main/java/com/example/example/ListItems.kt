/*
 * Gson-mapped pair of a title and its title_data text, both nullable.
 */
package com.example.example

import com.google.gson.annotations.SerializedName

data class ListItems(

	@field:SerializedName("title")
	var title: String? = null,

	@field:SerializedName("title_data")
	var titleData: String? = null
)
