/*
 * Reads one attribute's value index and looks up which blocks hold given values. read() decodes a
 * header that gives the value type, the value count and two file positions, and two regions are
 * found from it. The content region holds one entry per value, each a block-index count, that many
 * int block indexes, then the value. The offset table holds each entry's 4-byte start offset
 * relative to contentStart. The lookups assume the values are in ascending order under
 * AttributeValue.compare: exact values are found by recursive bisection, while patterns and
 * restrictions scan every value, and each lookup merges the block indexes it finds into one
 * IdentifierSet.
 */
package com.torvibex.orbit.core.object.attribute.index;

import com.torvibex.orbit.core.object.attribute.AttributeRestriction;
import com.torvibex.orbit.core.object.attribute.AttributeValue;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.identifier.IdentifierSet;
import com.torvibex.tool.itemio.ByteArrayInput;
import com.torvibex.tool.itemio.ItemInput;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.pattern.Pattern;

/** A helper class which wraps access to index entries. */

public final class AttributeIndex
{
    /**
     * Format 3 reads entries through readEntry, which takes each entry's end from the next offset;
     * any other format reads through readValueAt and readBlockIndexesAt, which need only the start
     * offset.
     */
    private int format;
    private String attributeName;
    private int attributeType;
    private int valueCount;

    /**
     * Absolute position of the offset table; entry i's offset sits at offsetTableStart + 4*i.
     */
    private long offsetTableStart;
    /**
     * Absolute position of the content region; entry offsets are added to this, and
     * listValuesIterator reads from here up to offsetTableStart.
     */
    private long contentStart;

    private AttributeIndex(int format, String attributeName, int attributeType,
        int valueCount, long offsetTableStart, long contentStart)
    {
        this.format = format;
        this.attributeName = attributeName;
        this.attributeType = attributeType;
        this.valueCount = valueCount;
        this.offsetTableStart = offsetTableStart;
        this.contentStart = contentStart;
    }

    /** Reads an index from the current position of an input. */
    static AttributeIndex read(int format, IndexReader ir, ItemInput itemInput)
        throws Exception
    {
        // Format 3 stores both positions explicitly in the header, contentStart first and
        // offsetTableStart second.
        if (format == 3) {
            String attributeName = IndexReader.readString(itemInput);
            int attributeType = IndexReader.readInt(itemInput);
            int valueCount = IndexReader.readInt(itemInput);
            long contentStart = IndexReader.readLong(itemInput);
            long offsetTableStart = IndexReader.readLong(itemInput);

            // The constructor takes offsetTableStart before contentStart, the reverse of the order
            // they were read in, so the arguments are swapped here.
            return new AttributeIndex(format, attributeName, attributeType, valueCount, offsetTableStart,
                contentStart);
        } else {
            ByteArrayInput buffer;
            String attributeName = IndexReader.readBufferedString(ir.getInput());
            // The fixed header is 16 bytes: type (4), count (4) and contentStart (8), buffered in
            // one read after the variable-length name.
            int attributeType = IndexReader.readInt(buffer = ir.getInput().buffer(16));
            int valueCount = IndexReader.readInt(buffer);
            long contentStart = IndexReader.readLong(buffer);

            // In this format no offset is stored: the offset table is taken to start right after
            // the header, at the input's current pointer.
            long offsetTableStart = ir.getInput().getInputPointer();

            return new AttributeIndex(format, attributeName, attributeType, valueCount, offsetTableStart,
                contentStart);
        }
    }

    public final String getAttributeName()
    {
        return attributeName;
    }

    public final int getAttributeType()
    {
        return attributeType;
    }

    public final int getValueCount()
    {
        return valueCount;
    }

