package com.torvibex.orbitx.pointcloud.format.opc.file3;

import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbitx.pointcloud.format.opc.util.ContainerFile;
import com.torvibex.orbitx.pointcloud.format.opc.util.ContainerFilePart;
import com.torvibex.orbitx.pointcloud.format.opc.util.PagedDataFile;
import com.torvibex.orbitx.pointcloud.model.AttributeValue;
import com.torvibex.orbitx.pointcloud.model.BlockIndex;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointAttribute;
import com.torvibex.orbitx.pointcloud.model.PointAttributeType;
import com.torvibex.orbitx.pointcloud.model.PointCloudSelectionParameters;
import com.torvibex.orbitx.pointcloud.model.ReadRequest;
import com.torvibex.orbitx.pointcloud.model.StandardAttributes;
import com.torvibex.orbitx.pointcloud.model.TileIndex;
import com.torvibex.tool.Bits;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.io.FileContents;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.stream.BitOutputStream;
import com.torvibex.tool.stream.EndianReader;
import com.torvibex.tool.stream.EndianWriter;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Reads one attribute for every point, block and tile of a point cloud from a separate OPA3
 * container file. Values are loaded page by page on demand, and verifyMatch ties the file to a
 * point cloud with the same level structure.
 */
final class ExternalAttributeReader extends AttributeReader {
	
	// The path of the attribute file
	private String attributePath;
	
	// The container file to read from
	private ContainerFile containerFile;
	
	// The point cloud attribute
	private PointAttribute attribute;
	
	// Tells whether the attribute is used for color values
	private boolean standardColor;
	
	// Tells whether the attribute is used for intensity values
	private boolean standardIntensity;
	
	// The minimum range of this attribute
	private AttributeValue minValue;
	
	// The maximum range of this attribute
	private AttributeValue maxValue;
	
	// The list of point cloud levels
	private ExternalAttributeReaderLevel[] levels;
	
	// Used to store threadsafe cursors
	private ThreadLocal<ExternalAttributeReaderCursor> cursors;
	
	// ----------------------------
	// - Creation and Initializing -
	// ----------------------------
	
	// Constructs this attribute reader
	ExternalAttributeReader(String attributePath) throws Exception {
		// Get the attribute path
		this.attributePath = attributePath;
		Message.print("ExternalAttributeReader", "Opening attribute file '" + attributePath + "'");
		
		// Open the attribute file
		this.containerFile = ContainerFile.read(attributePath, "OPA3");
		
		// Read in the attribute definition
		minValue = new AttributeValue();
		maxValue = new AttributeValue();
		{
			// The definition part holds the attribute definition, its minimum and maximum values,
			// and then a little-endian int level count, read in that order from one in-memory
			// buffer.
			ContainerFilePart part = containerFile.getPart("definition");
			// The whole part is read into one array, so its size must fit in an int.
			byte[] data = Numbers.allocateByteArray(Numbers.longToInt(part.getSize()));
			part.getFileAccess().read(part.getOffset(), data, 0, data.length);
			InputStream stream = new ByteArrayInputStream(data, 0, data.length);
			this.attribute = EmbeddedAttributeReader.readDefinition(stream, minValue, maxValue);
			
			// Read in the number of levels
			int levelCount = EndianReader.LITTLE.readStreamInt(stream);
			
			// Close the stream
			stream.close();
			
			// Apply the minimum and maximum range to the attribute
			attribute.setMinValue(minValue);
			attribute.setMaxValue(maxValue);
			
			Message.print("ExternalAttributeReader", "Internal attribute name '" + attribute.getName() + "', type " + PointAttribute.getTypeName(attribute.getType()));
			
			// Set the attribute name the same as from the file
			int nameBegin = Strings.lastIndexOf(attributePath, ".attribute.");
			int nameEnd = Strings.lastIndexOf(attributePath, ".opa");
			// 11 is the length of ".attribute.", so "cloud.attribute.class.opa" gives the name
			// "class". The marker must not start the path and the name must not be empty;
			// otherwise the file name is used.
			if (nameBegin > 0 && nameBegin + 11 < nameEnd) {
				String name = Strings.substring(attributePath, nameBegin + 11, nameEnd);
				attribute.setName(name);
				Message.print("ExternalAttributeReader", "Renaming the attribute to '" + name + "' as defined by the file");
			} else {
				String name = FileSystem.getName(attributePath, false);
				attribute.setName(name);
				Message.print("ExternalAttributeReader", "Renaming the attribute to '" + name + "' as defined by the file");
			}
			Message.print("ExternalAttributeReader", "The minValue is " + minValue);
			Message.print("ExternalAttributeReader", "The maxValue is " + maxValue);
			
			// Initialize the levels
			this.levels = new ExternalAttributeReaderLevel[levelCount];
			// Levels are numbered from 0, and each level reads the parts prefixed with its own
			// index.
			for (int i = 0; i < levelCount; i++) {
				levels[i] = new ExternalAttributeReaderLevel(attribute, i, containerFile);
			}
		}
		for (int i = 0; i < levels.length; i++) {
			Message.print("ExternalAttributeReader", "Level " + i + " size is " + levels[i].pointCount + ", " + levels[i].visibleCount + " visible");
		}
		
		// Create the thread local cursors
		this.cursors = new ThreadLocal<ExternalAttributeReaderCursor>();
		
		// Mark as color or intensity if required
		standardColor = StandardAttributes.COLOR.hasName(attribute.getName());
		if (standardColor) {
			attribute.setStandardAttribute(true);
		}
		standardIntensity = StandardAttributes.INTENSITY.hasName(attribute.getName());
		if (standardIntensity) {
			attribute.setStandardAttribute(true);
		}
	}
	
