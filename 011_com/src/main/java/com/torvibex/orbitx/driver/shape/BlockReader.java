/*
 * Reads one block of a shape file, chosen by index from the spatial index, into a new Model of
 * spatial objects, with attribute rows attached when an attribute table is present. readBlock
 * takes a marker-scanning path when the spatial index is lenient and a buffered path otherwise.
 * Both paths load the block's bytes into a reused buffer and hand each record to a parser that
 * adds it to the model. When bounds is null and useBounds is false, geometry is skipped and only
 * attribute-bearing objects are built. The file and the attribute reader open on the first read
 * and stay open until closeResources.
 */
package com.torvibex.orbitx.driver.shape;

import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeNameList;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.tool.buffer.ByteBuffer;
import com.torvibex.tool.itemio.RandomAccessFileInput;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MBoolean;
import com.torvibex.tool.stream.BufferOutputStream;

import java.io.ByteArrayInputStream;

final class BlockReader {
    private ShapeFileReader shapeReader;
    private SpatialBounds bounds;
    private boolean useBounds;
    private boolean readAttributes;
    private AttributeNameList attributeNames;
    /**
     * Reused across blocks to hold a block's raw bytes, and grown only when a block needs more
     * than it already holds.
     */
    private ByteBuffer buffer;
    /**
     * Passed unchanged to every record parse call; it starts with zero capacity.
     */
    private ByteBuffer scratchBuffer;
    private RandomAccessFileInput file;
    private AttributeRowReader attributeReader;

    BlockReader(ShapeFileReader shapeReader, SpatialBounds bounds, boolean useBounds, boolean readAttributes, AttributeNameList attributeNames){
        this.shapeReader = shapeReader;
        this.bounds = bounds;
        this.useBounds = useBounds;
        this.readAttributes = readAttributes;
        this.attributeNames = attributeNames;
        buffer = new ByteBuffer(4096);
        scratchBuffer = new ByteBuffer(0);
    }

    /**
     * Opens the geometry file. A row reader limited to attributeNames is opened only when
     * attributes were requested and the reader has an attribute table; otherwise attributeReader
     * stays null and objects get no attributes.
     */
    private void initializeResources() throws Exception {
        file = new RandomAccessFileInput(shapeReader.getPath());
        file.open();
        if(readAttributes){
            AttributeTableReader reader = shapeReader.getAttributeTable();
            if(reader != null)
                attributeReader = reader.createRowReader(attributeNames);
        }
    }

    /**
     * Each close is attempted on its own, so a failure on the file still lets the attribute reader
     * close. Both fields are nulled, so a later read reopens them through initializeResources.
     */
    final void closeResources() {
        if(file != null)
            try {
                file.close();
            } catch (Exception e) {
                Message.printError("BlockReader", e, "Error while closing file");
            }
        if(attributeReader != null)
            try{
                attributeReader.close();
            } catch (Exception e) {
                Message.printError("BlockReader", e, "Error while closing attribute file");
            }
        file = null;
        attributeReader = null;
    }

    /**
     * Builds one object per row with no geometry, numbered from the block's first row. For
     * example, first row 40 and row count 3 give objects 40, 41 and 42. Each gets a single
     * attribute set when an attribute reader exists, and null attributes otherwise.
     */
    private BlockContent readEmptyBlock(int blockIndex) throws Exception {
        BlockDefinition block = shapeReader.getSpatialIndex().getBlock(blockIndex);
        int firstRow = block.getFirstRow();
        int rowCount = block.getRowCount();
        if(attributeReader != null)
            attributeReader.startBlock(firstRow, rowCount);
        Model model = Model.create(shapeReader.getModelDefinition());
        for(int i=0; i<rowCount; i++){
            AttributeSet[] attributeList = null;
            if(attributeReader != null) {
                AttributeSet set = attributeReader.readAttributeSet(firstRow, null);
                attributeList = new AttributeSet[]{set};
            }
            SpatialInformationObject object = new SpatialInformationObject(
                    firstRow, null, attributeList);
            model.addNewObject(object, false);
            firstRow++;
        }
        return new BlockContent(block, model);
    }

