/*
 * Adapts a Retrofit Callback to the ResponseCallback pair. A 2xx response passes its body to
 * onSuccess, a non-2xx response becomes a Throwable, and a transport failure goes straight to
 * onFail.
 */
package com.renrinex.common.rest;

import com.renrinex.common.debug.L;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class RestCallback<T> implements Callback<T>, ResponseCallback<T> {
    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful()) {
            L.d("Rest response success");
            // A successful response without content, such as 204, yields a null body here.
            T responseData = response.body();
            onSuccess(responseData);
        } else {
            checkErrorCode(response.code(), response.message());
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        L.d("Rest response failure");
        onFail(t);
    }

    private void checkErrorCode(int code, String message) {
        switch (code) {
            // A 401 carries the fixed text "Error code: 401"; any other code carries the HTTP
            // reason phrase, which may be empty.
            case 401:
                this.onFail(new Throwable("Error code: " + code));
                break;
            default:
                this.onFail(new Throwable(message));
        }
    }

    @Override
    public abstract void onSuccess(T data);

    @Override
    public abstract void onFail(Throwable error);
}
