/*
 * Makes seven Java classes available as natives to the scripting runtime by adding each class name
 * to NativeFunctions when the extension is registered; unregister has no effect.
 */
package com.torvibex.orbit.script;

import com.torvibex.orbit.script.natives.orbit.dataset.NativeStreamDataSet;
import com.torvibex.orbit.script.natives.orbit.dataset.modify.NativeModificationList;
import com.torvibex.orbit.script.natives.orbit.dataset.modify.NativeModifiedDataSet;
import com.torvibex.orbit.script.natives.orbit.dataset.transform.NativeMergedStreamDataSet;
import com.torvibex.orbit.script.natives.orbit.image.NativeGroupedImage;
import com.torvibex.orbit.script.natives.orbit.object.NativeSpatialInformationObject;
import com.torvibex.orbit.script.natives.orbit.object.spatial.NativeSpatialObject;
import com.torvibex.script.natives.NativeFunctions;
import com.torvibex.tool.extension.Extension;

public final class ScriptNativesRegistration implements Extension {

    @Override
    public final String getDescription() {
        return "The 'mobilemapping' script natives";
    }

    @Override
    public final void register() throws Exception {
        // Classes are registered by fully qualified name, so each one must be loadable under that
        // name when scripts later resolve it.
        NativeFunctions.addNativeClass(NativeStreamDataSet.class.getName());
        NativeFunctions.addNativeClass(NativeModificationList.class.getName());
        NativeFunctions.addNativeClass(NativeModifiedDataSet.class.getName());
        NativeFunctions.addNativeClass(NativeMergedStreamDataSet.class.getName());
        NativeFunctions.addNativeClass(NativeGroupedImage.class.getName());
        NativeFunctions.addNativeClass(NativeSpatialInformationObject.class.getName());
        NativeFunctions.addNativeClass(NativeSpatialObject.class.getName());
    }

    @Override
    public final void unregister() throws Exception {

    }

}
