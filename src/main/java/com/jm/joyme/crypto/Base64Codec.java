/*
 * Thin accessors for java.util.Base64's basic coders, which use the standard alphabet with no line
 * separators.
 */
package com.jm.joyme.crypto;

import java.util.Base64;

/** The Base64 coders AesCrypto uses for its cipher text. */
public final class Base64Codec {
    private Base64Codec() {
    }

    public static Base64.Decoder decoder() {
        return Base64.getDecoder();
    }

    public static Base64.Encoder encoder() {
        return Base64.getEncoder();
    }
}
