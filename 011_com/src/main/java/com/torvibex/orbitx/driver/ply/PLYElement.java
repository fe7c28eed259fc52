/*
 * Holds one PLY header element parsed from 'element <name> <count>', with count falling back to 0;
 * the caller fills properties.
 */
package com.torvibex.orbitx.driver.ply;

import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;

import java.util.ArrayList;

 class PLYElement {
    public String name;
    public int count;
    public ArrayList<PLYProperty> properties;

    public PLYElement(String line) {
        ArrayList<String> parts = Strings.splitAsList(line, " ");
        // Format is: element <name> <count>
        name = parts.get(1);
        count = Numbers.getInteger(parts.get(2), 0);
        properties = new ArrayList<PLYProperty>();
    }
}
