/*
 * Callbacks CountCacheImpl uses to deliver fetched counts or request redisplay of stored ones,
 * plus resets that commit last-seen counts.
 */
package com.jm.joyme.k.cache;

import com.jm.joyme.network.api.FCApi;
import com.jm.joyme.network.api.SpecialApi;

public interface CountListener {

    void onSpecialLoaded(final SpecialApi.SpecialCount specialCount);

    void onFcLoaded(final FCApi.FcCount fcCount);

    void refreshSpecial();

    void refreshVisitors();

    void resetMeSpecial();

    void resetSpecialMe();

    void resetVisitors();
}