	/**
	 * Errors while closing are only reported. Afterwards the reader holds no file, levels or
	 * cursors, and any later call that uses them fails.
	 */
	@Override
	final void close() {
		// Close the file
		if (containerFile != null) {
			try {
				containerFile.close(true);
			} catch (Exception e) {
				Message.printError("ExternalAttributeReader", e, "Error while closing container file '" + attributePath + "'");
			}
		}
		containerFile = null;
		
		// Dispose of everything else
		levels = null;
		cursors = null;
	}
	
	// Verifies that the reader matches the point cloud
	final void verifyMatch(FileReader pointCloud) throws Exception {
		// Verify that the level size matches
		if (pointCloud.getLevelCount() != levels.length) {
			// The level count and each level's point, block and tile counts must equal the point
			// cloud's, because values are addressed by the same indices.
			throw new RuntimeException("ExternalAttributeReader : Expected " + levels.length + " levels, not " + pointCloud.getLevelCount());
		}
		
		// Verify each of the levels
		for (int i = 0; i < levels.length; i++) {
			ExternalAttributeReaderLevel level = levels[i];
			
			// Get the point cloud record
			DirectoryRecord record = pointCloud.getDirectoryReader(i).getDirectoryRecord();
			
			// Verify the levels
			if (record.getPointCount() != level.pointCount) {
				throw new RuntimeException("ExternalAttributeReader : Expected " + level.pointCount + " points at level " + i + ", not " + record.getPointCount());
			}
			if (record.getBlockCount() != level.blockCount) {
				throw new RuntimeException("ExternalAttributeReader : Expected " + level.blockCount + " blocks at level " + i + ", not " + record.getBlockCount());
			}
			if (record.getTileCount() != level.tileCount) {
				throw new RuntimeException("ExternalAttributeReader : Expected " + level.tileCount + " tile at level " + i + ", not " + record.getTileCount());
			}
		}
		
		// Output message
		Message.print("ExternalAttributeReader", "Attribute file '" + attributePath + "' matches pointcloud '" + pointCloud.getFilePath() + "'");
	}
	
	// Retrieves the path to the attribute file
	final String getPath() {
		return attributePath;
	}
	
	// ---------------------------
	// - Attribute Functionality -
	// ---------------------------
	
	// Retrieves the attribute
	@Override
	final PointAttribute getAttribute() {
		return attribute;
	}
	
	// Retrieves the minimum value
	@Override
	final AttributeValue getValue() {
		return minValue;
	}
	
	// Retrieves the maximum value
	@Override
	final AttributeValue getDefaultValue() {
		return maxValue;
	}
	
	// --------------------------
	// - Level Reader Functions -
	// --------------------------
	
	// Retrieves the number of levels
	final int getLevelCount() {
		return levels.length;
	}
	
	// Retrieves the number of points at a level
	final long getPointCount(int level) {
		return levels[level].pointCount;
	}
	
	// Retrieves the number of blocks at a level
	final int getBlockCount(int level) {
		return levels[level].blockCount;
	}
	
	// Retrieves the number of tiles at a level
	final int getTileCount(int level) {
		return levels[level].tileCount;
	}
	
	// Retrieves the number of visible points at a level
	final long getVisibleCount(int level) {
		return levels[level].visibleCount;
	}
	
	// Retrieves the spatial bounds of a level
	final SpatialBounds getBounds(int level) {
		return levels[level].bounds;
	}
	
