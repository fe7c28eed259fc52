package com.torvibex.orbitx.driver.ovt;

import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.InsertOrderObjectList;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeNameList;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.itemio.ByteArrayInput;
import com.torvibex.tool.itemio.RandomItemInput;
import com.torvibex.tool.message.Message;

/**
 * A block reader is responsible for creating a data model object stored
 * in a block, using data read from streams.
 * <p>It holds the file inputs and the reading options used while the
 * blocks are read.</p>
 */
final class BlockReader {

	/** The reader of the file from which the block is read */
	private FileFormatReader fileReader;
	/** The index of the model in the file from which the blocks are read */
	private int blockIndex;
	/** A filter which must encompass all read objects */
	private SpatialBounds filterBounds;
	/** Should the spatial data be read by default? */
	private boolean readSpatial;
	/** Should the attribute data be read by default? */
	private boolean readAttributes;
	/** The list of the attributes that will be read */
	private AttributeNameList attributeNames;

	/** The definition of the model in this block */
	private ModelDefinition modelDefinition;
	/** Does this block have a Z component? */
	private boolean hasZ;
	/** Does this block have a M component? */
	private boolean hasM;
	/** The masks of the attributes which should be read */
	private boolean[][] attributeMasks;

	/** The buffered random access input to read spatial data */
	private RandomItemInput spatialInput;
	/** The buffered random access input to read attribute data */
	private RandomItemInput attributeInput;

	/**
	 * Creates a new block reader.
	 *
	 * @param fileReader The reader for the file from which the block is read
	 * @param blockIndex The index of the model in the file
	 * @param filterBounds A filter which must encompass all read objects
	 *                     (currently not applied)
	 * @param readSpatial Should the spatial information of the objects be
	 *                    read?
	 * @param readAttributes Should the attributes of the objects be read?
	 * @param attributeNames The list of the attributes to read
	 * @see BlockSpatialIndex#readIndex(RandomItemInput,ModelDefinition,long,long,int)
	 * @see BlockContent
	 */
	BlockReader(FileFormatReader fileReader, int blockIndex,
			SpatialBounds filterBounds, boolean readSpatial,
			boolean readAttributes, AttributeNameList attributeNames)
			throws Exception {
		this.fileReader = fileReader;
		this.blockIndex = blockIndex;
		this.filterBounds = null;
		this.readSpatial = readSpatial;
		this.readAttributes = readAttributes;
		this.attributeNames = attributeNames;
		// Read the model's definition
		this.modelDefinition = this.fileReader.getModel(blockIndex);
		// Computed once per reader and passed to ObjectReader for every object of every block.
		hasZ = modelDefinition.getCoordinateModel().hasComponent("z");
		hasM = modelDefinition.getCoordinateModel().hasComponent("m");
		// Masks of the attributes which are explicitly required
		this.attributeMasks = AttributeNameList.getAttributeMasks(
				modelDefinition, attributeNames);
	}

	/**
	 * Should the spatial information of the objects be read?
	 *
	 * @return Should the spatial information of the objects be read?
	 */
	final boolean isReadSpatial() {
		return readSpatial;
	}

	/**
	 * Should the non-spatial attribute of the objects be read?
	 *
	 * @return Should the non-spatial attribute of the objects be read?
	 */
	final boolean isReadAttributes() {
		return readAttributes;
	}

	/** Closes the inputs that this reader has read from */
	final void closeInputs() {
		// Close errors are only logged, so the second input is still closed and both fields always
		// end up null; the next read opens new inputs.
		if (spatialInput != null) {
			try {
				spatialInput.close();
			}
			catch (Exception error) {
				Message.printError("BlockReader", error,
						"Error while closing file");
			}
		}
		spatialInput = null;
		if (attributeInput != null) {
			try {
				attributeInput.close();
			}
			catch (Exception error) {
				Message.printError("BlockReader", error,
						"Error while closing file");
			}
		}
		attributeInput = null;
	}

