/*
 * Forwards service lookups to ApiClient, which shares one Retrofit instance.
 */
package com.jm.joyme.network;

public final class RequestClient {
    private RequestClient() {
    }

    public static <T> T getApi(Class<T> service) {
        return ApiClient.getApi(service);
    }
}
