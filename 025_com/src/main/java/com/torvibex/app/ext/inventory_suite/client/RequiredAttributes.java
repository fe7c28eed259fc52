/*
 * Holds the shared column names and type names used by the inventory suite, plus a lookup of
 * reserved words. The photo and document columns come in two parallel naming sets: a plain set and
 * a set with the _2 suffix. Each plain array and its _2 array are aligned by position, so index i
 * names the same column in both sets. getReservedWords() reads the reserved names from the keys of
 * a properties file, and falls back to NameControls.getNotUserNames() whenever that file cannot be
 * used.
 */
package com.torvibex.app.ext.inventory_suite.client;

import com.torvibex.orbitx.uif.datasetproperties.create.NameControls;
import com.torvibex.orbitx.uif.viewer.measure2.CopyToFeature;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.resource.Resources;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Static class that hold the column names that must be used for the inventory suite.
 *
 */
public class RequiredAttributes {

    /**
     * These fields are public, static and not final. The arrays below copy their values when the
     * class is initialised, so reassigning a name later does not change any array.
     */
    public static String OG_OBJ_ID = CopyToFeature.OG_OBJ_ID;
    public static String AIM_CREATE_DATE_TIME = "AIM_CREATE_DATE_TIME";
    public static String AIM_CREATE_USER = "AIM_CREATE_USER";
    public static String AIM_LAST_MOD_DATE_TIME = "AIM_LAST_MOD_DATE_TIME";
    public static String AIM_LAST_MOD_USER = "AIM_LAST_MOD_USER";
    public static String AIM_REF_ID = "AIM_REF_ID";
    public static String AIM_ANNOTATION = "AIM_ANNOTATION";
    public static String AIM_VERIFY_DATE_TIME = "AIM_VERIFY_DATE_TIME";
    public static String AIM_VERIFY_USER = "AIM_VERIFY_USER";
    public static String AIM_VERIFY_STATUS = "AIM_VERIFY_STATUS";

    /**
     * Required attributes for lines, points and polygons
     */
    public static String[] REQUIRED_ATTRIBUTES = {
            OG_OBJ_ID, AIM_CREATE_USER, AIM_REF_ID, AIM_CREATE_DATE_TIME,
            AIM_LAST_MOD_DATE_TIME, AIM_LAST_MOD_USER, AIM_ANNOTATION, AIM_VERIFY_DATE_TIME, AIM_VERIFY_USER,
            AIM_VERIFY_STATUS};

    /**
     * Gets the reserved fields
     *
     * @param properties path of a properties file whose keys are the reserved words
     * @return the keys of the properties file, or the default reserved names if it can't be read
     */
    public static String[] getReservedWords(String properties) {
        // Four cases fall back to the default names: a null path, a file that does not exist, a
        // null result from Resources, or any exception. An existing but empty file gives an empty
        // array rather than the fallback.
        try {
            Message.print("RequiredAttributes", "Get reserved words : " + properties);
            if (properties == null) return NameControls.getNotUserNames();

            File file;
            if (!(file = new File(properties)).exists()) return NameControls.getNotUserNames();

            Properties resources = Resources.getProperties(file.getPath());

            if (resources == null) return NameControls.getNotUserNames();

            // Properties is a Hashtable, so its keys come out in no particular order. Callers
            // should treat the result as a set.
            ArrayList<String> strings = new ArrayList<>();
            // Each key is cast to String; a key of another type throws ClassCastException, which
            // the catch turns into the fallback.
            for (Enumeration<Object> enumeration = resources.keys(); enumeration.hasMoreElements(); )
                strings.add((String) enumeration.nextElement());

            Message.print("RequiredAttributes", "Number of reserved words : " + strings.size());
            return strings.toArray(new String[0]);
        } catch (Exception e) {
            Message.printError("RequiredAttributes", e, "Error while get reserved words.");
            return NameControls.getNotUserNames();
        }
    }

    public static String PHOTO_CYCLO_THEME = "THEME";
    public static String PHOTO_CYCLO_OBJ_ID = "OBJ_ID";
    public static String PHOTO_CYCLO_NAME = "NAME";
    public static String PHOTO_CYCLO_IMAGE = "IMAGE";
    public static String PHOTO_CYCLO_ORIENTED = "ORIENTED";
    public static String PHOTO_CYCLO_ORIENTATION = "ORIENTATION";
    public static String PHOTO_CYCLO_FOV = "FOV";
    public static String PHOTO_CYCLO_CREATED = "CREATED";
    public static String PHOTO_CYCLO_COORD_X = "COORD_X";
    public static String PHOTO_CYCLO_COORD_Y = "COORD_Y";
    public static String PHOTO_CYCLO_DOC = "DOC";

