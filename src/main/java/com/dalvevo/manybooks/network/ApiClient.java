/*
 * Lazily builds one Retrofit instance on the first getClient call and returns that same instance
 * on every later call. It pairs a Gson converter with an OkHttp client that logs full request and
 * response bodies and allows two seconds for connecting, reading and writing.
 */
package com.dalvevo.manybooks.network;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    // The system property "manybooks.api_url" points it at another server, such as a local stand-in.
    private static final String BASE_URL = System.getProperty("manybooks.api_url", "https://books-cms.example//cms_project/src/api/");

    /**
     * Stays null until the first getClient call; later calls reuse it, so the URL and timeouts are
     * fixed from then on.
     */
    private static Retrofit retrofit = null;

    public static Retrofit getClient() {
        if (retrofit == null) {
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);

            OkHttpClient.Builder httpClient = new OkHttpClient.Builder()
                    .addInterceptor(logging)
                    .connectTimeout(2, TimeUnit.SECONDS)
                    .readTimeout(2, TimeUnit.SECONDS)
                    .writeTimeout(2, TimeUnit.SECONDS);

            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(httpClient.build())
                    .build();
        }
        return retrofit;
    }
}
