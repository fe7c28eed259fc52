/*
 * Groups the image files found for one module under a base directory. Images are appended with
 * addImage and read back in insertion order. getTargetFile maps a source file below the base
 * directory to the same relative place under another directory.
 */
package com.torvibex.orbitx.uif.translator;

import java.io.File;
import java.util.ArrayList;

final class ImageItem {
    
    private String moduleName;
    
    private File baseDirectory;
    
    private ArrayList<File> images;

    public ImageItem(String moduleName, File baseDirectory) {
        this.moduleName = moduleName;
        this.baseDirectory = baseDirectory;
        this.images = new ArrayList<File>();
    }

    public final String getModuleName() {
        return this.moduleName;
    }
    
    public final boolean isModuleName(String moduleName) {
        return this.moduleName.equals(moduleName);
    }
    
    public final File getTargetFile(File targetDirectory, File sourceFile) {
        // Every occurrence of the base path text is removed from the source path. For example,
        // base /src and source /src/mod/a.png leave /mod/a.png, which resolves under target /out
        // to /out/mod/a.png.
        String relativePath = sourceFile.getPath().replace(this.baseDirectory.getPath(), "");
        
        File targetFile = new File(targetDirectory, relativePath);
        
        // Adapt the parent directory
        if (!targetFile.getParentFile().exists()) {
            // Missing parent directories are created here, so the caller can write the returned
            // file at once; the result of mkdirs is not checked.
            targetFile.getParentFile().mkdirs();
        }
        
        return targetFile;
    }
    
    public final int getImageSize() {
        return this.images.size();
    }
    
    public final ArrayList<File> getImages() {
        // Returns the list held by this item, so callers that change it change this item's images.
        return this.images;
    }
    
    public final void addImage(File image) {
        this.images.add(image);
    }
}
