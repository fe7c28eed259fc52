/*
 * Holds a sampler entry of the model. Its name comes from the configuration key in version 1 or
 * from the index text otherwise. The uri is read only in initialize, so getURI returns null until
 * initialize has run.
 */
package com.torvibex.orbitx.gltf;

import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.message.Message;

public class Sampler {
    private Model model;
    private DataKey configuration;
    private int index;
    private String name;
    private String uri;

    public Sampler(Model model,DataKey configuration,int index) {
        this.model = model;
        this.configuration = configuration;
        this.index = index;
        this.name = model.getVersion() == 1 ? configuration.getName() : ""+index;
        this.uri = null;
    }

    public int getIndex() {
        return this.index;
    }

    public String getName() {
        return this.name;
    }

    public void initialize() {
        // A missing "uri" field gives an empty string rather than null.
        this.uri = this.configuration.getChildValue("uri", "");
        if (Model.DEBUG) {
            Message.print("Sampler", "Created sampler '" + this.name + "'");
        }
    }

    public String getURI() {
        return this.uri;
    }
}
