package com.torvibex.orbitx.driver.geoimage;

import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialImage;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.system.dataset.driver.FormatProperties;
import com.torvibex.orbit.system.dataset.driver.ResourceDriver;
import com.torvibex.orbit.system.dataset.driver.ResourceDriverInfo;
import com.torvibex.orbit.system.dataset.driver.ResourceFormat;
import com.torvibex.orbit.system.dataset.driver.ResourcePool;
import com.torvibex.orbit.tool.image.database.ImageDatabase;
import com.torvibex.orbit.tool.image.database.ImageObject;
import com.torvibex.orbit.tool.image.database.ImageSpace;
import com.torvibex.tool.Files;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Versions;
import com.torvibex.tool.image.I_ImageReader;
import com.torvibex.tool.image.ImageFormat;
import com.torvibex.tool.image.ImageReadManager;
import com.torvibex.tool.image.StandardImage;
import com.torvibex.tool.image.StandardImageMR;
import com.torvibex.tool.image.cache.ImagePixelCache;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MDouble;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.status.StatusList;

import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.Properties;

/** This class is for reading from image files. It acts as the glue between 
an actual image (or images) which is accessed through the image module, and 
the orbit resource driver interface which supports a single spatial model.
*/

final public class GeoImageDriver implements ResourceDriver
{ private static final CoordinateModel coordinateModel=CoordinateModel.CM_2D;
  
  private DataSet dataSet; // context
  
  private String resourceName;
  private Properties properties;
  /**
   * Guards cachedDataSet so that creating, closing and resetting the cached dataset do not
   * interleave.
   */
  private Object lock = new Object();
  private DataSet cachedDataSet;
  
  public final DataSet getContext()
  {return(dataSet);}

  public final void setContext(DataSet dataSet)
  {this.dataSet=dataSet;}
  
  /** This method returns the known image patterns. */
  
  private static String[] getImagePatterns()
  { ArrayList patterns;
    I_ImageReader[] readers;
    int nReaders;
    int i,j;
    String pattern;
  
    patterns=new ArrayList();
    // The image database pattern is always listed first, even when no image readers are
    // registered.
    patterns.add("*.oid");
    
    // A null reader list is treated the same as no readers.
    if ((readers=ImageReadManager.getAllReaders())==null)
      nReaders=0;
    else
      nReaders=readers.length;
      
    for (i=0;i<nReaders;i++) 
    { try
      { I_ImageReader reader;
        ImageFormat[] formats;
    
        if ((reader=readers[i])==null)
          continue;
      
        if ((formats=reader.getFormats())==null)
          continue;
      
        for (j=0;j<formats.length;j++) 
        { ImageFormat format;
          if ((format=formats[j])!=null) 
          { pattern="*."+format.getFileExtension().toLowerCase();
            if (!patterns.contains(pattern))
              patterns.add(pattern);
          }
        }
      } 
      catch (Exception e)
      {Message.printError("GeoImageDriver",e,"Error while getting image patterns");}
    }
    return((String[])patterns.toArray(new String[0]));
  }
  
