package com.torvibex.orbitx.interactive.path3D.areas;

import com.torvibex.orbitx.uif.selection.ObjectList;

import java.io.File;

/**
 * Need to manage specific areas
 */
public interface IAreasOfInterest {

    /**
     * True if the data type is available when areas of interest are used
     * @return True if the data type is available when areas of interest are used
     */
    public boolean hasDataTypeWhenAreasOfInterestUsed();

    /**
     * Add area(s) to the calculation set
     *
     * @param areaList List of the selected area(s)
     *
     * @return Result of the addition
     *
     */
    public String addAreasOfInterest(ObjectList areaList);
	
    /**
     * Add area(s) to the calculation set
     *
     * @param file File containing the area(s)
     *
     * @return Result of the addition
     */
    public String addAreasOfInterest(File file);

    /**
     * True if a list of areas of interest is available
     * @return True if a list of areas of interest is available
     */
    public boolean hasListAreasOfInterest();

   /**
    * Update the areas of interest
    */
    public void refreshAreasOfInterest();

   /**
     * Delete the selected area(s)
     */
    public void removeAreasOfInterest();
}
