package com.torvibex.app.ext.panorama.util.annotation.model;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.tool.Strings;

import java.io.File;
import java.util.ArrayList;

/**
 * Annotation properties.
 */
public class ImageAnnotationItem
{
  /**
   * Sequence number.
   */
  private int sequence;
  
  /**
   * Type of the photo (panorama or planar).
   */
  private String photoType;
  
  /**
   * Name of the Orbit file.
   */
  private String orbitFileName;
  
  /**
   * Name of the Camera.
   */
  private String orbitCameraName;
  
  /**
   * Name of the image.
   */
  private String imageName;

  /**
   * Path of the image.
   */
  private String imagePath;
  
  /**
   * Image coordinate.
   */
  private CRSCoordinate imageCoordinate;
  
  /**
   * True if select image has pixel configuration file.
   */
  private boolean imagePixelConfig;
  
  /**
   * True if select image has pixel object file (xml).
   */
  private boolean pixelObjects;
  
  /**
   * Segmentation configuration names and colors of the image.
   */
  private ArrayList<String> segmentationsConfigFiles;
  
  /**
   * Segmentation files of the image.
   */
  private ArrayList<File> segmentationFiles;

  
  /**
   * Create a ImageAnnotationItem.
   * @param sequence The sequence number.
   * @param photoType Type of photo (panorama or planar).
   * @param orbitFileName The orbit file name
   * @param orbitFileCameraName  The orbit camera name
   * @param imageName The image name
   * @param imagePath The image path
   * @param imageCoordinate The image coordinate.
   * @param imagePixelConfig If the image has a pixel annotation configuration.
   * @param pixelObjects if the image has pixel annotations.
   * @param segmentationsConfigFiles The image segmentation configuration names and colors.
   * @param segmentationFiles The image segmentation files.
   */
  public ImageAnnotationItem(int sequence, String photoType, String orbitFileName, String orbitFileCameraName, String imageName, String imagePath, CRSCoordinate imageCoordinate, boolean imagePixelConfig, boolean pixelObjects, ArrayList<String> segmentationsConfigFiles, ArrayList<File> segmentationFiles)
  {
    // Both lists are stored by reference, so later changes made by the caller show through this
    // item.
    this.sequence = sequence;
    this.photoType = photoType;
    this.orbitFileName = orbitFileName;
    this.orbitCameraName = orbitFileCameraName;
    this.imageName = imageName;
    this.imagePath = imagePath;
    this.imageCoordinate = imageCoordinate;
    this.imagePixelConfig = imagePixelConfig;
    this.pixelObjects = pixelObjects;
    this.segmentationsConfigFiles = segmentationsConfigFiles;
    this.segmentationFiles = segmentationFiles;
  }
  
  
  /**
   * Get the sequence.
   * @return the sequence.
   */
  public int getSequence()
  {
    return sequence;
  }
  
  /**
   * Returns true if it is a spherical photo.
   * @return the true if it is a spherical photo.
   */
  public boolean isSphericalPhoto()
  {
    // Matches the exact type string "Panorama" that AnnotationManager passes as photoType; a null
    // type gives false here and in isPlanarPhoto.
    return Strings.equals(photoType, "Panorama");
  }
  
  /**
   * Returns true if it is a planar photo.
   * @return the true if it is a planar photo.
   */
  public boolean isPlanarPhoto()
  {
    // Matches the exact type string "Planar"; any other value makes the item neither planar nor
    // spherical.
    return Strings.equals(photoType, "Planar");
  }

  /**
   * Get the orbit file name.
   * @return the orbit file name.
   */
  public String getOrbitFileName()
  {
    return orbitFileName;
  }

  /**
   * Get the orbit camera name.
   * @return the orbit camera name.
   */
  public String getOrbitCameraName()
  {
    return orbitCameraName;
  }

  /**
   * Get the image name.
   * @return the image name.
   */
  public String getImageName()
  {
    return imageName;
  }

  /**
   * Get the image path.
   * @return the image path.
   */
  public String getImagePath()
  {
    return imagePath;
  }

  /**
   * Get the image coordinate.
   * @return the image coordinate.
   */
  public CRSCoordinate getImageCoordinate()
  {
    return imageCoordinate;
  }
  
  /**
   * Set the pixel annotation configuration.
   * @param imagePixelConfig Boolean that indic if the image has a pixel annotation configuration or not.
   */
  public void setImagePixelConfig(boolean imagePixelConfig)
  {
    // Updated in place by AnnotationManager.refreshImageAnnotationItems when pixel items are
    // refreshed.
    this.imagePixelConfig = imagePixelConfig;
  }
  
  /**
   * Returns if the image has pixel annotation configuration.
   * @return if the image has pixel annotation configuration.
   */
  public boolean hasImagePixelConfig()
  {
    return imagePixelConfig;
  }
  
  /**
   * Set the pixel objects.
   * @param pixelObjects Boolean that indic if the image has pixel annotations or not.
   */
  public void setPixelObjects(boolean pixelObjects)
  {
    // Set from whether the image's XML file exists on disk at refresh time.
    this.pixelObjects = pixelObjects;
  }
  
  /**
   * Returns if the image has pixel objects.
   * @return if the image has pixel annotations.
   */
  public boolean hasPixelObjects()
  {
    return pixelObjects;
  }

  /**
   * Returns the image segmentation configuration names and colors.
   * @return the image segmentation configuration names and colors.
   */
  public ArrayList<String> getSegmentationsConfigFiles()
  {
    return segmentationsConfigFiles;
  }
  /**
   * Returns the image segmentation files.
   * @return the image segmentation files.
   */
  public ArrayList<File> getSegmentationFiles()
  {
    return segmentationFiles;
  }

  /**
   * Set the image segmentation files.
   * @param segFiles The segmentation files.
   */
  public void setSegmentationFiles(ArrayList<File> segFiles)
  {
    // Replaces only the file list; the segmentation names and colors from construction are kept.
    this.segmentationFiles = segFiles;
  }
  
  /**
   * Returns if the image has segmentation files.
   * @return if the image has segmentation files.
   */
  public boolean hasSegmentationFiles()
  {
    // Requires a non-null file list; a null list set through the constructor or
    // setSegmentationFiles makes this call fail.
    if(segmentationFiles.size() > 0)
      return true;
    else
      return false;
  }
  
  /**
   * Returns number of segmentation files for an image
   * @return int
   */
  public int sizeSegmentationFiles()
  {
    // Same non-null requirement as hasSegmentationFiles.
    return segmentationFiles.size();
  }
}
