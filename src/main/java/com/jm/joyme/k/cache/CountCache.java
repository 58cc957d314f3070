/*
 * Contract for stored counts and the fetches that refresh them; visited count is read-only here.
 */
package com.jm.joyme.k.cache;

public interface CountCache {

    void fetchFc();

    void fetchSpecial();

    int getMeSpecialCount();

    int getSpecialMeCount();

    int getVisitCount();

    int getVisitedCount();

    void setMeSpecialCount(final int count);

    void setSpecialMeCount(final int count);

    void setVisitCount(final int count);
}
