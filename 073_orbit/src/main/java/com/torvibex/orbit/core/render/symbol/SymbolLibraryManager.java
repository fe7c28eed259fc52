package com.torvibex.orbit.core.render.symbol;

import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.legend.LegendSetup;
import com.torvibex.orbit.core.render.modifier.Modifier;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.render.renderer.PathRenderer;
import com.torvibex.orbit.core.render.renderer.PointRenderer;
import com.torvibex.orbit.core.render.style.SymbolStyle;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.tool.Files;
import com.torvibex.tool.Strings;
import com.torvibex.tool.message.Message;

import java.io.File;
import java.util.ArrayList;

/**
 * Symbol library manager, which keeps track of the existing symbol
 * libraries and maintains the osl files that are stored next to data-sets
 * and legends.
 */
public final class SymbolLibraryManager {
    
    //---------------------------------------------------------------------------------------------
    // CONSTANTS//REGION
    
    /**
     * The name of the default symbol library.
     */
    public static final String DEFAULT_LIBRARY="DefaultSymbols";

    //_REGION_
    //---------------------------------------------------------------------------------------------
    // FIELDS//REGION
    
    private static ArrayList<SymbolLibraryWrapper> libraries=new ArrayList<SymbolLibraryWrapper>();
    

    //_REGION_
    //---------------------------------------------------------------------------------------------
    // CLASS METHODS//REGION
    
    private SymbolLibraryManager() {
    }
    
    /**
     * Add library to the library list; does not check whether a library
     * with the given name is already in the array.
     * @param slw Symbol library to add.
     */
    public static void addLibrary(SymbolLibraryWrapper slw) {
        // Every access to the list locks on the list itself.
        synchronized (libraries) {
            // Duplicate names are allowed; lookups return the first match in list order.
            libraries.add(slw);
        }
    }

    /**
     * Remove library from the library list.
     * @param slw Symbol library to remove.
     */
    public static void removeLibrary(SymbolLibraryWrapper slw) {
        synchronized (libraries) {
            libraries.remove(slw);
        }
    }
    
    /**
     * Get all the symbol libraries.
     */
    public static SymbolLibraryWrapper[] getLibraries() {
        synchronized (libraries) {
            // The scanner gets the live list while the lock is held, on every call. The returned
            // array is a new snapshot, not changed by later adds or removes.
            SymbolLibraryScanner.scanLibraries(libraries);
            return libraries.toArray(new SymbolLibraryWrapper[0]);
        }
    }
    
    /**
     * Check if the given name represents the name of the default symbol
     * library, which is currently one of {@link #DEFAULT_LIBRARY} or the
     * canonical class-name of the default symbol library. Note that this
     * method does not check whether there is actually a symbol library 
     * by that name.
     */
    public static boolean isDefaultLibraryName(String name) {
        if (name==null) return false;
        // DEFAULT_LIBRARY matches ignoring case, while the class name below must match exactly.
        if (name.equalsIgnoreCase(DEFAULT_LIBRARY)) return true;
        if (name.equals("com.torvibex.orbit.core.render.symbol.DefaultSymbolLibrary")) return true;
        return false;
    }
    
    /**
     * Get the default library. If no library has a default name, the
     * first library is returned, or null if there are no libraries.
     */
    public static SymbolLibraryWrapper getDefaultLibrary() {
        SymbolLibraryWrapper[] slwa=getLibraries();
        for (int i=0;i<slwa.length;i++) {
            if (isDefaultLibraryName(slwa[i].getName())) return slwa[i];
        }
        if (slwa.length==0) {
            Message.printWarning("SymbolLibraryManager","Unable to load the default symbol library");
            return null;
        } else {
            // With no default-named library, the first library stands in for the default.
            return slwa[0];
        }
    }
    
