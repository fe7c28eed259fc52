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
import com.torvibex.tool.identifier.IdentifierSet;
import com.torvibex.tool.io.TrackedRandomAccessFile;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.stream.RandomAccessFileOutputStream;

import java.io.BufferedOutputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * This class is used to write the (version 2) attribute index for a data set.<p>
 * <u>Header :</u>
 *   <blockquote><table border=0 cellspacing=3 cellpadding=0 summary="">
 *     <tr><td>Int32</td><td>Signature (decimal 1433901363).</td></tr>
 *     <tr><td>Int32</td><td>Index version (2).</td></tr>
 *     <tr><td>Int64</td><td>Offset of the model index table (updated once all the indexes have been
 *       written).</td></tr>
 *     <tr><td>Int64</td><td>Attribute index save date (Java time).</td></tr>
 *     <tr><td>Int32</td><td>Attribute index block size.</td></tr>
 *   </table></blockquote>
 * <p>
 * <u>Model index table:</u>
 *   <u>Int32</u> model count followed by one <u>Int64</u> model index entry offset per model.
 * <p>
 * A "model index entry" is composed of the following data :<ul>
 *   <li><u>Int64</u> : Model definition id (<u>Int16</u> when object ids are written as Integers).</li>
 *   <li><u>Int32</u> : Model object count.</li>
 *   <li><u>Int64</u> : Index file offset for the object ID index.</li>
 *   <li><u>Int32</u> : Attribute set index entry count.</li>
 *   <li><u>[Int64]</u> : Index file offsets of the attribute set index entries.</li>
 * </ul>
 * An "attribute set index entry" contains the following data :<ul>
 *   <li><u>Int64</u> : Attribute set definition id (<u>Int16</u> when object ids are written as Integers).</li>
 *   <li><u>String</u> : Attribute set definition name.</li>
 *   <li><u>Int32</u> : Attribute index count (numbered from 0).</li>
 *   <li><u>[Int64]</u> : Attribute index offsets in the file (one for each attribute in the index).</li>
 * </ul>
 * <p>
 * An "attribute index" is written after its data and is composed of the following data :<ul>
 *   <li><u>String</u> : Attribute name.</li>
 *   <li><u>Int32</u> : Attribute data type.</li>
 *   <li><u>Int32</u> : Entry count.</li>
 *   <li><u>Int64</u> : Offset of the index data in the file.</li>
 *   <li><u>[Int32]</u> : Offset of each attribute index data (relative to the index data).</li>
 * </ul>
 * An "attribute index data" contains the following data :<ul>
 *   <li><u>Int32</u> : Block count for the key.</li>
 *   <li><u>[Int32]</u> : Block indexes for the key's value.</li>
 *   <li><u>Data</u> : Value (type depends of the data type specified above).</li>
 * </ul>
 * In this format, a "String" is encoded that way :<ul>
 *   <li>if the String is null : <u>Int8</u> = 0x00.</li>
 *   <li>if characters in the String are outside the range 0-255 :
 *     <u>Int8</u> = 0x02 <u>Int32</u> = String length <u>Int16[]</u> = Char array.</li>
 *   <li>for strings composed only of 0-255 characters :
 *     <u>Int8</u> = 0x01 <u>Int32</u> = String length <u>Int8[]</u> = Char array.</li>
 * </ul>
 *
 */
final class IndexWriterOld {
	private OutputStream output;
	/**
	 * This is the absolute file offset of the next byte. It is seeded with the start offset and
	 * advanced only by the write helpers, since the buffered stream hides the real file pointer.
	 */
	private long position;

	private IndexWriterOld() {
		//Do nothing
	}

