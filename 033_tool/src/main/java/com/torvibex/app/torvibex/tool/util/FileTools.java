package com.torvibex.app.torvibex.tool.util;

import com.torvibex.tool.Files;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.pattern.Pattern;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * This class handle the interpretation of the input/output field.
 */
public class FileTools {

    public static ArrayList<String> expandExpression(
            String expression,
            boolean caseSensitive) {

        File file = new File(expression);

        File parent = file.getParent() != null ? new File(file.getParent()) : new File(".");

        return listMatchingFiles(parent, file.getName(), caseSensitive);
    }

    /**
     * Return a list of files matching the specified expression.
     * @return The list containing files composing input.
     */
    private static ArrayList<String> listMatchingFiles(File parent, String expression, boolean caseSensitive) {
        ArrayList<String> matching = new ArrayList<String>();
        String pattern = expression;
        // File.list returns null when parent is not a readable directory; no match is then found.
        String tab[] = parent.list();
        if (tab == null) {
            return matching;
        }
        for (int i = 0; i < tab.length; i++) {
            if (Pattern.matchesCase(tab[i], pattern, caseSensitive)) {
                // Results are full paths, in the order File.list gives, which is unspecified.
                matching.add(parent.getPath() + File.separator + tab[i]);
            }

        }
        return matching;
    }

    /**
     * Changes the buffer in place. Only a last dot after index 0 with at most 3 characters after
     * it counts: "map.tif" (7 - 3 = 4) is stripped, "map.jpeg" (8 - 3 = 5) and ".profile" are not.
     * With deleteDot false the dot stays: "map.tif" becomes "map.".
     */
    private static StringBuffer stripExtension(StringBuffer filename, boolean deleteDot) {
        int pos;
        // Get extension. We want to avoid cases when folder name contains a "."
        if (((pos = filename.lastIndexOf(".")) > 0) && ((filename.length() - pos) < 5)){
            // Remove extension
            if (deleteDot) {
                filename.delete(pos, filename.length());
            } else {
                filename.delete(pos + 1, filename.length());
            }            
        }
        
        return filename;
    }
    
    /**
     * Collects characters from the end up to the last '/' or '\'. "C:\data\map.tif" gives
     * "map.tif"; a trailing separator gives "".
     */
    private static String baseName(String pathname) {
        StringBuffer pathNameBuffer = new StringBuffer(pathname);

        StringBuffer builder = new StringBuffer();
        while ((pathNameBuffer.length() > 0) &&
                (pathNameBuffer.charAt(pathNameBuffer.length() - 1) != '/') &&
                (pathNameBuffer.charAt(pathNameBuffer.length() - 1) != '\\')) {
            
            builder.append(pathNameBuffer.charAt(pathNameBuffer.length() - 1));
            pathNameBuffer.deleteCharAt(pathNameBuffer.length() - 1);
            
        }
        builder.reverse();
        return builder.toString();
    }

    /**
     * "/data/map.tif" gives "map".
     */
    public static StringBuffer getLabel(String filename) {
        StringBuffer base = new StringBuffer(baseName(filename));
        return stripExtension(base, true);
    }

    /**
     * Test if s contains any wildchar character.
     *
     * @param s String to be tested.
     * @return True if s contains any wildchar character.
     */
    public static boolean isWildcard(String s)
    {
        // Indices 1..length with charAt(i - 1) cover every character. Only '?' and '*' count; an
        // empty string gives false.
        for (int i = 1; i <= s.length(); i++)
        {
            if (
                (s.charAt(i - 1) == '?') || 
                (s.charAt(i - 1) == '*')
            )
            {
                return true;
            }
        }
        return false;
    }


    /**
     * Keeps the path and the dot: "/data/map.tif" gives "/data/map.".
     */
    public static String removeExtension(String filename) {
        StringBuffer base = new StringBuffer(filename);
        return stripExtension(base, false).toString();
    }

    public static String changeExtension(String filename, String newExtension) {
        return Files.replaceExtension(filename, newExtension);
    }

    /**
     * Filter lists according to filename (without path), regardless of filename extension.
     * @param unfilteredList List to filter.
     * @param filterName Name of the file (filter)
     * @return Filtered list with matching filenames.
     */
    public static String[] filterListByFilename(String[] unfilteredList, String filterName) {
        String[] filteredList;
        String item;
        ArrayList<String> filteredArrayList;

        // The same array is returned, not a copy.
        if (filterName == null) {
            return unfilteredList;
        }
        
        // Filter on name
        filteredArrayList = new ArrayList<String>();
        for (int i = 0; i < unfilteredList.length; i++) {
            item = unfilteredList[i];
            
            // Exact, case-sensitive match on the name without extension.
            if (FileSystem.getName(item, false).equals(filterName)) {
                filteredArrayList.add(item);
            }
        }

        filteredList = filteredArrayList.toArray(new String[0]);

        return filteredList;
    }

    /**
     * First-seen order is kept. Extensions are dropped before comparing, so "a.tif" and "a.shp"
     * give one entry "a".
     */
    public static ArrayList<String> getUniqueListWithFilenames(ArrayList<String> list) {
        String item;
        
        ArrayList<String> uniqueFilenames = new ArrayList<String>();
        
        // Iterate over all files
        for (int i = 0; i < list.size(); i++) {
            item = list.get(i);

            // Add extensionless filename to unique filenames
            String filename = FileSystem.getName(item, false);
            if (!uniqueFilenames.contains(filename)) {
                uniqueFilenames.add(filename);
            }            
        }

        return uniqueFilenames;
    }


    public static List<ItemHolder> getSortedList(ArrayList<String> list) {

        List<ItemHolder> sortedList = new ArrayList<ItemHolder>();

        for (int i=0; i<list.size(); i++) {
            String curr = list.get(i);
            sortedList.add(new ItemHolder(curr, curr));
        }

        // Natural String order, so upper case sorts before lower case; Collections.sort is stable
        // for equal titles.
        Collections.sort(sortedList, new Comparator<ItemHolder>() {
            public int compare(ItemHolder t1, ItemHolder t2) {
                return t1.getTitle().compareTo(t2.getTitle());
            }
        });

        return sortedList;
        
    }



}
