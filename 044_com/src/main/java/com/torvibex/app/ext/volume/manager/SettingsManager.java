/*
 * Keeps the volume settings in memory and ties them to a project file: the reference mode (0 for
 * ground height, 1 for a 3D dataset), the ground height, the dataset name, and the cut and fill
 * colours. The constructor reads the file from volumeDataType.getOVLFile() if it exists; otherwise
 * it sets defaults and creates the file through the range of interest. Setters only change fields,
 * so saveSettings must be called to write the changes to disk.
 */
package com.torvibex.app.ext.volume.manager;

import com.torvibex.app.ext.volume.datatype.VolumeDataType;
import com.torvibex.tool.Colors;
import com.torvibex.tool.Numbers;

import java.awt.Color;
import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Manager of settings parameters for TorviBex Volume Module
 */
public class SettingsManager {

    /**
     * Volume data types
     */
    private VolumeDataType volumeDataType;

    /**
     * Selected option for 3D reference (0 = Ground height, 1 = MNS dataset)
     */
    private int reference3D;

    /**
     * Ground height
     */
    private double referenceGroundHeight;

    /**
     * Selected MNS dataset
     */
    private String reference3DDataSet;

    /**
     * Display color for cut
     */
    private Color colorCut;

    /**
     * Display color for fill
     */
    private Color colorFill;


    /**********************************************************************************************
     *
     * CONSTRUCTOR
     *
     *********************************************************************************************/

    /**
     * Constructor
     *
     * @param volumeDataType volume data types
     */
    public SettingsManager(VolumeDataType volumeDataType) {
        this.volumeDataType = volumeDataType;

        // Load settings if exist
        File ovlFile = this.volumeDataType.getOVLFile();
        // Whether the file exists decides between loading it and creating it with defaults, so the
        // constructor never leaves the fields unset.
        if (ovlFile.exists()) {
            loadSettings(ovlFile);
        } else {
            // Create new settings file
            reference3D = 0;
            referenceGroundHeight = this.volumeDataType.getDefaultReferenceGroundHeight();
            reference3DDataSet = null;
            colorCut = Color.CYAN;
            colorFill = Color.BLUE;
            // The insertion order of the LinkedHashMap fixes the key order passed to
            // createProjectFile; DataSet3D is written as empty because no dataset is chosen yet.
            LinkedHashMap<String, String> properties = new LinkedHashMap();
            properties.put("Reference3D", "" + reference3D);
            properties.put("GroundHeight", "" + referenceGroundHeight);
            properties.put("DataSet3D", "");
            properties.put("ColorCut", Colors.toString(colorCut));
            properties.put("ColorFill", Colors.toString(colorFill));
            // The new file records the active dataset name and the title "Orbit Volumes" next to
            // the default properties.
            this.volumeDataType.getRangeOfInterest().createProjectFile(ovlFile, this.volumeDataType.getActiveDataSetName(), properties, "Orbit Volumes");
        }
    }

	/**
	 * Resets every field to its default first, so any key missing from the file, or a null
	 * property map, leaves the default in place. Keys that match none of the five names are
	 * ignored.
	 */
	private void loadSettings(File ovl) {
		// Initialize defaut values
	        reference3D = 0;
	        referenceGroundHeight = volumeDataType.getDefaultReferenceGroundHeight();
	        reference3DDataSet = null;
	        colorCut = Color.CYAN;
	        colorFill = Color.BLUE;

	        // Load properties
	        LinkedHashMap<String, String> properties = volumeDataType.getRangeOfInterest().loadProjectFile(ovl);
	        if (properties != null) {
	            Iterator<String> iterator = properties.keySet().iterator();
	            String key;
	            Object object;
	            while (iterator.hasNext()) {
	                key = iterator.next();
	                if (key.equals("Reference3D")) {
	                    object = properties.getOrDefault(key, "");
	                    // A key can be present with a null value, so null is turned into an empty
	                    // string before toString, which would otherwise throw.
	                    if (object == null) {
	                        object = "";
	                    }
	                    reference3D = Numbers.getInteger(object.toString(), 0);
	                    // Any value other than 0 or 1 falls back to ground-height mode; for
	                    // example, a stored "2" loads as 0.
	                    if ((reference3D != 0) && (reference3D != 1)) {
	                        reference3D = 0;
	                    }
	                } else if (key.equals("GroundHeight")) {
	                    object = properties.getOrDefault(key, "");
	                    if (object == null) {
	                        object = "";
	                    }
	                    // The default ground height is the fallback here, matching the value set
	                    // at the top of this method.
	                    referenceGroundHeight = Numbers.getDouble(object.toString(), volumeDataType.getDefaultReferenceGroundHeight());
	                } else if (key.equals("DataSet3D")) {
	                    object = properties.getOrDefault(key, "");
	                    if (object == null) {
	                        object = "";
	                    }
	                    String value = object.toString();
	                    // The name is kept only if openDataSet accepts it, so a stored dataset
	                    // that cannot be opened loads as null.
	                    if (volumeDataType.openDataSet(value)) {
	                        reference3DDataSet = value;
	                    } else {
	                        reference3DDataSet = null;
	                    }
	                } else if (key.equals("ColorCut")) {
	                    object = properties.getOrDefault(key, "");
	                    if (object == null) {
	                        object = "";
	                    }
	                    // The fallback colours here are the same as the defaults, so an unparsable
	                    // entry gives the same result as a missing one.
	                    colorCut = Colors.parseColor(object.toString(), Color.CYAN);
	                } else if (key.equals("ColorFill")) {
	                    object = properties.getOrDefault(key, "");
	                    if (object == null) {
	                        object = "";
	                    }
	                    colorFill = Colors.parseColor(object.toString(), Color.BLUE);
	                }
	            }
	        }
	}

