package com.torvibex.orbit.core.functions;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;

/**
 * This interface is given to tag a function library that can perform
 * 'one time' functions.
 */
public interface OneTimeFunctionLibrary extends AttributeFunctionLibrary {

    /**
     * Performs the 'one time' functions.
     */
    void checkOneTimeFunctions(DataSet dataSet, ModelDefinition modelDef, Model model, SpatialInformationObject sio) throws Exception;

}
