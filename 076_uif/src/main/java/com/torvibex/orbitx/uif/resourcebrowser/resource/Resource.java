package com.torvibex.orbitx.uif.resourcebrowser.resource;

import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetLocation;
import com.torvibex.tool.Files;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

import java.io.File;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.Locale;

/**
 * Information on a resource, such as name, & size.
 */
public final class Resource
	implements I_DataObject
{
	/**
	 * Resource name
	 */
	private String name;

	/**
	 * Resource format.
	 */
	private String format;

	/**
	 * Resource type.
	 */
	private String type;
	
	/**
	 * Resource last modified date/time.
	 */
	private long lastModified = 0L;
	
	/**
	 * Resource size
	 */
	private long size = 0L;
	
	/**
	 * DataSet name that this resource references (needed to open the DataSet for the resource).
	 */
	private String dataSetName;
	
	/**
	 * Resource location.
	 */
	private ResourceLocation location;
	
	/**
	 * Resource existence for local files
	 */
	private boolean existant = true;
	/**
	 * Updates the existence, last modified date and size of a local resource.
	 * @param resource The resource to update
	 * @return  true if the resource has been updated, false if not
	 */
	public static boolean updateFilesystemProperties (Resource resource ){
		// Only LOCAL resources are checked, with dataSetName used as the file path; all other
		// types return false. Returns true if the existence flag, time or size changed. While the
		// file is missing, the old time and size are kept.
		boolean update = false;
		if (resource.getLocation().getType().equals("LOCAL")) {
			File f;
			boolean isExist;
			f = new File(resource.getDataSetName());
			isExist = f.exists();
			update |= resource.existant != isExist;
			resource.existant = isExist;
			if(resource.existant){
				update |= resource.lastModified != f.lastModified();
				resource.lastModified = f.lastModified();
				update |= resource.size != f.length();
				resource.size = f.length();
			}
		}
		return update;
	}
	/**
	 * Definition of the "Name" property.
	 */
	private static final DataPropertyDefinition nameDefinition = new DataPropertyDefinition("Name", "n", "9", false);
	
	/**
	 * Definition of the "Format" property.
	 */
	private static final DataPropertyDefinition formatDefinition = new DataPropertyDefinition("Format", "f", "9", false);
	
	/**
	 * Definition of the "Type" property.
	 */
	private static final DataPropertyDefinition typeDefinition = new DataPropertyDefinition("Type", "t", "9", false);
	
	/**
	 * Definition of the "Size" property.
	 */
	private static final DataPropertyDefinition sizeDefinition = new DataPropertyDefinition("Size", "s", "5", false);
	
	/**
	 * Definition of the "DataSetName" property.
	 */
	private static final DataPropertyDefinition dataSetNameDefinition = new DataPropertyDefinition("DataSetName", "d", "9", false);
	
	/**
	 * Definition of the "Location" property.
	 */
	private static final DataPropertyDefinition locationDefinition = new DataPropertyDefinition("Location", "l",
		ResourceLocation.class.getName(), false);

	/**
	 * The list of properties in the Resource class.
	 */
	private static final DataPropertyDefinition[] definitions = {
		nameDefinition,
		formatDefinition,
		typeDefinition,
		sizeDefinition,
		dataSetNameDefinition,
		locationDefinition
	};

	
	/**
	 * Constructor.
	 * @param name
	 * @param format
	 * @param type
	 * @param dataSetName
	 * @param location
	 */
	public Resource(String name, String format, String type,
		String dataSetName, ResourceLocation location) {
		// Every field must be non-null; size and lastModified start at 0.
		if (name == null) 	throw new RuntimeException("Resource : Resource name may not be null");
		if (format == null) throw new RuntimeException("Resource : Resource format may not be null");
		if (type == null) 	throw new RuntimeException("Resource : Resource type may not be null");
		if (dataSetName == null) throw new RuntimeException("Resource : Resource dataset name may not be null");
		if (location == null) throw new RuntimeException("Resource : Resource location may not be null");
		this.name = name;
		this.format = format;
		this.type = type;
		this.dataSetName = dataSetName;
		this.location = location;
		this.existant = true;
	}
	
	/** 
	 * Constructor for a local file.  The fileName should be a completely 
	 * qualified file name (e.g., /home/dir1/dir2/file.shp).
	 * @param fileName 
	 */
	public Resource(String fileName) {
		setFileName(fileName);
	}
	
	/**
	 * Constructor.
	 * @param description
	 * @param location
	 */
	private Resource(DataSetDescription description, DataSetLocation location) {
		// Uses the description's user name as the display name. Format and type are empty, and
		// size and lastModified stay 0, so describeLastModified gives "unknown".
		name = description.getUserName();
		format = "";
		type = "";
		dataSetName = description.getDataSetName();
		this.location = new ResourceLocation(location); 
	}

	/**
	 * Initializing constructor.
	 * @param initializer a data object initializer used to initialize the  data object properties.
	 * @throws Exception
	 */
	public Resource(I_DataObjectInitializer initializer)
		throws Exception
	{
		// Fields are filled through setPropertyValue. lastModified and existant are not
		// properties, so they keep their defaults.
		initializer.setPropertyValues(this);
	}

	
	/**
	 * Returns the list of available properties definitons in the resource.
	 * @return the list of properties definitions available in the resource.
	 */
	public final DataPropertyDefinitionList getPropertyDefinitions() {
		// lastModified and existant are not listed, so they are not carried through the
		// data-object properties.
		return new DataPropertyDefinitionList(0, definitions, dataSetNameDefinition, null);		
	}

	/**
	 * Gets the value of a resource property.
	 * @param definition the definition of the property to get.
	 * @param setter a value setter for the property.
	 * @throws PropertyNotFoundException
	 */
	public final void getPropertyValue(
		DataPropertyDefinition definition, I_PropertyValueSetter setter)
		throws PropertyNotFoundException
	{
		// Definitions are matched by identity, so only these static instances are recognised. Any
		// other definition throws PropertyNotFoundException.
		if (definition == nameDefinition) {
			setter.setString(name);
		}
		else if (definition == formatDefinition) {
			setter.setString(format);
		}
		else if (definition == typeDefinition) {
			setter.setString(type);
		}
		else if (definition == sizeDefinition) {
			setter.setLong(size);
		}
		else if (definition == dataSetNameDefinition) {
			setter.setString(dataSetName);
		}
		else if (definition == locationDefinition) {
			setter.setObject(location);
		}		
		else throw new PropertyNotFoundException(definition);
	}

	/**
	 * Sets the value of a resource property.
	 * @param definition the definition of the property to set.
	 * @param getter a value getter for the property.
	 * @throws PropertyNotFoundException
	 * @throws InvalidPropertyValueException
	 */
	public final void setPropertyValue(
		DataPropertyDefinition definition, I_PropertyValueGetter getter)
		throws PropertyNotFoundException, InvalidPropertyValueException
	{
			if (definition == nameDefinition) {
				name = getter.getString();
			}
			else if (definition == formatDefinition) {
				format = getter.getString();
			}
			else if (definition == typeDefinition) {
				type = getter.getString();
			}
			else if (definition == sizeDefinition) {
				size = getter.getLong();
			}
			else if (definition == dataSetNameDefinition) {
				dataSetName = getter.getString();
			}
			else if (definition == locationDefinition) {
				// A null location is rebuilt as LOCAL from dataSetName, so DataSetName must
				// already be set; new File(null) throws NullPointerException. Example:
				// "/data/roads.shp" gives name "roads.shp" and path "/data".
				location = (ResourceLocation) getter.getObject();
				if (location == null) {
					File f = new File(dataSetName);
					name = f.getName();
					String path = f.getParent();
					if (path == null) path = "";
					this.location = new 
						ResourceLocation("LOCAL", path, path);
				}
			}
			else 
				throw new PropertyNotFoundException(definition);
	}

	/**
	 * Returns the name of the resource.
	 * @return the name of the resource.
	 */
	public final String getName() {
		return name;
	}

	public final void setName(String name) {
		this.name = name;		
	}
	
	public final void setLastModified(long lastModified){
		this.lastModified = lastModified;
	}
	
	public final void setSize(long size){
		this.size = size;
	}
	
	public final void setExistant(boolean existant){
		this.existant = existant;
	}
	
	/**
	 * Returns the format of the resource.
	 * @return
	 */
	public final String getFormat() {
		return format;
	}
	
	/**
	 * Returns the type of the resource.
	 * @return
	 */
	public final String getType() {
		return type;
	}

	/**
	 * Returns the last modified date/time of the resource.
	 * @return
	 */
	public final long getLastModified() {
		return lastModified;
	}
	
	/**
	 * Return the last modified date/time of the resource in a nice format. 
	 * @param lastModified Last modified value as stored in the resource.
	 * @return
	 */
	public static String describeLastModified(long lastModified) {
		// 0 is the default for resources that are non-local or never read from disk.
		if (lastModified == 0) return "unknown";
		// Formatted as a short date and time in the default locale.
		Timestamp ts = new Timestamp(lastModified);
		return DateFormat.getDateTimeInstance(
			DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault()).format(ts);
	}
	
	/**
	 * Returns the size of the resource (in bytes).
	 * @return
	 */
	public final long getSize() {
		return size;
	}

	/**
	 * Returns the name of the resource dataset within its location.
	 * @return
	 */
	public final String getDataSetName() {
		return dataSetName;
	}
	
	public final void setDataSetName(String dataSetname){
		dataSetName = dataSetname;
	}

	/**
	 * Returns the location of the resource.
	 * @return
	 */
	public final ResourceLocation getLocation() {
		return location;
	}

	/**
	 * Returns if the resource point to an existing file
	 * @return true if the resource exists, false if it doesn't exist
	 */
	public final boolean isExistant(){
		return existant;
	}
	

	/** 
	 * Sets the file information for a local file, such as "/home/dir1/dir2/filename".
	 * @param fileName
	 */
	public final void setFileName(String fileName) {
		// Example: "/home/dir1/file.shp" gives name "file.shp", dataSetName equal to the full
		// string, and a LOCAL location with path "/home/dir1". A bare "file.shp" has no parent, so
		// the path is "". Ends by reading the file's existence, time and size.
		if (fileName == null) throw new RuntimeException("Resource : Resource local file name may not be null");
		File f = new File(fileName);
		String fileName2 = f.getName();
		String path = f.getParent();
		if (path == null) path = "";
		if (fileName2 == null) throw new RuntimeException("Resource : Resource local name may of '" + fileName + "' not be null");
		this.name = fileName2;
		this.format = Files.getExtension(name);
		this.type = "";
		this.dataSetName = fileName;	
		this.location = new ResourceLocation("LOCAL", path, "");
		updateFilesystemProperties(this);
	}

	/**
	 * Returns true if the specified resoruce is the same as this resource.
	 * @param resource the resource to compare.
	 * @return true if the resources are the same, false otherwise.
	 */
	public final boolean same(Resource resource) {
		// Identity is the location plus dataSetName, compared ignoring case. Name, format and size
		// are ignored. ResourceList relies on this for duplicate checks and removal.
		if (location.same(resource.getLocation()) == false) return false;
		return dataSetName.equalsIgnoreCase(resource.getDataSetName()); 
	}
	
	/** 
	 * Returns the full text description of the object.
	 */
	@Override
	public final String toString() {
		return 	"[Resource:" + 
				"name='" + name + "'," +
				"format='" + format + "'," +
				"type='" + type + "'," +
				"size=" + size + "," +
				"datasetname='" + dataSetName + "'," +
				"location=" + location + "]";

				
	}
	
	/**
	 * Static method to make a list of resources from a list of dataset descriptions.
	 * @param location
	 * @param descriptions
	 * @return
	 */
	public static Resource[] list(DataSetLocation location, DataSetDescription[] descriptions) {
		// A null array passes through as null; an empty array gives an empty array.
		if (descriptions == null) return null;
		Resource resources[] = new Resource[descriptions.length];
		for (int i = 0; i < descriptions.length; i++)
			resources[i] = new Resource(descriptions[i], location);
		return resources;	
	}

}
