/*
 * Enumerates the machine's network interfaces through java.net.NetworkInterface, sorts them by
 * interface index, and wraps the hardware address of each non-loopback, non-virtual one in a
 * NetworkAdapter; the class has only static members.
 */
package com.torvibex.toolx.netutil;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Network functions of this computer.
 */
public final class NetworkUtilities
{
	private NetworkUtilities()
	{
	}

	/**
	 * Lists the network adapters that have a hardware address, loopback and virtual interfaces
	 * left out, in the order of their interface index.
	 */
	public static NetworkAdapter[] listNetworkAdapters() throws Exception
	{
		ArrayList<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
		interfaces.sort((i1, i2) -> Integer.compare(i1.getIndex(), i2.getIndex()));
		ArrayList<NetworkAdapter> adapters = new ArrayList<NetworkAdapter>();
		for (NetworkInterface ni : interfaces)
		{
			byte[] address;
			// The assignment inside the condition reads the address only after the loopback and
			// virtual tests pass, and an interface whose address is null or empty is skipped.
			if (ni.isLoopback() || ni.isVirtual() || (address = ni.getHardwareAddress()) == null || address.length == 0)
				continue;
			adapters.add(new NetworkAdapter(address));
		}
		return adapters.toArray(new NetworkAdapter[0]);
	}
}
