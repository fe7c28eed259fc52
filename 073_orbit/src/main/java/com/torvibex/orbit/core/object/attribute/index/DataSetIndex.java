/*
 * Opens an attribute index at a given offset: validates a 28-byte header, then builds the
 * ModelIndex entries and offers lookups by position or model id. The header's version decides the
 * layout. Version 3 loads a whole entry table into memory and parses models in sequence from it.
 * Versions 1 and 2 seek to an offset table and then to each model through the reader's input. Only
 * versions 1 to 3 are accepted.
 */
package com.torvibex.orbit.core.object.attribute.index;

import com.torvibex.tool.Numbers;
import com.torvibex.tool.itemio.ByteArrayInput;
import com.torvibex.tool.itemio.RandomItemInput;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;

public final class DataSetIndex
{
    private int version       = 0;
    private long creationTime     = 0;
    private ModelIndex[] models           = null;

    private DataSetIndex(int version,long creation_time,ModelIndex[] models)
    {
        this.version       = version;
        this.creationTime     = creation_time;
        this.models           = models;
    }

    /**
     * The header is read and checked before any other data, so a wrong identification number or
     * version fails early with a RuntimeException.
     */
    static DataSetIndex readDataSetIndex(IndexReader reader,long offset) throws Exception
    {
        Message.print("DataSetIndex","Reading attribute index at offset "+offset);

        // Read file version
        int version = 0;

        // Read file header
        ByteArrayInput header = reader.getInput().readPart(offset,28,"index-header");
        {
            // Test file identification number
            int id = ((RandomItemInput)header).readInt();
            // The header starts with a fixed identification number, and any other value stops the
            // read.
            if(id!=0x55779933)
                throw new RuntimeException("DataSetIndex : Invalid index file header: "+Integer.toHexString(id));

            // Read version
            version = ((RandomItemInput)header).readInt();
            if(version!=IndexFile.VERSION1 && version!=IndexFile.VERSION2 && version!=IndexFile.VERSION3)
                throw new RuntimeException("DataSetIndex : Unsupported index file version: "+version);
        }

        Message.print("DataSetIndex","The attribute index has version "+version);

        // V3 file format
        if(version==IndexFile.VERSION3)
        {
            // Read desc table properties from the rest of the header
            long tableOffset = 0;
            int  tableSize   = 0;
            int  elemSize    = 0;
            int  elemCount   = 0;
            {
                // After id and version, the V3 header holds an 8-byte table offset and three
                // 4-byte ints: 4+4+8+4+4+4 = 28 bytes, matching the part read above.
                tableOffset      = IndexReader.readLong(header);
                tableSize        = IndexReader.readInt(header);
                elemSize         = IndexReader.readInt(header);
                elemCount        = IndexReader.readInt(header);
            }

            Message.print("DataSetIndex","Reading entry table at "+tableOffset+" size "+tableSize);

            // A negative size is rejected before it is used as the length of the in-memory part.
            if(tableSize<0)
                throw new RuntimeException("DataSetIndex : Invalid entry table size "+tableSize);

            // Read desc table data
            ByteArrayInput con = reader.getInput().readPart(tableOffset,tableSize,"index-entry-table");

            // Read models
            int modelCount = IndexReader.readInt(con);
            if(modelCount<0)
                throw new RuntimeException("DataSetIndex : Invalid model count "+modelCount);
            ArrayList<ModelIndex> modelList = new ArrayList<ModelIndex>();
            // Models are parsed back to back from the in-memory table, so no reader is passed.
            // This layout holds no creation time, so 0 is stored.
            for(int m=0;m<modelCount;m++)
                modelList.add(ModelIndex.readModel(version,null,con));
            ModelIndex[] models = modelList.toArray(new ModelIndex[modelList.size()]);

            // Return file desc
            Message.print("DataSetIndex","Opened attribute index");
            return new DataSetIndex(version,0,models);
        }
        // V1 and V2 file format
        else
        {
            // Read desc table offset
            long   modelTableOffset = IndexReader.readLong(header);

            // Read creation time
            long   creationTime     = IndexReader.readLong(header);

            // Skip the last header field
            IndexReader.readInt(header);

            // The V1/V2 header just consumed holds an 8-byte model table offset, an 8-byte
            // creation time and a trailing int: 4+4+8+8+4 = 28 bytes.
            Message.print("DataSetIndex","Reading model table at "+modelTableOffset);

            // Read model offsets
            ArrayList<Long> offs = new ArrayList<Long>();
            {
                // Seek to model offset table
                reader.getInput().seek(modelTableOffset);

                // Read model count
                int count = IndexReader.readInt(reader.getInput().buffer(4));
                if(count<0)
                    throw new RuntimeException("DataSetIndex : Invalid model count "+count);

                // Read offsets
                for(int f=0;f<count;f++)
                {
                    // All model offsets are read before any seek, because seeking to a model moves
                    // the input away from the table.
                    ByteArrayInput in = reader.getInput().buffer(8);
                    offs.add(Long.valueOf(IndexReader.readLong(in)));
                }
            }

            // Read models
            ModelIndex[] models = new ModelIndex[offs.size()];
            for(int m=0;m<models.length;m++)
            {
                // Each model is read after seeking to its absolute offset, with the reader and no
                // buffered input.
                reader.getInput().seek(offs.get(m).longValue());
                models[m] = ModelIndex.readModel(version,reader,null);
            }

            // Return file desc
            Message.print("DataSetIndex","Opened attribute index");
            return new DataSetIndex(version,creationTime,models);
        }
    }

    public final int getVersion()
    { return version; }
    public final long getCreationTime()
    { return creationTime; }

    public final int getBlockSize()
    { return 0; }

    public final int getModelCount()
    { return models.length; }
    public final ModelIndex getModel(int k)
    { return models[k]; }

    /**
     * A linear scan returns the first model whose id matches through Numbers.equalsLong, or null
     * when none does.
     */
    public final ModelIndex findModel(long modelId)
    {
        for(int f=0;f<models.length;f++)
        {
            if(Numbers.equalsLong(models[f].getModelId(),modelId))
                return models[f];
        }

        return null;
    }
}
