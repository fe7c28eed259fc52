package com.torvibex.orbitx.citymodel;

import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbitx.c3dtiles.Tile;
import com.torvibex.tool.Strings;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.TreeMap;

/**
 * This class describes a building in a city model.
 *
 */
public final class CityBuilding {

    /**
     * Building identifier as defined in the file.
     */
    public String buildingId;
    
    /**
     * Building user-name consolidated.
     */
    public String buildingName;

    /**
     * Array of CityPolygon which are corresponding to the building.
     */
    public ArrayList<CityPolygon> polygons;

    /**
     * Spatial bounds of the building.
     */
    public SpatialBounds bounds;
    
    /**
     * Total surface area of the building.
     */
    public double surfaceArea;

    /**
     * List of general corners of the building (used to create the bounding
     * box of the building).
     */
    public Coord3dDouble[] generalCorners;

    /**
     * Tree map storing the image ID used to texture the building and the
     * corresponding image size.
     */
    public TreeMap<String, Dimension> imageMap;
    
    /**
     * Link to the tile which store the building.
     */
    public Tile tile;
    
    /**
     * Coordinate transform used to move easily between the 3d coord system
     * to the coord system of the tile.
     */
    public CRSTransform tileTransform;
    
    /**
     * Index of the building in the global array of buildings.
     */
    public int index;
    
    /**
     * Get the tree of all texture images used by a building with associated
     * image size.
     * @return Tree map which contains image ID as key and image size as object.
     */
    public final TreeMap<String, Dimension> getImageMap () {
        // The map is built on the first call and cached. Polygons added afterwards are not
        // reflected until imageMap is reset to null.
        if (imageMap == null) {
            imageMap = new TreeMap<>();
            for (final CityPolygon polygon : polygons) {
                // Invalid polygons contribute no texture entry.
                if (!polygon.isValid())
                    continue;
                
                // Polygons sharing an image ID produce one entry, and the size of the last such
                // polygon wins.
                imageMap.put(polygon.textureImageId, polygon.textureImageSize);
            }
        }
        return imageMap;
    }
    
    /**
     * Get the total number of pixel processed by this building.
     * @return Total number of image pixel used by the building.
     */
    public final double getPixelCount () {
        // Each distinct image is counted once, even if several polygons use it. Width is widened
        // to double before multiplying, so 50000 x 50000 gives 2.5e9 instead of overflowing int.
        double count = 0;
        for (final Dimension dimension : getImageMap().values())
            count += (double)dimension.width * (double)dimension.height;
        
        return count;
    }
    
    /**
     * Get the spatial bounds of the building.
     * @return Spatial bounds.
     */
    public final SpatialBounds getBounds () {
        // The bounds are computed once and cached. A building with no polygons gets an empty
        // SpatialBounds.
        if (bounds == null) {
            bounds = new SpatialBounds();
            
            // Scan each polygon which are already done.
            for (final CityPolygon polygon : polygons)
                bounds.add(polygon.getBounds());
        }
        return bounds;
    }
    
    /**
     * Get the Surface Area of the building.
     * @return Building Surface Area.
     */
    public final double getSurfaceArea () {
        // 0.0 doubles as the "not yet computed" marker. A building whose polygons total zero area
        // is rescanned on every call.
        if (surfaceArea == 0.0) {
            // Scan each polygon which are already done.
            for (final CityPolygon polygon : polygons)
                surfaceArea += polygon.getSurfaceArea();
        }
        return surfaceArea;
    }
    
    /**
     * Find all polygons which use an image.
     * @param imageId Identifier of the image (can be null).
     * @param list List to store the results (cannot be null).
     */
    public final void findTexturePolygons (final String imageId, final ArrayList<CityPolygon> list) {
        // Guard statement.
        if (imageId == null)
            return;
        
        // Scan every polygon.
        for (final CityPolygon polygon : polygons) {
            
            // Avoid polygon without texture.
            if (polygon.textureImageId == null)
                continue;
            
            // Image found, add the polygon.
            if (Strings.equalsIgnoreCase(polygon.textureImageId, imageId))
                list.add(polygon);
        }
    }
    
    /**
     * Adjust size of polygons array.
     */
    public final void trim () {
        
        // Trim all polygons.
        for (final CityPolygon polygon : polygons)
            polygon.trim();
        
        // Trim polygons array.
        polygons.trimToSize();
    }
    
    /**
     * Constructor.
     * @param buildingId ID to value to attribute to the building.
     * @param buildingName (user) Name to value to attribute to the building.
     */
    public CityBuilding (final String buildingId, final String buildingName) {
        this.buildingId = buildingId;
        this.buildingName = buildingName;
        // -1 marks a building not yet placed in the global array of buildings.
        index = -1;
        
        // Init internal structure.
        polygons = new ArrayList<>();
        bounds = null;
        surfaceArea = 0.0;
        generalCorners = null;
        imageMap = null;

        // Default values.
        tile = null;
        tileTransform = null;
    }
}
