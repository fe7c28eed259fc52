package com.torvibex.orbit.core.dataset.transform;

import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.StreamDataSet;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.InsertOrderObjectList;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeNameList;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MInteger;
import com.torvibex.tool.setting.Settings;

import java.util.ArrayList;
import java.util.Collections;

//----------------------------------------------------------------------------------------------------------------------------

/** Model sorted from left to right.
 *
 */
final class SortedModel implements ModelIterator {

    //---- Maximum number of objects gathered in one internal fetch of bands.

	private static final int maxObjectsPerBlock = Integer.parseInt( Settings.get( "orbit.sorted.model.maxobjects",
																				  "100000" ) );

    //------------------------------------------------------------------------------------------------------------------------

    private DataSet         dataSet;
    /**
     * streamDataSet is used when it is non-null, otherwise dataSet.
     */
    private StreamDataSet   streamDataSet;
    private long            modelId;
	private ViewDefinition	viewDefinition;
	private	boolean			loadObjects;
	private	boolean			loadAttributes;
    private AttributeNameList 	attributeNameList;
    private ModelDefinition modelDefinition;

    private SpatialBounds   bounds;
	private int 			objectCount;
    private SortBandIndexed bands;
    private int[]           objectCountPerBand;

    //---- To give the objects block by block.

    private ArrayList< ArrayList< SpatialInformationObject >> pendingBlocks;
    private int nextBandIndexToGive;

    /**
     * Serializes nextBlock, rewind and close, which all change the band position and the pending
     * blocks.
     */
    private Object lock = new Object();

    //------------------------------------------------------------------------------------------------------------------------

    /** Create the sorted model object for a streamed data set.
     *
     * @param streamDataSet Streamed data-set.
     * @param modelId Id of the model.
     * @throws java.lang.Exception If an exception occurs.
     */
    SortedModel( StreamDataSet streamDataSet, long modelId)
    											throws Exception {

		// A stream source always loads objects and attributes, and it has no view restriction.
		this( null, streamDataSet, modelId, null, true, true, null );
    }

    //------------------------------------------------------------------------------------------------------------------------

    /** Create the sorted model object.
	 *
	 * @param dataSet Data set.
     * @param streamDataSet Streamed data-set.
     * @param modelId Model identifier.
	 * @param viewDefinition Window and levels of interest. Can be null.
	 * @param loadObjects true to load the objects.
	 * @param loadAttributes true to load the attributes.
     * @param attributeNameList To get only the attributes with the given name in the iterator blocks.
     */
	SortedModel( DataSet dataSet, StreamDataSet streamDataSet, long modelId,
				 ViewDefinition viewDefinition,
				 boolean loadObjects, boolean loadAttributes,
				 AttributeNameList attributeNameList )
    											throws Exception {

		//---- Save information.

		this.dataSet     	= dataSet;
		this.streamDataSet  = streamDataSet;
		this.modelId     	= modelId;
		this.viewDefinition = viewDefinition;
		this.loadObjects 	= loadObjects;
		this.loadAttributes = loadAttributes;
		this.attributeNameList = attributeNameList;

		Message.print( "SortedModel", "Getting spatial bounds of model " + modelId );

		//---- Get the model definition of the requested model.

		if ( streamDataSet != null )
		    modelDefinition = ModelDefinition.find( streamDataSet.getModelDefinitions(), modelId );
		else
		    modelDefinition = dataSet.getModelDefinition( modelId );

        //---- Get the spatial bounds of the model.

        ModelIterator modelIterator;

        if ( streamDataSet != null ) {
            modelIterator = streamDataSet.getModelContent( modelId );
		}
        else {
            // The bounds pass loads objects without attributes, since only first coordinates are
            // needed, and only those in the caller's view.
            modelIterator = dataSet.getModel( modelId, viewDefinition, true, false, null );
		}

        MInteger objectCountInformation = new MInteger( 0 );
        bounds = SortBandIndexed.computeSpatialBounds( modelIterator, objectCountInformation );
		objectCount = objectCountInformation.get();

        Message.print( "SortedModel", "The spatial bounds are " + bounds );
		Message.print( "SortedModel", "Model content " + modelId + " has " + objectCount + " objects" );

        // The same iterator is read a second time to count objects per band, so it is rewound
        // after the bounds pass.
        modelIterator.rewind();

        //---- Prepare the bands.


        double bandOrigin = 0.0;
        double bandHeight = 0.0;
        int bandCount     = 1;

        // When the bounds are not valid, a single band of height 0 takes every object.
        if ( bounds.isValid() ) {

			bandOrigin = bounds.getMinY();
            // The band count is about sqrt(objectCount / 100 * height / width). For 10,000 objects
            // in a square extent, 100 * 1 gives 10 bands. Fewer than 100 objects give 0, which
            // becomes one band.
            int targetBandCount = objectCount / 100;
            bandCount = (int) Math.min( Math.ceil( Math.sqrt( (double) targetBandCount * ( bounds.getSizeY() / bounds.getSizeX() ) ) ),
                                        objectCount );

            if ( bandCount == 0 )
                bandCount = 1;

            bandHeight = bounds.getSizeY() / (double) bandCount;
            Message.print( "SortedModel", "Created " + bandCount + " bands of height " + bandHeight );
        }

        bands = new SortBandIndexed( bandOrigin, bandHeight, bandCount );

        //---- Count the number of objects per band.

		Message.print( "SortedModel", "Counting the objects per band" );

        // The counts set the block count and presize each band's list. This iterator is closed
        // here, and each later fetch opens a new one.
        objectCountPerBand = new int[ bandCount ];
        bands.countObjectsPerBand( modelIterator, objectCountPerBand );
		modelIterator.close();

        //-- Display the object counts per band.

        int totalObjectCount = 0;

        for ( int bandIndex = 0; bandIndex < bandCount; ++bandIndex )
            totalObjectCount += objectCountPerBand[ bandIndex ];

        Message.print( "SortedModel", "Object counts per band (" + totalObjectCount + " total):" );

        for ( int bandIndex = 0; bandIndex < bandCount; ++bandIndex )
			Message.print( "SortedModel", "Object count of band " + bandIndex + " : " + objectCountPerBand[ bandIndex ] );

        //---- Check the total band object count against initial object count.

        Message.print( "SortedModel", "Band object count is " + totalObjectCount );
        Message.print( "SortedModel", "Model object count is " + objectCount );
    }

