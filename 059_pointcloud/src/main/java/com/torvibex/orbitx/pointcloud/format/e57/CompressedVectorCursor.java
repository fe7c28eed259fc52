package com.torvibex.orbitx.pointcloud.format.e57;

import com.torvibex.orbitx.pointcloud.model.AttributeValue;
import com.torvibex.tool.buffer.ByteBuffer;

/** Stepwise cursor over one compressed vector: reads packets,
decodes bits, produces one record (point) at a time.

It is part of the E57 format. It should not be used directly by final users.*/
final class CompressedVectorCursor
{
    /** Backing reader (pull packets) */
    private CompressedVectorReader reader;

    /** The data model */
    private DataType[] types;

    /** Reconstructed byte streams */
    private ByteStream[] streams;

    /** The number of points to read */
    private long recordCount;

    /** The number of point already read */
    private long recordsRead;

    /** The last read packet. */
    private CompressedVectorReader.DataPacket packet;

    /** The buffer used to read data packets */
    private ByteBuffer buffer;

    /** true if all data packets have been read */
    private boolean exhausted;

    /** Create a CompressedVectorCursor:
		initialize the record cursor starting at the given index.*/
    CompressedVectorCursor(CompressedVectorReader reader,long indexStart,long indexEnd) throws Exception
    {
        // Check that there are points to read
        if(indexEnd <= 0)
            throw new IllegalArgumentException("CompressedVectorCursor : Invalid record count "+indexEnd);

        // Remember the file associated with the reader and the data
        this.reader = reader;
        // These are the leaves cached by buildDataModel. ByteStream i pairs with types[i], so both
        // follow the lane order of the packets.
        this.types = this.reader.getVector().getStreams();

        // There are no packets to read
        this.recordsRead = 0;
        // Records are counted from zero up to indexEnd. A count of zero or less is rejected above,
        // so a cursor always has at least one record.
        this.recordCount = indexEnd;

        // Create byte streams
        this.streams = new ByteStream[this.types.length];

        // For each stream
        for(int i = 0;i < this.streams.length;i++)
        {
            // Create and remember stream
            this.streams[i] = new ByteStream(this,i);
        }

        // Create buffer to read data from the file
        this.buffer = new ByteBuffer(64*1024);

        // Points are available
        this.exhausted = false;

        // Skip the records before the start index
        while(this.recordsRead < indexStart)
            this.advanceRecord();
    }

    /** Close the cursor. */
    final void close()
    {
        // Close all subobjects
        this.reader = null;
        // After close, readNextPacket, readValue and advanceRecord all dereference these null
        // fields and throw.
        this.types = null;
        this.streams = null;
        this.packet = null;
        this.buffer = null;
    }

    /** Return the parent reader */
    final CompressedVectorReader getReader()
    {
        // Returns null once the cursor is closed.
        return this.reader;
    }

    /** Read the next data packet and append data to the streams.
	 Read the next packet from the source and append each lane’s bytes to its
	 byte stream.
		
		 Called by ByteStream.ensureBits() when a read needs more data.*/
    final boolean readNextPacket() throws Exception
    {
        // If point are exhausted
        if(this.exhausted)
            return false;

        // If we haven't opened the first data packet yet
        if(this.packet == null)
        {
            // Open the first data packet
            this.packet = this.reader.openFirstPacket();
        }
        else
        {
            // Open next data packet
            this.packet = this.reader.nextPacket(this.packet);
        }

        // If no more packets
        if(this.packet == null)
        {
            // No return for point
            this.exhausted = true;

            // Packet could not be read
            return false;
        }

        // For each stream
        for(int i = 0;i < this.streams.length;i++)
        {
            // Get the byte stream
            ByteStream stream = this.streams[i];

            // Read the next stream in the data packet and append data to the byte stream
            int byteCount = this.packet.readStream(stream.getIndex(),this.buffer);
            // All lanes share one ByteBuffer. Each lane's bytes are copied out before the next
            // lane overwrites them. getBuffer is called after readStream because readStream may
            // swap in a larger array.
            stream.append(this.buffer.getBuffer(),byteCount);
        }

        // Packet could be read
        return true;
    }

    /** Check if the cursor has more record to read */
    final boolean hasMore()
    {
        // Only advanceRecord increments recordsRead. readValue alone never moves the cursor to the
        // next record.
        if(this.recordsRead < this.recordCount)
            return true;
        else
            return false;
    }

    /** Read the next value from the i-th lane.
		Reads the value at the current bit position of the stream.*/
    final void readValue(int streamIndex,AttributeValue attribute) throws Exception
    {
        // Get the byte stream
        ByteStream stream = this.streams[streamIndex];

        // Read the value using the data type
        this.types[stream.getIndex()].readValue(stream,attribute);
    }

    /** Advance the cursor to the next record.
	 Skip the values for this record. The cursor does not materialize a CloudPoint. */
    final void advanceRecord() throws Exception
    {
        // For each stream
        for(ByteStream stream : this.streams)
        {
            // Get data type
            DataType type = this.types[stream.getIndex()];

            // Every lane is consumed once per record, even lanes the caller did not read, so all
            // lanes stay on the same record number. This may pull further packets through
            // ensureBits.
            type.skipValue(stream);
        }

        // Increase the number of read records.
        this.recordsRead ++;
    }
}
