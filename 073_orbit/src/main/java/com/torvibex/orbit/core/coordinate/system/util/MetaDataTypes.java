/*
 * Defines string keys for metadata item types plus helpers that classify them, fetch display names
 * and tooltips from the language settings, and check date strings. Every key shares the prefix,
 * which the name and tooltip lookups strip to form a fallback text. isDateCorrect checks the year,
 * month and day layout by hand before parsing with the shared date format, whose pattern also sets
 * the required length.
 */
package com.torvibex.orbit.core.coordinate.system.util;

import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.setting.Settings;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class MetaDataTypes {

    public static final String _METADATA_TYPE_PREFIX = "metadata_type_";

    public static final String METADATA_TYPE_JOB = "metadata_type_job";

    public static final String METADATA_TYPE_COMMENT = "metadata_type_comment";

    public static final String METADATA_TYPE_COPYRIGHT = "metadata_type_copyright";

    public static final String METADATA_TYPE_COPYRIGHT_URL = "metadata_type_copyright_url";

    public static final String METADATA_TYPE_COLLECTION_DATE = "metadata_type_collection_date";

    public static final String METADATA_TYPE_COLLECTION_DATE_STOP = "metadata_type_collection_date_stop";

    public static final String METADATA_TYPE_COLLECTION_VEHICLE = "metadata_type_collection_vehicle";

    public static final String METADATA_TYPE_COLLECTION_SYSTEM = "metadata_type_collection_system";

    public static final String METADATA_TYPE_COLLECTION_DRIVER = "metadata_type_collection_driver";

    public static final String METADATA_TYPE_COLLECTION_OPERATOR = "metadata_type_collection_operator";

    public static final String[] METADATA_TYPE_LIST = {
        METADATA_TYPE_JOB,
        METADATA_TYPE_COMMENT,
        METADATA_TYPE_COPYRIGHT,
        METADATA_TYPE_COPYRIGHT_URL,
        METADATA_TYPE_COLLECTION_DATE,
        METADATA_TYPE_COLLECTION_DATE_STOP,
        METADATA_TYPE_COLLECTION_VEHICLE,
        METADATA_TYPE_COLLECTION_SYSTEM,
        METADATA_TYPE_COLLECTION_DRIVER,
        METADATA_TYPE_COLLECTION_OPERATOR,};

    /**
     * Any type containing "collection_" counts, which covers the six collection constants in the
     * list.
     */
    public static boolean isCollectionItem(String type) {
        return type.contains("collection_");
    }

    public static boolean isCopyrightItem(String type) {
        return (type.equals(METADATA_TYPE_COPYRIGHT) || type.equals(METADATA_TYPE_COPYRIGHT_URL));
    }

    public static String getUserName(String type) {
        // For METADATA_TYPE_JOB the key is "ext_panorama.metadata_type_job.username" and the
        // fallback text is "job".
        String key = "ext_panorama." + type + ".username";
        String defaultValue = type.replace(_METADATA_TYPE_PREFIX, "");
        return Settings.getLanguage(key, defaultValue);
    }

    public static String getTooltip(String type) {
        // Same key scheme as getUserName with a ".tooltip" suffix and the same prefix-stripped
        // fallback.
        String key = "ext_panorama." + type + ".tooltip";
        String defaultValue = type.replace(_METADATA_TYPE_PREFIX, "");
        return Settings.getLanguage(key, defaultValue);
    }
    /**
     * The date pattern
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Get the date pattern
     */
    public static String getDatePattern() {
        // The pattern "yyyy-MM-dd" is 10 characters long, which is the exact trimmed length
        // isDateCorrect demands.
        return dateFormat.toPattern();
    }

    /**
     * Check the string format to ensure that it will be a valid date and a
     * valid format.
     */
    public static boolean isDateCorrect(String date) {
        // Any exception, including a parse failure, is caught below and ends in false.
        try {
            // Null and blank strings count as valid dates.
            if( date == null || date.trim().length() == 0) {
                // valid date null !!!
                return true;
            }
            // check the lenght
            if (date.trim().length() != getDatePattern().length()) {
                return false;
            }
            // get separator
            String[] splits = Strings.split(date, "-");
            // Exactly three parts are needed, so "2020-01-01" passes and "2020/01/01" fails.
            if (splits == null || splits.length != 3) {
                // invalid separator
                return false;
            }

            // Check the year length
            String sYear = splits[0];
            if (sYear.length() != 4) {
                return false;
            }
            // The -1 fallback is rejected by the positive check below, as is a year of 0000.
            int nYear = Numbers.getInteger(sYear, -1);
            if (nYear <= 0) {
                return false;
            }
            // check the month lenght
            String sMonth = splits[1];
            if (sMonth.length() != 2) {
                return false;
            }
            int nMonth = Numbers.getInteger(sMonth, -1);
            if (nMonth <= 0 || nMonth > 12) {
                return false;
            }
            // check the day lenght
            String sDay = splits[2];
            if (sDay.length() != 2) {
                return false;
            }
            int nDay = Numbers.getInteger(sDay, -1);
            // Day range is 1 to 31 for every month; the month-specific limit is left to the parse
            // below.
            if (nDay <= 0 || nDay > 31) {
                return false;
            }

            // OK string well formated, check the date format
            Date realDate = dateFormat.parse(date);
            if (realDate != null) {
                return true;
            }
        } catch (Exception ex) {
        }
        return false;
    }
}
