/*
 * An Rx Subscriber that routes stream errors through RestErrorUtils: a 401 goes only to
 * onUnauthorizedError, and every other error is cast to Exception for the abstract
 * onError(Exception) overload.
 */
package com.renrinex.common;

import com.renrinex.common.debug.L;

import rx.Subscriber;

public abstract class RestSubscriber<T> extends Subscriber<T> implements RestErrorCods {

    public abstract void onError(Exception e);

    @Override
    public void onError(Throwable error) {
        int errorCode = RestErrorUtils.getErrorCode(error);
        switch (errorCode) {
            case HTTP_UNAUTHORIZED_CODE:
                onUnauthorizedError();
                break;
            default:
                onError((Exception) error);
                break;
        }
    }

    /**
     * Unlike RestError's handler, this does no sign-out, and onError(Exception) is never called
     * for a 401.
     */
    private void onUnauthorizedError() {
        L.e("401 !!");
    }
}