    public final AttributeValueIterator listValuesIterator(IndexReader ir)
        throws Exception
    {
        // The content region is taken to run exactly from contentStart up to offsetTableStart, so
        // its byte length is their difference. For example, 1000 and 1400 give 400 bytes.
        int length = Numbers.longToInt(Numbers.subLong(offsetTableStart, contentStart));

        Message.print("AttributeIndex", "Creating iterator for "+
            valueCount+" values of attribute '"+attributeName+"' (file byte size "+length+")");

        // The whole value region is loaded as one part, so the iterator decodes from memory rather
        // than seeking per value.
        ByteArrayInput input = ir.getInput().readPart(contentStart, length, "value-list");

        return new AttributeValueIterator(attributeType, input, valueCount);
    }

    public final Object[] listValues(IndexReader ir)
        throws Exception
    {
        Object[] values = new Object[valueCount];

        AttributeValueIterator iterator = listValuesIterator(ir);

        // Exactly valueCount values are pulled, matching the array size, so hasNext is not
        // consulted.
        for (int i = 0; i < valueCount; i++) {
            values[i] = iterator.next();
        }

        iterator.close();

        return values;
    }

    /** Finds an entry at the specified index and returns its byte array. */
    private ByteArrayInput readEntry(int findIndex, IndexReader ir)
        throws Exception
    {
        // Each offset is 4 bytes. For findIndex 3 the read starts at offsetTableStart + 12 and
        // takes 8 bytes, so entryStart is offset 3 and entryEnd is offset 4, the next entry's
        // start.
        long readPos = Numbers.addLong(offsetTableStart, Numbers.intToLong(findIndex * 4));
        ByteArrayInput buffer = ir.getInput().readPart(readPos, 2*4, "entry-position");
        int entryStart = IndexReader.readInt(buffer);
        int entryEnd = IndexReader.readInt(buffer);

        // Offsets are relative, so adding them to contentStart gives the absolute position; the
        // entry's length is the gap to the next offset.
        long readPos2 = Numbers.addLong(contentStart, Numbers.intToLong(entryStart));
        ByteArrayInput rIn = ir.getInput().readPart(readPos2, entryEnd - entryStart, "entry-content");

        return rIn;
    }

    private static int[] readIntArray(ByteArrayInput rIn) throws Exception
    {
        rIn.setPosition(0);
        // The first int of an entry is the number of block indexes that follow it.
        int[] totalBlockIndexes = new int[IndexReader.readInt(rIn)];
        for (int i = 0; i < totalBlockIndexes.length; i++) {
            totalBlockIndexes[i] = IndexReader.readInt(rIn);
        }
        return totalBlockIndexes;
    }

    private Object readValue(ByteArrayInput rIn)
        throws Exception
    {
        rIn.setPosition(0);
        int blockIndexesLen = IndexReader.readInt(rIn);
        // The value follows the count and the block indexes. With 3 block indexes it starts at
        // byte 4 + 3*4 = 16 of the entry.
        rIn.setPosition(4 + (blockIndexesLen << 2));
        return IndexReader.readAttributeValue(rIn, attributeType);
    }

    private Object readValueAt(int findIndex, IndexReader ir)
        throws Exception
    {
        // Only this entry's start offset is read, since the value is decoded straight from the
        // input after a seek and needs no known end.
        long readPos = Numbers.addLong(offsetTableStart, Numbers.intToLong(findIndex * 4));
        ByteArrayInput buffer = ir.getInput().readPart(readPos, 4, null /* name */);
        int entryStart = IndexReader.readInt(buffer);
        long readPos2 = Numbers.addLong(contentStart, Numbers.intToLong(entryStart));
        ir.getInput().seek(readPos2);
        ByteArrayInput buffer2 = ir.getInput().buffer(4);
        int blockListLength = IndexReader.readInt(buffer2);
        // Skips the count and the block-index list to reach the value, for example 4 + 2*4 = 12
        // bytes for two blocks.
        long skipBlocks = Numbers.intToLong(4 + (blockListLength << 2));
        long readPos3 = Numbers.addLong(readPos2, skipBlocks);
        ir.getInput().seek(readPos3);

        return IndexReader.readBufferedAttributeValue(ir.getInput(), attributeType);
    }

