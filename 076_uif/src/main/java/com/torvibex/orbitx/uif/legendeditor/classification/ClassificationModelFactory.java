package com.torvibex.orbitx.uif.legendeditor.classification;

import com.torvibex.orbit.core.legend.model.AttributeNode;
import com.torvibex.orbit.core.legend.model.ClassificationUse;
import com.torvibex.orbit.core.legend.model.LegendModel;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.render.renderer.Renderer;
import com.torvibex.tool.message.Message;

/**
 * This static class helps to update a legend model after it has been
 * loaded. Mainly replace the parameter name by a parameter group name.
 *
 */
public final class ClassificationModelFactory {
    /**
     * Only static methods are used, so no instance is ever created.
     */
    private ClassificationModelFactory() {
    }

    /**
     * Add parameter groups if parameter names are present
     *
     * @param legendModel the legend model to update
     * @param renderer the renderer providing the parameter groups
     * @param modelDefinition the model definition
     */
    static public void setParameterGroups(LegendModel legendModel,
                                          Renderer renderer,
                                          ModelDefinition modelDefinition) {
        String parameterGroupName;
        // Only attributes whose use is a ClassificationUse are changed; every other use is left
        // exactly as it was loaded.
        for (int i = 0; i < legendModel.getAttributeCount(); i++) {
            AttributeNode attributeNode = legendModel.getAttribute(i);
            if (attributeNode.getAttributeUse() instanceof ClassificationUse) {
                ClassificationUse classificationUse =
                        (ClassificationUse) attributeNode.getAttributeUse();
                parameterGroupName = ParameterGroup.findParameterGroupName(renderer,
                        classificationUse.getParameterNames(),
                        modelDefinition);
                // When no group matches the stored names, this use keeps its names and no group
                // name, and the loop goes on with the next attribute.
                if (parameterGroupName == null) {
                    Message.print("ClassificationModelFactory", "Unable to find the parameter group for the modified parameters");
                } else {
                    // The stored names are replaced by the list the renderer gives for the found
                    // group, and the group name is set alongside them.
                    String[] parameterNames = ParameterGroup.getParameterNames(renderer,
                            parameterGroupName);
                    classificationUse.setParameterGroupName(parameterGroupName);
                    classificationUse.setParameterNames(parameterNames);
                }
            }
        }
    }
}
