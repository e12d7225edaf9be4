/*
 * Turns an error of any type into an int code that RestError and RestSubscriber branch on.
 */
package com.renrinex.common;

import android.text.TextUtils;

import retrofit2.adapter.rxjava.HttpException;

class RestErrorUtils implements RestErrorCods {

    /**
     * Returns the status of an HttpException, 401 for another Throwable whose message contains
     * "401", and NO_REST_ERROR (0) otherwise, null included; e.g. a message "HTTP 401" yields 401,
     * "timeout" yields 0.
     */
    static <T> int getErrorCode(T error) {
        int errorCode = NO_REST_ERROR;
        if (error instanceof HttpException) {
            HttpException restError = (HttpException) error;
            errorCode = restError.code();
        } else if (error instanceof Throwable) {
            // Other errors are treated as unauthorized when their message mentions the 401 code
            String message = ((Throwable) error).getMessage();
            if (!TextUtils.isEmpty(message) && message.contains(String.valueOf(HTTP_UNAUTHORIZED_CODE))) {
                errorCode = HTTP_UNAUTHORIZED_CODE;
            }
        }
        return errorCode;
    }
}
