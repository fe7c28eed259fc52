package com.torvibex.app.ext.inventory_suite.client;

import com.torvibex.app.ext.inventory_suite.stappen.EditPropertiesStep;
import com.torvibex.app.ext.inventory_suite.stappen.GeometryStep;
import com.torvibex.app.ext.panorama.publics.IPanoramaViewer;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.wizard2.I_Wizard;

/**
 * Interface for inventory item wizards
 */
public interface I_InventoryItemWizard extends I_Wizard {

    /**
     * Gets the spatial object for which a measurement is requested
     *
     * @return the spatial object for which a measurement is requested
     */
    SpatialObject getMeasureObject();

    /**
     * Gets the measurement coordinate reference system (CRS)
     *
     * @return the measurement CRS
     */
    String getMeasureCRS();

    /**
     * Clears the stored measured object
     */
    void clearMeasuredObject();

    /**
     * Gets the AddPanoramaSnapshot object for which a registration is requested
     *
     */
    IPanoramaViewer getAddPanoramaSnapshots();

    /**
     * Clears the stored AddPanoramaSnapshots object
     */
    void clearAddPanoramaSnapshots();

    /**
     * Gets the AddPhotoSnapshot object for which a registration is requested
     *
     */
    boolean getAddPhotoSnapshot();

    /**
     * Clears the stored AddPhotoSnapshot object
     */
    void clearAddPhotoSnapshot();

    /**
     * Gets the Theme for which this object will be registered
     *
     * @return the theme for which this object will be registered
     */
    String getTheme();

    /**
     * Clears the stored theme
     */
    void clearTheme();

    /**
     * Gets the tool action to register the next object (reset inventory state)
     *
     * @return the tool action to register the next object
     */
    ToolAction getNextObjectAction();

    /**
     * Gets the GeometryStep of all inventory item editing wizards
     */
    GeometryStep getGeometryStep();

    /**
     * Gets the EditPropertiesStep of the wizard
     */
    EditPropertiesStep getEditPropertiesStep();

    /**
     * Go to previous step
     */
    void previousStep();

    /**
     * Set boolean completed of the geometryStep to false
     */
    void completedFalse();
}
