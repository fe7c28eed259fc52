package com.torvibex.orbit.core.dataset.transform;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.WrapperDataSet;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.object.ObjectIdRestriction;
import com.torvibex.orbit.core.object.attribute.AttributeNameList;
import com.torvibex.orbit.core.object.attribute.AttributeRestriction;
import com.torvibex.orbit.core.object.spatial.restriction.SpatialRestriction;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.system.dataset.operation.change.DataSetChangeList;
import com.torvibex.tool.status.StatusList;

//----------------------------------------------------------------------------------------------------------------------------

/** Sorted data-set.
 *
 */
public final class SortedDataSet extends WrapperDataSet {

    /**
     * Wraps a data-set so that, when objects are loaded, each model comes band by band in
     * increasing Y, with objects ordered by X inside a band. Content cannot be changed or set
     * through it.
     */
    private DataSet dataSet;


 	//------------------------------------------------------------------------------------------------------------------------

    /** Create the sorted data set object.
     *
     * @param dataSet Data set to sort.
     */
    public SortedDataSet( DataSet dataSet ) {

        this.dataSet = dataSet;
    }

    //------------------------------------------------------------------------------------------------------------------------
	//--  Access to the wrapped data set
	//------------------------------------------------------------------------------------------------------------------------

	/** Access to the wrapped data set.
	 *
	 * @return Wrapped data set.
	 */
	@Override
	protected final DataSet getWrappedDataSet()
													throws Exception {
		return dataSet;
	}

 	//------------------------------------------------------------------------------------------------------------------------

    @Override
    public final ModelIterator getModel( long modelId, ViewDefinition viewDefinition,
    							  		 boolean loadObjects, boolean loadAttributes,
										 AttributeNameList attributeNameList )
                                                    throws Exception {

        // Without objects there is nothing to order, so the wrapped iterator is returned as is.
        // The sorted model gets a null stream data-set so it reads through dataSet. Its
        // constructor goes through the whole model twice before the first block is given.
        if ( ! loadObjects )
            return dataSet.getModel( modelId, viewDefinition, loadObjects, loadAttributes, attributeNameList );
        else
        	return new SortedModel( dataSet, null, modelId, viewDefinition, loadObjects, loadAttributes, attributeNameList );
    }

 	//------------------------------------------------------------------------------------------------------------------------

	@Override
	public final ModelIterator getModel( long modelId,
										 ObjectIdRestriction objectIdRestriction,
										 SpatialRestriction spatialRestriction,
										 AttributeRestriction attributeRestriction,
										 boolean loadObjects, boolean loadAttributes,
						  	  			 AttributeNameList attributeNameList )
                                                    throws Exception {

        // With restrictions, only a request that does not load objects is served. Loading objects
        // here throws a RuntimeException.
        if ( ! loadObjects )
            return dataSet.getModel( modelId, objectIdRestriction, spatialRestriction, attributeRestriction,
            						 loadObjects, loadAttributes, attributeNameList );
		else
			throw new RuntimeException( "SortedDataSet : Not yet implemented" );
	}

	//------------------------------------------------------------------------------------------------------------------------
	//--  Change support
	//------------------------------------------------------------------------------------------------------------------------

    /** Determine if this data-set can have its content changed.
     *
     * @return true if the data-set object content can be changed.
     */
	@Override
	public final boolean canApplyChanges() throws Exception {

		// Kept false to match applyChanges and setContent, which always throw.
		return false;

	} // canApplyChanges();

	//------------------------------------------------------------------------------------------------------------------------

	@Override
	public final DataSetChangeList applyChanges( DataSetChangeList changeList,
										   		boolean verifyConsistency,
										   		StatusList statusList )
 											   		throws Exception {

		throw new RuntimeException( "SortedDataSet : The content of a sorted dataset cannot be changed" );
	}

	//------------------------------------------------------------------------------------------------------------------------
	//--  Modification of the content support
	//------------------------------------------------------------------------------------------------------------------------

    /** Test if the content and definition of the data set can be set from another data set.
     *
     * @return true if the data-set object content and definition can be set from another.
     */
	@Override
	public final boolean canSetContent() throws Exception {

		return false;
	}

	//------------------------------------------------------------------------------------------------------------------------

    /** Set the content and definition of the data set. Not supported by a sorted data-set.
     *
     * @param localSource Local source
     * @param allowDefinitionExpansion true if the data set definition can be expanded.
	 * @param statusList List in which to write messages about the copy.
     * @throws java.lang.Exception Always, the content cannot be set.
	 */
	@Override
	public final void setContent( DataSet localSource, boolean allowDefinitionExpansion,
								  StatusList statusList )
												throws Exception {

		throw new RuntimeException( "SortedDataSet : The content of a sorted dataset cannot be set" );

	} // setContent();

	//------------------------------------------------------------------------------------------------------------------------

}

//----------------------------------------------------------------------------------------------------------------------------
