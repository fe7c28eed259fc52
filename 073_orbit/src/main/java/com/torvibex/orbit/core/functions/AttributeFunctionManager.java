package com.torvibex.orbit.core.functions;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.functions.generic.StandardGenericFunctions;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.tool.extension.ExtensionManager;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Helper class that deals with the libraries of attribute functions.
 */
public final class AttributeFunctionManager {
    
    /**
     * Fully qualified class names of the registered libraries, kept in registration order. That
     * order decides which library wins in createFunctionFrom. Every access locks on this list.
     */
    private static ArrayList<String> libraryNames = new ArrayList<String>();

    private AttributeFunctionManager() {};

    
    /**
     * Adds a library of functions. 'name' is the class' name.
     */
    public static void addLibrary(String name) {
        if (name==null) {
            return;
        }

        // The check and the add share one lock, so concurrent callers cannot register the same
        // name twice.
        synchronized (libraryNames) {
            if (libraryNames.contains(name)==false) {
                libraryNames.add(name);
            }
        }
    }


    /**
     * Removes a library of functions. 'name' is the class' name.
     */
    public static void removeLibrary(String name) {
        if (name==null) {
            return;
        }

        synchronized (libraryNames) {
            // Removing a name that was never registered does nothing.
            libraryNames.remove(name);
        }
    }


    /**
     * Returns true if the library is known, false if not.
     */
    public static boolean hasLibrary(String name) {
        synchronized (libraryNames) {
            return libraryNames.contains(name);
        }
    }
    
    
    /**
     * Clears the list with libraries.
     */
    public static void clearLibraries() {
        synchronized (libraryNames) {
            libraryNames.clear();
        }
    }


    public static String[] listLibraries() {
        synchronized (libraryNames) {
            // A copy is returned, so callers can iterate without holding the lock.
            return libraryNames.toArray(new String[0]);
        }
    }
    
    
    /**
     * Returns instances of all the registered libraries.
     */
    public static AttributeFunctionLibrary[] getFunctionLibraries() {
        // load the extensions
        ExtensionManager.initialize();

        // read the classes and instanciate them
        ArrayList list = new ArrayList();

        // Fresh instances are created by reflection on every call, so each library class needs an
        // accessible no-argument constructor. Loading happens inside the lock, so registration
        // waits until all classes are loaded.
        synchronized (libraryNames) {
            for (int i=0; i<libraryNames.size(); i++) {
                String libraryName = libraryNames.get(i);
                try {
                    Class c = Class.forName(libraryName);
                    AttributeFunctionLibrary library = (AttributeFunctionLibrary)c.newInstance();
                    list.add(library);

                } catch (Exception e) {
                    // A class that fails to load, or is not an AttributeFunctionLibrary, is logged
                    // and skipped. The other libraries are still returned.
                    Message.printError("AttributeFunctionManager", e, "Error while loading class '" + libraryName + "'");
                }
            }
        }

        return (AttributeFunctionLibrary[])list.toArray(new AttributeFunctionLibrary[0]);
    }


    /**
     * Returns the functions that are registered inside the registered libraries.
     * If 'excludeNeedingArguments' is true, all functions that need arguments will
     * be excluded, if 'requireAttributeResult' is true, all functions that do not
     * modify attributes will be excluded, if 'excludeMultipleResults' is true, all
     * functions that propose multiple results will be excluded.
     */
    public static FunctionDefinition[] filterFunctionDefinitions(boolean excludeNeedingArguments, boolean requireAttributeResult, boolean excludeMultipleResults) {
        ArrayList result = new ArrayList();

        // instanciate the libraries and read the functions from them
        // -----------------------------------------------------------
        for (AttributeFunctionLibrary library : getFunctionLibraries()) {
            FunctionDefinition[] defs = library.getFunctionDefinitions();
            // A flag removes functions only when it is true. With all three flags false, every
            // definition is kept, including the same name from several libraries.
            for (FunctionDefinition fd : defs) {
                // filter, if needed
                if (excludeNeedingArguments==true && fd.needsArguments()==true) {
                    continue;
                }
                if (requireAttributeResult==true && fd.hasAttributeResultType()==false) {
                    continue;
                }
                if (excludeMultipleResults==true && fd.hasMultipleResults()==true) {
                    continue;
                }

                // add the definition to the list
                result.add(fd);
            }
        }

        return (FunctionDefinition[])result.toArray(new FunctionDefinition[0]);
    }


