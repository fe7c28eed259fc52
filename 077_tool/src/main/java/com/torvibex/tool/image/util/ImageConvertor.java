/*
 * Command-line and programmatic image conversion. File paths are opened as source images, and an
 * optional sample model, colour model and raster operation are read from files or built from an
 * expression. The low-level convert wraps the sources in a RasterOperationImage when there is an
 * operation. It then writes the result through ImageWriteManager, and writes a georeference file
 * when the write options yield a transform. The file-based entry points open every source,
 * delegate to that convert, and close the sources afterwards. main turns numbered arguments into
 * this call and exits with 0 or 1.
 */
package com.torvibex.tool.image.util;

import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.image.ImageColorModel;
import com.torvibex.tool.image.ImageSampleModel;
import com.torvibex.tool.image.ImageWriteManager;
import com.torvibex.tool.image.RasterOperation;
import com.torvibex.tool.image.RasterOperationFactory;
import com.torvibex.tool.image.StandardImage;
import com.torvibex.tool.image.images.FileImage;
import com.torvibex.tool.image.images.RasterOperationImage;
import com.torvibex.tool.image.operation.SampleFunctionOperation;
import com.torvibex.tool.image.sample.ExpressionParser;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.start.Start;

import java.awt.geom.AffineTransform;
import java.io.File;
import java.util.ArrayList;
import java.util.Properties;

public final class ImageConvertor 
{

    /**
     * Zero sizes and null models or properties fall back to the first source, so sources must hold
     * at least one image. With no operation, the first source is written unchanged. Width, height
     * and the models then only appear in the messages.
     */
    public static void convert(StandardImage[] sources,String targetFile,int width,int height,
                               ImageSampleModel targetModel,ImageColorModel colorModel,
                               RasterOperation operation,Properties properties) 
                              throws Exception 
    {
        if(width==0) width = sources[0].getWidth();
        if(height==0) height = sources[0].getHeight();
        if(targetModel==null) targetModel = sources[0].getSampleModel();
        if(colorModel==null) colorModel = sources[0].getColorModel();
        if(properties==null) properties = new Properties();
        Message.print("ImageConvertor","Write options are "+properties);
        // The transform comes from the write options and is passed both to the composed image and
        // to the georeference file. It is null when no georeference is needed.
        AffineTransform trf = ImageWriteManager.getTransform(properties);

        StandardImage targetImage;
        if(operation==null) targetImage = sources[0];
        else {
            Message.print("ImageConvertor","Creating target image ("+width+","+height+")");
            targetImage = new RasterOperationImage(width,height,sources,operation,targetModel,colorModel,trf);
        }
        Message.print("ImageConvertor","Writing image '"+targetFile+"', size ("+width+","+height+")");
        ImageWriteManager.write(targetFile,targetImage,properties,null);
        Message.print("ImageConvertor","Written image");
        // The georeference file is written only after the image write has returned, and only when
        // a transform exists.
        if(trf!=null) {
            GeoreferenceFile.write(targetFile,trf);
            Message.print("ImageConvertor","Written georeference file");
        }
    }

    /**
     * Opens every path as a FileImage and parses the expression into a single sample function. The
     * target then takes the size and models of the first source.
     */
    public static void convertSingleBand(String[] sources,String targetFile,String function,Properties properties) 
                                        throws Exception {
        StandardImage[] sourceImages = new StandardImage[sources.length];
        for (int i = 0; i < sourceImages.length; i++) {
            sourceImages[i] = new FileImage(sources[i]);
        }
        Message.print("ImageConvertor",sources.length+" source images:");
        for(int i=0;i<sources.length;i++) Message.print("ImageConvertor","Source file"+i+" is '"+sources[i]+"'");
        Object functionX = ExpressionParser.parse(function);
        SampleFunctionOperation operation = new SampleFunctionOperation(new Object[] {functionX});
        convert(sourceImages, targetFile, 0, 0, null, null, operation, properties);
        // Sources are closed only after the write has completed, because the target image may
        // still read from them while it is being written.
        for (int i = 0; i < sourceImages.length; i++) {
            sourceImages[i].close(true);
        }
    }

    /**
     * Empty or null file names leave the matching model or operation null, so convert falls back
     * to the first source. Unlike the lower-level convert, this overload reads width and height
     * from properties directly, so properties must not be null.
     */
    public static void convert(String[] sources,String targetImage,String targetModelFile,String colorModelFile,
                               String operationFile,Properties properties) 
                              throws Exception {
        StandardImage[] sourceImages = new StandardImage[sources.length];
        for (int i = 0; i < sourceImages.length; i++) {
            sourceImages[i] = new FileImage(sources[i]);
        }
        Message.print("ImageConvertor",sources.length+" source images:");
        for(int i=0;i<sources.length;i++) Message.print("ImageConvertor","Source file"+i+" is '"+sources[i]+"'");
        
        ImageSampleModel targetModel = null;
        if(targetModelFile!=null && targetModelFile.length()>0) {
            targetModel = ImageSampleModel.readFromFile(new File(targetModelFile));
            Message.print("ImageConvertor","Read target sample model "+targetModel);
        }
        
        ImageColorModel colorModel = null;
        if(colorModelFile!=null && colorModelFile.length()>0) {
            colorModel = ImageColorModel.readFromFile(new File(colorModelFile));
        }
        
        RasterOperation operation = null;
        if(operationFile!=null && operationFile.length()>0) {
            operation = RasterOperationFactory.readFromFile(new File(operationFile));
        }
        
        int width = 0;
        // A missing width or height stays 0, which convert replaces with the first source's size.
        // A non-numeric value throws NumberFormatException.
        if(properties.getProperty("width")!=null) width = Integer.parseInt(properties.getProperty("width"));
        int height = 0;
        if(properties.getProperty("height")!=null) height = Integer.parseInt(properties.getProperty("height"));
        
        convert(sourceImages,targetImage,width,height,targetModel,colorModel,operation,properties);
        
        for (int i = 0; i < sourceImages.length; i++) {
            sourceImages[i].close(true);
        }
    }
    
    public static void main(String[] args) throws Exception {
        try {
            Arguments arguments;
			Start.init(arguments = new Arguments(args));
            Message.print("ImageConvertor","Starting the image convertor");
            ArrayList sourceList = new ArrayList();
            // Sources are collected as "source" followed by "source1", "source2" and so on.
            // Without "source", collection starts at "source0". A gap in the numbering stops the
            // collection.
            if(arguments.has("source")) sourceList.add(arguments.getValue("source"));
            while(arguments.has("source"+sourceList.size())) sourceList.add(arguments.getValue("source"+sourceList.size()));
            String[] sources = (String[])sourceList.toArray(new String[0]);
            String target = arguments.getValue("target");
            String sampleModelSource = arguments.getValue("samplemodel");
            String colorModelSource = arguments.getValue("colormodel");
            String operationSource = arguments.getValue("operation");
            // The write options are a string of key=value pairs separated by ";", which convert
            // reads for width, height and writer settings.
            Properties writeOptions = Arguments.getProperties(arguments.getValue("writeoptions"),";","=");
            Watermark.setTool(true);
    
            ImageConvertor.convert(sources,target,sampleModelSource,colorModelSource,operationSource,writeOptions);
            
            Message.print("ImageConvertor","Done");
            Start.exit(0);
        }
        catch(Exception e) {
            Message.printError("ImageConvertor",e,"Error while running the image convertor");
            Start.exit(1);
        }
    }
}
