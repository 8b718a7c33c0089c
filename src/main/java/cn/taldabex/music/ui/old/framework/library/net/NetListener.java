/*
 * Receives either a request's typed result or the error ending it.
 */
package cn.taldabex.music.ui.old.framework.library.net;

public interface NetListener<T> {

    public void onNetSuccess(T data);

    public void onNetError(Throwable e);

}
