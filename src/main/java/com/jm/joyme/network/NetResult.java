/*
 * An immutable value in one of three statuses. The factories fill only the field that fits the
 * status, so data is null unless SUCCESS and error is null unless ERROR. The static helpers accept
 * null and treat it as neither success nor error.
 */
package com.jm.joyme.network;

import android.util.Log;

import androidx.lifecycle.LiveData;

/** The state of one request as a LiveData value: loading, then success with data or error. */
public class NetResult<T> {
    public enum Status { LOADING, SUCCESS, ERROR }

    private final Status status;
    private final T data;
    private final Throwable error;

    private NetResult(Status status, T data, Throwable error) {
        this.status = status;
        this.data = data;
        this.error = error;
    }

    public static <T> NetResult<T> loading() {
        return new NetResult<>(Status.LOADING, null, null);
    }

    public static <T> NetResult<T> success(T data) {
        return new NetResult<>(Status.SUCCESS, data, null);
    }

    public static <T> NetResult<T> error(Throwable error) {
        return new NetResult<>(Status.ERROR, null, error);
    }

    public Status getStatus() {
        return status;
    }

    public T getData() {
        return data;
    }

    public Throwable getError() {
        return error;
    }

    public static boolean isSuccess(NetResult<?> result) {
        return result != null && result.status == Status.SUCCESS;
    }

    public static boolean isError(NetResult<?> result) {
        return result != null && result.status == Status.ERROR;
    }

    public static boolean isComplete(NetResult<?> result) {
        // Null counts as not complete, the same as LOADING.
        return result != null && result.status != Status.LOADING;
    }

    public static <T> T latestData(LiveData<NetResult<T>> liveData) {
        NetResult<T> result = liveData.getValue();
        // Null both when the LiveData has no value yet and when the current result is loading or
        // error.
        return result != null ? result.data : null;
    }

    public static void reportError(NetResult<?> result) {
        if (isError(result)) {
            // Only ERROR results are logged; anything else, including null, is ignored.
            Log.w("NetResult", "request failed", result.error);
        }
    }
}
