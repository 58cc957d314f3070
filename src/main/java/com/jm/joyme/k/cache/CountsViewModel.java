/*
 * Turns stored and fetched counts into display strings for four count LiveData and three badge
 * LiveData. The constructor shows stored counts at once, records them as last-seen, starts both
 * fetches and registers two event callbacks. When counts arrive, they are displayed and
 * remembered, and each badge shows the server count minus the stored count. The stored count
 * changes only when a reset method writes the remembered value back and zeroes the badge, so a
 * badge persists across fetches until reset. Callbacks may arrive on io threads, which is why
 * every update goes through postOnMain.
 */
package com.jm.joyme.k.cache;

import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

import com.jm.joyme.mypage.stats.NonNullLiveData;
import com.jm.joyme.mypage.stats.StatsViewModel;
import com.jm.joyme.im.message.MessageTabsFragment;
import com.jm.joyme.network.api.FCApi;
import com.jm.joyme.network.api.SpecialApi;
import com.jm.joyme.ui.my.MyFragment;
import com.jm.joyme.utils.EventSubscription;
import com.jm.joyme.utils.MutableIntLiveData;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

public final class CountsViewModel implements CountListener {

    private final MutableIntLiveData<Object> mySf;

    private final MutableIntLiveData<Object> peerSf;

    private final MutableIntLiveData<Object> visitors;

    private final MutableIntLiveData<Object> visitHistory;

    private final NonNullLiveData<Object> sfMeBadge;

    private final NonNullLiveData<Object> visitorBadge;

    private final NonNullLiveData<Object> mySfBadge;

    private final CountCache cache;

    // 上一次查询到的数量， 如果当前tab没有动作，那么就清空badge
    private volatile int lastSpecialMe;

    /**
     * volatile because fetch results write these on io threads while reset methods read them.
     */
    private volatile int lastVisitors;

    private volatile int lastMeSpecial;

    public CountsViewModel(StatsViewModel userTrace,
            MutableIntLiveData<Object> mySF,
            MutableIntLiveData<Object> peerSF,
            MutableIntLiveData<Object> visitors,
            MutableIntLiveData<Object> visitHistory,
            NonNullLiveData<Object> sfMeBadge,
            NonNullLiveData<Object> visitorBadge,
            NonNullLiveData<Object> mySFBadge) {
        this.mySf = mySF;
        this.peerSf = peerSF;
        this.visitors = visitors;
        this.visitHistory = visitHistory;
        this.sfMeBadge = sfMeBadge;
        this.visitorBadge = visitorBadge;
        this.mySfBadge = mySFBadge;
        this.cache = new CountCacheImpl(this);

        // Shows the stored counts right away, before any fetch returns.
        setCount(this.mySf, this.cache.getMeSpecialCount());
        setCount(this.peerSf, this.cache.getSpecialMeCount());
        setCount(this.visitors, this.cache.getVisitCount());
        setCount(this.visitHistory, this.cache.getVisitedCount());

        // Starting last-seen at the stored values means a reset before any fetch leaves the stored
        // count unchanged.
        this.lastSpecialMe = this.cache.getSpecialMeCount();
        this.lastVisitors = this.cache.getVisitCount();
        this.lastMeSpecial = this.cache.getMeSpecialCount();
        refreshBadges();
        // The callback keyed on MyFragment runs both fetches; the one keyed on MessageTabsFragment
        // runs only the special fetch.
        new EventSubscription(new Class[]{MyFragment.class}, () -> {
            cache.fetchSpecial();
            cache.fetchFc();
            return Unit.INSTANCE;
        });
        new EventSubscription(new Class[]{MessageTabsFragment.class}, () -> {
            cache.fetchSpecial();
            return Unit.INSTANCE;
        });
    }

    private final void refreshBadges() {
        cache.fetchSpecial();
        cache.fetchFc();
    }

    private final void setBadgeCount(NonNullLiveData<Object> liveData, int count) {
        // A negative delta is stored as 0 and posts no text, leaving the old badge string. For
        // example, 5 gives "+5", 120 gives "+99", and -3 posts nothing.
        liveData.setCurrent(count < 0 ? 0 : count);
        if (0 == count) {
            postOnMain(liveData, "0");
        } else if (0 < count) {
            final int rendered = count >= 99 ? 99 : count;
            postOnMain(liveData, "+" + rendered);
        }

    }

    private void setCount(MutableLiveData<Object> liveData, int count) {
        if (count == 0) {
            postOnMain(liveData, "0");
        } else if (0 < count) {
            // 1000 shows "999+", while 999 shows "999"; negative counts post nothing and keep the
            // previous text.
            final String value = count > 999 ? "999+" : String.valueOf(count);
            postOnMain(liveData, value);
        }
    }

    private <T> void postOnMain(MutableLiveData<T> liveData, T value) {
        // On the main thread, setValue applies at once; elsewhere postValue hands the value to the
        // main thread, since setValue off it would throw.
        if (Intrinsics.areEqual(Looper.getMainLooper().getThread(), Thread.currentThread())) {
            liveData.setValue(value);
        } else {
            liveData.postValue(value);
        }
    }

    @Override
    public void onSpecialLoaded(final SpecialApi.SpecialCount specialCount) {
        setCount(this.mySf, specialCount.meSpecialCount);
        setCount(this.peerSf, specialCount.specialMeCount);

        this.lastSpecialMe = specialCount.specialMeCount;
        this.lastMeSpecial = specialCount.meSpecialCount;

        // 当前的数量
        int current = this.cache.getSpecialMeCount();
        // 增量
        final int delta = specialCount.specialMeCount - current;
        // Example: stored 10, server 13 gives a delta of 3 and the badge "+3". The stored count is
        // not updated here, so the badge remains until resetSpecialMe.
        setBadgeCount(this.sfMeBadge, delta);

        // 当前的数量
        current = this.cache.getMeSpecialCount();
        // 增量
        final int delta2 = specialCount.meSpecialCount - current;
        setBadgeCount(this.mySfBadge, delta2);
    }

    @Override
    public void onFcLoaded(final FCApi.FcCount fcCount) {
        setCount(this.visitors, fcCount.visitorCount);
        setCount(this.visitHistory, fcCount.visitedCount);

        // Visited counts have no badge, so only the visitor count is remembered for reset.
        this.lastVisitors = fcCount.visitorCount;

        final int current = this.cache.getVisitCount();
        // 增量
        final int delta = fcCount.visitorCount - current;
        setBadgeCount(this.visitorBadge, delta);
    }

    @Override
    public void refreshSpecial() {
        setCount(this.mySf, this.cache.getMeSpecialCount());
        setCount(this.peerSf, this.cache.getSpecialMeCount());
    }

    @Override
    public void refreshVisitors() {
        setCount(this.visitors, this.cache.getVisitCount());
        setCount(this.visitHistory, this.cache.getVisitedCount());
    }

    @Override
    public void resetSpecialMe() {
        this.cache.setSpecialMeCount(this.lastSpecialMe);
        // postValue applies "0" later on the main thread, even when called there.
        this.sfMeBadge.postValue("0");
    }

    @Override
    public void resetMeSpecial() {
        this.cache.setMeSpecialCount(this.lastMeSpecial);
        this.mySfBadge.postValue("0");
    }

    @Override
    public void resetVisitors() {
        this.cache.setVisitCount(this.lastVisitors);
        this.visitorBadge.postValue("0");
    }
}
