/*
 * Replaces the ExifReader in the metadata-extractor library's shared JPEG reader list with a
 * subclass. The subclass also copies the embedded Exif thumbnail bytes into the thumbnail
 * directory. It stores them under the tag TAG_THUMBNAIL_DATA so callers can read them with the
 * directory's other tags. The patch must be applied before JPEG metadata is read to take effect. A
 * static flag makes later calls do nothing.
 */
package com.torvibex.tool.image.util;

import com.drew.imaging.jpeg.JpegMetadataReader;
import com.drew.imaging.jpeg.JpegSegmentMetadataReader;
import com.drew.imaging.jpeg.JpegSegmentType;
import com.drew.metadata.Metadata;
import com.drew.metadata.MetadataException;
import com.drew.metadata.exif.ExifReader;
import com.drew.metadata.exif.ExifThumbnailDirectory;

import java.util.List;

public final class MetadataExtractorThumbnailLoader
{
    /**
     * Set before the list is scanned. A failure after that point still blocks a second attempt.
     */
    private static boolean patched = false;
    public static int TAG_THUMBNAIL_DATA = 0x10000;
    
    public static void patchThumbnailLoader() {
        try {
            if(!patched) {
                patched = true;
                System.out.println("Patching the Metadata Extractor thumbnail loader");
                // Modifies the library's shared list in place, so every later read through
                // JpegMetadataReader uses the replacement.
                List readerList = (List)JpegMetadataReader.ALL_READERS;
                int n = readerList.size();
                for(int i=0;i<n;i++) {
                    JpegSegmentMetadataReader reader = (JpegSegmentMetadataReader)readerList.get(i);
                    // The exact class is compared, so a reader that has already been replaced by a
                    // subclass is not patched again.
                    if(reader.getClass()==ExifReader.class) {
                        System.out.println("Patching reader "+i);
                        readerList.set(i,new ExifReader() {
                            public void readJpegSegments(Iterable<byte[]> segments, Metadata metadata, JpegSegmentType segmentType) 
                            {
                                // The standard parsing runs first, so the thumbnail directory and
                                // its offset and length tags exist before the bytes are copied.
                                super.readJpegSegments(segments,metadata,segmentType);
                                for (byte[] segmentBytes : segments) {
                                    if (startsWithJpegExifPreamble(segmentBytes)) {
                                        try {
                                            ExifThumbnailDirectory directory = metadata.getFirstDirectoryOfType(ExifThumbnailDirectory.class);
                                            if (directory != null) {
                                                if (directory.containsTag(ExifThumbnailDirectory.TAG_THUMBNAIL_OFFSET)) {
                                                    int thumbnailOffset = directory.getInt(ExifThumbnailDirectory.TAG_THUMBNAIL_OFFSET);
                                                    int thumbnailLength = directory.getInt(ExifThumbnailDirectory.TAG_THUMBNAIL_LENGTH);
                                                    // The check is done in long arithmetic so that a
                                                    // large offset plus length cannot overflow int and
                                                    // slip past the check. For example, offset 100 and
                                                    // length 50 need 156 bytes, which a 200-byte segment
                                                    // satisfies. A failing segment is skipped without
                                                    // error.
                                                    if (thumbnailOffset < 0 || thumbnailLength < 0
                                                            || 6L + thumbnailOffset + thumbnailLength > segmentBytes.length) {
                                                        continue;
                                                    }
                                                    byte[] thumbnailData = new byte[thumbnailLength];
                                                    // the 6 bytes skip the Exif preamble
                                                    System.arraycopy(segmentBytes,6+thumbnailOffset,thumbnailData,0,thumbnailLength);
                                                    directory.setObject(TAG_THUMBNAIL_DATA,thumbnailData);
                                                }
                                            }
                                        }
                                        catch (MetadataException e) {
                                            // A missing length tag or an unreadable integer only
                                            // prints the trace, and the remaining segments are
                                            // still scanned.
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        });
                        break;
                    }
                }
            }
        }
        catch(NoClassDefFoundError e) {
            System.out.println("Class not found when patching thumbnail loader: "+e.getMessage());
        }
    }

    private MetadataExtractorThumbnailLoader() {}

}