    /**
     * Save settings parameters
     *
     * @param ovl Settings file
     */
    public void saveSettings(File ovl, boolean silence) {
        // Set properties
        LinkedHashMap<String, String> properties = new LinkedHashMap();
        properties.put("Reference3D", "" + reference3D);
        // Only the value for the active mode is written. In dataset mode GroundHeight is left out,
        // so the next load restores the default ground height, not the last one entered.
        if (reference3D == 0) {
            properties.put("GroundHeight", "" + referenceGroundHeight);
        } else {
            // A null dataset is stored as an empty string, so the key is still written.
            if (reference3DDataSet == null) {
                properties.put("DataSet3D", "");
            } else {
                properties.put("DataSet3D", reference3DDataSet);
            }
        }
        properties.put("ColorCut", Colors.toString(colorCut));
        properties.put("ColorFill", Colors.toString(colorFill));
        // silence is passed on unchanged to saveProjectFile.
        volumeDataType.getRangeOfInterest().saveProjectFile(ovl, volumeDataType.getActiveDataSetName(), properties, "Orbit Volumes", silence);
    }


    public boolean isGroundHeightOption() {
        // Only the value 0 counts as the ground-height option; loadSettings turns any stored value
        // other than 0 or 1 into 0.
        if (reference3D == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Set GroundHeight option
     */
    public void setGroundHeightOption() {
        // Switching mode keeps the other mode's value in memory; saveSettings decides which value
        // is written.
        reference3D = 0;
    }


    /**
     * Set 3DDataSet option
     */
    public void set3DDataSetOption() {
        reference3D = 1;
    }


    /**
     * Return reference ground height
     *
     * @return reference ground height
     */
    public double getReferenceGroundHeight() {
        return referenceGroundHeight;
    }


    /**
     * Set reference ground height
     *
     * @param referenceGroundHeight
     */
    public void setReferenceGroundHeight(double referenceGroundHeight) {
        this.referenceGroundHeight = referenceGroundHeight;
    }


    /**
     * Return reference 3D MNS dataset
     *
     * @return reference 3D MNS dataset
     */
    public String getReference3DDataSet() {
        return reference3DDataSet;
    }


    /**
     * Set reference 3D MNS dataset
     *
     * @param reference3DDataSet reference 3D MNS dataset
     */
    public void setReference3DDataSet(String reference3DDataSet) {
        // Unlike loadSettings, this does not call openDataSet, so any name, or null, is accepted
        // as given.
        this.reference3DDataSet = reference3DDataSet;
    }


    /**
     * Return CUT color
     *
     * @return CUT color
     */
    public Color getColorCut() {
        return colorCut;
    }


    /**
     * Set CUT color
     *
     * @param colorCut CUT color
     */
    public void setColorCut(Color colorCut) {
        this.colorCut = colorCut;
    }


    /**
     * Return FILL color
     *
     * @return FILL color
     */
    public Color getColorFill() {
        return colorFill;
    }


    /**
     * Set FILL color
     *
     * @param colorFill FILL color
     */
    public void setColorFill(Color colorFill) {
        this.colorFill = colorFill;
    }

}
