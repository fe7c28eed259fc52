package com.torvibex.orbit.core.render;

import com.torvibex.tool.Strings;

import java.util.ArrayList;

/**
 * Manager of parameters of a given renderer or renderer definition.
 */

public final class ParameterManager {

    // ***************************************************** MEMBER OBJECTS ***

    private String rendererName                     = null;                 // Name of the renderer or renderer definition
    /**
     * Every access below synchronizes on this list, which serves as the monitor.
     */
    private ArrayList<ParameterDescription> parameters	= null;             // List of parameters

    // *********************************************************** CREATION ***

    /**
     * Create a new empty parameter manager.
     * 
     * @param rendererName Name of the renderer-definition or renderer.
     */
    public ParameterManager(String rendererName) {
        this.rendererName = rendererName;
        this.parameters = new ArrayList<ParameterDescription>();
    }

    // ************************************************************* QUERY ***

    /**
     * Return the name of the renderer-definition or renderer who owns
     * this parameter manager.
     */
    public final String getRendererName() {
        return rendererName;
    }

    /**
     * Return the list of contained parameter-descriptions. If no parameter
     * has been added, then this returns a zero-sized array.
     */
    public final ParameterDescription[] list() {
        // Returns a snapshot copy, so later adds do not change an array already returned.
        synchronized(parameters) {
            return parameters.toArray( new ParameterDescription[0] );
        }
    }

    /**
     * Return the list of contained parameter-names, in the same sequential order.
     * If no parameter has been added, then this returns a zero-sized array.
     */
    public final String[] listNames() {
        String[] names;
        synchronized(parameters) {
            names = new String[parameters.size()];
            for(int i=0; i<names.length; i++) {
                ParameterDescription attribute = parameters.get(i);
                names[i] = attribute.getName();
            }
        }
        return names;
    }

    /**
     * Find a parameter-description. This function expects a parameter name.
     * 
     * @return If the parameter is registered, it is returned. Else, a null
     * 					value is returned instead.
     */
    public final ParameterDescription find(String name) {
        synchronized(parameters) {
            // Names match ignoring case, and the first match in insertion order is returned.
            for( ParameterDescription parameter : parameters )
                if(Strings.equalsIgnoreCase(parameter.getName(),name))
                    return parameter;
        }
        return null;
    }

    /**
     * Get a parameter-description. This function expects a parameter name.
     * 
     * @return If the parameter is registered, it is returned. Else, an exception
     * 					is launched instead.
     * @exception RuntimeException The parameter does not exist.
     */
    public final ParameterDescription get(String name) {
        // Same lookup as find, but a missing name throws instead of returning null.
        ParameterDescription attribute = find(name);
        if(attribute==null)
            throw new RuntimeException("ParameterManager : Parameter '"+name+"' not found in renderer '"+rendererName+"'");
        return attribute;
    }

    // *********************************************************** CREATION ***

    /**
     * Add a new parameter to this manager.
     * 
     * @param parameter Parameter to add. If a parameter with the same name
     * 					already exists, then this parameter is not inserted.
     */
    public final void add(ParameterDescription parameter) {
        // A name already present, ignoring case, is silently skipped, so the first parameter
        // registered under a name wins. A null parameter throws NullPointerException here.
        ParameterDescription old = find(parameter.getName());
        if(old==null) {
            synchronized(parameters) {
                parameters.add(parameter);
            }
        }
    }

    /**
     * Add a list of parameters to this managers. None of the
     * elements of this array may be 'null'.
     */
    public final void addList(ParameterDescription[] parameters) {
        // Parameters are added in array order, so of two same-named entries in one array the first
        // is kept.
        for(int i=0; i<parameters.length; i++) {
            add( parameters[i] );
        }
    }

}
// END OF ParameterManager
