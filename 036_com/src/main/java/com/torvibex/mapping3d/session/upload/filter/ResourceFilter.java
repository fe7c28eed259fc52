/*
 * Chooses which files in a resource's directory are uploaded with it, keyed on the lowercase
 * extension of the main file. createResourceFilter first asks createDefaultFilter and, when that
 * gives null, falls back to the private createFileFilter. That fallback names the main file and
 * its three companions on top of an all-files item marked false, while directory-based types get a
 * single all-files item marked true.
 */
package com.torvibex.mapping3d.session.upload.filter;

import com.torvibex.tool.io.FileSystem;

/**
 * Builds the file filter of a resource from its main file: the files of the resource's directory
 * that are uploaded with it.
 */
public final class ResourceFilter {

    private ResourceFilter() {
    }

    /**
     * The filter of the resource types the cloud stores by their main file: a mapping run (.omr)
     * or an oblique project (.oop) is its whole directory tree, a glTF model its directory with its
     * buffers and textures; a point cloud, image or vector file (.opc, .omi, .otm, .ovt, .ovf) is the
     * file with its legend (.olg), rendering (.ord) and style (.osl) companions. Other types give
     * null.
     *
     * @param resourcePath The path of the main file of the resource.
     * @return The file filter, or null for another type.
     */
    public static FileFilter createDefaultFilter(String resourcePath) {
        // The lowercased extension is compared only with the lowercase constants below, so
        // "Run.OMR" is treated like "run.omr".
        String extension = FileSystem.getExtension(resourcePath).toLowerCase();
        FileFilter filter = new FileFilter();
        if (extension.equals("omr") || extension.equals("oop") || extension.equals("gltf")) {
            // An .omr or .oop path gives true and a .gltf path gives false, so only a glTF model
            // is limited to its own directory.
            filter.setScanSubDirectories(!extension.equals("gltf"));
            filter.addFilter(new FilterAllItem(true));
            return filter;
        }
        if (extension.equals("opc") || extension.equals("omi") || extension.equals("otm") || extension.equals("ovt")
                || extension.equals("ovf")) {
            // These types get the same filter as the fallback; the split matters only to callers
            // of createDefaultFilter, which get null for other extensions.
            return createFileFilter(resourcePath);
        }
        return null;
    }

    /**
     * The filter of any resource: its default filter, else the main file with its companions.
     *
     * @param resourcePath The path of the main file of the resource.
     * @return The file filter.
     */
    public static FileFilter createResourceFilter(String resourcePath) {
        FileFilter filter = createDefaultFilter(resourcePath);
        return (filter != null) ? filter : createFileFilter(resourcePath);
    }

    private static FileFilter createFileFilter(String resourcePath) {
        FileFilter filter = new FileFilter();
        filter.setScanSubDirectories(false);
        filter.addFilter(new FilterAllItem(false));
        // For "a/b.opc" the named files are a/b.opc, a/b.olg, a/b.ord and a/b.osl, each in the
        // main file's directory.
        filter.addFilter(new FilterSingleFile(resourcePath, true));
        filter.addFilter(new FilterSingleFile(FileSystem.replaceExtension(resourcePath, "olg"), true));
        filter.addFilter(new FilterSingleFile(FileSystem.replaceExtension(resourcePath, "ord"), true));
        filter.addFilter(new FilterSingleFile(FileSystem.replaceExtension(resourcePath, "osl"), true));
        return filter;
    }
}
