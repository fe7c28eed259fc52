package com.torvibex.orbit.core.render.style;

import com.torvibex.tool.image.util.ImageUtil;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.setting.Settings;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;

public final class Textures {
    private Textures() {
    }

    /**
     * Keyed by the name as requested while matching is case-insensitive, so "Brick" and "brick"
     * are cached separately. Failed lookups are not cached, so each miss scans the directories
     * again.
     */
    private static HashMap<String, BufferedImage> textureCache = new HashMap<String, BufferedImage>();

    private static String[] getTextureDirectories() {

        ArrayList<String> directories = new ArrayList<String>();

        // Give priority to textures in system path
        directories.add(Settings.replaceMetaMappings("<SYSTEMPATH>/symbols/textures"));

        // then use textures in library path if required
        String texturesDirectory = Settings.replaceMetaMappings("<LIBPATH>/symbols/textures");
        // Skips the library path when it expands to the system path, so that directory is not
        // scanned twice.
        if (!directories.contains(texturesDirectory)) {
            directories.add(texturesDirectory);
        }

        return directories.toArray(new String[0]);
    }

    public static String[] listTextureNames() {

        ArrayList<String> names = new ArrayList<String>();

        // search for textures in all textures directories
        String[] directories = getTextureDirectories();
        // A failure in one directory is logged and the next one is still searched.
        for (String string : directories) {
            try {
                // list file in current directory
                String[] filesList = Resources.list(Settings.replaceMetaMappings(string));

                // process all files
                for (String fileNameAndPathTemp : filesList) {

                    // get file details
                    String fileNameAndPath = fileNameAndPathTemp;
                    String name = Resources.getName(fileNameAndPath);
                    if (name.length() <= 0 || name.startsWith(".")) {
                        // ignore files with no names and hidden files
                        continue;
                    }

                    // Names are not de-duplicated, so a texture present in both directories is
                    // listed twice.
                    names.add(name);
                }

            } catch (Exception e) {
                Message.printError("Textures", e,
                        "Error while listing textures");
            }
        }

        return names.toArray(new String[0]);
    }

    /**
     * Returns the first readable match in directory order, so a system-path texture shadows a
     * library one of the same name.
     */
    public static BufferedImage getTexture(String textureName) {
        if (textureName == null) {
            // no texture name specified
            return null;
        }
        if (textureName.length() == 0) {
            // no texture name specified
            return null;
        }

        // check cache
        BufferedImage texture;
        // Loading runs outside the lock; concurrent misses may each load the image, and the later
        // put replaces the earlier.
        synchronized (textureCache) {
            texture = textureCache.get(textureName);
        }
        if (texture != null) {
            return texture;
        }

        // search for textures in all textures directories
        String[] directories = getTextureDirectories();
        for (String string : directories) {

            try {
                // list file in current directory
                String[] filesList = Resources.list(Settings.replaceMetaMappings(string));

                // process all files
                for (String fileNameAndPathTemp : filesList) {
                    String fileNameAndPath = fileNameAndPathTemp;
                    String name = Resources.getName(fileNameAndPath);
                    // Unlike listing, hidden files are not skipped here.
                    if (!name.equalsIgnoreCase(textureName)) {
                        // file name does not match
                        continue;
                    }

                    /* Get the image data */
                    texture = ImageUtil.toBufferedImage(Resources.getImage(fileNameAndPath));
                    // An unreadable file is skipped and the search continues with later files.
                    if (texture == null) {
                        // invalid texture
                        continue;
                    }

                    /* Load texture into memory cache */
                    synchronized (textureCache) {
                        textureCache.put(textureName, texture);
                    }
                    return texture;
                }
            } catch (Exception e) {
                Message.printError("Textures", e,
                        "Error while reading texture");
            }
        }

        return null;
    }
}
