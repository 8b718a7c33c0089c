/*
 * Supplies a reusable transformer, applied through compose, that subscribes upstream work on
 * RxJava's io scheduler and delivers its results on the Android main thread.
 */
package cn.taldabex.music.http;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.ObservableTransformer;
import io.reactivex.rxjava3.schedulers.Schedulers;

@SuppressWarnings("all")
public abstract class RxSchedulersHelper {
    public static <T> ObservableTransformer<T, T> io_main() {
        return observable -> observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
