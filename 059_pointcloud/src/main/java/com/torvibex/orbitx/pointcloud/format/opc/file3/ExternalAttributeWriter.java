/*
 * Builds a point cloud attribute file by evaluating a formula for each point and storing the
 * results as streams for each level. Within a level, point values, block ranges and tile ranges
 * are gathered in batches of 65536. A batch whose entries all equal the default writes only a
 * false bit to its mask stream; any other batch writes a true bit and every value to its values
 * stream. Calls must run in this order: prepareFile, then for each level prepareLevel,
 * prepareBlock, the tile writes, finishBlock and finishLevel, and last finishFile, which packs all
 * parts into one container and, when the source is an OPCReader, reopens the container to check it
 * against that source. createFile drives this order over a source, and mergeFiles uses it to OR
 * two selection files.
 */
package com.torvibex.orbitx.pointcloud.format.opc.file3;

import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbitx.pointcloud.format.opc.AttributeFileWriter;
import com.torvibex.orbitx.pointcloud.format.opc.util.ContainerFile;
import com.torvibex.orbitx.pointcloud.format.opc.util.ContainerFilePart;
import com.torvibex.orbitx.pointcloud.format.opc.util.FileAccess;
import com.torvibex.orbitx.pointcloud.formula.AttributeFormula;
import com.torvibex.orbitx.pointcloud.formula.LogicalOr;
import com.torvibex.orbitx.pointcloud.model.AttributeValue;
import com.torvibex.orbitx.pointcloud.model.BlockIndex;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointAttribute;
import com.torvibex.orbitx.pointcloud.model.PointAttributeType;
import com.torvibex.orbitx.pointcloud.model.PointCloudReaderMR;
import com.torvibex.orbitx.pointcloud.model.ReadRequest;
import com.torvibex.orbitx.pointcloud.model.TileIndex;
import com.torvibex.orbitx.pointcloud.util.CloudPointList;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.io.FileMonitor;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.stream.BitOutputStream;
import com.torvibex.tool.stream.EndianWriter;

import java.io.BufferedOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Writer of point cloud attribute files in the OPA,v3 format using an attribute formula
 */
public final class ExternalAttributeWriter implements AttributeFileWriter {
	private String attributeFileName;
	private PointAttribute attribute;
	private AttributeFormula formula;
	private AttributeValue defaultValue;

	/**
	 * Number of entries per batch for points, block ranges and tile ranges; each mask bit covers
	 * one batch.
	 */
	private int batchSize;
	private AttributeValue[] pointValues;
	/**
	 * True while every value in the current point batch equals the default; it is reset to true
	 * whenever a batch is flushed.
	 */
	private boolean allPointsDefault;
	private int pointValueCount;
	/**
	 * Counts evaluated point values that differ from the default; defaults added in bulk are never
	 * counted.
	 */
	private long nonDefaultCount;
	private OutputStream pointValuesStream;
	private BitOutputStream pointValuesBits;
	private BitOutputStream pointMaskBits;
	/**
	 * Number of point batches whose values were written, stored in the level definition; batches
	 * of only defaults are not counted.
	 */
	private int pointBatchCount;
	private long pointTotal;
	private SpatialBounds visibleBounds;

	/**
	 * Min and max buffers for the current batch of block ranges, filled by finishBlock one block
	 * at a time.
	 */
	private AttributeValue[] blockMins;
	private AttributeValue[] blockMaxs;
	private int blockRangeCount;
	private OutputStream blockValuesStream;
	private BitOutputStream blockValuesBits;
	private BitOutputStream blockMaskBits;
	private int blockBatchCount;

	private AttributeValue[] tileMins;
	private AttributeValue[] tileMaxs;
	private int tileRangeCount;
	private OutputStream tileValuesStream;
	private BitOutputStream tileValuesBits;
	private BitOutputStream tileMaskBits;
	private int tileBatchCount;

	/**
	 * Parts collected over all levels and packed into the container by finishFile.
	 */
	private ArrayList<ContainerFilePart> partList;
	private AttributeValue formulaValue;
	/**
	 * Range over all blocks of all levels; empty ends are replaced by the default when the file
	 * definition is written.
	 */
	private AttributeValue minValue;
	private AttributeValue maxValue;

