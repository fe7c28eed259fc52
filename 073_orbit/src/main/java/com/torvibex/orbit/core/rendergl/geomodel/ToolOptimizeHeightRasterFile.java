/*
 * Command-line conversion of a height raster into a tiled, PNG-compressed RGB image, with a
 * georeference file written beside it. main reads named arguments, wraps the source image in a
 * chain of views (georeference, single level, clip window, geoid offset, height-to-color) and
 * writes the result. Each view wraps the previous one, so the wrapping order decides what the next
 * step sees. Any exception, including a non-numeric integer argument, is reported and ends the
 * process with status 1; success ends it with 0.
 */
package com.torvibex.orbit.core.rendergl.geomodel;

import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.orbit.tool.image.GeoidOffsetImage;
import com.torvibex.orbit.tool.image.HeightRasterAsColorImage;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.image.ImageWriteManager;
import com.torvibex.tool.image.StandardImage;
import com.torvibex.tool.image.StandardImageMR;
import com.torvibex.tool.image.images.FileImageMR;
import com.torvibex.tool.image.images.GeoTransformImage;
import com.torvibex.tool.image.images.SingleLevelImage;
import com.torvibex.tool.image.images.WindowedImage;
import com.torvibex.tool.image.util.GeoreferenceFile;
import com.torvibex.tool.image.util.Watermark;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.start.Start;

import java.awt.Rectangle;
import java.util.Properties;

public final class ToolOptimizeHeightRasterFile
{

