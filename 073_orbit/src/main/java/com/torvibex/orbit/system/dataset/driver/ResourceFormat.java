/*
 * Describes one resource format and exposes its nine values through the generic I_DataObject
 * property interface: name, description, version, resource-name pattern, read and write quality,
 * file and database flags, and extra properties. A static table of DataPropertyDefinition objects
 * names each property. getPropertyValue and setPropertyValue dispatch on those exact instances to
 * read or write the matching field. A format is built either directly from all nine values or by
 * passing a fresh instance to an I_DataObjectInitializer. Plain getters then read the fields, and
 * isImageFormat derives a flag from the extra properties.
 */
package com.torvibex.orbit.system.dataset.driver;

import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;
import com.torvibex.tool.dataobject.standard.PropertiesDataObject;

import java.util.Properties;

/**
 * Definition of a format for resources.
 * 
 * <blockquote>
 * A "format" is the specification of all features and properties of a 
 * particular reading/writing capability applied to a resource. 
 * </blockquote>
 * 
 * <p>
 * 
 * <blockquote>
 * A "format" is mainly characterized by a name and an associated
 * "resource name pattern". Together, these two elements are used to identify
 * datasets of that format. 
 * </blockquote>
 * 
 */

public final class ResourceFormat
	implements I_DataObject
{


//=========
// PRIVATE
//=========

	private static final DataPropertyDefinition NAME_DEFINITION;
	private static final DataPropertyDefinition DESCRIPTION_DEFINITION;
	private static final DataPropertyDefinition VERSION_DEFINITION;
	private static final DataPropertyDefinition RESOURCE_NAME_PATTERN_DEFINITION;
	private static final DataPropertyDefinition READ_QUALITY_DEFINITION;
	private static final DataPropertyDefinition WRITE_QUALITY_DEFINITION;
	private static final DataPropertyDefinition FILE_BASED_DEFINITION;
	private static final DataPropertyDefinition DATABASE_BASED_DEFINITION;
	private static final DataPropertyDefinition PROPERTIES_DEFINITION;

	/**
	 * All nine definitions in a fixed order; getPropertyDefinitions hands out this array, so the
	 * order seen by generic callers is the order written in the static block.
	 */
	private static final DataPropertyDefinition[] PROPERTY_DEFINITIONS;


	/**
	 * The definitions are created once per class. get/setPropertyValue compare against them with
	 * ==, so callers must pass these very instances, normally obtained from
	 * getPropertyDefinitions.
	 */
	static
	{

		NAME_DEFINITION = new DataPropertyDefinition(
		"Name", "n", "9", false);

		DESCRIPTION_DEFINITION = new DataPropertyDefinition(
		"Description", "d", "9", false);

		VERSION_DEFINITION = new DataPropertyDefinition(
		"Version", "v", "9", false);

		RESOURCE_NAME_PATTERN_DEFINITION = new DataPropertyDefinition(
		"ResourceNamePattern", "rnp", "9", false);

		READ_QUALITY_DEFINITION = new DataPropertyDefinition(
		"ReadQuality", "rq", "6", false);

		WRITE_QUALITY_DEFINITION = new DataPropertyDefinition(
		"WriteQuality", "wq", "6", false);

		FILE_BASED_DEFINITION = new DataPropertyDefinition(
		"FileBased", "fb", "1", false);

		DATABASE_BASED_DEFINITION = new DataPropertyDefinition(
		"DataBaseBased", "db", "1", false);

		// The type given here is the class name of PropertiesDataObject, matching the wrapper that
		// getPropertyValue produces and setPropertyValue expects for the Properties field.
		PROPERTIES_DEFINITION = new DataPropertyDefinition(
		"Properties", "pr", PropertiesDataObject.class.getName(), false);


		PROPERTY_DEFINITIONS = new DataPropertyDefinition[]{
			NAME_DEFINITION,
			DESCRIPTION_DEFINITION,
			VERSION_DEFINITION,
			RESOURCE_NAME_PATTERN_DEFINITION,
			READ_QUALITY_DEFINITION,
			WRITE_QUALITY_DEFINITION,
			FILE_BASED_DEFINITION,
			DATABASE_BASED_DEFINITION,
			PROPERTIES_DEFINITION
		};

	}


	/**
	 * The fields have no explicit defaults. After the initializer constructor, any property it
	 * does not set stays null, 0.0f or false.
	 */
	private String name;
	private String description;
	private String version;
	private String resourceNamePattern;
	private float readQuality;
	private float writeQuality;
	private boolean fileBased;
	private boolean databaseBased;
	private Properties properties;


// PUBLIC _________________________________________________________________________________{{{1

//
// CONSTRUCTORS
//

/**
 * Creates a resource format.
 * 
 * @param name Name of format.
 * @param description Description of format.
 * @param version Version of format.
 * @param resourceNamePattern Pattern that defines which resources of this format
 * can be identified.
 * @param readQuality Quality of a reading service.
 * @param writeQuality Quality of a writing service.
 * @param fileBased Is this format file based ?
 * @param databaseBased Is this format database based ?
 * @param properties Properties of the format.
 */

public ResourceFormat( String name, String description, String version, 
	String resourceNamePattern, float readQuality, float writeQuality, 
	boolean fileBased, boolean databaseBased, Properties properties )
{
	// References are stored as given, so the Properties object is shared with the caller rather
	// than copied here.
	this.name = name;
	this.description = description;
	this.version = version;
	this.resourceNamePattern = resourceNamePattern;
	this.readQuality = readQuality;
	this.writeQuality = writeQuality;
	this.fileBased = fileBased;
	this.databaseBased = databaseBased;
	this.properties = properties;
}


/**
 * Creates a resource format.
 * 
 */

public ResourceFormat( I_DataObjectInitializer initializer )
	throws Exception
{
	// The whole state comes from the initializer, which receives this partly built object. Any
	// exception it throws aborts construction.
	initializer.setPropertyValues( this );
}


//
// I_DataObject METHODS
//

public final DataPropertyDefinitionList getPropertyDefinitions()
{
	// A new list object is built on every call around the same shared static array.
	return new DataPropertyDefinitionList( 0, PROPERTY_DEFINITIONS, null, null );
}

/**
 * Chooses the field by reference identity of pd. A definition that is equal in content but a
 * different instance falls through to PropertyNotFoundException.
 */
public final void getPropertyValue( DataPropertyDefinition pd, 	I_PropertyValueSetter setter )
	throws PropertyNotFoundException
{
	if( pd == NAME_DEFINITION )
	{
		setter.setString( name );
	}
	else
	if( pd == DESCRIPTION_DEFINITION )
	{
		setter.setString( description );
	}
	else
	if( pd == VERSION_DEFINITION )
	{
		setter.setString( version );
	}
	else
	if( pd == RESOURCE_NAME_PATTERN_DEFINITION )
	{
		setter.setString( resourceNamePattern );
	}
	else
	if( pd == READ_QUALITY_DEFINITION )
	{
		setter.setFloat( readQuality );
	}
	else
	if( pd == WRITE_QUALITY_DEFINITION )
	{
		setter.setFloat( writeQuality );
	}
	else
	if( pd == FILE_BASED_DEFINITION )
	{
		setter.setBoolean( fileBased );
	}
	else
	if( pd == DATABASE_BASED_DEFINITION )
	{
		setter.setBoolean( databaseBased );
	}
	else
	if( pd == PROPERTIES_DEFINITION )
	{
		// Each read wraps the current Properties in a new PropertiesDataObject rather than handing
		// out the raw object.
		setter.setObject( new PropertiesDataObject(properties) );
	}
	else
	{
		throw new PropertyNotFoundException(pd);
	}
}

/**
 * Mirror of getPropertyValue: the same identity dispatch, with each branch pulling a value of the
 * field's type from the getter.
 */
public final void setPropertyValue( DataPropertyDefinition pd, 	I_PropertyValueGetter getter )
	throws PropertyNotFoundException, InvalidPropertyValueException
{
	if( pd == NAME_DEFINITION )
	{
		name = getter.getString();
	}
	else
	if( pd == DESCRIPTION_DEFINITION )
	{
		description = getter.getString();
	}
	else
	if( pd == VERSION_DEFINITION )
	{
		version = getter.getString();
	}
	else
	if( pd == RESOURCE_NAME_PATTERN_DEFINITION )
	{
		resourceNamePattern = getter.getString();
	}
	else
	if( pd == READ_QUALITY_DEFINITION )
	{
		readQuality = getter.getFloat();
	}
	else
	if( pd == WRITE_QUALITY_DEFINITION )
	{
		writeQuality = getter.getFloat();
	}
	else
	if( pd == FILE_BASED_DEFINITION )
	{
		fileBased = getter.getBoolean();
	}
	else
	if( pd == DATABASE_BASED_DEFINITION )
	{
		databaseBased = getter.getBoolean();
	}
	else
	if( pd == PROPERTIES_DEFINITION )
	{
		// The getter must yield a PropertiesDataObject. Any other object fails with
		// ClassCastException, and null fails with NullPointerException before the field changes.
		properties = ((PropertiesDataObject)getter.getObject()).getProperties();
	}
	else
	{
		// Reached for any definition not in PROPERTY_DEFINITIONS; no field is changed.
		throw new PropertyNotFoundException(pd);
	}
}


//
// PUBLIC METHODS
//

/**
 * Format name.
 */

public final String getName()
{
	return name;
}

/**
 * Format description.
 */

public final String getDescription()
{
	return description;
}

/**
 * Format version.
 */

public final String getVersion()
{
	return version;
}

/**
 * Pattern defining the names of resources of this format.
 */

public final String getResourceNamePattern()
{
	return resourceNamePattern;
}

/**
 * Quality of read service.
 */

public final float getReadQuality()
{
	return readQuality;
}

/**
 * Quality of write service.
 */

public final float getWriteQuality()
{
	return writeQuality;
}

/**
 * Is the format file-based ?
 */

public final boolean isFileBased()
{
	return fileBased;
}

/**
 * Is the format database-based ?
 */

public final boolean isDatabaseBased()
{
	return databaseBased;
}

/**
 * Other properties of the format.
 */

public final Properties getProperties()
{
	// Returns the held reference, so changes made by the caller are seen by this format and by
	// isImageFormat.
	return properties;
}


//
// HELPER METHODS FOR READING FORMAT PROPERTIES
//

public final boolean isImageFormat()
{
	// The result depends only on the STORES_IMAGE_SPATIAL_OBJECTS key of the extra properties,
	// read through FormatProperties.getBoolean.
	return FormatProperties.getBoolean( properties, "STORES_IMAGE_SPATIAL_OBJECTS" );
}


// PUBLIC _________________________________________________________________________________}}}1


}
