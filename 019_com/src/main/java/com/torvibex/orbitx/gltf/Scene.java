/*
 * A Node whose initialize first performs the usual node resolution and then turns the "nodes" list
 * into the scene's root nodes through the model. getNodes returns null until initialize runs, and
 * returns an empty array when the list is absent.
 */
package com.torvibex.orbitx.gltf;

import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.message.Message;

public class Scene extends Node {
    private Node[] nodes;

    public Scene(Model model,DataKey configuration,int index) {
        super(model,configuration,index);
        nodes = null;
    }

    @Override
    final String getType() {
        return "scene";
    }

    @Override
    public void initialize() {
        super.initialize();
        // Each entry's value is a node reference resolved by the model, in list order.
        DataKey[] keys = this.getConfiguration().getChildren("nodes");
        this.nodes = new Node[keys.length];
        for (int i = 0; i < keys.length; i++) {
            this.nodes[i] = this.getModel().getNode(keys[i].getValue());
        }
        if (Model.DEBUG) {
            Message.print("Scene", "Created scene '" + this.getName() + "' with " + this.nodes.length + " nodes");
        }
    }

    final Node[] getNodes() {
        return this.nodes;
    }
}
