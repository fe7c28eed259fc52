/*
 * Opens an OVT file from its path or from a copy of a supplied input. It checks the 36-byte
 * header, then loads the model table, the model definitions and one block spatial index per model
 * into parallel arrays indexed by model position. open() must run before any getter, since each
 * getter calls checkOpen(). open() and close() serialize on a private lock; the getters do not
 * take it. The data set index at the header's index offset is read lazily on first request. Static
 * helpers read a file's version without opening it and convert between license types and flag
 * bits.
 */
package com.torvibex.orbitx.driver.ovt;

import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.attribute.index.DataSetIndex;
import com.torvibex.orbit.core.object.attribute.index.IndexFile;
import com.torvibex.orbit.core.object.attribute.index.IndexReader;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.itemio.ByteArrayInput;
import com.torvibex.tool.itemio.RandomAccessFileInput;
import com.torvibex.tool.itemio.RandomItemInput;
import com.torvibex.tool.license.Resources;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MInteger;

/**
 * Helper class to read the format of an OVT file.
 * 
 */
final class FileFormatReader {
	/** Synchronization lock. */
	private Object lock;
	
	/** FileModification detector. */
	private FileModification modification;

	/** File path. */
	private String filePath;
	
	/** Base file input. */
	private RandomItemInput baseInput;
	
	/** File size determined from input. */
	private boolean sizeFromFile;
	
	/** File open state. */
	private boolean opened;
	
	/** Version. */
	private int version;
	
	/** File flags. */
	private int flags;
	
	/** Model table start offset. */
	private long dataOffset;
	
	/** Data set index offset. */
	private long indexOffset;
	
	/** File size. */
	private long fileSize;
	
	/** Object block size. */
	private int blockSize;
	
	/** Models. */
	private ModelDefinition[] models;
	
	/** Object counts. */
	private long[] objectCounts;
	
	/** Object offsets. */
	private long[] objectOffsets;
	
	/** Block offsets. */
	private long[] blockOffsets;
	
	/** Block lengths. */
	private long[] blockLengths;
	
	/** Bounds. */
	private SpatialBounds[] bounds;

	/** Block spatial indexes. */
	private BlockSpatialIndex[] spatialIndexes;
	
	/** Data set index. */
	private DataSetIndex dataSetIndex;

	/** Create the reader. */
	FileFormatReader(
		String filePath, RandomItemInput baseInput, boolean sizeFromFile ) throws Exception {
		lock = new Object();
		this.filePath = filePath;
		this.baseInput = baseInput;
		this.sizeFromFile = sizeFromFile;
		// reset() leaves the reader closed, so the caller must call open() before any getter
		// succeeds.
		reset();
	}

	/** Reset the reader. */
	private void reset() {
		opened = false;
		version = 0;
		flags = 0;
		dataOffset = 0L;
		indexOffset = 0L;
		fileSize = 0L;
		blockSize = 0;
		models = null;
		objectCounts = null;
		objectOffsets = null;
		blockOffsets = null;
		blockLengths = null;
		bounds = null;
		spatialIndexes = null;
		dataSetIndex = null;
	}

	/** Get the version of a file. */
	static int readVersion( String filePath, MInteger flags ) throws Exception {
		// Only the first 36 bytes are read, and of those only the 4-byte magic, the flags short
		// and the version short are used here.
		byte[] bytes = FileSystem.readFilePart( filePath, 0L, 36 );
		// The needed bytes are already in the array, so the file is released before parsing.
		FileSystem.releaseFile( filePath );
		ByteArrayInput input = new ByteArrayInput( bytes, 0, bytes.length, "ovt-header" );
		String prefix = "OVT!";
		// A mismatch on any magic byte returns 0 rather than throwing and leaves flags untouched,
		// so callers can treat 0 as not an OVT file.
		if ( input.read() != Strings.charCodeAt( prefix, 0 ) ) return 0;
		if ( input.read() != Strings.charCodeAt( prefix, 1 ) ) return 0;
		if ( input.read() != Strings.charCodeAt( prefix, 2 ) ) return 0;
		if ( input.read() != Strings.charCodeAt( prefix, 3 ) ) return 0;
		// Flags come before version, in the same order open() reads them.
		short localFlags = input.readShort();
		short localVersion = input.readShort();
		flags.set( localFlags );
		return localVersion;
	}

