package com.torvibex.app.ext.panorama.util;

import com.drew.imaging.ImageMetadataReader;
import com.drew.metadata.Directory;
import com.drew.metadata.Metadata;
import com.drew.metadata.Tag;
import com.drew.metadata.jpeg.JpegCommentDirectory;

import java.io.File;
import java.util.Iterator;

/**
 * Utility class that reads comments embedded in a photo.
 */
public final class PhotoCommentReader {

    //**************************************************************************
    //** Constructor
    //**************************************************************************

    /**
     * Private constructor prevents instantiation of the class.
     */
    private PhotoCommentReader() {
        // Nothing to do
    }

    //**************************************************************************
    //** Static readers
    //**************************************************************************

    /**
     * Reads the first comment found in the given photo. Returns null if no
     * comment is present.
     */
    public static String readComment(File f) throws Exception {
        // Any read or format error from the metadata library propagates to the caller.
        Metadata metaData=ImageMetadataReader.readMetadata(f);

        String comment;
        // Directories are visited in the order the metadata holds them. A comment directory
        // without tags is passed over and the search goes on.
        for (Directory dir : metaData.getDirectories()) {

            // Return first comment found; null otherwise
            if (dir instanceof JpegCommentDirectory) {
                JpegCommentDirectory commentDirectory = (JpegCommentDirectory) dir;
                Iterator<Tag> it;
                it=commentDirectory.getTags().iterator();
                if (it.hasNext()) {
                    Tag tag=it.next();
                    // Only the first tag's description is returned, even if the directory holds
                    // more.
                    comment=tag.getDescription();
                    return comment;
                }
            }
        }
        return null;
    }
}
