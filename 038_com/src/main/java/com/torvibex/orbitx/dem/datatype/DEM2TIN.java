/*
 * Converts a raster elevation file into a triangulated model and writes it to a dataset. main
 * reads the source, target, invalid and scale arguments and calls createTIN. createTIN loads every
 * sample into a flat height array and tracks the valid range. It then optionally stretches the
 * heights about the minimum, triangulates them, writes the model and copies the source CRS to the
 * target. Any exception ends the process with exit code 1.
 */
package com.torvibex.orbitx.dem.datatype;

import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.orbit.tool.tin.TIN;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.image.ImageSampleRaster;
import com.torvibex.tool.image.images.FileImage;
import com.torvibex.tool.image.raster.RasterCursor;
import com.torvibex.tool.image.util.GeoreferenceFile;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.start.Start;
import com.torvibex.toolx.license.LicenseManager;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

/*
 * Utility tool used to compute a TIN from a raster DEM.
 *
 */
public final class DEM2TIN
{

    // CONSTRUCTOR :


    private DEM2TIN() { }


    // COMPUTE :


    /**
     * Creates a new triangle faces (a TIN) from a regular 2D rastered geographic region
     * @param demPath source file path
     * @param tinPath target file path
     * @param invalidValue raster invalid value
     * @param scale vertical scaling factor
     */
    public static void createTIN(String demPath, String tinPath, double invalidValue, double scale) throws Exception {
        // open the DEM :
        FileImage image=new FileImage(demPath);
        // get the raster's geo-transform :
        AffineTransform geoTransform;
        // A georeference file found for demPath takes precedence; only when GeoreferenceFile.read
        // returns null is the image's own geo-transform used, and the chosen transform is the one
        // handed to triangulation.
        if ((geoTransform=GeoreferenceFile.read(demPath))==null) geoTransform=image.getGeoTransform(); // else use raster data native geo-transform
        Message.print("DEM2TIN","Opened height raster file '"+demPath+"' ("+image.getWidth()+"x"+image.getHeight()+")");
        Message.print("DEM2TIN","Georeference is "+geoTransform);
        // get raster heights :
        int width=image.getWidth();
        int height=image.getHeight();
        Message.print("DEM2TIN","Reading ("+width+","+height+") pixels");
        // Holds all samples in row-major order, so sample (x,y) sits at index y*width+x, matching
        // the width and height passed with it to the TIN step.
        double[] heights=new double[width*height];
        int count=0;
        ImageSampleRaster raster;
        // The whole image is grabbed as one raster, and its sample data type selects which typed
        // getter reads each sample below.
        int type=(raster=image.grab(0,0,width,height)).getSampleModel().getSampleDataType();
        RasterCursor cursor=raster.createCursor();
        Point2D.Double minmax=null;
        for (int y=0;y<height;y++) {
            // Each row restarts the cursor at its first column; next() then steps along the row.
            cursor.setPosition(0,y);
            for (int x=0;x<width;x++) {
                // A sample type matched by no branch keeps invalidValue, so it is stored as
                // invalid and skipped by the range and scale steps.
                double value=invalidValue;
                if (type==108) {
                    value=raster.getFloat4(cursor,0);
                } else if (type==109) {
                    value=raster.getFloat8(cursor,0);
                } else if (type==102||type==103) {
                    value=raster.getInt1(cursor,0);
                } else if (type==104||type==105) {
                    value=raster.getInt2(cursor,0);
                } else if (type==106||type==107) {
                    value=raster.getInt4(cursor,0);
                }
                heights[count++]=value;
                cursor.next();
                // Only valid samples feed the range; the first one seeds both min and max, and a
                // value below min cannot also exceed max, hence the else.
                if (value!=invalidValue) {
                    if (minmax==null) {
                        minmax=new Point2D.Double(value,value);
                    } else {
                        if (value<minmax.x) minmax.x=value;
                        else if (value>minmax.y) minmax.y=value;
                    }
                }
            }
        }
        if (minmax!=null) {
            Message.print("DEM2TIN","Min height is "+minmax.x);
            Message.print("DEM2TIN","Max height is "+minmax.y);
        } else {
            // Reached when every sample equals invalidValue; minmax stays null, which also
            // disables scaling.
            Message.print("DEM2TIN","No valid height samples");
        }
        // scale height (nothing to scale without valid samples) :
        if (scale!=1&&minmax!=null) {
            Message.print("DEM2TIN", "Applying scale "+scale+" relative to "+minmax.x);
            count=0;
            for (int y=0;y<height;y++) {
                for (int x=0;x<width;x++) {
                    double value;
                    if ((value=heights[count])!=invalidValue) {
                        // Stretches the height above the minimum while keeping the minimum fixed:
                        // with min 100 and scale 2, a sample of 150 becomes (150-100)*2+100 = 200.
                        heights[count]=(value-minmax.x)*scale+minmax.x;
                    }
                    count++;
                }
            }
        }
        // convert raster heights to TIN model :
        Model tin;
        TIN.addTrianglesFromRaster(tin=Model.create(TIN.createModelDefinition()),heights,width,height,invalidValue,geoTransform);
        // The heights were already copied into the array, so the raster and image are closed
        // before any output is written.
        raster.close();
        image.close(true);
        Message.print("DEM2TIN","Created "+tin.getObjectCount()+" triangles");
        // open the output TIN :
        I_OrbitClient client;
        (client=OrbitClientFactory.create()).open();
        // A freshly opened client opens the dataset at tinPath and sets the single TIN model on
        // it; the dataset is closed before the client, and only then is the CRS copied onto
        // tinPath.
        I_DataSet target;
        (target=client.openDataSet(tinPath)).setModels(new Model[]{ tin },true);
        target.close();
        client.close();
        // set CRS to be the same as DEM's :
        DataSetCRS.setResourceCRS(tinPath,DataSetCRS.getResourceCRS(demPath));
        Message.print("DEM2TIN","Written TIN to '"+tinPath+"'");
    }


    // EXECUTE :


    public static void main(String[] argv) {
        try {
            // init components :
            Arguments arguments; Start.init(arguments=new Arguments(argv));
            LicenseManager.assertInhouse();
            // get arguments :
            String source=arguments.getValue("source");
            String target=arguments.getValue("target");
            // A missing or non-numeric invalid or scale value makes parseDouble throw, which the
            // catch turns into an error message and exit code 1.
            double invalid=Double.parseDouble(arguments.getValue("invalid"));
            double scale=Double.parseDouble(arguments.getValue("scale"));
            // compute :
            Message.print("DEM2TIN","Source is '"+source+"'");
            Message.print("DEM2TIN","Target is '"+target+"'");
            Message.print("DEM2TIN","Invalid is '"+invalid+"'");
            Message.print("DEM2TIN","Scale is '"+scale+"'");
            createTIN(source,target,invalid,scale);
            // exit :
            Start.exit(0);
        } catch (Exception e) {
            Message.printError("DEM2TIN",e,"Error while creating TIN");
            Start.exit(1);
        }
    }

}
