package com.torvibex.detection.multiset.publics;

import com.torvibex.detection.multiset.MultisetService;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;

/**
 * Set of methods, used by 'advanced' and 'simplified' modes
 *
 */
public final class MultisetWriteUtil {

    /**
     * Save a string as the point cloud legend
     */
    public static void savePointCloudLegend(final String workingDir, final String legend) {
        MultisetService.savePointCloudLegend(workingDir, legend);
    }

    /**
     * Get a new AttributeSetDefinition
     */
    public static AttributeSetDefinition getProjectAttributeSetDefinition() {
        return(MultisetService.getProjectAttributeSetDefinition());
    }

    /**
     * Get the model definition related to the given ordinal
     */
    public static ModelDefinition getProjectModelDefinition(final int ord, final AttributeSetDefinition asd, final boolean hasOrd) {
        // ord is an int here but a String in createOrdFile and saveDescriptionFile, so callers
        // must convert between the two.
        return(MultisetService.getProjectModelDefinition(ord, asd, hasOrd));
    }

    /**
     * Get the model definition related to the given ordinal, with the ordinal file present
     */
    public static ModelDefinition getProjectModelDefinition(final int ord, final AttributeSetDefinition asd) {
        // Shorthand for the three-argument overload with hasOrd fixed to true.
        return(MultisetService.getProjectModelDefinition(ord, asd, true));
    }

    /**
     * Creates a specific '.ord' file, ordinal related to the given name
     */
    public static void createOrdFile(final String workingDir, final String projectName, final String ord) {
        // Arguments are workingDir, projectName, ord. saveDescriptionFile takes ord before
        // projectName, and since both are Strings, a swapped call still compiles.
        MultisetService.createOrdFile(workingDir, projectName, ord);
    }

    /**
     * Save the description file according to the model definition given
     */
    public static void saveDescriptionFile(final String workingDir, final String ord, final String projectName,
     final ModelDefinition modelDefinition) {
        MultisetService.saveDescriptionFile(workingDir, ord, projectName, modelDefinition);
    }

}
