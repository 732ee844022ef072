package com.minenix.utils.coding;

import android.util.Base64;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES encryption of short texts such as the hashed password sent at login, registration and
 * password reset.
 */
public class DESUtils {

    /**
     * Encrypts the UTF-8 bytes of text with DES/ECB/PKCS5Padding. DES takes an 8-byte key, and
     * the keys passed in may be longer, so only the first 8 bytes of the key's UTF-8 form are used
     * (DESKeySpec reads those); a key shorter than 8 bytes throws. The result is the cipher text
     * in Base64 on one line (no wrapping), ready to go into a form field.
     */
    public static String encryptDES(String text, String key) throws Exception {
        DESKeySpec keySpec = new DESKeySpec(key.getBytes("UTF-8"));
        Key secretKey = SecretKeyFactory.getInstance("DES").generateSecret(keySpec);
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, secretKey);
        byte[] encrypted = cipher.doFinal(text.getBytes("UTF-8"));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }
}
