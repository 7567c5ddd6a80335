/*
 * Contract for a reversible string transform: encrypt text, then decrypt it back.
 */
package app.sdk;

public interface CipherCodec {

    String encrypt(String plainText);

    String decrypt(String cipherText);

}
