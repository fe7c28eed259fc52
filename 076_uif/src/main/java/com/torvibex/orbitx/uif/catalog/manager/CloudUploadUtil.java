package com.torvibex.orbitx.uif.catalog.manager;

import com.torvibex.tool.setting.Settings;

/**
 * Localized cloud-check messages, each read once when the class is initialized; the English text
 * is the fallback when the language key has no value.
 */
public final class CloudUploadUtil {

    //0- Review IA and DR
    public static final String MESSAGE_0 = Settings.getLanguage("catalog.tab.cloud.message0", "Review first 'Image Availibility' check and then 'Data for 3DM Viewer' check.");
    //1- Ready for DR
    public static final String MESSAGE_1 = Settings.getLanguage("catalog.tab.cloud.message1", "Ready for 3DM Viewer.");
    //2- Review DR
    public static final String MESSAGE_2 = Settings.getLanguage("catalog.tab.cloud.message2", "Review 'Data for 3DM Viewer' check if ready.");

    //3- Format Not Supported - Optimize
    public static final String MESSAGE_3 = Settings.getLanguage("catalog.tab.cloud.message3", "Resource storage format is not supported. Optimize the data.");
    //4- Format Not Supported - Convert
    public static final String MESSAGE_4 = Settings.getLanguage("catalog.tab.cloud.message4", "Resource storage format is not supported. Convert the data.");
    //5- CRS Not Defined
    public static final String MESSAGE_5 = Settings.getLanguage("catalog.tab.cloud.message5", "Resource CRS not defined.");
    //6- Format not supported
    public static final String MESSAGE_6 = Settings.getLanguage("catalog.tab.cloud.message6", "Resource storage format is not supported.");
    //7 - Header CRS not the same as ord CRS
    public static final String MESSAGE_7 = Settings.getLanguage("catalog.tab.cloud.message7", "CRS in header is different than in ord file.");

    //8- Review IA and DR
    public static final String MESSAGE_8 = Settings.getLanguage("catalog.tab.cloud.message8", "First do the 'Image Availability' check and then 'Data for 3DM Viewer' check.");
    //9- Not yet ready for DR
    public static final String MESSAGE_9 = Settings.getLanguage("catalog.tab.cloud.message9", "Not yet ready for 3DM Viewer.");
    //10- Symbol Legend file is missing
    public static final String MESSAGE_10 = Settings.getLanguage("catalog.tab.cloud.message10", "Symbol legend file is missing.");

    /**
     * 11- Simplified trajectory should stay under 5MB.
     */
    public static final String MESSAGE_11 = Settings.getLanguage("catalog.tab.cloud.message11", "Trajectory simplified is advised to be smaller than 5MB.");


    /**
     * Only holds constants, so it is never instantiated.
     */
    private CloudUploadUtil(){

    }
}
