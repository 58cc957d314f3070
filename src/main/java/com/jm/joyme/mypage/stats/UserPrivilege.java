/*
 * Holds user privilege flags that Gson fills from the JSON keys newer, double and paid. isNewUser
 * returns the newer flag of BillingManager's local status, or false when there is no status.
 */
package com.jm.joyme.mypage.stats;

import com.google.gson.annotations.SerializedName;
import com.jm.joyme.k.billing.BillingManager;

public class UserPrivilege {

    @SerializedName("newer")
    public boolean newer = false;

    @SerializedName("double")
    public boolean isDouble = false;

    @SerializedName("paid")
    public boolean paid = false;

    public boolean hasExtraFlag = false;

    public static boolean isNewUser() {
        UserPrivilege status = BillingManager.getInstance().getLocalStatus();
        return status != null && status.newer;
    }
}
