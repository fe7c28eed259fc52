/*
 * Gathers the predefined attribute content types and the helpers that read and write the settings
 * kept in an attribute definition's content-type string. That string holds key-value pairs, which
 * are parsed into Properties on every read and written back whole on every change; setProperty,
 * defineProperty and hasProperty all go through getProperties and setProperties. getURL and
 * checkURL build link strings from those settings, from attribute values and from the dataset file
 * location, and the date helpers parse text with three shared formats.
 */
package com.torvibex.orbit.core.model.definition;

import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.tool.Strings;
import com.torvibex.tool.argument.PropertyLine;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.setting.MetaMappings;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

/**
 * An AttributeContentTypes manager
 */
public final class AttributeContentTypes
{
  /**
   * These names serve both as content types for the constants below and as property keys, such as
   * url-prefix and url-suffix read by getURL.
   */
  public static final String URL = "url";
  public static final String IMAGE_URL = "image-url";
  public static final String URL_PREFIX = "url-prefix";
  public static final String URL_SUFFIX = "url-suffix";
  public static final String ACTIVE_HYPERLINK = "active-hyperlink";
  public static final String ANNOTATIONS = "annotations";
  public static final String ACTIVE_ANNOTATIONS = "active-annotations";
  public static final String MAPPING_IMAGE = "mapping-image";
  public static final String ACTIVE_MAPPING_IMAGE = "active-mapping-image";
  public static final String BASE64_BINARY = "base64-binary";
  public static final String IMAGE = "image";
  public static final String IMAGE_JPEG = "image/jpeg";
  public static final String IMAGE_PNG = "image/png";
  public static final String DATE = "date";
  public static final String DATETIME = "datetime";
  public static final String TIME = "time";
  public static final String XML = "xml";
  /**
   * The eight types without a parent each root their own chain; every type declared further down
   * has a chain ending at string or boolean, so isInstanceOf treats image-url as url and string,
   * and the two active types as boolean.
   */
  public static final AttributeContentType _BOOLEAN = new AttributeContentType("boolean", null);
  public static final AttributeContentType _INT1 = new AttributeContentType("int1", null);
  public static final AttributeContentType _INT2 = new AttributeContentType("int2", null);
  public static final AttributeContentType _INT4 = new AttributeContentType("int4", null);
  public static final AttributeContentType _INT8 = new AttributeContentType("int8", null);
  public static final AttributeContentType _FLOAT4 = new AttributeContentType("float4", null);
  public static final AttributeContentType _FLOAT8 = new AttributeContentType("float8", null);
  public static final AttributeContentType _STRING = new AttributeContentType("string", null);
  public static final AttributeContentType _URL = new AttributeContentType(URL, _STRING);
  public static final AttributeContentType _IMAGE_URL = new AttributeContentType(IMAGE_URL, _URL);
  public static final AttributeContentType _URL_PREFIX = new AttributeContentType(URL_PREFIX, _STRING);
  public static final AttributeContentType _URL_SUFFIX = new AttributeContentType(URL_SUFFIX, _STRING);
  public static final AttributeContentType _ACTIVE_HYPERLINK = new AttributeContentType(ACTIVE_HYPERLINK, _STRING);
  public static final AttributeContentType _ANNOTATIONS = new AttributeContentType(ANNOTATIONS, _STRING);
  public static final AttributeContentType _ACTIVE_ANNOTATIONS = new AttributeContentType(ACTIVE_ANNOTATIONS, _BOOLEAN);
  public static final AttributeContentType _MAPPING_IMAGE = new AttributeContentType(MAPPING_IMAGE, _STRING);
  public static final AttributeContentType _ACTIVE_MAPPING_IMAGE = new AttributeContentType(ACTIVE_MAPPING_IMAGE, _BOOLEAN);
  public static final AttributeContentType _BASE64_BINARY = new AttributeContentType(BASE64_BINARY, _STRING);
  public static final AttributeContentType _IMAGE = new AttributeContentType(IMAGE, _BASE64_BINARY);
  public static final AttributeContentType _IMAGE_JPEG = new AttributeContentType(IMAGE_JPEG, _IMAGE);
  public static final AttributeContentType _IMAGE_PNG = new AttributeContentType(IMAGE_PNG, _IMAGE);
  public static final AttributeContentType _DATE = new AttributeContentType(DATE, _STRING);
  public static final AttributeContentType _DATETIME = new AttributeContentType(DATETIME, _STRING);
  public static final AttributeContentType _TIME = new AttributeContentType(TIME, _STRING);
  public static final AttributeContentType _XML = new AttributeContentType(XML, _STRING);

  // ------------------------------------------------------------------------
  // Properties
  // ------------------------------------------------------------------------
  public static final String URL_DATASETDIR_TAG = "<DATASETDIR>";
  
  /**
   * The getters and parse methods all use these shared instances; as public non-final fields they
   * can be replaced, which changes every later parse.
   */
  public static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy.MM.dd");
  public static SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm:ss");
  public static SimpleDateFormat DATETIME_FORMAT = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");

  // ------------------------------------------------------------------------
  // Property operations
  // ------------------------------------------------------------------------
  public static Properties getContentTypeProperties(String contentType) 
  {
    // A null content type yields empty Properties rather than null, so callers can query the
    // result directly.
    if (contentType == null) { return new Properties(); }
    // The string is read as key-value pairs, with '=' passed as the key-value separator and ';' as
    // the entry separator.
    return PropertyLine.read(contentType, "=", ";");
  }

