/*
 * Wraps a georeferenced image so that each pixel is weighted by where it lies relative to the
 * border of a set of world-space areas. The constructor merges the areas into one and prepares the
 * inverse georeference. grab then draws two grayscale ramps along the merged border in tile pixel
 * space and merges them into a weight mask. It outputs each source band multiplied by the weight,
 * followed by the weight itself as an extra band. The static helpers load an image with its areas
 * from a companion data set and feed several such images into a GroupedImage.
 */
package com.torvibex.orbit.tool.image;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.tool.Files;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.image.BufferedImageFactory;
import com.torvibex.tool.image.ImageColorModel;
import com.torvibex.tool.image.ImageSampleModel;
import com.torvibex.tool.image.ImageSampleRaster;
import com.torvibex.tool.image.ImageWriteManager;
import com.torvibex.tool.image.StandardImage;
import com.torvibex.tool.image.images.FileImage;
import com.torvibex.tool.image.images.ImageGrayscale8;
import com.torvibex.tool.image.raster.RasterCursor;
import com.torvibex.tool.image.sample.SampleValue;
import com.torvibex.tool.image.sample.SpecialSamples;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.start.Start;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.util.ArrayList;
import java.util.Properties;

public final class FeatheredImage implements StandardImage {
    private StandardImage source;
    private AffineTransform geoTransform;
    private Area[] areas;
    /**
     * When false, grab inverts the mask so that weights fall toward the area interior instead of
     * rising.
     */
    private boolean normalWeight;
    /**
     * Width in pixels of the widest stroke drawn along the border; the ramp reaches about half of
     * it to each side.
     */
    private int featherWidth;
    /**
     * The single area in world coordinates that grab draws; it is built once, in the constructor.
     */
    private Area combinedArea;
    /**
     * Maps world coordinates to source pixel coordinates; grab adds a tile offset on top of it.
     */
    private AffineTransform inverseTransform;
    private ImageSampleModel sampleModel;
    private ImageColorModel colorModel;

    public FeatheredImage(StandardImage source, AffineTransform geoTransform, Area[] areas, boolean normalWeight, int featherWidth) throws Exception {
        if (areas.length == 0) {
            throw new IllegalArgumentException("FeatheredImage : No areas");
        }
        if (featherWidth <= 0) {
            throw new IllegalArgumentException("FeatheredImage : Invalid feathering width " + featherWidth);
        }
        this.source = source;
        this.geoTransform = geoTransform;
        this.areas = areas;
        this.normalWeight = normalWeight;
        this.featherWidth = featherWidth;
        int sourceBandCount = source.getSampleModel().getBandCount();
        // source bands plus one weight band
        sampleModel = new ImageSampleModel(sourceBandCount + 1, 1, 108, 4,false);
        String[] bandNames = new String[sourceBandCount + 1];
        for (int band = 0; band < sourceBandCount; band++) {
            bandNames[band] = source.getColorModel().getBandName(band);
        }
        bandNames[sourceBandCount] = "Weight";
        colorModel = new ImageColorModel(bandNames,null,null,null,false);
        // With more than one area, the union is built into a new Area. A single area is used as
        // passed, without a copy.
        if (areas.length > 1) {
            combinedArea = new Area();
            for (Area area : areas) {
                combinedArea.add(area);
            }
        }
        else {
            combinedArea = areas[0];
        }
        // Throws if the georeference is not invertible, so construction fails early rather than
        // inside grab.
        inverseTransform = this.geoTransform.createInverse();
    }

    @Override
    public final int getWidth() {
        return source.getWidth();
    }

    @Override
    public final int getHeight() {
        return source.getHeight();
    }

    @Override
    public final ImageSampleModel getSampleModel() {
        return sampleModel;
    }

    @Override
    public final ImageColorModel getColorModel() {
        return colorModel;
    }

    @Override
    public final AffineTransform getGeoTransform() {
        return geoTransform;
    }

