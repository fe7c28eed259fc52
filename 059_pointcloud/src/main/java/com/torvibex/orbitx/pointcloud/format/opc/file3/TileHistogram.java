package com.torvibex.orbitx.pointcloud.format.opc.file3;

import com.torvibex.orbitx.pointcloud.format.opc.util.ContainerFile;
import com.torvibex.orbitx.pointcloud.format.opc.util.ContainerFilePart;
import com.torvibex.orbitx.pointcloud.format.opc.util.FileAccess;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.mutable.MLong;
import com.torvibex.tool.stream.EndianReader;
import com.torvibex.tool.stream.EndianWriter;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Utility methods for histograms written in the octree.
 *
 */
final class TileHistogram {
    
    /** Not instantiable. */
    private TileHistogram() {
        
        super();
    }
    
    /**
     * Write a histogram.
     *
     * @param filePath the file path
     * @param level the level in the part name
     * @param histogram the histogram to write
     * @param key "x", "y" or "z"
     * @param parts a list to which the container file part should be added
     * @exception Exception if an error occurs
     */
    private static void writeHistogram(
            String filePath, int level, TreeMap<Integer,MLong> histogram,
            String key, ArrayList<ContainerFilePart> parts)
            throws Exception {
        
        // Initialize the histogram array to write.
        ArrayList<Integer> array = new ArrayList<Integer>();
        // TreeMap keys iterate in ascending order, so slots are written sorted by index.
        for (Integer entry : histogram.keySet())
            array.add(entry);
        
        // Write the number of slots and the slot values and entries.
        String partName = level + ".tile.histogram." + key;
        OutputStream stream = new BufferedOutputStream(
                FileSystem.openOutputStream(
                        filePath + '.' + partName), 4096);
        int size = array.size();
        // Layout: an int slot count, then an int index and a long count per slot, all
        // little-endian. Three slots take 4 + 3 × 12 = 40 bytes.
        EndianWriter.LITTLE.writeStreamInt(stream, size);
        for (int i = 0; i < size; i++) {
            int index = array.get(i).intValue();
            EndianWriter.LITTLE.writeStreamInt(stream, index);
            long entry = histogram.get(array.get(i)).get();
            EndianWriter.LITTLE.writeStreamLong(stream, entry);
        }
        stream.close();
        
        // The side file written above is registered as a container part under the same name.
        parts.add(ContainerFilePart.create(partName, new FileAccess(
                filePath + '.' + partName,
                FileSystem.getFileLength(filePath + '.' + partName))));
    }
    
    /**
     * Read a histogram.
     *
     * @param container the octree container file
     * @param level the level in the part name
     * @param key "x", "y" or "z"
     * @return the read histogram
     * @exception Exception if an error occurs
     */
    private static TreeMap<Integer,Long> readHistogram(
            ContainerFile container, int level, String key)
            throws Exception {
        
        TreeMap<Integer,Long> histogram = new TreeMap<Integer,Long>();
        ContainerFilePart part = container.getPart(
                level + ".tile.histogram." + key);
        // The whole part is read into memory, so its size must fit in an int.
        byte [] buffer = Numbers.allocateByteArray(
                Numbers.longToInt(part.getSize()));
        part.getFileAccess().read(part.getOffset(), buffer, 0, buffer.length);
        InputStream stream = new ByteArrayInputStream(buffer, 0, buffer.length);
        // This mirrors the writeHistogram layout; a later duplicate index would overwrite the
        // earlier entry in the map.
        int size = EndianReader.LITTLE.readStreamInt(stream);
        for (int i = 0; i < size; i++) {
            int index = EndianReader.LITTLE.readStreamInt(stream);
            long entry = EndianReader.LITTLE.readStreamLong(stream);
            histogram.put(index, entry);
        }
        stream.close();
        return histogram;
    }
    
    /**
     * Write the X, Y and Z histograms.
     * The histograms are always written at level 0.
     *
     * @param filePath the file path
     * @param level the level (unused)
     * @param xHistogram the X histogram
     * @param yHistogram the Y histogram
     * @param zHistogram the Z histogram
     * @param parts a list to which the container file parts should be added
     * @exception Exception if an error occurs
     */
    static void writeHistograms(String filePath, int level,
            TreeMap<Integer,MLong> xHistogram, TreeMap<Integer,MLong> yHistogram,
            TreeMap<Integer,MLong> zHistogram, ArrayList<ContainerFilePart> parts)
            throws Exception {
        
        // Write the histograms.
        String key = "x";
        // The level argument is ignored; each histogram goes to a level 0 part, one per axis.
        writeHistogram(filePath, 0, xHistogram, key, parts);
        key = "y";
        writeHistogram(filePath, 0, yHistogram, key, parts);
        key = "z";
        writeHistogram(filePath, 0, zHistogram, key, parts);
    }
    
    /**
     * Read the X histogram, always at level 0.
     *
     * @param container the octree container file
     * @param level the level (unused)
     * @return the read histogram
     * @exception Exception if an error occurs
     */
    static TreeMap<Integer,Long> readX(ContainerFile container, int level)
            throws Exception {
        
        return readHistogram(container, 0, "x");
    }
    
    /**
     * Read the Y histogram, always at level 0.
     *
     * @param container the octree container file
     * @param level the level (unused)
     * @return the read histogram
     * @exception Exception if an error occurs
     */
    static TreeMap<Integer,Long> readY(ContainerFile container, int level)
            throws Exception {
        
        return readHistogram(container, 0, "y");
    }
    
    /**
     * Read the Z histogram, always at level 0.
     *
     * @param container the octree container file
     * @param level the level (unused)
     * @return the read histogram
     * @exception Exception if an error occurs
     */
    static TreeMap<Integer,Long> readZ(ContainerFile container, int level)
            throws Exception {
        
        return readHistogram(container, 0, "z");
    }
}
