/*
 * Implements CipherCodec with triple DES. Both directions build a key from Secrets.key, an IV from
 * AppKeys.IV and a Cipher from AppKeys.CIPHER_TRANSFORMATION, then convert between plain text and
 * Base64 cipher text. Any failure is printed and returns null instead of throwing, so callers must
 * check for null.
 */
package app.sdk;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public final class TripleDesCipher implements CipherCodec {
    private static Key buildKey(String password) throws InvalidKeyException,
            NoSuchAlgorithmException, InvalidKeySpecException {

        // DESedeKeySpec uses the first 24 bytes of the string's default-charset encoding and
        // throws InvalidKeyException when there are fewer.
        DESedeKeySpec desKeySpec = new DESedeKeySpec(password.getBytes());
        SecretKeyFactory secretKeyFactory;

        secretKeyFactory = SecretKeyFactory.getInstance(AppKeys.KEY_ALGORITHM);
        return secretKeyFactory.generateSecret(desKeySpec);
    }

    @Override
    public String decrypt(String data) {
        String result = null;
        try {
            Cipher cipher = Cipher.getInstance(AppKeys.CIPHER_TRANSFORMATION);

            // Encrypt and decrypt must use the same IV bytes, or decryption fails or yields
            // different text.
            IvParameterSpec iv =new IvParameterSpec(AppKeys.IV.getBytes());

            cipher.init(Cipher.DECRYPT_MODE, buildKey(Secrets.key), iv);
            // Input is Base64 text; the decrypted bytes are read as UTF-8.
            byte[] bytes = cipher.doFinal(Base64.decode(data, Base64.DEFAULT));
            result = new String(bytes, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public String encrypt(String data) {
        String result = null;
        try {
            Cipher cipher = Cipher.getInstance(AppKeys.CIPHER_TRANSFORMATION);
            IvParameterSpec iv =new IvParameterSpec(AppKeys.IV.getBytes());

            cipher.init(Cipher.ENCRYPT_MODE, buildKey(Secrets.key), iv);
            // Plain text is encoded with the default charset while decrypt reads UTF-8; on Android
            // both are UTF-8, so the round trip matches.
            byte[] bytes = cipher.doFinal(data.getBytes());
            // Base64.DEFAULT inserts line breaks, which Base64.decode in decrypt skips.
            result = new String(Base64.encode(bytes, Base64.DEFAULT), "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