	/**
	 * Range of the current block, widened by each of its tiles.
	 */
	private AttributeValue blockMin;
	private AttributeValue blockMax;

	private AttributeValue tileMin;
	private AttributeValue tileMax;

	private int blockTotal;
	private int tileTotal;
	/**
	 * Visible points and their bounds are tracked only for boolean attributes and count points
	 * whose value is true.
	 */
	private long visiblePointCount;

	/**
	 * Last reader passed to prepareLevel; finishFile uses it to check the written file.
	 */
	private PointCloudReaderMR reader;

	/**
	 * Rejects a formula whose default differs in type or value from the attribute's default,
	 * because that default decides which batches are skipped. It then allocates the five batch
	 * buffers and gives every slot its own AttributeValue, so later copyTo calls overwrite slots
	 * in place instead of allocating one object per point.
	 */
	public ExternalAttributeWriter(String attributeFileName, PointAttribute attribute, AttributeFormula formula) throws Exception {
		if (attribute.getType() != formula.getDefaultAttributeValue().getType()) {
			throw new IllegalArgumentException("ExternalAttributeWriter : The attribute type "+attribute.getType()+" does not match the formula type "+formula.getDefaultAttributeValue());
		}
		if (!attribute.getDefaultValue().same(formula.getDefaultAttributeValue())) {
			throw new IllegalArgumentException("ExternalAttributeWriter : The attribute default "+attribute.getDefaultValue()+" does not match the formula default "+formula.getDefaultAttributeValue());
		}

		this.attributeFileName = attributeFileName;
		this.attribute = attribute;
		this.formula = formula;
		this.defaultValue = formula.getDefaultAttributeValue();

		// The batch size is also written into each level definition, so a reader takes it from the
		// file.
		batchSize = 65536;
		pointValues = new AttributeValue[batchSize];
		blockMins = new AttributeValue[batchSize];
		blockMaxs = new AttributeValue[batchSize];
		tileMins = new AttributeValue[batchSize];
		tileMaxs = new AttributeValue[batchSize];
		for (int pos = 0; pos < batchSize; pos++) {
			pointValues[pos] = new AttributeValue();
			blockMins[pos] = new AttributeValue();
			blockMaxs[pos] = new AttributeValue();
			tileMins[pos] = new AttributeValue();
			tileMaxs[pos] = new AttributeValue();
		}
	}

	public final String getAttributeFileName() {return attributeFileName;}
	public final PointAttribute getAttribute() {return attribute;}
	public final AttributeFormula getFormula() {return formula;}

	/**
	 * Copies the value into the next buffer slot, so the caller may reuse its object.
	 * allPointsDefault turns false at the first value that is neither the default object itself
	 * nor the same as it. When the batch fills, a batch with any other value writes all 65536
	 * values and increments pointBatchCount; a batch of only defaults writes just a false mask
	 * bit. In both cases the buffer and the flag are reset.
	 */
	private void appendPointValue(AttributeValue value) throws Exception {
		value.copyTo(pointValues[pointValueCount]);
		pointValueCount++;
		if (allPointsDefault) {
			if ((value != defaultValue) && (!value.same(defaultValue))) {allPointsDefault = false;}
		}
		if (pointValueCount == batchSize) {
			boolean written = !allPointsDefault;
			if (written) {
				for (int pos=0; pos<pointValueCount; pos++) {
					ExternalAttributeReader.writeValue(defaultValue.getType(), pointValues[pos], pointValuesBits, pointValuesStream);
				}
				pointBatchCount++;
			}
			pointMaskBits.writeBooleanBit(written);
			pointValueCount = 0;
			allPointsDefault = true;
		}
	}
	/**
	 * Adds count default values without buffering whole batches. A partly filled batch is topped
	 * up first, each full batch of defaults then becomes a single false mask bit, and the
	 * remainder is buffered. Example with a batch of 65536: with 65000 values buffered and count
	 * 200000, 536 values close the batch, three false bits cover 196608, and 2856 values are
	 * buffered.
	 */
	private void appendDefaultPoints(int count) throws Exception {
		if (pointValueCount > 0) {
			int howMany = batchSize - pointValueCount;
			if (howMany > count) {howMany = count;}
			for (int pos=0; pos<howMany; pos++) {appendPointValue(defaultValue);}
			count -= howMany;
			if (count == 0) {return;}
		}
		// This loop is reached only with an empty buffer, so each mask bit stands for a whole
		// batch with no stored values, and pointBatchCount stays unchanged.
		while (count >= batchSize) {
			pointMaskBits.writeBooleanBit(false);
			pointValueCount = 0;
			allPointsDefault = true;
			count -= batchSize;
		}
		int howMuch = Numbers.longToInt(count);
		for (int pos=0; pos<howMuch; pos++) {appendPointValue(defaultValue);}
	}

