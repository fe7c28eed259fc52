/*
 * Holds the tag strings for the themes XML, with one public static field for each element or field
 * name.
 */
package com.torvibex.app.ext.inventory_suite.client;

public class XMLParameters {

    public static String XML_THEMES = "THEMES";
    public static String XML_THEME = "THEME";
    public static String XML_NAME = "NAME";
    public static String XML_DATASET = "DATASET";
    public static String XML_ATTRIBUTES_HIDDEN = "ATTRIBUTES_HIDDEN";
    public static String XML_WIDTHS = "WIDTHS";
    public static String XML_ARCHIVE = "ARCHIVE";

}
