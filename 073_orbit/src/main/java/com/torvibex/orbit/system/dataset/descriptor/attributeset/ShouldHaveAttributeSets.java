/*
 * Applies the ShouldHaveAttributeSets flag to attribute sets of model definitions, and records it,
 * using a DataKey tree of ModelId children. Each ModelId holds AttributeSetName children, and each
 * of those carries a ShouldHaveAttributeSets value. run sets the flag on the named sets of
 * matching models, getProperties writes such a tree from the models, and offsetModelIds shifts the
 * stored ids in place. initialize must be called first, because the other methods read the tree it
 * stores.
 */
package com.torvibex.orbit.system.dataset.descriptor.attributeset;

import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.system.dataset.descriptor.ResourceOperation;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.MetaMappings;

/**
 * Class to set the ShouldHaveAttributeSets property.
 */

public final class ShouldHaveAttributeSets implements ResourceOperation
{
	/**
	 * Tree given to initialize, read by isModelOperation and run and rewritten by offsetModelIds.
	 */
	private DataKey properties ;
	private MetaMappings metaMappings ;
	
	public final String getName()
		{ return "ShouldHaveAttributeSets" ; }

	public final boolean acceptsName( String name )
		{ return Strings.equalsIgnoreCase( name, getName()) ; }

	public final void initialize( DataKey properties, MetaMappings metaMappings )
		{ this.properties = properties ; this.metaMappings = metaMappings ; }
	
	public final DataKey getAllProperties()
		{ return properties ; }
	/*
	 * (non-Javadoc)
	 * @see com.torvibex.orbit.system.dataset.descriptor.ResourceOperation#isDataSetOperation(com.torvibex.orbit.core.dataset.DataSetDescription)
	 */
	public final boolean isDataSetOperation( DataSetDescription dataSet )
	{
		// We are not an operation on the data set, only the models
		return false ;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.torvibex.orbit.system.dataset.descriptor.ResourceOperation#isModelOperation(com.torvibex.orbit.core.model.definition.ModelDefinition)
	 */
	public final boolean isModelOperation( ModelDefinition model )
	{
		// True when any ModelId value parses to the model's id. A non-numeric value makes
		// Long.parseLong throw instead of being skipped.
		DataKey [] modelKeys = properties.getChildren( "ModelId") ;
		for( int i = 0 ; i < modelKeys.length ; i++ )
		{
			DataKey key = modelKeys[i];
			long modelId = Long.parseLong( key.getValue()) ;
			if( Numbers.equalsLong( modelId, model.getId()))
				return true ;
		}
		return false ;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.torvibex.orbit.system.dataset.descriptor.ResourceOperation#run(com.torvibex.orbit.core.dataset.DataSetDescription, com.torvibex.orbit.core.model.definition.ModelDefinition [] )
	 */
	public final void run( DataSetDescription dataSet, ModelDefinition [] modelDescriptions ) throws Exception
	{
		DataKey [] modelKeys = properties.getChildren( "ModelId") ;
		for( int i = 0 ; i < modelKeys.length ; i++ )
		{
			DataKey modelKey = modelKeys[i];
			long modelId = Long.parseLong( modelKey.getValue()) ;
			
			// Unknown model ids are skipped silently, while a missing attribute set only logs a
			// warning and the loop goes on.
			ModelDefinition model = ModelDefinition.find( modelDescriptions, modelId ) ;
			if( model != null )
			{
				// Run over the attribute sets ..
				DataKey [] attribKeys = modelKey.getChildren( "AttributeSetName") ;
				for( int j = 0 ; j < attribKeys.length ; j++ )
				{
					DataKey attribKey = attribKeys[j];
					String name = attribKey.getValue() ;
					AttributeSetDefinition asDef = model.findAttributeSet( name ) ;
					if( asDef == null )
					{
						Message.printWarning(
							"ShouldHaveAttributeSets",
							"Attributeset '" + name + "' not found in model " + modelId ) ;
					}
					else
					{
						// A missing child defaults to "true". Any other text, for example "yes" or
						// "1", compares unequal to "true" and so sets the flag to false; the
						// comparison ignores case.
						String value = attribKey.getChildValue( "ShouldHaveAttributeSets", "true" ) ;
						boolean bShouldHave = Strings.equalsIgnoreCase( value, "true" ) ;
						asDef.setShouldHaveAttributeSets( bShouldHave ) ;
					}
				}
			}
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.torvibex.orbit.system.dataset.descriptor.ResourceOperation#getProperties(com.torvibex.orbit.core.dataset.DataSetDescription, com.torvibex.orbit.core.model.definition.ModelDefinition [] )
	 */
	public final DataKey [] getProperties( DataSetDescription dataSet, ModelDefinition [] models )
	{
		DataKey props = new DataKey( getName(), "" ) ;
		for( int i = 0 ; i < models.length ; i++ )
		{
			ModelDefinition model = models[i];
			DataKey modelKey = new DataKey( "ModelId", model.getId() + "" ) ;
			for( int j = 0 ; j < model.getAttributeSetCount() ; j++ )
			{
				AttributeSetDefinition asDef = model.getAttributeSet( j ) ;
				boolean bShouldHave = asDef.getShouldHaveAttributeSets() ;
				// Only sets whose flag is false are written, so the value stored is always
				// "false". Sets left out read back as true in run through the "true" default,
				// which keeps the round trip consistent.
				if( !bShouldHave )
				{
					DataKey asKey = modelKey.addChild(
						new DataKey( "AttributeSetName", asDef.getName())) ;
						
					asKey.addChild( new DataKey(
						"ShouldHaveAttributeSets",
						"" + asDef.getShouldHaveAttributeSets())) ;
				}
			}
			if( modelKey.getChildCount() > 0 )
				props.addChild( modelKey ) ;
		}
		
		// Returns null rather than an empty array when every set has the flag true, so callers
		// must test for null.
		if( props.getChildCount() == 0 )
			return null ;
		else
			return new DataKey [] { props } ;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.torvibex.orbit.system.dataset.descriptor.ResourceOperation#offsetModelIds(long)
	 */
	public final void offsetModelIds( long offset )
	{
		// The offset is applied to the stored ids in place and written back as decimal text. A
		// second call shifts them again.
		DataKey [] modelKeys = properties.getChildren( "ModelId") ;
		for( int i = 0 ; i < modelKeys.length ; i++ )
		{
			DataKey key = modelKeys[i];
			long modelId = Long.parseLong( key.getValue()) ;
			modelId = ModelDefinition.offsetModelId( modelId, offset ) ;
			String modelIdStr = modelId + "" ;
			key.setValue( modelIdStr ) ;
		}
	}
}
