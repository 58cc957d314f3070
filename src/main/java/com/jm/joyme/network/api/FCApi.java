/*
 * Retrofit declarations for footprint counts and lists. The count comes back as an Observable for
 * Rx chains, and the lists as Calls to enqueue.
 */
package com.jm.joyme.network.api;

import com.jm.joyme.network.model.ApiResponse;

import java.util.List;

import io.reactivex.Observable;
import retrofit2.Call;
import retrofit2.http.GET;

/**
 * Footprints: who visited me and whom I visited.
 */
public interface FCApi {

    /** Both counts: my visitors and the users I visited. */
    @GET("fc/count")
    Observable<ApiResponse<FcCount>> getFcCount();

    /** The users who visited my profile. */
    @GET("fc/visitors")
    Call<ApiResponse<List<VisitInfo>>> getVisitorList();

    /** The users whose profile I visited. */
    @GET("fc/visited")
    Call<ApiResponse<List<VisitInfo>>> getVisitHistory();

    /**
     * Filled by Gson from fields of the same names; a missing count reads 0.
     */
    final class FcCount {
        /** How many users visited me. */
        public int visitorCount;
        /** How many users I visited. */
        public int visitedCount;
    }

    /** One row of a visit list. */
    final class VisitInfo {
        /**
         * Gson fills these from JSON keys of the same names; any of them may be null.
         */
        public String userId;
        public String nickName;
        public String avatar;
        public String address;
        /** Time of the visit, in milliseconds. */
        public long visitTime;
    }
}
