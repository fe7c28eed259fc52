package com.torvibex.orbit.core.dataset.transform;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetPermissions;
import com.torvibex.orbit.core.dataset.MemoryDataSet;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.system.dataset.descriptor.ResourceDescriptor;

import java.util.Properties;

//----------------------------------------------------------------------------------------------------------------------------

/** Helper to create a restricted data-set.
 *
 */
public final class RestrictedDataSet {

    //------------------------------------------------------------------------------------------------------------------------

    /** Prevent the instantiation of that class.
     *
     */
    private RestrictedDataSet() {
    }

    //------------------------------------------------------------------------------------------------------------------------

    /** Restrict the size of the data-set.
     *
     * @param dataSet Data-set to restrict.
     * @param sizeLimit Max number of objects per model.
     * @return Restricted data-set.
     */
    public static DataSet restrict( DataSet dataSet, long sizeLimit )
                                                        throws Exception {

        //---- Create the list of the models.

        ModelDefinition[] modelDefinitions = dataSet.getModelDefinitions();
        // One model is built per definition, in the same order. A model for which the source gives
        // no iterator stays in the array but is empty, so the result always keeps every definition
        // of the source.
        Model[] models = new Model[ modelDefinitions.length ];

        //---- Transfer the objects.

        ModelIterator modelIterator;
        Model model;
        Model newModel;

        // The limit applies to each model separately. With sizeLimit 250 and source blocks of 100
        // objects, the blocks give 100, 100 and then 50 objects, after which the loop stops
        // without reading further blocks.
        for ( int modelIndex = 0; modelIndex < models.length; ++modelIndex ) {

            //---- Create the new model.

            newModel = Model.create( modelDefinitions[ modelIndex ] );

            //---- Add the objects to the model.

            if ( ( modelIterator = dataSet.getModel( modelDefinitions[ modelIndex ].getId(),
                                                     null, true, true, null ) ) != null ) {

                //---- Transfer the objects from the old to the new model.

                while ( ( model = modelIterator.nextBlock() ) != null ) {

                    //---- See how many objects to get from this block.

                    int toGet = Math.min( (int) sizeLimit - newModel.getObjectCount(), model.getObjectCount() );

                    //---- Transfer the objects.

                    for ( int index = 0; index < toGet; ++index )
                        newModel.addObject( model.getObject( index ), false );

                    //---- Have we reached the limit ?

                    if ( newModel.getObjectCount() >= (int) sizeLimit )
                        break;

                } // while();

                // The break only leaves the block loop, so the iterator is still closed when the
                // limit is reached.
                modelIterator.close();
            }

            // Description, permissions, legend and resource information come from the source. Only
            // the object content is limited.
            models[ modelIndex ] = newModel;
        }

        //---- Create the data-set.

        return new MemoryDataSet( dataSet.getDataSetDescription(),
                                  dataSet.getDataSetPermissions(),
                                  models,
                                  dataSet.getLegend(),
                                  dataSet.getResourceName(),
                                  dataSet.getResourceInfo(),
                                  dataSet.getResourceDescriptor() );
    }

    //------------------------------------------------------------------------------------------------------------------------
}

//----------------------------------------------------------------------------------------------------------------------------
