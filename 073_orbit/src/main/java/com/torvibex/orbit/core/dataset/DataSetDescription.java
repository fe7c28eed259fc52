package com.torvibex.orbit.core.dataset;

import com.torvibex.orbit.core.dataset.image.ImageType;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.spatial.SpatialImage;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.render.ScaleRange;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.dataset.descriptor.classification.ClassificationClasses;
import com.torvibex.orbit.system.dataset.descriptor.metadata.MetadataProperties;
import com.torvibex.tool.Strings;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;

/**
 * This class represents the general description of a data set.
 */
public final class DataSetDescription
	implements I_DataObject
{
	/* Spatial datatype */
	
	public static final String DATATYPE_POINTCLOUD = "PointCloud";
	public static final String DATATYPE_TIN3D      = "TIN3D";
	/**
	 * The 2D TIN datatype string is "TIN", not "TIN2D". hasCorrectDataType and getSpatialType test
	 * the same literal, so change all three together.
	 */
	public static final String DATATYPE_TIN2D      = "TIN";
	public static final String DATATYPE_DEM        = "DEM";
	public static final String DATATYPE_MESH       = "MESH";
	
	/**
	 * The this integer represents a 'point' dataset.
	 */
	public static final int POINT_DATASET = 10;
	
	/**
	 * The this integer represents an 'image' dataset.
	 */
	public static final int IMAGE_DATASET = 20;
	
	/**
	 * The this integer represents an 'area' dataset.
	 */
	public static final int AREA_DATASET = 30;
	
	/**
	 * The this integer represents a 'line' dataset.
	 */
	public static final int LINE_DATASET = 40;
	
	/**
	 * The this integer represents a 'hybrid' dataset.
	 */
	public static final int HYBRID_DATASET = 50;
	
	/**
	 * The this integer represents a dataset that contains
	 * no models.
	 */
	public static final int EMPTY_DATASET = 60;
	
	/**
	 * The this integer represents a 'point cloud' dataset.
	 */
	public static final int POINTCLOUD_DATASET = 70;
	
	/**
	 * The this integer represents a 'tin 3d' dataset.
	 */
	public static final int TIN3D_DATASET = 80;
	
	/**
	 * The this integer represents a 'tin 2d' dataset.
	 */
	public static final int TIN2D_DATASET = 90;
	
	/**
	 * The this integer represents a 'DEM' dataset.
	 */
	public static final int DEM_DATASET   = 100;
	
	/**
	 * The this integer represents a pseudo 'raster' dataset,
	 * an image dataset whose image type is a raster one.
	 */
	public static final int RASTER_DATASET   = 110;
	
	/**
	 * The this integer represents a 'MESH' dataset.
	 */
	public static final int MESH_DATASET   = 120;
	
	/* Static value definitions */
	
	private static final DataPropertyDefinition dataSetNameDefinition =
		new DataPropertyDefinition(
			"DataSetName",
			"dn",
			"9",
			false
		);
	
	private static final DataPropertyDefinition userNameDefinition =
		new DataPropertyDefinition(
			"UserName",
			"un",
			"9",
			false
		);
	
	private static final DataPropertyDefinition formatDefinition =
		new DataPropertyDefinition(
			"Format",
			"f",
			"9",
			false
		);
	
	private static final DataPropertyDefinition typeDefinition =
		new DataPropertyDefinition(
			"Type",
			"t",
			"9",
			false
		);
	
	private static final DataPropertyDefinition sizeDefinition =
		new DataPropertyDefinition(
			"Size",
			"s",
			"5",
			false
		);
	
	private static final DataPropertyDefinition scaleLimitsDefinition =
		new DataPropertyDefinition(
			"ScaleLimits",
			"sl",
			ScaleRange.class.getName(),
			false
		);
	
	private static final DataPropertyDefinition crsDefinition =
		new DataPropertyDefinition(
			"CRS",
			"cs",
			"9",
			false
		);
	
	private static final DataPropertyDefinition additionalCrsDefinition =
		new DataPropertyDefinition(
			"AdditionalCRS",
			"ac",
			"9",
			true
		);
	
	private static final DataPropertyDefinition usesRemoteResourcesDefinition =
		new DataPropertyDefinition(
			"UsesRemoteResources",
			"rr",
			"1",
			false
		);
	
	private static final DataPropertyDefinition tagsDefinition =
		new DataPropertyDefinition(
			"Tags",
			"ta",
			"9",
			false
		);
	
	private static final DataPropertyDefinition metadataDefinition =
		new DataPropertyDefinition(
			"Metadata",
			"md",
			MetadataProperties.class.getName(),
			false
		);
	
	private static final DataPropertyDefinition classificationClassesDefinition =
		new DataPropertyDefinition(
			"ClassificationClasses",
			"cc",
			ClassificationClasses.class.getName(),
			false
		);
	
	/**
	 * getPropertyValue and setPropertyValue match these exact instances by identity. A new
	 * property needs an entry here and a branch in both methods, or it is listed but raises
	 * PropertyNotFoundException.
	 */
	private static final DataPropertyDefinition[] propertyDefinitions =
	{
		dataSetNameDefinition,
		userNameDefinition,
		formatDefinition,
		typeDefinition,
		sizeDefinition,
		scaleLimitsDefinition,
		crsDefinition,
		additionalCrsDefinition,
		usesRemoteResourcesDefinition,
		tagsDefinition,
		metadataDefinition,
		classificationClassesDefinition
	};
	
	/* Property values */
	
	private String              dataSetName;
	private String              userName;
	private String              storageFormat;
	private String              dataType;
	private long                resourceSize;
	/**
	 * scaleLimits, metadataProperties and classificationClasses stay null until their lazy getter
	 * or setPropertyValue fills them. getPropertyValue passes such a null through unchanged.
	 */
	private ScaleRange          scaleLimits;
	private String              crs;
	private String[]            additionalCrs;
	private boolean             usesRemoteResources;
	private String              tags;
	private MetadataProperties  metadataProperties;
	private ClassificationClasses classificationClasses;
	
	/**
	 * Create a new DataSetDescription object.
	 * @param dataSetName Name of the dataset described by this object.
	 */
	public DataSetDescription(
		String dataSetName)
	{
		this.dataSetName = dataSetName;
	}
	
	/**
	 * Create a new data object.<br>
	 * See {@link com.torvibex.tool.dataobject.I_DataObjectFactory}.
	 */
	public static I_DataObject newDataObject(
		I_DataObjectInitializer initializer)
	{
		// The object starts with a null name. The initializer is expected to set DataSetName along
		// with the other stored properties.
		return initializer.setPropertyValues(new DataSetDescription(null));
	}
	
	/**
	 * Get all definitions for the properties of this object.<br>
	 * See {@link I_DataObject#getPropertyDefinitions()}.
	 */
	@Override
	public final DataPropertyDefinitionList getPropertyDefinitions()
	{
		// A new list is built on each call, but it wraps the shared static array rather than a
		// copy.
		return new DataPropertyDefinitionList(0, DataSetDescription.propertyDefinitions, null, null);
	}
	
	/**
	 * Get the value of a property of this object.<br>
	 * See {@link I_DataObject#getPropertyValue(com.torvibex.tool.dataobject.DataPropertyDefinition, I_PropertyValueSetter)}.
	 */
	@Override
	public final void getPropertyValue(
		DataPropertyDefinition definition,
		I_PropertyValueSetter  setter    )
	throws
		PropertyNotFoundException
	{
		// Definitions are compared with ==. A distinct definition with the same name and key does
		// not match and ends in PropertyNotFoundException.
		if(definition == DataSetDescription.dataSetNameDefinition)
		{
			setter.setString(this.dataSetName);
		}
		else
		if(definition == DataSetDescription.userNameDefinition)
		{
			setter.setString(this.userName);
		}
		else
		if(definition == DataSetDescription.formatDefinition)
		{
			setter.setString(this.storageFormat);
		}
		else
		if(definition == DataSetDescription.typeDefinition)
		{
			setter.setString(this.dataType);
		}
		else
		if(definition == DataSetDescription.sizeDefinition)
		{
			setter.setLong(this.resourceSize);
		}
		else
		if(definition == DataSetDescription.scaleLimitsDefinition)
		{
			setter.setObject(this.scaleLimits);
		}
		else
		if(definition == DataSetDescription.crsDefinition)
		{
			setter.setString(this.crs);
		}
		else
		if(definition == DataSetDescription.additionalCrsDefinition)
		{
			setter.setStrings(this.additionalCrs);
		}
		else
		if(definition == DataSetDescription.usesRemoteResourcesDefinition)
		{
			setter.setBoolean(this.usesRemoteResources);
		}
		else
		if(definition == DataSetDescription.tagsDefinition)
		{
			setter.setString(this.tags);
		}
		else
		if(definition == DataSetDescription.metadataDefinition)
		{
			setter.setObject(this.metadataProperties);
		}
		else
		if(definition == DataSetDescription.classificationClassesDefinition)
		{
			setter.setObject(this.classificationClasses);
		}
		else
		{
			throw new PropertyNotFoundException(definition);
		}
	}
	
	/**
	 * Set the value of a property of this object.<br>
	 * See {@link I_DataObject#setPropertyValue(com.torvibex.tool.dataobject.DataPropertyDefinition, I_PropertyValueGetter)}.
	 */
	@Override
	public final void setPropertyValue(
		DataPropertyDefinition definition,
		I_PropertyValueGetter  getter    )
	throws
		PropertyNotFoundException,
		InvalidPropertyValueException
	{
		if(definition == DataSetDescription.dataSetNameDefinition)
		{
			this.dataSetName = getter.getString();
		}
		else
		if(definition == DataSetDescription.userNameDefinition)
		{
			this.userName = getter.getString();
		}
		else
		if(definition == DataSetDescription.formatDefinition)
		{
			this.storageFormat = getter.getString();
		}
		else
		if(definition == DataSetDescription.typeDefinition)
		{
			this.dataType = getter.getString();
		}
		else
		if(definition == DataSetDescription.sizeDefinition)
		{
			this.resourceSize = getter.getLong();
		}
		else
		if(definition == DataSetDescription.scaleLimitsDefinition)
		{
			// A value of another class fails the cast with ClassCastException, not
			// InvalidPropertyValueException.
			this.scaleLimits = (ScaleRange)getter.getObject();
		}
		else
		if(definition == DataSetDescription.crsDefinition)
		{
			this.crs = getter.getString();
		}
		else
		if(definition == DataSetDescription.additionalCrsDefinition)
		{
			this.additionalCrs = getter.getStrings();
		}
		else
		if(definition == DataSetDescription.usesRemoteResourcesDefinition)
		{
			this.usesRemoteResources = getter.getBoolean();
		}
		else
		if(definition == DataSetDescription.tagsDefinition)
		{
			this.tags = getter.getString();
		}
		else
		if(definition == DataSetDescription.metadataDefinition)
		{
			this.metadataProperties = (MetadataProperties)getter.getObject();
		}
		else
		if(definition == DataSetDescription.classificationClassesDefinition)
		{
			this.classificationClasses = (ClassificationClasses)getter.getObject();
		}
		else
		{
			throw new PropertyNotFoundException(definition);
		}
	}
	
	/**
	 * Get the name of a dataset.
	 * The dataset name is a unique identifier for a dataset.
	 * @return The name.
	 */
	public final String getDataSetName()
	{
		return(this.dataSetName);
	}
	
	/**
	 * Set the name of a dataset.
	 * The dataset name is a unique identifier for a dataset.
	 * @param dataSetName The name.
	 */
	public final void setDataSetName(
		String dataSetName)
	{
		this.dataSetName = dataSetName;
	}
	
	/**
	 * Get the user name of a dataset.
	 * The user name allows a more readable format for identifying a dataset.
	 * @return The name. May be null.
	 */
	public final String getUserName()
	{
		return(this.userName);
	}
	
	/**
	 * Set the user name of a dataset.
	 * The user name allows a more readable format for identifying a dataset.
	 * @param userName The name. May be null.
	 */
	public final void setUserName(
		String userName)
	{
		this.userName = userName;
	}
	
	/**
	 * Indicate if the user name is the default name.
	 * See also {@link #getDefaultUserName(String)}.
	 * @return True if the user name is not null and equals the default user name
	 * derived from the dataset name.
	 */
	public final boolean hasDefaultUserName()
	{
		// A null user name never counts as the default, even when the default derived from the
		// name would also be null.
		if(this.userName == null)
		{
			return(false);
		}
		
		// For example, a dataset named "data/roads/main.shp" has the default user name "main", so
		// only userName "main" returns true.
		return(Strings.equals(this.userName,getDefaultUserName(this.dataSetName)));
	}
	
	/**
	 * Get the storage format of a dataset.
	 * This is the format that is used in the persistent storage of the dataset.
	 * @return The storage format. May be null.
	 */
	public final String getStorageFormat()
	{
		return(this.storageFormat);
	}
	
	/**
	 * Set the storage format of a dataset.
	 * This is the format that is used in the persistent storage of the dataset.
	 * @param storageFormat The format. May be null.
	 */
	public final void setStorageFormat(
		String storageFormat)
	{
		this.storageFormat = storageFormat;
	}
	
	/**
	 * Get the datatype of the dataset.
	 * For point cloud, the dataType is <code>DATATYPE_POINTCLOUD</code>.
	 * @return The data type. May be null.
	 */
	public final String getDataType()
	{
		return(this.dataType);
	}
	
	/**
	 * Set the datatype of the dataset.
	 * See {@link #getDataType()} for more information.
	 * @param dataType The data type. May be null.
	 */
	public final void setDataType(
		String dataType)
	{
		this.dataType = dataType;
	}
	
	/**
	 * Indicate if the datatype matches a string.
	 * @param dataType A datatype. May be null.
	 * @return True if the types match ignoring case; false if either is null.
	 */
	public final boolean hasDataType(
		String dataType)
	{
		// Both sides must be non-null; two null datatypes do not match.
		if(dataType == null)
		{
			return(false);
		}
		
		if(this.dataType == null)
		{
			return(false);
		}
		
		return(Strings.equalsIgnoreCase(dataType,this.dataType));
	}
	
	/**
	 * Get the resource size (in bytes) of a data resource.
	 * @return The size.
	 */
	public final long getResourceSize()
	{
		return(this.resourceSize);
	}
	
	/**
	 * Set the resource size (in bytes) of a data resource.
	 * @param resourceSize The size.
	 */
	public final void setResourceSize(
		long resourceSize)
	{
		this.resourceSize = resourceSize;
	}
	
	/**
	 * Get the scale limits of a dataset.
	 * If not yet defined, an unbounded scale range is created.
	 * @return The scale limits.
	 */
	public final ScaleRange getScaleLimits()
	{
		if(this.scaleLimits == null)
		{
			// The unbounded range is stored, so later calls return the same instance. After this
			// first call, getPropertyValue also no longer reports null.
			this.scaleLimits = new ScaleRange(null,null);
		}
		
		return(this.scaleLimits);
	}
	
	/**
	 * Get the CRS of a dataset.
	 * The CRS (Coordinate Reference System) is the definition of the coordinate
	 * system in which geometries of a dataset are defined.
	 * @return The CRS as a string, or null if not to be used.
	 */
	public final String getCRS()
	{
		return(this.crs);
	}
	
	/**
	 * Set the CRS of a dataset.
	 * The CRS (Coordinate Reference System) is the definition of the coordinate
	 * system in which geometries of a dataset are defined.
	 * @param crs The CRS as a string, or null if not to be used.
	 */
	public final void setCRS(
		String crs)
	{
		this.crs = crs;
	}
	
	/**
	 * Get the additional CRSs of a dataset.
	 * @return The additional CRSs as an array of strings, or null if there are none.
	 */
	public final String[] getAdditionalCRSs()
	{
		return(this.additionalCrs);
	}
	
	/**
	 * Set the additional CRSs of a dataset.
	 * @param additionalCrs The CRSs as an array of strings, or null if there are none.
	 */
	public final void setAdditionalCRSs(
		String[] additionalCrs)
	{
		this.additionalCrs = additionalCrs;
	}
	
	/**
	 * Indicate if a given CRS is among the defined CRSs of a dataset, primary and
	 * additional.
	 * @param crs The CRS to compare with.
	 * @return True if the given CRS matches one of the CRSs of the dataset (case ignored).
	 */
	public final boolean hasCRS(
		String crs)
	{
		if(crs == null)
		{
			return(false);
		}
		
		// The primary CRS is checked first, then each additional one, all ignoring case.
		if((this.crs != null) && Strings.equalsIgnoreCase(this.crs,crs))
		{
			return(true);
		}
		
		if(this.additionalCrs != null)
		{
			for(String additionalCRS : additionalCrs)
			{
				if(Strings.equalsIgnoreCase(crs,additionalCRS))
				{
					return(true);
				}
			}
		}
		
		return(false);
	}
	
	/**
	 * Indicate if a dataset uses remote resources, that is resources that are not
	 * part of the storage.
	 * @return True if the dataset uses remote resources.
	 */
	public final boolean getUsesRemoteResources()
	{
		return(this.usesRemoteResources);
	}
	
	/**
	 * Define whether a dataset uses remote resources, that is resources that are not
	 * part of the storage.
	 * @param usesRemoteResources True if the dataset uses remote resources.
	 */
	public final void setUsesRemoteResources(
		boolean usesRemoteResources)
	{
		this.usesRemoteResources = usesRemoteResources;
	}
	
	/**
	 * Get the tags of a dataset.
	 * @return The tags, may be null.
	 */
	public final String getTags()
	{
		return(this.tags);
	}
	
	/**
	 * Set the tags of a dataset.<br>
	 * See {@link #getTags()} for more details.
	 * @param tags The tags, or null.
	 */
	public final void setTags(
		String tags)
	{
		this.tags = tags;
	}
	
	/**
	 * Get the metadata properties of a dataset.
	 * If not yet defined, the value is automatically constructed as an
	 * empty <code>MetadataProperties</code> object.
	 * @return The metadata properties. (Never null.)
	 */
	public final MetadataProperties getMetadataProperties()
	{
		if(this.metadataProperties == null)
		{
			// Stored so that changes made through the returned object persist in this description.
			this.metadataProperties = new MetadataProperties();
		}
		
		return(this.metadataProperties);
	}
	
	/**
	 * Get the classification classes of a dataset.
	 * If not yet defined, the value is automatically constructed as an
	 * empty <code>ClassificationClasses</code> object.
	 * @return The classification classes properties. (Never null.)
	 */
	public final ClassificationClasses getClassificationClasses()
	{
		if(this.classificationClasses == null)
		{
			this.classificationClasses = new ClassificationClasses();
		}
		
		return(this.classificationClasses);
	}
	
	/**
	 * Indicate whether classification classes have been defined for this dataset.
	 * @return True if the dataset has classification classes defined.
	 */
	public final boolean hasClassificationClasses()
	{
		// Unlike getClassificationClasses, this creates nothing, so asking does not turn a null
		// field into an empty object.
		if(this.classificationClasses == null)
		{
			return(false);
		}
		
		// An object holding zero classes counts as having none.
		if(this.classificationClasses.getClassificationClasses().length > 0)
		{
			return(true);
		}
		
		return(false);
	}
	
	/**
	 * Construct a copy of this object.
	 * @return The copy.
	 */
	public final DataSetDescription copy()
	{
		DataSetDescription copy;
		
		copy = new DataSetDescription(this.dataSetName);
		
		copy.dataSetName   = this.dataSetName;
		copy.userName      = this.userName;
		copy.storageFormat = this.storageFormat;
		copy.dataType      = this.dataType;
		copy.resourceSize  = this.resourceSize;
		
		// Scale limits, metadata and classification classes are copied through their own copy()
		// calls. A null field stays null in the copy instead of being created.
		if(this.scaleLimits != null)
		{
			copy.scaleLimits = this.scaleLimits.copy();
		}
		
		copy.crs                = this.crs;
		// The additionalCrs array reference is shared. Replacing an element in one object's array
		// is visible in the other.
		copy.additionalCrs      = this.additionalCrs;
		copy.usesRemoteResources = this.usesRemoteResources;
		copy.tags               = this.tags;
		
		if(this.metadataProperties != null)
		{
			copy.metadataProperties = this.metadataProperties.copy();
		}
		
		if(this.classificationClasses != null)
		{
			copy.classificationClasses = this.classificationClasses.copy();
		}
		
		return(copy);
	}
	
	/**
	 * Construct a string description of this object.
	 * See {@link Object#toString()}.
	 * @return A string description of this object.
	 */
	@Override
	public final String toString()
	{
		return(
			"[DataSetDescription:dataSetName='"
			+this.dataSetName
			+"',userName='"
			+this.userName
			+"',dataType='"
			+this.dataType
			+"',crs='"
			+this.crs
			+"',usesRemoteResources="
			+this.usesRemoteResources
			+"',tags='"
			+this.tags
			+"']");
	}
	
	/**
	 * Get the default name for a dataset given a dataset path name.
	 * An example of default name for a user name that is of the form ".../somewhere/file.abc"
	 * is "file".
	 * @param dataSetName The name.
	 * @return The default name.
	 */
	public static String getDefaultUserName(
		String dataSetName)
	{
		String defaultName;
		int    index;
		
		defaultName = dataSetName;
		
		// Forward and back slashes are both stripped, then the last extension. For example,
		// "C:\maps/roads.v2.shp" becomes "roads.shp", then "roads.v2". "readme" stays "readme".
		if((index = Strings.lastIndexOf(dataSetName,"/")) >= 0)
		{
			defaultName = Strings.substringFrom(defaultName,index+1);
		}
		
		if((index = Strings.lastIndexOf(defaultName,"\\")) >= 0)
		{
			defaultName = Strings.substringFrom(defaultName,index+1);
		}
		
		// This runs only on the last path segment, so a dot in a directory name is never cut.
		if((index = Strings.lastIndexOf(defaultName,".")) >= 0)
		{
			defaultName = Strings.substring(defaultName,0,index);
		}
		
		return(defaultName);
	}
	
	/**
	 * Get the default storage format for a dataset given a dataset path name.
	 * An example of default storage format for a user name that is of the form ".../somewhere.abc"
	 * is "abc".
	 * @param dataSetName The name.
	 * @return The default storage format, or "" if the name has no extension.
	 */
	public static String getDefaultStorageFormat(
		String dataSetName)
	{
		String storageFormat;
		int    index;
		
		storageFormat = "";
		
		// The whole name is searched, not only the last segment. "roads.shp" gives "shp" and
		// "a.tar.gz" gives "gz".
		if((index = Strings.lastIndexOf(dataSetName,".")) >= 0)
		{
			storageFormat = Strings.substringFrom(dataSetName,index+1);
		}
		
		return(storageFormat);
	}
	
	/**
	 * Indicate whether the datatype has the correct datatype or not.
	 * @param dd The description to check.
	 * @return True if the datatype is one of the spatial datatypes.
	 */
	public static boolean hasCorrectDataType(DataSetDescription dd){
		// This must accept exactly the datatypes that getSpatialType maps directly. Anything else,
		// including null, returns false.
		String dataType;
		if ( (dataType = dd.getDataType()) == null){
			return false;
		}
		else if(Strings.equalsIgnoreCase(dataType,"PointCloud")){
			return true;
		}
		else if(Strings.equalsIgnoreCase(dataType,"TIN3D")){
			return true;
		}
		else if(Strings.equalsIgnoreCase(dataType,"TIN")){
			return true;
		}
		else if(Strings.equalsIgnoreCase(dataType,"DEM")){
			return true;
		}
		else if(Strings.equalsIgnoreCase(dataType,"MESH")){
			return true;
		}
		return false;
	}
	
	/**
	 * Get the spatial type of a dataset, given a dataset's description
	 * and model definitions. If not null, the dataset description's datatype is preferred.
	 * @param dd The description
	 * @param mds The model definitions.
	 * @return The spatial type.
	 */
	public static int getSpatialType(
		DataSetDescription  dd,
		ModelDefinition[]   mds)
	{
		String                dataType;
		ModelDefinition       md;
		Integer               i;
		ArrayList<Integer>    sts;
		
		// A recognised datatype overrides the models entirely. An unrecognised or null datatype
		// falls through to the model definitions.
		if(dd != null)
		{
			if((dataType = dd.getDataType()) != null)
			{
				if(Strings.equalsIgnoreCase(dataType,"PointCloud"))
				{
					return(POINTCLOUD_DATASET);
				}
				else
				if(Strings.equalsIgnoreCase(dataType,"TIN3D"))
				{
					return(TIN3D_DATASET);
				}
				else
				if(Strings.equalsIgnoreCase(dataType,"TIN"))
				{
					return(TIN2D_DATASET);
				}
				else
				if(Strings.equalsIgnoreCase(dataType,"DEM"))
				{
					return(DEM_DATASET);
				}
				else
				if(Strings.equalsIgnoreCase(dataType,"MESH"))
				{
					return(MESH_DATASET);
				}
			}
		}
		
		// This collects distinct spatial types, so several models of one kind still count as one
		// type.
		sts = new ArrayList<Integer>();
		
		if(mds != null)
		{
			for(int mi=0;mi<mds.length;mi++)
			{
				md = mds[mi];
				
				// Object type is checked first, then geometry (0 point, 1 line, 2 area).
				if(md.getSpatialObjectType() == SpatialPoint.TYPE)
				{
					i = new Integer(POINT_DATASET);
				}
				else
				if(md.getSpatialObjectType() == SpatialImage.TYPE)
				{
					i = new Integer(IMAGE_DATASET);
				}
				else
				if(md.getSpatialGeometry() == 0)
				{
					i = new Integer(POINT_DATASET);
				}
				else
				if(md.getSpatialGeometry() == 1)
				{
					i = new Integer(LINE_DATASET);
				}
				else
				if(md.getSpatialGeometry() == 2)
				{
					i = new Integer(AREA_DATASET);
				}
				else
				{
					// A model matching no branch aborts the whole computation. The I_DataSet
					// overload catches this and returns 0.
					throw new RuntimeException(
						"DataSetDescription : Unknown model type "
						+md.getSpatialObjectType()
						+", "
						+md.getSpatialGeometry());
				}
				
				if(!sts.contains(i))
				{
					sts.add(i);
				}
			}
		}
		
		// With no models or a null array the result is EMPTY_DATASET. For example, point and line
		// models give HYBRID_DATASET (50), and two area models give AREA_DATASET (30).
		if(sts.size() == 0)
		{
			return(EMPTY_DATASET);
		}
		else
		if(sts.size() > 1)
		{
			return(HYBRID_DATASET);
		}
		else
		{
			return(sts.get(0));
		}
	}
	
	/**
	 * Get the spatial type of a dataset.
	 * @param ds The dataset.
	 * @return The spatial type, or 0 if not defined.
	 */
	public static int getSpatialType(
		I_DataSet ds)
	{
		int spatialType;
		
		try
		{
			// 0 matches none of the spatial type constants. Callers can use it to tell a null,
			// closed or failing dataset from a real type.
			if(ds == null)
			{
				return(0);
			}
			
			if(ds.isClosed())
			{
				return(0);
			}
			
			spatialType = getSpatialType(ds.getDataSetDescription(), ds.getModelDefinitions());
			
			// Only image datasets are refined. When ImageType.getType reports 20, the result
			// becomes RASTER_DATASET.
			if(spatialType == IMAGE_DATASET)
			{
				if(ImageType.getType(ds) == 20)
				{
					spatialType = RASTER_DATASET;
				}
			}
			
			return(spatialType);
		}
		catch(Exception e)
		{
			Message.printError("DataSetDescription",e,"Error while get spatial type.");
			return(0);
		}
	}

}
