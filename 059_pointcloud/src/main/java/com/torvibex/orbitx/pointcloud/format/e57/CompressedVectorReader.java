package com.torvibex.orbitx.pointcloud.format.e57;

import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.geom.Rotation3D;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.tool.buffer.ByteBuffer;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.stream.EndianReader;

/** A single "group" of points in the E57 format.
	In this model, each compressed vector corresponds to a group.
	A group is a sequence of points. 
	
	The points in this group are modeled by a {@link DataTypeCompressedVector}.
	
	@see DataType
	@see DataTypeCompressedVector
	
It is part of the E57 format. It should not be used directly by final users.*/
final class CompressedVectorReader
{
    /** Backing E57 */
    private E57Reader file;
	
	/** The index of the group */
    private int index;

    /**
     * The XML node of this group under /data3D. The guid, name, points and pose children are
     * looked up on it.
     */
    private DataType type;

    /** The GUID (unique identifier) of this group */
    private String guid;

    /** The name of this group */
    private String name;

    /** The header of the compressed vector. */
    private DataTypeCompressedVector vector;

    /** The rotation of this group, extracted from the pose if present */
    private Rotation3D rotation;

    /** The translation of this group, extracted from the pose if present */
    private OPoint3D translation;

    /**
     * Section header layout, little-endian: byte 0 is the section id (must be 1), 8 is the section
     * length, 16 is the data start and 24 is the index start.
     */
    private long sectionLength;
    /**
     * First offset past this section. No packet is opened at or beyond it.
     */
    private long sectionEndOffset;
    private long dataStartOffset;
    private long indexStartOffset;

    /** Creates a compressed vector (point group).
		
		@param file
			backing E57
		@param i
			group index (in {@code /data3D}) */
    CompressedVectorReader(E57Reader file,int i,DataType type) throws Exception
    {
        this.file = file;
        this.index = i;
        this.type = type;

        // Read the guid, if present, and remember it
        DataTypeString o0 = (DataTypeString)this.type.getChild("guid");
        // A guid child that is not a String node fails this cast with ClassCastException. The same
        // applies to name below.
        this.guid = o0 == null ? null : (String)o0.getValue();

        // Read the group name, if present, and remember it
        DataTypeString o1 = (DataTypeString)this.type.getChild("name");
        this.name = o1 == null ? null : (String)o1.getValue();

        // Display parameters
        Message.print("CompressedVectorReader","Creating point group "+this.index+", name '"+this.name+"', guid '"+this.guid+"'");

        // Get points under this data type
        this.vector = (DataTypeCompressedVector)this.type.requireChild("points");
        // Must run before openCursor and before any DataPacket is built, because both read
        // getStreams().
        this.vector.buildDataModel();

        // Display data type parameters
        Message.print("CompressedVectorReader","Reading point group header at "+this.vector.getFileOffset());

        // Read the compressed vector section header
        byte[] data = this.file.readBytesAt(this.vector.getFileOffset(),32);

        // Get byte stream type (should be 1, for compressed vector)
        int sectionId = EndianReader.LITTLE.readBufferByte(data,0);

        // Check section header
        if(sectionId != 1)
            throw new RuntimeException("CompressedVectorReader : Expected compressed vector section (1), not "+sectionId+" at offset "+this.vector.getFileOffset());

        // Read section parameters
        this.sectionLength = EndianReader.LITTLE.readBufferLong(data,8);
        // Used unchanged as the offset of packet 0.
        this.dataStartOffset = EndianReader.LITTLE.readBufferLong(data,16);
        // Only logged; index packets are not read here.
        this.indexStartOffset = EndianReader.LITTLE.readBufferLong(data,24);

        // Get the location of the next section
        this.sectionEndOffset = this.file.advancePastPayload(this.vector.getFileOffset(),this.sectionLength);

        Message.print("CompressedVectorReader","> sectionStartOffset = "+this.vector.getFileOffset());
        Message.print("CompressedVectorReader","> sectionLength = "+this.sectionLength);
        Message.print("CompressedVectorReader","> dataStartOffset = "+this.dataStartOffset);
        Message.print("CompressedVectorReader","> indexStartOffset = "+this.indexStartOffset);
        Message.print("CompressedVectorReader","> sectionEndOffset = "+this.sectionEndOffset);

        // Check for an associated pose (XML element)
        DataType pose = this.type.getChild("pose");

        // If there is a pose
        if(pose != null)
        {
            // Get the rotation
            this.rotation = parseRotation(pose);

            // Without a pose element, rotation and translation stay null and applyPose does
            // nothing.
            Message.print("CompressedVectorReader","Created pose rotation "+this.rotation);

            // Get the translation
            this.translation = parseTranslation(pose);

            Message.print("CompressedVectorReader","Created pose translation "+this.translation);
        }
    }

