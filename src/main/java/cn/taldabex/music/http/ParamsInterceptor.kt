/*
 * Adds common parameters to each outgoing request. GET requests get two fixed query pairs. Form
 * POSTs are rebuilt with their own fields, then the stored location and due date, then the channel
 * name. Other methods and non-form POST bodies go through unchanged.
 */
package cn.taldabex.music.http

import cn.taldabex.music.ui.old.framework.library.data.DataSave
import cn.taldabex.music.utils.Util
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.Response

class ParamsInterceptor : Interceptor {


    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val builder = request.newBuilder()

        // 拓展自己的参数/参数合并
        val urlBuilder = request.url.newBuilder()
        // GET方法
        if ("GET" == request.method) {
            urlBuilder
                    .addEncodedQueryParameter("source", "app")
                    .addEncodedQueryParameter("__os", "android")
            builder.url(urlBuilder.build())
        } else if ("POST" == request.method) {
            // Post方法
            val bodyBuilder = FormBody.Builder()
            val body = request.body

            // Only a FormBody can be copied pair by pair; a JSON or multipart POST keeps its body
            // and gains nothing.
            if (body is FormBody) {
                for (i in 0 until body.size) {
                    // addEncoded 不对参数进行编码处理
                    bodyBuilder.addEncoded(body.encodedName(i), body.encodedValue(i))
                }

                val dataSave = DataSave.getDataSave()
                val sDueDate = dataSave.Load_String("bithdayText")
                val province = dataSave.Load_Int("province")
                val city = dataSave.Load_Int("city")
                // The four location fields are sent only together, so a stored province of 0 drops
                // them all; e.g. province 11 and city 1101 add nPro=11 and nCity=1101.
                if (province != 0) {
                    bodyBuilder.addEncoded("nPro", province.toString())
                    bodyBuilder.addEncoded("nCity", city.toString())
                    bodyBuilder.addEncoded("sDueDate", sDueDate)
                    bodyBuilder.addEncoded("nOS", "0")
                }

                val channel = Util.getChannel()
                bodyBuilder.addEncoded("Channel", channel)
                builder.post(bodyBuilder.build())
            }
        }

        val newRequest = builder.build()
        return chain.proceed(newRequest)
    }
}
