/*
 * STAND-IN: the backend's VIP, billing, coupon and coin price endpoints and the S3 storage
 * stand-in, served from stub/vip.json. The user is not VIP and has no paid purchase.
 */
package com.jm.joyme.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Base64;

final class VipRoutes {
    private static final byte[] PNG_SIGNATURE = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'};

    private VipRoutes() {
    }

    static void register(StubServer s) {
        // The products of the asked type only; an unknown type answers an empty list.
        s.route("/vip/products", req -> {
            String type = req.param("type");
            JsonArray out = new JsonArray();
            synchronized (s.data("vip.json")) {
                for (JsonElement e : data(s).getAsJsonArray("products")) {
                    if (type != null && type.equals(e.getAsJsonObject().get("productType").getAsString())) {
                        out.add(e.deepCopy());
                    }
                }
            }
            return out;
        });
        s.route("/vip/status", req -> copy(s, "vipStatus"));
        s.route("/vip/info", req -> copy(s, "vipInfo"));
        s.route("/coupon/info", req -> copy(s, "coupon"));
        s.route("/billing/status", req -> copy(s, "billingStatus"));
        s.route("/pay/prices", req -> {
            JsonObject list = new JsonObject();
            synchronized (s.data("vip.json")) {
                list.add("prices", data(s).getAsJsonArray("coinPrices").deepCopy());
            }
            return list;
        });
        s.route("/goods/prefetch", req -> copy(s, "goods"));
        // Stores a PNG under its key; answers the URL it is kept at.
        s.route("/s3/upload", req -> {
            String key = req.param("key");
            String encoded = req.param("data");
            if (key == null || key.isEmpty() || encoded == null || encoded.isEmpty()) {
                throw new StubServer.Failure(1, "key or data missing");
            }
            byte[] bytes;
            try {
                bytes = Base64.getDecoder().decode(encoded);
            } catch (IllegalArgumentException e) {
                throw new StubServer.Failure(2, "data is not Base64");
            }
            if (bytes.length < PNG_SIGNATURE.length) {
                throw new StubServer.Failure(3, "data is not a PNG");
            }
            for (int i = 0; i < PNG_SIGNATURE.length; i++) {
                if (bytes[i] != PNG_SIGNATURE[i]) {
                    throw new StubServer.Failure(3, "data is not a PNG");
                }
            }
            synchronized (s.data("vip.json")) {
                data(s).getAsJsonObject("uploads").addProperty(key, encoded);
            }
            return s.baseUrl() + "s3" + (key.startsWith("/") ? key : "/" + key);
        });
    }

    private static JsonObject data(StubServer s) {
        return s.data("vip.json");
    }

    private static JsonElement copy(StubServer s, String name) {
        synchronized (s.data("vip.json")) {
            return data(s).get(name).deepCopy();
        }
    }
}
