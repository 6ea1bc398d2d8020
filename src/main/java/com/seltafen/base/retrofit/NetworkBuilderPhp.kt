/*
 * Builds Retrofit API clients whose base URL and headers come from stored preferences. create
 * picks the host through checkOtherCountry, builds the OkHttp client through gmHttpClient, and
 * adds coroutine and Gson support. Both preferences are read once per create call, so a client
 * made before a token or language is saved keeps the old settings.
 */
package com.seltafen.base.retrofit

import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import cyvirel.executive.App
import cyvirel.executive.utils.AppENUM
import cyvirel.executiveutils.AppStorePreferences
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object NetworkBuilderPhp {

    fun <T> create(apiType: Class<T>, sharedPreferences: AppStorePreferences): T {
        return Retrofit.Builder().baseUrl(checkOtherCountry(sharedPreferences))
            .client(gmHttpClient(sharedPreferences)).addCallAdapterFactory(CoroutineCallAdapterFactory()).addConverterFactory(GsonConverterFactory.create()).build()
            .create(apiType)
    }

    private fun gmHttpClient(appStorePreferences: AppStorePreferences): OkHttpClient {
        // All three timeouts are 500 seconds, and failed connections are retried.
        val builder = OkHttpClient.Builder().connectTimeout(500, TimeUnit.SECONDS).writeTimeout(500, TimeUnit.SECONDS).readTimeout(500, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
        val logging = HttpLoggingInterceptor()
        logging.level = HttpLoggingInterceptor.Level.BODY
        // Added before the token interceptor, so the logged requests lack the Authorization and
        // Version headers that it adds.
        builder.addInterceptor(logging)
        val token = appStorePreferences.getString(App.applicationContext(), "Authorization")
        // With no stored token, requests go out without Authorization or Version headers.
        if (token?.isNotEmpty() == true) {
            class TokenInterceptor() : Interceptor {

                override fun intercept(chain: Interceptor.Chain): Response {
                    val request = chain.request()
                    // header replaces any existing value, so a stored token abc yields the header
                    // Authorization: Bearer abc.
                    val requestBuilder = request.newBuilder().header("Authorization", String.format("%s %s", "Bearer", token))
                        .header("Version", "1.26.1")
                    val newRequest = requestBuilder.build()
                    return chain.proceed(newRequest)
                }


            }
            builder.addInterceptor(TokenInterceptor())
        }

        return builder.build()
    }

    private fun checkOtherCountry(appStorePreferences: AppStorePreferences): String {
        // Case-insensitive match; a missing language falls through to the default host.
        if (appStorePreferences.getString(App.applicationContext(), "language").equals(AppENUM.MALAYSIA,true))
        {
            // Malaysian users are served by the regional backend
            return "https://mly.backend.example/"
        }
        return "https://backend.example/"
    }
}
