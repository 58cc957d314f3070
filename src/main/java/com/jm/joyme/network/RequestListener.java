/*
 * Two-outcome callback: data on success, the throwable on failure.
 */
package com.jm.joyme.network;

public interface RequestListener<T> {
    void onSuccess(T data);

    void onFailure(Throwable t);
}
