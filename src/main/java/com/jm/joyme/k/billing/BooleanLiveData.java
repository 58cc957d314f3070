/*
 * Boolean LiveData that holds true while it has active observers and false otherwise.
 */
package com.jm.joyme.k.billing;

import androidx.lifecycle.MutableLiveData;

public class BooleanLiveData extends MutableLiveData<Boolean> {
  @Override
  protected void onActive() {
    setValue(true);
  }

  @Override
  protected void onInactive() {
    setValue(false);
  }
}
