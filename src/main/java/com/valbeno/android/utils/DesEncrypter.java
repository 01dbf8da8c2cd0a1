/*
 * Encrypts or decrypts a whole stream with a key derived from a password under PBEWithMD5AndDES.
 * The constructor derives one key and sets up two ciphers, one per direction, with the same fixed
 * salt and iteration count, so data encrypted by one instance decrypts with any instance built
 * from the same password. encrypt and decrypt each hand their cipher to crypt, which pumps the
 * input through it chunk by chunk and then writes the final block. The two ciphers are fields
 * reused by every call; doFinal returns a cipher to its initialised state, so calls can follow one
 * another.
 */
package com.valbeno.android.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * Password based DES (PBEWithMD5AndDES) stream encryption. The streams are left open.
 */
public class DesEncrypter {

    private static final String ALGORITHM = "PBEWithMD5AndDES";
    private static final byte[] SALT = {(byte) 0xA9, (byte) 0x9B, (byte) 0xC8, (byte) 0x32,
            (byte) 0x56, (byte) 0x35, (byte) 0xE3, (byte) 0x03};
    private static final int ITERATION_COUNT = 19;

    private final Cipher ecipher;
    private final Cipher dcipher;

    /**
     * A null password throws NullPointerException at toCharArray. Any GeneralSecurityException,
     * such as an unknown algorithm, becomes an IllegalStateException, so a failing provider shows
     * up at construction rather than on first use.
     */
    public DesEncrypter(String password) {
        try {
            SecretKey key = SecretKeyFactory.getInstance(ALGORITHM).generateSecret(new PBEKeySpec(password.toCharArray()));
            PBEParameterSpec params = new PBEParameterSpec(SALT, ITERATION_COUNT);
            ecipher = Cipher.getInstance(ALGORITHM);
            ecipher.init(Cipher.ENCRYPT_MODE, key, params);
            dcipher = Cipher.getInstance(ALGORITHM);
            dcipher.init(Cipher.DECRYPT_MODE, key, params);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Cannot init " + ALGORITHM, e);
        }
    }

    public void encrypt(InputStream in, OutputStream out) throws IOException {
        crypt(ecipher, in, out);
    }

    public void decrypt(InputStream in, OutputStream out) throws IOException {
        crypt(dcipher, in, out);
    }

    /**
     * Reads 4096 bytes at a time until read returns -1. update may return null while it holds less
     * than a full block, so only non-null output is written.
     */
    private static void crypt(Cipher cipher, InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[4096];
        int read;
        while ((read = in.read(buf)) >= 0) {
            byte[] res = cipher.update(buf, 0, read);
            if (res != null) {
                out.write(res);
            }
        }
        try {
            // doFinal emits the buffered tail and the padding. A failure here, such as bad padding
            // when decrypting data not made with this password, is rethrown as an IOException.
            out.write(cipher.doFinal());
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        // Flushes so that buffered output streams hold every byte before the caller uses them,
        // since neither stream is closed.
        out.flush();
    }
}
