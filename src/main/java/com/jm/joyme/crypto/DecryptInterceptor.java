package com.jm.joyme.crypto;

import h.a0;
import h.b0;
import h.i0;
import h.j0;

import java.io.IOException;

public final class DecryptInterceptor implements a0 {
    public static final DecryptInterceptor INSTANCE =  new DecryptInterceptor();
    private DecryptInterceptor(){

    }

    @Override
    public i0 a(a0.a chain) throws IOException {
        i0 response = chain.d(chain.b());
        if (response.z()) {
            try {
                j0 originBody = response.a();
                b0 mediaType = originBody != null ? originBody.t() : null;
                if (originBody != null && mediaType != null) {
                    String body = originBody.J();
                    String decryptText = AesCrypto.INSTANCE.decryptText(body);
                    j0 modified =
                            j0.w(mediaType, decryptText);
                    return response.J()
                            .b(modified).c();
                }
                return response;
            } catch (Exception e) {
                // falls through to the decrypt error below
            }

        }
        throw new IOException("decrypt error" + response.j());
    }


}