    //------------------------------------------------------------------------------------------------------------------------

    /** Get the model definition of that sorted model.
     *
     * @return Model definition.
     */
    @Override
    public final ModelDefinition getModelDefinition()
                                                throws Exception {

        return modelDefinition;
    }

    //------------------------------------------------------------------------------------------------------------------------

    @Override
    public final int getBlockCount() throws Exception {

        // One Model is returned per band, empty bands included, so this equals the number of
        // non-null results of nextBlock.
        return objectCountPerBand.length;
    }

    //------------------------------------------------------------------------------------------------------------------------

    /** Get the next block of objects.
     *
     * @return Next contiguous block of objects in that model, or null if there is no more objects in that model.
     */
    @Override
    public final Model nextBlock()
                                                throws Exception {

        synchronized( lock ) {

			while ( true ) {

				//---- If there is some pending blocks, use them.

				if ( pendingBlocks != null  &&  pendingBlocks.size() > 0 ) {
					// Pending blocks are handed out before any new fetch, in increasing band
					// order.
					ArrayList< SpatialInformationObject > objectBlock = pendingBlocks.remove( 0 );
					return new Model( modelDefinition, new InsertOrderObjectList( objectBlock ), null );
				}

				//---- Finished ?

				if ( nextBandIndexToGive >= objectCountPerBand.length ) {
					return null;
				}
				else {

					pendingBlocks = null;

					//---- Put a limit in objects per block.

					int bandCount  = 1;
					int bandIndex  = nextBandIndexToGive;
					// Consecutive bands are grouped into one fetch while their total stays within
					// maxObjectsPerBlock. The first band is always taken, even if it alone exceeds
					// the limit. With counts 60000, 30000 and 20000 and the default 100000, one
					// fetch gets bands 0 and 1 (90000) and the next gets band 2.
					int blockLimit = objectCountPerBand[ bandIndex ];

					//---- See if we can add another band.

					while ( bandIndex + bandCount < objectCountPerBand.length
							&&  blockLimit + objectCountPerBand[ bandIndex + bandCount ] <= maxObjectsPerBlock ) {
						++bandCount;
						blockLimit += objectCountPerBand[ bandIndex + bandCount - 1 ];
					}

					//---- Reserve the bands.

					nextBandIndexToGive = bandIndex + bandCount;

					//---- Verbose.

					Message.print( "SortedModel", "Fetching bands " + bandIndex + ".." + ( bandIndex + bandCount - 1 ) +
												  " of " + objectCountPerBand.length + " (" + blockLimit + " objects)" );

					//---- Build the view-definition to receive only the objects with a part in the bands.

					ViewDefinition pendingViewDefinition = null;

					// With a zero band height there is no Y range to ask for, so the whole model,
					// or the caller's view, is read.
					if ( bands.getBandHeight() != 0.0 ) {

						//---- Get the bounds.

						double minY = bands.getOrigin() + bandIndex * bands.getBandHeight();
						double maxY = bands.getOrigin() + ( bandIndex + bandCount ) * bands.getBandHeight();

						// The window spans the full X extent. The 1% margin lets objects whose
						// first coordinate lies on a band edge be returned. Extra objects taken in
						// by the margin are dropped by distributeToBands, which keeps only the
						// bands of this fetch.
						SpatialBounds pendingBounds = SpatialBounds.fromXY( bounds.getMinX(), minY,
																			bounds.getMaxX(), maxY );

						//---- Add a margin around the bounds.

						pendingBounds.extendFraction( 0.01, false );

						//---- Create the view-definition.

						pendingViewDefinition = ViewDefinition.createForBounds( pendingBounds, null );
					}

					//---- Create the pending block empty array.

					ArrayList< SpatialInformationObject > objectBlock;

					pendingBlocks = new ArrayList< ArrayList< SpatialInformationObject > > ( bandCount );
					for ( int pendingBlockIndex = 0; pendingBlockIndex < bandCount; ++pendingBlockIndex ) {
						objectBlock = new ArrayList< SpatialInformationObject >( objectCountPerBand[ bandIndex + pendingBlockIndex ] );
						pendingBlocks.add( objectBlock );
					}

					//---- Distribute the objects into the empty bands.

					ModelIterator modelIterator;

					// The stream is read whole for every fetch and filtered by band index.
					if ( streamDataSet != null ) {
						modelIterator = streamDataSet.getModelContent( modelId );
					}
					else {
						// The caller's view, when given, is asked for instead of the band window.
						modelIterator = dataSet.getModel( modelId, viewDefinition != null ? viewDefinition : pendingViewDefinition, true,
														  loadAttributes, attributeNameList );
					}

					bands.distributeToBands( modelIterator, bandIndex, bandCount, pendingBlocks );
					modelIterator.close();

					//---- Sort left-to-right.

					Coord2dDouble referenceCoordinate;

					// Objects without a coordinate sort as if at the minimum corner of the model
					// bounds, or at 0,0 when the bounds are not valid.
					if ( bounds.isValid() ) {
						referenceCoordinate = bounds.getMin2D();
					}
					else {
						referenceCoordinate = new Coord2dDouble( 0.0, 0.0 );
					}

					SortLeftToRight sorter = new SortLeftToRight( referenceCoordinate );

					for ( int blockIndex = 0; blockIndex < bandCount; ++blockIndex ) {
						objectBlock = pendingBlocks.get( blockIndex );
						Collections.sort( objectBlock, sorter );
					}

					//---- Count the objects really fetched.

					int objectsGotten = 0;

					for ( int blockIndex = 0; blockIndex < pendingBlocks.size(); ++blockIndex )
						objectsGotten += pendingBlocks.get( blockIndex ).size();

					Message.print( "SortedModel", "Fetched " + objectsGotten + " objects" );
				}
			}
		}
    }

    //------------------------------------------------------------------------------------------------------------------------

    /** Go back to the first object or object-array in the model.
     */
    @Override
    public final void rewind() {

        synchronized( lock ) {
            nextBandIndexToGive = 0;
            pendingBlocks = null;
        }
    }

    //------------------------------------------------------------------------------------------------------------------------

    /** Close the model and release the resources it uses.
     */
    @Override
    public final void close() {

        // The band counts are released, so nextBlock and getBlockCount cannot be used after close.
        synchronized( lock ) {
            dataSet             = null;
            streamDataSet       = null;
            bounds              = null;
            bands               = null;
            objectCountPerBand  = null;
            pendingBlocks       = null;
            nextBandIndexToGive = 0;
        }
    }

    //------------------------------------------------------------------------------------------------------------------------

}

//----------------------------------------------------------------------------------------------------------------------------
