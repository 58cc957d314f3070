/*
 * Holds a loading flag in a ViewModel so it survives configuration changes. The BooleanLiveData is
 * private and exposed only as read-only LiveData<Boolean>, so observers can watch it but not set
 * it.
 */
package com.jm.joyme.ui;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.jm.joyme.k.billing.BooleanLiveData;

public class StatusViewModel extends ViewModel {

    private BooleanLiveData loadingState = new BooleanLiveData();


    public LiveData<Boolean> getLoadingState() {
        return loadingState;
    }
}
