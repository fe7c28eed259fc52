/*
 * Holds what Transfer.code produces: the image width and height, the tile size, the alpha flag and
 * the coded tile bytes. It exposes them as the five properties of a data object, so it can be
 * stored and later rebuilt through an initializer. Transfer builds it with the package-private
 * constructor and reads it back through the package-private accessors when decoding. The tile
 * bytes only make sense together with the width, height and tile size that were stored with them,
 * because decode walks the tile records using those three values.
 */
package com.torvibex.tool.image.transfer;

import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * An int pixel image (or a float raster) coded tile by tile for transfer, as made by Transfer.
 * The tile data holds, for each tile row by row, the codec identifier, the coded length (int)
 * and the coded bytes.
 */
public final class TiledImage implements I_DataObject
{
    private static final DataPropertyDefinition WIDTH = new DataPropertyDefinition("Width", "w", "4", false);
    private static final DataPropertyDefinition HEIGHT = new DataPropertyDefinition("Height", "h", "4", false);
    private static final DataPropertyDefinition TILE_SIZE = new DataPropertyDefinition("TileSize", "s", "4", false);
    private static final DataPropertyDefinition ALPHA = new DataPropertyDefinition("Alpha", "a", "1", false);
    private static final DataPropertyDefinition TILES = new DataPropertyDefinition("Tiles", "t", "2", true);
    /**
     * Published in this order by getPropertyDefinitions; the get and set methods match against
     * these exact instances.
     */
    private static final DataPropertyDefinition[] PROPERTIES = {WIDTH, HEIGHT, TILE_SIZE, ALPHA, TILES};

    private int width;
    private int height;
    private int tileSize;
    private boolean alpha;
    private byte[] tiles;

    /**
     * Used by Transfer.code; the tile array is kept as given, not copied.
     */
    TiledImage(int width, int height, int tileSize, boolean alpha, byte[] tiles)
    {
        this.width = width;
        this.height = height;
        this.tileSize = tileSize;
        this.alpha = alpha;
        this.tiles = tiles;
    }

    /**
     * Fields start at their Java defaults (0, false, null) and end up holding whatever values the
     * initializer sets.
     */
    public TiledImage(I_DataObjectInitializer initializer) throws Exception
    {
        initializer.setPropertyValues(this);
    }

    public final DataPropertyDefinitionList getPropertyDefinitions()
    {
        return new DataPropertyDefinitionList(0, PROPERTIES, null, null);
    }

    /**
     * Dispatch is by identity with the static definitions, so any other definition object, even
     * one with the same name, raises PropertyNotFoundException.
     */
    public final void getPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueSetter propertyValueSetter) throws PropertyNotFoundException
    {
        if(propertyDefinition == WIDTH) propertyValueSetter.setInt(width);
        else if(propertyDefinition == HEIGHT) propertyValueSetter.setInt(height);
        else if(propertyDefinition == TILE_SIZE) propertyValueSetter.setInt(tileSize);
        else if(propertyDefinition == ALPHA) propertyValueSetter.setBoolean(alpha);
        else if(propertyDefinition == TILES) propertyValueSetter.setBytes(tiles);
        else throw new PropertyNotFoundException(propertyDefinition);
    }

    /**
     * Values are stored as read, without range checks; Transfer.decode relies on width, height and
     * tile size agreeing with the tile bytes.
     */
    public final void setPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueGetter propertyValueGetter) throws PropertyNotFoundException, InvalidPropertyValueException
    {
        if(propertyDefinition == WIDTH) width = propertyValueGetter.getInt();
        else if(propertyDefinition == HEIGHT) height = propertyValueGetter.getInt();
        else if(propertyDefinition == TILE_SIZE) tileSize = propertyValueGetter.getInt();
        else if(propertyDefinition == ALPHA) alpha = propertyValueGetter.getBoolean();
        else if(propertyDefinition == TILES) tiles = propertyValueGetter.getBytes();
        else throw new PropertyNotFoundException(propertyDefinition);
    }

    final int getWidth() { return width; }

    final int getHeight() { return height; }

    final int getTileSize() { return tileSize; }

    final boolean hasAlpha() { return alpha; }

    /**
     * Returns the stored array itself; Transfer.decode only reads it.
     */
    final byte[] getTiles() { return tiles; }
}
