package com.jm.joyme.mypage.stats;

import androidx.lifecycle.MutableLiveData;

import kotlin.jvm.internal.Intrinsics;

public final class NonNullLiveData<T> extends MutableLiveData<T> {

    // Own copy of the value, kept apart from the LiveData value and guarded by this object's lock.
    private volatile T value;

    /**
     * A null initial value is rejected by throwing. getCurrent reflects only this value and
     * setCurrent, never setValue or postValue.
     */
    public NonNullLiveData(T value) {
        super(value);
        if (value == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        this.value = value;
    }

    public final synchronized T getCurrent() {
        return value;
    }

    public final synchronized void setCurrent(T value) {
        this.value = value;
    }
}
