/*
 * Contract for a named packet cipher: the key is set with initialize, then byte ranges of buffers
 * or arrays are transformed in place.
 */
package com.torvibex.tool.encryption;

import java.nio.ByteBuffer;

/**
 * Encryption of the packets of the object transport protocol.
 */
public interface Encryption {

	/* The name of the method (as given to EncryptionManager.getInstance). */
	String getMethodName();

	/* Set the key. */
	void initialize(byte[] key);

	/* The key. */
	byte[] getKey();

	/* Encrypt length bytes of the buffer from offset (absolute positions). */
	void encryptBuffer(ByteBuffer buffer, int offset, int length);

	/**
	 * Transforms length bytes of the array starting at offset.
	 */
	void encryptArray(byte[] data, int offset, int length);

	/**
	 * Reverses encryptArray over the same range.
	 */
	void decryptArray(byte[] data, int offset, int length);
}
