/*
 * Encrypts and decrypts short strings, such as stored passwords, with a DES key derived from
 * device identifiers, and passes the ciphertext around as Base64 text. A single shared instance
 * builds its key on first use. deviceUuid combines hash codes of the Android ID and the Wi-Fi MAC
 * address into a UUID. initCiphers turns that UUID's text into a DES key and prepares one
 * encrypting and one decrypting CBC cipher. encrypt and decrypt then reuse those two ciphers on
 * every call, so decryption depends on reading the same two identifiers again.
 */
package com.ralnetix.service.android.security;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import com.ralnetix.service.android.Service;

import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class PasswordEncoder {

	/**
	 * Created lazily by getInstance and then kept for the life of the process, so the device
	 * lookup and key derivation run only once.
	 */
	private static PasswordEncoder instance = null;
	/**
	 * Both ciphers stay null when initCiphers fails. In that case encrypt and decrypt return their
	 * input unchanged.
	 */
	private Cipher encryptCipher;
	private Cipher decryptCipher;

	private PasswordEncoder() {
		UUID uid = deviceUuid();
		initCiphers(uid.toString());
		
	}

	/**
	 * Synchronized so that two threads arriving on the first call cannot build two instances with
	 * separately initialised ciphers.
	 */
	public static synchronized PasswordEncoder getInstance() {
		if (instance == null) {
			instance = new PasswordEncoder();
		}
		return instance;
	}

	private void initCiphers(String key) {
		// Every failure is only logged. A failure while building the decrypting cipher leaves
		// encryptCipher set but decryptCipher null, so encrypting still works while decrypt passes
		// text through.
		try {
			// DESKeySpec reads the first 8 bytes of the key material and throws if there are
			// fewer. The UUID text is always 36 characters, so it always supplies enough.
			DESKeySpec keySpec = new DESKeySpec(key.getBytes("UTF-8")); 
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey key1 = keyFactory.generateSecret(keySpec);

			encryptCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");  
			// One IV, a single block long (8 bytes for DES), is shared by both ciphers. CBC
			// decryption must use the same IV that encryption used.
			byte[] iv = new byte[encryptCipher.getBlockSize()];
			for (int i = 0; i < iv.length; ++i)
				iv[i] = 0;
			IvParameterSpec ivParamSpec = new IvParameterSpec(iv);
			// doFinal returns a cipher to this initialised state, which is why these two instances
			// can serve every later call without being initialised again.
			encryptCipher.init(Cipher.ENCRYPT_MODE, key1, ivParamSpec); 
			
			decryptCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			decryptCipher.init(Cipher.DECRYPT_MODE, key1, ivParamSpec);

		} catch (java.security.InvalidAlgorithmParameterException e) {
			Log.e(getClass().getSimpleName(), "Failed to initialize the encryption/decryption algorithms: " + e.getMessage(), e);
		} catch (java.security.spec.InvalidKeySpecException e) {
			Log.e(getClass().getSimpleName(), "Failed to initialize the encryption/decryption algorithms: " + e.getMessage(), e);
		} catch (java.io.UnsupportedEncodingException e) {
			Log.e(getClass().getSimpleName(), "Failed to initialize the encryption/decryption algorithms: " + e.getMessage(), e);
		} catch (javax.crypto.NoSuchPaddingException e) {
			Log.e(getClass().getSimpleName(), "Failed to initialize the encryption/decryption algorithms: " + e.getMessage(), e);
		} catch (java.security.NoSuchAlgorithmException e) {
			Log.e(getClass().getSimpleName(), "Failed to initialize the encryption/decryption algorithms: " + e.getMessage(), e);
		} catch (java.security.InvalidKeyException e) {
			Log.e(getClass().getSimpleName(), "Failed to initialize the encryption/decryption algorithms: " + e.getMessage(), e);
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), "Failed to initialize the encryption/decryption algorithms: " + e.getMessage(), e);
		}

	}

	/**
	 * Returns the Base64 form of the DES/CBC ciphertext of s's UTF-8 bytes. It returns s itself
	 * when no cipher exists, and null on any failure, including a null s, whose
	 * NullPointerException lands in the catch-all. Example: "hello" is 5 bytes, PKCS5 padding
	 * fills one 8-byte block, and Base64 turns that into 12 characters. An 8-byte input gains a
	 * whole padding block, giving 16 bytes and 24 characters.
	 */
	public String encrypt(String s) {
		String encodedStr = s;
		
		if (encryptCipher != null) {
			try {
				byte[] bytesToEncode = s.getBytes("UTF-8");               

				byte[] encoded = encryptCipher.doFinal(bytesToEncode);
				// Base64.DEFAULT wraps long output with line breaks. decrypt decodes with the same
				// flag, so it accepts that text as is.
				byte[] encodedBytes = (android.util.Base64.encode(encoded, android.util.Base64.DEFAULT));
				encodedStr = new String(encodedBytes, "UTF-8");
			} catch (javax.crypto.IllegalBlockSizeException e) {
				Log.e(getClass().getSimpleName(), "An error occurred whilst generating the ciphertext", e);
				encodedStr = null;
			} catch (javax.crypto.BadPaddingException e) {
				Log.e(getClass().getSimpleName(), "An error occurred whilst generating the ciphertext", e);
				encodedStr = null;
			} catch (java.io.UnsupportedEncodingException e) {
				Log.e(getClass().getSimpleName(), "An error occurred whilst generating the ciphertext", e);
				encodedStr = null;
			} catch (Exception e) {
				Log.e(getClass().getSimpleName(), "An error occurred whilst generating the ciphertext", e);
				encodedStr = null;
			}
		}

		return encodedStr;
	}

	/**
	 * Reverses encrypt: Base64-decode, DES-decrypt, then read UTF-8. A null s returns null, and a
	 * missing cipher returns s unchanged. Malformed Base64 or ciphertext made under a different
	 * key throws, and the method returns null.
	 */
	public String decrypt(String s) {
		String decryptedStr = s;
		
		if (decryptCipher != null && s != null) {
			try {
				byte[] hexDecode = s.getBytes("UTF-8");
				byte[] unhexDecode = android.util.Base64.decode(hexDecode, android.util.Base64.DEFAULT);
				byte[] decoded = decryptCipher.doFinal( unhexDecode );

				decryptedStr = new String(decoded, "UTF-8");
			} catch (javax.crypto.IllegalBlockSizeException e) {
				Log.e(getClass().getSimpleName(), "An error occurred whilst restoring the cleartext for: " + s,e);
				decryptedStr = null;
			} catch (javax.crypto.BadPaddingException e) {
				Log.e(getClass().getSimpleName(), "An error occurred whilst restoring the cleartext for: " + s,e);
				decryptedStr = null;
			} catch (java.io.UnsupportedEncodingException e) {
				Log.e(getClass().getSimpleName(), "An error occurred whilst restoring the cleartext for: " + s,e);
				decryptedStr = null;
			} catch (Exception e) {
				Log.e(getClass().getSimpleName(), "An error occurred whilst restoring the cleartext for: " + s,e);
				decryptedStr = null;
			}
		}
		
		return decryptedStr;

	}

	/**
	 * The high half of the UUID comes from the Android ID hash and the low half from the MAC hash.
	 * Each int hashCode is sign-extended to a long, so a hash of -5 becomes the long -5. A
	 * missing, empty or failed read falls back to the hash of "00:00:00:00:00:00", which keeps the
	 * result stable whenever the same strings are read.
	 */
	private UUID deviceUuid() {
		String macStr = null;
		String androidIdStr = null; 
		
		// Any exception here is swallowed and macStr stays null, which selects the fallback hash
		// below.
		try {
			WifiManager wm = (WifiManager) Service.getAppContext().getSystemService(Context.WIFI_SERVICE);
			macStr = wm.getConnectionInfo().getMacAddress();
		} catch (Exception e) {

		}
		
		try {
			androidIdStr = Settings.Secure.getString(Service.getAppContext().getContentResolver(),
					Settings.Secure.ANDROID_ID); 
			
		} catch (Exception e) {

		}
		
	
	long l1 = (androidIdStr != null && androidIdStr.length() > 0) ? androidIdStr.hashCode() : "00:00:00:00:00:00".hashCode();
	long l2 = (macStr != null && macStr.length() > 0) ? macStr.hashCode() : "00:00:00:00:00:00".hashCode();

	return new UUID(l1, l2);
}

}
