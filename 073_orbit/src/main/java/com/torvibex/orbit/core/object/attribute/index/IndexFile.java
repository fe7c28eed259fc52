/*
 * Entry points for reading and writing attribute index files, plus the shared version numbers and
 * an int-array intersection helper. Writing picks the legacy or the current writer through the
 * ovt.writer.old setting.
 */
package com.torvibex.orbit.core.object.attribute.index;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.tool.identifier.IdentifierSet;
import com.torvibex.tool.io.TrackedRandomAccessFile;
import com.torvibex.tool.setting.Settings;

import java.io.File;
import java.util.Arrays;

public final class IndexFile
{
    public final static int VERSION1 = 1;
    public final static int VERSION2 = 2;
    public final static int VERSION3 = 3;

    private IndexFile()
    {
    }

    /**
     * Keeps the values of a that binarySearch finds in b, so b must be sorted ascending or matches
     * can be missed. For a={1,4,7} and b={2,4,7}, the values 4 and 7 are added.
     */
    static int[] intersect(int[] a,int[] b)
    {
        IdentifierSet int_ar = new IdentifierSet(20);
        for(int f=0;f<a.length;f++)
        {
            // Test if b contains the value
            if(Arrays.binarySearch(b,a[f])<0) continue;

            // Add the value to intersected
            int_ar.add(a[f]);
        }

        return int_ar.list();
    }

    public static DataSetIndex read(IndexReader reader,long offset) throws Exception
    { return DataSetIndex.readDataSetIndex(reader,offset); }

    public static long write(DataSet desc,TrackedRandomAccessFile con,int blockSize) throws Exception
    {
        // Legacy writer
        if(Settings.get("ovt.writer.old","false").equalsIgnoreCase("true"))
        {
            // The legacy writer runs only when the setting equals true, ignoring case. Any other
            // value, including the default false, uses the current writer.
            return IndexWriterOld.writeIndex(desc,con,blockSize,true);
        }
        // Current writer
        else
        {
            return IndexWriter.writeIndex(desc,con,blockSize);
        }
    }

    public static void create(DataSet desc,File f,int blockSize) throws Exception
    {
        // The legacy writer setting is read, but files are always created with the current writer
        Settings.get("ovt.writer.old","false").equalsIgnoreCase("true");
        IndexWriter.writeIndexFile(desc,f,blockSize);
    }
}
