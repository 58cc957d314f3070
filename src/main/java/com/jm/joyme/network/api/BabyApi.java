package com.jm.joyme.network.api;

import com.jm.joyme.network.model.ApiResponse;
import com.jm.joyme.network.model.BabyInfo;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/** The baby list of the home's baby tab. */
public interface BabyApi {

    /** One page of babies, page 0 first; an empty page means there are no more. */
    @GET("baby/list")
    Call<ApiResponse<List<BabyInfo>>> getBabyList(@Query("page") int page);
}
