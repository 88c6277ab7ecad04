package com.pf.particle.batch;

import com.badlogic.gdx.utils.Base64Coder;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Utility for translating strings between two custom alphabets and for
 * AES encrypting and decrypting strings.
 */

public final class CipherUtils {
	/**
	 * Each cipher is built on first use and then reused. doFinal returns a cipher to its
	 * initialized state, so every call starts again from the same IV.
	 */
	private static Cipher encryptCipher, decryptCipher;
	
	static String alphabetFrom = "deEFMNfGHIJKLghij+rstuvwxyzABCDO/PabcQRSkl.mnopqTUVWXYZ0123456789_";
	static String alphabetTo = "zeqdscbm.ikolpQ9A8hx+nujyZWS7/XEDC6RFVT5GrfvtgwaBY4HNU3J2MI1KO0LP_";
	public static String encodedData = "i.SzMiDId++4M26hsT80mx5MSJvlKzch81FJaGg5uX3rBrYs.p7oQjOb+DqcuSEtGM0iUUyzSOcVxyx74KQKFkhCYZeHBUh+/XW5PsG15bl6qLgp1HXHX1jsdtYikGCYyMQ7IOJ/1p+/rOnapgGysQdvjPxr2";

	/*
	 * Translate a string's alphabet with custom alphabets
	 */

	public static String translateAlphabet(String in){
		// The output keeps the input length. Each char is looked up in alphabetTo and replaced by
		// the char at the same index in alphabetFrom. A char missing from alphabetTo gives index
		// -1, and charAt then throws.
		char outC[] = new char[in.length()];
		for(int i = 0; i < in.length(); i++){
			char c = in.charAt(i);
			int idx = alphabetTo.indexOf(c);
			outC[i] = alphabetFrom.charAt(idx);
		}
		return new String(outC);
	}

	/**
	 * Encrypts a string with AES/CBC/PKCS5PADDING and returns it encoded as a string.
	 * The cipher is created and initialized only on the first call.
	 * 
	 * @param key
	 *            The AES key.
	 * 
	 * @param iv
	 *            The initialization vector.
	 * 
	 * @param inputValue
	 *            The String to encrypt.
	 * 
	 * @return The encrypted string value, or null on error.
	 */
	public static String aesEncrypt(String key, String iv, String inputValue) {
		try {
			IvParameterSpec ivparamspec = new IvParameterSpec(iv.getBytes("UTF-8"));
			SecretKeySpec kx = new SecretKeySpec (key.getBytes("UTF-8"), "AES");
		    // key and iv only take effect here, on the first call. AES needs 16, 24 or 32 key
		    // bytes and a 16-byte IV, otherwise init throws and null is returned.
		    if(encryptCipher == null){
		    	encryptCipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
		    	encryptCipher.init(Cipher.ENCRYPT_MODE, kx, ivparamspec);
		    }
			// Plaintext bytes use the platform default charset, and aesDecrypt uses the same
			// default when rebuilding the string.
			byte[] encrypted = encryptCipher.doFinal(inputValue.getBytes());
			return Base64Coder.encodeLines(encrypted);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public static String aesDecrypt(String key, String iv, String encodedValue) {
		try {
			IvParameterSpec ivparamspec=new IvParameterSpec(iv.getBytes("UTF-8"));
			SecretKeySpec kx = new SecretKeySpec (key.getBytes("UTF-8"), "AES");
		    // This is the same one-time setup as aesEncrypt, with a separate cipher.
		    if(decryptCipher == null){
		    	decryptCipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
		    	decryptCipher.init(Cipher.DECRYPT_MODE, kx, ivparamspec);
		    }
		    
			byte[] decrypted = decryptCipher.doFinal(Base64Coder.decodeLines(encodedValue));
			return new String(decrypted);
			
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** A part of the purchase key that MainActivity assembles; its value is not in these sources. */
	public static String keyPart = "";
}