	// ------------------------------
	// - Cursor Reading Preparation -
	// ------------------------------
	
	// Creates a new cursor for this reader
	private static ExternalAttributeReaderCursor createCursor() {
		// Initialize the cursor
		ExternalAttributeReaderCursor cursor = new ExternalAttributeReaderCursor();
		// Each data kind has its own cached page in the cursor.
		cursor.pointPage = PagedDataFile.createCachedPage();
		cursor.blockPage = PagedDataFile.createCachedPage();
		cursor.tilePage = PagedDataFile.createCachedPage();
		return cursor;
	}
	
	// Retrieves the thread local cursor for this reader
	final ExternalAttributeReaderCursor getCursor() {
		// Retrieve the cursor
		ExternalAttributeReaderCursor cursor = cursors.get();
		// The cursor is created on first use in each thread.
		if (cursor == null) {
			cursor = createCursor();
			cursors.set(cursor);
		}
		
		// Return the cursor
		return cursor;
	}
	
	// --------------------------
	// - Cloud Point Operations -
	// --------------------------
	
	// Reads a value of a point from a level
	final void readValue(int level, long index, AttributeValue value, ExternalAttributeReaderCursor cursor) throws Exception {
		ExternalAttributeReaderLevel state = levels[level];
		
		// Create the cached page if necessary
		byte[] pageData = null;
		// A page holds 1 << pageBits values. With pageBits 10, index 2500 falls in page 2 at
		// offset 452.
		long pageIndex = Numbers.divLongInt(index, 1 << state.pageBits);
		// When no page data is returned, the point takes the attribute default value.
		if ((pageData = state.pointPages.readPage(level, pageIndex, cursor.pointPage)) == null) {
			// Mark the point as default
			attribute.getDefaultValue().copyTo(value);
			return;
		}
		
		// Get the offset within the cached page
		long pageOffset = Numbers.subLong(index, Numbers.mulLongInt(pageIndex, 1 << state.pageBits));
		
		// Get the value at the specified offset
		decodeValue(attribute.getType(), pageData, Numbers.longToInt(pageOffset), value);
	}
	
	// Reads the two values of a block from one level
	private void readPairValue(int level, long index, AttributeValue first, AttributeValue second, ExternalAttributeReaderCursor cursor) throws Exception {
		ExternalAttributeReaderLevel state = levels[level];
		
		// Create the cached page if necessary
		byte[] pageData = null;
		// Block pages use the same entries per page as point pages, but each entry holds two
		// values.
		long pageIndex = Numbers.divLongInt(index, 1 << state.pageBits);
		if ((pageData = state.blockPages.readPage(level, pageIndex, cursor.blockPage)) == null) {
			// Mark the values as default
			if (first != null) {
				attribute.getDefaultValue().copyTo(first);
			}
			if (second != null) {
				attribute.getDefaultValue().copyTo(second);
			}
			return;
		}
		
		// Get the offset within the cached page
		long pageOffset = Numbers.subLong(index, Numbers.mulLongInt(pageIndex, 1 << state.pageBits));
		
		// Get the values at the specified offset
		if (first != null) {
			// Entry n stores its first value at value slot 2n and its second at 2n+1. decodeValue
			// scales slots by the type size.
			decodeValue(attribute.getType(), pageData, Numbers.longToInt(pageOffset) << 1, first);
		}
		if (second != null) {
			decodeValue(attribute.getType(), pageData, (Numbers.longToInt(pageOffset) << 1) + 1, second);
		}
	}
	
	// Reads two block values
	@Override
	final void getBlockValues(int level, int index, AttributeValue min, AttributeValue max) throws Exception {
		// This uses the calling thread's cursor. Either output may be null, and that value is then
		// skipped.
		readPairValue(level, Numbers.intToLong(index), min, max, getCursor());
	}
	
	// Reads the two values of a tile from one level
	private void readTilePairValue(int level, long index, AttributeValue first, AttributeValue second, ExternalAttributeReaderCursor cursor) throws Exception {
		ExternalAttributeReaderLevel state = levels[level];
		
		// Create the cached page if necessary
		byte[] pageData = null;
		long pageIndex = Numbers.divLongInt(index, 1 << state.pageBits);
		// Tile pages are laid out like block pages, with two values per entry.
		if ((pageData = state.tilePages.readPage(level, pageIndex, cursor.tilePage)) == null) {
			// Mark the values as default
			if (first != null) {
				attribute.getDefaultValue().copyTo(first);
			}
			if (second != null) {
				attribute.getDefaultValue().copyTo(second);
			}
			return;
		}
		
		// Get the offset within the cached page
		long pageOffset = Numbers.subLong(index, Numbers.mulLongInt(pageIndex, 1 << state.pageBits));
		
		// Get the values at the specified offset
		if (first != null) {
			decodeValue(attribute.getType(), pageData, Numbers.longToInt(pageOffset) << 1, first);
		}
		if (second != null) {
			decodeValue(attribute.getType(), pageData, (Numbers.longToInt(pageOffset) << 1) + 1, second);
		}
	}
	
