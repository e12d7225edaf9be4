/*
 * Streaming download endpoint where the caller supplies the whole path, unescaped since encoded is
 * true, and an explicit Host header. The body is not buffered, so the caller must read and close
 * it.
 */
package com.renrinex.common.rest;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.Streaming;

import rx.Observable;

public interface AmazonFileDownloader {

    @Streaming
    @GET("{url}")
    @Headers({
            "Accept: */*",
    })
    Observable<ResponseBody> download(@Header("Host") String host, @Path(value = "url", encoded = true) String fileUrl);
}
