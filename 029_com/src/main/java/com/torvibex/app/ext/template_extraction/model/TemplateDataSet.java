package com.torvibex.app.ext.template_extraction.model;

import com.torvibex.orbit.system.client.I_DataSet;

import java.io.File;

/**
 * Define a template's Data-Set.
 *
 */
public class TemplateDataSet {

    //Data
    private File templateFile;
    /**
     * This may be null, as getShapeDataSet documents. getShapeDataSetName requires it to be
     * non-null.
     */
    private I_DataSet shapeDataSet;

    /**
     * Create the template's Data-Set.
     *
     * @param templateFile Template's directory
     * @param shapeDataSet Shape's Data-Set
     */
    public TemplateDataSet(File templateFile, I_DataSet shapeDataSet) {
        this.templateFile = templateFile;
        this.shapeDataSet = shapeDataSet;
    }

    /**
     * Get the template's directory.
     *
     * @return template's directory
     */
    public String getTemplateDir() {
        // This absolute path is what the detector receives as its templates directory.
        return templateFile.getAbsolutePath();
    }

    /**
     * Get the template name, which is the name of the template's folder.
     *
     * @return template's name
     */
    public String getTemplateName() {
        // This is the last path segment, for example "/data/templates/door" gives "door".
        return templateFile.getName();
    }

    /**
     * Get the data-set containing the "shape.ovf".
     *
     * @return data-set containing the "shape.ovf", null if there is no one
     */
    public I_DataSet getShapeDataSet() {
        return shapeDataSet;
    }

    /**
     * Get the shape's data-set name.
     *
     * @return the shape's data-set name
     */
    public String getShapeDataSetName() {
        return shapeDataSet.getDataSetName();
    }
}
