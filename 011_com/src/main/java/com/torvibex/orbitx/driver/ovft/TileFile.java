package com.torvibex.orbitx.driver.ovft;

import com.torvibex.tool.io.TrackedFileReader;
import com.torvibex.tool.message.Message;

import java.io.BufferedReader;
import java.io.File;
import java.util.ArrayList;

/**
 * This class holds the information about a single OVFT tile file.
 * <p>
 * The information consists of the tile file name as well as the
 * tile index.
 * <p>
 * The tile file name is used when accessing the tile to read and
 * it consists of the combined base name of the tile directory,
 * the tile index x, the tile index y, and the extension.
 * <p>
 * The tile index is used when finding out which tiles to return
 * when a subextent is specified.
 */
final class TileFile
{
    /** The directory containing the tiles */
    private File file;

    /** The OVFT file base name */
    private String baseName;

    /** The OVFT file extension */
    private String extension;

    /** The tile index */
    private TileIndex index;


    /**
     * Constructs the OVFT tile info.
     *
     * @param file The directory containing the tiles
     * @param baseName The OVFT file base name
     * @param extension The OVFT file extension
     * @param index The tile index
     */
    private TileFile(
        File file,
        String baseName,
        String extension,
        TileIndex index)
    {
        // The field holds the tile directory, not a tile file; the tile path is built on demand by
        // getTileFile.
        this.file = file;
        this.baseName = baseName;
        this.extension = extension;
        this.index = index;
    }

    /*----------------------------------------*\
    |*			Public Methods			*|
    \*----------------------------------------*/

    /**
     * Gets the tile index.
     *
     * @return The tile index
     */
    final TileIndex getIndex()
    {
        return index;
    }

    /**
     * Gets the OVFT file corresponding to this tile.
     * 
     * @return The OVFT file
     */
    final File getTileFile()
    {
        // For example, base name "roads", index (3,-2) and extension ".ovf" give "roads_3_-2.ovf"
        // inside the directory; the extension is appended verbatim.
        return new File(
            file,
            baseName+"_"+index.getX()+"_"+index.getY()+extension);
    }

    /**
     * Lists all OVFT tile files in an OVFT directory.
     * 
     * @param ovftDirectory The OVFT directory
     * @param baseName The OVFT file base name
     * @param extension The OVFT file extension
     * @return The list of OVFT tile files
     * @exception Exception Thrown on I/O error
     */
    static TileFile[] listTiles(
        File ovftDirectory,
        String baseName,
        String extension)
        throws Exception
    {
        // Get the directory
        File directory = ovftDirectory;
        // A missing directory is logged and yields an empty array rather than an exception.
        if(!directory.exists()) {
            Message.printError(
                "TileFile",
                "OVFT directory '"+directory+"' not found");
            return new TileFile[0];
            }

        // Is there a tile list file?
        String[] names;
        // When present, tile_list.txt replaces the directory listing entirely; each line is taken
        // as one file name as it stands.
        File listFile = new File(directory, "tile_list.txt");
        if(listFile.exists()) {
            // Message
            Message.print(
                "TileFile",
                "Reading tile-list of directory '"+directory+"'");
            // Read the list file
            ArrayList list = new ArrayList(1000);
            BufferedReader reader =
                new BufferedReader(new TrackedFileReader(listFile));
            // Lines are added without trimming, including empty ones; names that do not match are
            // dropped by the filter below.
            for(String line; (line = reader.readLine()) != null; )
                list.add(line);
            reader.close();

            // Put into a name list
            names = (String[]) list.toArray(new String[0]);
            }
        else {
            // Message
            Message.print(
                "TileFile",
                "Checking directory '"+directory+"' for tiles");
            // Get the directory listing
            names = directory.list();
            }
            
        // Empty list?
        if((names == null) || (names.length == 0)) {
            // File.list returns null when the path is not a directory or cannot be read; that case
            // is handled the same as an empty directory.
            Message.printError(
                "TileFile",
                "OVFT directory '"+directory+"' contains no files");
            return new TileFile[0];
            }

        // Filter each name
        ArrayList list = new ArrayList(50);
        // For example, "roads_12_7.ovf" with base "roads" and extension ".ovf" leaves "_12_7",
        // giving x=12 and y=7. A name failing any step is skipped silently.
        for(int i = 0; i < names.length; i++) {
            // Get the name
            String name = names[i];

            // Does it begin with the base name?
            if(!name.startsWith(baseName))
                continue;

            // Does it end with the extension?
            if(!name.endsWith(extension))
                continue;

            // Remove the base name and the extension
            String indexXY = name.substring(
                baseName.length(),
                name.length()-extension.length());

            // There must be a underscore at the beginning
            if(!indexXY.startsWith("_"))
                continue;

            // There must also be a second underscore
            int separatorIndex = indexXY.indexOf('_', 1);
            // The search starts at position 1 so the leading underscore is not found again.
            if(separatorIndex < 0)
                continue;

            // Parse the indexX and indexY
            String indexXStr = indexXY.substring(1, separatorIndex);
            int indexX = 0;
            // Integer.parseInt accepts a leading minus sign, so "_-1_4" gives x=-1 and y=4.
            try { indexX = Integer.parseInt(indexXStr); }
              catch(NumberFormatException exception) { continue; }
            // Everything after the second underscore forms y, so a name with a third underscore
            // fails to parse and is skipped.
            String indexYStr = indexXY.substring(separatorIndex+1);
            int indexY = 0;
            try { indexY = Integer.parseInt(indexYStr); }
              catch(NumberFormatException exception) { continue; }

            // Add tile info
            list.add(
                new TileFile(
                    ovftDirectory,
                    baseName,
                    extension,
                    new TileIndex(indexX, indexY)));

            }

        // Print a message
        Message.print("TileFile", "Found "+list.size()+" tiles");

        // Return the tiles
        return (TileFile[]) list.toArray(new TileFile[0]);
    }

    /**
     * Filters out the tile info to the ones that are necessary to open.
     * 
     * @param grid The grid
     * @param allTiles All the tiles in the OVFT
     * @param x1 Lower x of subextent
     * @param y1 Lower y of subextent
     * @param x2 Upper x of subextent
     * @param y2 Upper y of subextent
     * @return The filtered tiles info
     */
    static TileFile[] filterTiles(
        Grid grid,
        TileFile[] allTiles,
        double x1,
        double y1,
        double x2,
        double y2)
    {
        // Loop through all tiles
        ArrayList list = new ArrayList(20);
        // Keeps the tiles whose grid cell intersects the subextent, in their original order; the
        // result is empty if none do.
        for(int i = 0; i < allTiles.length; i++) {
            // Check if tile inside subextent
            TileFile tileFile = allTiles[i];
            TileIndex oneIndex = tileFile.index;
            if(grid.intersects(
                    oneIndex.getX(), oneIndex.getY(), x1, y1, x2, y2))
                list.add(tileFile);
            }

        // Return the filtered tiles info
        return (TileFile[]) list.toArray(new TileFile[0]);
    }
}
