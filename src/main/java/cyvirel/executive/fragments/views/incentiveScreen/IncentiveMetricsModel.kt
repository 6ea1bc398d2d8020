/*
 * Gson-read response root: a list of Graph rows plus one Header.
 */
package cyvirel.executive.fragments.views.incentiveScreen

import com.google.gson.annotations.SerializedName

data class IncentiveMetricsModel (
	@SerializedName("graph") val graph : List<Graph>,
	@SerializedName("header") val header : Header
)
