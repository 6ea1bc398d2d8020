/*
 * Builds Retrofit API clients that parse JSON with Gson, support coroutine call adapters, and send
 * requests through an OkHttp client which logs full bodies and, when a stored token exists, adds
 * bearer and version headers. create picks the base URL from the stored language setting unless a
 * caller passes one, then builds a fresh client for that call.
 */
package cyvirel.executive.network

import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import cyvirel.executive.App
import cyvirel.executive.utils.AppENUM
import cyvirel.executiveutils.AppStorePreferences
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

object NetworkBuilder {

    /**
     * A new Retrofit and OkHttp client is built on every call, so settings read from
     * sharedPreferences reflect their values at that moment; the default baseUrl is computed only
     * when the caller omits it.
     */
    fun <T> create(apiType: Class<T>, sharedPreferences: AppStorePreferences, baseUrl: String = checkOtherCountry(sharedPreferences)): T {
        val retrofit =
            Retrofit.Builder().baseUrl(baseUrl).client(
                gmHttpClient(sharedPreferences)
            ).addCallAdapterFactory(CoroutineCallAdapterFactory())
                .addConverterFactory(GsonConverterFactory.create()).build()
        return retrofit.create(apiType)
    }

    private fun gmHttpClient(sharedPreferences: AppStorePreferences): OkHttpClient {
        val clientBuilder: OkHttpClient.Builder =
            OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
        val logging = HttpLoggingInterceptor()
        logging.level = HttpLoggingInterceptor.Level.BODY
        logging.redactHeader("Authorization")
        clientBuilder.addInterceptor(logging)
        val TOKEN = sharedPreferences.getString(App.applicationContext(), "Authorization")
        // The token is read once and captured by the interceptor, so a later change only applies
        // to services created afterwards; with an empty token neither header is added.
        if (TOKEN.length > 0) {
            clientBuilder.addInterceptor { chain ->
                val original = chain.request()
                // Request customization: add request headers
                val requestBuilder: Request.Builder = original.newBuilder()
                    .header("Authorization", String.format("%s %s", "Bearer", TOKEN))
                    .header("Version", "1.26.1")

                val request: Request = requestBuilder.build()
                chain.proceed(request)
            }
        }
        return clientBuilder.build()
    }


    /**
     * A case-insensitive match against AppENUM.MALAYSIA selects the first host; any other value
     * selects the default host.
     */
    private fun checkOtherCountry(sharedPreferences: AppStorePreferences): String {
        return if (sharedPreferences.getString(
                App.applicationContext(),
                "language"
            ).equals(AppENUM.MALAYSIA, true)
        ) {
            "https://mly.api.workshop.example/"
        } else {
            "https://api.workshop.example/"
        }
    }
}
