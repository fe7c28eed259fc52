package com.torvibex.orbit.system.dataset.driver;

import com.torvibex.tool.Types;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;
import com.torvibex.tool.dataobject.standard.PropertiesDataObject;
import com.torvibex.tool.pattern.Pattern;

import java.util.Properties;

/**
 * Description of a resource driver : driver class name, description,
 * company, version, driver properties and supported resource formats.
 */
public final class ResourceDriverInfo
  implements I_DataObject
{
  // STATIC CONSTANTS

  /**
   * Property saying that a format supports auto read resource.
   */
  public static final String SUPPORTS_AUTO_READ = "SupportsAutoRead";

  // PROPERTY DEFINITIONS

  private static final DataPropertyDefinition CLASS_NAME_PROPERTY=
    new DataPropertyDefinition("ClassName","c","9",false);
  private static final DataPropertyDefinition DESCRIPTION_PROPERTY=
    new DataPropertyDefinition("Description","d","9",false);
  private static final DataPropertyDefinition COMPANY_PROPERTY=
    new DataPropertyDefinition("Company","o","9",false);
  private static final DataPropertyDefinition VERSION_PROPERTY=
    new DataPropertyDefinition("Version","v","9",false);
  private static final DataPropertyDefinition DRIVER_PROPERTIES_PROPERTY=
    new DataPropertyDefinition("DriverProperties","p","9",false);
  /**
   * Formats are handled as an array through setObjects/getObjects below, unlike the single
   * string-valued definitions above.
   */
  private static final DataPropertyDefinition FORMAT_PROPERTY=
    new DataPropertyDefinition("Format","f",ResourceFormat.class.getName(),true);

  /**
   * Each definition listed here must also be handled in getPropertyValue and setPropertyValue,
   * which throw PropertyNotFoundException for any definition they do not recognise.
   */
  private static final DataPropertyDefinition[] PROPERTY_DEFINITIONS=
  {
    CLASS_NAME_PROPERTY,
    DESCRIPTION_PROPERTY,
    COMPANY_PROPERTY,
    VERSION_PROPERTY,
    DRIVER_PROPERTIES_PROPERTY,
    FORMAT_PROPERTY
  };


  // Instance Variables

  private String   className;
  private String   description;
  private String   company;
  private String   version;
  private Properties driverProperties;
  private ResourceFormat[] formats;

  // CONSTRUCTORS

  /** Create a new resource driver description.
   * @param className the full name of the class implementing ResourceDriver
   * @param description the driver description
   * @param company the driver company
   * @param version the driver version
   * @param driverProperties the driver properties
   * @param formats the resource formats supported by the driver
   * @throws IllegalArgumentException if any argument is null
   */
  public ResourceDriverInfo
    (String className,
     String description,
     String company,
     String version,
     Properties driverProperties,
     ResourceFormat[] formats)
  {
    // Only null is rejected. Empty strings and a zero-length formats array are accepted, and with
    // zero formats findFormat returns null and isImageDriver returns false.
    if (className==null) {
      throw new IllegalArgumentException("ResourceDriverInfo : "+
        "Cannot accept a null driver classname");
    }
    if (description==null) {
      throw new IllegalArgumentException("ResourceDriverInfo : "+
        "Cannot accept a null driver description");
    }
    if (company==null) {
      throw new IllegalArgumentException("ResourceDriverInfo : "+
        "Cannot accept a null driver company");
    }
    if (version==null) {
      throw new IllegalArgumentException("ResourceDriverInfo : "+
        "Cannot accept a null driver version");
    }
    if (driverProperties==null) {
      throw new IllegalArgumentException("ResourceDriverInfo : "+
        "Cannot accept null driver properties");
    }
    if (formats==null) {
      throw new IllegalArgumentException("ResourceDriverInfo : "+
        "Cannot accept null formats for resource driver");
    }

    this.className = className;
    this.description = description;
    this.company = company;
    this.version = version;
    // driverProperties and formats are stored by reference, not copied, so later changes by the
    // caller show through getDriverProperties, getFormats and the format lookups.
    this.driverProperties = driverProperties;
    this.formats = formats;
  }

  /** Create a new resource driver description with empty driver properties.
   * @param className the full name of the class implementing ResourceDriver
   * @param description the driver description
   * @param company the driver company
   * @param version the driver version
   * @param formats the resource formats supported by the driver
   */
  public ResourceDriverInfo
    (String className,
     String description,
     String company,
     String version,
     ResourceFormat[] formats)
  {
    // Each call creates its own new Properties, so instances built through this constructor never
    // share driver properties.
    this(className,description,company,version,new Properties(),formats);
  }

  // DEFINING DATA PROPERTIES METHODS

  /**
   * For DataInitializer
   */
  public ResourceDriverInfo(I_DataObjectInitializer initializer) throws Exception
  {
    // Fields are filled only by the setPropertyValue calls made by the initializer. None of the
    // null checks of the other constructors run, so any field the initializer does not set stays
    // null.
    initializer.setPropertyValues(this);
  }


  /** Get the property definitions of this data object
   * @return the property definitions
   */
  public final DataPropertyDefinitionList getPropertyDefinitions()
  {
    // A new list object is built on each call over the shared static definitions array.
    return new DataPropertyDefinitionList(0,PROPERTY_DEFINITIONS,null,null);
  }
  /** Pass the value of a property to the setter
   * @param property property definition
   * @param setter receiver of the property value
   */
  public final void getPropertyValue
    (DataPropertyDefinition property, I_PropertyValueSetter setter)
    throws PropertyNotFoundException
  {
    // Matching uses reference equality, so only the static definition objects of this class are
    // recognised, not equal copies of them.
    if (property==CLASS_NAME_PROPERTY) {
      setter.setString(this.className);
    } else if (property==DESCRIPTION_PROPERTY) {
      setter.setString(this.description);
    } else if (property==COMPANY_PROPERTY) {
      setter.setString(this.company);
    } else if (property==VERSION_PROPERTY) {
      setter.setString(this.version);
    } else if (property==DRIVER_PROPERTIES_PROPERTY) {
      // The properties are wrapped in a new PropertiesDataObject on each call. setPropertyValue
      // expects that same type back.
      setter.setObject(new PropertiesDataObject(this.driverProperties));
    } else if (property==FORMAT_PROPERTY) {
      // The array itself is passed, not a copy.
      setter.setObjects(this.formats);
    } else {
      throw new PropertyNotFoundException(property);
    }
  }
  /** Set the value of a property
   * @param property property definition
   * @param getter source of the property value
   */
  public final void setPropertyValue
    (DataPropertyDefinition property, I_PropertyValueGetter getter)
    throws PropertyNotFoundException, InvalidPropertyValueException
  {
    if (property==CLASS_NAME_PROPERTY) {
      this.className = getter.getString();
    } else if (property==DESCRIPTION_PROPERTY) {
      this.description = getter.getString();
    } else if (property==COMPANY_PROPERTY) {
      this.company = getter.getString();
    } else if (property==VERSION_PROPERTY) {
      this.version = getter.getString();
    } else if (property==DRIVER_PROPERTIES_PROPERTY) {
      // The value is cast to PropertiesDataObject, so any other object type throws
      // ClassCastException.
      this.driverProperties = PropertiesDataObject.getPropertiesOf
        ((PropertiesDataObject)getter.getObject());
    } else if (property==FORMAT_PROPERTY) {
      // The target array is sized from getter.getCount().
      this.formats = Types.getTypedArray
        (getter.getObjects(),new ResourceFormat[getter.getCount()]);
    } else {
      throw new PropertyNotFoundException(property);
    }
  }

  // PROPERTY ACCESS METHODS

  /** Return the className
   * @return the className
   */
  public final String getClassName() { return this.className; }

  /** Return the driver description
   * @return description
   */
  public final String getDescription() { return this.description; }

  /** Return the driver company
   * @return the company
   */
  public final String getCompany() { return this.company; }

  /** Return the driver version
   * @return the  version
   */
  public final String getVersion() { return this.version; }

  /** Return the driver properties
   * @return the driverProperties
   */
  public final Properties getDriverProperties() {
    // This is the stored instance, so changes made by a caller affect this description.
    return this.driverProperties;
  }

  /** Return the resource formats defined for this driver
   * @return the resource formats defined for this driver
   */
  public final ResourceFormat[] getFormats()
  {
    // This is the stored array, so replacing its elements changes the formats used by findFormat
    // and the quality methods.
    return this.formats;
  }

  /** Find the first ResourceFormat whose resource name pattern matches
   * the resource name
   * @param extendedResourceName
   * @return the ResourceFormat matching resourceName or null
   * if none is found
   */
  public final ResourceFormat findFormat(String extendedResourceName)
  {
    // The properties part is stripped first, so "roads.shp?x=1" is matched as "roads.shp".
    String resourceName=
      new ExtendedResourceName(extendedResourceName).getResourceName();

    // Formats are tried in array order and the first pattern match wins, even if a later format
    // has a higher quality. ResourceDriverManager.findBestDriver compares qualities instead.
    for (int i=0;i<this.formats.length;i++)
    {
      ResourceFormat format = this.formats[i];
      if (Pattern.matches(resourceName,format.getResourceNamePattern()))
        return (format);
    }

    return (null);
  }

  /** Return the quality of read operation for the resource format
   * of the driver.
   * @param extendedResourceName
   * @return the quality of read operation for the resource format
   * of the driver (0 if no format matches)
   */
  public final float getReadQuality(String extendedResourceName)
  {
    // A name that matches no format reports quality 0, the same as a matching format whose quality
    // is 0.
    ResourceFormat format = findFormat(extendedResourceName);
    if (format==null) {
      return (0);
    }
    return (format.getReadQuality());
  }

  /** Return true if quality of read operation for the resource format
   * is strictly positive
   * @param extendedResourceName
   * @return true if the resource can be read
   */
  public final boolean canRead(String extendedResourceName)
  {
    // Zero or negative quality both mean the resource cannot be read.
    if (getReadQuality(extendedResourceName)>0)
      return (true);
    else
      return (false);
  }

  /** Return the quality of write operation for the resource format
   * of the driver.
   * @param extendedResourceName
   * @return the quality of write operation for the resource format
   * of the driver (0 if no format matches)
   */
  public final float getWriteQuality(String extendedResourceName)
  {
    ResourceFormat format = findFormat(extendedResourceName);
    if (format==null) {
      return (0);
    }
    return (format.getWriteQuality());
  }

  /** Return true if quality of write operation for the resource format
   * is strictly positive
   * @param extendedResourceName
   * @return true if the resource can be written
   */
  public final boolean canWrite(String extendedResourceName)
  {
    // Zero or negative quality both mean the resource cannot be written.
    if (getWriteQuality(extendedResourceName)>0)
      return (true);
    else
      return (false);
  }

  /**
   * Check if the resource driver is an image resource driver.
   * @return <code>true</code> if and only if the driver has formats and all
   * of them are image formats according to
   * {@link com.torvibex.orbit.system.dataset.driver.ResourceFormat#isImageFormat()}.
   */
  public final boolean isImageDriver()
  {
    // Without this check, zero formats would return true, because the loop below would have
    // nothing to reject.
    if (formats.length==0) {
      return false;
    }

    // The loop stops at the first non-image format.
    for (int i=0;i<formats.length;i++) {
      if (!formats[i].isImageFormat()) {
        return false;
      }
    }

    return true;
  }
}
