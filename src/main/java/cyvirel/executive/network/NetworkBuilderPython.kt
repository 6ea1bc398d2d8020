/*
 * Creates Retrofit API clients like NetworkBuilder, but the base URL always comes from the stored
 * language setting and the client's connect, write and read timeouts are each 500 seconds. Each
 * create call builds a new OkHttp client that logs full bodies, redacts the Authorization header
 * in logs and, for a non-empty stored token, adds bearer and version headers.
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

object NetworkBuilderPython {

    fun <T> create(apiType: Class<T>, sharedPreferences: AppStorePreferences): T {
        val retrofit =
            Retrofit.Builder().baseUrl(checkOtherCountry(sharedPreferences)).client(
                gmHttpClient(sharedPreferences)
            ).addCallAdapterFactory(CoroutineCallAdapterFactory())
                .addConverterFactory(GsonConverterFactory.create()).build()
        return retrofit.create(apiType)
    }

    private fun gmHttpClient(sharedPreferences: AppStorePreferences): OkHttpClient {
        // All three timeouts are 500 seconds, against 30, 30 and 60 in NetworkBuilder, so slow
        // calls through this client wait far longer before failing.
        val clientBuilder: OkHttpClient.Builder =
            OkHttpClient.Builder().connectTimeout(500, TimeUnit.SECONDS)
                .writeTimeout(500, TimeUnit.SECONDS).readTimeout(500, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
        val logging = HttpLoggingInterceptor()
        logging.level = HttpLoggingInterceptor.Level.BODY
        logging.redactHeader("Authorization")
        // Interceptors run in the order added, so this logger sees each request before the
        // header-adding interceptor below changes it.
        clientBuilder.addInterceptor(logging)
        val TOKEN = sharedPreferences.getString(App.applicationContext(), "Authorization")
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
     * Returns the first host when the stored language equals AppENUM.MALAYSIA ignoring case,
     * otherwise the default host.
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
