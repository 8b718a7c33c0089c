// Stand-in (stubs/) for ApiException of the com.nanxihang.httplibrary http helpers, which no
// registry serves. Written from its callers: cn.taldabex.music.http.LoadObserver builds one for
// each failure (message and code) and the screens show getMsg().
package com.nanxihang.httplibrary.http.exception;

/**
 * A failed request: a message to show and a code telling the kind of failure.
 */
public class ApiException extends Exception {

    private final String msg;
    private final int code;

    public ApiException(String msg, int code) {
        super(msg);
        this.msg = msg;
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public int getCode() {
        return code;
    }
}