    /**
     * The _2 names mostly add a prefix, e.g. NAME becomes IMAGE_NAME, while COORD_X and COORD_Y
     * are the same in both sets.
     */
    public static String PHOTO_CYCLO_THEME_2 = "INVENTORY_THEME";
    public static String PHOTO_CYCLO_OBJ_ID_2 = "OBJECT_ID";
    public static String PHOTO_CYCLO_NAME_2 = "IMAGE_NAME";
    public static String PHOTO_CYCLO_IMAGE_2 = "IMAGE_PATH";
    public static String PHOTO_CYCLO_ORIENTED_2 = "IMAGE_ORIENTED";
    public static String PHOTO_CYCLO_ORIENTATION_2 = "IMAGE_ORIENTATION";
    public static String PHOTO_CYCLO_FOV_2 = "IMAGE_FOV";
    public static String PHOTO_CYCLO_CREATED_2 = "IMAGE_CREATION";
    public static String PHOTO_CYCLO_COORD_X_2 = "COORD_X";
    public static String PHOTO_CYCLO_COORD_Y_2 = "COORD_Y";
    public static String PHOTO_CYCLO_DOC_2 = "IMAGE_TYPE";

    /**
     * Columns for photos, cyclos and uitsnedes
     */
    public static String[] COLUMNS_PHOTOS_CYCLOS_UITSNEDES = {
            PHOTO_CYCLO_THEME, PHOTO_CYCLO_OBJ_ID, PHOTO_CYCLO_NAME, PHOTO_CYCLO_IMAGE,
            PHOTO_CYCLO_ORIENTED, PHOTO_CYCLO_ORIENTATION, PHOTO_CYCLO_FOV,
            PHOTO_CYCLO_CREATED, PHOTO_CYCLO_COORD_X, PHOTO_CYCLO_COORD_Y,
            PHOTO_CYCLO_DOC
    };

    /**
     * Position-aligned with the plain array above, e.g. index 3 is IMAGE in one set and IMAGE_PATH
     * in the other.
     */
    public static String[] COLUMNS_PHOTOS_CYCLOS_UITSNEDES_2 = {
            PHOTO_CYCLO_THEME_2, PHOTO_CYCLO_OBJ_ID_2, PHOTO_CYCLO_NAME_2, PHOTO_CYCLO_IMAGE_2,
            PHOTO_CYCLO_ORIENTED_2, PHOTO_CYCLO_ORIENTATION_2, PHOTO_CYCLO_FOV_2,
            PHOTO_CYCLO_CREATED_2, PHOTO_CYCLO_COORD_X_2, PHOTO_CYCLO_COORD_Y_2,
            PHOTO_CYCLO_DOC_2
    };

    /**
     * Columns for documents
     */
    public static String DOCUMENTS_THEME = "THEME";
    public static String DOCUMENTS_OBJ_ID = "OBJ_ID";
    public static String DOCUMENTS_DOCUMENT_ID = "DOCUMENT_ID";
    public static String DOCUMENTS_STATE = "STATE";
    public static String DOCUMENTS_DESCRIPTION = "DESCRIPTION";
    public static String DOCUMENTS_FILETYPE = "FILETYPE";
    public static String DOCUMENTS_FILEPOINTER = "FILEPOINTER";
    public static String DOCUMENTS_INFO = "INFO";

    /**
     * DOCUMENT_ID is the same in both document sets; the other seven names differ.
     */
    public static String DOCUMENTS_THEME_2 = "INVENTORY_THEME";
    public static String DOCUMENTS_OBJ_ID_2 = "OBJECT_ID";
    public static String DOCUMENTS_DOCUMENT_ID_2 = "DOCUMENT_ID";
    public static String DOCUMENTS_STATE_2 = "DOCUMENT_STATE";
    public static String DOCUMENTS_DESCRIPTION_2 = "DOCUMENT_DESCRIPTION";
    public static String DOCUMENTS_FILETYPE_2 = "DOCUMENT_TYPE";
    public static String DOCUMENTS_FILEPOINTER_2 = "DOCUMENT_PATH";
    public static String DOCUMENTS_INFO_2 = "DOCUMENT_INFO";

    /**
     * Eight entries, aligned by index with COLUMNS_DOCUMENTS_2: index 6 is FILEPOINTER here and
     * DOCUMENT_PATH there.
     */
    public static String[] COLUMNS_DOCUMENTS = {
            DOCUMENTS_THEME, DOCUMENTS_OBJ_ID, DOCUMENTS_DOCUMENT_ID, DOCUMENTS_STATE,
            DOCUMENTS_DESCRIPTION, DOCUMENTS_FILETYPE, DOCUMENTS_FILEPOINTER, DOCUMENTS_INFO
    };
    public static String[] COLUMNS_DOCUMENTS_2 = {
            DOCUMENTS_THEME_2, DOCUMENTS_OBJ_ID_2, DOCUMENTS_DOCUMENT_ID_2, DOCUMENTS_STATE_2,
            DOCUMENTS_DESCRIPTION_2, DOCUMENTS_FILETYPE_2, DOCUMENTS_FILEPOINTER_2, DOCUMENTS_INFO_2
    };

    /**
     * Attribute types
     */
    public static String ATTRIBUTE_TYPES_STRING = "STRING";
    public static String ATTRIBUTE_TYPES_DOUBLE = "FLOAT8";
    public static String ATTRIBUTE_TYPES_INTEGER = "INT4";
    public static String ATTRIBUTE_TYPES_BOOLEAN = "BOOLEAN";
    public static String[] ATTRIBUTE_TYPES = {
            ATTRIBUTE_TYPES_STRING, ATTRIBUTE_TYPES_DOUBLE, ATTRIBUTE_TYPES_INTEGER,
            ATTRIBUTE_TYPES_BOOLEAN
    };

}
