/*
 * Turns a failure into a string resource id for display. Any I/O failure gives the timeout message
 * when a network connection exists and the no-internet message when none does; other throwables
 * keep the caller's default.
 */
package com.renrinex.common.utils;

import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.renrinex.R;
import com.renrinex.common.network.NetworkStateHolder;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class ErrorMessageWrapper {

    public static int getErrorMessage(@NonNull Throwable t, @StringRes int defaultMessage) {
        int translatedMsg = defaultMessage;

        if (t instanceof UnknownHostException || t instanceof IOException) {
            if (NetworkStateHolder.hasNetworkConnection()) {
                translatedMsg = R.string.connection_timeout_try_again;
            } else {
                translatedMsg = R.string.internet_unavailable;
            }
        } else if (t instanceof SocketTimeoutException) {
            translatedMsg = R.string.connection_timeout_try_again;
        }

        return translatedMsg;
    }
}
