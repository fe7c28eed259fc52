package com.torvibex.app.ext.inventory_suite.mamt;

import com.torvibex.tool.Numbers;

import java.io.File;
import java.util.ArrayList;

/**
 * {@link MamtObject}
 * The class that represents Mamt objects with their csv file and with their attribute list
 */
public class MamtObject {
    /**
     * Must be one of MamtUtils.typeNames; it also forms the data set file and theme names.
     */
    private String type;
    private File csvFile;
    private int countAttributes;
    private ArrayList<String[]> list;
    /**
     * 1-based CSV column of the row ID, as returned by MamtUtils.getIndexID, so RoadMark's 13 is
     * read from line[12].
     */
    private int indexID;

    /**
     * Constructor
     * @param type            Must be one of the list {@link MamtUtils#typeNames}
     * @param csvFile         CSV file
     * @param countAttributes Number of attributes in a CSV line
     * @param indexID         Pk index
     */
    public MamtObject(String type, File csvFile, int countAttributes, int indexID) {
        this.type = type;
        this.csvFile = csvFile;
        this.countAttributes = countAttributes;
        this.indexID = indexID;

        list = new ArrayList<String[]>();
    }

    /**
     * Get the type of object
     *
     * @return Type of object
     */
    public String getType() {
        return type;
    }

    /**
     * Get the CSV file
     *
     * @return CSV file
     */
    public File getCSVFile() {
        return csvFile;
    }

    /**
     * Get number of attributes
     *
     * @return Number of attributes
     */
    public int getCountAttributes() {
        return countAttributes;
    }

    public int getIndexID() {
        return indexID;
    }

    /**
     * Clear the attribute list
     */
    public void clearList() {
        list.clear();
    }

    /**
     * Add one line to the attribute list
     * @param line Line of attributes
     */
    public void addToList(String[] line) {
        list.add(line);
    }

    /**
     * Get list size
     *
     * @return List size
     */
    public int sizeList() {
        return list.size();
    }

    /**
     * Return the filtered attribute list based on the ID of the row
     * @param id ID of the row
     * @return Filtered line of attributes
     */
    public ArrayList<String[]> getFilteredlist(int id) {
        ArrayList<String[]> filteredList = new ArrayList<String[]>();

        for (int i = 0; i < list.size(); i ++) {
            String[] line = list.get(i);

            int attribute;
            if ((attribute = Numbers.getInteger(line[indexID - 1], -1)) >= 0) {
                if (id == attribute)
                    filteredList.add(line);
            }
        }

        return filteredList;
    }

    /**
     * Get the file where would be store the mamt data set
     *
     * @param themePrefix Prefix of the theme name
     * @return Data file
     */
    public File getDataSetFile(String themePrefix) {
        File parent = csvFile.getParentFile();

        String name = themePrefix + " " + type + ".ovf";

        return new File(parent, name);
    }

    /**
     * Get the requested theme name
     *
     * @param themePrefix Prefix of the theme name
     * @return Name of the thema
     */
    public String getThemeName(String themePrefix) {
        return themePrefix + " " + type;
    }
}