  public final ResourceDriverInfo getDriverInfo()
    throws Exception
  { ResourceFormat[] formats;
    Properties formatProperties;
    String[] patterns;
    int i;
    String pattern;
    float readPrecedence;
    float writePrecedence;
    
  
    // A single properties object is built once and passed to every format below, so all image
    // formats report the same capabilities.
    formatProperties=FormatProperties.createDefaultProperties();
    FormatProperties.setBoolean(formatProperties,"ALLOWS_MULTIPLE_MODELS",false);
    FormatProperties.setBoolean(formatProperties,"ALLOWS_NO_MODELS",false);
    FormatProperties.setBoolean(formatProperties,"ALLOWS_EMPTY_MODELS",true);
    FormatProperties.setBoolean(formatProperties,"PRESERVES_MODEL_IDENTIFIERS",false);
    FormatProperties.setBoolean(formatProperties,"PRESERVES_MODEL_NAMES",false);
    FormatProperties.setBoolean(formatProperties,"STORES_POINT_SPATIAL_OBJECTS",false);
    FormatProperties.setBoolean(formatProperties,"STORES_PATH_SPATIAL_OBJECTS",false);
    FormatProperties.setBoolean(formatProperties,"STORES_IMAGE_SPATIAL_OBJECTS",true);
    FormatProperties.setBoolean(formatProperties,"STORES_STRUCTURE_SPATIAL_OBJECTS",false);
    FormatProperties.setBoolean(formatProperties,"DISTINCT_LINE_OR_AREA_GEOMETRY",true);
    FormatProperties.setBoolean(formatProperties,"STORES_Z_COORDINATE",false);
    FormatProperties.setBoolean(formatProperties,"STORES_M_COORDINATE",false);
    FormatProperties.setBoolean(formatProperties,"ALLOWS_MULTIPLE_ATTRIBUTE_TABLES",false);
    FormatProperties.setBoolean(formatProperties,"PRESERVES_ATTRIBUTE_TABLE_IDENTIFIERS",false);
    FormatProperties.setBoolean(formatProperties,"PRESERVES_ATTRIBUTE_TABLE_NAMES",false);
    FormatProperties.setBoolean(formatProperties,"PRESERVES_ATTRIBUTE_TYPES",false);
    FormatProperties.setBoolean(formatProperties,"PRESERVES_OBJECT_IDENTIFIERS",false);
    FormatProperties.setBoolean(formatProperties,"ALLOWS_MULTIPLE_ATTRIBUTE_ROWS",false);
    FormatProperties.setBoolean(formatProperties,"ALLOWS_NO_ATTRIBUTE_ROWS",true);
    FormatProperties.setBoolean(formatProperties,"STORES_REFERENCES",false);
    FormatProperties.setBoolean(formatProperties,"STORES_LAYOUT_OBJECTS",false);

    patterns=getImagePatterns();
    formats=new ResourceFormat[patterns.length];
    
    for (i=0;i<formats.length;i++)
    { pattern=patterns[i];
      String name=pattern;
      String extension=pattern;
      
      // The settings key uses the bare extension. For example, "*.tif" reads
      // "driver.geoimage.tif.read.quality".
      if (extension.startsWith("*."))
        extension=extension.substring(2);
          
      // Read precedence defaults to 0.9 and write precedence to 0, which matches canWriteResource
      // returning false.
      readPrecedence=Numbers.getFloat(Settings.get("driver.geoimage."+extension+".read.quality"),0.9f);
      writePrecedence=Numbers.getFloat(Settings.get("driver.geoimage."+extension+".write.quality"),0);
        
      formats[i]=new ResourceFormat(
          pattern,"Image File Format "+pattern,"1.0",pattern,
          readPrecedence,writePrecedence,true,false,formatProperties);
    }
  
    return(new ResourceDriverInfo(
        GeoImageDriver.class.getName(),
          "Driver for georeferenced images",
          "Orbit GeoSpatial Technologies",Versions.CURRENT_VERSION,formats));
  }
  
  /**
   * Only the name and properties are kept here. The dataset is built lazily on the first read.
   */
  public final void openResource(ResourcePool resourcePool, String resourceName, Properties properties)
    throws Exception
  { if (resourcePool!=null)
      throw new RuntimeException(
        "GeoImageDriver : Cannot open resource '"+resourceName+
          "' from a resource pool");
    
    this.resourceName=resourceName;
    this.properties=properties;
  }
  
  /**
   * A failure while closing is logged, not thrown, and the cache is cleared anyway, so the next
   * read always builds a fresh dataset.
   */
  public final void closeResource()
    throws Exception
  { synchronized (lock)
    { if (cachedDataSet!=null)
      { try
        {cachedDataSet.close();}
        catch (Exception e)
        {Message.printError("GeoImageDriver",e,"Error while closing dataset");}
      }
      cachedDataSet=null;
    }
  }
  
  /**
   * Reset is the same as close. The next readResource rebuilds the dataset from the same resource
   * name.
   */
  public final void resetResource()
    throws Exception
  {closeResource();}
  
  /**
   * The dataset is created under the lock so that concurrent first reads share one instance.
   */
  private DataSet getOrCreateDataSet()
    throws Exception
  { synchronized (lock)
    { if (cachedDataSet==null)
        cachedDataSet=new GeoImageDataSet(resourceName);
    }
    return(cachedDataSet);
  }
  
  public final boolean hasDynamicReading()
  {return(true);}
  
  public final boolean canReadResource()
    throws Exception
  {return(true);}
  
  /** This method returns the cached dataset for the resource, creating it
  when needed. The sharedDataset flag is ignored.
  */
  
  public final DataSet readResource(boolean makeConnection)
    throws Exception
  {return(getOrCreateDataSet());}
  