	/** Read the model descriptions. */
	private FileFormatReader readModelTable( RandomItemInput input ) throws Exception {
		// When indexOffset is 0 there is no data set index, so the model table runs to the end of
		// the file; otherwise it ends where the index starts. Example: dataOffset 36 and
		// indexOffset 1036 give length 1000.
		long length =
			( Numbers.compareLong( indexOffset, 0L ) == 0 ) ?
			Numbers.subLong( fileSize, dataOffset ) :
			Numbers.subLong( indexOffset, dataOffset );
		// Rejects a negative data offset, a table too short for its 4-byte count, a length that
		// cannot be passed as an int, or a table running past fileSize. fileSize must already be
		// final here, which open() ensures by setting it before calling.
		if ( ( Numbers.compareLong( dataOffset, 0L ) < 0 ) ||
			( Numbers.compareLong( length, 4L ) < 0 ) ||
			( Numbers.compareLong( length, Numbers.intToLong( Integer.MAX_VALUE ) ) > 0 ) ||
			( Numbers.compareLong( Numbers.addLong( dataOffset, length ), fileSize ) > 0 ) ) {
			throw new RuntimeException( "FileFormatReader : Invalid OVT file" );
		}
		RandomItemInput tableInput =
			input.readPart( dataOffset, Numbers.longToInt( length ), "model-table" );
		int modelCount = tableInput.readInt();
		// Each entry's fixed fields are five longs plus the block length, a long from version 2
		// (48 bytes) or an int before (44 bytes). Example: 3 models at version 2 need at least 144
		// bytes after the count.
		long entryBytes = Numbers.intToLong( modelCount ) * ( ( version >= 2 ) ? 48L : 44L );
		// Checked before any array is allocated, so a corrupt count cannot size them; tableInput
		// is closed before throwing.
		if ( ( modelCount < 0 ) ||
			( Numbers.compareLong( entryBytes, Numbers.subLong( length, 4L ) ) > 0 ) ) {
			tableInput.close();
			throw new RuntimeException( "FileFormatReader : Invalid OVT file" );
		}
		// modelOffsets is kept only for the second loop. The arrays stored in fields stay
		// parallel, one slot per model in table order.
		long[] modelOffsets = new long[ modelCount ];
		objectCounts = new long[ modelCount ];
		objectOffsets = new long[ modelCount ];
		blockOffsets = new long[ modelCount ];
		long[] blockCounts = new long[ modelCount ];
		blockLengths = new long[ modelCount ];
		bounds = new SpatialBounds[ modelCount ];
		for ( int i = 0; i < modelCount; i++ ) {
			modelOffsets[ i ] = tableInput.readLong();
			objectCounts[ i ] = tableInput.readLong();
			objectOffsets[ i ] = tableInput.readLong();
			blockOffsets[ i ] = tableInput.readLong();
			blockCounts[ i ] = tableInput.readLong();
			if ( version >= 2 )
				blockLengths[ i ] = tableInput.readLong();
			else
				blockLengths[ i ] = Numbers.intToLong( tableInput.readInt() );
			// The entry's bounds follow its fixed fields.
			bounds[ i ] = ObjectReader.readBounds( tableInput );
		}
		models = new ModelDefinition[ modelCount ];
		for ( int i = 0; i < modelCount; i++ ) {
			// Each model definition sits at its offset as a 4-byte size followed by that many
			// bytes.
			RandomItemInput sizeInput = input.readPart( modelOffsets[ i ], 4, "model-size" );
			int modelSize = sizeInput.readInt();
			// Rejects a negative size or offset, or a definition ending past fileSize. Example:
			// offset 500 with size 120 ends at 624, which must not exceed fileSize.
			if ( ( modelSize < 0 ) ||
				( Numbers.compareLong( modelOffsets[ i ], 0L ) < 0 ) ||
				( Numbers.compareLong(
					Numbers.addLong( Numbers.addLong( modelOffsets[ i ], 4L ), Numbers.intToLong( modelSize ) ),
					fileSize ) > 0 ) ) {
				throw new RuntimeException( "FileFormatReader : Invalid OVT file" );
			}
			RandomItemInput modelInput = input.readPart( Numbers.addLong( modelOffsets[ i ], 4L ), modelSize, "model-input" );
			models[ i ] = ModelReader.readModel( version, modelInput );
		}
		// The slots are filled later by readSpatialIndexes, which must therefore run after this
		// method.
		spatialIndexes = new BlockSpatialIndex[ modelCount ];
		return this;
	}
	
