/*
 * Applies function attributes to the attribute sets of model definitions, and records them, using
 * a DataKey property tree; a function attribute is one defined by an expression. The tree passed
 * to initialize has ModelId children, each holding AttributeSetName children whose AddAttribute
 * entries carry AttributeName, AttributeType, AttributeDescription and AttributeExpression values.
 * run reads this tree and adds the attributes to the matching models. getProperties builds a tree
 * of the same shape from the models, findAttribute and setAttribute read or edit single entries,
 * and offsetModelIds rewrites the stored ids in place. initialize must be called before any method
 * that reads the stored tree.
 */
package com.torvibex.orbit.system.dataset.descriptor.attribute;

import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.AttributeTypes;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.system.dataset.descriptor.ResourceOperation;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.MetaMappings;

public final class AddFunctionAttribute implements ResourceOperation
{
	/**
	 * Tree given to initialize, read by isModelOperation, run, findAttribute and setAttribute, and
	 * changed in place by offsetModelIds and setAttribute.
	 */
	private DataKey properties ;
	private MetaMappings metaMappings ;
	
	public final String getName()
		{ return "AddFunctionAttribute" ; }

	/**
	 * The match ignores case, so "addfunctionattribute" is accepted.
	 */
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
		// True as soon as any ModelId value parses to the model's id. A value that is not a
		// decimal long makes Long.parseLong throw NumberFormatException, so the whole call fails
		// rather than skipping that key.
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
			