	/**
	 * Stores one block's min and max, treating an empty end as the default, and throws if max is
	 * smaller than min. At a full batch the pairs are written, min then max for each entry, only
	 * if any end differs from the default; the mask bit records which case applied and
	 * blockBatchCount counts the written batches.
	 */
	private void appendBlockRange(AttributeValue min, AttributeValue max) throws Exception {
		if (min.isEmpty()) {min = defaultValue;}
		if (max.isEmpty()) {max = defaultValue;}
		if (max.isSmaller(min)) {throw new RuntimeException("ExternalAttributeWriter : Invalid block value range "+min+"->"+max);}

		min.copyTo(blockMins[blockRangeCount]);
		max.copyTo(blockMaxs[blockRangeCount]);
		blockRangeCount++;
		if (blockRangeCount == batchSize) {
			boolean writeBlock = false;
			for (int pos=0; pos<blockRangeCount; pos++) {
				if (!blockMins[pos].same(defaultValue)) {writeBlock= true; break;}
				if (!blockMaxs[pos].same(defaultValue)) {writeBlock= true; break;}
			}
			if (writeBlock) {
				for (int pos=0; pos<blockRangeCount; pos++) {
					ExternalAttributeReader.writeValue(defaultValue.getType(), blockMins[pos], blockValuesBits, blockValuesStream);
					ExternalAttributeReader.writeValue(defaultValue.getType(), blockMaxs[pos], blockValuesBits, blockValuesStream);
				}
				blockBatchCount++;
			}
			blockMaskBits.writeBooleanBit(writeBlock);
			blockRangeCount = 0;
		}
	}
	/**
	 * Uses the same batching as appendBlockRange, applied to tile ranges with their own buffers,
	 * streams and counters.
	 */
	private void appendTileRange(AttributeValue min, AttributeValue max) throws Exception {
		if (min.isEmpty()) {min = defaultValue;}
		if (max.isEmpty()) {max = defaultValue;}
		if (max.isSmaller(min)) {throw new RuntimeException("ExternalAttributeWriter : Invalid tile value range "+min+"->"+max);}

		min.copyTo(tileMins[tileRangeCount]);
		max.copyTo(tileMaxs[tileRangeCount]);
		tileRangeCount++;
		if (tileRangeCount == batchSize) {
			boolean writeTile = false;
			for (int pos=0; pos<tileRangeCount; pos++) {
				if (!tileMins[pos].same(defaultValue)) {writeTile= true; break;}
				if (!tileMaxs[pos].same(defaultValue)) {writeTile= true; break;}
			}
			if (writeTile) {
				for (int pos=0; pos<tileRangeCount; pos++) {
					ExternalAttributeReader.writeValue(defaultValue.getType(), tileMins[pos], tileValuesBits, tileValuesStream);
					ExternalAttributeReader.writeValue(defaultValue.getType(), tileMaxs[pos], tileValuesBits, tileValuesStream);
				}
				tileBatchCount++;
			}
			tileMaskBits.writeBooleanBit(writeTile);
			tileRangeCount = 0;
		}
	}

