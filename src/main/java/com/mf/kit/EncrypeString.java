package com.mf.kit;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of short texts (the stored passwords) with a key derived from a seed: the first
 * 16 bytes of the seed's SHA-256. The cipher text is written as upper-case hex.
 */
public class EncrypeString {
	private static final String HEX = "0123456789ABCDEF";

	public static String encrypt(String seed, String text) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, getKey(seed));
		return toHex(cipher.doFinal(text.getBytes("UTF-8")));
	}

	public static String decrypt(String seed, String text) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, getKey(seed));
		return new String(cipher.doFinal(toByte(text)), "UTF-8");
	}

	private static SecretKeySpec getKey(String seed) throws Exception {
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(seed.getBytes("UTF-8"));
		return new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
	}

	private static String toHex(byte[] buf) {
		StringBuilder sb = new StringBuilder(buf.length * 2);
		for (byte b : buf) {
			sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
		}
		return sb.toString();
	}

	private static byte[] toByte(String hex) {
		int len = hex.length() / 2;
		byte[] result = new byte[len];
		for (int i = 0; i < len; i++) {
			result[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return result;
	}
}
