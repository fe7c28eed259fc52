/*
 * Holds a symbol name, its image loader and a property set; the constructor stores the three
 * references without checks, and the getters return them as they are, with no setters.
 */
package com.torvibex.orbit.core.rendergl.symbol;

import com.torvibex.tool.image.util.ImageLoader;

import java.util.Properties;

public final class Symbol {
   
    private String name;
   
    private ImageLoader image;
   
    private Properties properties;
   
    public Symbol(String name, ImageLoader image, Properties properties) {
        this.name = name;
        this.image = image;
        this.properties = properties;
    }
   
   
    public final String getName() {
        return name;
    }
   
   
    public final ImageLoader getImage() {
        return image;
    }
   
   
    public final Properties getProperties() {
        return properties;
    }
   
}