			// A ModelId with no matching model in the array is skipped silently, whereas a missing
			// attribute set is reported as a warning below.
			ModelDefinition model = ModelDefinition.find( modelDescriptions, modelId ) ;
			if( model != null )
			{
				// Add the function attributes to the attribute sets ..
				DataKey [] attribKeys = modelKey.getChildren( "AttributeSetName") ;
				for( int j = 0 ; j < attribKeys.length ; j++ )
				{
					DataKey attribKey = attribKeys[j];
					String name = attribKey.getValue() ;
					AttributeSetDefinition asDef = model.findAttributeSet( name ) ;
					if( asDef == null )
					{
						// Only warns, then carries on with the remaining attribute sets of this
						// model.
						Message.printWarning(
							"AddFunctionAttribute",
							"Attributeset '" + name + "' not found in model " + modelId ) ;
					}
					else
					{
						DataKey [] addAttribKeys = attribKey.getChildren( "AddAttribute") ;
						for( int k = 0 ; k < addAttribKeys.length ; k++ )
						{
							DataKey addAttribKey = addAttribKeys[k];
							// Absent children read as empty strings, so an entry missing its name
							// or expression is dropped by the length check below.
							String attribName = addAttribKey.getChildValue( "AttributeName", "" ) ;
							String attribTypeStr = addAttribKey.getChildValue( "AttributeType", "" ) ;
							String attribDesc = addAttribKey.getChildValue( "AttributeDescription", "" ) ;
							String attribExpr = addAttribKey.getChildValue( "AttributeExpression", "" ) ;

							// Each entry has its own try, so a type that fails to parse or a
							// rejected addFunction is logged and the loop moves on to the next
							// entry.
							try
							{
								// Entries with an empty name or empty expression are skipped
								// without any message. The type string may be empty and is passed
								// to parseTypeDescription unchanged.
								if( Strings.getLength( attribName ) != 0 && Strings.getLength( attribExpr ) != 0 )
								{
									int attribType = AttributeTypes.parseTypeDescription( attribTypeStr ) ;
									AttributeDefinition attribDef = new AttributeDefinition( attribName, null, attribType, null ) ;
									// The description is set only when one is present, so an
									// absent key leaves the definition's default.
									if( Strings.getLength( attribDesc ) > 0 )
										attribDef.setDescription( attribDesc ) ;
									attribDef.setExpression( attribExpr ) ;
									asDef.addFunction( attribDef ) ;
								}
							}
							catch( Exception e )
							{
								Message.printError(
									"AddFunctionAttribute",
									e,
									"Error while adding function attribute '"
								+ 	attribName
								+	"', '" + attribTypeStr
								+	"', '" + attribExpr + "'") ;
							}
						}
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
		// Uses the same key names that run reads, with a single root named after the operation.
		DataKey props = new DataKey( getName(), "" ) ;
		for( int i = 0 ; i < models.length ; i++ )
		{
			ModelDefinition model = models[i];
			DataKey modelKey = new DataKey( "ModelId", model.getId() + "" ) ;
			for( int j = 0 ; j < model.getAttributeSetCount() ; j++ )
			{
				AttributeSetDefinition asDef = model.getAttributeSet( j ) ;
				AttributeDefinition [] funcDefs = asDef.getFunctionAttributes() ;
				// Sets without function attributes get no key, and the check after this loop drops
				// models left with no children, so only existing functions are listed.
				if( funcDefs.length != 0 )
				{
					DataKey asKey = modelKey.addChild(
						new DataKey( "AttributeSetName", asDef.getName())) ;
						
					for( int k = 0 ; k < funcDefs.length ; k++ )
					{
						AttributeDefinition funcDef = funcDefs[k];
						DataKey addAttKey = asKey.addChild( new DataKey( "AddAttribute", "" )) ;
						addAttKey.addChild( new DataKey( "AttributeName", funcDef.getName())) ;
						addAttKey.addChild( new DataKey( "AttributeType", funcDef.getTypeDescription())) ;
						String desc = funcDef.getDescription() ;
						// Written only when non-null and non-empty, matching run, which leaves the
						// description unset when this key is absent.
						if( desc != null && Strings.getLength( desc ) > 0 )
							addAttKey.addChild( new DataKey( "AttributeDescription", desc )) ;
						addAttKey.addChild( new DataKey( "AttributeExpression", funcDef.getExpression())) ;
					}
				}
			}
			if( modelKey.getChildCount() > 0 )
				props.addChild( modelKey ) ;
		}
		
		// With no function attributes anywhere this returns null instead of an empty array, so
		// callers must test for null.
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
		// Each stored id is shifted through ModelDefinition.offsetModelId and written back as
		// decimal text in the shared tree. Calling this twice applies the offset twice.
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

	/**
	 * Finds an attribute definition.
	 * 
	 * @param modelId The model id
	 * @param attribSetName The attribute set name
	 * @param attribName The attribute name
	 * @param requireExpr Flag that states that we require that the attribute definition is also defined with an expression.
	 * 
	 * @return The attribute definition, or null if it is not found.
	 */
	public final AttributeDefinition findAttribute(
		long modelId, 
		String attribSetName,
		String attribName,
		boolean requireExpr )
	{
		// Returns the first entry that matches, comparing the model id exactly and the set and
		// attribute names without regard to case. The result is a new AttributeDefinition built
		// from the stored strings, so changing it leaves the tree untouched.
		DataKey [] modelKeys = properties.getChildren( "ModelId") ;
		for( int i = 0 ; i < modelKeys.length ; i++ )
		{
			DataKey modelKey = modelKeys[i];
			long keyModelId = Long.parseLong( modelKey.getValue()) ;
			if( keyModelId == modelId )
			{
				// Found the model collection key, now scan for attribute
				DataKey [] attribKeys = modelKey.getChildren( "AttributeSetName") ;
				for( int j = 0 ; j < attribKeys.length ; j++ )
				{
					DataKey attribKey = attribKeys[j];
					String name = attribKey.getValue() ;
					
					if( Strings.equalsIgnoreCase( name, attribSetName ))
					{
						// Found the attribute set key, now scan for attribute..
						DataKey [] addAttribKeys = attribKey.getChildren( "AddAttribute") ;
						for( int k = 0 ; k < addAttribKeys.length ; k++ )
						{
							DataKey addAttribKey = addAttribKeys[k];
							String nameKey = addAttribKey.getChildValue( "AttributeName", "" ) ;
							if( Strings.equalsIgnoreCase( nameKey, attribName ))
							{
								// Found the attribute!
								String attribTypeStr = addAttribKey.getChildValue( "AttributeType", "" ) ;
								String attribDesc = addAttribKey.getChildValue( "AttributeDescription", "" ) ;
								String attribExpr = addAttribKey.getChildValue( "AttributeExpression", "" ) ;
								if( Strings.getLength( attribName ) != 0 )
								{
									// When requireExpr is true, an entry with an empty expression
									// is not returned and the search goes on to later entries.
									// When it is false, the entry is returned with an empty
									// expression.
									if( !requireExpr || Strings.getLength( attribExpr ) != 0 )
									{
										int attribType = AttributeTypes.parseTypeDescription( attribTypeStr ) ;
										// Uses the stored name's spelling, so the result keeps the
										// tree's casing rather than the caller's.
										AttributeDefinition attribDef = new AttributeDefinition( nameKey, null, attribType, null ) ;
										if( Strings.getLength( attribDesc ) > 0 )
											attribDef.setDescription( attribDesc ) ;
										attribDef.setExpression( attribExpr ) ;
										return attribDef ;
									}
								}
							}
						}
					}
				}
			}
		}
		return null ;
	}
	
	/**
	 * Sets the expression for an existing attribute.
	 * 
	 * @param modelId The model id
	 * @param attribSetName The attribute set name
	 * @param attribName The attribute name
	 * @param expression The new expression.
	 */
	public final void setAttribute(
		long modelId, 
		String attribSetName,
		String attribName,
		String expression )
	{
		// Follows the same path as findAttribute. If no entry matches, or the matching entry has
		// no AttributeExpression child, nothing changes and nothing is reported; no child is
		// added.
		DataKey [] modelKeys = properties.getChildren( "ModelId") ;
		for( int i = 0 ; i < modelKeys.length ; i++ )
		{
			DataKey modelKey = modelKeys[i];
			long keyModelId = Long.parseLong( modelKey.getValue()) ;
			if( keyModelId == modelId )
			{
				// Found the model collection key, now scan for attribute
				DataKey [] attribKeys = modelKey.getChildren( "AttributeSetName") ;
				for( int j = 0 ; j < attribKeys.length ; j++ )
				{
					DataKey attribKey = attribKeys[j];
					String name = attribKey.getValue() ;
					
					if( Strings.equalsIgnoreCase( name, attribSetName ))
					{
						// Found the attribute set key, now scan for attribute..
						DataKey [] addAttribKeys = attribKey.getChildren( "AddAttribute") ;
						for( int k = 0 ; k < addAttribKeys.length ; k++ )
						{
							DataKey addAttribKey = addAttribKeys[k];
							String nameKey = addAttribKey.getChildValue( "AttributeName", "" ) ;
							if( Strings.equalsIgnoreCase( nameKey, attribName ))
							{
								// Found the attribute!
								// Now find the 'AttributeExpression'
								DataKey [] children = addAttribKey.listChildren() ;
								for( int l = 0 ; l < children.length ; l++ )
								{
									name = children[l].getName() ;
									// This child name is compared with case, unlike the set and
									// attribute names above.
									if( name.equals( "AttributeExpression"))
									{
										// A null expression is stored as "", which run then treats
										// as having no expression, so it skips the entry.
										if( expression == null )
											expression = "" ;
										children[l].setValue( expression ) ;
										// Stops at the first match, so any later duplicate entry
										// keeps its old expression.
										return ;
									}
								}
							}
						}
					}
				}
			}
		}
	}
}
