/*
 * Converts source panorama images to normalized spherical images and writes each to a target file,
 * either one at a time or in bulk from a tab-separated manifest. The constructor sets the licensed
 * flag once, and both entry points refuse to run unless it is true. processManifest reads the
 * manifest into one task per image row, runs the tasks on a multi-threaded engine, and each task
 * calls processImage. The tasks share four mutable counters, and these are copied into the
 * optional result properties at the end.
 */
package com.torvibex.app.ext.panorama.util.apple;

import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbitx.photo.photo.PanoramaCamera;
import com.torvibex.orbitx.photo.photo.PhotoImageBuffer;
import com.torvibex.orbitx.photo.photo.PhotoProjection;
import com.torvibex.tool.Dates;
import com.torvibex.tool.Files;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.image.I_ImageWriter;
import com.torvibex.tool.image.ImageReadManager;
import com.torvibex.tool.image.ImageWriteManager;
import com.torvibex.tool.image.images.WrapperIntArray;
import com.torvibex.tool.image.util.Watermark;
import com.torvibex.tool.itemio.FileOutputBuffer;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MInteger;
import com.torvibex.tool.task.MTEngine;
import com.torvibex.tool.task.ParameterTask;
import com.torvibex.tool.task.ParameterTaskRunner;
import com.torvibex.toolx.image.ext.oif.OIFWriter;
import com.torvibex.toolx.image.ext.omi.OMIExtension;
import com.torvibex.toolx.image.ext.standard.StandardExtension;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Image processor using the Java Tool API.
 */
public final class AppleImageProcessor implements ImageProcessor
{
  /**
   * If the license is good.
   */
  private boolean licensed;
    
  /**
   * Creates a AppleImageProcessor.
   */
  public AppleImageProcessor()
  {
    Message.print("AppleImageProcessor", "Creating image processor, version 2015/07/02, build 4");
    
    // Today's day index is computed in the same form as the fixed cutoff, so the two can be
    // compared; licensed is true only while today falls before the cutoff.
    int d[] = Dates.getCurrentDay();
    // Set license limit time to 2015/12/1
    licensed = Dates.getDayIndex(d[0],d[1],d[2],2015) < Dates.getDayIndex(2015,12,1,2015);
    if(!licensed)
    {
      throw new RuntimeException("The license has expired");
    }
  }