    private int[] readBlockIndexesAt(int findIndex, IndexReader ir)
        throws Exception
    {
        long readPos = Numbers.addLong(offsetTableStart, Numbers.intToLong(findIndex * 4));
        ByteArrayInput buffer = ir.getInput().readPart(readPos, 4, null /* name */);
        int entryStart = IndexReader.readInt(buffer);
        long readPos2 = Numbers.addLong(contentStart, Numbers.intToLong(entryStart));
        ir.getInput().seek(readPos2);
        ByteArrayInput buffer2 = ir.getInput().buffer(4);
        int blockListLength = IndexReader.readInt(buffer2);

        // The block indexes are read as one buffer of blockListLength*4 bytes following the count.
        ByteArrayInput buffer3 = ir.getInput().buffer(blockListLength * 4);
        int[] blockIndexes = new int[blockListLength];
        for (int i = 0; i < blockIndexes.length; i++) {
            blockIndexes[i] = IndexReader.readInt(buffer3);
        }
        return blockIndexes;
    }

    private ByteArrayInput binarySearchEntry(Object find, int rangeLowIndex, ByteArrayInput e1,
        Object rangeLower, int rangeHighIndex, ByteArrayInput e2, Object higher,
        IndexReader ir)
        throws Exception
    {
        // Both bounds are inclusive indexes whose values (rangeLower and higher) and entries (e1
        // and e2) are already loaded, so each step reads just one new entry.
        if (rangeHighIndex < rangeLowIndex) {
            throw new RuntimeException("AttributeIndex : MaxIndex " + rangeHighIndex+
                " < MinIndex "+ rangeLowIndex);
        }

        // A value below the lower bound or above the upper bound cannot be present, because the
        // entries are sorted in ascending order.
        int c1 = AttributeValue.compare(find, rangeLower);

        if (c1 < 0) {
            return null;
        } else if (c1 == 0) {
            return e1;
        }

        int c2 = AttributeValue.compare(find, higher);
        if (c2 > 0) {
            return null;
        } else if (c2 == 0) {
            return e2;
        }

        int interval = rangeHighIndex - rangeLowIndex + 1;
        // Both bounds have already been compared. With low 4 and high 5 the interval is 2, there
        // is no index between them, and the value is absent.
        if (interval <= 2) { // Not found if no index lies between the bounds
            return null;
        }

        // Search in the middle

        // (high + low) >> 1 may overflow, so
        // add half the interval to the lower index
        int resultIndex = rangeLowIndex + (interval >> 1);

        // For low 0 and high 9 the interval is 10 and the middle is 0 + 5 = 5. The range narrows
        // to include the middle, which becomes the new already-compared bound.
        ByteArrayInput resultEntry = readEntry(resultIndex, ir);

        Object mid = readValue(resultEntry);

        int comp2 = AttributeValue.compare(find, mid);
        if (comp2 == 0) {
            return resultEntry;
        } else if (comp2 < 0) {
            // The middle entry becomes the upper bound along with its value and entry, so it is
            // not read again on the next call.
            rangeHighIndex = resultIndex;
            higher = mid;
            e2 = resultEntry;
        } else {
            rangeLowIndex = resultIndex;
            rangeLower = mid;
            e1 = resultEntry;
        }

        /** Recursive call */
        return binarySearchEntry(find, rangeLowIndex, e1, rangeLower, rangeHighIndex,
            e2, higher, ir);
    }