  public static void main(String[] rawArgs)
  {
    try {
      Arguments args= new Arguments(rawArgs);
      Start.init(args);
      String arg_source= args.getValue("source","");
      String arg_target= args.getValue("target","");
      String arg_geoid= args.getValue("geoid","");
      // Integer arguments default as shown; level 0 with all clips 0 leaves the image as opened.
      int arg_level= Integer.parseInt(args.getValue("level","0"));
      int arg_clipLeft= Integer.parseInt(args.getValue("clipLeft","0"));
      int arg_clipRight= Integer.parseInt(args.getValue("clipRight","0"));
      int arg_clipTop= Integer.parseInt(args.getValue("clipTop","0"));
      int arg_clipBottom= Integer.parseInt(args.getValue("clipBottom","0"));
      int arg_tileSize= Integer.parseInt(args.getValue("tileSize","256"));
      // Only the text "true", in any case, enables a flag. Both flags may be set, and then both
      // offsets are applied, one after the other.
      boolean arg_orthometricToEllipsoid= args.getValue("orthometricToEllipsoid","false").equalsIgnoreCase("true");
      boolean arg_ellipsoidToOrthometric= args.getValue("ellipsoidToOrthometric","false").equalsIgnoreCase("true");
      Message.print("ToolOptimizeHeightRasterFile","Running ToolOptimizeHeightRasterFile");
      Message.print("ToolOptimizeHeightRasterFile","source = '"+arg_source+"'");
      Message.print("ToolOptimizeHeightRasterFile","target = '"+arg_target+"'");
      Message.print("ToolOptimizeHeightRasterFile","geoid = '"+arg_geoid+"'");
      Message.print("ToolOptimizeHeightRasterFile","level = '"+arg_level+"'");
      Message.print("ToolOptimizeHeightRasterFile","clipLeft = '"+arg_clipLeft+"'");
      Message.print("ToolOptimizeHeightRasterFile","clipRight = '"+arg_clipRight+"'");
      Message.print("ToolOptimizeHeightRasterFile","clipTop = '"+arg_clipTop+"'");
      Message.print("ToolOptimizeHeightRasterFile","clipBottom = '"+arg_clipBottom+"'");
      Message.print("ToolOptimizeHeightRasterFile","tileSize = '"+arg_tileSize+"'");
      Message.print("ToolOptimizeHeightRasterFile","orthometricToEllipsoid = '"+arg_orthometricToEllipsoid+"'");
      Message.print("ToolOptimizeHeightRasterFile","ellipsoidToOrthometric = '"+arg_ellipsoidToOrthometric+"'");
      Watermark.setTool(true);

      String sourceFile= arg_source;
      String targetFile= arg_target;
      int levelIndex= arg_level;
      int clipLeft= arg_clipLeft;
      int clipRight= arg_clipRight;
      int clipTop= arg_clipTop;
      int clipBottom= arg_clipBottom;
      boolean orthometricToEllipsoid= arg_orthometricToEllipsoid;
      boolean ellipsoidToOrthometric= arg_ellipsoidToOrthometric;
      String geoidFile= arg_geoid;
      int targetTileSize= arg_tileSize;
      Message.print("ToolOptimizeHeightRasterFile","Source file: '"+sourceFile+"'");
      Message.print("ToolOptimizeHeightRasterFile","Target file: '"+targetFile+"'");
      Message.print("ToolOptimizeHeightRasterFile","Image level: "+levelIndex);
      Message.print("ToolOptimizeHeightRasterFile","Clip left: "+clipLeft);
      Message.print("ToolOptimizeHeightRasterFile","Clip right: "+clipRight);
      Message.print("ToolOptimizeHeightRasterFile","Clip top: "+clipTop);
      Message.print("ToolOptimizeHeightRasterFile","Clip bottom: "+clipBottom);
      Message.print("ToolOptimizeHeightRasterFile","Target tile size: "+targetTileSize);
      Message.print("ToolOptimizeHeightRasterFile","orthometricToEllipsoid: "+orthometricToEllipsoid);
      Message.print("ToolOptimizeHeightRasterFile","ellipsoidToOrthometric: "+ellipsoidToOrthometric);

      // -------------------- Open image --------------------
      StandardImage image= new FileImageMR(sourceFile);
      // The CRS is looked up from the source path before any wrapping and is passed to the geoid
      // step later.
      String resourceCRS= DataSetCRS.getResourceCRS(sourceFile);
      // Without an embedded geotransform, one is read from the source's georeference file, and the
      // geoid step and the written georeference then use it.
      if (image.getGeoTransform()==null) image= new GeoTransformImage(image,GeoreferenceFile.read(sourceFile)); 
      // Selects one resolution level, so the clip values below count pixels of that level.
      if (levelIndex>0) image= new SingleLevelImage((StandardImageMR)image,levelIndex);
      if ((clipLeft>0) || (clipRight>0) || (clipTop>0) || (clipBottom>0))
      {
        // Clips are pixel margins cut from each edge. For example, a 1000x800 image with clipLeft
        // 10, clipRight 20, clipTop 5 and clipBottom 0 gives Rectangle(10,5,970,795).
        Rectangle bounds= new Rectangle(
          clipLeft,clipTop,
          image.getWidth()-clipRight-clipLeft,
          image.getHeight()-clipBottom-clipTop);
        image= new WindowedImage(image,bounds);
      }
      // The geoid step uses the geotransform of the image after levelling and clipping, and the
      // factor 1.0 or -1.0 sets the direction of the offset.
      if (orthometricToEllipsoid) image= new GeoidOffsetImage(image,image.getGeoTransform(),resourceCRS,geoidFile,1.0);
      if (ellipsoidToOrthometric) image= new GeoidOffsetImage(image,image.getGeoTransform(),resourceCRS,geoidFile,-1.0);

      // -------------------- Make the image as color image --------------------
      image= new HeightRasterAsColorImage(image);

      // -------------------- Write image --------------------
      Message.print("ToolOptimizeHeightRasterFile","Writing the target image"+
        " ("+image.getWidth()+"x"+image.getHeight()+")");
      Properties properties= new Properties();
      // The writer receives the tile size (256 by default), PNG compression and rgb_raster as
      // properties.
      properties.setProperty("tilesize",""+targetTileSize);
      properties.setProperty("compression","png");
      properties.setProperty("rgb_raster","true");
      // The georeference file is written from the final image's geotransform before the image
      // data.
      GeoreferenceFile.write(targetFile,image.getGeoTransform());
      ImageWriteManager.write(targetFile,image,properties,null);
      Message.print("ToolOptimizeHeightRasterFile","Written the target image");
      image.close(true);
      Message.print("ToolOptimizeHeightRasterFile","Done");

      Start.exit(0);

    } catch (Exception ex) {
      Message.printError("ToolOptimizeHeightRasterFile",ex,"Error while converting");
      Start.exit(1);
    }
  }

}
