package cyvirel.executive.network

import com.google.gson.annotations.SerializedName

/*
* Wrapper class to encapsulate server response.
* */
data class ServerResponse<T>(

    @SerializedName("status")
    val status: Boolean,

    @SerializedName("message")
    val message: String,

    @SerializedName("path")
    val path: String,

    @SerializedName("count")
    val count: Int,

    @SerializedName("data")
    val data: T,



    @SerializedName("error")
    val error: String,

    @SerializedName("errorCode")
    val errorCode: Int,

    @SerializedName("order_status")
    val orderStatus: Int
)
