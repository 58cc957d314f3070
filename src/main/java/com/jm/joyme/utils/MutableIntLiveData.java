/*
 * Seeds its value through MutableLiveData's constructor, so the first observer receives it at
 * once.
 */
package com.jm.joyme.utils;

import androidx.lifecycle.MutableLiveData;

/** A MutableLiveData that holds a value from the start. */
public class MutableIntLiveData<T> extends MutableLiveData<T> {
    public MutableIntLiveData(T value) {
        super(value);
    }
}
