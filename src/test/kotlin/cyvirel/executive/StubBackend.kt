package cyvirel.executive

import com.google.gson.JsonElement
import com.google.gson.JsonParser
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File

/** The tests' side of the backend stand-in (stubs/server): its seed account and its log. */
object StubBackend {
    const val PHONE = "9876543210"
    private const val PASSWORD = "asha@123"
    private val client = OkHttpClient()

    /** A fresh token for the seed account, by the password log-in that LoginPwdFragment uses. */
    fun token(): String {
        val form = FormBody.Builder().add("username", PHONE).add("password", PASSWORD).build()
        client.newCall(Request.Builder().url("https://api.workshop.example/login").post(form).build()).execute().use {
            return JsonParser.parseString(it.body!!.string()).asJsonObject
                .getAsJsonObject("data").get("access_token").asString
        }
    }

    private val session by lazy { token() }

    /** The stand-in's "data" answer to [path] (GET, or POST of [form]), asked as the seed account. */
    fun call(path: String, form: Map<String, String>? = null): JsonElement {
        val req = Request.Builder().url("https://api.workshop.example/$path").header("Authorization", "Bearer $session")
        form?.let { f -> req.post(FormBody.Builder().apply { f.forEach { (k, v) -> add(k, v) } }.build()) }
        return client.newCall(req.build()).execute().use { JsonParser.parseString(it.body!!.string()).asJsonObject.get("data") }
    }

    /** The last OTP the stand-in "sent" by SMS to [phone], from its log. */
    fun lastOtp(phone: String = PHONE): String =
        File(System.getProperty("stub.server.log")).readLines()
            .last { it.contains("SMS to $phone: ") }.substringAfterLast(": ").trim()
}
