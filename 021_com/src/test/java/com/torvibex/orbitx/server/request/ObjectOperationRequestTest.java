/*
 * Round-trips one ObjectOperationRequest through ObjectTransportProtocol. The request is encoded
 * to a byte array, and that same array is decoded. The test then checks that the data set name and
 * both data mask flags come back unchanged. Spatial is off and attributes are on, so a decoder
 * that dropped or reset the mask would fail one of the two flag checks.
 */
package com.torvibex.orbitx.server.request;

import com.torvibex.orbit.core.object.ObjectDataMask;
import com.torvibex.tool.dataobject.binary.ObjectTransportProtocol;
import com.torvibex.tool.mutable.MBoolean;
import com.torvibex.tool.mutable.MInteger;

import org.junit.jupiter.api.Test;

import java.nio.ByteBuffer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * An object operation request, as EOSDataSet sends it to the EOS server, arrives over the dox
 * protocol with both its data set name and its data mask.
 */
class ObjectOperationRequestTest {

	@Test
	void keepsTheDataSetNameAndTheDataMaskOverTheWire() throws Exception {
		// One protocol instance both encodes and decodes, so the two sides always share the same
		// magic value.
		ObjectTransportProtocol protocol = new ObjectTransportProtocol(ObjectTransportProtocol.MAGIC, null);
		byte[] message = protocol.encodeToArray(1, new ObjectOperationRequest("login", "streets", 1,
			null, new ObjectDataMask(false, true, null), null, null), new MInteger(0), false);
		// The decoder returns a general object, so the result is cast; a wrong type here fails the
		// test with a ClassCastException.
		ObjectOperationRequest received = (ObjectOperationRequest) protocol.decodeFromBuffer(ByteBuffer.wrap(message),
			new MBoolean(false), new MBoolean(false), new MInteger(0), new MInteger(0));
		assertEquals("streets", received.getDataSetName());
		assertFalse(received.getDataMask().isNeedSpatial());
		assertTrue(received.getDataMask().isNeedAttributes());
	}
}