	// Reads two tile values
	@Override
	final void getTileValues(int level, int index, AttributeValue min, AttributeValue max) throws Exception {
		// This uses the calling thread's cursor. Either output may be null.
		readTilePairValue(level, Numbers.intToLong(index), min, max, getCursor());
	}
	
	// -------------------------------------
	// - Container Instance Implementation -
	// -------------------------------------
	
	// Filters a list of block indices
	final BlockIndex[] filterBlocks(int level, BlockIndex[] blocks, int selectionMethod, int outMethod) throws Exception {
		// Verify the attribute type is boolean
		if (attribute.getType() != PointAttributeType.TYPE_BOOLEAN) {
			// Type 1 is the one-bit boolean encoding in decodeValue, and only that type can mask
			// blocks.
			throw new RuntimeException("ExternalAttributeReader : Cannot use non-boolean attribute to mask blocks");
		}
		
		// Create the return list
		ArrayList<BlockIndex> result = new ArrayList<BlockIndex>(blocks.length);
		
		// Iterate through each block index in the list
		AttributeValue min = new AttributeValue();
		AttributeValue max = new AttributeValue();
		// A fresh cursor keeps this scan's pages apart from the thread's own cursor.
		ExternalAttributeReaderCursor cursor = createCursor();
		for (int i = 0; i < blocks.length; i++) {
			// Get the block value
			BlockIndex block = blocks[i];
			this.readPairValue(level, Numbers.intToLong(block.getIndex()), min, max, cursor);
			
			// Determine whether the block is visible
			boolean pass = false;
			// A block's min and max bound its points: a false min means some point is false, and a
			// true max means some point is true. The block passes if either value present would be
			// visible.
			if (!min.getBoolean()) {
				pass = PointCloudSelectionParameters.isPointVisible(false, selectionMethod, outMethod);
			}
			if (max.getBoolean()) {
				pass = pass || PointCloudSelectionParameters.isPointVisible(true, selectionMethod, outMethod);
			}
			
			// Add it to the result
			if (pass) {
				result.add(block);
			}
		}
		
		// Return the result
		return result.toArray(new BlockIndex[0]);
	}
	
	// Filters list of tile indices
	final ArrayList<TileIndex> filterTiles(int level, ArrayList<TileIndex> tiles, int selectionMethod, int outMethod) throws Exception {
		// Verify the attribute type is boolean
		if (attribute.getType() != PointAttributeType.TYPE_BOOLEAN) {
			throw new RuntimeException("ExternalAttributeReader : Cannot use non-boolean attribute to mask tiles");
		}
		
		// Create the return list
		ArrayList<TileIndex> result = new ArrayList<TileIndex>(tiles.size());
		
		// Iterate through each tile index in the list
		AttributeValue min = new AttributeValue();
		AttributeValue max = new AttributeValue();
		ExternalAttributeReaderCursor cursor = createCursor();
		for (int i = 0; i < tiles.size(); i++) {
			// Get the tile value
			TileIndex tile = tiles.get(i);
			this.readTilePairValue(level, Numbers.intToLong(tile.getIndex()), min, max, cursor);
			
			// Determine whether the tile is visible
			boolean pass = false;
			// The same min and max test as for blocks applies: a tile passes if either boolean
			// present in it would be visible.
			if (!min.getBoolean()) {
				pass = PointCloudSelectionParameters.isPointVisible(false, selectionMethod, outMethod);
			}
			if (max.getBoolean()) {
				pass = pass || PointCloudSelectionParameters.isPointVisible(true, selectionMethod, outMethod);
			}
			
			// Add it to the result
			if (pass) {
				result.add(tile);
			}
		}
		
		// Return the result
		return result;
	}
	
	final TileIndex[] filterTileArray(int level, TileIndex[] tiles, int selectionMethod, int outMethod) throws Exception {
		// The array is wrapped so that tile filtering follows a single path.
		ArrayList<TileIndex> result = new ArrayList<TileIndex>(tiles.length);
		for (int i = 0; i < tiles.length; i++) {
			result.add(tiles[i]);
		}
		result = this.filterTiles(level, result, selectionMethod, outMethod);
		return result.toArray(new TileIndex[0]);
	}
	