  public final boolean canWriteResource()
    throws Exception
  {return(false);}
  
  /** This code does not support image file writing. */
  
  public final void writeResource(DataSet dataSet, boolean connect, StatusList statusList)
    throws Exception
  {throw new RuntimeException("GeoImageDriver : This resource driver does not support writing");}

  /**
   * Joins values with commas. An empty array gives "" and {"3","12"} gives "3,12". The same helper
   * is used for the numeric lists below.
   */
  private static String joinPatterns(String[] values)
  { StringBuffer buffer;
    int i;

    if (values.length==0)
      return("");
    else if (values.length==1)
      return(values[0]);
      
    buffer=new StringBuffer();
    for (i=0;i<values.length;i++)
    { if (i>0)
        buffer.append(",");
      buffer.append(values[i]);
    }
    return(buffer.toString());
  }
  
  // ==========================================================================
  
  /** This method derives a set of characteristics which only make sense in a gridded
  image context.
  */
  
  static Properties createImageProperties(ImageDatabase imageDatabase)
    throws Exception
  { Properties properties;
    int j;
    int nLevels;
    String[] imageCounts;
    String[] pixelSizes;
    String[] minPixelSizes;
    String[] maxPixelSizes;
  
    // Each list has one entry per image space, in level order, and is joined into a single
    // comma-separated property.
    nLevels=imageDatabase.getImageSpaceCount();
      
    imageCounts=new String[nLevels];
    pixelSizes=new String[nLevels];
    minPixelSizes=new String[nLevels];
    maxPixelSizes=new String[nLevels];
      
    for (j=0;j<nLevels;j++)
    { imageCounts[j]=""+imageDatabase.getImageSpace(j).getImageCount();
      pixelSizes[j]=""+imageDatabase.getImageSpace(j).getPixelSize();
      minPixelSizes[j]=""+imageDatabase.getImageSpace(j).getMinPixelSize();
      maxPixelSizes[j]=""+imageDatabase.getImageSpace(j).getMaxPixelSize();
    }

    properties=new Properties();
    properties.setProperty("IMAGE_RESOLUTION_LEVELS",""+nLevels);
    properties.setProperty("IMAGE_IMAGE_COUNTS",joinPatterns(imageCounts));
    properties.setProperty("IMAGE_PIXELSIZE_AVERAGE",joinPatterns(pixelSizes));
    properties.setProperty("IMAGE_PIXELSIZE_MINIMUM",joinPatterns(minPixelSizes));
    properties.setProperty("IMAGE_PIXELSIZE_MAXIMUM",joinPatterns(maxPixelSizes));
          
    // Width and height are only reported when level 0 holds exactly one image. A mosaic has no
    // single size.
    if (imageDatabase.getImageSpaceCount()>0)
    { if (imageDatabase.getImageSpace(0).getImageCount()==1)
      { ImageObject imageObject;
      
        imageObject=imageDatabase.getImageSpace(0).getImage(0);
      
        properties.setProperty("IMAGE_SIZE_WIDTH",""+imageObject.getWidth());
        properties.setProperty("IMAGE_SIZE_HEIGHT",""+imageObject.getHeight());
      }
    }
    
    return(properties);
  }
  
  /** This method returns the image database model definition. */
  
  static ModelDefinition createModelDefinition()
  { ModelDefinition modelDefinition;
    ArrayList attributeDefinitions;
    AttributeSetDefinition attributeSetDefinition;
    
    attributeDefinitions=new ArrayList();
    // The attribute order here must match the value array built in createAttributeSet: Name,
    // Directory, Filename, Width, Height.
    attributeDefinitions.add(new AttributeDefinition("Name",
        "The name of the file",8,
        null));
    attributeDefinitions.add(new AttributeDefinition("Directory",
        "The name of the directory",8,
        null));
    attributeDefinitions.add(new AttributeDefinition("Filename",
        "The full path to the file",8,
        null));
    attributeDefinitions.add(new AttributeDefinition("Width",
        "The width of the image in pixels",4,
        null));
    attributeDefinitions.add(new AttributeDefinition("Height",
        "The height of the image in pixels",4,
        null));
    attributeSetDefinition=AttributeSetDefinition.create(
        AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID,
        "Attributes","",attributeDefinitions);

    modelDefinition=new ModelDefinition(
        1L,"Model",coordinateModel,3,2);
    modelDefinition.addAttributeSet(attributeSetDefinition);

    return(modelDefinition);
  }
  
