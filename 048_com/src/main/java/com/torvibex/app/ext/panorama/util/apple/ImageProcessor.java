package com.torvibex.app.ext.panorama.util.apple;

import java.util.Properties;

/**
 * Image processor.
 */
public interface ImageProcessor
{
  /**
   * Process an image manifest file.
   * @param manifestFilePath Manifest file path.
   * @param sourceDirectoryPath Path of the source images directory.
   * @param targetDirectoryPath Path of the target images directory.
   * @param writeOptions The write options or null.
   * @param result Operation result properties or null.
   * @throws Exception If any exception is thrown.
   */
  public void processManifest(String manifestFilePath, String sourceDirectoryPath, String targetDirectoryPath, String writeOptions, Properties result) throws Exception;
  
  
  /**
   * Process an image.
   * @param sourcePath Source image file path.
   * @param targetPath OIF target image file path.
   * @param orientation The image orientation {azimuth,h_tilt,v_tilt}.
   * @param writeOptions The write options or null.
   * @throws Exception If any exception is thrown.
   */
  public void processImage(String sourcePath, String targetPath, double orientation[], String writeOptions) throws Exception;
}
