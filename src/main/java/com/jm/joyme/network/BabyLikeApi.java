/*
 * Posts a form-encoded like for one baby id through the shared client. Beyond a warning log the
 * result is ignored, and callers get no callback.
 */
package com.jm.joyme.network;

import android.util.Log;

import com.jm.joyme.network.model.ApiResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/** Sends a like for a baby of the feed. Fire and forget: the outcome is only logged. */
public final class BabyLikeApi {
    private static final String TAG = "BabyLikeApi";

    public interface Service {
        @FormUrlEncoded
        @POST("baby/like")
        Call<ApiResponse<Object>> like(@Field("babyId") long babyId);
    }

    private BabyLikeApi() {
    }

    public static void like(long babyId) {
        ApiClient.create(Service.class).like(babyId).enqueue(new Callback<ApiResponse<Object>>() {
            @Override
            public void onResponse(Call<ApiResponse<Object>> call, Response<ApiResponse<Object>> response) {
                ApiResponse<Object> body = response.body();
                // Two cases are logged as not accepted: a null body, which Retrofit gives for a
                // non-2xx or empty answer, and an envelope whose isSuccess is false. Nothing is
                // retried.
                if (body == null || !body.isSuccess()) {
                    Log.w(TAG, "like " + babyId + " not accepted");
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<Object>> call, Throwable t) {
                // Transport failures such as no network, a timeout or a cancel log the throwable.
                Log.w(TAG, "like " + babyId + " failed", t);
            }
        });
    }
}