	/** Read the spatial indexes. */
	private FileFormatReader readSpatialIndexes( RandomItemInput input ) throws Exception {
		// Builds one index per model from that model's block region (offset and length from the
		// table) and the header's block size.
		for ( int i = 0; i < models.length; i++ ) {
			ModelDefinition model = models[ i ];
			long offset = blockOffsets[ i ];
			long length = blockLengths[ i ];
			spatialIndexes[ i ] =
				BlockSpatialIndex.readIndex( input, model, offset, length, blockSize );
		}
		return this;
	}

	/** Open. */
	final FileFormatReader open() throws Exception {
		// Starts from reset(), so reopening discards earlier results. opened is set only after
		// every step succeeds, so a failure leaves the reader reporting closed.
		synchronized ( lock ) {
			reset();
			// A modification detector is created only for local paths.
			if ( FileSystem.isLocalFile( filePath ) )
				modification = new FileModification( filePath );
			RandomItemInput input = openInput();
			// The header is a fixed 36 bytes: magic (4), flags and version (2 each), data offset,
			// index offset and file size (8 each), and block size (4).
			RandomItemInput headerInput = input.readPart( 0L, 36, "ovt-header" );
			String prefix = "OVT!";
			if ( headerInput.read() != Strings.charCodeAt( prefix, 0 ) ) {
				headerInput.close();
				throw new RuntimeException( "FileFormatReader : Invalid OVT file" );
			}
			if ( headerInput.read() != Strings.charCodeAt( prefix, 1 ) ) {
				headerInput.close();
				throw new RuntimeException( "FileFormatReader : Invalid OVT file" );
			}
			if ( headerInput.read() != Strings.charCodeAt( prefix, 2 ) ) {
				headerInput.close();
				throw new RuntimeException( "FileFormatReader : Invalid OVT file" );
			}
			if ( headerInput.read() != Strings.charCodeAt( prefix, 3 ) ) {
				headerInput.close();
				throw new RuntimeException( "FileFormatReader : Invalid OVT file" );
			}
			flags = headerInput.readShort();
			version = headerInput.readShort();
			// Only versions 1 to 3 are accepted; the version then selects field widths in the
			// model table and the model definitions.
			if ( ( version <= 0 ) || ( version > 3 ) ) {
				headerInput.close();
				throw new RuntimeException(
					"FileFormatReader : Unsupported OVT version " + version );
			}
			dataOffset = headerInput.readLong();
			indexOffset = headerInput.readLong();
			fileSize = headerInput.readLong();
			blockSize = headerInput.readInt();
			headerInput.close();
			Message.print( "FileFormatReader", "Opening OVT file '" + filePath + "' (version " + version + ")" );
			// The license type decoded from the flags is checked before any model data is read.
			Resources.isOpenAllowed( filePath, licenseFromFlags( flags ), true );
			// With sizeFromFile, the stored size is replaced by the input's actual length.
			// Otherwise the two must match exactly, so a file whose length differs is rejected
			// before the table is parsed.
			if ( sizeFromFile ) {
				fileSize = input.getLength();
			} else {
				if ( Numbers.compareLong( fileSize, input.getLength() ) != 0 ) {
					throw new RuntimeException( "FileFormatReader : Expected file size " + fileSize + " instead of " + input.getLength() + " for file '" + filePath + "'" );
				}
			}
			// Order matters: readModelTable fills the arrays that readSpatialIndexes walks.
			readModelTable( input );
			readSpatialIndexes( input );
			opened = true;
			input.close();
		}
		return this;
	}

	/** Determine if open. */
	final boolean isOpen() {
		return opened;
	}

	/** Close. */
	final void close() {
		// Unlike reset(), this also drops the path, the base input and the modification detector.
		synchronized ( lock ) {
			filePath = null;
			if ( baseInput != null ) {
				// A failure to close is reported but not rethrown, so the remaining state is still
				// cleared.
				try {
					baseInput.close();
				}
				catch ( Exception exc ) {
					Message.printError(
						"FileFormatReader", exc, "Error while closing input" );
				}
			}
			baseInput = null;
			modification = null;
			reset();
		}
	}
	
