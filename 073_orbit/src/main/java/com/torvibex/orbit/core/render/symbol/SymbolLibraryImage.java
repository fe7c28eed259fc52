package com.torvibex.orbit.core.render.symbol;

import com.torvibex.orbit.core.render.buffer.ColorBuffer;
import com.torvibex.orbit.core.render.buffer.ViewBuffer;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.tool.Files;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.image.ImageWriteManager;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.start.Start;
import com.torvibex.toolx.license.LicenseManager;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

/**
 * A symbol library image is a 'behind-the-scenes' tool which is used to 
 * create an image showing all the symbols of a symbol library.
 */
public final class SymbolLibraryImage {
    
    /**
     * Main method when symbol library image is started from the command line.
     * @param args Command line arguments.
     */
    public static void main(String[] args) {
        try { 
            String libraryName;
            Arguments arguments;
            arguments=new Arguments(args);
            libraryName=arguments.getValue("libraryname");
            if (libraryName==null) {
                System.out.println("Missing argument 'libraryname'");
                System.exit(1);
            }
            String imageFilename;
            if ((imageFilename=arguments.getValue("image"))==null) {
                System.out.println("Missing argument 'image'");
                System.exit(1);
            }
            // Defaults to 1, i.e. 30-pixel symbols. A non-numeric value throws and leads to exit
            // code 1 below.
            int size = Integer.parseInt(arguments.getValue("size","1"));
            Start.init(arguments);
            // Runs after Start.init, so the license check has the parsed arguments available.
            LicenseManager.assertInhouse();
            make(libraryName,imageFilename,size);
            Start.exit(0);
        } catch (Exception e) {
            Message.printError("SymbolLibraryImage",e,"Error while making image");
            Start.exit(1);
        }
    }
    
    /**
     * Draw symbol library to image file.
     * @param libraryName Name of library to draw. 
     * @param imagePath Path of image to create. The file type is taken from
     *   its extension.
     * @param size Size of symbols in image, relative to a symbol size of 30 in the 
     *   X and Y direction.
     * @throws Exception If image cannot be created.
     */
    public static void make(
        String libraryName,String imagePath,int size
    ) throws Exception {
        make(libraryName,imagePath,size,null);
    }
    
    /**
     * Draw symbol library to image file with progress monitor.
     * @param libraryName Name of library to draw. 
     * @param imagePath Path of image to create. The file type is taken from
     *   its extension.
     * @param size Size of symbols in image, relative to a symbol size of 30 in the 
     *   X and Y direction.
     * @param pm Progress monitor, or null.
     * @throws Exception If image cannot be created.
     */
    public static void make(
        String libraryName,String imagePath,int size,ProgressMonitor pm
    ) throws Exception {
        /* Find the symbol library. */
        if (pm!=null) pm.newIndeterminateTask("Opening library...");
        SymbolLibraryWrapper slw;
        if ((slw=SymbolLibraryManager.findLibrary(libraryName))==null) {
            Message.print("SymbolLibraryImage","Unable to find symbol library '"+libraryName+"'");
            // An unknown library ends with exit code 2, apart from code 1 used for missing
            // arguments and errors.
            Start.exit(2);
        }
        /* Make the symbol photos. */
        int photoSize=size*30;
        ArrayList<Object[]> list=new ArrayList<Object[]>();
        SymbolLibrary sl=slw.getLibrary();
        String[] sn=sl.getSymbolNames();
        if (pm!=null) pm.newTask("Drawing symbols...",0,sn.length);
        for (int i=0;i<sn.length;i++) {
            if (pm!=null) pm.position(i);
            ColorBuffer cb=new ColorBuffer(new int[photoSize*photoSize],photoSize,photoSize);
            cb.fill(java.awt.Color.WHITE.getRGB());
            ViewGraphics vg=new ViewGraphics(new ViewBuffer(null,cb,null,null,null));
            AffineTransform at=new AffineTransform();
            // Moves the origin to the centre of the photo.
            at.translate(photoSize/2, photoSize/2);
            // Scales by photoSize-2 with y negated, so y grows upward. For 60 pixels the scale is
            // 58, and a symbol spanning -0.5..0.5 maps to pixels 1..59, leaving a one-pixel
            // margin.
            at.scale(photoSize-2,-(photoSize-2));
            vg.setTransform(at);
            // Black fill and red lines keep the two visible against the white background; no
            // rendering parameters are passed.
            sl.renderSymbol(sn[i], vg, Color.BLACK, Color.RED,null);
            // Closed before the buffer is turned into an image.
            vg.close();
            // Element 0 is the image and element 1 the name; the drawing loop below reads them in
            // that order.
            list.add(new Object[] {cb.getImageRGB(),sn[i]});
        }
        /* Draw all the pictures on a big canvas. */
        int gapSize=10;
        int labelSize=400;
        // A 400-pixel label column next to the photo, e.g. 430 wide for size 1.
        int width=labelSize+photoSize;
        // One gap above each row plus one below the last, e.g. 5 symbols at size 1 give
        // 10+5*40=210.
        int height=gapSize+list.size()*(photoSize+gapSize);
        BufferedImage bi=new BufferedImage(width,height,BufferedImage.TYPE_INT_RGB);
        ViewGraphics vg=new ViewGraphics(bi);
        vg.setPaint(Color.WHITE);
        vg.fillShape(new Rectangle(0,0,width,height));
        // The first row starts one gap below the top edge.
        vg.applyTranslation(0.0,gapSize);
        Font font=new Font("Arial",Font.PLAIN,12);
        // Built from the transform that already holds the first translation.
        FontRenderContext frc=new FontRenderContext(vg.getTransform(),true,true);
        for (int i=0;i<list.size();i++) {
            Object[] oa=list.get(i);
            BufferedImage img=(BufferedImage)oa[0];
            String label=(String)oa[1];
            vg.setColor(new Color(200,200,200));
            // A grey frame from x 6 and y -4, 8 pixels larger than the photo. With the photo at x
            // 10 and y 0, it shows 4 pixels on each side.
            vg.fillShape(new Rectangle(6,-4,img.getWidth()+8,img.getHeight()+8));
            vg.drawImage(null,AffineTransform.getTranslateInstance(gapSize,0),0.0,img);
            vg.setPaint(Color.BLACK);
            // The label starts 5 pixels right of the photo column, with its baseline one pixel
            // above the bottom of the photo.
            vg.drawText(null,photoSize+gapSize+5,photoSize-1,0.0,new TextLayout(label,font,frc));
            // Moves down one row, photo plus gap, so each row is drawn at local y 0.
            vg.applyTranslation(0.0,photoSize+gapSize);
        }
        vg.dispose();
        ImageWriteManager.write(
            imagePath,bi,ImageWriteManager.getWriteProperties(
            "type="+Files.getExtension(imagePath)+",pixelsize=24"),pm
        );
        if (pm!=null) pm.finishTask();
    }

    //---------------------------------------------------------------------------------------------
    // CONSTRUCTION//REGION

    private SymbolLibraryImage() {
    }
        
    //_REGION_
    //---------------------------------------------------------------------------------------------

}
