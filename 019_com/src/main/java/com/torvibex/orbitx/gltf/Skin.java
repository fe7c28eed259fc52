/*
 * A Node that reports a different type string, so Node.initialize skips its debug message.
 */
package com.torvibex.orbitx.gltf;

import com.torvibex.tool.datakey.DataKey;

public class Skin extends Node {
    public Skin(Model model,DataKey configuration,int index) {
        super(model,configuration,index);
    }

    @Override
    final String getType() {
        return "skip";
    }
}
