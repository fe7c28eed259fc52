package com.torvibex.orbitx.pointcloud.model;

import com.torvibex.tool.Numbers;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

/**
 * Customization of point cloud read access for increased efficiency.
 */

public final class ReadRequest
{
    private boolean readGeometryFlag;     // true to read the point coordinates
    private boolean readColorFlag;        // true to read the point colors
    private boolean readIntensityFlag;    // true to read the point intensity values
    private boolean readWeightFlag;	      // true to read the point weight values
    private int thinning;
    private boolean readDeletedFlag;      // true to read deleted points
    private ArrayList<String> extraAttributes; // the list of applicable extra attributes
    private int readLevel;                // the read level of an MR composite tree
    private Rectangle2D.Double areaFilter; // the optional geographic area filter
                                          // The following fields support real time data read statistics.
    private int dataTransactionCount;     // the number of data transactions started
    private long dataSize;                // the total size of data read so far (bytes)
    private long dataReadTime;            // the total time spent reading data so far (nanoseconds)
    
//-- Construction --------------------------------------------------

  // Definition of default cloud read operations.

    public static final ReadRequest READ_GEOMETRY = ReadRequest.getGeometry();
    /**
     * These two shared instances can be changed, so calling setters or statistics methods on them
     * affects every caller that uses them.
     */
    public static final ReadRequest READ_ALL = ReadRequest.getGeometryAndAttributes();

    /**
     * The default request reads everything except deleted points. That covers geometry, color,
     * intensity, weight and all extra attributes through the single "*" entry, at level 0 with no
     * area filter.
     */
    public ReadRequest()
    {
        readGeometryFlag = true;
        readColorFlag = true;
        readIntensityFlag = true;
        readWeightFlag = true;
        thinning = 0;
        extraAttributes = new ArrayList<String>();
        extraAttributes.add("*");
        readDeletedFlag = false;
        readLevel = 0;
        areaFilter = null;
        dataTransactionCount = 0;
        dataSize = 0;
        dataReadTime = 0;
    }

    /**
     * Geometry stays on and deleted points stay off. The extra attribute list is emptied, so no
     * extra attribute is read unless one is added afterwards.
     */
    public static ReadRequest create
        (
        boolean readColorFlag,
        boolean readIntensityFlag,
        boolean readWeightFlag,
	    int thinning
        )
    {
        ReadRequest readRequest = new ReadRequest();
        readRequest.readColorFlag = readColorFlag;
        readRequest.readIntensityFlag = readIntensityFlag;
        readRequest.readWeightFlag = readWeightFlag;
        readRequest.thinning = thinning;
        readRequest.extraAttributes.clear();
        return readRequest;
    }

    public static ReadRequest getGeometry()
    {
        return create(false, false, false, 0);
    }

    public static ReadRequest getGeometryAndAttributes()
    {
        return new ReadRequest();
    }
    
//-- Methods --------------------------------------------------------

    public final boolean readGeometry()
    {
        return readGeometryFlag;
    }
    
    public final void setReadGeometry(boolean readGeometryFlag)
    {
        this.readGeometryFlag = readGeometryFlag;
    }

    public final boolean readColor()
    {
        return readColorFlag;
    }

    public final boolean readIntensity()
    {
        return readIntensityFlag;
    }
    
    public final boolean readWeight()
    {
        return readWeightFlag;
    }

    public final int getThinning()
    {
        return thinning;
    }

    public final boolean readDeleted()
    {
        return readDeletedFlag;
    }
    
    public final void setReadDeleted(boolean readDeletedFlag)
    {
        this.readDeletedFlag = readDeletedFlag;
    }
    
    /**
     * True only when the list is exactly the single wildcard "*". An empty list, or "*" alongside
     * other names, gives false.
     */
    public final boolean readAllExtraAttributes()
    {
        String attributeName;
        
        if(extraAttributes.size() != 1) return false;
        attributeName = extraAttributes.get(0);
        return(attributeName.equals("*"));
    }
    
    /**
     * This is the live list, so changes made through it change this request.
     */
    public final ArrayList<String> getExtraAttributes()
    {
        return extraAttributes;
    }
    
    /**
     * The given list itself is stored, so later addExtraAttribute calls append to the caller's
     * list.
     */
    public final void setExtraAttributes(ArrayList<String> attributeNames)
    {
        extraAttributes = attributeNames;
    }
    
    public final ReadRequest addExtraAttribute(String attributeName)
    {
        extraAttributes.add(attributeName);
        return this;
    }

    public final int getReadLevel()
    {
        return readLevel;
    }
    
    public final void setReadLevel(int level)
    {
        readLevel = level;
    }
    
    public final Rectangle2D.Double getAreaFilter()
    {
        return areaFilter;
    }

    public final void setAreaFilter(Rectangle2D.Double area)
    {
        this.areaFilter = area;
    }


    // The following methods support real time data read statistics.
    
    public final void addDataSize(int size)
    {
        // Each call counts as one data transaction, whatever the size.
        dataSize = Numbers.addLong(dataSize, Numbers.intToLong(size));
        dataTransactionCount ++;
    }

    public final long getDataSize()
    {
        return dataSize;
    }

    public final void clearDataSize()
    {
        // The transaction count is reset together with the size, so both cover the same span of
        // reads.
        dataSize = 0;
        dataTransactionCount = 0;
    }

    public final int getDataTransactions()
    {
        return dataTransactionCount;
    }
    
    public final void addDataReadTime(long readTime)
    {
        dataReadTime = Numbers.addLong(dataReadTime, readTime);
    }
    
    public final long getDataReadTime()
    {
        return dataReadTime;
    }
    
    public final void clearDataReadTime()
    {
        // Only the time is reset; the data size and transaction count are kept.
        dataReadTime = 0;
    }
}
