package com.renrinex.common.rest;

import com.renrinex.LeeoApp;
import com.renrinex.R;

import java.io.IOException;
import java.net.UnknownHostException;

import rx.Observer;

/**
 * Abstract {@link RestObserver} able to seamlessly handle networks errors.
 */
public abstract class RestObserver<T> implements Observer<T> {

    private final String noConnectionMessage;

    /**
     * The message is read from resources when the observer is built, so the application context
     * must already exist by then.
     */
    public RestObserver() {
        noConnectionMessage = LeeoApp.getAppContext().getString(R.string.internet_unavailable);
    }

    /**
     * Notified about an error instead of the a normal {@link #onError(Throwable)} method.
     * @param error Any error that is thrown.
     */
    public abstract void onRestError(final Throwable error);

    /**
     * Since it's possible no internet or bad host and this masks it to a {@link IOException} we simple
     * change it what we'd like to show. This could also be used to pre-process other error if needed
     * but to keep the contract we simply invoke {@link #onRestError(Throwable)}
     */
    @Override
    public void onError(Throwable e) {
        // UnknownHostException is a subclass of IOException, so the second check alone covers
        // both. The original error is kept as the cause of the one carrying the new message.
        if(e instanceof UnknownHostException || e instanceof IOException) {
            e = new IOException(noConnectionMessage, e);
        }

        onRestError(e);
    }

}
