/*
 * Represents one texture entry of the model. initialize links it to its source image and, when one
 * is given, to its sampler, both looked up through the model. isSourceLoaded lets callers check
 * whether the image data has arrived before they use it.
 */
package com.torvibex.orbitx.gltf;

import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.image.util.ImageLoader;
import com.torvibex.tool.message.Message;

public class Texture {
    private Model model;
    private DataKey configuration;
    private int index;
    private String name;
    private int identifier;
    private Image source;
    private Sampler sampler;

    public Texture(Model model,DataKey configuration,int index) {
        this.model = model;
        this.configuration = configuration;
        this.index = index;
        this.name = model.getVersion() == 1 ? configuration.getName() : ""+index;
        // Drawn from the same model counter as node identifiers at construction time.
        this.identifier = model.getNextIdentifier();
        this.source = null;
        this.sampler = null;
    }

    public int getIndex() {
        return this.index;
    }

    public String getName() {
        return this.name;
    }

    public int getIdentifier() {
        return this.identifier;
    }

    public void initialize() {
        // A missing "source" field passes "-1" to getImage as the reference.
        this.source = this.model.getImage(this.configuration.getChildValue("source", "-1"));
        String childValue;
        // The sampler is optional, so it stays null when the field is absent.
        if ((childValue = this.configuration.getChildValue("sampler",null)) != null) {
            this.sampler = this.model.getSampler(childValue);
        }
        if (Model.DEBUG) {
            Message.print("Texture", "Created texture '" + this.name + "' from image '" + this.source.getName() + "'");
        }
    }

    public Image getSource() {
        return this.source;
    }

    /**
     * True only when there is a source image, that image has an ImageLoader, and the loader
     * reports itself loaded; any missing link gives false.
     */
    public boolean isSourceLoaded() {
        ImageLoader imageLoader;
        if (this.source == null) {
            return false;
        }
        if ((imageLoader = this.source.getImageLoader()) == null) {
            return false;
        }
        if (!imageLoader.isLoaded()) {
            return false;
        }
        return true;
    }

    public Sampler getSampler() {
        return this.sampler;
    }
}
