package com.jm.joyme.ui.fedbaby;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Activity-wide page state. babyIdLiveData holds the id of the page in front, and hiddenLiveData
 * says whether playback is hidden.
 */
public final class VpViewModel extends ViewModel {
   private MutableLiveData<Long> babyIdLiveData = new MutableLiveData<>();
   private MutableLiveData<Boolean> hiddenLiveData = new MutableLiveData<>();

   public final MutableLiveData<Long> getBabyIdLiveData() {
      return this.babyIdLiveData;
   }

   public final MutableLiveData<Boolean> getHiddenLiveData() {
      return this.hiddenLiveData;
   }
}
