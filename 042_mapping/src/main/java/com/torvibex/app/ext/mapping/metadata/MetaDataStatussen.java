/*
 * Defines the fixed set of metadata status keys, each formed by appending a suffix to a shared
 * prefix, and maps them to an English default description, a translated display text and a display
 * color. getStatus builds a language key from the status and passes getDefaultDescription's text
 * as the default to Settings.getLanguage. getColorStatus does its own lookup and does not use the
 * text. Both lookups compare by string equality.
 */
package com.torvibex.app.ext.mapping.metadata;

import com.torvibex.tool.setting.Settings;

import java.awt.Color;

public final class MetaDataStatussen 
{
    // Prefix of the metadata status keys.
    public final static String METADATA_STATUS_PREFIX = "metadata_status_";

    // Metadata statussen
    public final static String METADATA_STATUS_IMPORTED = METADATA_STATUS_PREFIX +"imported";
    public final static String METADATA_STATUS_IN_PROCESS = METADATA_STATUS_PREFIX +"in_process";
    public final static String METADATA_STATUS_CONSOLIDATED = METADATA_STATUS_PREFIX +"consolidated";
    public final static String METADATA_STATUS_EXPORTED = METADATA_STATUS_PREFIX +"exported";
    public final static String METADATA_STATUS_ADDED = METADATA_STATUS_PREFIX +"added";
    /**
     * Each key is the prefix plus a suffix; for example METADATA_STATUS_PROCESSED is
     * "metadata_status_processed". The list below holds all eight keys in this order.
     */
    public final static String METADATA_STATUS_PROCESSED = METADATA_STATUS_PREFIX + "processed";
    public final static String METADATA_STATUS_DELIVERED = METADATA_STATUS_PREFIX + "delivered";
    public final static String METADATA_STATUS_TO_BE_CONSOLIDATED = METADATA_STATUS_PREFIX + "to_be_consolidated";

    /** List of metadata statussen.. */
    public final static String[] METADATA_STATUS_LIST = new String[]
    {
        METADATA_STATUS_IMPORTED, METADATA_STATUS_IN_PROCESS, METADATA_STATUS_CONSOLIDATED, METADATA_STATUS_EXPORTED, METADATA_STATUS_ADDED, METADATA_STATUS_PROCESSED,
                METADATA_STATUS_DELIVERED, METADATA_STATUS_TO_BE_CONSOLIDATED
    };

    /**
     * Gets the default description for a (given) metadata status.
     * 
     * @param metaDataTypeInput
     *            : metadata status.
     * @return : default description.
     */
    public static String getDefaultDescription(String  metaDataTypeInput)
    {
        // A null status yields an empty string, which getStatus then passes on as its default
        // text.
        if (metaDataTypeInput == null)
            return "";

        // Matching uses equals, so the input must be the full prefixed key:
        // "metadata_status_added" maps to "Added", while plain "added" falls through to the end.
        if (metaDataTypeInput.equals(METADATA_STATUS_IMPORTED))
            return "Imported";
        else if (metaDataTypeInput.equals(METADATA_STATUS_IN_PROCESS))
            return "In process";
        else if (metaDataTypeInput.equals(METADATA_STATUS_CONSOLIDATED))
            return "Consolidated";
        else if (metaDataTypeInput.equals(METADATA_STATUS_EXPORTED))
            return "Exported";
        else if (metaDataTypeInput.equals(METADATA_STATUS_ADDED))
            return "Added";
        else if (metaDataTypeInput.equals(METADATA_STATUS_PROCESSED))
            return "Processed";
        else if (metaDataTypeInput.equals(METADATA_STATUS_DELIVERED))
            return "Delivered";
        else if (metaDataTypeInput.equals(METADATA_STATUS_TO_BE_CONSOLIDATED))
            return "To be consolidated";

        // A non-null string that is not one of the eight keys gets the literal "default", unlike
        // null input, which gets an empty string.
        return "default";
    }

    /**
     * Gets the (translated) status text for a (given) metadata status.
     * 
     * @param metaDataTypeInput
     *            : metadata status.
     * @return : status.
     */
    public static String getStatus(String  metaDataTypeInput)
    {
        // Wraps the status in a language key, so METADATA_STATUS_DELIVERED gives
        // "ext_panorama.metadata_status_delivered.status". String concatenation turns a null
        // status into "ext_panorama.null.status".
        String stringValue = "ext_panorama." + metaDataTypeInput + ".status";
        String defaultValue = getDefaultDescription(metaDataTypeInput);
        return Settings.getLanguage(stringValue, defaultValue);
    }

    /**
     * Gets the color for a (given) status.
     * 
     * @param metaDataTypeInput
     *            : metadata status.
     * @return : color.
     */
    public static Color getColorStatus(String  metaDataTypeInput)
    {
        // Null input returns null rather than a color, so callers that paint with the result must
        // handle null.
        if (metaDataTypeInput == null)
            return null;

        // Several statuses share a color: imported and added are yellow, and consolidated and
        // exported are green. The color alone therefore does not identify a status.
        if (metaDataTypeInput.equals(METADATA_STATUS_IMPORTED)) return Color.YELLOW;
        else if (metaDataTypeInput.equals(METADATA_STATUS_IN_PROCESS)) return Color.RED;
        else if (metaDataTypeInput.equals(METADATA_STATUS_CONSOLIDATED)) return Color.GREEN;
        else if (metaDataTypeInput.equals(METADATA_STATUS_EXPORTED)) return Color.GREEN;
        else if (metaDataTypeInput.equals(METADATA_STATUS_ADDED)) return Color.YELLOW;
        else if (metaDataTypeInput.equals(METADATA_STATUS_PROCESSED)) return Color.GRAY;
        else if (metaDataTypeInput.equals(METADATA_STATUS_DELIVERED)) return Color.BLUE;
        else if (metaDataTypeInput.equals(METADATA_STATUS_TO_BE_CONSOLIDATED)) return Color.ORANGE;

        // An unknown status also yields null, the same as null input.
        return null;
    }
}