	@Override
	public final void prepareFile() throws Exception {
		formulaValue = new AttributeValue();
		partList = new ArrayList<>();
		minValue = new AttributeValue();
		maxValue = new AttributeValue();
	}
	@Override
	public final void prepareLevel(PointCloudReaderMR reader, int level) throws Exception {
		this.reader = reader;
		Message.print("ExternalAttributeWriter", "Preparing formula");
		formula.prepareFor(reader, level);

		// Each level gets a mask file and a values file for points, blocks and tiles; finishLevel
		// adds them to the container under the same names without the attribute file prefix.
		String pointMaskName = attributeFileName+"."+level+".pointdata.mask";
		String pointValuesName = attributeFileName+"."+level+".pointdata.values";
		String blockMaskName = attributeFileName+"."+level+".blockdata.mask";
		String blockValuesName = attributeFileName+"."+level+".blockdata.values";
		String tileMaskName = attributeFileName+"."+level+".tiledata.mask";
		String tileValuesName = attributeFileName+"."+level+".tiledata.values";

		pointValuesStream = new BufferedOutputStream(FileSystem.openOutputStream(pointValuesName), 655536);
		// The bit writer is kept alongside its values stream because finishLevel must flush the
		// bit writer before closing the underlying stream.
		pointValuesBits = new BitOutputStream(pointValuesStream);
		pointMaskBits = new BitOutputStream(new BufferedOutputStream(FileSystem.openOutputStream(pointMaskName), 4096));
		pointBatchCount = 0;
		blockValuesStream = new BufferedOutputStream(FileSystem.openOutputStream(blockValuesName), 655536);
		blockValuesBits = new BitOutputStream(blockValuesStream);
		blockMaskBits = new BitOutputStream(new BufferedOutputStream(FileSystem.openOutputStream(blockMaskName), 4096));
		blockBatchCount = 0;
		tileValuesStream = new BufferedOutputStream(FileSystem.openOutputStream(tileValuesName), 655536);
		tileValuesBits = new BitOutputStream(tileValuesStream);
		tileMaskBits = new BitOutputStream(new BufferedOutputStream(FileSystem.openOutputStream(tileMaskName), 4096));
		tileBatchCount = 0;

		blockMin = new AttributeValue();
		blockMax = new AttributeValue();
		tileMin = new AttributeValue();
		tileMax = new AttributeValue();
		pointValueCount = 0;
		allPointsDefault = true;
		nonDefaultCount = 0;
		blockTotal = 0;
		tileTotal = 0;
		pointTotal = 0;
		visiblePointCount = 0;
		visibleBounds = new SpatialBounds();
	}
	@Override
	public final void prepareBlock(int level, BlockIndex blockIndex) throws Exception {
		blockMin.clear();
		blockMax.clear();
		blockTotal++;
	}
	@Override
	public final void writeTile(int level, BlockIndex blockIndex, TileIndex tileIndex, ArrayList<CloudPoint> points, int count, boolean[] selected) throws Exception {
		tileMin.clear();
		tileMax.clear();
		tileTotal++;
		pointTotal += points.size();

		for (int pos=0; pos<points.size(); pos++) {
			CloudPoint point = points.get(pos);
			// With a selection array, points already selected get the default's boolean without
			// evaluating the formula; the other points are evaluated and their boolean result is
			// written back into the array.
			if (selected != null) {
				if (selected[pos]) {
					formulaValue.setBoolean(defaultValue.getBoolean());
				} else {
					formula.getFormulaValue(blockIndex, tileIndex, point, formulaValue);
					selected[pos] = formulaValue.getBoolean();
				}
			} else {
				formula.getFormulaValue(blockIndex, tileIndex, point, formulaValue);
			}
			appendPointValue(formulaValue);

			// Only changed values shape the tile range and the non-default count, so a tile of
			// pure defaults keeps an empty range, which appendTileRange turns into
			// default..default.
			if (EmbeddedAttributeWriter.isValueChanged(formulaValue, defaultValue)) {
				tileMin.doMinimum(formulaValue);
				tileMax.doMaximum(formulaValue);
				nonDefaultCount++;
			}
			// Boolean attributes track the visible points and their bounds
			if (attribute.getType() == PointAttributeType.TYPE_BOOLEAN) {
				if (formulaValue.getBoolean()) {
					visiblePointCount++;
					visibleBounds.addXYZ(point.getX(), point.getY(), point.getZ());
				}
			}
		}
		appendTileRange(tileMin, tileMax);

		blockMin.doMinimum(tileMin);
		blockMax.doMaximum(tileMax);
	}
	@Override
	public final void writeDefaultTile(int level, BlockIndex blockIndex, TileIndex tileIndex, int pointCount) throws Exception {
		tileTotal++;
		pointTotal += pointCount;
		appendDefaultPoints(Numbers.longToInt(pointCount));
		appendTileRange(defaultValue, defaultValue);

		if (EmbeddedAttributeWriter.isValueChanged(defaultValue, defaultValue)) {
			blockMin.doMinimum(defaultValue);
			blockMax.doMaximum(defaultValue);
		}
	}
	@Override
	public final void writeDefaultBlock(int level, BlockIndex blockIndex, int tileCount, long pointCount) throws Exception {
		tileTotal += tileCount;
		pointTotal += pointCount;
		appendDefaultPoints(Numbers.longToInt(pointCount));
		for (int pos=0; pos<tileCount; pos++) {appendTileRange(defaultValue, defaultValue);}

		if (EmbeddedAttributeWriter.isValueChanged(defaultValue, defaultValue)) {
			blockMin.doMinimum(formulaValue);
			blockMax.doMaximum(formulaValue);
		}
	}
	@Override
	public final void finishBlock(int level, BlockIndex blockIndex) throws Exception {
		appendBlockRange(blockMin, blockMax);
		minValue.doMinimum(blockMin);
		maxValue.doMaximum(blockMax);
	}
	@Override
	public final void finishLevel(int level) throws Exception {
		if (pointValueCount != 0) {
			int howMany = batchSize - pointValueCount;
			for (int pos=0; pos<howMany; pos++) {appendPointValue(defaultValue);}
		}
		if (blockRangeCount != 0) {
			int howMany = batchSize - blockRangeCount;
			for (int pos=0; pos<howMany; pos++) {appendBlockRange(defaultValue, defaultValue);}
		}
		if (tileRangeCount != 0) {
			int howMany = batchSize - tileRangeCount;
			for (int pos=0; pos<howMany; pos++) {appendTileRange(defaultValue, defaultValue);}
		}

		// Each bit writer is flushed before its stream is closed so that bits still held in the
		// writer reach the file.
		pointValuesBits.flushBits(); pointValuesStream.close();
		pointMaskBits.flushBits(); pointMaskBits.getStream().close();
		blockValuesBits.flushBits(); blockValuesStream.close();
		blockMaskBits.flushBits(); blockMaskBits.getStream().close();
		tileValuesBits.flushBits(); tileValuesStream.close();
		tileMaskBits.flushBits(); tileMaskBits.getStream().close();

		Message.print("ExternalAttributeWriter", "Processed level "+level);
		Message.print("ExternalAttributeWriter", "Processed "+pointTotal+" points");
		Message.print("ExternalAttributeWriter", "Processed "+blockTotal+" blocks");
		Message.print("ExternalAttributeWriter", "Processed "+tileTotal+" tiles");
		// This min and max include every level finished so far, because minValue and maxValue are
		// kept across levels.
		Message.print("ExternalAttributeWriter", "Min attribute is "+minValue);
		Message.print("ExternalAttributeWriter", "Max attribute is "+maxValue);
		Message.print("ExternalAttributeWriter", "Written "+nonDefaultCount+" non-default attribute values");
		if (attribute.getType() == PointAttributeType.TYPE_BOOLEAN) {
			Message.print("ExternalAttributeWriter", "The visible point count is "+visiblePointCount);
			Message.print("ExternalAttributeWriter", "The visible bounds are "+visibleBounds);
		}

		partList.add(ContainerFilePart.create(level+".pointdata.mask", new FileAccess(attributeFileName+"."+level+".pointdata.mask", FileSystem.getFileLength(attributeFileName+"."+level+".pointdata.mask"))));
		partList.add(ContainerFilePart.create(level+".pointdata.values", new FileAccess(attributeFileName+"."+level+".pointdata.values", FileSystem.getFileLength(attributeFileName+"."+level+".pointdata.values"))));
		partList.add(ContainerFilePart.create(level+".blockdata.mask", new FileAccess(attributeFileName+"."+level+".blockdata.mask", FileSystem.getFileLength(attributeFileName+"."+level+".blockdata.mask"))));
		partList.add(ContainerFilePart.create(level+".blockdata.values", new FileAccess(attributeFileName+"."+level+".blockdata.values", FileSystem.getFileLength(attributeFileName+"."+level+".blockdata.values"))));
		partList.add(ContainerFilePart.create(level+".tiledata.mask", new FileAccess(attributeFileName+"."+level+".tiledata.mask", FileSystem.getFileLength(attributeFileName+"."+level+".tiledata.mask"))));
		partList.add(ContainerFilePart.create(level+".tiledata.values", new FileAccess(attributeFileName+"."+level+".tiledata.values", FileSystem.getFileLength(attributeFileName+"."+level+".tiledata.values"))));

		// The level definition is little-endian: point total as a long; block total, tile total,
		// batch size and the three written-batch counts as ints; visible point count as a long;
		// then six doubles for the min and max of the visible bounds, 88 bytes in all.
		OutputStream out = new BufferedOutputStream(FileSystem.openOutputStream(attributeFileName+"."+level+".definition"), 256);
		EndianWriter.LITTLE.writeStreamLong(out, pointTotal);
		EndianWriter.LITTLE.writeStreamInt(out, blockTotal);
		EndianWriter.LITTLE.writeStreamInt(out, tileTotal);
		EndianWriter.LITTLE.writeStreamInt(out, batchSize);
		EndianWriter.LITTLE.writeStreamInt(out, pointBatchCount);
		EndianWriter.LITTLE.writeStreamInt(out, blockBatchCount);
		EndianWriter.LITTLE.writeStreamInt(out, tileBatchCount);
		EndianWriter.LITTLE.writeStreamLong(out, visiblePointCount);
		// When the bounds are not valid, as when no point was added to them, they are written as
		// min 0,0,0 and max -1,-1,-1, an inverted box.
		if (!visibleBounds.isValid()) {
			EndianWriter.LITTLE.writeStreamDouble(out, 0); EndianWriter.LITTLE.writeStreamDouble(out, 0); EndianWriter.LITTLE.writeStreamDouble(out, 0); 
			EndianWriter.LITTLE.writeStreamDouble(out, -1); EndianWriter.LITTLE.writeStreamDouble(out, -1); EndianWriter.LITTLE.writeStreamDouble(out, -1); 
		} else {
			EndianWriter.LITTLE.writeStreamDouble(out, visibleBounds.getMinX()); EndianWriter.LITTLE.writeStreamDouble(out, visibleBounds.getMinY()); EndianWriter.LITTLE.writeStreamDouble(out, visibleBounds.getMinZ()); 
			EndianWriter.LITTLE.writeStreamDouble(out, visibleBounds.getMaxX()); EndianWriter.LITTLE.writeStreamDouble(out, visibleBounds.getMaxY()); EndianWriter.LITTLE.writeStreamDouble(out, visibleBounds.getMaxZ()); 
		}
		out.close();

		partList.add(ContainerFilePart.create(level+".definition", new FileAccess(attributeFileName+"."+level+".definition", FileSystem.getFileLength(attributeFileName+"."+level+".definition"))));
	}
	@Override
	public final void finishFile(int levelCount) throws Exception {
		BufferedOutputStream out = new BufferedOutputStream(FileSystem.openOutputStream(attributeFileName+".definition"), 1024);
		AttributeValue tmpMin = minValue;
		AttributeValue tmpMax = maxValue;
		if (tmpMin.isEmpty()) {tmpMin = defaultValue;}
		if (tmpMax.isEmpty()) {tmpMax = defaultValue;}
		EmbeddedAttributeWriter.writeDefinition(out, attribute, tmpMin, tmpMax);
		EndianWriter.LITTLE.writeStreamInt(out, levelCount);
		out.close();

		partList.add(ContainerFilePart.create("definition", new FileAccess(attributeFileName+".definition", FileSystem.getFileLength(attributeFileName+".definition"))));
		ContainerFile.createFromPartList(partList, true, attributeFileName, "OPA3", null);

		Message.print("ExternalAttributeWriter", "Testing the written attribute file '"+attributeFileName+"'");
		if (reader instanceof OPCReader) {
			ExternalAttributeReader attributeReader = new ExternalAttributeReader(attributeFileName);
			attributeReader.verifyMatch(((OPCReader)reader).getFileReader());
			attributeReader.close();
			Message.print("ExternalAttributeWriter", "Ok");
		} else {
			Message.print("ExternalAttributeWriter", "No OPC source: "+reader);
		}
	}

