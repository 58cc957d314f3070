package com.jm.joyme.network.api;

import com.jm.joyme.mypage.stats.UserPrivilege;
import com.jm.joyme.network.bean.FedBabyInfo;
import com.jm.joyme.network.model.ApiResponse;
import com.jm.joyme.network.model.BabyInfo;
import com.jm.joyme.network.model.CouponInfo;
import com.jm.joyme.network.model.GoodsInfo;
import com.jm.joyme.network.model.LikeMeUser;
import com.jm.joyme.network.model.NearbyItem;
import com.jm.joyme.network.model.RankItem;
import com.jm.joyme.network.model.VipProduct;
import com.jm.joyme.network.model.VipStatus;
import com.jm.joyme.network.user.UserInfo;
import com.jm.joyme.network.user.UserManager;
import com.jm.joyme.ui.my.PriceList;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/** Every endpoint of the backend that has no interface of its own. */
public interface ApiService {
    /** The coin packs of the wallet and recharge pages. */
    @GET("pay/prices")
    Call<ApiResponse<PriceList>> getPriceList();

    /** The VIP products of one type for the VIP page's cards, priced in the given currency. */
    @GET("vip/products")
    Call<ApiResponse<List<VipProduct>>> getProducts(@Query("type") String type, @Query("currency") String currency);

    /** The user's VIP status. */
    @GET("vip/status")
    Call<ApiResponse<VipStatus>> getVipStatus();

    /** The user's recharge coupon (amount 0: none). */
    @GET("coupon/info")
    Call<ApiResponse<CouponInfo>> getCouponInfo();

    /** The user's billing privilege (new user, double coins, paid). */
    @GET("billing/status")
    Call<ApiResponse<UserPrivilege>> getBillingStatus();

    /** The store goods to offer and the store currency, kept for the pay pages. */
    @GET("goods/prefetch")
    Call<ApiResponse<GoodsInfo>> getGoods();

    /** Stores a file (Base64 data) under key in the storage stand-in; answers its URL. */
    @FormUrlEncoded
    @POST("s3/upload")
    Call<ApiResponse<String>> uploadFile(@Field("key") String key, @Field("data") String data);

    /** Another user's public profile (name, avatar, country). */
    @GET("user/info")
    Call<ApiResponse<UserInfo>> getUserInfo(@Query("userId") String userId);

    /** The nearby users, nearest first. */
    @GET("nearby/list")
    Call<ApiResponse<List<NearbyItem>>> getNearbyList();

    /** Extra info of each listed conversation peer (comma-joined ids): id to a JSON text. */
    @GET("im/conversation/extras")
    Call<ApiResponse<HashMap<String, String>>> getConversationExtras(@Query("userIds") String userIds);

    /** The users who liked me, newest first. */
    @GET("like/me/list")
    Call<ApiResponse<List<LikeMeUser>>> getLikeMeList();

    /** Signs in (stand-in sign-in: by device id) and answers the user with its flags. */
    @FormUrlEncoded
    @POST("user/login")
    Call<ApiResponse<UserManager.User>> login(@Field("deviceId") String deviceId);

    /** The signed-in user again, with its current flags. */
    @GET("user/me")
    Call<ApiResponse<UserManager.User>> getLoginUser(@Query("userId") String userId);

    /** The babies I have called, whole (no paging). */
    @GET("baby/called")
    Call<ApiResponse<List<BabyInfo>>> getCalledList();

    /** The babies of the video feed, in page order. */
    @GET("feed/list")
    Call<ApiResponse<List<FedBabyInfo>>> getFeedList();

    /** The charm rank list, best first. */
    @GET("rank/list")
    Call<ApiResponse<List<RankItem>>> getRankList();
}
