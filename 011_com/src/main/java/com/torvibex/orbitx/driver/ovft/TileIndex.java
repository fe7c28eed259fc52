package com.torvibex.orbitx.driver.ovft;

import java.util.Comparator;

/**
 * This class holds the index of a single OVFT tile.
 * The index consists of two x and y integers, used to index
 * an array of tiles.
 */
final class TileIndex
{
    /** The index x */
    private int x;
    
    /** The index y */
    private int y;


    /**
     * Constructs the OVFT file index.
     * 
     * @param x The index x
     * @param y The index y
     */
    TileIndex(int x, int y)
    {
        // The index never changes after construction: its fields are private and have no setters.
        this.x = x;
        this.y = y;
    }

    /*----------------------------------------*\
    |*			Public Methods			*|
    \*----------------------------------------*/

    /**
     * Gets the index x.
     * 
     * @return The index x
     */
    final int getX()
    {
        return x;
    }

    /**
     * Gets the index y.
     * 
     * @return The index y
     */
    final int getY()
    {
        return y;
    }

    /**
     * Tests if this tile index is the same as another tile index.
     * 
     * @param otherIndex The other index
     * @return True if match, false if no match
     */
    final boolean matches(TileIndex otherIndex)
    {
        // otherIndex must not be null; equals checks this through instanceof before calling here.
        return ((otherIndex.x == this.x) && (otherIndex.y == this.y));
    }

    /**
     * Tests if this tile index is the same as another object.
     * 
     * @param otherObject The other object
     * @return True if match, false if no match
     */
    @Override
    public final boolean equals(Object otherObject)
    {
        // instanceof is false for null, so equals(null) returns false without calling matches.
        if((!(otherObject instanceof TileIndex)) ||
           (!matches((TileIndex) otherObject))) return false;
        else return true;
    }

    /**
     * Gets the hash code of this tile index, consistent with equals.
     * 
     * @return The hash code
     */
    @Override
    public final int hashCode()
    {
        return (31 * x) + y;
    }

    /**
     * Gets the string representation of this object.
     * 
     * @return The string representation
     */
    @Override
    public final String toString()
    {
        // For example, "[TileIndex:x=3,y=-2]".
        return "[TileIndex:x="+x+",y="+y+"]";
    }

    /*########################################*\
    |*                                        *|
    |*              Tile Index Sorter         *|
    |*                                        *|
    \*########################################*/

    /**
     * This class implements a tile index sorter. It sorts the tiles
     * by index x first and then by index y.
     */
    static class Sorter
        implements Comparator<TileIndex>
    {
        /**
         * Compares two tiles and returns either <0, 0 and >0 depending on
         * if the first tile must be sorted before the second, equal to it 
         * or after it.
         */
        @Override
        public int compare(
            TileIndex tileIndex1,
            TileIndex tileIndex2)
        {
            // Left-right
            int diff;
            // x decides the order and y only breaks ties, so (1,9) sorts before (2,0).
            diff = tileIndex1.x - tileIndex2.x;
            if(diff == 0) {
                // Then up-down
                diff = tileIndex1.y - tileIndex2.y;
                }

            // Return the difference
            return diff;
        }
    }
}