	private BlockContent readBufferedBlock(int blockIndex) throws Exception {
        if(file == null)
            initializeResources();
        if(!useBounds && bounds == null)
            return readEmptyBlock(blockIndex);
        BlockDefinition block = shapeReader.getSpatialIndex().getBlock(blockIndex);
        int firstRow = block.getFirstRow();
        int rowCount = block.getRowCount();
        // The end offset serves as the working length of the record buffer, while the data size is
        // the number of bytes actually read from the start offset.
        int blockRecordWordSize = (int)block.getEndOffset();
        int blockLengthInBytes = (int)block.getDataSize();
        int fileLength = shapeReader.getHeader().getFileLength();
        byte[] record = buffer.getBuffer();
        // Grows with 2048 bytes of slack so that slightly larger later blocks can reuse the array;
        // for example, a 5000-byte block on the initial 4096-byte buffer allocates 7048 bytes.
        if(record.length < blockRecordWordSize){
            record = new byte[blockRecordWordSize + 2048];
            buffer.setBuffer(record);
        }
        file.seek(block.getStartOffset());
        file.readBytes(record, 0, blockLengthInBytes);
        // Zero-fills the tail between the bytes read and the working length, so parsing past the
        // data sees zeros instead of leftovers from an earlier block.
        if(blockLengthInBytes < blockRecordWordSize)
            for(int i=blockLengthInBytes; i<blockRecordWordSize; i++)
                record[i] = 0;
        int offsetInBlock = 0;
        if(attributeReader != null)
            attributeReader.startBlock(firstRow, rowCount);
        Model model = Model.create(shapeReader.getModelDefinition());
        // With ReadIgnoreError set to true in any case, the first failing record is logged and the
        // rest of the block is dropped, so the model keeps only the records before it. Otherwise
        // the exception propagates to the caller.
        String ignore = shapeReader.getProperties().getProperty("ReadIgnoreError", "false");
        boolean ignoreError = ignore.equalsIgnoreCase("true");
        if(ignoreError){
            int i=0;
            while(i<rowCount){
                try {
                    // readRecord returns the number of bytes it consumed, which moves
                    // offsetInBlock to the start of the next record.
                    offsetInBlock += ObjectReader.readRecord(
                            bounds, firstRow, fileLength, record, offsetInBlock,
                            useBounds, attributeReader, scratchBuffer, model);
                } catch(Exception e){
                    Message.printError("BlockReader", e, "Error while reading object "+firstRow);
                    break;
                }
                firstRow++;
                i++;
            }
        }
        else{
            for(int i=0; i<rowCount; i++){
                offsetInBlock += ObjectReader.readRecord(
                        bounds, firstRow, fileLength, record, offsetInBlock,
                        useBounds, attributeReader, scratchBuffer, model);
                firstRow++;
            }
        }
        return new BlockContent(block, model);
    }

    private BlockContent readBlockSparse(int blockIndex) throws Exception {
        if(file == null)
            initializeResources();
        if(!useBounds && bounds == null)
            return readEmptyBlock(blockIndex);
        BlockDefinition block = shapeReader.getSpatialIndex().getBlock(blockIndex);
        int firstRow = block.getFirstRow();
        int rowCount = block.getRowCount();
        int blockRecordWordSize = (int)block.getEndOffset();
        int blockLengthInBytes = (int)block.getDataSize();
        int fileLength = shapeReader.getHeader().getFileLength();
        byte[] record = buffer.getBuffer();
        if(record.length < blockRecordWordSize){
            record = new byte[blockRecordWordSize + 2048];
            buffer.setBuffer(record);
        }
        file.seek(block.getStartOffset());
        file.readBytes(record, 0, blockLengthInBytes);
        if(blockLengthInBytes < blockRecordWordSize)
            for(int i=blockLengthInBytes; i<blockRecordWordSize; i++)
                record[i] = 0;


        // Limits the stream to the working length, so available() counts only this block's bytes,
        // including any zero-filled tail.
        ByteArrayInputStream stream = new ByteArrayInputStream(record, 0, blockRecordWordSize);
        MBoolean marker = new MBoolean(false);
        if(attributeReader != null)
            attributeReader.startBlock(firstRow, rowCount);
        BufferOutputStream blockStream = new BufferOutputStream();
        Model model = Model.create(shapeReader.getModelDefinition());
        for(int i=0; i<rowCount; i++){
            // Each record is found by scanning for its marker rather than by trusting offsets, and
            // its length is then read big-endian.
            SpatialIndex.skipToMarker(stream, marker, firstRow);
            int wordLength = ObjectReader2.readBigEndianInt(stream);
            // record length is given in 16-bit words
            int byteLength = wordLength << 1;
            // Clamps the length to what remains in the stream. For example, 10 words give 20
            // bytes, cut to 12 if only 12 remain, and a negative length becomes 0.
            byteLength = Math.max(0, Math.min(byteLength, stream.available()));
            // Cleared for each record so the buffer is reused and the shape stream holds only this
            // record's bytes.
            blockStream.clear();
            for(int j=0; j<byteLength; j++){
                blockStream.write(stream.read());
            }
            ByteArrayInputStream shapeStream = new ByteArrayInputStream(
                    blockStream.getBuffer(), 0, blockStream.getSize());
                ObjectReader2.readShape(firstRow, bounds, shapeStream, useBounds,
                        attributeReader, scratchBuffer, model);
            firstRow++;
        }
        return new BlockContent(block, model);
    }

    /**
     * Checks the index's lenient flag again on every call.
     */
    final BlockContent readBlock(int blockIndex) throws Exception {
        boolean isSparse = shapeReader.getSpatialIndex().isLenient();
        if(isSparse)
            return readBlockSparse(blockIndex);
        else
            return readBufferedBlock(blockIndex);
    }
}
