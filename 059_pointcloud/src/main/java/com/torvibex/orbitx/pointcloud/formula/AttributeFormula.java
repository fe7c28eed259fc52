package com.torvibex.orbitx.pointcloud.formula;

import com.torvibex.orbitx.pointcloud.model.AttributeValue;
import com.torvibex.orbitx.pointcloud.model.BlockIndex;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointAttribute;
import com.torvibex.orbitx.pointcloud.model.PointCloudReaderMR;
import com.torvibex.orbitx.pointcloud.model.TileIndex;

/**
 * A class that generates attribute values according to some calculation.
 * <br>
 * The formula is evaluated in a series of steps :
 * <b>prepareFor</b> is called to initialize one pass of evaluations,
 * then the evaluation may be sped up with calls to <b>isDefaultBlock</b> or <b>isDefaultTile</b> to determine if a
 * point can be ignored.
 * After these optional steps, <b>getFormulaValue</b> is called to get the
 * actual value of the attribute.
 */
public abstract class
    AttributeFormula
{
    /**
     * Aliases of the AttributeValue constants, so subclasses can return or compare FALSE and TRUE
     * without qualifying them.
     */
    public static final AttributeValue FALSE = AttributeValue.FALSE;
    public static final AttributeValue TRUE = AttributeValue.TRUE;




    /**
     * A pass runs prepareFor first, then any of isDefaultBlock, isDefaultTile and getFormulaValue.
     * A true from isDefaultBlock or isDefaultTile must hold for every point inside; false is
     * always a correct, if slower, answer.
     */
    protected
        AttributeFormula()
    {
    }


    /**
     * This method is called after the last use of the formula.
     * The default implementation does nothing. It may be used to release or delete any temporary resources used by the
     * formula.
     */
    public void
        close()
    {
    }

    /**
     * Returns the attribute that will hold the result of the attribute calculation, or null if not provided.
     * If null is returned, the target attribute must be supplied by the external caller.
     * If non null, the attribute can then be used to fetch the target value.
     * Defaults implementation returns null.
     */
    public PointAttribute
        getFormulaAttribute()
    {
        // With null, the caller has to supply the target attribute itself.
        return null;
    }



    /**
     * Returns the default value returned when the formula is not valid (such as when an attribute is missing).
     */
    abstract public AttributeValue
        getDefaultAttributeValue();



    /**
     * Returns true if the default value of the formula, as returned by {@link #getDefaultAttributeValue()}, has the
     * indicated type.
     */
    public final boolean
        isValueType(int type)
    {
        // Relies on getDefaultAttributeValue never returning null; the type of the default value
        // stands for the type of every result.
        return getDefaultAttributeValue().getType() == type;
    }

    /**
     * Shortcut to <code>isValueType(1)</code>, the boolean type.
     */
    public final boolean
        isBoolean()
    {
        // CollisionSelection uses this to reject masks whose results could not be compared against
        // FALSE.
        return isValueType(1);
    }


    /**
     * Initializes the attribute calculation.
     * It is called with the reader and the selected data level.
     */
    abstract public void
        prepareFor(PointCloudReaderMR reader, int level)
        throws Exception;


    /**
     * Returns a flag that tells if the formula requires that the source file includes the point cloud coordinates.
     * Defaults implementation returns false.
     */
    public boolean
        needsGeometry()
    {
        // Returning false means getFormulaValue must not rely on the point's X, Y and Z.
        return false;
    }

    /**
     * Returns a flag that tells if the formula requires an existing attribute to do its calculations.
     * Defaults implementation returns false.
     */
    public boolean
        needsAttribute(int attributeIndex, PointAttribute attribute)
    {
        // Returning true asks for that attribute to be filled in the points passed to
        // getFormulaValue.
        return false;
    }




    /**
     * Evaluates the value of the attribute over the block defined by the block grid cell bounds.
     *
     * @return Whether we know that the value is the default value over the entire block.
     */
    abstract public boolean
        isDefaultBlock(BlockIndex blockIndex)
        throws Exception;

    /**
     * Evaluates the value of the attribute over the tile defined by the tile grid cell bounds.
     *
     * @return Whether we know that the value is the default value over the entire tile.
     */
    abstract public boolean
        isDefaultTile(BlockIndex blockIndex, TileIndex tileIndex)
        throws Exception;


    /**
     * Evaluates the attribute value for the point.
     *
     * <p>
     * The given point is filled with the needed values (see the needsXxx parameters) and belongs to a tile whose bounds
     * are given.
     * The methods fills the <code>value</code> parameter with the calculated attribute value.
     */
    abstract public void
        getFormulaValue(BlockIndex blockIndex, TileIndex tileIndex, CloudPoint point, AttributeValue value)
        throws Exception;


}
