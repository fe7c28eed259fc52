package com.torvibex.orbit.core.render.symbol.vector;

import com.torvibex.orbit.system.dataset.driver.ResourcePool;
import com.torvibex.tool.Strings;
import com.torvibex.tool.itemio.ItemInput;
import com.torvibex.tool.itemio.ItemInputStream;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Properties;

/**
 *  Static class that reads files and produces vector symbols.
 *  A vector symbol file is a simple text file that contains 3 parts :
 *      1. List of properties (one property per row).
 *      2. Separator (empty line)
 *      3. One command per row.
 *  Rows starting with '#' are skipped.
 */
public final class VectorSymbolReader
{
    /**
     *  Tests if a resource name is a valid filename for a VectorSymbol.
     */
    public static boolean acceptsResource(String resName)
    {
        // Matching ignores case, so ".OVS" is accepted as well as ".ovs".
        resName = resName.toLowerCase();
        if(resName.endsWith(".ovs")) return true;
        return false;
    }

    public static VectorSymbol read(String name, String resName,
                               ResourcePool pool, Properties defaultProperties)
                                                           throws Exception
    {
        ItemInput in;

        // A missing resource gives null rather than an exception.
        if ((in = pool.readResource(resName)) == null) return null;

        BufferedReader reader = new BufferedReader(new InputStreamReader(
                                      new ItemInputStream(in), "utf-8"));
        ArrayList<Property> propertyList = new ArrayList<Property>(10);
        String buffer;
        Property prop;
        while((buffer = reader.readLine()) != null)
        {
                // Comment rows are skipped before the emptiness test, so they never end a section.
                if (buffer.startsWith("#")) continue;
                
            // The first empty row ends the properties; an empty file yields no properties and no
            // commands.
            if(Strings.getLength(buffer)==0) break;
            prop = Property.parse(buffer);
                propertyList.add(prop);
        }
        Property[] properties = propertyList.toArray(new Property[0]);

        ArrayList<Command> commandList = new ArrayList<Command>(10);

        Command cmd;
        while((buffer = reader.readLine()) != null)
        {
                if (buffer.startsWith("#")) continue;
                
            // A second empty row ends the commands, and any rows after it are ignored.
            if(Strings.getLength(buffer)==0) break;

            // Rows that CommandUtil turns into no command are dropped without error.
            if((cmd = CommandUtil.createCommand(buffer)) != null)
                commandList.add(cmd);
        }

        Command[] commands = commandList.toArray(new Command[0]);
        VectorSymbol symbol = new VectorSymbol(name, new PropertyList(properties),
                commands, defaultProperties);
        pool.closeRead(in);

        return symbol;
    }

    private VectorSymbolReader() {}
    
};
