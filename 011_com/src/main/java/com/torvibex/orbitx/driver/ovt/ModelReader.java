/*
 * Decodes a model definition in the layout ModelWriter produces: id, name, description, spatial
 * object type, geometry and coordinate class name, then the attribute sets, each holding its
 * attributes. The version passed in selects the id width: a long from version 2, a short widened
 * to long before.
 */
package com.torvibex.orbitx.driver.ovt;

import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.tool.Classes;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.itemio.ItemInput;

/**
 * Helper class to read model definitions.
 * 
 */
final class ModelReader {
	/** Read an attribute set. */
	private static AttributeSetDefinition readAttributeSet( int version, ItemInput input ) throws Exception {
		long id;
		if ( version >= 2 )
			id = input.readLong();
		else
			id = Numbers.intToLong( input.readShort() );
		String name = input.readString();
		AttributeSetDefinition set = new AttributeSetDefinition( id, name );
		set.setDescription( input.readString() );
		// Each attribute is stored as name, description and type, and attributes are added in
		// stored order.
		int attributeCount = input.readInt();
		for ( int i = 0; i < attributeCount; i++ ) {
			String attributeName = input.readString();
			String description = input.readString();
			int type = input.readInt();
			AttributeDefinition attribute = new AttributeDefinition(
				attributeName, description, type, null );
			set.add( attribute );
		}
		return set;
	}

	/** Read a model. */
	static ModelDefinition readModel( int version, ItemInput input ) throws Exception {
		long id;
		if ( version >= 2 )
			id = input.readLong();
		else
			id = Numbers.intToLong( input.readShort() );
		String name = input.readString();
		String description = input.readString();
		int spatialObjectType = input.readInt();
		int spatialGeometry = input.readInt();
		String coordinateClassName = input.readString();
		// The stored name, written by ModelWriter as a legacy class name, goes through
		// Classes.checkClassName before the coordinate model is looked up.
		CoordinateModel coordinateModel =
			CoordinateModel.getInstanceForClass( Classes.checkClassName( coordinateClassName ) );
		ModelDefinition model =
			new ModelDefinition( id, name, coordinateModel, spatialObjectType, spatialGeometry );
		model.setDescription( description );
		int setCount = input.readInt();
		// Attribute sets follow in stored order, each read with the same version.
		for ( int i = 0; i < setCount; i++ ) {
			AttributeSetDefinition set = readAttributeSet( version, input );
			model.addAttributeSet( set );
		}
		return model;
	}

	/** Prevent creation. */
	private ModelReader() {
	}
}