	/**
	 * Creates this attribute file by scanning the given point cloud reader and evaluating the formula attached to this writer
	 * @param source Source point cloud
	 * @throws Exception Failure to create the file
	 */
	public final void createFile(OPCReader source, ProgressMonitor monitor) throws Exception {
		if ((monitor != null) && (monitor.shouldCancel() || monitor.shouldStop())) {return;}
		Message.print("ExternalAttributeWriter", "Creating attribute file");
		Message.print("ExternalAttributeWriter", "Formula is "+formula);

		ArrayList<AttributeReader> readers = new ArrayList<>();
		ArrayList<AttributeReader> tmpReaders = source.getFileReader().getAllAttributeReaders();
		for (int pos=0; pos<tmpReaders.size(); pos++) {
			AttributeReader reader = tmpReaders.get(pos);
			PointAttribute attribute = reader.getAttribute();
			if (formula.needsAttribute(pos, attribute)) {
				readers.add(reader);
				Message.print("ExternalAttributeWriter", "Attribute "+attribute+" is needed");
			} else {
				Message.print("ExternalAttributeWriter", "Attribute "+attribute+" is not needed");
			}
		}

		ReadRequest request = new ReadRequest(); request.setReadDeleted(true);
		AttributeMask readMask = new AttributeMask(readers);
		TileReadBuffer readBuffer = new TileReadBuffer(readMask.attributes.length);
		// points is the backing list of pointList, so clearing it empties the list that
		// readTilePoints fills.
		CloudPointList pointList = new CloudPointList(null); ArrayList<CloudPoint> points = pointList.getList();

		boolean getGeometry = formula.needsGeometry();
		Message.print("ExternalAttributeWriter", "Needing geometry? "+getGeometry);
		request.setReadGeometry(getGeometry);

		prepareFile();
		// Progress counts blocks, not tiles: the total sums the block indices over all levels, and
		// tileNumber advances once per block.
		int totalTiles = 0;
		for (int level=0; level<source.getLevelCount(); level++) {
			BlockIndex[] indices = source.getFileReader().getDirectoryReader(level).getBlocks();
			totalTiles += indices.length;
		}
		if (monitor != null) {monitor.newTask(Settings.getLanguage("opc.write.selection.file", "Writing file"), 0, totalTiles);}

		int tileNumber = 0;
		Message.print("ExternalAttributeWriter", "Processing "+source.getLevelCount()+" levels");
		for (int level=0; level<source.getLevelCount(); level++) {
			Message.print("ExternalAttributeWriter", "Processing level "+level);
			int defaultBlockCount = 0;
			int defaultTileCount = 0;
			int tileCount = 0;
			long pointCount = 0;
			prepareLevel(source, level);

			BlockIndex[] blockIndices = source.getFileReader().getDirectoryReader(level).getBlocks();
			for (int pos=0; pos<blockIndices.length; pos++) {
				tileNumber++;
				if (monitor != null) {monitor.position(tileNumber);}

				BlockIndex blockIndex = blockIndices[pos];
				prepareBlock(level, blockIndices[pos]);

				if (formula.isDefaultBlock(blockIndex)) {
					writeDefaultBlock(level, blockIndex, blockIndex.getTileCount(), blockIndex.getPointCount());
					defaultBlockCount++;
					defaultTileCount += blockIndex.getTileCount();
				} else {
					TileIndex[] tileIndices = source.getFileReader().getDirectoryReader(level).readTiles(blockIndex);

					for (int tilePos=0; tilePos<tileIndices.length; tilePos++) {
						TileIndex tileIndex = tileIndices[tilePos];
						if (formula.isDefaultTile(blockIndex, tileIndex)) {
							writeDefaultTile(level, blockIndex, tileIndex, Numbers.longToInt(tileIndex.getPointCount()));
							defaultTileCount++;
							continue;
						}

						points.clear();
						TileRecord.readTilePoints(source.getFileReader(), request, readMask, level, tileIndex, readBuffer, pointList);
						writeTile(level, blockIndex, tileIndex, points, points.size(), null);
						tileCount++;
						pointCount += pointList.size();
					}
				}

				finishBlock(level, blockIndices[pos]);

				// A cancel stops the block loop, but finishLevel and finishFile still run, so the
				// streams are closed and a container is written; only the final progress message
				// is skipped.
				if ((monitor != null) && (monitor.shouldCancel() || monitor.shouldStop())) {break;}
			}

			finishLevel(level);

			Message.print("ExternalAttributeWriter", "Written "+defaultBlockCount+" default blocks");
			Message.print("ExternalAttributeWriter", "Written "+defaultTileCount+" default tiles");
			Message.print("ExternalAttributeWriter", "Written "+tileCount+" non-default tiles");
			Message.print("ExternalAttributeWriter", "Checked "+pointCount+" points");
			Message.print("ExternalAttributeWriter", "Read "+request.getDataSize()+" bytes in "+request.getDataTransactions()+" transactions");
			request.clearDataSize();

			if ((monitor != null) && (monitor.shouldCancel() || monitor.shouldStop())) {break;}
		}
		finishFile(source.getLevelCount());
		Message.print("ExternalAttributeWriter", "Processed all "+source.getLevelCount()+" levels");
		if ((monitor != null) && (monitor.shouldCancel() || monitor.shouldStop())) {return;}

		if (monitor != null) {monitor.finishTaskWithMessage(Settings.getLanguage("opc.write.done", "Writing is done"));}
	}

