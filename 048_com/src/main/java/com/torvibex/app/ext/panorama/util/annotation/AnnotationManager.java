package com.torvibex.app.ext.panorama.util.annotation;

import com.torvibex.app.ext.panorama.client.PanoramaViewer;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.panorama.project.ProjectType;
import com.torvibex.app.ext.panorama.project.local.LocalProject;
import com.torvibex.app.ext.panorama.util.annotation.model.ImageAnnotationItem;
import com.torvibex.app.ext.panorama.util.detection.ImagePixelUtils;
import com.torvibex.app.ext.panorama.util.detection.PixelsManager;
import com.torvibex.app.ext.panorama.util.segmentation.SegmentationManager;
import com.torvibex.detection.detector.annotations.AnnotationUtil;
import com.torvibex.detection.detector.dataset.AnnotatedDataSet;
import com.torvibex.detection.detector.dataset.AnnotatedDataSetObject;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.photo.project.PhotoProject;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;

import java.io.File;
import java.util.ArrayList;

/**
 * This is the image annotation manager.
 */
public final class AnnotationManager
{
  /**
   * Refresh the image annotation items. Check if the image has pixel config, (pixel)objects
   * and segmentations elements.
   * @param refreshPixelItems If the pixel items must be refreshed (pixel config or objects).
   * @param refreshSegmentationItems If the segmentations items must be refreshed.
   * @param imageAnnotationItems imageAnnotationItem items collection to refresh.
   * @param progressMonitor Progress monitor or null.
   */
  public static void refreshImageAnnotationItems(boolean refreshPixelItems, boolean refreshSegmentationItems, ArrayList<ImageAnnotationItem> imageAnnotationItems, ProgressMonitor progressMonitor)
  {
    // A null collection is ignored and the progress monitor is left untouched.
    if(imageAnnotationItems == null)
    {
      return;
    }
    int count = imageAnnotationItems.size();
    if(progressMonitor != null)
    {
      // The task range is 0 to count and position is set to i+1, so the last item reports exactly
      // count.
      progressMonitor.newTask("Check annotation files", 0, count);
    }
    ImageAnnotationItem imageAnnotationItem;
    for(int i = 0; i < count; i++)
    {
      if(progressMonitor != null)
      {
        progressMonitor.position(i+1);
      }
      imageAnnotationItem = imageAnnotationItems.get(i);
      String imagePath = imageAnnotationItem.getImagePath();
      if(refreshPixelItems)
      {
        // The pixel configuration is looked up in the directory holding the image, while pixel
        // objects are looked up in the XML file derived from the image path itself.
        imageAnnotationItem.setImagePixelConfig(PixelsManager.hasImagePixelConfig(FileSystem.getParentFile(imagePath)));
        String xmlFile = ImagePixelUtils.getImageXmlFile(imagePath);
        boolean hasPixelObjects = FileSystem.exists(xmlFile);
        imageAnnotationItem.setPixelObjects(hasPixelObjects);
      }
      if(refreshSegmentationItems)
      {
        // Passing null collects no segmentation names and colors, so only the file list is
        // replaced and the names already stored on the item are kept.
        imageAnnotationItem.setSegmentationFiles(SegmentationManager.getSegmentationFilesNextImageFile(imagePath, null));
      }
    }
  }

  
  /**
   * Add the annotations items.
   * @param project The project to add items.
   * @param photoType The selection photo type (panorama or planar).
   * @param dataSet The dataset to browse for photo names.
   * @param imageAnnotationItems imageAnnotationItem items collection to add.
   * @param startingId The first id to use.
   * @param progressMonitor Progress monitor or null.
   * @return Last id uses plus one.
   * @throws Exception If any exception is thrown.
   */
  private static int addImageAnnotationItems(Project project, String photoType, I_DataSet dataSet, ArrayList<ImageAnnotationItem> imageAnnotationItems, int startingId, ProgressMonitor progressMonitor) throws Exception
  {
    // Without a dataset, or for a project that is not local, nothing is added and 1 is returned
    // whatever startingId is.
    if(dataSet == null)
    {
      return 1;
    }
    ProjectType projectType = project.getType();
    if(projectType instanceof LocalProject == false)
    {
      return 1;
    }
    // Get photo coordinates CRS
    String photoCRS = dataSet.getDataSetDescription().getCRS();
    // Iterate over all models
    long objectIndex = 0;
    // The object count is used only as the progress range.
    long objectCount = dataSet.getObjectCount();
    if(progressMonitor != null)
    {
      progressMonitor.newTask("Get image annotations", 0, objectCount);
    }
    int id = startingId;
    ModelDefinition modelDefinitions[] = dataSet.getModelDefinitions();
    for(ModelDefinition modelDefinition : modelDefinitions)
    {
      // One iterator per model definition, read block by block and closed once its blocks are
      // exhausted.
      ModelIterator modelIterator = dataSet.getModel(modelDefinition.getId(), null, true, true, null);
      Model model;
      while((model = modelIterator.nextBlock()) != null)
      {
        for(int i = 0; i < model.getObjectCount(); i++)
        {
          if(progressMonitor != null)
          {
            // Position is set before the increment, so it counts from 0 and the last object
            // reports objectCount - 1.
            progressMonitor.position(objectIndex);
            objectIndex++;
          }
          SpatialInformationObject informationObject = model.getObject(i);
          ObjectWrapper objectWrapper = new ObjectWrapper(dataSet, modelDefinition, informationObject);
          // Get photos
          String photoFileNames[] = projectType.getPhotoImageFileNames(objectWrapper, photoType);
          // A null array means the object has no photo of this type.
          if(photoFileNames != null)
          {
            for(int j = 0; j < photoFileNames.length; j++)
            {
              String imagePath = photoFileNames[j];
              // Photos whose image file is missing on disk are skipped without creating an item.
              if(FileSystem.exists(imagePath))
              {
                // Get orbit file camera name
                String cameraName = "";
                CRSCoordinate imageCoordinate = null;
                String orbitFileName = project.getPhotoName(objectWrapper);
                // The photo name depends only on the object, not on j, so a null name skips every
                // photo of that object.
                if(orbitFileName != null)
                {
                  cameraName = PhotoProject.getCameraName(objectWrapper.asDataSetObject());
                  imageCoordinate = AnnotatedDataSet.getPhotoCoord(photoCRS, objectWrapper.getObject());
                }
                else
                {
                  continue; // No photo
                }
                String imageName = FileSystem.getName(imagePath, true);
                
                String imagePixelConfigFile = ImagePixelUtils.getImageXmlFile(imagePath);
                boolean imagePixelConfig = PixelsManager.hasImagePixelConfig(FileSystem.getParentFile(imagePath));
                boolean pixelObjects = FileSystem.exists(imagePixelConfigFile);
                // This list is filled by the next call and stored in the item as its segmentation
                // names and colors.
                ArrayList<String> segmentationsNamesAndColors = new ArrayList<String>();
                ArrayList<File> segmentationFiles = SegmentationManager.getSegmentationFilesNextImageFile(imagePath, segmentationsNamesAndColors);
                // The id is incremented once per added item, so ids run consecutively from
                // startingId, for example 1, 2, 3.
                ImageAnnotationItem i_imageAnnotationItem = new ImageAnnotationItem(id++, photoType, orbitFileName, cameraName, imageName, imagePath, imageCoordinate, imagePixelConfig, pixelObjects, segmentationsNamesAndColors, segmentationFiles);
                imageAnnotationItems.add(i_imageAnnotationItem);
              }
            }
          }
        }
      }
      modelIterator.close();
    }
    // The next unused id, for example 4 after three items starting at 1.
    return id;
  }

  
  /**
   * Get the imageAnnotationItem items.
   * @param project The project dataset to browse.
   * @param spherical Get spherical photos or planar photos.
   * @param progressMonitor Progress monitor or null.
   * @return the imageAnnotationItem items.
   */
  public static ArrayList<ImageAnnotationItem> getImageAnnotationItems(Project project, boolean spherical, ProgressMonitor progressMonitor)
  {
    try
    {
      ArrayList<ImageAnnotationItem> imageAnnotationItems = new ArrayList<>();
      if(project == null)
      {
        return imageAnnotationItems;
      }
      // The busy cursor is cleared on both the normal and the error path.
      CursorManager.setBusyCursor();
      if(spherical)
      {
        I_DataSet dataSet = project.getDataSet("Panorama");
        // Ids start at 1; the returned next id is not needed here.
        addImageAnnotationItems(project, "Panorama", dataSet, imageAnnotationItems, 1, progressMonitor);
      }
      else
      {
        I_DataSet dataSet = project.getDataSet("Planar");
        addImageAnnotationItems(project, "Planar", dataSet, imageAnnotationItems, 1, progressMonitor);
      }
      CursorManager.clearBusyCursor();
      return imageAnnotationItems;
    }
    catch(Exception e)
    {
      Message.printError("AnnotationManager", e, "Error while get image annotation items.");
      CursorManager.clearBusyCursor();
      // On error any items gathered so far are dropped and an empty list is returned.
      return new ArrayList();
    }
  }

  
  /**
   * Refresh the dataset XML and annotation VDS file.
   * @param viewer The panorama viewer.
   * @param project The project dataset to browse.
   * @param progressMonitor Progress monitor or null.
   * @return The number of annotated dataset objects.
   */
  public static int refreshAnnotationsFile(PanoramaViewer viewer, Project project, ProgressMonitor progressMonitor)
  {
    ArrayList<AnnotatedDataSetObject> annotatedObjectsWrapper = new ArrayList();
    // Pixel and segmentation results are merged without removing duplicates, so an object returned
    // by both managers is counted twice in the result.
    ArrayList<AnnotatedDataSetObject> annotatedDataSetObjects = PixelsManager.getAnnotatedDataSetObjectsWhenRefreshOverviewDataSet(project, progressMonitor);
    if(annotatedDataSetObjects != null)
    {
      Message.print("AnnotationManager", "Number of annotated dataset objects (pixels) = "+annotatedDataSetObjects.size());
      annotatedObjectsWrapper.addAll(annotatedDataSetObjects);
    }
    annotatedDataSetObjects = SegmentationManager.getAnnotatedDataSetObjectsWhenRefreshOverviewDataSet(project, progressMonitor);
    if(annotatedDataSetObjects != null)
    {
      Message.print("AnnotationManager", "Number of annotated dataset objects (segmentations) = "+annotatedDataSetObjects.size());
      annotatedObjectsWrapper.addAll(annotatedDataSetObjects);
    }
    File extensionHome = viewer.getContext().getExtensionHome();
    // The annotations file is written twice: first with the flag false and no objects, then with
    // the flag true and the merged list.
    AnnotationUtil.writeAnnotationsFile(project.getProjectDirectory(), false, null, extensionHome, progressMonitor);
    AnnotationUtil.writeAnnotationsFile(project.getProjectDirectory(), true, annotatedObjectsWrapper, extensionHome, progressMonitor);
    return annotatedObjectsWrapper.size();
  }
 
  
}
