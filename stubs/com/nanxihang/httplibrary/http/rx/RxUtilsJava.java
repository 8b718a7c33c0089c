// Stand-in (stubs/) for RxUtilsJava of the com.nanxihang.httplibrary http helpers, which no
// registry serves. The home and pregnancy tabs compose their requests with ioMain() and end them
// with autoDisposable(this).
package com.nanxihang.httplibrary.http.rx;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import autodispose2.AutoDispose;
import autodispose2.ObservableSubscribeProxy;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.ObservableConverter;
import io.reactivex.rxjava3.core.ObservableTransformer;
import io.reactivex.rxjava3.schedulers.Schedulers;

public final class RxUtilsJava {

    private RxUtilsJava() {
    }

    /**
     * The request runs on the io pool; its results arrive on the Android main thread.
     */
    public static <T> ObservableTransformer<T, T> ioMain() {
        return upstream -> upstream.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Disposes the subscription when the owner is destroyed, so no result reaches a dead screen.
     */
    public static <T> ObservableConverter<T, ObservableSubscribeProxy<T>> autoDisposable(LifecycleOwner owner) {
        return AutoDispose.autoDisposable(
                AndroidLifecycleScopeProvider.from(owner, Lifecycle.Event.ON_DESTROY));
    }
}
