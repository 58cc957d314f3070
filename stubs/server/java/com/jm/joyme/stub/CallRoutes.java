/*
 * STAND-IN: the backend's video-call endpoints (start, accept, connected, chat time, calling
 * background) and the user-info endpoint, served from stub/call.json. Start-call checks the peer's
 * status (online, away: rings by push, offline, busy), the user's daily call limit and talk time
 * (free seconds plus coins at pricePerMinute), then creates a chat; accept answers from the chat's
 * state and the user's talk time. The data's user has no coins, so calls are short of balance
 * until a test gives coins or free seconds.
 */
package com.jm.joyme.stub;

import com.google.gson.JsonObject;

final class CallRoutes {
    static final int CODE_PEER_OFFLINE = 2001;
    static final int CODE_PEER_BUSY = 2002;
    static final int CODE_BALANCE_NOT_ENOUGH = 2003;
    static final int CODE_CALL_LIMITED = 2004;
    static final int CODE_CALL_ENDED = 2005;

    private CallRoutes() {
    }

    static void register(StubServer s) {
        s.route("/call/start", req -> {
            JsonObject data = s.data("call.json");
            synchronized (data) {
                String peerId = req.param("peerId");
                JsonObject peer = peer(data, peerId);
                String status = peer.get("status").getAsString();
                if ("offline".equals(status)) {
                    throw new StubServer.Failure(CODE_PEER_OFFLINE, "peer offline");
                }
                if ("busy".equals(status)) {
                    throw new StubServer.Failure(CODE_PEER_BUSY, "peer busy");
                }
                JsonObject user = data.getAsJsonObject("user");
                if (user.get("callsToday").getAsInt() >= user.get("dailyCallLimit").getAsInt()) {
                    throw new StubServer.Failure(CODE_CALL_LIMITED, "call limit reached");
                }
                long remain = remainMillis(data);
                if (remain <= 0 && !user.get("host").getAsBoolean()) {
                    throw new StubServer.Failure(CODE_BALANCE_NOT_ENOUGH, "balance not enough");
                }
                int n = data.get("nextChatId").getAsInt();
                data.addProperty("nextChatId", n + 1);
                String chatId = "chat-" + n;
                JsonObject chat = new JsonObject();
                chat.addProperty("caller", user.get("userId").getAsString());
                chat.addProperty("callee", peerId);
                chat.addProperty("state", "calling");
                chat.addProperty("mode", req.param("mode"));
                chat.addProperty("fromPage", req.param("fromPage"));
                data.getAsJsonObject("chats").add(chatId, chat);
                user.addProperty("callsToday", user.get("callsToday").getAsInt() + 1);
                JsonObject answer = new JsonObject();
                answer.addProperty("chatId", chatId);
                answer.addProperty("ready", "online".equals(status) ? 1 : 0);
                answer.addProperty("status", "online".equals(status) ? "online" : "offline");
                answer.addProperty("remainTime", remain);
                return answer;
            }
        });
        s.route("/call/accept", req -> {
            JsonObject data = s.data("call.json");
            synchronized (data) {
                JsonObject chat = chat(data, req.param("chatId"));
                if (!"calling".equals(chat.get("state").getAsString())) {
                    throw new StubServer.Failure(CODE_CALL_ENDED, "the call is over");
                }
                long remain = remainMillis(data);
                if (remain <= 0 && !data.getAsJsonObject("user").get("host").getAsBoolean()) {
                    throw new StubServer.Failure(CODE_BALANCE_NOT_ENOUGH, "balance not enough");
                }
                chat.addProperty("state", "connected");
                JsonObject answer = new JsonObject();
                answer.addProperty("remainTime", remain);
                return answer;
            }
        });
        s.route("/call/connected", req -> {
            JsonObject data = s.data("call.json");
            synchronized (data) {
                JsonObject chat = chat(data, req.param("chatId"));
                String state = chat.get("state").getAsString();
                if (!"calling".equals(state) && !"connected".equals(state)) {
                    throw new StubServer.Failure(CODE_CALL_ENDED, "the call is over");
                }
                chat.addProperty("state", "connected");
                return new JsonObject();
            }
        });
        s.route("/call/chatTime", req -> {
            JsonObject data = s.data("call.json");
            synchronized (data) {
                peer(data, req.param("peerId"));
                JsonObject answer = new JsonObject();
                answer.addProperty("remainTime", Math.max(0L, remainMillis(data)));
                return answer;
            }
        });
        s.route("/call/background", req -> {
            JsonObject data = s.data("call.json");
            synchronized (data) {
                JsonObject bg = peer(data, req.param("peerId")).getAsJsonObject("background");
                return bg != null ? bg.deepCopy() : new JsonObject();
            }
        });
        s.route("/user/info", req -> {
            JsonObject data = s.data("call.json");
            synchronized (data) {
                String userId = req.param("userId");
                JsonObject peer = peer(data, userId);
                JsonObject info = new JsonObject();
                info.addProperty("userId", userId);
                info.add("nickname", peer.get("nickname"));
                info.add("avatar", peer.get("avatar"));
                info.add("country", peer.get("country"));
                return info;
            }
        });
    }

    private static JsonObject peer(JsonObject data, String peerId) throws StubServer.Failure {
        JsonObject peers = data.getAsJsonObject("peers");
        if (peerId == null || !peers.has(peerId)) {
            throw new StubServer.Failure(404, "no such user");
        }
        return peers.getAsJsonObject(peerId);
    }

    private static JsonObject chat(JsonObject data, String chatId) throws StubServer.Failure {
        JsonObject chats = data.getAsJsonObject("chats");
        if (chatId == null || !chats.has(chatId)) {
            throw new StubServer.Failure(CODE_CALL_ENDED, "no such chat");
        }
        return chats.getAsJsonObject(chatId);
    }

    /** The user's talk time: free seconds plus what the coins buy at the price per minute. */
    private static long remainMillis(JsonObject data) {
        JsonObject user = data.getAsJsonObject("user");
        long price = data.get("pricePerMinute").getAsLong();
        long coins = user.get("coins").getAsLong();
        long fromCoins = price > 0 ? coins * 60_000L / price : 0L;
        return user.get("freeSeconds").getAsLong() * 1000L + fromCoins;
    }
}