    /**
     * Returns a sorted list with the functions that are in the registered libraries.
     * If 'excludeNeedingArguments' is true, all functions that need arguments will
     * be excluded, if 'requireAttributeResult' is true, all functions that do not
     * modify attributes will be excluded, if 'excludeMultipleResults' is true, all
     * functions that propose multiple results will be excluded.
     */
    public static List<ItemHolder> getSortedList(boolean excludeNeedingArguments, boolean requireAttributeResult, boolean excludeMultipleResults) {
        // the list of names and descriptions
        List<ItemHolder> items = new ArrayList<ItemHolder>();

        // instanciate the libraries and read the functions from them
        // -----------------------------------------------------------
        for (AttributeFunctionLibrary library : getFunctionLibraries()) {
            // the generic library is not listed
            if (library instanceof StandardGenericFunctions) {
                // The generic library is left out of this list, unlike in
                // filterFunctionDefinitions.
                continue;
            }
            
            // go through the definitions of functions
            FunctionDefinition[] defs = library.getFunctionDefinitions();
            for (FunctionDefinition fd : defs) {
                // filter, if needed
                if (excludeNeedingArguments==true && fd.needsArguments()==true) {
                    continue;
                }
                if (requireAttributeResult==true && fd.hasAttributeResultType()==false) {
                    continue;
                }
                if (excludeMultipleResults==true && fd.hasMultipleResults()==true) {
                    continue;
                }

                // add the definition to the list
                String name = fd.getName();
                String desc = name;
                if (fd.getDescription()!=null) {
                    desc = fd.getDescription();
                }
                if (library.getPrefix()!=null) {
                    desc = library.getPrefix() + " " + desc;
                }
                ItemHolder ih = new ItemHolder(name, desc);
                items.add(ih);
            }
        }

        // sort the list
        Collections.sort(items, new Comparator<ItemHolder>() {

            @Override
            public int compare(ItemHolder o1, ItemHolder o2) {
                // Collections.sort is stable, so items with equal titles keep their library order.
                return o1.getTitle().compareTo(o2.getTitle());
            }
        });

        // done...
        return items;
    }


    /**
     * Returns the attribute type of the function using specified filters. If
     * no function is found, 'dft' is returned.
     */
    public static int getAttributeTypeOfFunction(String functionName, boolean excludeNeedingArguments, boolean requireAttributeResult, boolean excludeMultipleResults, int dft) {
        // anything?
        if (functionName==null) {
            return dft;
        }

        // go through the libraries
        for (AttributeFunctionLibrary library : getFunctionLibraries()) {
            // the generic library is not searched
            if (library instanceof StandardGenericFunctions) {
                continue;
            }

            // go through the definitions
            FunctionDefinition[] defs = library.getFunctionDefinitions();
            for (FunctionDefinition fd : defs) {
                // filter, if needed
                if (excludeNeedingArguments==true && fd.needsArguments()==true) {
                    continue;
                }
                if (requireAttributeResult==true && fd.hasAttributeResultType()==false) {
                    continue;
                }
                if (excludeMultipleResults==true && fd.hasMultipleResults()==true) {
                    continue;
                }

                // do we have the good name?
                String fname = fd.getName();
                // The match is case-sensitive, unlike FunctionDefinition.find. The first matching
                // definition in library order wins.
                if (fname.equals(functionName)==true) {
                    return fd.getResultType();
                }
            }
        }
        
        // unknown...
        return dft;
    }


