package com.torvibex.detection.util.mask;

import com.torvibex.tool.Files;
import com.torvibex.tool.message.Message;

import java.io.File;
import java.io.IOException;

/**
 * This class create an object containing the path of the image mask.
 */
public final class ImageMaskObject {
    private File file;
    private boolean inProgramDirectory;

    /**
     * Constructor.
     *
     * @param file               File of the image-mask.
     * @param inProgramDirectory Indicates true or false depending on whether image-mask is in program directory or not.
     */
    public ImageMaskObject(File file, boolean inProgramDirectory) {
        this.file = file;
        this.inProgramDirectory = inProgramDirectory;
    }

    /**
     * Returns the image path mask.
     *
     * @return Used image mask file.
     */
    public final File getImageMaskFile() {
        return this.file;
    }

    /**
     * This is the path exactly as given to the File, not resolved. It is used by sameImageMask and
     * getLabel.
     */
    public final String getImageMaskPath() {
        return this.file.getPath();
    }

    /**
     * Check if the image path is equal to the defined mask path.
     *
     * @param argument File.
     * @return True if argument path is equal to the defined mask path, False otherwise.
     */
    public final boolean sameImageMask(File argument) {
        // This is a plain string comparison, so "./mask.png" and "mask.png" differ. A null
        // argument throws.
        return (this.getImageMaskPath().equals(argument.getPath()));
    }

    /**
     * Returns the path mask without "../" or "./" and without unnecessary "/".
     *
     * @return Canonical path mask.
     */
    public final String getImageMaskCanonicalPath() {
        try {
            // getCanonicalPath resolves "." and ".." against the file system. On IOException this
            // returns null, so callers must handle null.
            return this.file.getCanonicalPath();
        } catch (IOException ex) {
            Message.printError("ImageMaskObject", ex, "Errow while get image-mask canonical path.");
            return null;
        }
    }

    /**
     * Indicates if the path of the image mask is in program directory or not.
     *
     * @return True of False.
     */
    public final boolean inProgramDirectory() {
        return this.inProgramDirectory;
    }

    /**
     * Get the name of the mask extracted from path file.
     *
     * @return Name of the mask.
     */
    public final String getLabel() {
        // The label is element 1 of the Files.split3 result for the unresolved path.
        return Files.split3(this.getImageMaskPath())[1];
    }
}
