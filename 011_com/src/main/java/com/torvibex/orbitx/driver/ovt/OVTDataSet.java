/*
 * Presents one OVT file as a read-only data set whose models are read block by block. Every query
 * goes through openReader, which builds a single FileFormatReader under the lock on first use and
 * shares it until close drops it. The in-memory input and the size flag must therefore be set
 * before that first use. findModelIndex maps model identifiers to table positions. getModel and
 * the block methods narrow a model's block list by view area, bounds and attribute index, then
 * hand it to a BlockReader and a BlockIterator.
 */
package com.torvibex.orbitx.driver.ovt;

import com.torvibex.orbit.core.dataset.AbstractDataSet;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetPermissions;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.model.RestrictedModel;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.ObjectIdRestriction;
import com.torvibex.orbit.core.object.attribute.AttributeNameList;
import com.torvibex.orbit.core.object.attribute.AttributeRestriction;
import com.torvibex.orbit.core.object.attribute.index.DataSetIndex;
import com.torvibex.orbit.core.object.attribute.index.IndexReader;
import com.torvibex.orbit.core.object.attribute.index.ModelIndex;
import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.restriction.SpatialRestriction;
import com.torvibex.orbit.core.object.spatial.restriction.ViewRestriction;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.itemio.ByteArrayInput;
import com.torvibex.tool.itemio.RandomItemInput;
import com.torvibex.tool.license.Resources;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MInteger;

import java.util.ArrayList;

/**
 * A data set stored in an OVT file (read-only; files are written by DataSetWriter).
 * <p>The file is opened on first use, or by openDataSet. Models are read block by block through
 * the block table of each model; a view selects the blocks that overlap its area, and an
 * attribute restriction the blocks that the attribute index of the file names.</p>
 */
public final class OVTDataSet extends AbstractDataSet {

	/** The path of the file */
	private String path;
	/** The input to read the file from, or null to read the file at the path */
	private RandomItemInput fileInput;
	/** Take the file size from the input rather than from the header */
	private boolean sizeFromFile;
	/** The description of the data set */
	private DataSetDescription description;
	/** The reader of the file, once opened */
	private FileFormatReader reader;
	/** Has the data set been closed? */
	private boolean closed;
	/** Guards opening and closing the reader */
	private Object lock = new Object();

	/**
	 * Creates a data set for an OVT file. The file is not read yet.
	 *
	 * @param path The path of the OVT file
	 */
	public OVTDataSet(String path) throws Exception {
		this.path = path;
		// The description is built from the path alone; nothing is read from the file here.
		this.description = new DataSetDescription(path);
	}

	/**
	 * Reads the file from an input instead of from its path.
	 *
	 * @param fileInput The input holding the whole file
	 */
	public final void setFileInput(RandomItemInput fileInput) {
		// Only takes effect if set before the reader is first opened, since openReader builds the
		// reader once and keeps it.
		this.fileInput = fileInput;
	}

	/**
	 * Opens the file now rather than on first use.
	 *
	 * @return This data set
	 */
	public final DataSet openDataSet() throws Exception {
		openReader();
		return this;
	}

	/**
	 * Opens an OVT file.
	 *
	 * @param path The path of the file
	 * @param sizeFromFile Take the size from the file rather than from the header (for a file
	 *                     that is still being written)
	 * @return The opened data set
	 */
	public static OVTDataSet open(String path, boolean sizeFromFile) throws Exception {
		OVTDataSet dataSet = new OVTDataSet(path);
		// Set before openReader because the reader is built with this flag, and later changes
		// would not reach it.
		dataSet.sizeFromFile = sizeFromFile;
		dataSet.openReader();
		return dataSet;
	}

	/**
	 * Opens an OVT file that may be held by a remote file store. A local file is streamed
	 * from disk; another one, or any file when streaming is false, is read whole first.
	 *
	 * @param path The path or address of the file
	 * @param streaming Read a local file in place
	 * @return The opened data set
	 */
	public static DataSet openRemoteFile(String path, boolean streaming) throws Exception {
		OVTDataSet dataSet = new OVTDataSet(path);
		// A local file with streaming on keeps fileInput null, so the reader opens the path
		// itself; otherwise the whole file is loaded into a byte array first.
		if (!streaming || !FileSystem.isLocalFile(path)) {
			byte[] content = FileSystem.readFile(path);
			dataSet.setFileInput(new ByteArrayInput(content, 0, content.length, path));
		}
		return dataSet.openDataSet();
	}

	/**
	 * Returns the license type an OVT file was written with (a Resources TYPE_ value).
	 *
	 * @param path The path of the file
	 */
	public static int getLicenseType(String path) throws Exception {
		MInteger flags = new MInteger(0);
		// readVersion stores the file's flag bits in the mutable integer, and licenseFromFlags
		// derives the type from them.
		FileFormatReader.readVersion(path, flags);
		return FileFormatReader.licenseFromFlags(flags.get());
	}