	/**
	 * Creates an index map.
	 * @param modelIterator Source model iterator.
	 * @param attrSetDefinition Indexed attribute set definition (null to create the object index).
	 * @param attrIndex Indexed attribute index in the definition (0 to create the object index).
	 * @param objectIndex True to create the (basic) object index, false to create an attribute index.
	 * @param blockSize Block size.
	 * @param useLong True to use Longs for object IDs, Integers otherwise.
	 * @return Map.
	 * @throws Exception If an error occurred.
	 */
	private static TreeMap<Object,IdentifierSet> createIndexMap(ModelIterator modelIterator,
	 AttributeSetDefinition attrSetDefinition, int attrIndex, boolean objectIndex, int blockSize, boolean useLong)
	 throws Exception {

		// Keys are ordered by AttributeComparator. The map is written in that order, and values
		// that compare equal share one entry.
		TreeMap<Object,IdentifierSet> indexMap = new TreeMap<Object,IdentifierSet>(new AttributeComparator());

		if (objectIndex) {
			Message.print("IndexWriterOld", "Creating the 'ObjectId' index");
		} else {
			Message.print("IndexWriterOld", "Creating index '" + attrSetDefinition.getName() + ":" +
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
				// The block index counts objects across all blocks from the iterator: with
				// blockSize 100, objectCount 249 gives block 2. A blockSize of 0 throws
				// ArithmeticException.
				int blockIndex = objectCount / blockSize;

				if (objectIndex) { //Object index
					// Each object id gets its own one-block set. A repeated id replaces the
					// earlier entry through put.
					IdentifierSet identifierSet = new IdentifierSet(1);
					identifierSet.add(blockIndex);
					if (useLong) {
						indexMap.put(new Long(object.getObjectId()), identifierSet);
					} else {
						// The (int) cast keeps only the low 32 bits of the object id.
						indexMap.put(new Integer((int)object.getObjectId()), identifierSet);
					}
				} else { //Attribute index
					int attrSetCount = object.getAttributeSetCount();
					for (int k = 0; k < attrSetCount; k++) {
						AttributeSet attributeSet = object.getAttributeSetAt(k);
						// Only sets of the indexed definition contribute. An object holding
						// several such sets adds its block once per set.
						if (attributeSet.getSetDefinitionId() == attrSetDefinition.getId()) {
							Object attrValue = attributeSet.getObjectAt(object, attrSetDefinition,
							 attrSetDefinition.get(attrIndex), attrIndex, null);

							// A value the definition rejects aborts the whole index build.
							if (attrDefinition.isTypeCompatible(attrValue)) {
								IdentifierSet identifierSet = indexMap.get(attrValue);
								if (identifierSet == null) {
									identifierSet = new IdentifierSet(1);
									indexMap.put(attrValue, identifierSet);
								}
								identifierSet.add(blockIndex);
							} else {
								throw new RuntimeException("IndexWriterOld : Attribute value " + attrValue + " (" +
								 attrValue.getClass().getName() + ") is not compatible with " + attrDefinition);
							}
						}
					}
				}

				// This is incremented for every object, including objects without the indexed set,
				// so block numbers follow object order.
				objectCount++;
			}
		}

		Message.print("IndexWriterOld", indexMap.size() + " different values in the index");
		return indexMap;
	}

	//// I/O FUNCTIONS //////////////////////////////////////////////////////////////////////////////////////////////////

	private void writeByte(int value) throws Exception {
		// Only the low 8 bits are written, so multi-byte values go out big-endian without masking.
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
		writeInt((int)(value >> 32));
		writeInt((int)(value >> 0));
	}

	/**
	 * This returns the number of bytes written. "abc" takes 1 + 4 + 3 = 8 bytes. A 2-char string
	 * with a char above 255 takes 1 + 4 + 4 = 9.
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
			writeByte(s.charAt(j) & 255);
		}
		return 1 + 4 + s.length();
	}

	//// ATTRIBUTE INDEX MANAGEMENT /////////////////////////////////////////////////////////////////////////////////////

	/**
	 * This method writes an index map to the file.
	 * @param attrName Attribute name.
	 * @param attrType Attribute type.
	 * @param indexMap Map to write.
	 * @return Written offset.
	 * @throws Exception If an error occurred.
	 */
	private long writeAttributeIndex(String attrName, int attrType, TreeMap<Object,IdentifierSet> indexMap)
	 throws Exception {
		//Write the index's values
		Set<Map.Entry<Object,IdentifierSet>> set;
		int n = (set = indexMap.entrySet()).size();

		final long mapOffset = position;
		// There are exactly n slots and no trailing end offset, so a value's byte length is not
		// stored.
		int[] ptrTable = new int[n];
		int j = 0;
		for (Map.Entry<Object,IdentifierSet> e : set) {
			Object value = e.getKey();
			IdentifierSet idSet = e.getValue();

			// Offsets are relative to mapOffset and stored as Int32, so they hold only while one
			// map stays under 2^31 bytes.
			ptrTable[j++] = (int)(position - mapOffset);

			//Save the block indices
			int l = idSet.size();
			writeInt(l);
			for (int k = 0; k < l; k++) {
				writeInt(idSet.get(k));
			}

			//Save the value
			if (attrType == 8) { //String
				writeString((CharSequence)value);
			} else if (value == null) {
				writeByte(0);
			} else {
				writeByte(1);
				switch (attrType) {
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
						throw new RuntimeException("IndexWriterOld : Invalid attribute type " + attrType);
				}
			}
		}
		// This catches an entry set whose iteration count differs from its size, which would leave
		// ptrTable slots unfilled.
		if (j != n) {
			throw new RuntimeException("IndexWriterOld : Entry count " + j + " does not match index size " + n);
		}

		// The descriptor follows its data and stores the absolute map offset. The returned offset
		// points at this descriptor, not at the data.
		final long attrIdxOffset = position;

		//Write the attribute index entry
		writeString(attrName);
		writeInt(attrType);
		writeInt(n);
		writeLong(mapOffset);

		for (j = 0; j < n; j++) {
			writeInt(ptrTable[j]);
		}

		return attrIdxOffset;
	}

