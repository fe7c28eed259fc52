package com.torvibex.orbitx.pointcloud.format.e57;

/** One reassembled column of bits in an E57 compressed vector.

A point record is encoded as several co-running bit streams ("lanes") - one
for each attribute - all sharing the same record number. ByteStream

  - holds the bytes decoded from successive data packets
  - makes sure there are enough bits available to satisfy a read
  - exposes the current bit position so attributes can be read
    without copying

It is part of the E57 format. It should not be used directly by final users.*/
final class ByteStream
{
    /** Backing reader (pull) */
    private CompressedVectorCursor cursor;

    /** Index of this byte stream in the cursor */
    private int index;

    /** Buffer used to store data from the input file */
    private byte[] buffer;

    /** The bit position where the next read will start */
    private int bitPosition;

    /** The number of readable bytes in the buffer */
    private int byteCount;

    /** Create a ByteStream.
	Specifying ByteStream :
	
	- The backing reader (pull)
	- The index of this byte stream in the cursor
	*/
    ByteStream(CompressedVectorCursor cursor,int index)
    {
        // Remember parameters
        this.cursor = cursor;
        // This index picks the lane in each data packet and the DataType in the cursor, so it must
        // equal this stream's position in the cursor's stream array.
        this.index = index;

        // Create buffer that will store data read from the file
        this.buffer = new byte[4096];

        // No data has been read yet
        this.bitPosition = 0;
		// Rule: 0 <= bitPosition <= byteCount*8. Only bytes [0, byteCount) hold data; the rest of
		// the buffer is spare room for later appends.
		this.byteCount = 0;
    }

    /** Return the index of this stream */
    final int getIndex()
    {
        return this.index;
    }

    /** Returns the bit position where the next read will start.
		It is only advanced by {@link #advance}.*/
    final int getBitPosition()
    {
        // Readers take this position and move it forward only through advance, after they have
        // decoded a value.
        return this.bitPosition;
    }

    /** Get the byte position of the next read */
    final int getBytePosition()
    {
        // Rounds down, so bit 13 maps to byte 1. A reader that starts at this byte assumes the bit
        // position is byte-aligned.
        return this.bitPosition >> 3;
    }

    /** Get the stream buffer */
    final byte[] getBuffer()
    {
        // The array is replaced when append grows it, so fetch it again after ensureBits and never
        // keep an older reference.
        return this.buffer;
    }

    /** Advance the stream by the specified number of bits.
		A read operation can call this method, for example after having processed a few
		bytes. It notifies the ByteStream that its bits won't be needed in the future and
		can be released from memory.*/
    final void advance(int bitCount)
    {
        // Check for over-advance
        if(this.bitPosition + bitCount > (this.byteCount << 3))
            throw new RuntimeException("ByteStream : Cannot advance "+bitCount+" bits in bitstream "+this.index);

        // Advance by required bits
        this.bitPosition += bitCount;
    }

	/** Append more data at the end of the byte stream.
		Called by the {@link CompressedVectorCursor} as it decodes the packets one at a time.
		Any bytes that have been fully consumed are recycled before appending.*/
    final void append(byte[] bytes,int byteCount)
    {
        // Compaction example: with bitPosition 20 and byteCount 10, segment is 2, so byteCount
        // becomes 8 and bitPosition 4. The partly read byte is kept. When the buffer grows, the
        // new array gets 4096 spare bytes.
        int segment;

        // Compact the stream if we can, which will free up buffer space
        if((segment = this.bitPosition >> 3) > 0)
        {
            // Update byte count
            this.byteCount -= segment;

            // Update bit position
            this.bitPosition -= segment << 3;

            // Move all bytes left
            System.arraycopy(this.buffer,segment,this.buffer,0,this.byteCount);
        }

        // Resize buffer if necessary
        if(this.byteCount + byteCount > this.buffer.length)
        {
            // Remember old buffer
            byte[] oldBuffer = this.buffer;

            // Allocate new buffer with extra space
            this.buffer = new byte[this.byteCount + byteCount + 4096];

            // Copy old bytes into new buffer
            System.arraycopy(oldBuffer,0,this.buffer,0,this.byteCount);
        }

        // Append given bytes
        System.arraycopy(bytes,0,this.buffer,this.byteCount,byteCount);

        // Update byte count
        this.byteCount += byteCount;
    }

    /** Make sure that the requested number of bits are available.
		Keeps reading packets from the file until at least {@code bitCount} bits are available
		at the current bit position, or throws if the file runs out.
		Called by the data-type readers before each decode operation.*/
    final void ensureBits(int bitCount) throws Exception
    {
        // While not enough bits
        while(((this.byteCount<<3) - this.bitPosition) < bitCount)
        {
            // Read a packet in the file
            boolean ok = this.cursor.readNextPacket();

            // Check for error (if there are no more packets)
            if(!ok) throw new RuntimeException("ByteStream : No "+bitCount+" bits are available in bitstream "+this.index);
        }
    }
}