	/**
	 * Merge (or) together two selection attribute files, resulting in a selection having the two selected sets
	 * @param sourceReader Source point cloud
	 * @param file1Name First selection file to merge
	 * @param file2Name Second selection file to merge
	 * @param monitor Progress monitor
	 * @throws Exception Failure to merge the files
	 */
	static void mergeFiles(OPCReader sourceReader, String file1Name, String file2Name, ProgressMonitor monitor) throws Exception {
		Message.print("ExternalAttributeWriter", "Merge (or) of two selection files");
		Message.print("ExternalAttributeWriter", "File 1 is '"+file1Name+"' (exists? "+FileSystem.exists(file1Name)+")");
		Message.print("ExternalAttributeWriter", "File 2 is '"+file2Name+"' (exists? "+FileSystem.exists(file2Name)+")");

		if (!FileSystem.exists(file1Name)) {
			Message.print("ExternalAttributeWriter", "Copying '"+file2Name+"' to '"+file1Name+"'");
			FileSystem.copyFile(file2Name, file1Name);
			Message.print("ExternalAttributeWriter", "Copy done");
			FileMonitor.createdFile(file1Name);
			return;
		}

		AttributeFormulaFile formula1File = new AttributeFormulaFile(file1Name);
		AttributeFormulaFile formula2File = new AttributeFormulaFile(file2Name);
		LogicalOr formulaOr = new LogicalOr(formula1File, formula2File);

		PointAttribute attribute1 = formula1File.getReader().getAttribute();
		String newFile = file1Name+".new";
		Message.print("ExternalAttributeWriter", "Writing '"+newFile+"'");
		// The constructor throws unless the first file's attribute type and default match those of
		// the OR formula.
		ExternalAttributeWriter newWriter = new ExternalAttributeWriter(newFile, attribute1, formulaOr);
		newWriter.createFile(sourceReader, monitor);
		Message.print("ExternalAttributeWriter", "Written '"+newFile+"'");

		Message.print("ExternalAttributeWriter", "Closing sources");
		formula1File.close();
		formula2File.close();
		if ((monitor != null) && (monitor.shouldCancel() || monitor.shouldStop())) {return;}

		// Locks held on the first file are released before it is deleted; a failed delete or
		// rename throws.
		if (FileSystem.exists(file1Name)) {
			Message.print("ExternalAttributeWriter", "Releasing locks on '"+file1Name+"'");
			FileMonitor.releaseFile(file1Name);
		}
		Message.print("ExternalAttributeWriter", "Deleting '"+file1Name+"'");
		if (!FileSystem.deleteFile(file1Name)) {throw new RuntimeException("ExternalAttributeWriter : Failed to delete original '"+file1Name+"' selection file");}
		Message.print("ExternalAttributeWriter", "Renaming '"+newFile+"'");
		if (!FileSystem.renameFile(newFile, file1Name)) {throw new RuntimeException("ExternalAttributeWriter : Failed to rename '"+newFile+"' to '"+file1Name+"'");}
		FileMonitor.createdFile(file1Name);

		Message.print("ExternalAttributeWriter", "Merge done");
	}
}
