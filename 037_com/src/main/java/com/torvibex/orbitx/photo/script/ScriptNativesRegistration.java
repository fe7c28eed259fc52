/*
 * Registers the NativePhotoImage class name with the script native function table when the
 * extension is registered, so scripts can call its functions; unregistering does nothing.
 */
package com.torvibex.orbitx.photo.script;

import com.torvibex.orbitx.photo.script.natives.photo.NativePhotoImage;
import com.torvibex.script.natives.NativeFunctions;
import com.torvibex.tool.extension.Extension;

public final class ScriptNativesRegistration implements Extension {

    public void register() throws Exception {
        NativeFunctions.addNativeClass(NativePhotoImage.class.getName());
    }

    public void unregister() throws Exception {
    }

    public String getDescription() {
        return "The 'mobilemapping' script natives";
    }

}
