package com.torvibex.tool.websocket;

/**
 * A web socket frame (RFC 6455): its final-fragment flag, opcode and payload.
 */
public final class FrameData {

	/**
	 * Frame opcodes, with their codes.
	 */
	public enum Opcode {
		CONTINUOUS(0), TEXT(1), BINARY(2), CLOSING(8), PING(9), PONG(10);

		final int code;

		Opcode(int code) {
			this.code = code;
		}

		static Opcode get(int code) {
			for (Opcode o : values())
				if (o.code == code)
					return o;
			throw new IllegalArgumentException("FrameData : Invalid web socket opcode " + code);
		}
	}

	public final boolean fin;
	public final Opcode opcode;
	public final byte[] payload;

	FrameData(boolean fin, Opcode opcode, byte[] payload) {
		this.fin = fin;
		this.opcode = opcode;
		this.payload = payload;
	}

}
