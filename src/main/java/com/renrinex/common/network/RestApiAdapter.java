/*
 * Builds a single Retrofit instance lazily on the first getAdapter call, guarded by synchronized
 * so concurrent first calls create only one. It uses an OkHttp client that logs headers, an RxJava
 * call adapter so service methods may return Observables, and a Gson converter that reads only
 * exposed fields. Every service made through createService shares this client and base URL.
 */
package com.renrinex.common.network;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.renrinex.LeeoApp;
import com.renrinex.R;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the REST services. The base URL is the rest_api_base_url setting, unless the system
 * property renrinex.rest.url overrides it. Only fields marked with Expose go to and from JSON.
 */
public class RestApiAdapter {

    private static final String BASE_URL_PROPERTY = "renrinex.rest.url";

    private static RestApiAdapter adapter;

    private final Retrofit retrofit;

    private RestApiAdapter(String baseUrl) {
        // A model field without @Expose stays at its default when parsed through these services,
        // even if the JSON carries its key.
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.HEADERS))
                .build();
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
    }

    public static synchronized RestApiAdapter getAdapter() {
        if (adapter == null) {
            // Needs LeeoApp.onCreate to have set the context first. The system property is read
            // only here, so changing it after the first call has no effect.
            String defaultUrl = LeeoApp.getAppContext().getString(R.string.rest_api_base_url);
            adapter = new RestApiAdapter(System.getProperty(BASE_URL_PROPERTY, defaultUrl));
        }
        return adapter;
    }

    public <T> T createService(Class<T> service) {
        return retrofit.create(service);
    }
}
