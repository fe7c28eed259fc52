package com.torvibex.orbitx.uif.printsystem.util;

import javax.print.attribute.EnumSyntax;
import javax.print.attribute.standard.MediaSizeName;

/**
 * Looks up a MediaSizeName by its name.
 * The enum value table is fetched through our own subclass of MediaSizeName, since
 * getEnumValueTable is only reachable from a subclass.
 */
public final class MediaSizeNameLookup extends MediaSizeName {
    /**
     * Construct a new object
     */
    private MediaSizeNameLookup() {
        // The value 0 only serves to build the throwaway instance that reaches the enum value
        // table.
        super(0);
    }

    /**
     * Find the media by its name
     *
     * @param name The media name we are looking for
     * @return The corresponding object, null if not found
     */
    public static MediaSizeName find(String name) {
        EnumSyntax[] list = new MediaSizeNameLookup().getEnumValueTable();

        for (int i = 0; i < list.length; i++) {
            MediaSizeName md = (MediaSizeName) list[i];
            // Names are compared ignoring case; a null name never matches, so the method returns
            // null.
            if (md.toString().equalsIgnoreCase(name))
                return md;
        }

        return null;
    }
}