	/**
	 * Tells whether the license type of an OVT file allows the current product to open it.
	 * A file that does not exist is allowed.
	 *
	 * @param path The path of the file
	 */
	public static boolean hasValidLicenseType(String path) throws Exception {
		// A nonexistent file is accepted here without reading any license flags.
		if (!FileSystem.exists(path)) return true;
		return Resources.isOpenAllowed(path, getLicenseType(path), false);
	}

	/** Returns the reader of the file, opening it on first use. */
	private FileFormatReader openReader() throws Exception {
		synchronized (lock) {
			// The closed check and the null test run under the same lock as close, so two threads
			// never each create a reader.
			checkClosed();
			if (reader == null) {
				reader = new FileFormatReader(path, fileInput, sizeFromFile).open();
			}
			return reader;
		}
	}

	/** Returns the index of a model in the file, or throws for an unknown identifier. */
	private int findModelIndex(FileFormatReader reader, long modelId) throws Exception {
		// A negative index means the file has no model with this identifier; it becomes a
		// RuntimeException instead of a bad table position.
		int index = reader.findModelIndex(modelId);
		if (index < 0) {
			throw new RuntimeException("OVTDataSet : Invalid model identifier " + modelId);
		}
		return index;
	}

	@Override
	public final String getDataSetName() {
		return path;
	}

	@Override
	public final DataSetDescription getDataSetDescription() throws Exception {
		checkClosed();
		return description;
	}

	@Override
	public final DataSetPermissions getDataSetPermissions() throws Exception {
		checkClosed();
		return null;
	}

	@Override
	public final ModelDefinition[] getModelDefinitions() throws Exception {
		return openReader().getModels();
	}

	@Override
	public final long getObjectCount() throws Exception {
		// Sums the per-model counts; a file without models gives 0.
		ModelDefinition[] models = getModelDefinitions();
		long count = 0L;
		for (int i = 0; i < models.length; i++) {
			count += getModelObjectCount(models[i].getId());
		}
		return count;
	}

	@Override
	public final long getModelObjectCount(long modelId) throws Exception {
		FileFormatReader reader = openReader();
		// The last long of a model table entry is the object count written by DataSetWriter
		return reader.getBlockLength(findModelIndex(reader, modelId));
	}

	@Override
	public final SpatialBounds getBounds() throws Exception {
		FileFormatReader reader = openReader();
		SpatialBounds bounds = new SpatialBounds();
		for (int i = 0; i < reader.getModels().length; i++) {
			// Only valid model bounds are added, so a model whose bounds are not valid does not
			// widen the result; with no valid model the bounds stay empty.
			if (reader.getBounds(i).isValid()) bounds.add(reader.getBounds(i));
		}
		return bounds;
	}

	@Override
	public final SpatialBounds getModelBounds(long modelId) throws Exception {
		FileFormatReader reader = openReader();
		return reader.getBounds(findModelIndex(reader, modelId));
	}

	@Override
	public final ModelIterator getModel(long modelId, ObjectIdRestriction idRestriction,
			SpatialRestriction spatialRestriction, AttributeRestriction attributeRestriction,
			boolean needSpatials, boolean needAttributes,
			AttributeNameList attributeList) throws Exception {
		ViewDefinition view = null;
		// A view restriction selects the blocks and is not applied a second time
		if (spatialRestriction instanceof ViewRestriction) {
			view = ((ViewRestriction) spatialRestriction).getView();
			spatialRestriction = null;
		}
		ModelIterator iterator = readBlocks(modelId, view, attributeRestriction,
				needSpatials, needAttributes, attributeList);
		// With no id restriction, non-view spatial restriction or attribute restriction left, the
		// block iterator is returned as is. Otherwise RestrictedModel filters object by object.
		// The attribute restriction still needs this filtering because readBlocks only narrows it
		// to whole blocks, which may also hold objects that do not match.
		if (idRestriction == null && spatialRestriction == null && attributeRestriction == null) {
			return iterator;
		}
		return new RestrictedModel(this, iterator, idRestriction, spatialRestriction,
				attributeRestriction);
	}