    /**
     * Find library with the given case-ignored name.
     */
    public static SymbolLibraryWrapper findLibrary(String libraryName) {
        // Default names go through getDefaultLibrary, so they may yield the first library rather
        // than one with a default name.
        if (isDefaultLibraryName(libraryName)) return getDefaultLibrary();
        SymbolLibraryWrapper[] slwa=getLibraries();
        for (int i=0;i<slwa.length;i++) {
            // A null name passes the default check above, so libraryName must not be null when any
            // library exists.
            if (libraryName.equalsIgnoreCase(slwa[i].getName())) return slwa[i];
        }
        return null;
    }
    
    //_REGION_
    //---------------------------------------------------------------------------------------------
    // UTILITIES//REGION
    
    private static void copyLibrary(File targetFile,SymbolLibraryWrapper slw) throws Exception {
        File srcFile=new File(slw.getResourceLocation());
        // A missing source file is skipped silently and no osl file is written.
        if (srcFile.exists()) {
            Message.print("SymbolLibraryManager","Copy symbol-library from location '"+srcFile.getAbsolutePath()+"' to '"+targetFile.getAbsolutePath()+"'");
            Files.copyFile(srcFile, targetFile, null);
        }
    }

    /**
     * Copy the symbol-library used by the legend to the osl file. The library
     * of the first point renderer is used; if there is none, the library of
     * the first path renderer is used.
     */
    private static void copyLibraryForLegend(File oslFile,Legend legend) throws Exception {
        if (legend!=null) {
            ArrayList<SymbolLibraryWrapper> plibs=new ArrayList<SymbolLibraryWrapper>();
            ArrayList<SymbolLibraryWrapper> llibs=new ArrayList<SymbolLibraryWrapper>();
            for (int i=0;i<legend.size();i++) {
                LegendSetup ls=legend.get(i);
                SymbolLibraryWrapper slw;
                if ((ls.getRenderer()) instanceof PointRenderer) {
                    ModifierSet ms;
                    Modifier g;
                    // The library name is the default value of the "Symbol.Library" modifier.
                    // Setups without a modifier set or that modifier are skipped.
                    if (((ms=ls.getModifierSet())!=null) && ((g=ms.find("Symbol.Library",null))!=null)) {
                        // Names that do not resolve to a known library are ignored.
                        if ((slw=SymbolLibraryManager.findLibrary((String)g.getDefaultPValue(SymbolStyle._LIBRARY)))!=null) {
                            plibs.add(slw);
                        } 
                    }
                } else if ((ls.getRenderer()) instanceof PathRenderer) {
                    ModifierSet ms;
                    Modifier g;
                    if (((ms=ls.getModifierSet())!=null) && ((g=ms.find("Symbol.Library",null))!=null)) {
                        if ((slw=SymbolLibraryManager.findLibrary((String)g.getDefaultPValue(SymbolStyle._LIBRARY)))!=null) {
                            llibs.add(slw);
                        }
                    }
                }
            }
            // Point-renderer libraries win over path-renderer ones whatever their order in the
            // legend. Only the first found is copied, because an osl file holds one library.
            if (plibs.size()>0) {
                copyLibrary(oslFile,plibs.get(0));
            } else if (llibs.size()>0) {
                copyLibrary(oslFile,llibs.get(0));
            }
        }
    }
    
    //_REGION_
    //---------------------------------------------------------------------------------------------
    // INTERACTION WITH DATA-SETS//REGION

    private static File getOslFile(String path) {
        // Only the extension changes, e.g. "roads.ovt" becomes "roads.osl" in the same directory.
        String osfpath=com.torvibex.tool.Files.replaceExtension(path,"osl");
        return new File(osfpath);        
    }
    
    /**
     * Check if there is an osl file for the given path.
     */
    public static boolean oslFileExists(String path) {
        return getOslFile(path).exists();
    }
    
    /** 
     * Check whether we can save an osl file next to this layer.
     */
    public static boolean canHaveOslNextToIt(String path) {
        if (path==null) return false;
        // Only these three extensions get an osl file from checkOslFile(String).
        if (Strings.endsWith(path, ".ovf")) return true;
        if (Strings.endsWith(path, ".ovt")) return true;
        if (Strings.endsWith(path, ".owfs")) return true;
        return false;
    }

