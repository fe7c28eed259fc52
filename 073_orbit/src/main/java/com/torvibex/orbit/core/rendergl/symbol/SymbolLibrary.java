/*
 * Groups symbols whose images must all be squares of one fixed size, and reports whether every
 * image has finished loading. The constructor rejects a non-positive size or an empty array and
 * then checks each image's bounds, so a mismatched symbol fails at construction rather than at
 * draw time.
 */
package com.torvibex.orbit.core.rendergl.symbol;

public final class SymbolLibrary {
   
    private String name;
   
    private int symbolSize;
   
    private Symbol[] symbols;
   
    public SymbolLibrary(String name, int symbolSize, Symbol[] symbols) {
        if (symbolSize <= 0) throw new IllegalArgumentException("SymbolLibrary : Invalid symbol size " + symbolSize);
        if (symbols.length == 0) throw new IllegalArgumentException("SymbolLibrary : No symbols for library");
        this.name = name;
        this.symbolSize = symbolSize;
        this.symbols = symbols;
       
        // check symbol size
        for (int i = 0; i < symbols.length; i++) {
            Symbol symbol = symbols[i];
            int width = symbol.getImage().getBounds().width;
            int height = symbol.getImage().getBounds().height;
            // Every image must be exactly symbolSize by symbolSize: with a size of 32, a 32x32
            // image passes, while a 32x16 image throws a RuntimeException that names both
            // dimensions.
            if (width != symbolSize || height != symbolSize) {
                throw new RuntimeException("SymbolLibrary : Symbol size (" + width + "," + height + ") does not match library symbol size " + symbolSize);
            }
        }
       
    }
   
   
    public final String getName() {
        return name;
    }
   
   
    public final int getSymbolSize() {
        return symbolSize;
    }
   
   
    public final Symbol[] getSymbols() {
        return symbols;
    }
   
   
    public final boolean isReady() {
        // Stops at the first image that is not yet loaded and returns false; it returns true only
        // when every image reports isLoaded.
        for (Symbol symbol : symbols) {
            if (!symbol.getImage().isLoaded()) return false;
        }
        return true;
    }
   
}
