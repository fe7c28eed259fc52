/*
 * Reads and rewrites comma-separated tag lists kept under the TAGS key of property files at three
 * settings locations, chosen by an option constant, and offers string helpers to split, join and
 * match tags. Each edit method reads the stored list through readTags, changes it in memory and
 * writes the whole list back through writeSettingsTags. A missing file or key reads as an empty
 * list, and write failures are only logged. readResourceTags and readObjectTags merge the system
 * list with one other location, with system entries first.
 */
package com.torvibex.orbitx.uif.util.tags;

import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.setting.SettingsUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * This class allows to manage the tags.
 *
 */
public class TagsManager
    {
    /**
     * Source label passed to every Message log call in this class.
     */
    private static String sourceName = "TagsManager";

    /**
     * Option values pick the storage location; getSettingsLocation maps any other integer to the
     * system location.
     */
    public static int OPTION_SYSTEM = 0;
    public static int OPTION_RESOURCE = 1;
    public static int OPTION_OBJECT = 2;

    /**
     * Each location stores its whole list as one comma-separated value under this key.
     */
    private static String propertyKey = "TAGS";

    /**
     * Maps an option to its file location; a value outside 0 to 2, such as 7, falls back to the
     * system location.
     */
    private static String getSettingsLocation (int option)
        {
        String settingsLocation;

        if (option == OPTION_SYSTEM)
            {
            settingsLocation = SettingsUtil.getSystemTagsLocation ();
            }
        else if (option == OPTION_RESOURCE)
            {
            settingsLocation = SettingsUtil.getResourceTagsLocation ();
            }
        else if (option == OPTION_OBJECT)
            {
            settingsLocation = SettingsUtil.getObjectTagsLocation ();
            }
        else
            {
            settingsLocation = SettingsUtil.getSystemTagsLocation ();
            }

        return settingsLocation;
        }

    /**
     * Returns null when the file is missing, when the properties are null or lack the key, or when
     * an exception is caught and logged; splitTags turns each of those nulls into an empty list.
     */
    private static String readSettingsTags (int option)
        {
        try
            {
            String tags;
            String location;
            Properties properties;

            location = getSettingsLocation (option);
            // Checking existence first makes a missing file read as no tags without reaching the
            // loader or the error log.
            if (!FileSystem.exists (location))
                {
                return null;
                }

            properties = Resources.getProperties (location);
            if (properties != null)
                {
                tags = properties.getProperty (propertyKey, null);
                }
            else
                {
                tags = null;
                }

            return tags;
            }
        catch (Exception e)
            {
            Message.printError (sourceName, e, "Error while read tags from settings location.");
            return null;
            }
        }

    /**
     * The Properties object holds only the TAGS key, so the tag list is the only entry written;
     * errors are logged and the caller gets no signal.
     */
    private static void writeSettingsTags (int option, String tags)
        {
        try
            {
            Properties properties;
            String location;

            properties = new Properties ();
            properties.put (propertyKey, tags);

            location = getSettingsLocation (option);
            Resources.setProperties (location, properties, "Orbit Tags");
            }
        catch (Exception e)
            {
            Message.printError (sourceName, e, "Error while write tags to settings location.");
            }
        }

    /**
     * Joins entries with commas without trimming or removing duplicates; an empty list gives the
     * empty string, never null. Because the test is on the running string's length, a leading
     * empty entry is absorbed: ["", "b"] gives "b".
     */
    public static String createStringTags (ArrayList<String> list)
        {
        int i;
        String stringTags;

        stringTags = "";
        for (i=0; i < list.size (); i++)
            {
            if (stringTags.length () == 0)
                {
                stringTags = list.get (i);
                }
            else
                {
                stringTags = stringTags + "," + list.get (i);
                }
            }

        return stringTags;
        }

    /**
     * Casts each element to String and joins them; null or an empty list gives null.
     */
    public static String getSelectedTags (List list)
        {
        int i;
        ArrayList strings;

        if ((list == null) || (list.size () == 0))
            {
            return null;
            }

        strings = new ArrayList ();
        for (i=0; i < list.size (); i++)
            {
            strings.add ((String)list.get (i));
            }

        return createStringTags (strings);
        }

    /**
     * Null or blank input becomes null; otherwise the string is split on commas and rejoined
     * without trimming. String.split drops trailing empty pieces and the length test skips leading
     * ones, so ",a,,b," comes back as "a,,b".
     */
    public static String checkStringTags (String tags)
        {
        int i;
        String[] strings;
        String stringTags;

        if (tags == null)
            {
            return null;
            }

        if (tags.trim ().length () == 0)
            {
            return null;
            }

        strings = tags.split (",");
        stringTags = "";
        for (i=0; i < strings.length; i++)
            {
            if (stringTags.length () == 0)
                {
                stringTags = strings[i];
                }
            else
                {
                stringTags = stringTags + "," + strings[i];
                }
            }

        return stringTags;
        }

    /**
     * Splits on commas, trims each piece and drops blank ones; null yields an empty list, never
     * null. Example: " a, ,b " gives [a, b].
     */
    public static ArrayList<String> splitTags (String tags)
        {
        int i;
        String tag;
        String[] strings;
        ArrayList<String> list;

        list = new ArrayList<String> ();
        if (tags == null)
            {
            return list;
            }

        strings = tags.split (",");
        for (i=0; i < strings.length; i++)
            {
            tag = strings[i].trim ();
            if (tag.trim ().length () != 0)
                {
                list.add (tag);
                }
            }

        return list;
        }

    /**
     * Returns the given tags joined with commas.
     * @param list list of tags.
     * @return tag string, or null if it is empty.
     */
    public static String getTags (List list)
        {
        String tags;
        String newTags;
        String val;

        if (list == null)
            {
            return null;
            }

        tags = "";
        for (int i=0; i < list.size (); i++)
            {
            newTags = (String)list.get (i);
            // Emptiness is judged on the trimmed running string, so a blank leading entry is
            // replaced by the next one: [" ", "x"] gives "x".
            val = tags.trim ();
            if (val.length () == 0)
                {
                tags = newTags;
                }
            else
                {
                tags = tags + "," + newTags;
                }
            }

        // A list with no entries or only blank entries returns null instead of an empty string.
        val = tags.trim ();
        if (val.length () == 0)
            {
            return null;
            }

        return tags;
        }

    /**
     * True when any stored tag contains the search text as a substring, ignoring case: tags
     * "Astro,Maps" and search "STR" match through "astro". Blank search text or a tag string with
     * no usable tags gives false.
     */
    public static boolean searchTags (String tags, String searchTags)
        {
        String tag;
        ArrayList<String> tagsList;
        ArrayList<String> searchTagsList;

        if ((searchTags == null) || (searchTags.trim ().length () == 0))
            {
            return false;
            }

        tagsList = TagsManager.splitTags (tags);
        if (tagsList.size () == 0)
            {
            return false;
            }

        for (int i=0; i < tagsList.size (); i++)
            {
            tag = tagsList.get (i).toLowerCase ();
            if (tag.contains (searchTags.toLowerCase ()))
                {
                return true;
                }
            }

        return false;
        }

    /**
    * Read the object tags from the settings location. System tags are included first.
    * @return tags list.
    */
    public static String[] readObjectTags ()
        {
        int i;
        String tag;
        String tags;
        ArrayList systemList;
        ArrayList resourceList;
        ArrayList strings;

        tags = readSettingsTags (OPTION_SYSTEM);
        Message.print (sourceName, "Tags (system) from settings location = " + tags);
        systemList = TagsManager.splitTags (tags);

        tags = readSettingsTags (OPTION_OBJECT);
        Message.print (sourceName, "Tags (object) from settings location = " + tags);
        resourceList = TagsManager.splitTags (tags);

        strings = new ArrayList ();
        strings.addAll (systemList);

        // Object tags are appended only when no exact, case-sensitive match is present, so system
        // order is kept and a tag stored in both files appears once.
        for (i=0; i < resourceList.size (); i++)
            {
            tag = (String)resourceList.get (i);
            if(!strings.contains (tag))
                {
                strings.add (tag);
                }
            }

        return (String[])strings.toArray (new String[0]);
        }

    /**
    * Read the resource tags from the settings location. System tags are included first.
    * @return tags list.
    */
    public static String[] readResourceTags ()
        {
        int i;
        String tag;
        String tags;
        ArrayList systemList;
        ArrayList resourceList;
        ArrayList strings;

        tags = readSettingsTags (OPTION_SYSTEM);
        Message.print (sourceName, "Tags (system) from settings location = " + tags);
        systemList = TagsManager.splitTags (tags);

        tags = readSettingsTags (OPTION_RESOURCE);
        Message.print (sourceName, "Tags (resource) from settings location = " + tags);
        resourceList = TagsManager.splitTags (tags);

        strings = new ArrayList ();
        strings.addAll (systemList);

        // Uses the same merge as readObjectTags, with the resource location: system [x, y] and
        // resource [y, z] give [x, y, z].
        for (i=0; i < resourceList.size (); i++)
            {
            tag = (String)resourceList.get (i);
            if (!strings.contains (tag))
                {
                strings.add (tag);
                }
            }

        return (String[])strings.toArray (new String[0]);
        }

    /**
     * Returns the tags of one location as an array, which is empty when the file or key is
     * missing.
     */
    public static String[] readTags (int option)
        {
        String tags;
        ArrayList strings;

        tags = readSettingsTags (option);

        Message.print (sourceName, "Tags from settings location = " + tags);

        strings = TagsManager.splitTags (tags);
        return (String[])strings.toArray (new String[0]);
        }

    /**
     * Membership test that ignores case; the add and update methods use it to decide whether a tag
     * already exists.
     */
    private static boolean containsTag (String[] languageTags, String tag)
        {
        for (int i=0; i < languageTags.length; i++)
            {
            if (tag.equalsIgnoreCase (languageTags[i]))
                {
                return true;
                }
            }

        return false;
        }

    /**
     * Rewrites the location without any stored tag that equals an entry of tagsList exactly; this
     * comparison is case-sensitive. tagsList must not be null.
     */
    public static void removeTags (int option, ArrayList<String> tagsList)
        {
        int i;
        String tag;
        String[] strings;
        ArrayList tags;

        tags = new ArrayList ();

        // Read the stored tags
        strings = readTags (option);

        // Remove Tags
        for (i=0; i < strings.length; i++)
            {
            tag = strings[i];
            if (!tagsList.contains (tag))
                {
                tags.add (tag);
                }
            }

        writeSettingsTags (option, createStringTags (tags));
        }

    public static void addMultipleTags (int option, String[] tagsList)
        {
        int i;
        int i2;
        String tag;
        String string;
        String[] strings;
        ArrayList toAdd;
        ArrayList<String> stringList;
        ArrayList list;

        if ((tagsList == null) || (tagsList.length == 0))
            {
            return;
            }

        // Read the stored tags
        strings = readTags (option);

        // Add Tags
        toAdd = new ArrayList ();
        // Each input element may itself hold several comma-separated tags, which splitTags
        // separates and trims.
        for (i=0; i < tagsList.length; i++)
            {
            string = tagsList[i];
            stringList = splitTags (string);
            for (i2=0; i2 < stringList.size (); i2++)
                {
                tag = stringList.get (i2);
                // New tags are checked against the stored ones ignoring case, but not against each
                // other; the later contains check removes exact repeats. For example, stored [a]
                // and input {"a,b", "b,c"} give toAdd [b, b, c], which is written as "a,b,c".
                if (!containsTag (strings, tag))
                    {
                    toAdd.add (tag);
                    }
                }
            }

        list = new ArrayList ();
        for (i=0; i < strings.length; i++)
            {
            list.add (strings[i]);
            }

        for (i=0; i < toAdd.size (); i++)
            {
            tag = (String)toAdd.get (i);
            if (!list.contains (tag))
                {
                list.add (tag);
                }
            }

        writeSettingsTags (option, createStringTags (list));
        }

    /**
     * Appends one tag unless a stored tag equals it ignoring case; the tag is written as given,
     * without trimming.
     */
    public static void addOneTag (int option, String tag)
        {
        ArrayList list;
        String[] strings;

        if ((tag == null) || (tag.trim ().length () == 0))
            {
            return;
            }

        // Read the stored tags
        strings = readTags (option);
        if (containsTag (strings, tag))
            {
            return;
            }

        list = new ArrayList ();
        for (int i=0; i < strings.length; i++)
            {
            list.add (strings[i]);
            }

        list.add (tag);
        writeSettingsTags (option, createStringTags (list));
        }

    /**
     * Returns without change when either argument is blank or when tag already exists ignoring
     * case. Otherwise it drops every entry equal to selectedTag ignoring case and appends tag at
     * the end, so stored [a, b, c] with b changed to x becomes "a,c,x". If selectedTag is not
     * stored, tag is simply appended.
     */
    public static void updateOneTag (int option, String selectedTag, String tag)
        {
        String string;
        ArrayList resourceTags;
        String[] strings;

        if ((selectedTag == null) || (selectedTag.trim ().length () == 0))
            {
            return;
            }

        if ((tag == null) || (tag.trim ().length () == 0))
            {
            return;
            }

        // Read the stored tags
        strings = readTags (option);
        if (containsTag (strings, tag))
            {
            return;
            }

        resourceTags = new ArrayList ();
        for (int i=0; i < strings.length; i++)
            {
            string = strings[i];
            if (selectedTag.equalsIgnoreCase (string))
                {
                continue;
                }

            resourceTags.add (string);
            }

        resourceTags.add (tag);
        writeSettingsTags (option, createStringTags (resourceTags));
        }
}