  /**
   * Process an image.
   * @param sourcePath Source image file path.
   * @param targetPath OIF target image file path.
   * @param orientation The image orientation {azimuth,h_tilt,v_tilt}. Single rotation Azimuth, Horizontal tilt(pitch), Vertical tilt(roll).
   * @param writeOptions The write options or null.
   * @throws Exception If any exception is thrown.
   */
  @Override
  public final void processImage(String sourcePath, String targetPath, double orientation[], String writeOptions) throws Exception
  {
    if(!licensed)
    {
      throw new RuntimeException("The license has expired");
    }
    
    // Readers and writers are registered only when none exist yet, so the first call sets up image
    // I/O and later calls skip this step.
    if(ImageReadManager.getAllReaders().length == 0)
    {
      Watermark.setTool(true);
      new StandardExtension().register();
      new OMIExtension().register();
      OIFWriter.LOG = false;
    }

    long s = System.currentTimeMillis();
    
    // Read source image
    BufferedImage originalImage = ImageReadManager.readBufferedImage(sourcePath);
    int width = originalImage.getWidth();
    int height = originalImage.getHeight();
    // The buffer holds one int per pixel, row after row, with a scan size of width; an 8000x4000
    // image needs 32,000,000 ints.
    int pixelBuffer[] = new int[width*height];
    originalImage.getRGB(0, 0, width, height, pixelBuffer, 0, width);
    // The camera takes the source image's size, so the projection matches the pixels just read.
    PanoramaCamera camera = new PanoramaCamera("", 0, width, height, 0.5, 0.5);
    // The projection sits at the origin, and the three orientation values are applied in order as
    // azimuth, horizontal tilt and vertical tilt.
    PhotoProjection photoProjection = new PhotoProjection(camera, "3395", new OPoint3D(0, 0, 0,false), orientation[0], orientation[1], orientation[2]);
    PhotoImageBuffer originalImageBuffer = new PhotoImageBuffer(new int[][] {pixelBuffer}, photoProjection);
    PhotoImageBuffer normalizedImageBuffer = PhotoImageBuffer.createNormalizedPanoramaSphericImage(originalImageBuffer, 0, 0, null);
    
    // Create the raster image
    WrapperIntArray roadImage = new WrapperIntArray(normalizedImageBuffer.getPixelBuffers()[0], width, height);
    
    // Create target directory
    File targetDirectory = new File(targetPath).getParentFile();
    // The parent directory is created first, so that the FileOutputStream below can create the
    // target file.
    if(!targetDirectory.exists())
    {
      targetDirectory.mkdirs();
    }
    
    // Set default write options
    if(writeOptions == null) writeOptions = "";
    Properties writeProperties = ImageWriteManager.getWriteProperties(writeOptions);
    // Defaults fill in only missing keys, so caller options always win; a null option string
    // yields compression=quality and JPEGQuality=90.
    if(writeProperties.getProperty("compression") == null) writeProperties.setProperty("compression", "quality");
    if(writeProperties.getProperty("JPEGQuality") == null) writeProperties.setProperty("JPEGQuality", "90");
    
    // Write target image
    I_ImageWriter writer = ImageWriteManager.createWriter(targetPath);
    // The encoded image is first assembled in a memory buffer with a 16 MiB initial size, then
    // copied to disk in a single write.
    FileOutputBuffer fileBuffer = new FileOutputBuffer(16*1024*1024, targetPath);
    writer.writeFileOutput(fileBuffer, roadImage, writeProperties, null);
    
    // Copy buffer to target file
    FileOutputStream fos = new FileOutputStream(targetPath);
    // Only getSize() bytes are written, not the whole backing array, because the array can be
    // larger than the encoded data.
    fos.write(fileBuffer.getBuffer().getBuffer(), 0, fileBuffer.getBuffer().getSize());
    fos.close();
    
    Message.print("AppleImageProcessor", "Processed image in "+(System.currentTimeMillis()-s)+" ms");
  }

  
  /**
   * Process an image manifest file.
   * @param manifestFilePath Manifest file path.
   * @param sourceDirectoryPath Path of the source images directory.
   * @param targetDirectoryPath Path of the target images directory.
   * @param writeOptions The write options or null.
   * @param result Operation result properties or null.
   * @throws Exception If any exception is thrown.
   */
  @Override
  public final void processManifest(String manifestFilePath, String sourceDirectoryPath, String targetDirectoryPath, String writeOptions, Properties result) throws Exception
  {
    if(!licensed)
    {
      throw new RuntimeException("The license has expired");
    }
    
    // These final copies are what the anonymous runner captures; the counters are shared by every
    // worker thread.
    final String sourceDir = sourceDirectoryPath;
    final String targetDir = targetDirectoryPath;
    final String options = writeOptions;
    MInteger targetFoundCount = new MInteger(0);
    MInteger sourceNotFoundCount = new MInteger(0);
    MInteger processedCount = new MInteger(0); 
    MInteger errorCount = new MInteger(0);
    
    // Parameter task runner
    ParameterTaskRunner parameterTaskRunner = new ParameterTaskRunner()
    {
      @Override
      public void runTask(Object... parameters)
      {
        // Each task's only parameter is the tab-split manifest row.
        String values[] = (String[])parameters[0];
        if(values.length < 8) return;
        String fileName = values[0];
        String sourceFilePath = sourceDir+"/"+fileName;
        // The target keeps the source file name but takes the omi extension, so a.jpg becomes
        // targetDir/a.omi; a target that already exists is counted and skipped, which lets a rerun
        // resume.
        String targetFilePath = Files.replaceExtension(targetDir+"/"+fileName, "omi");
        if(new File(targetFilePath).exists())
        {
          targetFoundCount.increase();
          return;
        }
        if(!new File(sourceFilePath).exists())
        {
          Message.print("AppleImageProcessor", "Source image '"+sourceFilePath+"' not found");
          sourceNotFoundCount.increase();
          return;
        }
        // Columns 5 to 7 of the row hold the orientation passed to processImage.
        double values_4 = Double.parseDouble(values[4]);
        double values_5 = Double.parseDouble(values[5]);
        double values_6 = Double.parseDouble(values[6]);
        double orientation[] = new double[] {values_4, values_5, values_6};
        // A failure on one image is logged and counted rather than rethrown, so the rest of the
        // batch goes on.
        try
        {
          processImage(sourceFilePath, targetFilePath, orientation, options);
          processedCount.increase();
        }
        catch(Exception e)
        {
          Message.printError("AppleImageProcessor", e, "Error while processing image '"+fileName+"'");
          errorCount.increase();
        }
      }
    };
    
    // Read manifest file
    ArrayList<ParameterTask> parameterTasks = new ArrayList(4096);
    String line;
    int lineCount = 0;
    int imageCount = 0;
    BufferedReader reader = new BufferedReader(new FileReader(manifestFilePath));
    while((line = reader.readLine()) != null)
    {
      // lineCount counts every line, including blank lines and the header, while imageCount counts
      // only queued rows; a header, three rows and one blank line give lineCount 5 and imageCount
      // 3.
      lineCount++;
      if(line.length() == 0) continue; // Empty line
      String values[] = line.split("\t");
      if(values.length < 8)
      {
        Message.print("AppleImageProcessor", "Invalid column count "+values.length+" on line '"+line+"' (line "+lineCount+")");
        continue;
      }
      // The header row is recognized by "Filename" in its first column.
      if(values[0].equals("Filename")) continue; // Skip the title line
      parameterTasks.add(new ParameterTask(parameterTaskRunner, new Object[] {values}));
      imageCount++;
    }
    reader.close();
    
    // Compute thread count
    Properties writeProperties = ImageWriteManager.getWriteProperties(writeOptions);
    // A threadCount option that is missing or 0 falls back to the number of available processors.
    int threadCount = Numbers.getInteger(writeProperties.getProperty("threadCount"), 0);
    if(threadCount == 0) threadCount = Runtime.getRuntime().availableProcessors();
    
    MTEngine engine = new MTEngine("AImProc", threadCount);
    engine.run(parameterTasks);
    engine.close();
    
    if(result != null)
    {
      // The result is cleared first, so afterwards it holds only these seven counts.
      result.clear();
      result.setProperty("threadCount", ""+threadCount);
      result.setProperty("lineCount", ""+lineCount);
      result.setProperty("imageCount", ""+imageCount);
      result.setProperty("targetFoundCount", ""+targetFoundCount);
      result.setProperty("sourceNotFoundCount", ""+sourceNotFoundCount);
      result.setProperty("processedCount", ""+processedCount);
      result.setProperty("errorCount", ""+errorCount);
    }
  }  
}
