/*
 * Creates encryption objects by method name, and random keys from one shared SecureRandom. Only
 * method "0" exists: it keeps the key so getKey returns it, but leaves every byte unchanged.
 */
package com.torvibex.tool.encryption;

import java.nio.ByteBuffer;
import java.security.SecureRandom;

/**
 * The encryption methods by name. Method "0" is the plain method: the data is sent as is, so
 * both sides of a connection agree whatever key they exchange.
 */
public final class EncryptionManager {

	private static final SecureRandom random = new SecureRandom();

	/* Return a new instance of an encryption method. */
	public static Encryption getInstance(String method) {
		// Comparing from the literal means a null name does not throw here; it reaches the
		// exception below.
		if ("0".equals(method)) {
			return new Encryption() {
				private byte[] key;

				public String getMethodName() {
					return "0";
				}

				public void initialize(byte[] key) {
					// The array is stored as given, not copied.
					this.key = key;
				}

				public byte[] getKey() {
					return key;
				}

				public void encryptBuffer(ByteBuffer buffer, int offset, int length) {
				}

				public void encryptArray(byte[] data, int offset, int length) {
				}

				public void decryptArray(byte[] data, int offset, int length) {
				}
			};
		}
		// Any other name, including null, is rejected.
		throw new IllegalArgumentException("EncryptionManager : Unknown encryption method '" + method + "'");
	}

	/* Create a random key. */
	public static byte[] createEncryptionKey(int length) {
		// A length of 0 gives an empty key; a negative length throws NegativeArraySizeException.
		byte[] key = new byte[length];
		random.nextBytes(key);
		return key;
	}

	private EncryptionManager() {
	}
}
