package cyvirel.executive.network.error

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import okio.Buffer

/**
 * The error bodies are read with a plain Moshi.Builder().build(), which refuses Kotlin classes by
 * reflection but loads the adapter named <Class>JsonAdapter for a class marked
 * @JsonClass(generateAdapter = true). Each error body names one such adapter; it reads the body
 * with Gson by the class's @SerializedName fields. As with Moshi's generated adapters, a body of
 * another shape, or one without a field that is not nullable ([required]), throws, and callers
 * then try the next error format.
 */
abstract class ErrorBodyJsonAdapter<T>(
    private val type: Class<T>,
    private vararg val required: String
) : JsonAdapter<T>() {

    private val gson = Gson()

    override fun fromJson(reader: JsonReader): T? {
        val body = reader.nextSource().use { gson.fromJson(it.readUtf8(), JsonObject::class.java) }
        required.firstOrNull { body.get(it)?.isJsonNull ?: true }?.let {
            throw JsonDataException("Required value '$it' missing at ${reader.path}")
        }
        return gson.fromJson(body, type)
    }

    override fun toJson(writer: JsonWriter, value: T?) {
        writer.value(Buffer().writeUtf8(gson.toJson(value)))
    }
}