    @Override
    public final ImageSampleRaster grab(int x1, int y1, int width, int height) throws Exception {
        ImageSampleRaster raster = getSampleModel().createRaster(width,height, getColorModel());
        float[] buffer = (float[]) raster.getBuffer();
        // The combined transform maps world points first to source pixels, then shifts them so the
        // tile corner (x1,y1) lands at (0,0) of the mask images.
        AffineTransform transform = AffineTransform.getTranslateInstance(-x1,-y1);
        transform.concatenate(inverseTransform);
        Area area = combinedArea;
        int fw = featherWidth;
        int w = width;
        int h = height;
        // inner feather ramp: 0..128 towards the area border, white inside
        BufferedImage image1 = new BufferedImage(w,h,BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D g2d1 = image1.createGraphics();
        g2d1.setColor(Color.BLACK);
        g2d1.fillRect(0,0,w,h);
        g2d1.setTransform(transform);
        // Strokes are drawn from widest to narrowest, so each pixel keeps the colour of the
        // narrowest stroke that covers it, which depends on its distance from the border. With fw
        // 2, delta is 63.5: the width-2 stroke gets 1 and the width-1 stroke gets 64, so outside
        // pixels brighten toward the border.
        double delta = 127.0 / fw;
        for (int i = fw; i > 0; i--) {
            int c = (int) (128.0 -  delta * i);
            if (c < 0) {
                c = 0;
            }
            else if (c > 255) {
                c = 255;
            }
            g2d1.setColor(new Color(c,c,c));
            g2d1.setStroke(new BasicStroke(i));
            g2d1.draw(area);
        }
        g2d1.setColor(Color.WHITE);
        // Filling last makes every inside pixel 255, leaving the ramp only outside the area.
        g2d1.fill(area);
        g2d1.dispose();
        // outer feather ramp: 128..255 towards the area border
        BufferedImage image2 = new BufferedImage(w,h,BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D g2d2 = image2.createGraphics();
        g2d2.setColor(Color.WHITE);
        g2d2.fillRect(0,0,w,h);
        g2d2.setTransform(transform);
        // The same ramp is mirrored above 128. With fw 2, the width-2 stroke gets 255 and the
        // width-1 stroke gets 191, so pixels just inside the border are darkest. The background
        // stays white and no fill is drawn.
        for (int i = fw; i > 0; i--) {
            int c = (int) (128.0 +  delta * i);
            if (c < 0) {
                c = 0;
            }
            else if (c > 255) {
                c = 255;
            }
            g2d2.setColor(new Color(c,c,c));
            g2d2.setStroke(new BasicStroke(i));
            g2d2.draw(area);
        }
        g2d2.dispose();
        DataBufferByte buffer1 = (DataBufferByte) image1.getRaster().getDataBuffer();
        byte[] data1 = buffer1.getData();
        DataBufferByte buffer2 = (DataBufferByte) image2.getRaster().getDataBuffer();
        byte[] data2 = buffer2.getData();
        // Pixels at 255 in the first mask are the inside ones, since outside values stay below
        // 128, so they take the second mask's value. The merged mask runs from 0 far outside,
        // through about 128 at the border, to 255 deep inside.
        for (int i = 0; i < data1.length; i++) {
            if ((data1[i] & 0xFF) == 255) {
                data1[i] = data2[i];
            }
        }
        byte[] data0 = data1;
        ImageSampleRaster sourceRaster = source.grab(x1,y1,width,height);
        RasterCursor cursor = sourceRaster.createCursor();
        int sourceBandCount = source.getSampleModel().getBandCount();
        SpecialSamples samples1 = getColorModel().getSpecialSamples();
        SampleValue sampleValue = SampleValue.create(0.0);
        int k = 0;
        int k1 = 0;
        // k walks the mask at one byte per pixel, while k1 walks the output buffer at
        // sourceBandCount + 1 floats per pixel in band order.
        for (int y = 0; y < height; y++) {
            cursor.setPosition(0,y);
            for (int x = 0; x < width; x++) {
                // The mask is 8-bit, so & 0xFF turns the signed byte back into the range 0..255.
                int sample = ((int) data0[k]) & 0xFF;
                if (!normalWeight) {
                    sample = 255 - sample;
                }
                // Example: a mask value of 191 gives a weight near 0.75, so a band value of 200 is
                // stored as about 149.8, while the weight band stores 191 itself.
                double weight = sample / 255.0;
                for (int band = 0; band < sourceBandCount; band++) {
                    sourceRaster.getSample(cursor,band,sampleValue,samples1);
                    buffer[k1++] = (float) (weight * sampleValue.getValue());
                }
                buffer[k1++] = sample;
                cursor.next();
                k++;
            }
        }
        sourceRaster.close();
        return raster;
    }

    @Override
    public final BufferedImage asBufferedImage() throws Exception {
        return BufferedImageFactory.create(this);
    }

    @Override
    public final void close(boolean closeImage) {
        // A null source marks an already closed image, so repeated calls do nothing.
        if (source == null) {
            return;
        }
        if (closeImage) {
            source.close(closeImage);
        }
        source = null;
        areas = null;
    }

    public static AffineTransform createDefaultGeoTransform(StandardImage image) {
        // Maps pixel (x,y) to (x, height - y), putting the origin at the bottom-left; for a
        // 100-row image, pixel (10,0) maps to (10,100).
        return new AffineTransform(1.0,0.0,0.0,-1.0,0.0,image.getHeight());
    }

    private static FeatheredImage loadFeatheredImage(String fileName, int featherWidth) throws Exception {
        FileImage fileImage = new FileImage(fileName);
        AffineTransform geoTransform = fileImage.getGeoTransform();
        // An image without its own georeference falls back to the flipped pixel grid.
        if (geoTransform == null) {
            geoTransform = createDefaultGeoTransform(fileImage);
        }
        ArrayList<Area> areas = new ArrayList<Area>();
        I_OrbitClient client = OrbitClientFactory.create();
        client.open();
        // Areas come from the data set named like the image but with the ovf extension. Only its
        // first model definition is read, and each object's path becomes one area.
        DataSet dataSet = client.openDataSet(Files.replaceExtension(fileName, "ovf"));
        long modelId = dataSet.getModelDefinitions()[0].getId();
        ModelIterator iterator = dataSet.getModel(modelId,null,true,false,null);
        Model model;
        // nextBlock returns null once the iterator is exhausted; each block may hold several
        // objects.
        while ((model = iterator.nextBlock()) != null) {
            for (int i = 0; i < model.getObjectCount(); i++) {
                areas.add(new Area(model.getObject(i).getSpatialObject().getPath()));
            }
        }
        dataSet.close();
        client.close();
        return new FeatheredImage(fileImage,geoTransform,areas.toArray(new Area[0]), true,50);
    }

    /**
     * Builds three feathered images, passes them with their own georeferences and a set of
     * background and weight properties to a GroupedImage, and writes the merged result.
     */
    public static void main2(String[] args) throws Exception {
        Start.init(new Arguments(args));
        FeatheredImage redImage = loadFeatheredImage("D:/feathering/red.bmp",50);
        FeatheredImage greenImage = loadFeatheredImage("D:/feathering/green.bmp",50);
        FeatheredImage blueImage = loadFeatheredImage("D:/feathering/blue.bmp",50);
        StandardImage[] images = {redImage,greenImage,blueImage};
        AffineTransform[] transforms = {redImage.getGeoTransform(),greenImage.getGeoTransform(),blueImage.getGeoTransform()};
        Properties properties = new Properties();
        properties.setProperty("BackgroundSample","255");
        properties.setProperty("BackgroundWeight","128");
        properties.setProperty("NormalizedWeightValue","255");
        GroupedImage groupedImage = new GroupedImage(images,transforms,1, properties);
        ImageWriteManager.write("D:/feathering/grouped.bmp",groupedImage,new Properties(),null);
        groupedImage.close(true);
    }

    /**
     * Prints the average 8-bit grayscale sample value of three image files, closing each one
     * before opening the next.
     */
    public static void main(String[] args) throws Exception {
        Start.init(new Arguments(args));
        FileImage fileImage = new FileImage("D:/feathering/SintMartensBo/Tweede vlucht/Vendor/22 okt 2009 2/ortho 2 cm/647.tif");
        Message.print("FeatheredImage","AVER1 = " + ImageGrayscale8.getAverageSampleValue(fileImage,true,255.0));
        fileImage.close(true);
        fileImage = new FileImage("D:/feathering/SintMartensBo/Tweede vlucht/Vendor/22 okt 2009 2/ortho 2 cm/649.tif");
        Message.print("FeatheredImage","AVER2 = " + ImageGrayscale8.getAverageSampleValue(fileImage,true,255.0));
        fileImage.close(true);
        fileImage = new FileImage("D:/feathering/SintMartensBo/Tweede vlucht/Vendor/22 okt 2009 2/ortho 2 cm/636.tif");
        Message.print("FeatheredImage","AVER2 = " + ImageGrayscale8.getAverageSampleValue(fileImage,true,255.0));
        fileImage.close(true);
    }
}
