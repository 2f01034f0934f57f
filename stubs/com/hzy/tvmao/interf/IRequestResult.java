/*
 * Stand-in for the Kookong infrared SDK (a vendor's infrared code cloud, not rebuilt): only the
 * members the app calls.
 */
package com.hzy.tvmao.interf;

/** The answer of a Kookong request, given on the main thread. */
public interface IRequestResult<T> {
    void onSuccess(String tag, T result);

    void onFail(Integer code, String errorMsg);
}
