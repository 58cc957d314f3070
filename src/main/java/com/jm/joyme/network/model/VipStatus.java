/*
 * Carries the VIP flag and expiry. expireTime starts at -1, so an object built without an expiry
 * reads as having none.
 */
package com.jm.joyme.network.model;

/** The user's VIP state: expireTime in epoch milliseconds, -1 when there is none. */
public class VipStatus {
    public boolean vip;
    public long expireTime = -1;

    public boolean isVip() {
        return vip;
    }

    public long getExpireTime() {
        return expireTime;
    }
}