	// Reads a tile from container instance
	@Override
	final void readTile(int level, TileIndex tile, long fileOffset, int byteOffset, TileReadBuffer buffer, int recordSize, ReadRequest request) throws Exception {
		// Do nothing
	}
	
	// Reads a tile from container instance with known contents
	@Override
	final void readTileWithContents(int level, TileIndex tile, long fileOffset, int byteOffset, TileReadBuffer buffer, int recordSize, ReadRequest request, FileContents contents) throws Exception {
		// Do nothing
	}
	
	// Reads selected point data from the container
	@Override
	final void readPoint(int level, TileReadBuffer tileBuffer, int index, int pointOffset, CloudPoint point) throws Exception {
		// Read the attribute value from the file
		AttributeValue value = point.getAttributeValue(index);
		// The value file is addressed by the point's index within the level.
		readValue(level, point.getIndex(), value, this.getCursor());
		
		// Copy over as color or intensity if standard
		if (standardColor) {
			// The value is read first, so point color always matches the attribute value.
			point.setColor(value.getColor());
		}
		if (standardIntensity) {
			// Intensity is taken from the two-byte integer form of the value.
			point.setIntensity(value.getInt2());
		}
	}
	
	// ------------------------------
	// - Point Decoding and Writing -
	// ------------------------------
	
	// Decodes a value from a page buffer
	private static void decodeValue(int attributeType, byte[] data, int offset, AttributeValue value) {
		// The offset counts values, not bytes. Booleans are bit offsets, and other types are
		// scaled by their byte width (1, 2, 4, 8, or 3 for color). Unknown types leave the value
		// unchanged.
		switch (attributeType) {
		case PointAttributeType.TYPE_BOOLEAN: value.setBooleanFromInt(Bits.getBit(data, offset)); break;
		case PointAttributeType.TYPE_INT1: value.setInt1(EndianReader.LITTLE.readBufferByte(data, offset)); break;
		case PointAttributeType.TYPE_INT2: value.setInt2(EndianReader.LITTLE.readBufferShort(data, (offset << 1))); break;
		case PointAttributeType.TYPE_INT4: value.setInt4(EndianReader.LITTLE.readBufferInt(data, (offset << 2))); break;
		case PointAttributeType.TYPE_INT8: value.setInt8(EndianReader.LITTLE.readBufferLong(data, (offset << 3))); break;
		case PointAttributeType.TYPE_FLOAT4: value.setFloat4(EndianReader.LITTLE.readBufferFloat(data, (offset << 2))); break;
		case PointAttributeType.TYPE_FLOAT8: value.setFloat8(EndianReader.LITTLE.readBufferDouble(data, (offset << 3))); break;
		case PointAttributeType.TYPE_COLOR: value.setColor(EndianReader.LITTLE.readBufferInt3(data, (offset * 3))); break;
		default: break;
		}
	}
	
	// Writes a value to a file stream
	static void writeValue(int attributeType, AttributeValue value, BitOutputStream bits, OutputStream stream) throws Exception {
		// This must stay in step with decodeValue's type codes and little-endian widths. Booleans
		// go to the bit stream, and every other type goes to the byte stream.
		switch (attributeType) {
		case PointAttributeType.TYPE_BOOLEAN: bits.writeBooleanBit(value.getBoolean()); break;
		case PointAttributeType.TYPE_INT1: EndianWriter.LITTLE.writeStreamByte(stream, value.getInt1()); break;
		case PointAttributeType.TYPE_INT2: EndianWriter.LITTLE.writeStreamShort(stream, value.getInt2()); break;
		case PointAttributeType.TYPE_INT4: EndianWriter.LITTLE.writeStreamInt(stream, value.getInt4()); break;
		case PointAttributeType.TYPE_INT8: EndianWriter.LITTLE.writeStreamLong(stream, value.getInt8()); break;
		case PointAttributeType.TYPE_FLOAT4: EndianWriter.LITTLE.writeStreamFloat(stream, value.getFloat4()); break;
		case PointAttributeType.TYPE_FLOAT8: EndianWriter.LITTLE.writeStreamDouble(stream, value.getFloat8()); break;
		case PointAttributeType.TYPE_COLOR: EndianWriter.LITTLE.writeStreamInt3(stream, value.getColor()); break;
		default: break;
		}
	}
}
