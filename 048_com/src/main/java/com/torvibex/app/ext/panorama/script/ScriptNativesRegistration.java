/*
 * Extension that, on register, adds the three mobile-mapping native classes to the script engine's
 * NativeFunctions by fully qualified class name; unregister leaves them in place.
 */
package com.torvibex.app.ext.panorama.script;

import com.torvibex.app.ext.panorama.script.natives.industry.mobilemapping.NativeProject;
import com.torvibex.app.ext.panorama.script.natives.industry.mobilemapping.NativeSimplifiedTrajectory;
import com.torvibex.app.ext.panorama.script.natives.industry.mobilemapping.NativeTools;
import com.torvibex.script.natives.NativeFunctions;
import com.torvibex.tool.extension.Extension;

/**
 * Registration of the native functions used by the MobileMapping user script.
 *
 */
public final class ScriptNativesRegistration implements Extension {

    @Override
    public final String getDescription() {
        return "The '" + "mobilemapping" + "' script natives";
    }

    @Override
    public final void register() throws Exception {

        NativeFunctions.addNativeClass(NativeProject.class.getName());
        NativeFunctions.addNativeClass(NativeSimplifiedTrajectory.class.getName());        
        NativeFunctions.addNativeClass(NativeTools.class.getName());
    }

    /**
     * The body is empty, so the classes added in register stay known to NativeFunctions after
     * unregistering.
     */
    @Override
    public final void unregister() throws Exception {
    }
}
