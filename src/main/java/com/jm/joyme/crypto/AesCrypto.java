/*
 * Encrypts and decrypts with AES in CBC mode with PKCS5 padding, using one shared Cipher, a fixed
 * key and a fixed IV. The text methods add Base64 on top for string use. Every public method is
 * synchronized on the single INSTANCE because each call reinitializes the shared cipher before
 * doFinal, and interleaved calls could mix modes.
 */
package com.jm.joyme.crypto;

import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesCrypto {
    public static final AesCrypto INSTANCE = new AesCrypto();

    /**
     * The same IV is used for every call, so data decrypts only with this IV and the same key.
     */
    private static AlgorithmParameterSpec iv = new IvParameterSpec(new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0});

    private static Cipher cipher;

    private static SecretKeySpec keySpec;

    static {
        try {
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The UTF-8 bytes of this string form the key; AES accepts 16, 24 or 32 bytes, and any
            // other length makes cipher.init throw.
            keySpec = new SecretKeySpec("YOUR_AES_KEY_16B".getBytes(StandardCharsets.UTF_8), "AES");
        } catch (NoSuchAlgorithmException e) {
            // If either exception is caught, cipher stays null and every later call fails with
            // NullPointerException at cipher.init.
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }
    }

    private AesCrypto() {}

    public synchronized String decryptText(String cryptText) throws Exception {
        // Base64 is undone before decrypting, the reverse of encryptText's order; a wrong key or
        // corrupted input makes doFinal throw.
        byte[] bytes = Base64Codec.decoder().decode(cryptText.getBytes(StandardCharsets.UTF_8));
        byte[] decrypt = decrypt(bytes);
        return new String(decrypt, StandardCharsets.UTF_8);
    }

    public synchronized byte[] decrypt(byte[] origin) throws Exception {
        // init runs on every call, so an earlier encrypt cannot leave the shared cipher in encrypt
        // mode.
        cipher.init(Cipher.DECRYPT_MODE, keySpec, iv);

        return cipher.doFinal(origin);
    }

    public synchronized String encryptText(String plainText) throws Exception {
        byte[] bytes = plainText.getBytes(StandardCharsets.UTF_8);
        byte[] encrypt = encrypt(bytes);
        byte[] result = Base64Codec.encoder().encode(encrypt);
        return new String(result, StandardCharsets.UTF_8);
    }

    public synchronized byte[] encrypt(byte[] origin) throws Exception {
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, iv);
        return cipher.doFinal(origin);
    }
}
