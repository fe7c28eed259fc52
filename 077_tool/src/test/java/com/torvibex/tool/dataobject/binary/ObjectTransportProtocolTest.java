/*
 * Encodes DataKeyDataObject messages with ObjectTransportProtocol and decodes them again, once
 * from a whole buffer and once from a stream that first delivers only part of the message. The
 * MBoolean and MInteger holders are the decoder's out-parameters: truncation, bad signature,
 * message id and total size. They are created before each decode and read after it.
 */
package com.torvibex.tool.dataobject.binary;

import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.dataobject.standard.DataKeyDataObject;
import com.torvibex.tool.mutable.MBoolean;
import com.torvibex.tool.mutable.MInteger;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ObjectTransportProtocolTest {

	@Test
	void writesAndReadsADataObject() throws Exception {
		DataKey key = new DataKey("Request", "€ 1");
		// A 5000-character value and a child with a null value exercise long strings and null
		// values.
		key.addChild(new DataKey("Name", "x".repeat(5000)));
		key.addChild(new DataKey("Items", null)).addChild(new DataKey("Item", "a"));
		ObjectTransportProtocol protocol = new ObjectTransportProtocol(ObjectTransportProtocol.MAGIC, null);
		byte[] message = protocol.encodeToArray(7, new DataKeyDataObject(key), null, true);
		MBoolean truncated = new MBoolean(false);
		MBoolean badSignature = new MBoolean(false);
		MInteger messageId = new MInteger(0);
		MInteger size = new MInteger(0);
		DataKeyDataObject read = (DataKeyDataObject)protocol.decodeFromBuffer(ByteBuffer.wrap(message),
			truncated, badSignature, messageId, size);
		assertFalse(truncated.get() || badSignature.get());
		assertEquals(7, messageId.get());
		// The reported size equals the whole encoded array, not only its payload.
		assertEquals(message.length, size.get());
		assertEquals(key.getPrint(), DataKeyDataObject.getADataKey(read).getPrint());
	}

	@Test
	void readsAPacketAgainAfterItArrivedTruncated() throws Exception {
		DataKey key = new DataKey("Reply", "done");
		ObjectTransportProtocol protocol = new ObjectTransportProtocol(ObjectTransportProtocol.MAGIC, null);
		byte[] message = protocol.encodeToArray(3, new DataKeyDataObject(key), null, true);
		// Only the header and a little more have arrived at the first attempt
		ByteArrayInputStream in = new ByteArrayInputStream(message) {
			int attempts;
			@Override
			public synchronized int available() {
				// Reports 20 available bytes on the first call only and the real count afterwards,
				// so the first decode sees a short message.
				return attempts++ == 0 ? 20 : super.available();
			}
		};
		MBoolean truncated = new MBoolean(false);
		MBoolean badSignature = new MBoolean(false);
		MInteger messageId = new MInteger(0);
		MInteger size = new MInteger(0);
		// With the message incomplete, the decoder returns null and sets truncated. The second
		// call on the same stream must then yield the whole message, id 3 included.
		assertNull(protocol.decodeFromStream(in, truncated, badSignature, messageId, size, false));
		assertTrue(truncated.get());
		DataKeyDataObject read = (DataKeyDataObject)protocol.decodeFromStream(in, truncated, badSignature, messageId, size, false);
		assertFalse(truncated.get() || badSignature.get());
		assertEquals(3, messageId.get());
		assertEquals(key.getPrint(), DataKeyDataObject.getADataKey(read).getPrint());
	}
}
