/*
 * Builds one Retrofit client with RxJava3 call adapting, Moshi parsing, three interceptors and
 * 30-second connect and read timeouts, and exposes its HttpApi.
 */
package cn.taldabex.music.http

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory
import java.util.concurrent.TimeUnit

class HttpUtils {

    companion object {
        /**
         * The lazy delegate builds a single HttpUtils on first read, and every later read returns
         * that same HttpApi proxy.
         */
        private val httpApiDelegate = lazy { HttpUtils().httpApi }

        val httpApi: HttpApi
            get() = httpApiDelegate.value
    }

    private val retrofit: Retrofit

    val httpApi: HttpApi
        get() = retrofit.create(HttpApi::class.java)

    init {
        retrofit = Retrofit.Builder()
                .baseUrl(Host.AppURL())
                .client(initOkHttpClient())
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .addConverterFactory(MoshiConverterFactory.create())
                .build()
    }

    fun initOkHttpClient(): OkHttpClient {
        // Interceptors run in the order added, so ParamsInterceptor still sees the original URL
        // before the last one replaces it with Host.server applied to the full URL string.
        return OkHttpClient.Builder()
                .addInterceptor(ParamsInterceptor())
                .addInterceptor(JsonInterceptor())
                .addInterceptor { it.proceed(it.request().newBuilder().url(Host.server(it.request().url.toString())).build()) }
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build()
    }

}