    /**
     * Same bisection as binarySearchEntry, but it returns the matching index (or -1) and reads
     * each middle value through readValueAt, for formats whose entries have no known end.
     */
    private int binarySearchIndex(Object find, int rangeLowIndex, Object rangeLower,
        int rangeHighIndex, Object higher, IndexReader ir)
        throws Exception
    {
        if (rangeHighIndex < rangeLowIndex) {
            throw new RuntimeException("AttributeIndex : MaxIndex " + rangeHighIndex+
                " < MinIndex "+ rangeLowIndex);
        }

        int c1 = AttributeValue.compare(find, rangeLower);

        if (c1 < 0) {
            return -1;
        } else if (c1 == 0) {
            return rangeLowIndex;
        }

        int c2 = AttributeValue.compare(find, higher);
        if (c2 > 0) {
            return -1;
        } else if (c2 == 0) {
            return rangeHighIndex;
        }

        int interval = rangeHighIndex - rangeLowIndex + 1;
        if (interval <= 2) { // Not found if no index lies between the bounds
            return -1;
        }

        // Search in the middle

        // (high + low) >> 1 may overflow, so
        // add half the interval to the lower index
        int resultIndex = rangeLowIndex + (interval >> 1);

        // Only the middle value is read here; its block indexes are loaded later, once, by
        // readBlockIndexesAt for the index that matches.
        Object mid = readValueAt(resultIndex, ir);

        int comp2 = AttributeValue.compare(find, mid);
        if (comp2 == 0) {
            return resultIndex;
        } else if (comp2 < 0) {
            rangeHighIndex = resultIndex;
            higher = mid;
        } else {
            rangeLowIndex = resultIndex;
            rangeLower = mid;
        }

        /** Recursive call */
        return binarySearchIndex(find, rangeLowIndex, rangeLower, rangeHighIndex,
            higher, ir);
    }

    /** Finds the block indexes of a value, but may not sort them in ascending order. */
    private int[] findBlockIndexes(Object findValue, IndexReader ir)
        throws Exception
    {
        // Both branches first read the values at index 0 and valueCount-1 to seed the bounds, then
        // bisect; an empty index yields an empty array without any read.
        if (format == 3) {
            // Start with a dichotome search

            ByteArrayInput resultEntry;
            if (valueCount == 0) {
                resultEntry = null;
            } else {
                int index1 = 0;
                ByteArrayInput entry1 = readEntry(index1, ir);
                Object value1 = readValue(entry1);
                int index2 = valueCount - 1;
                ByteArrayInput entry2 = readEntry(index2, ir);
                Object value2 = readValue(entry2);

                resultEntry = binarySearchEntry(findValue, index1, entry1, value1,
                    index2, entry2, value2, ir);
            }

            int[] totalBlockIndexes;

            // A missing value gives an empty array rather than null, so callers can loop over the
            // result without checking.
            if (resultEntry == null) {
                totalBlockIndexes = new int[0];
            } else {
                totalBlockIndexes = readIntArray(resultEntry);
            }

            return totalBlockIndexes;
        } else {
            // Start with a dichotome search

            int matchIndex;
            // -1 marks a value that is absent, as returned by binarySearchIndex when the value is
            // outside the bounds or falls between two neighbours.
            if (valueCount == 0) {
                matchIndex = -1;
            } else {
                int index1 = 0;
                Object value1 = readValueAt(index1, ir);
                int index2 = valueCount - 1;
                Object value2 = readValueAt(index2, ir);

                matchIndex = binarySearchIndex(findValue, index1, value1, index2, value2,
                    ir);
            }

            int[] totalBlockIndexes;

            if (matchIndex < 0) {
                totalBlockIndexes = new int[0];
            } else {
                totalBlockIndexes = readBlockIndexesAt(matchIndex, ir);
            }

            return totalBlockIndexes;
        }
    }

