package com.torvibex.orbitx.driver.ovft;

import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SortedObjectList;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;

/**
 * This class implements the OVFT model iterator. It is constructed 
 * from the model definition and the list of tile files.
 * <p>
 * The model iterator traverses the list of tiles and returns the 
 * resulting model when its nextBlock method is called.
 * <p>
 * This model iterator ensures that each object is only returned once.
 * This is necessary to handle objects that span more than one tile in
 * a transparent way to the user. See also IdentifierSet class for more
 * details.
 */
final class OVFTModelIterator
    implements ModelIterator
{
    /** The model definition or null if none */
    private ModelDefinition modelDefinition;

    /** The list of tiles */
    private TileFile[] tiles;

    /** The tile cache (or null if none) */
    private TileCache tileCache;

    /** The index of the next tile to read */
    private int tileIndex;

    /** The set of identifiers of objects already returned */
    private IdentifierSet seenIds;

    /** The count of duplicate objects being removed */
    private int duplicateCount;

    /** The identifier of the resource being read (for debugging) */
    private String name;

    /** Lock for synchronization */
    private Object lock = new Object();


    /**
     * Constructs the model iterator from a model definition and
     * from a list of tiles.
     *
     * @param name Resource identifier (for debugging)
     * @param modelDefinition The model definition
     * @param tiles The list of tiles
     * @param tileCache The tile cache
     * @exception IllegalArgumentException Thrown if invalid tiles
     */
    OVFTModelIterator(
        String name,
        ModelDefinition modelDefinition,
        TileFile[] tiles,
        TileCache tileCache)
    {
        // Check parameters
        if(tiles == null)
            throw new IllegalArgumentException(
                "OVFTModelIterator : Tiles are null");

        // Setup
        this.name = name;
        // A null model definition makes the iterator yield no blocks and report a block count of
        // zero.
        this.modelDefinition = modelDefinition;
        this.tiles = tiles;
        this.tileCache = tileCache;

        // Allocate the set of seen identifiers and reset state
        seenIds = new IdentifierSet();
        duplicateCount = 0;

        // Reset state
        rewind();
    }

    /*----------------------------------------*\
    |                Public Methods            |
    \*----------------------------------------*/

    /**
     * Gets the model definition.
     *
     * @return The model definition or null if none
     */
    public final ModelDefinition getModelDefinition()
    {
        return modelDefinition;
    }

    /**
     * Gets the number of model blocks in this model iterator.
     *
     * @return The number of model blocks and zero if no model definition
     */
    public final int getBlockCount()
    {
        // Return the tile count
        return (modelDefinition == null) ? 0 : tiles.length;
    }

    /**
     * Gets the next model block of objects.
     * <p>
     * This method returns the tiles one at a time, only returning
     * objects that have not already been returned. If there are no more
     * model blocks in this model iterator the method returns null.
     *
     * @return The model or null if finished
     * @exception Exception Thrown on I/O error
     */
    @Override
    public final Model nextBlock()
        throws Exception
    {
        // nextBlock and rewind share this lock, so tileIndex and the seen identifier set always
        // change together.
        synchronized(lock)
	{
            // Check the model
            if(modelDefinition == null)
                return null;

            // Check if done
            if(tileIndex+1 >= tiles.length)
                return null;

            // Advance to the next tile
            tileIndex++;

            // Display a status message (if many tiles)
            if((tiles.length > 20) && (tileIndex % 100) == 0)
                Message.print(
                    "OVFTModelIterator",
                    "Getting tiled model "+tileIndex+" of "+tiles.length);

            // Get the next model
            Model model = tileCache.getModel(tiles[tileIndex], modelDefinition);

            // Filter out the objects already seen
            int count = model.getObjectCount();
            // A new list is built for each block, so the cached tile model itself is never altered
            // by the filtering.
            ArrayList objects = new ArrayList(count);
            for(int i = 0; i < count; i++) {
                // Get the object and its identifier
                SpatialInformationObject spatialObject = model.getObject(i);
                // Only the int value of the object identifier is used for the seen-set test.
                int identifier = (int) spatialObject.getObjectId();

                // Check if already seen
                boolean seen = seenIds.testAndSet(identifier);

                // Was already seen? (--> remove as duplicate)
                if(seen) {
                    // An object spanning several tiles is returned from the first tile visited
                    // that holds it; copies in later tiles are only counted.
                    duplicateCount++;
                    continue;
                    }

                // Add object
                objects.add(spatialObject);
                }

            // Reallocate the model just holding the objects
            // not already seen :-)
            return new Model(
                model.getDefinition(),
                new SortedObjectList(objects),
                model.peekBounds());
        }
    }

    /**
     * Rewinds this model iterator to its first model block.
     */
    public final void rewind()
    {
        // Clearing the seen identifiers lets a new pass return every object again. Resetting the
        // duplicate count means close reports only the last pass.
        synchronized(lock)
	{
            // Reset state and then go to one before the first tile :-)
            tileIndex = -1;
            seenIds.clear();
            duplicateCount = 0;
        }
    }

    /**
     * Closes this model iterator.
     */
    @Override
    public final void close()
    {
        // Print a message about number of duplicates
        if(duplicateCount > 0)
            Message.print(
                "OVFTModelIterator",
                "Removed "+duplicateCount+" duplicate objects");
    }
}
