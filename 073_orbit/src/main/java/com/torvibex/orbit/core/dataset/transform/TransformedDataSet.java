package com.torvibex.orbit.core.dataset.transform;

import com.torvibex.orbit.core.coordinate.transform.CoordinateTransform;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetPermissions;
import com.torvibex.orbit.core.dataset.WrapperDataSet;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.model.RestrictedModel;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.ObjectIdRestriction;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeNameList;
import com.torvibex.orbit.core.object.attribute.AttributeRestriction;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.restriction.SpatialRestriction;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewTransform;
import com.torvibex.orbit.core.table.AttributeTableManager;
import com.torvibex.orbit.system.dataset.descriptor.ResourceDescriptor;
import com.torvibex.orbit.system.dataset.operation.change.DataSetChangeList;
import com.torvibex.tool.status.StatusList;

import java.util.Properties;

//----------------------------------------------------------------------------------------------------------------------------

/** Transformed data-set.
 *
 */
public final class TransformedDataSet extends WrapperDataSet {

	//------------------------------------------------------------------------------------------------------------------------
	//--  Attributes
	//------------------------------------------------------------------------------------------------------------------------

	private DataSet 			dataSet;				// Data-set
    /**
     * Presents a wrapped data-set through coordinateTransform. Windows passed in are transformed
     * before they reach the wrapped data-set, and returned objects and bounds are mapped with
     * ViewTransform. Object content is read-only here, but description and legend writes go
     * through to the wrapped data-set.
     */
    private CoordinateTransform coordinateTransform; 	// Coordinate transform

	//------------------------------------------------------------------------------------------------------------------------
	//--  API
	//------------------------------------------------------------------------------------------------------------------------

    /** Create transformed data set.
     *
     * @param dataSet Data set.
	 * @param coordinateTransform Transformation from the data-set.
     */
    public TransformedDataSet( DataSet dataSet, CoordinateTransform coordinateTransform ) {

        this.dataSet    	   = dataSet;
        this.coordinateTransform = coordinateTransform;
    }

	//------------------------------------------------------------------------------------------------------------------------
	//--  Utilities
	//------------------------------------------------------------------------------------------------------------------------

	/** Transform view-definition.
	 *
	 * @param viewDefinition View definition to transform.
	 * @return Transformed view definition.
	 */
	private ViewDefinition transformViewDefinition( ViewDefinition viewDefinition ) {

		//---- Transform the clip.

		if ( viewDefinition == null )
			return viewDefinition;

		// A null view definition passes through, so the wrapped data-set reads without a window.
		// Without a clip, the work-set bounds are used, so the result always carries an explicit
		// clip.
		SpatialBounds clip = viewDefinition.getClip();

		if ( clip == null )
			clip = viewDefinition.getWorkSet().getSpatialBounds();

		// The clip and the view definition are changed only through their copy() results, never
		// through the passed-in objects.
		SpatialBounds viewClip = clip.copy();
		viewClip.transform( coordinateTransform, true );

		//---- Assign it.

		ViewDefinition transformed = viewDefinition.copy();
		transformed.setClip( viewClip );

		return transformed;
	}

	//------------------------------------------------------------------------------------------------------------------------

