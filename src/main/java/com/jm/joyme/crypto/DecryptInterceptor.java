/*
 * Decrypts every successful HTTP response body with AesCrypto and replaces it with the plaintext
 * under the same content type. An unsuccessful status or any decryption failure becomes an
 * IOException carrying the status code.
 */
package com.jm.joyme.crypto;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;

public final class DecryptInterceptor implements Interceptor {
    public static final DecryptInterceptor INSTANCE =  new DecryptInterceptor();
    private DecryptInterceptor(){

    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        if (response.isSuccessful()) {
            try {
                ResponseBody originBody = response.body();
                MediaType mediaType = originBody != null ? originBody.contentType() : null;
                if (originBody != null && mediaType != null) {
                    // string() reads and closes the body, so only the rebuilt response can be
                    // returned from here on.
                    String body = originBody.string();
                    String decryptText = AesCrypto.INSTANCE.decryptText(body);
                    ResponseBody modified =
                            ResponseBody.create(mediaType, decryptText);
                    return response.newBuilder()
                            .body(modified).build();
                }
                // A body with no content type passes through undecrypted.
                return response;
            } catch (Exception e) {
                // falls through to the decrypt error below
            }

        }
        // Reached for non-2xx statuses and for any caught exception; a 404 gives the message
        // "decrypt error404".
        throw new IOException("decrypt error" + response.code());
    }


}
