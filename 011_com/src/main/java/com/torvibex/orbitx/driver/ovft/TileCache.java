package com.torvibex.orbitx.driver.ovft;

import com.torvibex.orbit.core.dataset.DataSetUnit;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbitx.driver.ovf.OVFHeader2;

/**
 * This class defines the tile cache that is used to cache the OVFT tiles.
 */
final class TileCache
{
    /** The shared header cache */
    private static CacheHeaders headerCache = new CacheHeaders();

    /** The shared model cache */
    private static CacheModels modelCache = new CacheModels();

    /** The shared unit cache */
    private static CacheTiles unitCache = new CacheTiles();

    /** The directory this tile cache is for */
    private String directory;


    /**
     * Constructs the tile cache.
     *
     * @param directory The directory to cache tiles from
     */
    TileCache(String directory)
    {
        // Unit and model lookups are keyed by this directory, while the caches themselves are
        // static and shared by every TileCache instance.
        this.directory = directory;
    }

    /*----------------------------------------*\
    |*			Public Methods			*|
    \*----------------------------------------*/

    /**
     * Clears this tile cache.
     */
    final void clear()
    {
        // This empties the static caches for every directory and every instance, yet it only
        // synchronizes on this instance.
        synchronized(this)
	{
            headerCache.clear2();
            modelCache.clear3();
            unitCache.clear4();
        }
    }

    /**
     * Gets the dataset unit for the specified tile file.
     * 
     * @param file The tile file
     * @return The dataset unit
     * @exception Exception Thrown on I/O error
     */
    final DataSetUnit getDataSetUnit(
        TileFile file)
        throws Exception
    {
        // The unit is looked up by this directory together with the full tile file path.
        return unitCache.getUnit(directory, file.getTileFile().getPath());
    }

    /**
     * Gets the model with the specified identifier from the specified
     * tile file.
     * 
     * @param file The tile file
     * @param modelDefinition The model definition
     * @return The model or null if not found in tile file
     * @exception Exception Thrown on I/O error
     */
    final Model getModel(
        TileFile file,
        ModelDefinition modelDefinition)
        throws Exception
    {
        // Get the model id
        long modelId = modelDefinition.getId();

        // Find the unit in the unit cache
        DataSetUnit unit =
            unitCache.getCachedUnit(directory, file.getTileFile().getPath());

        // Found the unit already?
        if(unit != null) 
            return unit.findModel(modelId);

        // Get the model header
        OVFHeader2 header = headerCache.getHeader(file.getTileFile().getPath());
        // A tile without a header gives null, just like a model missing from the tile. A fully
        // loaded unit is always preferred over the header and model caches.
        if(header== null)
            return null;

        // Get the model
        Model model = modelCache.getModel(
            directory, header, modelId);

        return model;
    }

    /**
     * Finds an object in this tile cache from the specified identifiers.
     * 
     * @param modelId The model identifier
     * @param objectId The object identifier
     * @return The object or null if not found
     */
    final SpatialInformationObject findObject(
        long modelId,
        long objectId)
    {
        // Get the units
        DataSetUnit[] units = unitCache.getUnits(directory);

        // For each unit
        for(int i = 0; i < units.length; i++) {
            // Get the next unit and find it in its models
            DataSetUnit unit = units[i];
            // Units that are already loaded are searched first; the first model holding the object
            // wins, and later units are not consulted.
            Model model = unit.findModel(modelId);
            if(model == null)
                continue;
            SpatialInformationObject object = model.findObject(objectId);
            if(object == null)
                continue;
            return object;
            }

        // Get the cached tile models
        Model[] models = modelCache.findModels(directory, modelId);

        // For each model
        for(int i = 0; i < models.length; i++) {
            // Second pass, over tile models cached separately for this directory and model
            // identifier.
            Model model = models[i];
            SpatialInformationObject object = model.findObject(objectId);
            if(object == null)
                continue;
            return object;
            }

        // Not found
        return null;
    }
}
