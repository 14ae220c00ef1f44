/*
 * Provides two uses of AES/CBC with PKCS5 padding, plus RSA encryption. getDefault derives a
 * 128-bit key with PBKDF2 and keeps it with the given IV. encrypt and decrypt then use that pair
 * to turn UTF-8 text into Base64 and back. The static aesEncrypt, aesDecrypt and rsaEncrypt take
 * their keys and algorithm names on each call and keep no state.
 */
package com.talnebex.manmamanam.content.common;

import android.util.Base64;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES for values kept on the device (a key derived from a pass phrase and a salt) and the AES and
 * RSA primitives of the chat socket's own encryption.
 */
public class Encryption
{
    private static final String CIPHER = "AES/CBC/PKCS5Padding";
    /**
     * The number of PBKDF2 rounds. Changing this or the key length derives a different key, and
     * text encrypted before could no longer be decrypted.
     */
    private static final int ITERATIONS = 1000;

    private final SecretKeySpec key;
    /**
     * Used for every encrypt and decrypt call on this instance; decrypt needs the same bytes that
     * encrypt used.
     */
    private final byte[] iv;

    private Encryption(SecretKeySpec key, byte[] iv)
    {
        this.key = key;
        this.iv = iv;
    }

    /**
     * Null when the key cannot be derived.
     */
    public static Encryption getDefault(String key, String salt, byte[] iv)
    {
        try
        {
            // The salt is taken as its UTF-8 bytes, and the 128-bit output length gives a 16-byte
            // key, so AES runs as AES-128.
            PBEKeySpec spec = new PBEKeySpec(key.toCharArray(), salt.getBytes("UTF-8"), ITERATIONS, 128);
            byte[] raw = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
            return new Encryption(new SecretKeySpec(raw, "AES"), iv);
        }
        catch (Exception e)
        {
            // Any failure, including a null key or salt, gives null, so callers must check the
            // result before use.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The result is Base64 text.
     */
    public String encrypt(String data) throws Exception
    {
        Cipher cipher = Cipher.getInstance(CIPHER);
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
        // Padding rounds up to 16-byte blocks: "hello" is 5 bytes, encrypts to 16 and encodes as
        // 24 Base64 characters. NO_WRAP keeps the text on one line.
        return Base64.encodeToString(cipher.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    public String decrypt(String data) throws Exception
    {
        Cipher cipher = Cipher.getInstance(CIPHER);
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
        // A wrong key or IV usually fails the padding check and throws, instead of returning
        // garbled text.
        return new String(cipher.doFinal(Base64.decode(data, Base64.NO_WRAP)), "UTF-8");
    }

    public static byte[] aesEncrypt(byte[] data, byte[] iv, byte[] key, String keyAlgorithm, String cipherAlgorithm) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException
    {
        return aes(Cipher.ENCRYPT_MODE, data, iv, key, keyAlgorithm, cipherAlgorithm);
    }

    public static byte[] aesDecrypt(byte[] data, byte[] iv, byte[] key, String keyAlgorithm, String cipherAlgorithm) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException
    {
        return aes(Cipher.DECRYPT_MODE, data, iv, key, keyAlgorithm, cipherAlgorithm);
    }

    private static byte[] aes(int mode, byte[] data, byte[] iv, byte[] key, String keyAlgorithm, String cipherAlgorithm) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException
    {
        // A new Cipher is made on each call, since a Cipher object holds its mode, key and IV.
        Cipher cipher = Cipher.getInstance(cipherAlgorithm);
        try
        {
            cipher.init(mode, new SecretKeySpec(key, keyAlgorithm), new IvParameterSpec(iv));
        }
        catch (InvalidAlgorithmParameterException e)
        {
            // Parameter errors, such as an IV of the wrong length, are rethrown as
            // InvalidKeyException, so callers only handle the exception types declared above.
            throw new InvalidKeyException(e);
        }
        return cipher.doFinal(data);
    }

    /**
     * The modulus and exponent are Base64 big-endian unsigned integers.
     */
    public static byte[] rsaEncrypt(byte[] data, String modulus, String exponent, String algorithm) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException, InvalidKeySpecException
    {
        // Signum 1 reads the bytes as a positive number even when the first bit is set: a single
        // byte 0x80 is 128, not -128.
        BigInteger n = new BigInteger(1, Base64.decode(modulus, Base64.DEFAULT));
        BigInteger e = new BigInteger(1, Base64.decode(exponent, Base64.DEFAULT));
        PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(n, e));
        Cipher cipher = Cipher.getInstance(algorithm);
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // The input must fit the key: with PKCS#1 v1.5 padding and a 2048-bit modulus, at most 245
        // bytes can be encrypted.
        return cipher.doFinal(data);
    }
}
