/*
 * Two static methods that accept a PurchaseHelper.Callback and do nothing.
 */
package com.jm.joyme.ui.my;

public final class NoopCallbacks {
    public static void noopA(PurchaseHelper.Callback callback) {
    }

    public static void noopB(PurchaseHelper.Callback callback) {
    }
}
