/*
 * Holds a named set of symbols and finds them by position or by name with case ignored. The
 * constructor builds, once, a name array aligned by index with the symbols for index lookup, and a
 * case-insensitive sorted map for name lookup and rendering.
 */
package com.torvibex.orbit.core.render.symbol;

import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.tool.Strings;
import com.torvibex.tool.message.Message;

import java.awt.Color;
import java.util.HashMap;
import java.util.TreeMap;

/**
 * A symbol library is a collection of symbols, and the interface that they
 * share.
 */
public final class SymbolLibrary {
    
    //---------------------------------------------------------------------------------------------
    // CONSTANTS//REGION

    public static final String VECTOR="VECTOR";
    public static final String IMAGE="IMAGE";
    public static final String TEXT="TEXT";

    public static final String RPARAM_OUTLINE_PATTERN_NAME="OutlinePatternName";
    public static final String SHORTEN_LINE_AT_ENDPOINT="ShortenLineAtEndpoint";
    public static final String PIXEL_RESOLUTION="PixelResolution";
    public static final String RPARAM_GRAYSCALE="Grayscale";
    
    //_REGION_
    //---------------------------------------------------------------------------------------------
    // FIELDS//REGION
    
    private String name;
    private Symbol[] symbols;
    private String[] symbolNames;
    private TreeMap<String,Symbol> symbolMap;

    //_REGION_

    //---------------------------------------------------------------------------------------------
    // CONSTRUCTION//REGION
    
    /**
     * Create the symbol library.
     * @param name Name of the library.
     * @param symbols The symbols constituting the library.
     */
    public SymbolLibrary(String name,Symbol[] symbols) {
        if (name==null) throw new IllegalArgumentException("SymbolLibrary : Symbol library name is null");
        if (symbols==null) throw new IllegalArgumentException("SymbolLibrary : Symbol library symbols are null");
        this.name=name;
        this.symbols=symbols;
        symbolNames=new String[this.symbols.length];
        // symbolNames[i] is the name of symbols[i]; null names are kept here so the indices stay
        // aligned.
        for (int i=0;i<this.symbols.length;i++) symbolNames[i]=this.symbols[i].getName();
        symbolMap=new TreeMap<String, Symbol>(Strings.getCaseInsensitiveComparator());
        // Names that are equal with case ignored share one map key, so the later symbol wins: for
        // "Dot" then "dot", findSymbol("DOT") returns the second while getSymbolIndex("DOT")
        // returns 0. Symbols with a null name are left out of the map.
        for (int i=0;i<this.symbols.length;i++) {
            String name2;
            if ((name2=this.symbols[i].getName())!=null) {
                symbolMap.put(name2, this.symbols[i]);
            }
        }
    }
    
    //_REGION_

    //---------------------------------------------------------------------------------------------
    // ACCESS//REGION
    
    /**
     * Get symbol library name.
     */
    public final String getName() {
        return name;
    }
    
    public final int getSymbolCount() {
        return symbols.length;
    }

    public final Symbol getSymbol(int index) {
        return symbols[index];
    }

    public final Symbol[] getSymbols() {
        return symbols;
    }
    
    public final String[] getSymbolNames() {
        return symbolNames;
    }
    
    /**
     * Linear scan with case ignored, returning the first match or -1; name must not be null, since
     * it is dereferenced, and null entries in symbolNames never match.
     */
    public final int getSymbolIndex(String name) {
        for (int i=0;i<symbolNames.length;i++) {
            if (name.equalsIgnoreCase(symbolNames[i])) return i;
        }
        return -1;
    }

    /**
     * Find symbol with the given name (case ignored). Returns null if no
     * symbol with that name could be found.
     */
    public final Symbol findSymbol(String name) {
        // Returns null for a null name before the map is asked, since the TreeMap would hand the
        // null key to its comparator.
        if (name==null) return null;
        return symbolMap.get(name);
    }
    
    public final Symbol getDefaultSymbol() {
        // Matches any case of "default", e.g. "Default"; null if the library has no such symbol.
        return findSymbol("default");
    }
    
    public final void renderSymbol(
        String symbolName,ViewGraphics view,
        Color fillColor,Color lineColor,HashMap<String,Object> rparam
    ) {
        Symbol symbol=findSymbol(symbolName);
        // An unknown or null name only logs a warning and draws nothing, so callers get no error
        // back.
        if (symbol==null) {
            Message.printWarning("SymbolLibrary","Symbol '"+symbolName+"' not found in library '"+name+"'");
            return;
        }
        symbol.render(view, fillColor, lineColor, rparam);
    }
    
    //_REGION_
    //---------------------------------------------------------------------------------------------
        
}
