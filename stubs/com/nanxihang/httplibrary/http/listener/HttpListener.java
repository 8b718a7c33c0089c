// Stand-in (stubs/) for HttpListener of the com.nanxihang.httplibrary http helpers, which no
// registry serves. cn.taldabex.music.http.LoadObserver implements it and hands each result on.
package com.nanxihang.httplibrary.http.listener;

import com.nanxihang.httplibrary.http.exception.ApiException;

/**
 * Receives the outcome of a request: the parsed result, or the failure.
 */
public interface HttpListener<T> {

    void onNetSuccess(T data);

    void onNetError(ApiException e);
}