	/** Check that the reader is open. */
	private void checkOpen() {
		if ( !opened ) {
			throw new RuntimeException(
				"FileFormatReader : File '" + filePath + "' has not been opened" );
		}
	}

	/** Get the version. */
	final int getVersion() throws Exception {
		checkOpen();
		return version;
	}

	/** Find the index of a model. */
	final int findModelIndex( long modelId ) throws Exception {
		// Linear search by model id. Returns -1 when no model matches, and the first position when
		// ids repeat.
		checkOpen();
		for ( int i = 0; i < models.length; i++ ) {
			if ( Numbers.equalsLong( models[ i ].getId(), modelId ) )
				return i;
		}
		return -1;
	}

	/** Get the models. */
	final ModelDefinition[] getModels() throws Exception {
		checkOpen();
		return models;
	}

	/** Get a model. */
	final ModelDefinition getModel( int index ) throws Exception {
		checkOpen();
		// index is a model's position in the table, as returned by findModelIndex; an index out of
		// range throws ArrayIndexOutOfBoundsException, as in the getters below.
		return models[ index ];
	}

	/** Get the length of a block. */
	final long getBlockLength( int index ) throws Exception {
		checkOpen();
		return blockLengths[ index ];
	}

	/** Get the bounds. */
	final SpatialBounds getBounds( int index ) throws Exception {
		checkOpen();
		return bounds[ index ];
	}

	/** Get the spatial index. */
	final BlockSpatialIndex getSpatialIndex( int index ) throws Exception {
		checkOpen();
		return spatialIndexes[ index ];
	}

	/** Get the data set index. */
	final DataSetIndex getDataSetIndex() throws Exception {
		checkOpen();
		// Read on first call and cached. When indexOffset is 0 it stays null, so every call
		// reopens and closes an input and returns null.
		if ( dataSetIndex == null ) {
			RandomItemInput input = openInput();
			if ( Numbers.compareLong( indexOffset, 0L ) != 0 ) {
				dataSetIndex = IndexFile.read( new IndexReader( input ), indexOffset );
			}
			input.close();
		}
		return dataSetIndex;
	}

	/** Open the file as an input. */
	final RandomItemInput openInput() throws Exception {
		// Each call returns a new, opened input that the caller must close: a fresh file input
		// when no base input was given, otherwise a copy of the base input.
		if ( baseInput == null ) {
			RandomItemInput input = new RandomAccessFileInput( filePath );
			input.open();
			return input;
		}
		else {
			RandomItemInput input = baseInput.copy();
			input.open();
			return input;
		}
	}
	
	/** Modify flags to reflect a license. */
	static int applyLicense( int flags ) {
		// Adds one flag bit per recognized license type: 0 adds 0x08, 101 adds 0x10, 102 adds
		// 0x20, 103 adds 0x40, 104 adds 0x80 and 105 adds 0x100. Any other type leaves flags
		// unchanged. Example: flags 0x01 with type 102 gives 0x21.
		int licenseType = Resources.getLicenseType();
		int localFlags = flags;
		if ( licenseType == 0 )
			localFlags += 0x08;
		if ( licenseType == 101 )
			localFlags += 0x10;
		if ( licenseType == 102 )
			localFlags += 0x20;
		if ( licenseType == 103 )
			localFlags += 0x40;
		if ( licenseType == 104 )
			localFlags += 0x80;
		if ( licenseType == 105 )
			localFlags += 0x100;
		return localFlags;
	}

	/** Get a license from the flags. */
	static int licenseFromFlags( int flags ) {
		// Inverse of applyLicense. Bits are tested from lowest to highest, so the lowest set bit
		// wins; with none set, the result is 0, the same as for 0x08. Example: 0x30 gives 101.
		if ( ( flags & 0x08 ) != 0 ) return 0;
		if ( ( flags & 0x10 ) != 0 ) return 101;
		if ( ( flags & 0x20 ) != 0 ) return 102;
		if ( ( flags & 0x40 ) != 0 ) return 103;
		if ( ( flags & 0x80 ) != 0 ) return 104;
		if ( ( flags & 0x100 ) != 0 ) return 105;
		return 0;
	}
}