  /**
   * Edits to the returned Properties leave the definition's string untouched until they are passed
   * to setProperties.
   */
  public static Properties getProperties(AttributeDefinition definition) 
  { 
    String contentType = definition.getContentType();
    if (contentType == null) { return new Properties(); }
    return PropertyLine.read(contentType, "=", ";");
  }
  
  public static void setProperties(AttributeDefinition definition, Properties properties) 
  {
    String contentType = PropertyLine.write(properties, "=", ";");
    if (contentType != null) {
     // A written form that is empty or only whitespace is stored as null, so a definition with no
     // settings has no content type and getProperty returns null at once.
     if (Strings.getLength(Strings.trim(contentType)) == 0) {
       contentType = null;
     }
    }
    definition.setContentType(contentType);
  }

  public static String getProperty(AttributeDefinition definition, String key)
  {
    if (definition.getContentType() == null) { return null; }
    Properties properties = getProperties(definition);
    return properties.getProperty(key, null);
  }
  
  public static void setProperty(AttributeDefinition definition, String key, String value)
  {
    // Each call reads, changes one key and writes back, rewriting the whole content-type string; a
    // null value removes the key.
    Properties properties = getProperties(definition);
    if (value != null) {
      properties.setProperty(key, value);
    } else {
      properties.remove(key);
    }
    setProperties(definition, properties);
  }

  public static void defineProperty(AttributeDefinition definition, String key, boolean enable)
  {
    // A flag is stored as the key with an empty value; hasProperty counts that non-null value as
    // present, and disabling removes the key.
    setProperty(definition, key, (enable) ? "" : null);
  }
  
  public static boolean hasProperty(AttributeDefinition definition, String key)
  {
    return (getProperty(definition, key) == null) ? false : true;
  }
  
  /**
   * Wraps the value of the attribute at definition_index, read with an empty default, in the
   * optional url-prefix and url-suffix settings. Each '[name]' placeholder is then replaced with
   * another attribute's value, first by its name and then by its user name. Prefix 'img/[code]_',
   * value '7', suffix '.png' and another attribute named code holding 'K9' give 'img/K9_7.png'.
   */
  public static String getURL(AttributeSetDefinition definition, int definition_index, String dataSetFileName, SpatialInformationObject object, AttributeSet attributes)
  {
    AttributeDefinition attribute_definition = definition.get(definition_index);
    String url_prefix = getProperty(attribute_definition, URL_PREFIX);
    if (url_prefix == null) { url_prefix = ""; }
    String url_suffix = getProperty(attribute_definition, URL_SUFFIX);
    if (url_suffix == null) { url_suffix = ""; }
    String url = url_prefix + attributes.getStringAt(object, definition, attribute_definition, definition_index, "") + url_suffix;
    for (int ii=0; ii < definition.size(); ++ii) {
      // The attribute at definition_index is skipped, so a placeholder naming it stays unless
      // another attribute carries the same name.
      if (ii == definition_index) continue;
      AttributeDefinition attribute = definition.get(ii);
      String value = attributes.getStringAt(object, definition, attribute, ii, "");
      String name = attribute.getName();
      if (name != null) {
        url = MetaMappings.replace(url, "[" + name + "]", value);
      }
      name = attribute.getUserName();
      if (name != null) {
        url = MetaMappings.replace(url, "[" + name + "]", value);
      }
    }
    // The dataset directory tag is replaced with the parent of the dataset file only when the tag
    // occurs and that file exists; otherwise the tag stays in the returned URL.
    if ((Strings.indexOf(url, URL_DATASETDIR_TAG) >= 0) && (FileSystem.exists(dataSetFileName))) {
      url = MetaMappings.replace(url, URL_DATASETDIR_TAG, FileSystem.getParentFile(dataSetFileName));
    }
    return url;
  }
  
  public static String checkURL(String url, String dataSetFileName, SpatialInformationObject object)
  {
    // Applies only the dataset-directory substitution of getURL to a URL already built; null
    // passes through as null.
    if (url == null) { return null; }
    if ((Strings.indexOf(url, URL_DATASETDIR_TAG) >= 0) && (FileSystem.exists(dataSetFileName))) {
      url = MetaMappings.replace(url, URL_DATASETDIR_TAG, FileSystem.getParentFile(dataSetFileName));
    }
    return url;
  }
  
  // ------------------------------------------------------------------------
  // Date/Time format
  // ------------------------------------------------------------------------
  public static SimpleDateFormat getDateFormat()     { return DATE_FORMAT;     }
  public static SimpleDateFormat getDateTimeFormat() { return DATETIME_FORMAT; }
  public static SimpleDateFormat getTimeFormat()     { return TIME_FORMAT;     }
  
  public static Date parseDate(String str) 
  { 
    // Null input and any parse failure both return null, so callers cannot tell the two apart;
    // parseDateTime and parseTime behave the same way.
    if (str == null) return null;
    try {
      return DATE_FORMAT.parse(str);
    } catch (Exception ex) {
      return null;
    }
  }
  
  public static Date parseDateTime(String str) 
  { 
    if (str == null) return null;
    try {
      return DATETIME_FORMAT.parse(str);
    } catch (Exception ex) {
      return null;
    }
  }
  
  public static Date parseTime(String str) 
  { 
    if (str == null) return null;
    try {
      return TIME_FORMAT.parse(str);
    } catch (Exception ex) {
      return null;
    }
  }

  // ------------------------------------------------------------------------
  // AttributeContentTypes Operations
  // ------------------------------------------------------------------------
  private AttributeContentTypes()
  {
  }
}
