/*
 * Stores four integer counts in one preference file through PrefInt delegates and fetches fresh
 * counts from two server endpoints. Each fetch is guarded by its own AtomicBoolean, so at most one
 * request of each kind is in flight. Results go to the CountListener: onSpecialLoaded or
 * onFcLoaded with server data, or refreshSpecial or refreshVisitors to redisplay stored counts
 * when the response fails or has no data. Subscriptions observe on the io scheduler, so listener
 * callbacks run off the main thread.
 */
package com.jm.joyme.k.cache;

import com.jm.joyme.network.ApiCallback;
import com.jm.joyme.network.RequestClient;
import com.jm.joyme.network.api.FCApi;
import com.jm.joyme.network.api.SpecialApi;
import com.jm.joyme.network.model.ApiResponse;
import com.jm.joyme.utils.preference.PrefInt;
import com.jm.joyme.utils.preference.PrefsFactory;

import io.reactivex.schedulers.Schedulers;

import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import java.util.concurrent.atomic.AtomicBoolean;

public final class CountCacheImpl implements CountCache {

    // 委托属性对应的元数据，传给PrefInt
    static final KProperty[] PROPERTIES;

    /**
     * Receives every fetch outcome, always on an io scheduler thread.
     */
    private final CountListener controller;

    /**
     * True while a special-count request is in flight; cleared only in onError or onComplete.
     */
    private final AtomicBoolean specialRequesting;

    /**
     * True while a visitor-count request is in flight; cleared only in onError or onComplete.
     */
    private final AtomicBoolean fcRequesting;

    private final PrefInt meSpecialCache;

    private final PrefInt specialMeCache;

    private final PrefInt visitedCache;

    private final PrefInt visitCache;

    static {
        // Array order is lastMeSpecialCache, lastSpecialMeCache, lastVisitCache, lastVisitedCache
        // at indices 0 to 3; each accessor below passes one of these indices to its PrefInt.
        final KProperty[] properties = new KProperty[4];
        final PropertyReference1Impl meSpecial = new PropertyReference1Impl(
                Reflection.getOrCreateKotlinClass(CountCacheImpl.class), "lastMeSpecialCache", "getLastMeSpecialCache()I");
        Reflection.property1(meSpecial);
        properties[0] = meSpecial;
        final PropertyReference1Impl specialMe = new PropertyReference1Impl(
                Reflection.getOrCreateKotlinClass(CountCacheImpl.class), "lastSpecialMeCache", "getLastSpecialMeCache()I");
        Reflection.property1(specialMe);
        properties[1] = specialMe;
        final PropertyReference1Impl visit = new PropertyReference1Impl(
                Reflection.getOrCreateKotlinClass(CountCacheImpl.class), "lastVisitCache", "getLastVisitCache()I");
        Reflection.property1(visit);
        properties[2] = visit;
        final PropertyReference1Impl visited = new PropertyReference1Impl(
                Reflection.getOrCreateKotlinClass(CountCacheImpl.class), "lastVisitedCache", "getLastVisitedCache()I");
        Reflection.property1(visited);
        properties[3] = visited;
        PROPERTIES = properties;
    }

    public CountCacheImpl(CountListener controller) {
        this.controller = controller;
        this.specialRequesting = new AtomicBoolean(false);
        this.fcRequesting = new AtomicBoolean(false);

        // All four counts share this preference file and differ only by key; each reads 0 until
        // first written.
        final String name = "sp_utlc";

        this.meSpecialCache = new PrefInt("msc", 0, PrefsFactory.create(name));

        this.specialMeCache = new PrefInt("smc", 0, PrefsFactory.create(name));

        this.visitedCache = new PrefInt("vstedc", 0, PrefsFactory.create(name));

        this.visitCache = new PrefInt("vstc", 0, PrefsFactory.create(name));
    }


    @Override
    public int getVisitCount() {
        return this.visitCache.getValue(this, PROPERTIES[3]);
    }

    @Override
    public void setVisitCount(final int count) {
        this.visitCache.setValue(this, PROPERTIES[3], count);
    }

    @Override
    public int getVisitedCount() {
        return this.visitedCache.getValue(this, PROPERTIES[2]);
    }

    @Override
    public int getMeSpecialCount() {
        return this.meSpecialCache.getValue(this, PROPERTIES[0]);
    }

    @Override
    public void setMeSpecialCount(final int count) {
        this.meSpecialCache.setValue(this, PROPERTIES[0], count);
    }

    @Override
    public int getSpecialMeCount() {
        return this.specialMeCache.getValue(this, PROPERTIES[1]);
    }

    @Override
    public void setSpecialMeCount(final int count) {
        this.specialMeCache.setValue(this, PROPERTIES[1], count);
    }

    @Override
    public void fetchSpecial() {
        // 正在查询，就直接return吧
        if (this.specialRequesting.compareAndSet(false, true)) {
            final SpecialApi api = RequestClient.getApi(SpecialApi.class);
            api.getSpecialCount()
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(new ApiCallback<ApiResponse<SpecialApi.SpecialCount>>() {
                        @Override
                        public void onNext(ApiResponse<SpecialApi.SpecialCount> it) {
                            // Success with non-null data hands the counts over; a failed or empty
                            // response falls back to redisplaying stored counts. The guard flag
                            // stays set until onComplete.
                            if (it.isSuccess()) {
                                final SpecialApi.SpecialCount specialCount = it.data;
                                if (null != specialCount) {
                                    controller.onSpecialLoaded(specialCount);
                                    return;
                                }
                            }
                            controller.refreshSpecial();
                        }

                        @Override
                        public void onError(Throwable e) {
                            // On error, stored counts are redisplayed and the guard is released so
                            // the next call can fetch again.
                            controller.refreshSpecial();
                            specialRequesting.set(false);
                        }

                        @Override
                        public void onComplete() {
                            specialRequesting.set(false);
                        }
                    });
        }
    }

    @Override
    public void fetchFc() {
        // 正在查询, 直接return 就可以了
        if (this.fcRequesting.compareAndSet(false, true)) {
            final FCApi api = RequestClient.getApi(FCApi.class);
            api.getFcCount()
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(new ApiCallback<ApiResponse<FCApi.FcCount>>() {
                        @Override
                        public void onNext(ApiResponse<FCApi.FcCount> it) {
                            // Success with non-null data goes to onFcLoaded; otherwise stored
                            // visitor counts are redisplayed.
                            if (it.isSuccess()) {
                                final FCApi.FcCount fcCount = it.data;
                                if (null != fcCount) {
                                    controller.onFcLoaded(fcCount);
                                    return;
                                }
                            }
                            controller.refreshVisitors();
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Falls back to stored visitor counts and releases the guard for the
                            // next call.
                            controller.refreshVisitors();
                            fcRequesting.set(false);
                        }

                        @Override
                        public void onComplete() {
                            fcRequesting.set(false);
                        }
                    });
        }

    }
}
