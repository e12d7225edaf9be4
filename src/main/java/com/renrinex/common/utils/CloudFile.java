/*
 * Downloads files over HTTP into the app cache directory, using ETags to skip unchanged content,
 * and uploads PNG images with PUT. downloadFile returns a cached copy when one exists; otherwise
 * it goes through downloadTaggedFile, which sends a conditional GET built by getHttpRequestForUrl
 * and writes the body to the target file. Downloads share one client with fixed timeouts, an HTTP
 * cache and header logging. Uploads build their own client and, on success, store the server's
 * ETag with the file path through the ETag model.
 */
package com.renrinex.common.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.renrinex.LeeoApp;
import com.renrinex.common.TaggedFile;
import com.renrinex.common.models.pojo.ETag;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

@SuppressWarnings("TryFinallyCanBeTryWithResources")
public class CloudFile {


    private static final int DEFAULT_BUFFER_SIZE = 1024 * 4;
    /**
     * HTTP cache limit in bytes: 1024 * 2 = 2048.
     */
    private static final long CACHE_SIZE = 1024 * 2;

    private static final String HEADER_ETAG = "ETag";
    /**
     * Timeouts, in seconds, for the shared download client.
     */
    public static final int CONNECTING_TIMEOUT = 20;
    public static final int READING_TIMEOUT = 60;

    private static final int NOTHING_CHANGED_STATUS_CODE = 304;
    /**
     * Created once per process when the class loads, so the app context must be ready at that
     * point for the cache directory.
     */
    private static final OkHttpClient HTTP_CLIENT = new OkHttpClient.Builder()
            .connectTimeout(CONNECTING_TIMEOUT, TimeUnit.SECONDS)
            .readTimeout(READING_TIMEOUT, TimeUnit.SECONDS)
            .cache(new Cache(LeeoApp.getAppContext().getCacheDir(), CACHE_SIZE)).addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.HEADERS)).build();

    public static Observable<File> downloadFile(@NonNull final String url, @NonNull final String fileName) {
        return downloadFile(url, null, fileName);
    }

    public static Observable<File> downloadFile(@NonNull final String url, @Nullable final String eTag, @NonNull final String fileName) {
        // The name alone decides the cache entry, so a file already there is returned without any
        // request, even when an eTag is given.
        final File file = new File(LeeoApp.getAppContext().getCacheDir(), fileName);
        if (file.exists()) {
            return Observable.just(file);
        } else {
            // Each TaggedFile is passed on as a plain File; a download that produced nothing
            // becomes an error instead of completing empty.
            return downloadTaggedFile(url, eTag, file).flatMap(new Func1<TaggedFile, Observable<File>>() {
                @Override
                public Observable<File> call(TaggedFile taggedFile) {
                    return Observable.just((File) taggedFile);
                }
            }).switchIfEmpty(Observable.<File>error(new Throwable("could load file")));
        }
    }

    public static Observable<TaggedFile> downloadTaggedFile(@NonNull final String url, @Nullable final String eTag, @NonNull final File baseFile) {
        // getHttpRequestForUrl returns null for an empty url, and Observable.just rejects null.
        // The tag is sent only while the file is there, so a 304 reply always has a file behind it.
        return Observable.just(getHttpRequestForUrl(url, baseFile.exists() ? eTag : null)).flatMap(new Func1<Request, Observable<TaggedFile>>() {
            @Override
            public Observable<TaggedFile> call(Request request) {
                try {
                    // execute blocks until the reply headers arrive, bounded by the shared
                    // timeouts.
                    final Response response = HTTP_CLIENT.newCall(request).execute();
                    // An error reply, such as 404 for an image that was never uploaded, gives no file.
                    if (!response.isSuccessful() && response.code() != NOTHING_CHANGED_STATUS_CODE) {
                        response.close();
                        return Observable.empty();
                    }
                    final InputStream urlStream = response.body().byteStream();
                    // The returned object wraps baseFile, so on a 304 reply it names the existing
                    // file and leaves it untouched.
                    TaggedFile taggedFile = new TaggedFile(baseFile);
                    // The caller's tag is kept on a 304 reply. Any successful status overwrites it
                    // with the response header and writes the body to the file.
                    taggedFile.setETag(eTag);
                    if (response.code() != NOTHING_CHANGED_STATUS_CODE) {
                        taggedFile.setETag(response.header(HEADER_ETAG));
                        // A write failure deletes the partial file and rethrows, and the outer
                        // catch turns that into an error.
                        try (FileOutputStream fout = new FileOutputStream(taggedFile)) {
                            int n = 0;
                            byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
                            while (-1 != (n = urlStream.read(buffer))) {
                                fout.write(buffer, 0, n);
                            }
                            fout.flush();
                            fout.close();
                            urlStream.close();
                        } catch (IOException e) {
                            taggedFile.delete();
                            throw e;
                        }
                    }
                    return Observable.just(taggedFile);
                } catch (IOException e) {
                    e.printStackTrace();
                    return Observable.error(new Throwable("could load file"));
                }
            }
        });
    }

    /**
     * Returns null for an empty or null url; otherwise a GET, with If-None-Match set when a tag is
     * given so the server can reply 304.
     */
    private static Request getHttpRequestForUrl(@NonNull String url, @Nullable String eTag) {
        Request result = null;
        if (!TextUtils.isEmpty(url)) {
            Request.Builder builder = new Request.Builder().url(url);
            if (eTag != null) {
                builder.addHeader("If-None-Match", eTag);
            }
            result = builder.get().build();
        }
        return result;
    }

    public static Observable<Void> uploadFile(final String etagID, final String url, final File file) {
        // The body is built from the file at call time, but OkHttp reads the file only when the
        // request is sent on subscribe.
        final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");
        final RequestBody requestBody = RequestBody.create(MEDIA_TYPE_PNG, file);
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                long len = 0;
                try {
                    // If the length can't be read, 0 is sent as the Content-Length.
                    len = requestBody.contentLength();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                Request request = new Request.Builder()
                        .url(url)
                        .put(requestBody)
                        .addHeader("Host", HttpUrl.parse(url).host())
                        .addHeader("Accept", "*/*")
                        .addHeader("Content-Type", "image/png")
                        .addHeader("Content-Length", String.valueOf(len))
                        .build();

                HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
                loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
                // Each subscription builds a fresh client that logs full bodies and uses library
                // default timeouts, not the shared ones.
                OkHttpClient okHttpClient = new OkHttpClient.Builder()
                        .addInterceptor(loggingInterceptor).build();

                Response call = null;
                try {
                    call = okHttpClient.newCall(request).execute();
                } catch (IOException e) {
                    subscriber.onError(new Throwable("Exception when calling execute on okhttpclient"));
                }

                if(call != null) {
                    boolean success = call.isSuccessful();
                    String etag = call.header("ETag");
                    call.close();

                    if (success) {
                        // Stores etagID with the server's new tag and the file's absolute path.
                        saveEtag(etagID, etag, file.getAbsolutePath());
                        // Emits a single null item, then completes.
                        subscriber.onNext(null);
                        subscriber.onCompleted();
                    } else {
                        subscriber.onError(new Throwable("http error: " + call.code()));
                    }
                }
            }
        });
    }

    private static void saveEtag(String etagID, String eTag, String fileName) {
        new ETag(etagID, eTag, fileName).save();
    }
}
