/*
 * Builds Retrofit service implementations against one fixed base URL, using Deferred call adapters
 * and Gson conversion. Each create call builds a new OkHttpClient, which reads the stored token
 * once at that moment, so a service created before a token is saved never sends it.
 */
package cyvirel.executive.api

import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory

import cyvirel.executive.App
import cyvirel.executiveutils.AppStorePreferences

import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object NetworkBuilderIndia {
    /**
     * apiType must be an interface such as IGarageRepo.
     */
    fun <T> create(apiType: Class<T>, sharedPreferences: AppStorePreferences):T{

        return Retrofit.Builder()
            .baseUrl("https://api.service.example/")
            .client(gmHttpClient(sharedPreferences))
            .addCallAdapterFactory(CoroutineCallAdapterFactory())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(apiType)
    }


    private fun gmHttpClient(sharedPreferences: AppStorePreferences): OkHttpClient {

        // The 500-second limits apply separately to connecting, writing and reading.
        val builder=OkHttpClient
            .Builder()
            .connectTimeout(500L, TimeUnit.SECONDS)
            .writeTimeout(500L, TimeUnit.SECONDS)
            .readTimeout(500L, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
        val logger= HttpLoggingInterceptor()
        logger.level = HttpLoggingInterceptor.Level.BODY

        builder.addInterceptor(logger)

        val token = sharedPreferences.getString(App.applicationContext(), "Authorization")
        // When the token is empty the interceptor is skipped, so requests carry neither the
        // Authorization header nor the Version header.
        if(token.isNotEmpty()){
            builder.addInterceptor(object:Interceptor{
                override fun intercept(chain: Interceptor.Chain): Response {
                    // header() replaces any existing header with the same name, giving
                    // Authorization: Bearer followed by the token.
                    val newRequest =
                        chain.request().newBuilder()
                            .header("Authorization", String.format("%s %s", "Bearer", token))
                            .header("Version","1.26.1")

                    return chain.proceed(newRequest.build())
                }
            })
        }
        return builder.build()
    }
}
