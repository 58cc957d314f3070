/*
 * Two-outcome callback that ApiRequest passes to BaseActivity.enqueueWithCallback.
 */
package com.jm.joyme.network;

public interface ResponseCallback<T> {
    void onSuccess(T data);

    void onError(Throwable t);
}
