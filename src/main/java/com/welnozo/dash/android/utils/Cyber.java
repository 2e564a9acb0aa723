/*
 * Encrypts and decrypts strings with AES in CBC mode, as Base64 text that holds a fresh random
 * 16-byte IV followed by the ciphertext. Both directions build the AES key the same way, by
 * SHA-256 over the given key bytes, so text decrypts only with the key bytes it was encrypted
 * with. The one-argument pair always uses APP_KEY, and any failure comes back as null rather than
 * an exception.
 */
package com.welnozo.dash.android.utils;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Cyber {

	private static final byte[] APP_KEY = "com.welnozo.dash.android".getBytes();
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	public static String encrypt(String plainText) {
		return encryptTokenWithPublicKey(plainText, APP_KEY);
	}

	public static String decrypt(String encrypted) {
		return decryptTokenWithPublicKey(encrypted, APP_KEY);
	}

	public static String encryptTokenWithPublicKey(String token, byte[] key) {
		if (token == null)
			return null;
		try {
			// A new IV on each call makes the same text encrypt to different output every time;
			// decrypt reads the IV back from the first 16 bytes.
			byte[] iv = new byte[16];
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), new IvParameterSpec(iv));
			byte[] enc = cipher.doFinal(token.getBytes("UTF-8"));
			byte[] out = new byte[iv.length + enc.length];
			System.arraycopy(iv, 0, out, 0, iv.length);
			System.arraycopy(enc, 0, out, iv.length, enc.length);
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (Exception e) {
			return null;
		}
	}

	public static String decryptTokenWithPublicKey(String encrypted, byte[] key) {
		if (encrypted == null)
			return null;
		try {
			byte[] in = Base64.decode(encrypted, Base64.NO_WRAP);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			// Decoded input shorter than 16 bytes, bad Base64, a different key or broken padding
			// all throw here or in doFinal and end as null.
			cipher.init(Cipher.DECRYPT_MODE, secretKey(key), new IvParameterSpec(in, 0, 16));
			return new String(cipher.doFinal(in, 16, in.length - 16), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	private static SecretKeySpec secretKey(byte[] key) throws Exception {
		// The 32-byte digest gives an AES-256 key whatever the length of the key bytes.
		return new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key), "AES");
	}
}
