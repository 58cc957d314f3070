/*
 * Both variants return a LiveData that already holds loading. Each enqueues the call the factory
 * builds on a fresh service proxy, then sets success or error once the answer arrives. The first
 * leaves envelope checking to BaseActivity.enqueueWithCallback. The second uses Retrofit's
 * callback directly and lets the caller's ErrorCheck decide.
 */
package com.jm.joyme.network;

import androidx.lifecycle.MutableLiveData;

import com.jm.joyme.network.model.ApiResponse;
import com.jm.joyme.ui.BaseActivity;

import retrofit2.Call;

/** Runs one request of a service and reports it as NetResult values on a LiveData. */
public final class ApiRequest {
    /**
     * Picks the endpoint method on the service proxy, for example s -> s.getPriceList().
     */
    public interface CallFactory<S, T> {
        Call<ApiResponse<T>> create(S service);
    }

    /**
     * Receives the body, which may be null. The null case must return true, because the success
     * branch reads body.data.
     */
    public interface ErrorCheck<T> {
        boolean isError(ApiResponse<T> response);
    }

    private ApiRequest() {
    }

    public static <S, T> MutableLiveData<NetResult<T>> request(Class<S> service, CallFactory<S, T> factory) {
        // Starting at loading lets observers show progress before any answer arrives.
        final MutableLiveData<NetResult<T>> liveData = new MutableLiveData<>(NetResult.<T>loading());
        BaseActivity.enqueueWithCallback(factory.create(ApiClient.create(service)), new ResponseCallback<T>() {
            @Override
            public void onSuccess(T data) {
                liveData.setValue(NetResult.success(data));
            }

            @Override
            public void onError(Throwable t) {
                liveData.setValue(NetResult.<T>error(t));
            }
        });
        return liveData;
    }

    /** As above, with the caller deciding which answers count as errors. */
    public static <S, T> MutableLiveData<NetResult<T>> request(Class<S> service, CallFactory<S, T> factory,
                                                              ErrorCheck<T> errorCheck) {
        final MutableLiveData<NetResult<T>> liveData = new MutableLiveData<>(NetResult.<T>loading());
        factory.create(ApiClient.create(service)).enqueue(new retrofit2.Callback<ApiResponse<T>>() {
            @Override
            public void onResponse(Call<ApiResponse<T>> call, retrofit2.Response<ApiResponse<T>> response) {
                ApiResponse<T> body = response.body();
                // A null body flagged by the check becomes an IOException. A non-null one becomes
                // an ApiException with the envelope's code and message.
                if (errorCheck.isError(body)) {
                    liveData.setValue(NetResult.<T>error(body == null
                            ? new java.io.IOException("response body is null")
                            : new ApiException(body.getErrorCode(), body.getErrorMessage())));
                } else {
                    liveData.setValue(NetResult.success(body.data));
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<T>> call, Throwable t) {
                liveData.setValue(NetResult.<T>error(t));
            }
        });
        return liveData;
    }
}
