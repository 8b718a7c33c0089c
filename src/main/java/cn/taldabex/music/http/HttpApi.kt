/*
 * Retrofit service in which each call sends a form-encoded POST and emits the parsed reply as an
 * RxJava Observable. Relative paths put the server action in the query string and resolve against
 * the client's base URL.
 */
package cn.taldabex.music.http

import cn.taldabex.music.model.AddGoodModel
import cn.taldabex.music.model.BBSNewListModel
import cn.taldabex.music.model.HomeModel
import cn.taldabex.music.model.PregnancyIndexModel
import cn.taldabex.music.model.ShareInfoModel
import io.reactivex.rxjava3.core.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface HttpApi {
    @FormUrlEncoded
    @POST("index.php?action=TopicAddGoods")
    fun getAddGood(@Field("userid") userid: String,
                   @Field("topicid") topicid: String,
                   @Field("act") act: String): Observable<AddGoodModel>

    @FormUrlEncoded
    @POST("index.php?action=GetMain")
    fun getHomeList(@Field("version") version: Int): Observable<HomeModel>

    @FormUrlEncoded
    @POST("index.php?action=GetShareInfo")
    fun getShare(@Field("from") from: String,
                 @Field("id") id: String): Observable<ShareInfoModel>

    /**
     * An absolute URL makes Retrofit ignore the base URL here, but the client's interceptors still
     * run on this request.
     */
    @FormUrlEncoded
    @POST("https://bbsapi.iwxapi.com/index.php?action=GetTWTopicList")
    fun getBBSNewsList(@Field("userid") userid: String,
                       @Field("page") page: Int): Observable<BBSNewListModel>

    @FormUrlEncoded
    @POST("index.php?action=GetRemindByDate")
    fun getTest(@Field("sDate") sDate: String,
                @Field("sCurDate") sCurDate: String): Observable<PregnancyIndexModel>
}