  private static AttributeSet createAttributeSet(ModelDefinition modelDefinition,
      ImageSpace imageSpace, ImageObject imageObject,
      ImageDatabase imageDatabase)
    throws Exception
  { String filename;
    String[] parts;
    AttributeSet attributeSet;

    // Values follow the definition order. Name joins parts 1 and 2 of the split path, and
    // Directory is part 0.
    filename=imageDatabase.getImageFile(imageSpace,imageObject);
    parts=Files.split3(filename);
    
    attributeSet=AttributeSet.create(
      modelDefinition.getAttributeSet(0),0L,
      new Object[] {parts[1]+parts[2],""+parts[0],""+filename,
        new Integer(imageObject.getWidth()),
        new Integer(imageObject.getHeight())},
      true);
          
    return(attributeSet);
  }
  
  /** private static SpatialInformationObject createSpatialObject(
      ImageSpace imageSpace, ImageObject imageObject,
      ViewDefinition viewDefinition,
      ModelDefinition modelDefinition,
      ImageDatabase imageDatabase)
      @param imageSpace The image space from which the image comes.
      @param imageObject The image object from which the image comes.
      @param viewDefinition Optional, and may be null.
      @param modelDefinition The definition of the associated attribute table.
      @param imageDatabase The database associated with the image object.
      @exception Exception An error occurred.
      This method creates a spatial object for the image object.
  */
  
  private static SpatialInformationObject createSpatialObject(
      ImageSpace imageSpace, ImageObject imageObject,
      ViewDefinition viewDefinition,
      ModelDefinition modelDefinition,
      ImageDatabase imageDatabase)
    throws Exception
  { SpatialInformationObject spatialObject;
    SpatialImage spatialImage;
    StandardImage standardImage;
    AttributeSet attributeSet;
    MDouble zoom;
    AffineTransform transform;
    double fx,fy;
    
    // Get the image at the zoom level that is required. No zoom will be
    // obtained unless the target view size is smaller than the image so 
    // if there is no view definition available (as for the 'read all'
    // model generation), zoom stays at 1.

    zoom=new MDouble(1.0);
    
    // Zoom is capped at 1, so an image is never read above its full resolution.
    if (viewDefinition!=null)
    { zoom.set(imageObject.getTargetZoomFactor(viewDefinition));
      if (zoom.get()>1.0)
        zoom.set(1.0);
    }
    
    // A null image means this image is skipped, and callers do not add an object for it.
    if ((standardImage=imageDatabase.getImage(imageSpace,imageObject,
        0,0,imageObject.getWidth(),imageObject.getHeight(),
        zoom))==null)
      return(null);
        
    if (zoom.get()!=1.0)
      Message.print("GeoImageDriver","Using zoom 1/"+1/zoom.get()+" for image '"+imageObject.getFileName()+"'");
      
    // The transform is copied so that scaling it does not change the image object's own transform.
    transform=new AffineTransform(imageObject.getTransform());
    
    if (zoom.get()!=1.0)
    { fx=1/zoom.get();
      fy=1/zoom.get();
      // Example: a zoom of 0.25 reads a quarter-size image, so the transform is scaled by 4 on
      // both axes and each read pixel covers 4 source pixels per axis.
      transform.scale(fx,fy);
    }
    
    // Image transform will be relative to the pixel count of the image,
    // so the scaling above compensates for the fact that we may have read
    // a lower level of the image pyramid.
    
    spatialImage=new SpatialImage(
        coordinateModel,standardImage,transform);
    
    attributeSet=createAttributeSet(modelDefinition,
        imageSpace,imageObject,imageDatabase);
    
    spatialObject=new SpatialInformationObject(
      imageObject.getIndex(),spatialImage,new AttributeSet[] {attributeSet});
        
    return(spatialObject);
  }
  
  /** static Model createReadAllModel(ImageDatabase imageDatabase)
      @param imageDatabase The image database from which the model needs to
        be read.
      @exception Exception An error occurred.
      This method creates an axis aligned Cartesian 2D model for the 
      image. No clipping is done, the entire image space is read. The
      image space used is the one whose pixel count is closest to
      500 by 500 pixels.
  */
  
