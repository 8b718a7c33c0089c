/*
 * Rewrites every response body so that empty JSON arrays become null before Moshi parses them.
 */
package cn.taldabex.music.http

import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

class JsonInterceptor : Interceptor {
    /**
     * Quoted strings, escapes included, match as whole tokens, so brackets inside a string
     * survive; e.g. {"a":[],"b":"[]"} becomes {"a":null,"b":"[]"}.
     */
    private val stringOrEmptyArray = Regex("\"(?:\\\\.|[^\"\\\\])*\"|\\[\\]")

    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        val responseBody = response.body

        // empty JSON arrays are turned into null
        return response.newBuilder()
                .body(responseBody?.string()?.replace(stringOrEmptyArray) { if (it.value == "[]") "null" else it.value }?.let {
                    it.toResponseBody(responseBody?.contentType())
                })
                .build()
    }
}