    /**
     * Gets an array with the loaded library classes excepting 'excepts'.
     */
    private static AttributeFunctionLibrary[] loadLibrariesExcept(ArrayList<String> excepts) {
        // load the extensions
        ExtensionManager.initialize();

        // read the classes and instanciate them
        ArrayList list = new ArrayList();

        synchronized (libraryNames) {
            for (int i=0; i<libraryNames.size(); i++) {
                String opName = libraryNames.get(i);
                // Names are compared exactly with the registered class names.
                if (excepts.contains(opName)==true) {
                    continue;
                }

                // load the object
                try {
                    Class c = Class.forName(opName);
                    AttributeFunctionLibrary library = (AttributeFunctionLibrary)c.newInstance();
                    list.add(library);

                } catch (Exception e) {
                    Message.printError("AttributeFunctionManager", e, "Error while loading class '" + opName + "'");
                }
            }
        }

        return (AttributeFunctionLibrary[])list.toArray(new AttributeFunctionLibrary[0]);
    }
    
    
    /**
     * Identical to filterFunctionDefinitions() except that the libraries whose
     * class names are in 'exceptions' are skipped.
     */
    public static FunctionDefinition[] getFunctionDefinitions(boolean excludeNeedingArguments, boolean requireAttributeResult, boolean excludeMultipleResults, ArrayList<String> exceptions) {
        ArrayList result = new ArrayList();

        // instanciate the libraries and read the functions from them
        // -----------------------------------------------------------
        for (AttributeFunctionLibrary library : loadLibrariesExcept(exceptions)) {
            FunctionDefinition[] defs = library.getFunctionDefinitions();
            for (FunctionDefinition fd : defs) {
                // filter, if needed
                if (excludeNeedingArguments==true && fd.needsArguments()==true) {
                    continue;
                }
                if (requireAttributeResult==true && fd.hasAttributeResultType()==false) {
                    continue;
                }
                if (excludeMultipleResults==true && fd.hasMultipleResults()==true) {
                    continue;
                }

                // add the definition to the list
                result.add(fd);
            }
        }

        return (FunctionDefinition[])result.toArray(new FunctionDefinition[0]);
    }

    
    /**
     * Returns all the functions that are in the library.
     */
    public static FunctionDefinition[] getFunctionDefinitions() {
        return filterFunctionDefinitions(false,false,false);
    }
    
    
    /**
     * Creates a function with the given 'functionName' from the first library in
     * 'libs' able to create it. If no function can be created, null is returned.
     */
    public static AttributeFunction createFunctionFrom(String functionName, AttributeFunctionLibrary[] libs) {
        // Libraries are asked in registration order and the first non-null function wins. A later
        // library therefore cannot take over a name that an earlier one already creates.
        for (AttributeFunctionLibrary library : libs) {
            AttributeFunction af;
            if ((af=library.createFunction(functionName))!=null) {
                return af;
            }
        }

        // sorry, no function was found. returns null...
        return null;
    }


    /**
     * Creates a function with the given 'functionName'. If no function can be found,
     * null is returned. The function is found by going through the loaded libraries.
     */
    public static AttributeFunction createFunction(String functionName) {
        // The libraries are instantiated anew on each call.
        return createFunctionFrom(functionName, getFunctionLibraries());
    }


    /**
     * Lets every loaded 'one time' function library check its 'one time' functions.
     */
    public static void checkOneTimeFunctions(DataSet dataSet, ModelDefinition modelDefinition, Model model, SpatialInformationObject firstObject) throws Exception {
        // instanciate the libraries and read the functions from them
        for (AttributeFunctionLibrary library : getFunctionLibraries()) {
            // Only libraries that also implement OneTimeFunctionLibrary are checked. An exception
            // from one of them stops the remaining checks.
            if (library instanceof OneTimeFunctionLibrary) {
                OneTimeFunctionLibrary tmp = (OneTimeFunctionLibrary)library;
                tmp.checkOneTimeFunctions(dataSet, modelDefinition, model, firstObject);
            }
        }
    }

}