	/**
	 * This method writes the indexes (object index and attribute indexes) of the specified model.
	 * @param dataSet Source data set.
	 * @param modelDefinition Indexed model definition.
	 * @param blockSize Block size.
	 * @param useLong True to use Longs for object IDs, Integers otherwise.
	 * @return Written offset.
	 * @throws Exception If an error occurred.
	 */
	private long writeModelIndex(DataSet dataSet, ModelDefinition modelDefinition, int blockSize, boolean useLong)
	 throws Exception {

		long modelId = modelDefinition.getId();
		int objectCount = (int)dataSet.getModelObjectCount(modelId);

		final long objectIdIdxOffset, modelIdxOffset;

		//Index the "ObjectId" attribute
		ModelIterator i;
		TreeMap<Object,IdentifierSet> indexMap =
		 createIndexMap(i = dataSet.getModel(modelId, null, false, false, null), null, 0, true, blockSize, useLong);
		i.close();
		// The index type has to match the key class built in createIndexMap: 5 for Long keys, 4
		// for Integer keys.
		if (useLong) {
			objectIdIdxOffset = writeAttributeIndex("ObjectId", 5, indexMap); //Long
		} else {
			objectIdIdxOffset = writeAttributeIndex("ObjectId", 4, indexMap); //Integer
		}
		indexMap.clear();

		//Index the model's attribute sets
		AttributeSetDefinition[] attrSetDefinitions = modelDefinition.listNonJoinedAttributeSets();
		final long[] offsetTable = new long[attrSetDefinitions.length];
		for (int j = 0; j < offsetTable.length; j++) {
			AttributeSetDefinition attrSetDefinition = attrSetDefinitions[j];
			int n;
			long[] attrIdxTable = new long[n = attrSetDefinition.size()];

			for (int k = 0; k < n; k++) {
				AttributeDefinition attrDefinition = attrSetDefinition.get(k);
				AttributeNameList nameList = new AttributeNameList();
				nameList.add(attrSetDefinition.getName(), attrDefinition.getName());

				//Write the index
				indexMap = createIndexMap(i = dataSet.getModel(modelId, null, false, true, nameList), attrSetDefinition,
				 k, false, blockSize, useLong);
				i.close();

				attrIdxTable[k] = writeAttributeIndex(attrDefinition.getName(), attrDefinition.getType(), indexMap);
				indexMap.clear();
			}

			//Write the attribute set entry
			offsetTable[j] = position;
			if (useLong) {
				writeLong(attrSetDefinition.getId());
			} else {
				// Only the low 16 bits of the id are written in this Int16 form.
				writeShort((short)attrSetDefinition.getId());
			}
			writeString(attrSetDefinition.getName());
			writeInt(n);
			for (int k = 0; k < n; k++) {
				writeLong(attrIdxTable[k]);
			}
		}

		// The model entry follows its object id index and attribute set entries, so every offset
		// it stores points backwards in the file.
		modelIdxOffset = position;

		//Write the model attribute index entry
		if (useLong) {
			writeLong(modelId);
		} else {
			writeShort((short)modelId);
		}
		writeInt(objectCount);
		writeLong(objectIdIdxOffset);

		//Write the attribute set table
		writeInt(offsetTable.length);
		for (int j = 0; j < offsetTable.length; j++) {
			writeLong(offsetTable[j]);
		}

		//We're done with this model
		return modelIdxOffset;
	}

	/**
	 * This method writes the index of the specified data set in the specified random access file. The index is
	 * written at the current position of the source file.
	 * @param dataSet Source data set.
	 * @param source Source file.
	 * @param blockSize Block size.
	 * @param useLong True to use Longs for object IDs, Integers otherwise.
	 * @return At which offset the index has been written in the file.
	 * @throws Exception If an error occurred.
	 */
	static long writeIndex(DataSet dataSet, TrackedRandomAccessFile source, int blockSize, boolean useLong)
	 throws Exception {
		final long startOffset = source.getFilePointer();

		//Create the model entries
		ModelDefinition[] modelDefinitions = dataSet.getModelDefinitions();

		//Save the header
		//Write the model index
		IndexWriterOld indexWriter = new IndexWriterOld();
		indexWriter.output = new BufferedOutputStream(new RandomAccessFileOutputStream(source), 65536);
		indexWriter.position = startOffset;
		// The header is 28 bytes: signature, version 2, an Int64 placeholder for the model index
		// table offset, the Int64 save time in milliseconds since the epoch, and the block size.
		indexWriter.writeInt(1433901363);
		indexWriter.writeInt(2);
		indexWriter.writeLong(0);
		indexWriter.writeLong(new Date().getTime());
		indexWriter.writeInt(blockSize);

		//Create the list of entries
		long[] offsetTable = new long[modelDefinitions.length];
		for (int j = 0; j < modelDefinitions.length; j++) {
			offsetTable[j] = indexWriter.writeModelIndex(dataSet, modelDefinitions[j], blockSize, true);
		}

		//Write the entries
		final long entryOffset = indexWriter.position;
		indexWriter.writeInt(modelDefinitions.length);
		for (int j = 0; j < modelDefinitions.length; j++) {
			indexWriter.writeLong(offsetTable[j]);
		}

		// Closing flushes the buffer. It must come before the seek, or the buffered bytes would
		// land on top of the header.
		indexWriter.output.close();

		//Update the header to complete it
		source.seek(startOffset + 8);
		source.writeLong(entryOffset);

		//We're done
		return startOffset;
	}
}
