package com.torvibex.orbit.core.render.symbol.image;

import com.torvibex.orbit.system.dataset.driver.ResourcePool;
import com.torvibex.tool.Images;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.image.I_ImageReader;
import com.torvibex.tool.image.ImageReadManager;
import com.torvibex.tool.image.util.ImageLoaderURL;
import com.torvibex.tool.itemio.ByteArrayInput;
import com.torvibex.tool.itemio.ItemInput;
import com.torvibex.tool.itemio.ItemInputStream;
import com.torvibex.tool.message.Message;

import java.awt.Image;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * Internal class used to load symbols containing images.<br>
 * Supported resources format are:
 * <ul>
 *   <li>Jpg image file.</li>
 *   <li>Png image file.</li>
 *   <li>Gif image file.</li>
 *   <li>Url image file (".image_url.ini" extension expected).</li>
 * </ul>
 */
public final class ImageSymbolReader {
    // No creation of this class
    private ImageSymbolReader() {}

    /**
     * Test if the specified resource can be used to load an image symbol.
     * @param resource Resource to test.
     * @return True if the resource is likely to be an image symbol.
     */
    public static boolean acceptsResource(String resource) {
        // First, call the default image reader to check the format
        I_ImageReader imageReader = ImageReadManager.read(resource);
        // Registered image readers are tried first. The extension checks below ignore case.
        if (imageReader != null) {
            return true;
        }

        // Customized image files management
        resource = resource.toLowerCase();
        if (resource.endsWith(".jpg")) {
            return true;
        }
        if (resource.endsWith(".png")) {
            return true;
        }
        if (resource.endsWith(".gif")) {
            return true;
        }
        if (resource.endsWith(".image_url.ini")) {
            return true;
        }
        return false;
    }

    // Load a symbol from an initial image url
    private static ImageSymbol loadUrlSymbol(String name, String imageUrl, Properties configuration)
            throws Exception {
        // ImageSymbol throws if the loaded image reports no size.
        final ImageLoaderURL loader = new ImageLoaderURL(imageUrl, null, null);
        Image image = Images.loadImage(loader);
        ImageSymbol s = new ImageSymbol(name, image, configuration, null);
        s.setImageURL(imageUrl);
        return s;
    }

    /**
     * Load a symbol from its image url.
     * @param name Symbol name.
     * @param imageUrl URL of the image to load.
     * @param configuration Configuration properties to use.
     * @return The loaded image symbol.
     * @throws Exception If the image can't be loaded.
     */
    public static ImageSymbol createOnlineSymbol(String name, String imageUrl, Properties configuration)
            throws Exception {
        return loadUrlSymbol(name, imageUrl, configuration);
    }

    /**
     * Load an image symbol.
     * @param name Symbol name
     * @param resource Resource containing an image.
     * @param pool Current resource pool.
     * @param configuration Possibly in-memory symbol configuration.
     * @return Loaded image symbol. Null if that symbol could not be loaded.
     * @throws Exception If an error occurs.
     */
    public static ImageSymbol read(String name, String resource, ResourcePool pool, Properties configuration)
            throws Exception {
        // Read the resource length
        final int len = Numbers.longToInt(pool.getResourceSize(resource));
        if (len < 0) {
            Message.print("ImageSymbolReader", "Resource '" + resource + "' not found");
            return null;
        }
        if (len == 0) {
            Message.print("ImageSymbolReader", "Resource '" + resource + "' has no data");
            return null;
        }

        // Customized image files management
        if (resource.endsWith(".image_url.ini")) {
            ItemInput input = pool.readResource(resource);
            if (input == null) {
                Message.printWarning("ImageSymbolReader", "Failed to read image url symbol config '" +
                        resource + "'");
                return null;
            }
            final BufferedReader reader = new BufferedReader(new InputStreamReader(new ItemInputStream(input),
                    "utf-8"));
            // Only the first line of the file is used as the URL.
            String imageUrl = reader.readLine();
            reader.close();
            pool.closeRead(input);
            return loadUrlSymbol(name, imageUrl, configuration);
        }

        // Read the resource input stream
        ItemInput input = pool.readResource(resource);
        if (input == null) {
            Message.printWarning("ImageSymbolReader", "Failed to read image symbol data '" + resource + "'");
            return null;
        }

        // If the stream contains a byte buffer, the buffer is used directly
        byte[] buffer = null;
        // The pool's own buffer is reused, so no copy is made for byte-array inputs.
        if (input instanceof ByteArrayInput) {
            ByteArrayInput bais = (ByteArrayInput)input;
            buffer = bais.getBuffer();
        } else {
            // If the stream does not contain a byte buffer, we read the resource into a temporary byte buffer
            buffer = new byte[len];
            // Exactly the resource size is requested, as reported by the pool.
            input.readBytes(buffer, 0, len);
        }
        pool.closeRead(input);

        // Load the image and release the temporary byte buffer
        ImageSymbol si = null;
        Image image = null;
        final byte[] imageDataBuffer = buffer;
        // A reader is chosen from the resource name. A resource accepted only by its extension in
        // acceptsResource still yields null here when no reader matches it.
        I_ImageReader imageReader = ImageReadManager.read(resource);
        if (imageReader == null) {
            si = null;
        } else {
            final ByteArrayInput imageInput = new ByteArrayInput(imageDataBuffer, 0, imageDataBuffer.length, resource);
            imageReader.open(imageInput);
            final int imgCount = imageReader.getImageCount();
            if (imgCount == 0) {
                image = null;
            } else {
                // Only the first image is used when the resource holds several.
                image = imageReader.getImage(0).asBufferedImage();
            }
            imageReader.close();

            if (image == null) {
                si = null;
            } else {
                // The size is checked here so a bad image is logged and gives null instead of the
                // exception thrown by the ImageSymbol constructor.
                if (image.getWidth(null) <= 0 || image.getHeight(null) <= 0) {
                    Message.printError("ImageSymbolReader", "Size of image '" + name + "' is not available");
                    si = null;
                } else {
                    si = new ImageSymbol(name, image, configuration, null);
                }
            }
        }

        return si;
    }

    /**
     * Perform a one-time test on an image symbol resource.
     * Return true if the test is positive.
     * @param pool Resource pool.
     * @param resource Resource name, pointing the image symbol data.
     * @return True if the image symbol passes all tests.
     * @throws Exception If an error occurred
     */
    public static boolean doOneTimeTest(ResourcePool pool, String resource) throws Exception {
        // Read the resource length
        final int len = Numbers.longToInt(pool.getResourceSize(resource));
        if (len < 0) {
            Message.print("ImageSymbolReader", "Resource '" + resource + "' not found");
            return false;
        }
        if (len == 0) {
            Message.print("ImageSymbolReader", "Resource '" + resource + "' has no data");
            return false;
        }

        // Customized cases
        if (resource.endsWith(".image_url.ini")) {
            ItemInput input = pool.readResource(resource);
            if (input == null) {
                Message.printWarning("ImageSymbolReader", "Failed to read image url symbol config '" +
                        resource + "'");
                return false;
            }
            final BufferedReader reader = new BufferedReader(new InputStreamReader(new ItemInputStream(input),
                    "utf-8"));
            String imageUrl = reader.readLine();
            reader.close();
            pool.closeRead(input);
            // For URL symbols the outcome depends only on the URL test, not on the local file
            // content.
            return ImageLoaderURL.doOneTimeTest(imageUrl);
        }

        // Other resources pass as soon as they have data. Their image content is not decoded here.
        return true;
    }
}