  static Model createReadAllModel(ImageDatabase imageDatabase)
    throws Exception
  { Model model;
    SpatialInformationObject spatialInformationObject;
    ImageSpace imageSpace;
    ImageObject imageObject;
    int nLevels,nImages;
    int i,k;
    
    int optimalLevel;
    long maxPixelCount;
    int maxWidth;
    int maxHeight;
    long maxDiff;
    long aPixelCount,aDiff;

    // The target is 500 x 500 = 250000 pixels. The level with the smallest absolute difference
    // wins, and ties keep the earlier level. Example: with levels of 1000000, 262144 and 65536
    // pixels the differences are 750000, 12144 and 184464, so level 1 is chosen.
    maxPixelCount=500*500;
    maxWidth=500;
    maxHeight=500;
    maxDiff=0;
    optimalLevel=0;

    // With no image spaces the read fails with an exception rather than returning an empty model.
    if ((nLevels=imageDatabase.getImageSpaceCount())==0)
      imageSpace=null;
    else if (nLevels==1)
      imageSpace=imageDatabase.getImageSpace(0);
    else
    { for (k=0;k<nLevels;k++)
      { aPixelCount=imageDatabase.getImageSpace(k).getPixelCount();
        aDiff=Math.abs(aPixelCount-maxPixelCount);
        if ((k==0)||(aDiff<maxDiff))
        { optimalLevel=k;
          maxDiff=aDiff;
        }
      }
      imageSpace=imageDatabase.getImageSpace(optimalLevel);
    }

    if (imageSpace==null)
      throw new RuntimeException("GeoImageDriver : Unable to open the read-all image space");
        
    model=Model.create(
      createModelDefinition()
    );
    
    nImages=imageSpace.getImageCount();
    
    // A failing image is logged and skipped, and a null object is skipped as well, so the model
    // may end up with fewer objects than images, or none.
    for (i=0;i<nImages;i++)
    { try
      { imageObject=imageSpace.getImage(i);
      
        if ((spatialInformationObject=createSpatialObject(
            imageSpace,imageObject,null,model.getDefinition(),imageDatabase))==null)
          continue;
        
        model.addObject(spatialInformationObject,true);
      }
      catch (Exception e)
      {Message.printError("GeoImageDriver",e,"Error while creating image object");}
    }
    
    return(model);
  }
  
  /** Read-all model creation for 3D views, using the single image space and
  the full images from the pixel cache.
  */
   
  static Model create3DModel(ImageDatabase imageDatabase)
    throws Exception
  { Model model;
    ImageSpace imageSpace;
    ImageObject imageObject;
    int nImages;
    int i;
    SpatialInformationObject spatialInformationObject;
    SpatialImage spatialImage;
    StandardImageMR image;
    AttributeSet attributeSet;
    AttributeSet[] attributeSets;
    
    // Exactly one image space is required. Pyramids with several levels are rejected.
    if (imageDatabase.getImageSpaceCount()!=1)
      throw new RuntimeException("GeoImageDriver : Need a single image space for 3D views, not "+
        imageDatabase.getImageSpaceCount());
    
    imageSpace=imageDatabase.getImageSpace(0);
    
    model=Model.create(
      createModelDefinition()
    );
    
    nImages=imageSpace.getImageCount();
    
    for (i=0;i<nImages;i++)
    { try
      { imageObject=imageSpace.getImage(i);
          
        // The full image comes from the pixel cache with no zoom, so the transform is used
        // unscaled. Because these images are cached, GeoImageModel.close leaves them open.
        image=ImagePixelCache.getInstance().getFileCache(
          imageObject.getFileName()).getImage();
              
        spatialImage=new SpatialImage(
          coordinateModel,image,new AffineTransform(imageObject.getTransform()));
        
        attributeSet=createAttributeSet(model.getDefinition(),
          imageSpace,imageObject,imageDatabase);
        attributeSets=new AttributeSet[] {attributeSet};
        
        spatialInformationObject=new SpatialInformationObject(
            imageObject.getIndex(),spatialImage,attributeSets);

        model.addObject(spatialInformationObject,true);
      }
      catch (Exception e)
      {Message.printError("GeoImageDriver",e,"Error while creating image object");}
    }
    
    return(model);
  }
  
  /** static Model createViewModel(ViewDefinition viewDefinition, 
      ImageDatabase imageDatabase)
      @param viewDefinition The definition of the view for which the model
        is required.
      @param imageDatabase The image database which wil be the base for the
        view.
      @exception Exception An error occurred.
      This method creates an axis aligned Cartesian 2D model for the 
      image. If the images have been generated with a pyramid then the
      image returned will not be the base level of the image, it will in
      fact be the level which is the most appropriate for the current level
      of zoom.
  */
    
