/*
 * Builds the shared Retrofit instance lazily and rebuilds it whenever the resolved base URL
 * changes, so new service proxies target the current URL. Every call passes through
 * DecryptInterceptor.INSTANCE. Enqueued callbacks are delivered on the main thread. Bodies are
 * parsed with Gson, and service methods may return RxJava2 types.
 */
package com.jm.joyme.network;

import android.os.Handler;
import android.os.Looper;

import com.jm.joyme.MeetJoyMeApp;
import com.jm.joyme.crypto.DecryptInterceptor;
import com.joyme.chat.R;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The one Retrofit client of the app. Its base URL is the system property "joyme.api.baseUrl"
 * when set, else the string resource api_base_url.
 */
public final class ApiClient {
    private static Retrofit retrofit;
    private static String retrofitUrl;

    private ApiClient() {
    }

    public static String baseUrl() {
        String url = System.getProperty("joyme.api.baseUrl");
        return url != null ? url : MeetJoyMeApp.getAppContext().getString(R.string.api_base_url);
    }

    private static synchronized Retrofit retrofit() {
        String url = baseUrl();
        // The URL is compared with the one last built for, so a changed system property takes
        // effect on the next create call. Proxies created earlier keep the old instance.
        if (retrofit == null || !url.equals(retrofitUrl)) {
            // Posting to a main-looper Handler runs enqueue callbacks on the UI thread. The
            // LiveData setValue calls in ApiRequest rely on this.
            Handler main = new Handler(Looper.getMainLooper());
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(DecryptInterceptor.INSTANCE)
                    .build();
            retrofit = new Retrofit.Builder()
                    .baseUrl(url)
                    .client(client)
                    .callbackExecutor(main::post)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
            retrofitUrl = url;
        }
        return retrofit;
    }

    public static <T> T create(Class<T> service) {
        return retrofit().create(service);
    }

    /**
     * Equivalent to create.
     */
    public static <T> T getApi(Class<T> service) {
        return create(service);
    }
}
