/*
 * Writes one model of an OVT file. The model definition is serialized into the model table as a
 * length-prefixed record. The model's objects are then streamed through ObjectWriter and grouped
 * into blocks of blockSize objects. Each full block, and a final partial one, is appended to the
 * shared blocks list with its spatial and attribute offsets and lengths, object count and bounds,
 * and its bounds are merged into modelBounds. Returns the number of objects written.
 */
package com.torvibex.orbitx.driver.ovt;

import com.torvibex.orbit.core.dataset.StreamDataSet;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.tool.Classes;
import com.torvibex.tool.itemio.ByteArrayOutput;
import com.torvibex.tool.itemio.ItemOutput;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.stream.CountedOutputStream;

import java.util.ArrayList;

/**
 * Helper class to write model definitions.
 * 
 */
final class ModelWriter {
	/** Write a model. */
	static long writeModel(
		int version, int blockSize, ArrayList<BlockDefinition> blocks,
		ItemOutput modelTableOutput, CountedOutputStream modelSpatialOutput, ItemOutput streamSpatialOutput, ByteArrayOutput spatialBuffer,
		CountedOutputStream modelAttributesOutput, ItemOutput streamAttributesOutput, ByteArrayOutput attributesBuffer,
		StreamDataSet dataSet, ModelDefinition modelDefinition, boolean write2D, boolean write3D, SpatialBounds modelBounds,
		ProgressMonitor progressMonitor )
		throws Exception {
		long objectCount = 0L;

		// spatialBuffer is rewound and used as scratch for the definition. It is later passed to
		// ObjectWriter, so the definition must be copied out before the object loop.
		spatialBuffer.setPosition( 0 );
		ItemOutput output = spatialBuffer;

		// Before version 2, ids are truncated to a short, matching how ModelReader reads them
		// back.
		if ( version >= 2 )
			output.writeLong( modelDefinition.getId() );
		else
			output.writeShort( (short) (int) modelDefinition.getId() );
		output.writeString( modelDefinition.getName() );
		output.writeString( modelDefinition.getDescription() );
		int objectType = modelDefinition.getSpatialObjectType();
		// Line and area models are both written with object type 2.
		if ( objectType == SpatialLine.TYPE )
			objectType = 2;
		if ( objectType == SpatialArea.TYPE )
			objectType = 2;
		output.writeInt( objectType );
		output.writeInt( modelDefinition.getSpatialGeometry() );
		output.writeString( Classes.getLegacyClassName( modelDefinition.getCoordinateModel().getCoordinateClassName() ) );
		// Only non-joined attribute sets are written. The same array goes to ObjectWriter, so
		// object attributes follow this set order.
		AttributeSetDefinition[] attributeSets = modelDefinition.listNonJoinedAttributeSets();
		output.writeInt( attributeSets.length );
		for ( int i = 0; i < attributeSets.length; i++ ) {
			AttributeSetDefinition set = attributeSets[ i ];
			if ( version >= 2 )
				output.writeLong( set.getId() );
			else
				output.writeShort( (short) (int) set.getId() );
			output.writeString( set.getName() );
			output.writeString( set.getDescription() );
			int attributeCount = set.size();
			output.writeInt( attributeCount );
			for ( int j = 0; j < attributeCount; j++ ) {
				AttributeDefinition attribute = set.get( j );
				output.writeString( attribute.getName() );
				output.writeString( attribute.getDescription() );
				output.writeInt( attribute.getType() );
			}
		}
		// The record is prefixed by its byte length, matching the 4-byte size FileFormatReader
		// reads at each model offset.
		int count = spatialBuffer.getPosition();
		modelTableOutput.writeInt( count );
		modelTableOutput.writeBytes( spatialBuffer.getBuffer(), 0, count );

		// Block offsets are the counted streams' positions when a block starts; a block's length
		// is the count difference when it closes.
		long blockSpatialOffset = modelSpatialOutput.getCount();
		long blockAttributesOffset = modelAttributesOutput.getCount();
		int blockObjectCount = 0;
		SpatialBounds blockBounds = new SpatialBounds();
		ModelIterator iterator = dataSet.getModelContent( modelDefinition.getId() );
		Model objectContainer;
		// Loops until the iterator returns null or the monitor asks to cancel. Cancellation is
		// also checked every 10000 objects; the break there leaves only the inner loop, and the
		// outer condition then stops.
		while ( ( progressMonitor == null ) || !progressMonitor.shouldCancel() ) {
			objectContainer = iterator.nextBlock();
			if ( objectContainer == null ) break;
			for ( int i = 0; i < objectContainer.getObjectCount(); i++ ) {
				SpatialInformationObject object = objectContainer.getObject( i );
				ObjectWriter.writeObject( version, streamSpatialOutput, spatialBuffer, streamAttributesOutput, attributesBuffer,
					modelDefinition, attributeSets, object, write2D, write3D );
				objectCount++;
				blockObjectCount++;
				if ( object.getSpatialObject() != null ) blockBounds.add( object.getSpatialObject().getBounds() );
				// Example: with blockSize 1000, blocks close after objects 1000, 2000 and so on.
				// blockId is the list size at that moment.
				if ( blockObjectCount == blockSize ) {
					int blockId = blocks.size();
					count = (int) ( modelSpatialOutput.getCount() - blockSpatialOffset );
					int blockAttributesLength = (int) ( modelAttributesOutput.getCount() - blockAttributesOffset );
					blocks.add( new BlockDefinition(
						blockId, blockSpatialOffset, blockAttributesOffset, count, blockAttributesLength, blockObjectCount, blockBounds ) );
					modelBounds.add( blockBounds );
					blockSpatialOffset = modelSpatialOutput.getCount();
					blockAttributesOffset = modelAttributesOutput.getCount();
					blockObjectCount = 0;
					blockBounds = new SpatialBounds();
				}
				if ( ( objectCount % 10000L ) == 0 ) {
					Message.print( "ModelWriter", "Written " + objectCount + " objects" );
					if ( progressMonitor != null ) progressMonitor.setMessage(
						"Written " + objectCount + " objects" );
					if ( ( progressMonitor != null ) && progressMonitor.shouldCancel() )
						break;
				}
			}
		}
		iterator.close();
		if ( progressMonitor != null ) progressMonitor.setMessage( "Written " + objectCount + " objects" );

		// Closes the last partial block, if any. Example: 2500 objects with blockSize 1000 leave a
		// final block of 500.
		if ( blockObjectCount > 0 ) {
			int blockId = blocks.size();
			count = (int) ( modelSpatialOutput.getCount() - blockSpatialOffset );
			int blockAttributesLength = (int) ( modelAttributesOutput.getCount() - blockAttributesOffset );
			blocks.add( new BlockDefinition(
				blockId, blockSpatialOffset, blockAttributesOffset, count, blockAttributesLength, blockObjectCount, blockBounds ) );
			modelBounds.add( blockBounds );
		}
		// Ceiling of objectCount / blockSize. Example: 2500 objects with blockSize 1000 give 3,
		// and 0 objects give 0.
		int expectedBlockCount =
			( objectCount == 0 ) ?
			0 : (int) ( ( ( objectCount - 1L ) / (long) blockSize ) + 1L );
		// Compares against the whole list size, so blocks must be empty when this method starts or
		// this check throws.
		if ( blocks.size() != expectedBlockCount )
			throw new RuntimeException(
				"" + "ModelWriter : Block count mismatch " + blocks.size() + " <> " +
				expectedBlockCount + " (" + objectCount + " objects written, blocksize " +
				blockSize + ")" );
		return objectCount;
	}

	/** Prevent creation. */
	private ModelWriter() {
	}
}
