/*
 * Receives either a request's result data or the error that ended it.
 */
package com.renrinex.common.rest;

public interface ResponseCallback<T> {
    void onSuccess(T data);
    void onFail(Throwable error);
}
