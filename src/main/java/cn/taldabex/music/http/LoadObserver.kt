/*
 * Base RxJava observer for the HTTP calls: it forwards each value to onNetSuccess and turns any
 * failure into an ApiException passed to onNetError. When built with a Context, it also posts show
 * and dismiss messages to a ProgressDialogHandler around the request. The no-argument constructor
 * leaves the handler null, so those posts do nothing.
 */
package cn.taldabex.music.http

import android.content.Context
import cn.taldabex.music.ui.old.customview.AppProgressDialog
import com.google.gson.JsonParseException
import com.nanxihang.httplibrary.http.ProgressDialogHandler
import com.nanxihang.httplibrary.http.exception.ApiException
import com.nanxihang.httplibrary.http.listener.HttpListener
import com.squareup.moshi.JsonDataException
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import org.json.JSONException
import retrofit2.HttpException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.text.ParseException

abstract class LoadObserver<T : Any> : HttpListener<T>, Observer<T> {

    // 是否需要弹框
    private var mIsDialog: Boolean = false
    // 相应框 handler
    private var mProgressDialogHandler: ProgressDialogHandler? = null

    constructor()

    /**
     * 构造方法
     *
     * @param mContext         上下文，用于处理弹框显示
     */
    constructor(mContext: Context) : this() {
        this.mIsDialog = true
        mProgressDialogHandler = ProgressDialogHandler(AppProgressDialog(mContext))
    }

    /**
     * This runs when the subscription starts, so the dialog appears before any reply arrives.
     */
    override fun onSubscribe(d: Disposable) {
        if (mIsDialog) {
            showProgressDialog()
        }
    }

    /**
     * Retrofit's Observable emits a single body, so this runs once per request, before onComplete.
     */
    override fun onNext(t: T) {
        onNetSuccess(t)
    }

    /**
     * The dialog is dismissed here whatever the dialog setting, because RxJava never calls
     * onComplete after onError.
     */
    override fun onError(e: Throwable) {
        e.toString()
        dismissProgressDialog()
        // Failures map by type: parse errors become code 100; connection, DNS or timeout failures
        // become 200; non-2xx HTTP replies become 300. An ApiException passes through unchanged,
        // and anything else gets 400.
        if (e is JsonParseException
                || e is JSONException
                || e is ParseException
                || e is JsonDataException) {
            onNetError(ApiException("数据错误", 100))
        } else if (e is ConnectException
                || e is UnknownHostException
                || e is SocketTimeoutException) {
            onNetError(ApiException("网络连接失败", 200))
        } else if (e is HttpException) {
            onNetError(ApiException("服务器异常", 300))
        } else if (e is ApiException) {
            onNetError(e)
        } else {
            onNetError(ApiException("未知错误", 400))
        }
    }

    override fun onComplete() {
        if (mIsDialog) {
            dismissProgressDialog()
        }
    }

    /**
     * 显示 ProgressDialog
     */
    fun showProgressDialog() {
        if (mProgressDialogHandler != null) {
            mProgressDialogHandler?.obtainMessage(1)
                    ?.sendToTarget()
        }
    }

    /**
     * 关闭 ProgressDialog
     */
    fun dismissProgressDialog() {
        if (mProgressDialogHandler != null) {
            mProgressDialogHandler?.obtainMessage(2)
                    ?.sendToTarget()
        }
    }
}
