/*
 * Retrofit declarations for special follows. The count and follow come back as Observables, and
 * the lists and delete as Calls. SpecialInfo bases equality on babyId alone, so a list or set can
 * find or remove a row by that id whatever its other fields hold.
 */
package com.jm.joyme.network.api;

import com.jm.joyme.network.bean.BaseResultBean;
import com.jm.joyme.network.model.ApiResponse;

import java.util.List;

import io.reactivex.Observable;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * Special follows ("collects"): the users I follow, the users who follow me, their counts, follow
 * back and batch delete.
 */
public interface SpecialApi {

    /** Both counts: users I follow and users who follow me. */
    @GET("special/count")
    Observable<ApiResponse<SpecialCount>> getSpecialCount();

    /** The users I follow. */
    @GET("special/me/list")
    Call<ApiResponse<List<SpecialInfo>>> getMeCollectList();

    /** The users who follow me. */
    @GET("special/who/list")
    Call<ApiResponse<List<SpecialInfo>>> getWhoCollectList();

    /** Follows a user back. */
    @FormUrlEncoded
    @POST("special/follow")
    Observable<BaseResultBean> follow(@Field("userId") String userId);

    /** Removes the listed babies (comma-joined ids) from my list; the answer has no data. */
    @SuppressWarnings("rawtypes")
    @FormUrlEncoded
    @POST("special/delete")
    Call<ApiResponse> deleteCollects(@Field("babyIds") String babyIds);

    /**
     * Gson-filled counts; a missing field reads 0.
     */
    final class SpecialCount {
        /** How many users I follow. */
        public int meSpecialCount;
        /** How many users follow me. */
        public int specialMeCount;
    }

    /** One row of a collect list. Two rows are equal when they carry the same babyId. */
    final class SpecialInfo {
        /**
         * The row's identity: equals and hashCode use only this field.
         */
        public String babyId;
        public String userId;
        public String nickName;
        public String avatar;
        public String address;
        /** 1 when both follow each other. */
        public int followStatus;

        /**
         * Never returns null; a missing avatar becomes an empty string.
         */
        public String iconUrl() {
            return avatar == null ? "" : avatar;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof SpecialInfo)) {
                return false;
            }
            String other = ((SpecialInfo) o).babyId;
            // Two rows whose babyId is null are equal; null against a non-null id is not.
            return babyId == null ? other == null : babyId.equals(other);
        }

        @Override
        public int hashCode() {
            // Matches equals: a null id hashes to 0, any other id to its string hash.
            return babyId == null ? 0 : babyId.hashCode();
        }
    }
}
