package com.torvibex.orbit.core.object.attribute.index;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeComparator;
import com.torvibex.orbit.core.object.attribute.AttributeNameList;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.identifier.IdentifierSet;
import com.torvibex.tool.io.TrackedRandomAccessFile;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.stream.RandomAccessFileOutputStream;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * This class is used to write the attribute index for a data set. The index file
 * has the following format:<ul>
 *   <li><b>Header</b> :
 *   <ul>
 *     <li><u>Int32</u> : Signature (decimal 1433901363).</li>
 *     <li><u>Int32</u> : Index file version (currently 3).</li>
 *     <li><u>Int64</u> : Entry table start (updated after all the index have been written since it's
 *       unknown at the beginning).</li>
 *     <li><u>Int32</u> : Entry table size (updated after all the index have been written since it's
 *       unknown at the beginning).</li>
 *     <li><u>Int32</u> : Always 0.</li>
 *     <li><u>Int32</u> : Attribute block size.</li>
 *   </ul></li>
 *   <li><b>Entry model table</b> (preceded by its Int32 size) where each entry is filled the following way :
 *   <ul>
 *     <li><u>Int64</u> : Model id.</li>
 *     <li><u>Int32</u> : Model object count.</li>
 *     <li><u>Entry attribute ObjectId index</u> : Entry attribute describing the object id index for the model
 *       (which is in fact a "basic" attribute index with a fixed name and type).</li>
 *     <li><u>Int32</u> : Entry attribute set table size.</li>
 *     <li><b>Entry attribute set table</b> where each entry is filled the following way :
 *     <ul>
 *       <li><u>Int64</u> : Attribute set definition id.</li>
 *       <li><u>String</u> : Attribute set definition name.</li>
 *       <li><u>Int32</u> : Entry attribute table size.</li>
 *       <li><b>Entry attribute table</b> (one row per attribute indexed in the last set) :
 *       <ul>
 *         <li><u>String</u> : Attribute index name.</li>
 *         <li><u>Int32</u> : Attribute index type.</li>
 *         <li><u>Int32</u> : Map size.</li>
 *         <li><u>Int64</u> : Offset of the map's first element in the file.</li>
 *         <li><u>Int64</u> : Offset of the offset table in the file.</li>
 *       </ul></li>
 *     </ul></li>
 *   </ul></li>
 *   <li><b>Attribute index table</b> (one row per indexed attribute) :
 *   <ul>
 *     <li><u>Int32[]</u> : Array of pointers to the block indexes (relative to the beginning of the map).</li>
 *   </ul></li>
 *   <li><b>Key-value map</b> (one row per indexed value) :
 *   <ul>
 *     <li><u>Int32</u> : Block count.</li>
 *     <li><u>Int32[]</u> : Block indexes (referenced in the entry table).</li>
 *     <li><u>Data</u> : Attribute value (format depends on the attribute's type).</li>
 *   </ul></li>
 * </ul><p>
 * In this format, a "String" is encoded that way :<ul>
 *   <li>if the String is null : <u>Int8</u> = 0x00</li>
 *   <li>if characters in the String are outside the range 0-255 :
 *     <u>Int8</u> = 0x02 <u>Int32</u> = String length <u>Int16[]</u> = Char array</li>
 *   <li>for strings composed only of 0-255 characters :
 *     <u>Int8</u> = 0x01 <u>Int32</u> = String length <u>Int8[]</u> = Char array</li>
 * </ul>
 *
 */
final class IndexWriter {
	private OutputStream output;
	/**
	 * This is the absolute file offset of the next byte to write. It is seeded with the start
	 * offset and advanced only by the write helpers, because the buffered stream does not expose
	 * the real file pointer.
	 */
	private long position;

	private IndexWriter() {
		//Do nothing
	}

	/**
	 * Creates an index map.
	 * @param modelIterator Source model iterator.
	 * @param attrSetDefinition Indexed attribute set definition (null to create the object index).
	 * @param attrIndex Indexed attribute index in the definition (0 to create the object index).
	 * @param objectIndex True to create the (basic) object index, false to create an attribute index.
	 * @param blockSize Block size.
	 * @return Map.
	 * @throws Exception If an error occurred.
	 */
	private static TreeMap<Object,IdentifierSet> createIndexMap(ModelIterator modelIterator,
	 AttributeSetDefinition attrSetDefinition, int attrIndex, boolean objectIndex, int blockSize) throws Exception {

		// Keys are ordered by AttributeComparator. The map is later written in that order, and
		// values that compare equal share one entry.
		TreeMap<Object,IdentifierSet> indexMap = new TreeMap<Object,IdentifierSet>(new AttributeComparator());

		if (objectIndex) {
			Message.print("IndexWriter", "Creating the 'ObjectId' index");
		} else {
			Message.print("IndexWriter", "Creating index '" + attrSetDefinition.getName() + ":" +
			 attrSetDefinition.get(attrIndex).getName() + "' (" + (attrIndex + 1) + "/" +
			 attrSetDefinition.size() + ")");
		}

		//Create the map
		AttributeDefinition attrDefinition = (objectIndex) ? null : attrSetDefinition.get(attrIndex);
		int objectCount = 0;
		Model model;
		while ((model = modelIterator.nextBlock()) != null) {
			int modelObjectCount = model.getObjectCount();
			for (int j = 0; j < modelObjectCount; j++) {
				SpatialInformationObject object = model.getObject(j);
				// The block index counts objects across every block the iterator returns, not per
				// block. With blockSize 100, the 250th object (objectCount 249) goes to block 2. A
				// blockSize of 0 throws ArithmeticException.
				int blockIndex = objectCount / blockSize;

				if (objectIndex) { //Object index
					// Each object id gets its own one-block set. A repeated id replaces the
					// earlier entry through put.
					IdentifierSet identifierSet = new IdentifierSet(1);
					identifierSet.add(blockIndex);
					indexMap.put(new Long(object.getObjectId()), identifierSet);
				} else { //Attribute index
					int attrSetCount = object.getAttributeSetCount();
					for (int k = 0; k < attrSetCount; k++) {
						AttributeSet attributeSet = object.getAttributeSetAt(k);
						// Only sets of the indexed definition contribute. An object holding
						// several such sets adds its block once per set.
						if (attributeSet.getSetDefinitionId() == attrSetDefinition.getId()) {
							Object attrValue = attributeSet.getObjectAt(object, attrSetDefinition,
							 attrSetDefinition.get(attrIndex), attrIndex, null);

							// A value the definition rejects aborts the whole index build instead
							// of being skipped.
							if (attrDefinition.isTypeCompatible(attrValue)) {
								IdentifierSet identifierSet = indexMap.get(attrValue);
								if (identifierSet == null) {
									identifierSet = new IdentifierSet(1);
									indexMap.put(attrValue, identifierSet);
								}
								identifierSet.add(blockIndex);
							} else {
								throw new RuntimeException("IndexWriter : Attribute value " + attrValue + " (" +
								 attrValue.getClass().getName() + ") is not compatible with " + attrDefinition);
							}
						}
					}
				}

				// This is incremented for every object, including objects without the indexed set,
				// so block numbers follow object order in the data set.
				objectCount++;
			}
		}

		Message.print("IndexWriter", indexMap.size() + " different values in the index");
		return indexMap;
	}

	//// I/O FUNCTIONS //////////////////////////////////////////////////////////////////////////////////////////////////

	private void writeByte(int value) throws Exception {
		// OutputStream.write keeps only the low 8 bits, so the helpers need no masking. Multi-byte
		// values go out big-endian: writeInt(0x01020304) gives 01 02 03 04.
		output.write(value);
		this.position += 1;
	}

	private void writeShort(int value) throws Exception {
		output.write(value >> 8);
		output.write(value >> 0);
		this.position += 2;
	}

	private void writeInt(int value) throws Exception {
		output.write(value >> 24);
		output.write(value >> 16);
		output.write(value >> 8);
		output.write(value >> 0);
		this.position += 4;
	}

	private void writeLong(long value) throws Exception {
		// The high 32 bits go first, keeping the big-endian order of writeInt.
		writeInt((int)(value >> 32));
		writeInt((int)(value >> 0));
	}

	/**
	 * This returns the number of bytes written. "abc" takes 1 + 4 + 3 = 8 bytes. A 2-char string
	 * with one char above 255 takes 1 + 4 + 4 = 9.
	 */
	private int writeString(CharSequence s) throws Exception {
		if (s == null) {
			writeByte(0);
			return 1;
		}

		//Some strings contain non-regular characters
		boolean hasSpecialChar = false;
		// A single char above 255 forces 16-bit storage for the whole string.
		for (int j = 0; j < s.length(); j++) {
			if (s.charAt(j) > 255) {
				hasSpecialChar = true;
				break;
			}
		}

		if (hasSpecialChar) {
			writeByte(2);
			writeInt(s.length());
			for (int j = 0; j < s.length(); j++) {
				writeShort(s.charAt(j));
			}
			return 1 + 4 + (s.length() << 1);
		}

		//Regular string : 8 bits / char
		writeByte(1);
		writeInt(s.length());
		for (int j = 0; j < s.length(); j++) {
			// Every char is at most 255 here, so the mask loses nothing.
			writeByte(s.charAt(j) & 255);
		}
		return 1 + 4 + s.length();
	}

	//// ATTRIBUTE INDEX MAP MANAGEMENT /////////////////////////////////////////////////////////////////////////////////

	/**
	 * This method writes an index map to the file.
	 * @param name Index name.
	 * @param type Index type.
	 * @param indexMap Map to write.
	 * @return Entry attribute which describes the index.
	 * @throws Exception If an error occurred.
	 */
	private EntryAttribute buildEntryAttribute(String name, int type, TreeMap<Object,IdentifierSet> indexMap)
	 throws Exception {
		EntryAttribute entryAttribute = new EntryAttribute();
		entryAttribute.name = name;
		entryAttribute.type = type;

		//Write the index's values
		Set<Map.Entry<Object,IdentifierSet>> set;
		int n = (set = indexMap.entrySet()).size();
		entryAttribute.valueCount = n;

		// The table has one slot more than the value count. The last slot holds the end offset, so
		// entry i spans ptrTable[i] to ptrTable[i+1]. For an empty map the table is just [0].
		int[] ptrTable = new int[n + 1];
		int j = 0;
		entryAttribute.mapOffset = position;
		for (Map.Entry<Object,IdentifierSet> e : set) {
			Object value = e.getKey();
			IdentifierSet idSet = e.getValue();

			// Offsets are relative to mapOffset and stored as Int32, so they hold only while one
			// map stays under 2^31 bytes.
			ptrTable[j++] = (int)(position - entryAttribute.mapOffset);

			//Save the block indices
			int l = idSet.size();
			writeInt(l);
			for (int k = 0; k < l; k++) {
				writeInt(idSet.get(k));
			}

			//Save the value
			if (type == 8) { //String
				writeString((CharSequence)value);
			} else if (value == null) {
				writeByte(0);
			} else {
				writeByte(1);
				switch (type) {
					case 1: //Boolean
						writeByte(((Boolean)value).booleanValue() ? 1 : 0);
						break;

					case 2: //Byte
						writeByte(((Byte)value).byteValue());
						break;

					case 3: //Short
						writeShort(((Short)value).shortValue());
						break;

					case 4: //Integer
						writeInt(((Integer)value).intValue());
						break;

					case 5: //Long
						writeLong(((Long)value).longValue());
						break;

					case 6: //Float
						writeInt(Float.floatToIntBits(((Float)value).floatValue()));
						break;

					case 7: //Double
						writeLong(Double.doubleToLongBits(((Double)value).doubleValue()));
						break;

					default:
						throw new RuntimeException("IndexWriter : Invalid attribute type " + type);
				}
			}
		}
		ptrTable[n] = (int)(position - entryAttribute.mapOffset);
		// This catches an entry set whose iteration count differs from its size, which would leave
		// ptrTable slots unfilled.
		if (j != n) {
			throw new RuntimeException("IndexWriter : Entry count " + j + " does not match index size " + n);
		}

		//Write the pointer table
		entryAttribute.pointerTableOffset = position;
		for (j = 0; j < ptrTable.length; j++) {
			writeInt(ptrTable[j]);
		}

		return entryAttribute;
	}

	/**
	 * This function writes an entry attribute.
	 * @param entryAttribute Entry attribute to write.
	 * @throws Exception If an error occured.
	 */
	private void writeEntryAttribute(EntryAttribute entryAttribute) throws Exception {
		writeString(entryAttribute.name);
		writeInt(entryAttribute.type);
		writeInt(entryAttribute.valueCount);
		writeLong(entryAttribute.mapOffset);
		writeLong(entryAttribute.pointerTableOffset);
	}

	//// ATTRIBUTE INDEX MANAGEMENT /////////////////////////////////////////////////////////////////////////////////////

	/**
	 * This method builds an entry model object and writes the indexes to the file.
	 * @param dataSet Source data set.
	 * @param modelDefinition Indexed model definition.
	 * @param blockSize Block size.
	 * @throws Exception If an error occurred.
	 */
	private EntryModel buildEntryModel(DataSet dataSet, ModelDefinition modelDefinition, int blockSize)
	 throws Exception {

		//Create the model entry
		EntryModel entryModel = new EntryModel();

		entryModel.modelId = modelDefinition.getId();
		entryModel.objectCount = Numbers.longToInt(dataSet.getModelObjectCount(entryModel.modelId));

		//Index the "ObjectId" attribute
		ModelIterator i;
		// Map data is written to the file right away, while the entry model stays in memory until
		// every model is indexed. That way the entry table can follow all the maps.
		TreeMap<Object,IdentifierSet> indexMap = createIndexMap(i = dataSet.getModel(entryModel.modelId, null, false,
		 false, null), null, 0, true, blockSize);
		i.close();
		// Type 5 (Long) matches the Long keys built for the object index.
		entryModel.objectIdIndex = buildEntryAttribute("ObjectId", 5, indexMap); //Long
		// The map is emptied before the next one is built, so only one map's contents are held at
		// a time.
		indexMap.clear();

		//Index the model's attribute sets
		AttributeSetDefinition[] attrSetDefinitions = modelDefinition.listNonJoinedAttributeSets();
		for (AttributeSetDefinition attrSetDefinition : attrSetDefinitions) {

			//Create the Entry attribute set
			EntryAttributeSet entryAttrSet = new EntryAttributeSet();
			entryModel.attributeSets.add(entryAttrSet);

			entryAttrSet.definitionId = attrSetDefinition.getId();
			entryAttrSet.name = attrSetDefinition.getName();

			//Create and write the indexes
			for (int j = 0; j < attrSetDefinition.size(); j++) {
				AttributeDefinition attrDefinition = attrSetDefinition.get(j);
				AttributeNameList nameList = new AttributeNameList();
				nameList.add(attrSetDefinition.getName(), attrDefinition.getName());

				//Create the map
				indexMap = createIndexMap(i = dataSet.getModel(entryModel.modelId, null, false, true, nameList),
				 attrSetDefinition, j, false, blockSize);
				i.close();

				//Write the index
				EntryAttribute entryAttribute = buildEntryAttribute(attrDefinition.getName(),
				 attrDefinition.getType(), indexMap);
				entryAttrSet.attributes.add(entryAttribute);

				indexMap.clear();
			}
		}

		return entryModel;
	}

	/**
	 * This function writes an entry model object.
	 * @param entryModel Entry model to write.
	 * @throws Exception If an error occurred.
	 */
	private void writeEntryModel(EntryModel entryModel) throws Exception {
		writeLong(entryModel.modelId);
		writeInt(entryModel.objectCount);
		writeEntryAttribute(entryModel.objectIdIndex);
		writeInt(entryModel.attributeSets.size());
		for (EntryAttributeSet entryAttributeSet : entryModel.attributeSets) {
			writeLong(entryAttributeSet.definitionId);
			writeString(entryAttributeSet.name);
			writeInt(entryAttributeSet.attributes.size());
			for (EntryAttribute entryAttribute : entryAttributeSet.attributes) {
				writeEntryAttribute(entryAttribute);
			}
		}
	}

	/**
	 * This method writes the index of the specified data set in the specified random access file. The index is
	 * written at the current position of the source file.
	 * @param dataSet Source data set.
	 * @param source Source file.
	 * @param blockSize Block size.
	 * @return At which offset the index has been written in the file.
	 * @throws Exception If an error occurred.
	 */
	static long writeIndex(DataSet dataSet, TrackedRandomAccessFile source, int blockSize) throws Exception {
		// The index may start mid-file. Every offset written is absolute because position starts
		// here.
		final long startOffset = source.getFilePointer();
		Message.print("IndexWriter", "Writing attribute index at " + startOffset);

		//Create the model entries
		ModelDefinition[] modelDefinitions = dataSet.getModelDefinitions();

		//Save the header
		//Write the model index
		IndexWriter indexWriter = new IndexWriter();
		indexWriter.output = new BufferedOutputStream(new RandomAccessFileOutputStream(source), 65536);
		indexWriter.position = startOffset;
		// The header is 28 bytes: signature, version, Int64 entry table start, Int32 entry table
		// size, an Int32 0 and the block size. The start and size are 0 placeholders that are
		// patched at the end.
		indexWriter.writeInt(1433901363);
		indexWriter.writeInt(3);
		indexWriter.writeLong(0);
		indexWriter.writeInt(0);
		indexWriter.writeInt(0);
		indexWriter.writeInt(blockSize);

		//Create the list of entries
		EntryDataSet entryDataSet = new EntryDataSet();
		for (int j = 0; j < modelDefinitions.length; j++) {
			EntryModel em = indexWriter.buildEntryModel(dataSet, modelDefinitions[j], blockSize);
			entryDataSet.models.add(em);
		}

		//Write the entries
		final long entryOffset = indexWriter.position;
		indexWriter.writeInt(entryDataSet.models.size());
		for (EntryModel em : entryDataSet.models) {
			indexWriter.writeEntryModel(em);
		}
		final int entrySize = Numbers.longToInt(indexWriter.position - entryOffset);
		final long fileSize = indexWriter.position - startOffset;

		// Closing flushes the buffer. This has to happen before the seek, or the remaining
		// buffered bytes would be written after it, on top of the header.
		indexWriter.output.close();

		//Update the header to complete it
		source.seek(startOffset + 8);
		source.writeLong(entryOffset);
		source.writeInt(entrySize);

		Message.print("IndexWriter", "Written version3 attribute index at " + startOffset + " size " + fileSize);
		Message.print("IndexWriter", "Written entry table at " + entryOffset + " size " + entrySize);

		//We're done
		return startOffset;
	}

	/**
	 * This function creates an standalone index file for the specified data set.
	 * @param dataSet Source data set.
	 * @param file Index file to be written.
	 * @param blockSize Attribute block size.
	 * @throws Exception If an error occurred;
	 */
	static void writeIndexFile(DataSet dataSet, File file, int blockSize) throws Exception {
		TrackedRandomAccessFile randomAccessFile = new TrackedRandomAccessFile(file, "rw");

		//Clear the file
		randomAccessFile.setLength(0);

		//Write the index file
		writeIndex(dataSet, randomAccessFile, blockSize);

		//Close the file
		randomAccessFile.close();
	}
}
