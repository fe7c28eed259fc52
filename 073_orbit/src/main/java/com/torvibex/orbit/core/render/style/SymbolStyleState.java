package com.torvibex.orbit.core.render.style;

import com.torvibex.orbit.core.render.RenderManager;
import com.torvibex.orbit.core.render.RenderObject;
import com.torvibex.orbit.core.render.modifier.Modifier;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.render.renderer.Renderer;
import com.torvibex.orbit.core.render.symbol.SymbolLibrary;
import com.torvibex.orbit.core.render.symbol.SymbolLibraryManager;
import com.torvibex.orbit.core.render.symbol.SymbolLibraryWrapper;
import com.torvibex.tool.Strings;
import com.torvibex.tool.message.Message;

/**
 * This class contains the state for storing the current modifiers. It makes
 * the code more readable.
 */
final class SymbolStyleState {

    // Parameter info

    Modifier visibility;
    Modifier transparency;
    /**
     * The library modifier is private because it is read only through getLibrary, which caches
     * the library it resolves.
     */
    private Modifier library;
    Modifier symbolName;
    Modifier size;
    Modifier stretchX;
    Modifier stretchY;
    Modifier orientation;
    Modifier outlineColor;
    Modifier fillColor;
    Modifier outlinePattern;
    Modifier pixelResolution;
    ShadowParametersState shadow;

    // The current symbol library and its name

    private CurrentSymbolLibrary currentLibrary;

    /**
     * Create the state.
     */
    SymbolStyleState() {
        // The shadow state must exist before reset(), because reset() calls shadow.reset().
        shadow = new ShadowParametersState();

        reset();
    }

    /**
     * Reset the parameters.
     */
    final void reset() {
        visibility = null;
        transparency = null;
        library = null;
        symbolName = null;
        size = null;
        stretchX = null;
        stretchY = null;
        orientation = null;
        outlineColor = null;
        fillColor = null;
        outlinePattern = null;
        pixelResolution = null;

        // The shadow modifiers are cleared together with the symbol modifiers, so both fall back
        // to defaults at the same time.
        shadow.reset();

        // Dropping the cached library forces the next getLibrary call to look the library up
        // again.
        currentLibrary = null;
    }

    /**
     * Find the modifiers to go with the parameters.
     *
     * @param prefix The prefix.
     * @param modifierSet The modifier set.
     * @param renderManager The render manager.
     */
    final void findModifiers(String prefix,
                             ModifierSet modifierSet,
                             RenderManager renderManager) {

        // These names are the prefix joined to literal parameter names, so they must match what
        // SymbolStyle registers.
        visibility = modifierSet.find(prefix + "Visibility",
                                      visibility);
        transparency = modifierSet.find(prefix + "Transparency",
                                        transparency);
        library = modifierSet.find(prefix + "Library",
                                      library);
        symbolName = modifierSet.find(prefix + "Name",
                                symbolName);
        size = modifierSet.find(prefix + "Size",
                                size);
        stretchX = modifierSet.find(prefix + "StretchX",
                                    stretchX);
        stretchY = modifierSet.find(prefix + "StretchY",
                                    stretchY);
        orientation = modifierSet.find(prefix + "Orientation",
                                       orientation);
        outlineColor = modifierSet.find(prefix + "OutlineColor",
                                        outlineColor);
        fillColor = modifierSet.find(prefix + "FillColor",
                                     fillColor);
        outlinePattern = modifierSet.find(prefix + "OutlinePattern",
                                          outlinePattern);
        pixelResolution = modifierSet.find(prefix + "PixelResolution",
                                           pixelResolution);

        // Shadow parameters sit under a nested "Shadow." prefix, e.g. a prefix of "Symbol." gives
        // "Symbol.Shadow.Color".
        shadow.findModifiers(prefix + "Shadow.", modifierSet);
    }

    /**
     * Get the current symbol library. The library and its name are cached
     * until the library name changes.
     *
     * @param renderObject The object to render.
     * @param renderer The renderer.
     * @return The symbol library.
     * @exception Exception Attributes have an invalid value.
     */
    final SymbolLibrary getLibrary(RenderObject renderObject,
                                    Renderer renderer) throws Exception {

        // Get current library name

        String libraryName = library == null ?
                        SymbolStyle._LIBRARY.getDefaultString() :
                        library.getRenderStringValue(renderObject, renderer);

        // If the library name is the empty string, convert it to null

        if ((libraryName != null) && (Strings.getLength(libraryName) == 0)) {
            // An empty name is treated like null, which means the default library.
            libraryName = null;
        }

        // A null library name means the default library

        String libNameStr = libraryName == null ? "null" : libraryName;

        // Get the symbol library, is it the same as the one we are using?

        CurrentSymbolLibrary curLib = currentLibrary;

        // The cache is keyed by name, with "null" standing for the default library; as long as the
        // name stays the same, no lookup happens.
        if ((curLib == null) || (!libNameStr.equals(curLib.getName()))) {
            // We absolutely have to refresh our library
            // We simply create a new object

            curLib = null;

            // Only attempt if this is not the default library

            if (libraryName!= null) {

                // First look up the library in the render manager.

                SymbolLibrary renderLib = renderObject.getRenderManager().getSymbolLibrary(libNameStr);
                // A library known to the render manager takes precedence over one from
                // SymbolLibraryManager.
                if (renderLib != null) {
                    // Create the new symbol library and name pair

                    curLib = new CurrentSymbolLibrary(libNameStr, renderLib);
                } else {
                    // Search for the library

                    SymbolLibraryWrapper symbolLibraryWrapper =
                        SymbolLibraryManager.findLibrary(libraryName);

                    if (symbolLibraryWrapper != null) {
                        // Create the new symbol library and name pair

                        curLib = new CurrentSymbolLibrary(libNameStr,
                                                          symbolLibraryWrapper.getLibrary());
                    } else {
                        // The failed name is still cached below with the default library, so this
                        // warning is printed once per change of name, not on every call.
                        Message.printWarning("SymbolStyleState",
                                             "Unable to find library '" +
                                             libraryName + "'");
                    }
                }
            }

            // Did we find the library? If not, use the default one

            if (curLib == null) {

                // The fallback is cached under the requested name, so an unknown or empty name
                // keeps resolving to the default library without another lookup.
                curLib = new CurrentSymbolLibrary(libNameStr,
                                                  SymbolLibraryManager.getDefaultLibrary().getLibrary());
            }

            // Store the new symbol library

            currentLibrary = curLib;
        }

        // Return the symbol library

        return curLib.getLibrary();
    }

}