	/**
	 * Returns an iterator over the blocks of a model that overlap the area of a view and that
	 * may hold objects matching an attribute restriction.
	 */
	private ModelIterator readBlocks(long modelId, ViewDefinition view,
			AttributeRestriction attributeRestriction, boolean needSpatials,
			boolean needAttributes, AttributeNameList attributeList) throws Exception {
		FileFormatReader reader = openReader();
		int index = findModelIndex(reader, modelId);
		BlockSpatialIndex spatialIndex = reader.getSpatialIndex(index);
		// All blocks of the model are read unless the view area or the attribute index narrows
		// them.
		BlockDefinition[] blocks = spatialIndex.getBlocks();
		SpatialBounds bounds = null;
		if (view != null && view.hasSystemArea()) {
			// The clip takes precedence over the work set's bounds, and the same bounds are handed
			// to BlockReader below.
			bounds = view.getClip();
			if (bounds == null) bounds = view.getWorkSet().getSpatialBounds();
			blocks = spatialIndex.findBlocks(bounds);
		}
		if (attributeRestriction != null) {
			DataSetIndex dataSetIndex = reader.getDataSetIndex();
			ModelIndex modelIndex =
				(dataSetIndex == null) ? null : dataSetIndex.findModel(modelId);
			// A file without an attribute index, or one with no entry for this model, leaves the
			// block list unchanged.
			if (modelIndex != null) {
				// The index is read through its own input, which is closed once the block indexes
				// are known.
				RandomItemInput input = reader.openInput();
				int[] indexes =
					modelIndex.getBlockIndexes(attributeRestriction, new IndexReader(input));
				input.close();
				// Combines the area selection with the blocks that the index names for this
				// restriction.
				blocks = BlockSpatialIndex.intersectBlocks(blocks,
						spatialIndex.selectBlocks(indexes));
			}
		}
		// Logs how many blocks will be read out of the model's total, for example 3/40.
		Message.print("OVTDataSet", "Reading " + blocks.length + "/" +
				spatialIndex.getBlockCount() + " blocks of model " + modelId +
				" of '" + path + "'");
		// bounds stays null when the view has no area, so BlockReader then gets no area.
		BlockReader blockReader = new BlockReader(reader, index, bounds,
				needSpatials, needAttributes, attributeList);
		return new BlockIterator(blockReader, blocks, reader.getModel(index));
	}

	/** The models of an OVT file are stored in blocks, identified by their index. */
	@Override
	public final boolean hasModelBlocks(long modelId) throws Exception {
		return true;
	}

	/**
	 * Lists the blocks of a model that overlap the area of a view and the bounds (in the CRS of
	 * the data set when it has one).
	 */
	@Override
	public final ArrayList<String> listModelBlocks(long modelId, ViewDefinition view,
			CRSSpatialBounds bounds) throws Exception {
		FileFormatReader reader = openReader();
		BlockSpatialIndex spatialIndex = reader.getSpatialIndex(findModelIndex(reader, modelId));
		BlockDefinition[] blocks = spatialIndex.getBlocks();
		// Unlike readBlocks, the view's blocks are intersected with the full list, and the bounds
		// argument below narrows the result further.
		if (view != null && view.hasSystemArea()) {
			SpatialBounds viewBounds = view.getClip();
			if (viewBounds == null) viewBounds = view.getWorkSet().getSpatialBounds();
			blocks = BlockSpatialIndex.intersectBlocks(blocks, spatialIndex.findBlocks(viewBounds));
		}
		if (bounds != null) {
			String crs = description.getCRS();
			// The bounds are moved into the data set's CRS only when both sides name one;
			// otherwise their raw coordinates are compared with the blocks as they are.
			SpatialBounds area = (crs == null || bounds.getCRS() == null) ? bounds.getBounds()
				: bounds.transformTo(crs).getBounds();
			blocks = BlockSpatialIndex.intersectBlocks(blocks, spatialIndex.findBlocks(area));
		}
		ArrayList<String> blockIds = new ArrayList<String>();
		// Block identifiers are the decimal block indexes, which findBlock turns back into numbers
		// with Integer.parseInt.
		for (BlockDefinition block : blocks) blockIds.add(String.valueOf(block.getIndex()));
		return blockIds;
	}

	@Override
	public final SpatialBounds getModelBlockBounds(long modelId, String blockId) throws Exception {
		return findBlock(modelId, blockId).getBounds();
	}

	@Override
	public final long getModelBlockObjectCount(long modelId, String blockId) throws Exception {
		return findBlock(modelId, blockId).getObjectCount();
	}

	@Override
	public final Model getModelBlock(long modelId, String blockId) throws Exception {
		FileFormatReader reader = openReader();
		int index = findModelIndex(reader, modelId);
		// A one-block iterator with no area, every attribute, and both geometry and attributes
		// read, so the block comes back whole.
		BlockIterator iterator = new BlockIterator(new BlockReader(reader, index, null, true, true, null),
			new BlockDefinition[] { findBlock(modelId, blockId) }, reader.getModel(index));
		// One call is enough because the iterator was given exactly one block.
		Model block = iterator.nextBlock();
		iterator.close();
		return block;
	}

	/** Returns a block of a model by its identifier (its index). */
	private BlockDefinition findBlock(long modelId, String blockId) throws Exception {
		FileFormatReader reader = openReader();
		// A non-numeric identifier makes parseInt throw NumberFormatException.
		return reader.getSpatialIndex(findModelIndex(reader, modelId)).getBlock(Integer.parseInt(blockId));
	}

	@Override
	public final void close() throws Exception {
		// closed is set outside the lock, so isClosed reports true as soon as close starts.
		closed = true;
		synchronized (lock) {
			// The reader is cleared after closing it, and close does nothing more when no reader
			// was ever opened.
			if (reader != null) reader.close();
			reader = null;
		}
	}

	@Override
	public final boolean isClosed() {
		return closed;
	}

}