	/** Transform objects.
	 *
	 * @param objects Objects to transform.
	 * @return Transformed objects.
	 */
	private SpatialInformationObject[] transformObjects( SpatialInformationObject[] objects ) {

		//---- Null ?

		if ( objects == null )
			return null;

		//---- Transform each of them.

		SpatialInformationObject[] transformed = new SpatialInformationObject[ objects.length ];

		// The output has the same length and order as the input. A null input gives null and an
		// empty one gives an empty array.
		for ( int index = 0;  index < objects.length;  ++index )
			transformed[ index ] = ViewTransform.dataSetToViewObject( objects[ index ],
																	  coordinateTransform, null );

		//---- Finished.

		return transformed;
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
	//--  Identification
	//------------------------------------------------------------------------------------------------------------------------

    /** Get the data-set name.
     *
      * @return Data-set name.
     */
    @Override
    public final String getDataSetName() {

        // Name, counts and model definitions are delegated unchanged, since the transform does not
        // change which objects exist.
        return dataSet.getDataSetName();
    }

	//------------------------------------------------------------------------------------------------------------------------
	//--  Data set description
	//------------------------------------------------------------------------------------------------------------------------

    /** Get the data-set description.
     *
     * @return Data-set description.
     * @throws java.lang.Exception If the description cannot be accessed.
     */
	@Override
	public final DataSetDescription getDataSetDescription()
													throws Exception {

        return dataSet.getDataSetDescription();
    }

	//------------------------------------------------------------------------------------------------------------------------

    /** Set the data-set description of the wrapped data-set.
     *
     * @param dataSetDescription Data-set description object to set.
     * @throws java.lang.Exception If the description cannot be set.
     */
    @Override
    public final void setDataSetDescription( DataSetDescription dataSetDescription )
                                                 throws Exception {

        // Writes go straight to the wrapped data-set, even though object content cannot be changed
        // through this one.
        dataSet.setDataSetDescription( dataSetDescription );
    }

	//------------------------------------------------------------------------------------------------------------------------

	@Override
	public final DataSetPermissions getDataSetPermissions()
													throws Exception {

        return dataSet.getDataSetPermissions();
    }

	//------------------------------------------------------------------------------------------------------------------------
	//--  Model access
	//------------------------------------------------------------------------------------------------------------------------

	@Override
	public final ModelDefinition[] getModelDefinitions()
													throws Exception {

        return dataSet.getModelDefinitions();
    }

	@Override
	public final ModelDefinition getModelDefinition( long modelId )
													throws Exception {

        return dataSet.getModelDefinition( modelId );
    }

	//------------------------------------------------------------------------------------------------------------------------

    /** Get the number of object in that data-set.
     *
     * @return Number of objects.
     * @throws java.lang.Exception If the object count cannot be obtained.
     */
    @Override
    public final long getObjectCount() throws Exception {

        return dataSet.getObjectCount();
    }

    //------------------------------------------------------------------------------------------------------------------------

    @Override
    public final long getModelObjectCount( long modelId )
                                                throws Exception {

        return dataSet.getModelObjectCount( modelId );
    }

	//------------------------------------------------------------------------------------------------------------------------

    /** Get the spatial bounds of that data-set, transformed to the view.
     *
     * @return Spatial bounds.
     * @throws java.lang.Exception If the spatial bounds cannot be computed.
     */
    @Override
    public final SpatialBounds getBounds()
												throws Exception {

		// Bounds are mapped to view coordinates so they match the objects returned by getModel.
		SpatialBounds dataBounds = dataSet.getBounds();
		return ViewTransform.dataSetToViewSpatialBounds( dataBounds, coordinateTransform );
    }

	//------------------------------------------------------------------------------------------------------------------------

	@Override
	public final SpatialBounds getModelBounds( long modelId )
												 		throws Exception {

        SpatialBounds modelBounds = dataSet.getModelBounds( modelId );
		return ViewTransform.dataSetToViewSpatialBounds( modelBounds, coordinateTransform );
    }

	//------------------------------------------------------------------------------------------------------------------------
	//--  Content access
	//------------------------------------------------------------------------------------------------------------------------

    @Override
	public final ModelIterator getModel( long modelId, ViewDefinition viewDefinition,
    							  		 boolean loadObjects, boolean loadAttributes,
										 AttributeNameList attributeNameList )
                                                    throws Exception {

		// The window is transformed before the call, and the returned iterator is wrapped so every
		// block is transformed. A null iterator from the wrapped data-set is passed on as null.
		viewDefinition = transformViewDefinition( viewDefinition );
        ModelIterator modelIterator = dataSet.getModel( modelId, viewDefinition, loadObjects,
														loadAttributes, attributeNameList );
		if ( modelIterator == null )
			return null;
		else
			return new TransformedModel( modelIterator, coordinateTransform );
    }

	//------------------------------------------------------------------------------------------------------------------------

    @Override
    public final ModelIterator getModelContent( long modelId )
                                            	    throws Exception {

        // Gives the full content, objects and attributes, without a window, transformed like
        // getModel.
        return getModel( modelId, null, true, true, null );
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

		//---- Get the model iterator.

        ModelIterator modelIterator;

        // The id and attribute restrictions are passed unchanged to the wrapped data-set, but not
        // the spatial one, which is in VIEW coordinate system. When any is given, RestrictedModel
        // applies them over the transformed objects, with this data-set as context. Without
        // restrictions the transformed iterator is returned directly.
        modelIterator = dataSet.getModel( modelId, objectIdRestriction, null, attributeRestriction,
										  loadObjects, loadAttributes, attributeNameList );
        if ( modelIterator == null )
			return null;

		//---- Transform the objects.

		TransformedModel transformedModel = new TransformedModel( modelIterator, coordinateTransform );

        //---- If required, return a filter model iterator.

        if ( objectIdRestriction == null  &&  spatialRestriction == null  &&  attributeRestriction == null )
            return transformedModel;
        else {
            return new RestrictedModel( this, transformedModel, objectIdRestriction,
									    spatialRestriction, attributeRestriction );
        }
	}

	//------------------------------------------------------------------------------------------------------------------------

	@Override
	public final SpatialInformationObject[] getObjects( long modelId,
														long[] imposedObjectIds,
														ViewDefinition viewDefinition )
														throws Exception {

		// Ids are passed unchanged. Only the window is transformed, and the result is mapped
		// object by object.
		viewDefinition = transformViewDefinition( viewDefinition );
		SpatialInformationObject[] objects = dataSet.getObjects( modelId, imposedObjectIds, viewDefinition );
		return transformObjects( objects );
	}

	//------------------------------------------------------------------------------------------------------------------------

	@Override
	public final SpatialInformationObject[] getObjects( long modelId,
														AttributeRestriction attributeRestriction,
														ViewDefinition viewDefinition )
														throws Exception {

		// The attribute restriction is passed unchanged. Only the window is transformed, and the
		// result is mapped object by object.
		viewDefinition = transformViewDefinition( viewDefinition );
		SpatialInformationObject[] objects = dataSet.getObjects( modelId, attributeRestriction, viewDefinition );
		return transformObjects( objects );
	}

	//------------------------------------------------------------------------------------------------------------------------

	@Override
	public final SpatialInformationObject[] getObjects( long modelId,
														ObjectIdRestriction objectIdRestriction,
														SpatialRestriction spatialRestriction,
														AttributeRestriction attributeRestriction )
														throws Exception {

		//ATTENTION : The spatialRestriction parameter is in VIEW coordinate system.

		//---- If no spatial restriction, delegate to the wrapped data-set and transform the result.

		if ( spatialRestriction == null ) {
			// Without a spatial restriction the wrapped data-set can filter on ids and attributes,
			// and only the result needs mapping.
			SpatialInformationObject[] objects = dataSet.getObjects( modelId, objectIdRestriction,
																	 spatialRestriction, attributeRestriction );
			return transformObjects( objects );
		}

		//---- Read all the transformed objects and apply the restrictions in VIEW coordinate system.

		ModelIterator modelIterator = getModel( modelId, null, true, true, null );

		// The spatial restriction is in view coordinates, so the whole model is read through
		// getModel, transformed, and every restriction is applied here. This reads every object of
		// the model.
		SpatialInformationObject[] objects = Model.filterModelObjects( this, modelIterator, objectIdRestriction,
																	   spatialRestriction, attributeRestriction );
		modelIterator.close();
		return objects;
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

		throw new RuntimeException( "TransformedDataSet : The content of a transformed dataset cannot be changed" );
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

    /** Set the content and definition of the data set. Not supported by a transformed data-set.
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

		throw new RuntimeException( "TransformedDataSet : The content of a transformed dataset cannot be set" );

	} // setContent();

	//------------------------------------------------------------------------------------------------------------------------
	//--  Auxiliary information
	//------------------------------------------------------------------------------------------------------------------------

	@Override
	public final Legend getLegend()
                                                throws Exception {

		return dataSet.getLegend();
	}

    //------------------------------------------------------------------------------------------------------------------------

    @Override
    public final void setLegend( Legend legend )
                                                 throws Exception {

        // The legend is read from and written to the wrapped data-set.
        dataSet.setLegend( legend );
    }

    //------------------------------------------------------------------------------------------------------------------------

    @Override
    public final String getResourceName()
                                                 throws Exception {

        return dataSet.getResourceName();
    }


    //------------------------------------------------------------------------------------------------------------------------

    @Override
    public final Properties getResourceInfo()
                                                        throws Exception {

        return dataSet.getResourceInfo();
    }

    //------------------------------------------------------------------------------------------------------------------------

    @Override
    public final ResourceDescriptor getResourceDescriptor()
                                                        throws Exception {

        return dataSet.getResourceDescriptor();
    }

	//------------------------------------------------------------------------------------------------------------------------

    @Override
    public final AttributeTableManager getAttributeTableManager()
													throws Exception {

        return dataSet.getAttributeTableManager();
    }

	//------------------------------------------------------------------------------------------------------------------------
	//--  Life cycle
	//------------------------------------------------------------------------------------------------------------------------

	@Override
	public final void close()
									throws Exception {

		// Closing this data-set closes the wrapped one, and isClosed reports the state of the
		// wrapped one.
		dataSet.close();

	}  // close();

	//------------------------------------------------------------------------------------------------------------------------

	@Override
	public final boolean isClosed() {

		return dataSet.isClosed();
	}

	//------------------------------------------------------------------------------------------------------------------------

}

//----------------------------------------------------------------------------------------------------------------------------
