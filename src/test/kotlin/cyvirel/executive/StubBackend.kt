/*
 * Talks to the stub server over HTTP with OkHttp and returns only the data member of each JSON
 * answer. A token comes from the two-step OTP log-in, with the OTP read back from the server's log
 * file, whose path is given by the stub.server.log property. call reuses one lazily issued token
 * for the seed account.
 */
package cyvirel.executive

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import cyvirel.executive.models.login.response.LoginResponse
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File

/** The tests' side of the backend stand-in (stubs/server): its seed account (Asha Rao, a Cluster CR), log-in and log. */
object StubBackend {
    const val PHONE = "9876543210"
    private val client = OkHttpClient()

    /** The stand-in's log-in answer for each token handed out, which AppHost stores as OtpFragment does. */
    val logins = mutableMapOf<String, LoginResponse>()

    /** A fresh token for the seed user with mobile [phone], by the app's OTP log-in (the OTP read from the log). */
    fun token(phone: String = PHONE): String {
        // Posts the given pairs as form fields and returns only the data member of the answer. use
        // closes the response body.
        fun login(vararg fields: Pair<String, String>) = client.newCall(Request.Builder().url("https://api.workshop.example/login")
            .post(FormBody.Builder().apply { fields.forEach { add(it.first, it.second) } }.build()).build()).execute()
            .use { JsonParser.parseString(it.body!!.string()).asJsonObject.get("data") }
        // The first post, with the mobile only, makes the server log an OTP. The second post sends
        // that OTP back together with the mobile.
        login("mobile" to phone)
        val answer = Gson().fromJson(login("mobile" to phone, "otp" to lastOtp(phone)), LoginResponse::class.java)
        // Each token is remembered in logins, keyed by the token string, together with the whole
        // log-in answer it came from.
        return answer.accessToken!!.token!!.also { logins[it] = answer }
    }

    /**
     * Lazy, so the seed account logs in on the first call only and every later call shares that
     * token.
     */
    private val session by lazy { token() }

    /** The stand-in's "data" answer to [path] (GET, or POST of [form]), asked as the seed account. */
    fun call(path: String, form: Map<String, String>? = null): JsonElement {
        // Every call carries the seed session's bearer token. Passing a form turns the request
        // from a GET into a POST.
        val req = Request.Builder().url("https://api.workshop.example/$path").header("Authorization", "Bearer $session")
        form?.let { f -> req.post(FormBody.Builder().apply { f.forEach { (k, v) -> add(k, v) } }.build()) }
        return client.newCall(req.build()).execute().use { JsonParser.parseString(it.body!!.string()).asJsonObject.get("data") }
    }

    /** The last OTP the stand-in "sent" by SMS to [phone], from its log. */
    fun lastOtp(phone: String = PHONE): String =
        File(System.getProperty("stub.server.log")).readLines()
            .last { it.contains("SMS to $phone: ") }.substringAfterLast(": ").trim()
}
