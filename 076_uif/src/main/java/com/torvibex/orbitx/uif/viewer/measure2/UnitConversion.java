package com.torvibex.orbitx.uif.viewer.measure2;

import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.util.unit.UnitManager;
import com.torvibex.tool.preference.PreferenceManager;

import java.util.ArrayList;

/**
 * Delegates unit formatting and conversion to UnitManager using the current display unit. It also
 * listens to preference changes so the measure labels and display can be refreshed.
 */
public class UnitConversion implements PreferenceManager.ChangeListener
{
    private UIFDesktop desktop;
    private MeasureManager measureManager;
    private PreferenceManager preferenceManager;
    private String displayUnit;

    public UnitConversion(UIFDesktop desktop, MeasureManager measureManager)
    {
        this.desktop = desktop;
        this.measureManager = measureManager;
        // Without a desktop, no preference listener is registered and preferenceManager stays
        // null.
        if (this.desktop != null)
        {
            // Add preference listeners
            preferenceManager = this.desktop.getPreferenceManager();
            preferenceManager.addChangeListener(this);
        }
    }

    /**
     * Known units are stored in one canonical spelling, matched case-insensitively. null clears
     * the unit. Any other value is ignored, so the previous unit is kept.
     */
    public void setDisplayUnit(String displayUnit)
    {
        if (displayUnit == null)
        {
            this.displayUnit = displayUnit;
            return;
        }
        if (displayUnit.equalsIgnoreCase("foot"))
        {
            this.displayUnit = "foot";
        }
        else if (displayUnit.equalsIgnoreCase("ftUS"))
        {
            this.displayUnit = "ftUS";
        }
        else if (displayUnit.equalsIgnoreCase("metre"))
        {
            this.displayUnit = "metre";
        }
        else if (displayUnit.equalsIgnoreCase("yard"))
        {
            this.displayUnit = "yard";
        }
    }

    public String getDisplayUnit()
    {
        return this.displayUnit;
    }

    public String getUnitValue(double value, int coordinateModel, boolean withLabel)
    {
        // The fifth argument is null here, "2" for the square variants and "3" for the cube
        // variants.
        return UnitManager.getUnitValue1(value, coordinateModel, withLabel,true,null,this.displayUnit);
    }

    /**
     * Formats the given coordinate in the display unit
     *
     * @param coordinate           Coordinate
     * @param coordinateModel      Coordinate model
     * @param addCoordinateLetters True if coordinate letters should be added
     * @return Formatted coordinate with unit
     */
    public String formatUnitValue(double coordinate, int coordinateModel, boolean addCoordinateLetters)
    {
        return UnitManager.formatUnitValue(coordinate, coordinateModel, addCoordinateLetters,true,null,this.displayUnit);
    }

    public String getUnitValue2(double square, int coordinateModel, boolean withLabel)
    {
        return UnitManager.getUnitValue2(square, coordinateModel, withLabel,true, "2",this.displayUnit);
    }

    public double getUnitValue_2(SPath path, ArrayList<OPoint3D> points, double value)
    {
        return UnitManager.getUnitValue_2(path, points,value,this.displayUnit);
    }

    /**
     * Formats the given surface area in the display unit
     *
     * @param square2            Surface
     * @param coordinateModel    Coordinate model
     * @param addCoordinateModel True if coordinate letters should be added
     * @return Formatted surface with unit
     */
    public String formatUnitValue2(double square2, int coordinateModel, boolean addCoordinateModel)
    {
        // Same call as formatUnitValue, except that "2" is passed.
        return UnitManager.formatUnitValue(square2, coordinateModel, addCoordinateModel,true,"2",this.displayUnit);
    }

    public double getUnitValue3(double cube)
    {
        return UnitManager.getUnitValue3(cube,this.displayUnit);
    }

    public String formatUnitValue3(double cube, int coordinateModel, boolean addCoordinateLetters)
    {
        return UnitManager.formatUnitValue(cube, coordinateModel, true,true,"3",this.displayUnit);
    }

    public double getZValue(double z, String commandType)
    {
        return UnitManager.getZValue(z,commandType);
    }

    /**
     * A package is added
     *
     * @param preferenceManager The preference manager
     * @param packageID         The package ID
     */
    public void packageAdded(PreferenceManager preferenceManager, String packageID)
    {
        // Nothing to do
    }

    /**
     * A package is removed
     *
     * @param preferenceManager The preference manager
     * @param packageID         The package ID
     */
    public void packageRemoved(PreferenceManager preferenceManager, String packageID)
    {
        // Nothing to do
    }

    /**
     * A package has been changed
     *
     * @param preferenceManager The preference manager
     * @param packageID         The package ID
     */
    public void packageChanged(PreferenceManager preferenceManager, String packageID)
    {
        // Reacts only to the manager this instance registered with and only to the "uif" package.
        // packageID must not be null.
        if (this.preferenceManager == preferenceManager && packageID.equals("uif"))
        {
            // Labels are updated before the refresh so the redrawn display shows them.
            measureManager.setLabels();
            measureManager.refreshDisplay();
        }
    }

    /**
     * The value of a key within a package has been changed
     *
     * @param preferenceManager The preference manager
     * @param packageID         The package ID
     * @param key               The key
     */
    public void packageKeyChanged(PreferenceManager preferenceManager, String packageID, String key)
    {
        // Nothing to do
    }
}
