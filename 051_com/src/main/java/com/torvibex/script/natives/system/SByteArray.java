package com.torvibex.script.natives.system;

/**
 * Static java array capable of growing as
 * large as necessary.
 */
public final class SByteArray
{
	private byte[] array;
	private int size;

	public SByteArray(int initialCapacity)
	{
		this.array = new byte[initialCapacity];
	}

	/**
	 * The given array is kept as is, not copied; size may be smaller than its length.
	 */
	public SByteArray(byte[] array, int size)
	{
		this.array = array;
		this.size = size;
	}

	public final byte[] getArray()
	{
		return array;
	}

	public final void setArray(byte[] array)
	{
		this.array = array;
		size = array.length;
	}

	public final int getCapacity()
	{
		return array.length;
	}

	public final int getSize()
	{
		return size;
	}

	/**
	 * Growing allocates exactly value bytes and copies all old bytes. Shrinking keeps the array
	 * and only lowers size, so bytes past size remain.
	 */
	public final void setSize(int value)
	{
		// ensure capacity
		if (value>this.array.length)
		{
			byte oldArray[] = this.array;
			this.array = new byte[value];
			System.arraycopy(oldArray, 0, this.array, 0, oldArray.length);
		}

		// set value
		this.size = value;
	}

} // end of SByteArray
