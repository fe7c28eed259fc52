/*
 * Holds one attachment of a text value in two maps: a Properties set whose "type" entry selects
 * the kind (image, text or online image) and also carries the text, and a HashMap of non-string
 * data such as the image. The two factory methods build the image and text kinds, each layering
 * its entries over the caller's properties and setting the type. The accessors read the type, text
 * and image back out of those maps.
 */
package com.torvibex.orbit.core.render.style;

import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Properties;

public final class TextValueAttachment {

    public static final String TYPE = "type";
    public static final String TYPE_IMAGE = "image";
    public static final String TYPE_TEXT = "text";
    public static final String TYPE_ONLINE_IMAGE = "online_image";

    public static final String PROPERTY_IMAGE = "image";
    public static final String PROPERTY_REFERENCE_SCALE = "reference_scale";
    public static final String PROPERTY_TEXT = "text";
    public static final String PROPERTY_URL = "url";

    // Attachment properties (type, text, ...)
    private Properties properties;

    // Attachment type specific data
    private HashMap<String, Object> typeProperties;

    /**
     * Stores both maps as given, so the caller and this attachment share them.
     */
    TextValueAttachment(Properties properties, HashMap<String, Object> typeProperties) {
        this.properties = properties;
        this.typeProperties = typeProperties;
    }

    public final String getType() {
        return properties.getProperty(TYPE);
    }

    public final boolean isType(String type) {
        // Returns false when no type is set, because the argument is the receiver.
        return type.equals(getType());
    }

    public final Properties getProperties() {
        return properties;
    }

    public final HashMap<String, Object> getTypeProperties() {
        return typeProperties;
    }

    // Accessors for type specific data

    public final BufferedImage getImage() {
        // Yields null when there is no image entry, as for text attachments.
        return (BufferedImage) typeProperties.get(PROPERTY_IMAGE);
    }

    public final String getText() {
        return properties.getProperty(PROPERTY_TEXT);
    }

    // Utility factory methods

    public static TextValueAttachment createImage(BufferedImage img, Properties properties) {
        if (img == null) {
            throw new IllegalArgumentException("TextValueAttachment : Image is null");
        }
        // Wrapping the caller's properties as defaults leaves them unchanged by the setProperty
        // calls, while getProperty still reads through to them.
        properties = new Properties(properties);
        properties.setProperty(TYPE, TYPE_IMAGE);

        HashMap<String, Object> typeProperties = new HashMap<String, Object>();
        typeProperties.put(PROPERTY_IMAGE, img);

        return new TextValueAttachment(properties, typeProperties);
    }

    public static TextValueAttachment createText(String text, Properties properties) {
        if (text == null) {
            throw new IllegalArgumentException("TextValueAttachment : Text is null");
        }
        properties = new Properties(properties);
        properties.setProperty(TYPE, TYPE_TEXT);
        properties.setProperty(PROPERTY_TEXT, text);

        // Text attachments get an empty map rather than null.
        HashMap<String, Object> typeProperties = new HashMap<String, Object>();

        return new TextValueAttachment(properties, typeProperties);
    }

}
