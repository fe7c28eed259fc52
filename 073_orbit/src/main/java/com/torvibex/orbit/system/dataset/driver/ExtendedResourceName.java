package com.torvibex.orbit.system.dataset.driver;

import com.torvibex.tool.Strings;
import com.torvibex.tool.argument.PropertyLine;

import java.util.Properties;

/**
 * An extended resource name consists of :
 * - a resource name part (the path or filename of the resource)
 * - an optional properties part, following the '?' character, read and
 * written with {@link PropertyLine}.
 */
public final class ExtendedResourceName {
    /**
     * The separator between a resource name field and its properties field.
     */
    public static final String PROPERTIES_SEPARATOR="?";

    /**
     * Separators between the entries of the properties part.
     */
    public static final String PROPERTY_SEPARATORS =
            ";,&+";

    /**
     * Equality separator between entry names and entry values.
     */
    public static final String EQUALS_SEPARATORS ="=:";

    // Private fields

    /**
     * The extended resource name String, which can be accessed in getExtendedResourceName().
     */

    private String extendedResourceName;
    /**
     * The resource name, which can be accessed in getResourceName(),
     * deduced by removing the properties part from the extendedResourceName
     * if it exists.
     */
    private String resourceName;
    /**
     * The property list, which can be accessed in getAccessProperties(),
     * deduced by reading the properties part of the extendedResourceName
     * if it exists, or a new empty Properties.
     */
    private Properties accessProperties;

    /**
     * Build a new {@link ExtendedResourceName} object from the extendedResourceName
     * String, as built by {@link #createExtendedResourceName(String, Properties)}.
     *
     * @param extendedResourceName A resource name optionally followed by '?' and its access properties
     */
    public ExtendedResourceName(String extendedResourceName) {
        // The string is stored exactly as given, so getExtendedResourceName returns the original
        // text, not a rebuilt one.
        this.extendedResourceName = extendedResourceName;
        // A negative index means the name has no properties part.
        int propertiesStartIndex = Strings.indexOf(
                extendedResourceName, PROPERTIES_SEPARATOR);
        // For example, "data/roads.shp?mode=r" gives the resource name "data/roads.shp".
        this.resourceName = (propertiesStartIndex < 0)
                ? extendedResourceName
                : Strings.substring(extendedResourceName, 0, propertiesStartIndex);
        if (propertiesStartIndex >= 0) {
            // The +1 skips the '?' itself. A name ending in '?' passes an empty string to
            // PropertyLine.read.
            String propertiesString = Strings.substringFrom(extendedResourceName,
                    propertiesStartIndex + 1);
            // Entries may be separated by any of ";,&+", and keys are split from values by either
            // '=' or ':'.
            this.accessProperties= PropertyLine.read(propertiesString,
                    EQUALS_SEPARATORS, PROPERTY_SEPARATORS);
        } else {
            // A name without '?' gets an empty Properties rather than null, so getAccessProperties
            // never returns null after this constructor.
            this.accessProperties =  new Properties();
        }
    }

    // Public field getters

    /**
     * Return the full extended resource name String given to the
     * class constructor.
     *
     * @return The extended resource name
     */
    public final String getExtendedResourceName() {
        return this.extendedResourceName;
    }

    /**
     * Return the resource name which is the extendedResourceName without the
     * (optional) properties part.
     *
     * @return The resource name String (beginning of the extendedResourceName)
     */
    public final String getResourceName() {
        return this.resourceName;
    }


    /**
     * Return the properties of resource access, deduced from the optional
     * properties part of the extendedResourceName.
     *
     * @return The resource access properties as a Properties
     */
    public final Properties getAccessProperties() {
        // This is the held instance, not a copy, so changes made by a caller are seen by later
        // calls.
        return this.accessProperties;
    }

    // Other public methods

    /**
     * Build an extended resource name from the resourceName and the accessProperties.
     *
     * @param resourceName      The resource name (ex: a filename)
     * @param accessProperties The resource access properties as a Properties, may be null
     * @return The built extended resource name, that is the
     *         resourceName String + '?' + property line, or the resourceName alone
     *         if accessProperties is null.
     */
    public static String createExtendedResourceName(String resourceName,
                                                    Properties accessProperties) {
        // Null properties leave the name unchanged. An empty but non-null Properties still appends
        // '?' followed by whatever PropertyLine.write produces.
        String extendedResourceName = resourceName;
        if (accessProperties != null) {
            // Write the properties line
            extendedResourceName +=
                    PROPERTIES_SEPARATOR + PropertyLine.write(accessProperties,
                            Strings.charStringAt(EQUALS_SEPARATORS, 0),
                            Strings.charStringAt(PROPERTY_SEPARATORS, 0));
        }
        return extendedResourceName;
    }

}
