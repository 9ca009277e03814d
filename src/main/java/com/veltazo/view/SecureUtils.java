/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, passing the ciphertext as
 * Base64 text. A 256-bit key is generated on first use and stored Base64-encoded through
 * PreferenceUtils, and later calls rebuild the key from that string. Both methods return null for
 * empty input or on any exception instead of throwing.
 */
package com.veltazo.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SecureUtils {
	private static final String TAG = SecureUtils.class.getSimpleName();
	
	private static final String ALGORITHM = "AES/CBC/PKCS5Padding";
	/**
	 * Encrypt and decrypt use this same IV, so decrypt only recovers text that was encrypted here
	 * with the stored key.
	 */
	private static final byte[] IV = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	
	/**
	 * Reads the stored key, or creates and stores one when none exists; if the stored string is
	 * lost, values encrypted earlier can't be decrypted and decrypt returns null.
	 */
	private static SecretKey getSecretKey(Context context) throws NoSuchAlgorithmException {
		SecretKey secretKey;
		String secretKeyString = PreferenceUtils.getSecretKey(context);
		if (TextUtils.isEmpty(secretKeyString)) {
			KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
			keyGenerator.init(256);
			secretKey = keyGenerator.generateKey();
			PreferenceUtils.setSecretKey(context, Base64.encodeToString(secretKey.getEncoded(), Base64.DEFAULT));
		}
		else {
			byte[] secretKeyBytes = Base64.decode(secretKeyString, Base64.DEFAULT);
			secretKey = new SecretKeySpec(secretKeyBytes, 0, secretKeyBytes.length, "AES");
		}
		return secretKey;
	}
	
	public static String encrypt(Context context, String data) {
		String encryptedData = null;
		if (!TextUtils.isEmpty(data)) {
			try {
				SecretKey secretKey = getSecretKey(context);
				AlgorithmParameterSpec spec = new IvParameterSpec(IV);
				Cipher cipher = Cipher.getInstance(ALGORITHM);
				cipher.init(Cipher.ENCRYPT_MODE, secretKey, spec);
				// getBytes here and new String in decrypt both use the platform default charset,
				// so text round-trips only while that charset stays the same.
				byte[] encryptedBytes = cipher.doFinal(data.getBytes());
				encryptedData = Base64.encodeToString(encryptedBytes, Base64.DEFAULT);
			}
			catch (Exception e) {}
		}
		return encryptedData;
	}
	
	public static String decrypt(Context context, String encryptedData) {
		String data = null;
		if (!TextUtils.isEmpty(encryptedData)) {
			try {
				SecretKey secretKey = getSecretKey(context);
				AlgorithmParameterSpec spec = new IvParameterSpec(IV);
				Cipher cipher = Cipher.getInstance(ALGORITHM);
				cipher.init(Cipher.DECRYPT_MODE, secretKey, spec);
				byte[] encryptedBytes = Base64.decode(encryptedData, Base64.DEFAULT);
				// A wrong key or damaged text usually fails the padding check here, and the
				// swallowed exception leaves null as the result.
				byte[] plainBytes = cipher.doFinal(encryptedBytes);
				data = new String(plainBytes);
			}
			catch (Exception e) {}
		}
		return data;
	}
	
}
