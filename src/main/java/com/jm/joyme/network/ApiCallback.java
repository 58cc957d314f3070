/*
 * Adapts an Rx Observer to two overridable hooks; subscription and completion are ignored, so a
 * subclass overrides only onResult and onFailure.
 */
package com.jm.joyme.network;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/** An Rx observer of one request: onNext hands on to onResult, onError to onFailure. */
public class ApiCallback<T> implements Observer<T> {
    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
        onResult(t);
    }

    @Override
    public void onError(Throwable e) {
        onFailure(e);
    }

    @Override
    public void onComplete() {
    }

    /**
     * Empty by default, so a subclass that overrides neither hook drops the value.
     */
    public void onResult(T t) {
    }

    public void onFailure(Throwable t) {
    }
}