    /**
     * Create the osl file for the given path from the legend of its
     * data-set. Unlike checkOslFile(path), this method does not perform 
     * checks.
     */
    public static boolean createOslFileWithoutChecks(String path) {
        try {
            File outf=getOslFile(path);
            // Unlike checkOslFile(String), this neither checks the extension nor skips an existing
            // osl file.
            I_OrbitClient oc;
            (oc=OrbitClientFactory.create()).open();
            I_DataSet ds;
            if ((ds=oc.openDataSet(path))!=null) {
                copyLibraryForLegend(outf,ds.getLegend());
            }
            oc.close();
            // True only means no exception occurred; it is also returned when the data set did not
            // open or nothing was copied.
            return true;
        } catch (Exception e) {
            Message.printError("SymbolLibraryManager",e,"Error while creating osl file without checks");         
            return false;
        }    
    }

    /**
     * Check that an osl file for the given ovt/ovf/owfs path exists. If such
     * a file does not exist, generate it from the legend of the data-set.
     */
    public static void checkOslFile(String path) {
        try {
            if (!canHaveOslNextToIt(path)) return;
            File outf;
            // An existing osl file is never overwritten.
            if (!(outf=getOslFile(path)).exists()) {
                I_OrbitClient oc;
                (oc=OrbitClientFactory.create()).open();
                I_DataSet ds;
                if ((ds=oc.openDataSet(path))!=null) {
                    copyLibraryForLegend(outf,ds.getLegend());
                }
                oc.close();
            } else {
                Message.print("SymbolLibraryManager","Already osl file next '"+path+"'");
            }
        } catch (Exception e) {
            // Errors are only logged, so callers cannot tell whether an osl file was made.
            Message.printError("SymbolLibraryManager",e,"Error while checking osl file with ovt/ovf/owfs file");         
        }    
    }

    /**
     * Delete an osl file that exists next to the given olg path. 
     */
    public static void deleteOslFile(String path) {
        if (path==null) return;
        try {
            // String.endsWith is case-sensitive, so ".OLG" paths are left alone.
            if (path.endsWith(".olg")) {
                File outf;
                if ((outf=getOslFile(path)).exists()) {
                    Message.print("SymbolLibraryManager","Delete osl file next '"+path+"'");
                    Files.deleteFile(outf,false);
                }
            }
        } catch (Exception e) {
            Message.printError("SymbolLibraryManager",e,"Error while delet osl file next olg file");         
        } 
    }
    
    /**
     * Check that an osl file for the given path exists. If such
     * a file does not exist, generate it from the legend. The path
     * MUST be an olg file.
     */
    public static void checkOslFile(String path,Legend legend) {
        if ((path==null) || (legend==null)) return;
        try {
            // Logged before the extension check, so non-olg paths are logged too.
            Message.print("SymbolLibraryManager","Check osl file with olg file'"+path+"'");
            // Returns silently for any path not ending in lower-case ".olg".
            if (!path.endsWith(".olg")) return;
            File outf;
            if (!(outf=getOslFile(path)).exists()) {
                copyLibraryForLegend(outf,legend);
            } else {
                Message.print("SymbolLibraryManager","Already osl file next '"+path+"'");
            }
        } catch (Exception e) {
            Message.printError("SymbolLibraryManager",e,"Error while checking osl file with olg file");         
        }
    }
    
    /**
     * Check that an osl file for the given data-set exists. If such a file
     * does not exist, generate it from the data-set's legend. The given path
     * is used, or the data-set name if the path is null.
     */
    public static void checkOslFile(I_DataSet ds,String currentPath) {
        if (ds==null) return;
        try {
            // No extension check here, unlike the other checkOslFile variants; any path gets an
            // osl file next to it.
            String path=(currentPath!=null) ? currentPath : ds.getDataSetName();
            File outf;
            if (!(outf=getOslFile(path)).exists()) {
                copyLibraryForLegend(outf,ds.getLegend());
            }
        } catch (Exception e) {
            Message.printError("SymbolLibraryManager",e,"Error while checking osl file with dataset");         
        }
    }
    
    //_REGION_
    //---------------------------------------------------------------------------------------------

}
