package com.torvibex.orbit.core.render.style;

import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.dataobject.util.Base64;
import com.torvibex.tool.image.I_ImageWriter;
import com.torvibex.tool.image.ImageWriteManager;
import com.torvibex.tool.image.WriteStatus;
import com.torvibex.tool.image.cache.ThumbnailCache;
import com.torvibex.tool.image.images.WrapperBufferedImage;
import com.torvibex.tool.image.util.ImageUtil;
import com.torvibex.tool.message.Message;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Properties;

/**
 * Converts attachments to and from "key=value" lists joined by ";". Image bytes travel as Base64
 * under "imagedata"; online images carry only their URL.
 */
public final class TextValueAttachmentCodec {

    /**
     * Returns null when the data is not valid Base64 or not a readable image. The given properties
     * are stored as is, not copied.
     */
    static TextValueAttachment decodeImageAttachment(String imgString, Properties properties) throws Exception {

        // decode image data Base64 stream
        byte[] imgData = Base64.fromBase64(imgString);
        if (imgData == null) {
            // unable to decode image data
            return null;
        }

        // load image from image data
        Image rawImg = Toolkit.getDefaultToolkit().createImage(imgData);
        if (rawImg == null) {
            // unable to create image file (incorrect image data for example)
            return null;
        }

        // ensure image is buffered
        BufferedImage img = ImageUtil.toBufferedImage(rawImg);
        if (img == null) {
            // unable to create image file (incorrect image data for example)
            return null;
        }
        // The conversion may return the same object, which must stay usable inside the attachment.
        if (img != rawImg) {
            // free temporary image
            rawImg.flush();
        }

        // create properties map
        HashMap<String, Object> typeProperties = new HashMap<String, Object>();
        typeProperties.put(TextValueAttachment.PROPERTY_IMAGE, img);

        // create attachment
        return new TextValueAttachment(properties, typeProperties);
    }

    public static TextValueAttachment decode(String attStr) throws Exception {

        // parse properties of encoded attachment
        Properties properties = Arguments.getProperties(attStr, ";", "=");

        // get attachment type
        String type = properties.getProperty(TextValueAttachment.TYPE);
        // Entries without a type are dropped silently, while unknown types are logged.
        if (type == null) {
            return null;
        }

        // Handle different type of attachments
        if (type.equals(TextValueAttachment.TYPE_IMAGE)) {
            // decode base 64 image stream
            String imgString = properties.getProperty("imagedata");
            if (imgString == null) {
                // no image stream property value
                return null;
            }
            return decodeImageAttachment(imgString, properties);
        } else if (type.equals(TextValueAttachment.TYPE_TEXT)) {
            // create properties map
            HashMap<String, Object> typeProperties = new HashMap<String, Object>();
            // The text itself stays in properties under "text".
            return new TextValueAttachment(properties, typeProperties);
        } else if (type.equals(TextValueAttachment.TYPE_ONLINE_IMAGE)) {
            // get image URL
            String url = properties.getProperty(TextValueAttachment.PROPERTY_URL);
            if (url == null) {
                // no valid URL
                return null;
            }

            // retrieve thumbnail
            BufferedImage img = ThumbnailCache.INSTANCE.getThumbnail(url);
            // If no thumbnail can be obtained the whole attachment is dropped, so an online image
            // decodes only while the cache can supply it.
            if (img == null) {
                // unable to access thumbnail
                return null;
            }

            // create properties map
            HashMap<String, Object> typeProperties = new HashMap<String, Object>();
            // The URL is kept both in properties and in the map.
            typeProperties.put(TextValueAttachment.PROPERTY_URL, url);
            typeProperties.put(TextValueAttachment.PROPERTY_IMAGE, img);

            // return attachment
            return new TextValueAttachment(properties, typeProperties);
        } else {
            // invalid type
            Message.printError("TextValueAttachmentCodec", "Unkown text attachment type '" + type + "'");
            // Returns null here, while encode throws for the same case.
            return null;
        }

    }

    /**
     * Throws NullPointerException when the attachment has no type, and RuntimeException for
     * unknown types or image write failures.
     */
    public static String encode(TextValueAttachment att) throws Exception {

        // get attachment type
        String type = att.getType();

        // Handle different type of attachments
        if (type.equals(TextValueAttachment.TYPE_IMAGE)) {

            // get image
            BufferedImage img = att.getImage();
            if (img == null) {
                throw new RuntimeException("TextValueAttachmentCodec : No image to encode");
            }

            // get jpeg image writer
            I_ImageWriter writer = ImageWriteManager.createWriter("dummy.jpg");
            if (writer == null) {
                throw new RuntimeException("TextValueAttachmentCodec : Unable to find 'jpg' image writer");
            }

            // write image to output byte stream
            ByteArrayOutputStream oStream = new ByteArrayOutputStream();
            Properties writeProperties = new Properties();
            writeProperties.setProperty("type", "jpg");
            // JPEG is lossy, so decoding and re-encoding does not reproduce the original bytes.
            WriteStatus status = writer.writeStream(oStream,
                    new WrapperBufferedImage(img),
                    writeProperties,
                    null);
            // A null status means success.
            if (status != null) {
                throw new RuntimeException(
                        "TextValueAttachmentCodec : Error while encoding image: " + status);
            }

            // encode image to base 64 string
            byte[] array = oStream.toByteArray();
            String imgString = Base64.toBase64(array, 0, array.length).toString();

            // create attachment properties
            Properties properties = new Properties(att.getProperties());
            properties.setProperty(TextValueAttachment.TYPE, TextValueAttachment.TYPE_IMAGE);
            properties.setProperty("imagedata", imgString);

            // return encoded attachment
            return Arguments.listProperties(properties, '=', ';');

        } else if (type.equals(TextValueAttachment.TYPE_TEXT)) {
            // return encoded attachment
            return Arguments.listProperties(att.getProperties(), '=', ';');
        } else if (type.equals(TextValueAttachment.TYPE_ONLINE_IMAGE)) {

            // get URL
            String url = att.getProperties().getProperty(TextValueAttachment.PROPERTY_URL);

            // create properties
            Properties properties = new Properties(att.getProperties());
            properties.setProperty(TextValueAttachment.TYPE, TextValueAttachment.TYPE_ONLINE_IMAGE);
            // A missing URL makes this throw NullPointerException, since Properties rejects null
            // values.
            properties.setProperty(TextValueAttachment.PROPERTY_URL, url);

            // return encoded attachment
            return Arguments.listProperties(properties, '=', ';');

        } else {
            // invalid type
            throw new RuntimeException("TextValueAttachmentCodec : Unkown text attachment type '" + type + "'");
        }

    }

}
