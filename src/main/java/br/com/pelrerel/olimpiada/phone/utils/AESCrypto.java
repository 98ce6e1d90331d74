package br.com.pelrerel.olimpiada.phone.utils;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the scores sent to the game service. The key is the first 16 bytes of the password's
 * SHA-256; the text is AES/CBC/PKCS5Padding under a random IV, and the result is the IV followed by
 * the cipher text, in Base64 without line breaks.
 */
public class AESCrypto
{
	public static String encrypt(String password, String clearText) throws Exception
	{
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes("UTF-8"));
		SecretKeySpec key = new SecretKeySpec(digest, 0, 16, "AES");
		
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
		byte[] encrypted = cipher.doFinal(clearText.getBytes("UTF-8"));
		
		byte[] result = new byte[iv.length + encrypted.length];
		System.arraycopy(iv, 0, result, 0, iv.length);
		System.arraycopy(encrypted, 0, result, iv.length, encrypted.length);
		
		return Base64.encodeToString(result, Base64.NO_WRAP);
	}
}
