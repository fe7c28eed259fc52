/*
 * Holds the raw hardware address of one network adapter and renders it as upper-case hexadecimal,
 * two digits per byte, optionally joined by dashes.
 */
package com.torvibex.toolx.netutil;

/**
 * A network adapter of this computer and its hardware (MAC) address.
 */
public final class NetworkAdapter
{
	private byte[] address;

	/**
	 * Creates an adapter.
	 *
	 * @param address The hardware address.
	 */
	NetworkAdapter(byte[] address)
	{
		this.address = address;
	}

	/**
	 * Returns the hardware address as hexadecimal text, such as "00-1A-2B-3C-4D-5E", or
	 * "001A2B3C4D5E" without separators.
	 *
	 * @param separators True to separate the bytes with '-'.
	 */
	public final String getAddressDescription(boolean separators)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < address.length; i++)
		{
			if (separators && i > 0)
				sb.append('-');
			// Masking with 0xFF turns a negative byte into 0 to 255, so byte -1 prints as FF and
			// not as a sign-extended value.
			sb.append(String.format("%02X", address[i] & 0xFF));
		}
		return sb.toString();
	}
}
