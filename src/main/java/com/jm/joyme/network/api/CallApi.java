package com.jm.joyme.network.api;

import com.jm.joyme.network.model.AcceptResponse;
import com.jm.joyme.network.model.ApiResponse;
import com.jm.joyme.network.model.CallBackground;
import com.jm.joyme.network.model.CallResponse;
import com.jm.joyme.network.model.ChatTime;

import io.reactivex.Observable;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/** The video call endpoints. */
public interface CallApi {
    /** Starts a call to peerId; a success creates the chat and answers its id. */
    @FormUrlEncoded
    @POST("call/start")
    Observable<CallResponse> startCall(@Field("peerId") long peerId, @Field("preFrom") String preFrom,
                                       @Field("fromPage") String fromPage, @Field("mode") String mode);

    /** Accepts the incoming call of chatId. */
    @FormUrlEncoded
    @POST("call/accept")
    Observable<AcceptResponse> acceptCall(@Field("chatId") String chatId);

    /** The caller reports that the peer accepted and the chat is connected. */
    @FormUrlEncoded
    @POST("call/connected")
    Observable<ApiResponse<Object>> reportConnected(@Field("chatId") String chatId);

    /** How long a time-limited call with peerId may run. */
    @GET("call/chatTime")
    Call<ApiResponse<ChatTime>> getChatTime(@Query("peerId") long peerId);

    /** What the calling page shows behind peerId. */
    @GET("call/background")
    Call<ApiResponse<CallBackground>> getCallBackground(@Query("peerId") long peerId);
}