  static Model createViewModel(
      ViewDefinition viewDefinition,ImageDatabase imageDatabase)
    throws Exception
  { Model model;
    SpatialInformationObject spatialInformationObject;
    ImageSpace imageSpace;
    ImageObject imageObject;
    double targetPixelSize;
    int nLevels,nImages;
    double aPixelSize;
    int i,k;
    int[] imageCoordinates;
    SpatialBounds clip;
    double minX,minY;
    double maxX,maxY;
    
    // Example: a scale of 0.001 and a render resolution of 100 give a target pixel size of 1/0.1 =
    // 10.
    targetPixelSize=1/(viewDefinition.getScale()*
        viewDefinition.getRenderResolution());
    
    // Find the level which matches the target pixel size. If nothing is
    // exact then try to find if there is a lower level, which should give 
    // something which is faster to generate in terms of rendering. If there
    // is no lower level then we will find the next level up.
  
    if ((nLevels=imageDatabase.getImageSpaceCount())==0)
      imageSpace=null;
    else if (nLevels==1)
      imageSpace=imageDatabase.getImageSpace(0);
    else
    search:
    { int optimalDownLevel;
      int optimalUpLevel;
      
      optimalUpLevel=-1;
      optimalDownLevel=-1;
                  
      // An exact pixel size match wins at once. Otherwise the largest pixel size below the target
      // is used, and failing that the smallest above it. Example: with a target of 10 and levels
      // of 2, 8 and 32, level 8 is chosen. With a target of 1 and levels of 2 and 8, level 2 is
      // chosen.
      for (k=0;k<nLevels;k++)
      { aPixelSize=imageDatabase.getImageSpace(k).getPixelSize();
        
        // This is an exact double comparison, so near-equal sizes fall through to the below/above
        // choice.
        if (aPixelSize==targetPixelSize)
        { imageSpace=imageDatabase.getImageSpace(k);
          break search;
        }
          
        if (aPixelSize<targetPixelSize) 
        { if (optimalDownLevel<0)
            optimalDownLevel=k;
          else if (aPixelSize>imageDatabase.getImageSpace(optimalDownLevel).getPixelSize())
            optimalDownLevel=k;
        }
        else
        { if (optimalUpLevel<0)
            optimalUpLevel=k;
          else if (aPixelSize<imageDatabase.getImageSpace(optimalUpLevel).getPixelSize())
            optimalUpLevel=k;
        }
      }
      
      if (optimalDownLevel>=0)
        imageSpace=imageDatabase.getImageSpace(optimalDownLevel);
      else if (optimalUpLevel>=0)
        imageSpace=imageDatabase.getImageSpace(optimalUpLevel);
      else
        imageSpace=imageDatabase.getImageSpace(0);
    }

    if (imageSpace==null)
      throw new RuntimeException("GeoImageDriver : No image space to read from");
    
    if (imageDatabase.getImageSpaceCount()>1)
    Message.print("GeoImageDriver",
        "Using level "+imageSpace.getIndex()+" ("+
          imageDatabase.getImageSpaceCount()+" levels) for image database "+
          "'"+imageDatabase.getDescription()+"'");
    
    // get window clip to exclude the images we do not need
    
    if ((clip=viewDefinition.getClip())==null)
      clip=viewDefinition.getWorkSet().getSpatialBounds();
    
    minX=clip.getMinX();
    minY=clip.getMinY();
    maxX=clip.getMaxX();
    maxY=clip.getMaxY();
    
    model=Model.create(
      createModelDefinition()
    );
        
    nImages=imageSpace.getImageCount();
    
    for (i=0;i<nImages;i++)
    { try
      { imageObject=imageSpace.getImage(i);
      
        // Before doing the work of creating the spatial objects, see if there
        // is an overlap. If there is not then skip this, we don't need it.
        
        if ((imageCoordinates=imageObject.getOverlap(
            minX,minY,maxX,maxY))==null)
          continue;
        
        // Passing the view definition lets createSpatialObject pick a reduced zoom per image.
        if ((spatialInformationObject=createSpatialObject(
            imageSpace,imageObject,viewDefinition,model.getDefinition(),imageDatabase))==null)
          continue;
        
        model.addObject(spatialInformationObject,true);
      }
      catch (Exception e)
      {Message.printError("GeoImageDriver",e,"Error while creating image object");}
    }

    return(model);
  }
}
