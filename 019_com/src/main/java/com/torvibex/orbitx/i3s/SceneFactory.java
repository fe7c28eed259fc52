package com.torvibex.orbitx.i3s;

import com.torvibex.tool.Strings;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.resource.Resources;

import java.util.Properties;

/**
 * Tool methods to load scene layer.
 */
public final class SceneFactory {
    /**
     * Private constructor.
     */

    private SceneFactory() {
    }

    /**
     * Open a scene file, possibly loading the given option file.
     *
     * @param fileName The file name: an .slpk file, an .i3s scene server file, or a scene layer in the file system.
     * @return The scene layer.
     */

    public static SceneLayer openFile(String fileName) throws Exception {
        // Get the data loader.
        DataLoader dataLoader;

        // If a slpk file, use a data loader to read it.
        if (Strings.endsWith(fileName, ".slpk")) {
            // Names ending in neither .slpk nor .i3s are treated as a scene layer directory on the
            // file system.
            dataLoader = new DataLoaderSLPK(fileName);
        }

        // If a scene server, use the scene server data loader.
        else if (Strings.endsWith(fileName, ".i3s")) {
            // .i3s: Scene server, the URL is read from the file with the same name and the .ini extension.
            Properties p = Resources.getProperties(FileSystem.replaceExtension(fileName, "ini"));
            // Create the loader from this property.
            dataLoader = new DataLoaderSceneServer(null, p.getProperty("url", ""));
        }

        // Otherwise, load from the file system.
        else {
            // General case, just open the scene layer using the file system.
            dataLoader = new DataLoaderFileSystem(fileName);
        }

        // A null name makes loadFile read the standard main file through the chosen loader. The
        // root node is then fetched once so its page or document is cached before returning.
        SceneLayer sceneLayer = SceneLayer.loadFile(dataLoader, null);

        // Pre-load
        sceneLayer.getRootNode();

        // Return it.
        return sceneLayer;
    }
}