    /** Finds the block indexes of all values matching a pattern. */
    private int[] findBlockIndexesMatching(String pattern, IndexReader ir)
        throws Exception
    {
        // Step 1 : Determine positions of matching value in the entire values.
        IdentifierSet valueIndexes = new IdentifierSet(10);
        // Counts every position, including null values, so the collected indexes stay aligned with
        // the offset table.
        int currentValueIndex = 0;
        AttributeValueIterator iterator = listValuesIterator(ir);
        while (iterator.hasNext())
        {
            Object value = iterator.next();
            // Null values are skipped. A pattern is tested against the value's toString() form.
            if (value != null) {
                String valueString = value.toString();
                if (Pattern.matches(valueString, pattern)) {
                    valueIndexes.add(currentValueIndex);
                }
            }
            currentValueIndex++;
        }
        iterator.close();

        // Step 2 : Extract all blocks from matching value positions
        int[] matchingValueIndexes = valueIndexes.list();
        IdentifierSet totalBlockIndexesSet = new IdentifierSet(10);
        // The same two lookup paths as findBlockIndexes are used here, but by known position, with
        // no search.
        if (format == 3) {
            for (int i = 0; i < matchingValueIndexes.length; i++) {
                int findIndex = matchingValueIndexes[i];
                ByteArrayInput rIn = readEntry(findIndex, ir);
                int[] blockIndexes = readIntArray(rIn);
                for (int j = 0; j < blockIndexes.length; j++) {
                    int blockIndex = blockIndexes[j];
                    totalBlockIndexesSet.add(blockIndex);
                }
            }
        } else {
            for (int i = 0; i < matchingValueIndexes.length; i++) {
                int findIndex = matchingValueIndexes[i];
                int[] blockIndexes = readBlockIndexesAt(findIndex, ir);
                for (int j = 0; j < blockIndexes.length; j++) {
                    int blockIndex = blockIndexes[j];
                    totalBlockIndexesSet.add(blockIndex);
                }
            }
        }

        return totalBlockIndexesSet.list();
    }

    /** Finds the block indexes for a list of values, either by value or by pattern. */
    final int[] findBlockIndexesForValues(Object[] attributeValues, boolean matchPattern,
        IndexReader ir)
        throws Exception
    {
        IdentifierSet allIndexes = new IdentifierSet(10);

        // Results for every requested value are merged into one IdentifierSet, so a block reached
        // through several values is added once per match.
        for (int i = 0; i < attributeValues.length; i++) {
            Object findValue = attributeValues[i];
            Message.print("AttributeIndex", "Finding attribute value '"+
                findValue+"' from "+valueCount);

            int[] totalBlockIndexes;

            // Pattern mode scans all valueCount values once for each requested pattern, while
            // exact mode costs one bisection per value.
            if (matchPattern) {
                String pattern = findValue.toString();
                totalBlockIndexes = findBlockIndexesMatching(pattern, ir);
            } else {
                totalBlockIndexes = findBlockIndexes(findValue, ir);
            }

            int totalBlockIndexesLen = totalBlockIndexes.length;
            for (int j = 0; j < totalBlockIndexesLen; j++) {
                int blockIndex = totalBlockIndexes[j];
                allIndexes.add(blockIndex);
            }
        }

        int[] sortedBlockIndexes = allIndexes.list();

        Message.print("AttributeIndex", "Found  " + allIndexes.size() + " blocks");

        return sortedBlockIndexes;
    }

    /** Finds the block indexes for all values accepted by an attribute restriction. */
    public final int[] findBlockIndexesForRestriction(AttributeRestriction attribRestr,
        IndexReader ir)
        throws Exception
    {
        Message.print("AttributeIndex", "Applying attribute restriction on '" + attributeName +
            "' with " + valueCount + " values");

        IdentifierSet allIndexes = new IdentifierSet(10);

        AttributeValueIterator iterator = listValuesIterator(ir);

        // Each value is tested in stored order. An accepted value is then located again by
        // bisection to get its block indexes.
        for (int i = 0; i < valueCount; i++) {
            Object findValue = iterator.next();
            if (attribRestr.acceptsValue(findValue)) {
                int[] totalBlockIndexes = findBlockIndexes(findValue, ir);

                int totalBlockIndexesLen = totalBlockIndexes.length;
                for (int j = 0; j < totalBlockIndexesLen; j++) {
                    int blockIndex = totalBlockIndexes[j];
                    allIndexes.add(blockIndex);
                }
            }
        }

        // The set's list() supplies the returned indexes, merged over every accepted value.
        int[] sortedBlockIndexes = allIndexes.list();

        Message.print("AttributeIndex", "Found " + allIndexes.size() + " blocks");

        return sortedBlockIndexes;
    }
}