    /** Parse the rotation to apply, as specified into the pose */
    static Rotation3D parseRotation(DataType pose)
    {
        // Get the rotation
        DataType rotation = pose.getChild("rotation");

        // If there is not
        if(rotation == null)
            return Rotation3D.create(); // Default rotation

        // Get quaternion
        double w = Double.parseDouble(""+rotation.requireChild("w").getValue());
        // The values are converted through string concatenation, so a null value becomes "null"
        // and throws NumberFormatException. The same holds for a missing numeric text.
        double x = Double.parseDouble(""+rotation.requireChild("x").getValue());
        double y = Double.parseDouble(""+rotation.requireChild("y").getValue());
        double z = Double.parseDouble(""+rotation.requireChild("z").getValue());

        // The standard rotation matrix of a unit quaternion, first row first; the quaternion is
        // not normalized here. Example: w = cos 45°, z = sin 45° (90° about z) gives a first row
        // of 0, -1, 0.
        return new Rotation3D(
			w*w + x*x - y*y - z*z, 2*(x*y - w*z), 2*(x*z + w*y),
			2*(x*y + w*z), w*w + y*y - x*x - z*z, 2*(y*z - w*x),
			2*(x*z - w*y), 2*(y*z + w*x), w*w + z*z - x*x - y*y);
    }

    /** Parse the translation to apply, as specified into the pose */
    static OPoint3D parseTranslation(DataType pose)
    {
        // Get the translation
        DataType translation = pose.getChild("translation");

        // If there is not
        if(translation == null)
            return OPoint3D.create(); // Default translation

        // Get translation
        double x = Double.parseDouble(""+translation.requireChild("x").getValue());
        // Same string conversion rules as the rotation: a null value throws NumberFormatException.
        double y = Double.parseDouble(""+translation.requireChild("y").getValue());
        double z = Double.parseDouble(""+translation.requireChild("z").getValue());

        return new OPoint3D(x,y,z,false);
    }

    /** Return the vector associated with this group. */
    final DataTypeCompressedVector getVector()
    {
        return this.vector;
    }

    /** Return the name of this group */
    final String getName()
    {
        return this.name;
    }

    /** Open the first data packet
	Opens the first data packet that starts at dataStartOffset, after we have sanity-checked
	the section header.
		
	Together with nextPacket, it is used to open all the packet of this compressed vector.
	The reader thus requires that the method openFirstPacket is called first.
		
	Returns the first DataPacket of this compressed vector.*/
    final DataPacket openFirstPacket() throws Exception
    {
        // Message
        Message.print("CompressedVectorReader","Opening group "+this.index+" data packet 0 at "+this.dataStartOffset);

        // Build the first data packet
        return new DataPacket(0,this.dataStartOffset);
    }

    /** Open the next data packet
	Opens the next packet that follows the current one.
		
	Together with openFirstPacket, it is used to open all the packet of this compressed vector.
		
	Returns null when there are no more packets, signalling the caller that the section is exhausted.*/
    final DataPacket nextPacket(DataPacket packet) throws Exception
    {
        // Get the start offset of the next data packet
        long offset = packet.nextOffset();

        // If there are no more packets
        if(offset >= this.sectionEndOffset)
        {
            // The cursor treats null as the end of data and marks itself exhausted.
            Message.print("CompressedVectorReader","No more data packets");
            // Return no packet
            return null;
        }

        // Packet numbers count from 0 within each group and appear only in the log.
        Message.print("CompressedVectorReader","Opening group "+this.index+" data packet "+(packet.index+1)+" at "+offset);

        // Return next data packet
        return new DataPacket(packet.index+1,offset);
    }

    /** Class representing an entry in the indexes */
    class IndexPacket
    {
    }

    /** Class representing a Data Packet:
		To read an ASTM E57 file, the packets must be read and decoded within the pointcloud file.
		A compressed vector may store data in many parts of the file.
			
		Each packet has a specific structure depending on the type of packet (Index vs Data).*/
    class DataPacket
    {
        /** Owner (CompressedVectorReader where the packet has been read) */
        private CompressedVectorReader owner;

        /** Index of the data packet */
        private int index;

        /** Absolute file offset of the packet */
        private long offset;

        /** Packet flags from header */
        private int flags;

        /** Length of the packet */
        private int length;

        /** Number of streams in the packet */
        private int streamCount;

        /** List of length of streams in the packet */
        private int[] streamLengths;