	/**
	 * Reads the spatial data for the objects of the specified block.
	 * Inputs are opened for the first call and kept for further ones
	 * (<code>closeInputs()</code> shall be called after finishing reading
	 * the blocks)
	 * 
	 * @param definition The definition of the block to read the spatial
	 *                   data from
	 * @return The spatial data of this reader's block
	 * @see #closeInputs()
	 */
	final ByteArrayInput readSpatialData(BlockDefinition definition)
			throws Exception {
		// Opened on first use and kept across blocks; this method has no lock of its own,
		// BlockIterator calls it inside its lock.
		if (spatialInput == null) spatialInput = fileReader.openInput();
		// Read the data in one big part
		return spatialInput.readPart(definition.getSpatialOffset(),
				definition.getSpatialSize(), "spatial-data");
	}

	/**
	 * Reads the descriptive data for the objects of the specified block.
	 * Inputs are opened for the first call and kept for further ones
	 * (<code>closeInputs()</code> shall be called after finishing reading
	 * the blocks)
	 * 
	 * @param definition The definition of the block to read the descriptive
	 *                   data from
	 * @return The descriptive data of this reader's block
	 * @see #closeInputs()
	 */
	final ByteArrayInput readAttributeData(BlockDefinition definition)
			throws Exception {
		// Uses a separate input from the spatial data, opened on first use.
		if (attributeInput == null) attributeInput = fileReader.openInput();
		// Read the data in one big part
		return attributeInput.readPart(definition.getAttributeOffset(),
				definition.getAttributeSize(), "attribute-data");
	}

	/**
	 * Reads the objects which compose the block.
	 * 
	 * @param definition The description of the block which is read
	 * @param spatialInput The input containing the spatial geometries of
	 *                     the objects stored in the block
	 * @param attributeInput The input containing the descriptive attributes
	 *                       of the objects stored in the block
	 * @return A BlockContent object holding the data that was read from
	 *         these inputs
	 */
	final BlockContent readBlock(BlockDefinition definition,
			ByteArrayInput spatialInput, ByteArrayInput attributeInput)
			throws Exception {
		// The version sets the identifier width: a long from version 2, an int widened by
		// Numbers.intToLong before.
		int version = fileReader.getVersion();
		int objectCount = definition.getObjectCount();
		// Sized from the block table's count; filtering can only leave fewer objects.
		InsertOrderObjectList objects =
			InsertOrderObjectList.create(objectCount);
		long id = 0;
		SpatialObject spatialObject;
		AttributeSet[] attributeSets;
		boolean readerAttributes, filtered;
		// The spatial and attribute records of object i are read in step, so an object that is
		// dropped is still consumed from both inputs.
		for (int i = 0; i < objectCount; i++) {
			spatialObject = null;
			attributeSets = null;
			id = 0;
			filtered = false;
			// Read the spatial data and check the filter
			if (spatialInput != null) {
				// When both sections are read, the identifier from the attribute data replaces
				// this one.
				id = version >= 2 ? spatialInput.readLong() :
					Numbers.intToLong(spatialInput.readInt());
				spatialObject = ObjectReader.readSpatialObject(spatialInput,
						modelDefinition, readSpatial, hasZ, hasM);
				// With a filter set, an object with no geometry or no overlap with it is dropped.
				if (filterBounds != null) {
					filtered = (spatialObject == null ||
							!spatialObject.hasOverlap(filterBounds));
				}
			}
			// Read the attribute sets, without their content if filtered
			if (attributeInput != null) {
				id = version >= 2 ? attributeInput.readLong() :
					Numbers.intToLong(attributeInput.readInt());
				// Attribute content is decoded only for kept objects, and only when attributes are
				// read by default.
				readerAttributes = (!filtered && readAttributes);
				attributeSets = ObjectReader.readAttributeSets(version,
						attributeInput, modelDefinition, readerAttributes,
						attributeMasks);
			}
			if (!filtered) {
				// A section that was not read leaves its part null and, if neither was read, the
				// identifier 0.
				objects.addNewObject(new SpatialInformationObject(id,
						spatialObject, attributeSets));
			}
		}
		// Use the block bounds, or empty bounds if no object was kept
		SpatialBounds bounds = definition.getBounds();
		// An empty result gets empty bounds rather than the block table's bounds.
		if (objects.getObjectCount() == 0) bounds = new SpatialBounds();
		Model content = new Model(modelDefinition, objects, bounds);
		// Store the block data in a block content object
		return new BlockContent(definition, content);
	}

}
