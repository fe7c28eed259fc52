/*
 * Parses the header of a binary glTF container held in a ByteBufferRange and records where each
 * chunk lies. The constructor checks the 12-byte header and then fills three parallel lists of
 * chunk offsets, lengths and type tags. Version 1 data is split into a JSON chunk and a binary
 * remainder, and version 2 data is walked one chunk header at a time. The getters then cut
 * sub-ranges out of the same range by chunk index.
 */
package com.torvibex.orbitx.gltf;

import com.torvibex.tool.Numbers;
import com.torvibex.tool.buffer.ByteBufferRange;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.stream.EndianReader;

import java.util.ArrayList;

/**
 * Representation of a GLB binary glTF files. 
 */
public final class GLB
{

    /**
     * Range the chunk offsets refer to; every stored offset is relative to its start, not to the
     * backing array.
     */
    private ByteBufferRange data;
    /**
     * The three lists share one index per chunk and are filled together, so they always have the
     * same size.
     */
    private ArrayList<Integer> chunkOffsets;
    private ArrayList<Integer> chunkLengths;
    private ArrayList<Integer> chunkTypes;
    
    // GLTF file version 1
    
	private final static int glbVersion1Magic1 = 0x46546C67; // "glTF"
	/**
	 * Only compared against in a debug message; the content format is never enforced.
	 */
	private final static int glb1ContentFormatJSON = 0;
	
    // GLTF file version 2
	
	private final static int glbVersion2MagicChunk1 = 0x4E4F534A; // "JSON"
	private final static int glbVersion2MagicChunk2 = 0x004E4942; // "BIN"


	
	public GLB(ByteBufferRange data)
	{	
		this.data = data;
				
        byte[] buffer = data.getBuffer();
        int offset = data.getOffset();
              
        int magic;
        
        // The three header ints need 12 bytes, so smaller data is rejected before any read.
        if (data.getSize() < 12)
        	throw new RuntimeException("GLB : Data size "+data.getSize()+" is too small for a GLB header");
        
        if ((magic = EndianReader.LITTLE.readBufferInt(buffer, offset + 0)) != glbVersion1Magic1)
        	throw new RuntimeException("GLB : Invalid GLB magic: "+magic+", expected "+glbVersion1Magic1);
        int version = EndianReader.LITTLE.readBufferInt(buffer, offset + 4);
        int length  = EndianReader.LITTLE.readBufferInt(buffer, offset + 8);
        
        if (Model.DEBUG) Message.print("GLB", "Read GLB file version "+version+" size "+length+" from data size "+data.getSize()+" at offset "+offset+" in "+data.getBufferLength());
        
        // A disagreeing header length is only a warning; parsing below uses the smaller of the two
        // values.
        if (length != data.getSize())
        {
        	Message.printWarning("GLB", "Expected GLB buffer length "+length+", not "+data.getSize());
        }
        
        this.chunkOffsets = new ArrayList();
        this.chunkLengths = new ArrayList();
        this.chunkTypes = new ArrayList();
        
        int limit = Math.min(length, data.getSize());
        
        // Example: limit 100 and content length 30 give a JSON chunk at 20 of length 30 and a
        // binary chunk at 50 of length 50.
        if (version == 1)
        {
            if (limit < 20)
            	throw new RuntimeException("GLB : Invalid GLB length "+length+" for data size "+data.getSize());
            
            int contentLength = EndianReader.LITTLE.readBufferInt(buffer, offset + 12);
            int contentFormat = EndianReader.LITTLE.readBufferInt(buffer, offset + 16);
            
            // The content must fit after the 20-byte version 1 header, so the binary length
            // computed below is never negative.
            if (contentLength < 0 || contentLength > limit - 20)
            	throw new RuntimeException("GLB : Invalid GLB content length "+contentLength);
            
            if (Model.DEBUG) Message.print("GLB", "Content length "+contentLength);
            if (Model.DEBUG) Message.print("GLB", "Content format "+contentFormat);
            if (Model.DEBUG) Message.print("GLB", "Content json? "+(contentFormat == glb1ContentFormatJSON));
                        
			// Read the JSON data from a chunk starting at file offset 20 size (contentLength),
        	// followed by the binary data for the remainder of the file
        	        	            
            this.chunkOffsets.add(20);
            this.chunkLengths.add(contentLength);
            this.chunkTypes.add(glbVersion2MagicChunk1);
                        
        	this.chunkOffsets.add(new Integer(20 + contentLength));
        	this.chunkLengths.add(new Integer(limit - (20 + contentLength)));
        	this.chunkTypes.add(glbVersion2MagicChunk2);
        }
        
        // If the version is neither 1 nor 2, no chunks are recorded and every chunk getter fails
        // on the empty lists.
        if (version == 2)
        {
            int offset1 = 12;
            
            while (offset1 < limit)
            {
                // Each chunk needs an 8-byte header of length then type before its payload.
                if (limit - offset1 < 8)
                	throw new RuntimeException("GLB : Truncated GLB chunk header at offset "+offset1);
                
                int chunkLength = EndianReader.LITTLE.readBufferInt(buffer, offset + offset1);
                int chunkType   = EndianReader.LITTLE.readBufferInt(buffer, offset + offset1 + 4);
                
                // Example: at offset 12 with limit 100, a length of 20 passes because it is at
                // most 80, and its payload is recorded at offset 20.
                if (chunkLength < 0 || chunkLength > limit - (offset1 + 8))
                	throw new RuntimeException("GLB : Invalid GLB chunk length "+chunkLength+" at offset "+offset1);

                this.chunkOffsets.add(new Integer(offset1 + 8));
                this.chunkLengths.add(chunkLength);
                this.chunkTypes.add(chunkType);

                // Steps over the 8-byte header plus 4 bytes for each group that
                // Numbers.countGroupsInt reports for the payload length.
                offset1 += 8 + 4 * Numbers.countGroupsInt(chunkLength, 4);
            }
        }
        
        
        for (int i=0; i<this.chunkOffsets.size(); i++)
            if (Model.DEBUG) Message.print("GLB", "Added chunk "+i+" at "+this.chunkOffsets.get(i) + " size "+this.chunkLengths.get(i)+", type "+this.chunkTypes.get(i));
	}
	
	public final ByteBufferRange getData()
	{
		return this.data;
	}
	
	public final int getChunkCount()
	{
		return this.chunkOffsets.size();
	}
	
	public final int getChunkOffset(int i)
	{
		return this.chunkOffsets.get(i);
	}
	
	public final int getChunkLength(int i)
	{
		return this.chunkLengths.get(i);
	}
	
	public final ByteBufferRange getChunkData(int i)
	{
		// Bounds come from the recorded lists, so an index past getChunkCount throws from
		// ArrayList.get.
		return this.data.getSubset(this.getChunkOffset(i), this.getChunkLength(i));
	}
	
	public final ByteBufferRange getJSONData()
	{
		// Takes chunk 0 whatever its recorded type tag; the type list is not consulted.
		return this.getChunkData(0);
	}

	public final ByteBufferRange getBinaryData()
	{
		// Takes chunk 1, so data with a single chunk throws here.
		return this.getChunkData(1);
	}
		
}