        /** Create a packet
			@param index
				index of the packet
			@param offset
				absolute file offset of the packet*/
        private DataPacket(int index,long offset) throws Exception
        {
            // Remember owner
            this.owner = CompressedVectorReader.this;

            // Remember index and offset
            this.index = index;
            // Packet header, little-endian: byte 0 is the type (must be 1), 1 holds the flags, 2-3
            // hold the length minus one, and 4-5 hold the stream count. A stored 1023 therefore
            // means a 1024-byte packet. The 2-byte stream length table follows the header.
            this.offset = offset;

            // Read packet header
            byte[] data = CompressedVectorReader.this.file.readBytesAt(offset,6);

            // Get byte stream type (should be 1, for data packet)
            int packetType = EndianReader.LITTLE.readBufferByte(data,0);

            // Check packet header
            if(packetType != 1)
                throw new RuntimeException("CompressedVectorReader : Expected data packet type (1), not "+packetType+" at offset "+offset);

            // Remember packet flags
            this.flags = EndianReader.LITTLE.readBufferByte(data,1);

            // Remember length
            this.length = EndianReader.LITTLE.readBufferShort(data,2) + 1;

            // Get number of streams
            this.streamCount = EndianReader.LITTLE.readBufferShort(data,4);

            // Check number of streams
            if(streamCount != CompressedVectorReader.this.vector.getStreams().length)
                throw new RuntimeException("CompressedVectorReader : Expected "+CompressedVectorReader.this.vector.getStreams().length+" byte streams, not "+this.streamCount);

            // Read table of stream lengths
            byte[] header = CompressedVectorReader.this.file.readBytesAt(CompressedVectorReader.this.file.advancePastPayload(offset,6L),2*this.streamCount);

            // Create the lengths array
            this.streamLengths = new int[this.streamCount];

            // For each stream
            for(int i = 0;i < this.streamCount;i++)
            {
                // Read the stream length
                this.streamLengths[i] = EndianReader.LITTLE.readBufferShort(header,2*i);
            }
        }

        /** Return the offset of the packet that follows this one in the file */
        final long nextOffset()
        {
            // The next packet starts length bytes after this one. The distance is measured through
            // advancePastPayload, not by plain addition.
            return this.owner.file.advancePastPayload(this.offset,(long)this.length);
        }

        /** Read the i-th stream of this data packet.
			@param streamIndex
				the index of the stream to read
			@param bytes
				the bytes of the stream
			@return
				the number of bytes read
		*/
        final int readStream(int streamIndex,ByteBuffer bytes) throws Exception
        {
            // Get the length of the stream
            int streamLength = this.streamLengths[streamIndex];

            // If there are not enough data available
            if(bytes.getBuffer().length < streamLength)
            {
                // Extend size of buffer
                bytes.setBuffer(new byte[streamLength+4096]);
            }

            // Find the absolute offset of stream
            int offset = 6 + 2*this.streamCount;

            // Stream data follows the 6-byte header and the length table. Example: for 3 streams
            // with lengths 100, 200 and 50, stream 2 starts at 6+6+100+200 = 312. The caller's
            // buffer is replaced only when it is too small, with 4096 bytes of slack.
            for(int i = 0;i < streamIndex;i++)
            {
                offset += this.streamLengths[i];
            }

            // Find offset of the data
            long dataOffset = this.owner.file.advancePastPayload(this.offset,(long)offset);

            // Read data for the stream
            this.owner.file.readAt(dataOffset,streamLength,bytes.getBuffer());

            // Return number of read bytes
            return streamLength;
        }
    }

    /** Create a cursor over the whole vector */
    final CompressedVectorCursor openCursor() throws Exception
    {
        // Return cursor
        return new CompressedVectorCursor(this,0L,this.vector.getRecordCount());
    }

    /** Return the translation of this group */
    final OPoint3D getTranslation()
    {
        // Null when the group has no pose. It is the default from create() when a pose has no
        // translation child.
        return this.translation;
    }

    /** Return the rotation of this group */
    final Rotation3D getRotation()
    {
        // Null when the group has no pose. It is the default from create() when a pose has no
        // rotation child.
        return this.rotation;
    }

    /** Apply the pose of this group to the given point cloud point */
    final void applyPose(CloudPoint point)
    {
        // If there is nothing to apply
        if(this.rotation == null && this.translation == null)
            return;

        // Get original point location
        OPoint3D location = new OPoint3D(point.getX(),point.getY(),point.getZ(),true);

        // Apply the rotation, if present
        if(this.rotation != null)
        {
            // Rotation is applied before translation. Swapping the two would move the point by a
            // rotated offset.
            this.rotation.rotateTo(location,location);
        }

        // Apply the translation, if present
        if(this.translation != null)
        {
            location._add(this.translation);
        }

        // Set point location
        point.setX(location.getX());
        // location is a separate object, so the result must be written back to the point.
        point.setY(location.getY());
        point.setZ(location.getZ());
    }
}
