/*
 * Adapts a RequestListener to the ResponseCallback that enqueueWithCallback takes. Success data is
 * forwarded as is, and onError maps to onFailure. listener must not be null, since both paths call
 * it.
 */
package com.jm.joyme.ui;

import com.jm.joyme.network.RequestListener;
import com.jm.joyme.network.ResponseCallback;
import com.jm.joyme.network.model.ApiResponse;

import retrofit2.Call;

/** enqueueWithCallback for a RequestListener. */
public final class Requests {
    private Requests() {
    }

    public static <T> void enqueue(Call<ApiResponse<T>> call, final RequestListener<T> listener) {
        BaseActivity.enqueueWithCallback(call, new ResponseCallback<T>() {
            @Override
            public void onSuccess(T data) {
                listener.onSuccess(data);
            }

            @Override
            public void onError(Throwable t) {
                listener.onFailure(t);
            }
        });
    }
}
