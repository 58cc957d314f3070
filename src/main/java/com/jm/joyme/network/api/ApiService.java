package com.jm.joyme.network.api;

/** Every endpoint of the backend that has no interface of its own. */
public interface ApiService {
    /** The coin packs of the wallet and recharge pages. */
    @retrofit2.http.GET("pay/prices")
    retrofit2.Call<com.jm.joyme.network.model.ApiResponse<com.jm.joyme.ui.my.PriceList>> getPriceList();

    /** The VIP products of one type for the VIP page's cards, priced in the given currency. */
    @retrofit2.http.GET("vip/products")
    retrofit2.Call<com.jm.joyme.network.model.ApiResponse<java.util.List<com.jm.joyme.network.model.VipProduct>>> getProducts(@retrofit2.http.Query("type") String type, @retrofit2.http.Query("currency") String currency);

    /** The user's VIP status. */
    @retrofit2.http.GET("vip/status")
    retrofit2.Call<com.jm.joyme.network.model.ApiResponse<com.jm.joyme.network.model.VipStatus>> getVipStatus();

    /** The user's recharge coupon (amount 0: none). */
    @retrofit2.http.GET("coupon/info")
    retrofit2.Call<com.jm.joyme.network.model.ApiResponse<com.jm.joyme.network.model.CouponInfo>> getCouponInfo();

    /** The user's billing privilege (new user, double coins, paid). */
    @retrofit2.http.GET("billing/status")
    retrofit2.Call<com.jm.joyme.network.model.ApiResponse<com.jm.joyme.mypage.stats.UserPrivilege>> getBillingStatus();

    /** The store goods to offer and the store currency, kept for the pay pages. */
    @retrofit2.http.GET("goods/prefetch")
    retrofit2.Call<com.jm.joyme.network.model.ApiResponse<com.jm.joyme.network.model.GoodsInfo>> getGoods();

    /** Stores a file (Base64 data) under key in the storage stand-in; answers its URL. */
    @retrofit2.http.FormUrlEncoded
    @retrofit2.http.POST("s3/upload")
    retrofit2.Call<com.jm.joyme.network.model.ApiResponse<String>> uploadFile(@retrofit2.http.Field("key") String key, @retrofit2.http.Field("data") String data);

    /** Another user's public profile (name, avatar, country). */
    @retrofit2.http.GET("user/info")
    retrofit2.Call<com.jm.joyme.network.model.ApiResponse<com.jm.joyme.network.user.UserInfo>> getUserInfo(@retrofit2.http.Query("userId") String userId);

    /** The nearby users, nearest first. */
    @retrofit2.http.GET("nearby/list")
    retrofit2.Call<com.jm.joyme.network.model.ApiResponse<java.util.List<com.jm.joyme.network.model.NearbyItem>>> getNearbyList();

    /** Extra info of each listed conversation peer (comma-joined ids): id to a JSON text. */
    @retrofit2.http.GET("im/conversation/extras")
    retrofit2.Call<com.jm.joyme.network.model.ApiResponse<java.util.HashMap<String, String>>> getConversationExtras(@retrofit2.http.Query("userIds") String userIds);

    /** The users who liked me, newest first. */
    @retrofit2.http.GET("like/me/list")
    retrofit2.Call<com.jm.joyme.network.model.ApiResponse<java.util.List<com.jm.joyme.network.model.LikeMeUser>>> getLikeMeList();

    /** Signs in (stand-in sign-in: by device id) and answers the user with its flags. */
    @retrofit2.http.FormUrlEncoded
    @retrofit2.http.POST("user/login")
    retrofit2.Call<com.jm.joyme.network.model.ApiResponse<com.jm.joyme.network.user.UserManager.User>> login(@retrofit2.http.Field("deviceId") String deviceId);

    /** The signed-in user again, with its current flags. */
    @retrofit2.http.GET("user/me")
    retrofit2.Call<com.jm.joyme.network.model.ApiResponse<com.jm.joyme.network.user.UserManager.User>> getLoginUser(@retrofit2.http.Query("userId") String userId);

    /** The babies I have called, whole (no paging). */
    @retrofit2.http.GET("baby/called")
    retrofit2.Call<com.jm.joyme.network.model.ApiResponse<java.util.List<com.jm.joyme.network.model.BabyInfo>>> getCalledList();

    /** The babies of the video feed, in page order. */
    @retrofit2.http.GET("feed/list")
    retrofit2.Call<com.jm.joyme.network.model.ApiResponse<java.util.List<com.jm.joyme.network.bean.BabyInfo2>>> getFeedList();

    /** The charm rank list, best first. */
    @retrofit2.http.GET("rank/list")
    retrofit2.Call<com.jm.joyme.network.model.ApiResponse<java.util.List<com.jm.joyme.network.model.RankItem>>> getRankList();

}
