/*
 * Declares one Retrofit GET to the relative path vip/info, whose reply is parsed into the common
 * envelope holding a VipInfo.
 */
package com.jm.joyme.network.service;

import com.jm.joyme.network.model.ApiResponse;
import com.jm.joyme.network.model.VipInfo;

import retrofit2.Call;
import retrofit2.http.GET;

/** The VIP offer of the signed-in user. */
public interface VipInfoService {
    @GET("vip/info")
    Call<ApiResponse<VipInfo>> getVipInfo();
}
