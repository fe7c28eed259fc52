package com.torvibex.orbitx.photo.photo;

import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.tool.Strings;
import com.torvibex.tool.image.cache.ImagePixelCache;
import com.torvibex.tool.image.cache.ImagePixelCache.ImageCache;
import com.torvibex.tool.image.cache.ImagePixelCache.ImageLevelCache;
import com.torvibex.tool.image.images.FileImage;
import com.torvibex.tool.image.images.ImageARGB32;
import com.torvibex.tool.image.images.RawIntARGBImage;
import com.torvibex.tool.image.util.CheckJPEGSize;
import com.torvibex.tool.io.FileMonitor;
import com.torvibex.tool.message.Message;

import java.awt.Dimension;

/**
 * The Photo image from files.
 * @see PhotoImageBuffer
 *
 */
public final class PhotoImageFile extends PhotoImage
{ 
    
    private String[] fileNames;
    
    /**
     * Instanciate a photo perspective, from a list of image files.
     * If the camera is planar and a single file is given, a pixel grid correction
     * is read from disk for that file.
     * @param fileNames Filenames of the images
     * @param photoProjection Camera projection
     */
    public PhotoImageFile(String[] fileNames, PhotoProjection photoProjection)
    {
        super(photoProjection);
        if(fileNames == null) { throw new IllegalArgumentException("PhotoImageFile : Photo filenames are null"); }
        // The caller's array is stored as is, and getFileNames returns the same reference.
        this.fileNames = fileNames;
        // Any failure while reading the correction is only logged, so the constructor still
        // completes, without a correction.
        try {
            // Grid correction applies only to a planar camera with exactly one file. Otherwise
            // construction ends here.
            if (!(getCamera() instanceof PlanarCamera)) {
                return;
            }
            PlanarCamera planarCamera = (PlanarCamera) getCamera();
            if (this.fileNames.length != 1) {
                return;
            }
            // Try to load grid correction
            GridCorrection gridCorrection = GridCorrectionFile.readFromDisk(this.fileNames[0]);
            if (gridCorrection != null) {
                Message.print("PhotoImageFile", "Read pixel grid correction from disk");
                planarCamera.setPixelGridCorrection(gridCorrection);
            }
        } 
        catch (Exception e) {
            Message.printError("PhotoImageFile", e, "Error while loading pixel grid correction");
        }
    }
    
    /**
     * Get the photo filenames
     * @return Photo filenames
     */
    public final String[] getFileNames() { return fileNames; }
    
    /**
     * Close
     */
    @Override
    public final void close() {
        super.close();
        try {
            for(int i = 0; i < fileNames.length; i++) {
                FileMonitor.releaseFile(fileNames[i]);
            }
        }
        catch (Exception e) {
            Message.printError("PhotoImageFile", e, "Error while closing photo image file.");            
        }
    }
    
    /**
     * Get data-level access access.
     * Data-level will be chosen here.
     * @param viewProjection View projection for level selection
     * @return Pixel access
     * @throws Exception
     */
    @Override
    public final Object[] getPixelAccess(ViewProjection viewProjection) throws Exception {
                
        // Get the caches
        ImageLevelCache[] imageLevelCaches = new ImageLevelCache[fileNames.length];
        for(int i = 0; i < fileNames.length; i++) {
            
            // Get the file cache
            ImageCache imageCache = ImagePixelCache.getInstance().getFileCache(fileNames[i]);
            // If any file has no cache, the whole call returns null rather than a partly filled
            // array.
            if(imageCache == null) { return null; }
            int nLevels = imageCache.getLevelCount(); 
            
            // Normal case, < 1 screen pixel to 1 data pixel
            int dataLevel = 0;
            // Without a view, or with a single level, the full-resolution level 0 is used.
            if (viewProjection == null) { 
                dataLevel = 0; 
            }
            else if (nLevels <= 1) {                 
                dataLevel = 0; 
            }
            else {
                // View information
                double viewFOVX = viewProjection.getRaster().getFieldOfViewX();
                double photoFOV = projection.getCamera().getFOV();
                // Ratio of the view's horizontal field of view to the photo's: a 30 view on a 60
                // photo gives 0.5.
                double viewMainAxisAngle = viewFOVX / photoFOV;
                
                // Data information
                double dataFOVPixelCount = projection.getCamera().getFOVPixelCount(); 
                // Scales the photo's field-of-view pixel count by that ratio: 4000 * 0.5 = 2000
                // data pixels across the view.
                double metersByDataPixel = dataFOVPixelCount * viewMainAxisAngle;
                
                // View information
                int viewPixelCountX = viewProjection.getRaster().getWidth();
                // Data pixels per screen pixel: 2000 / 1000 screen pixels = 2, which getBestLevel
                // turns into a level.
                double metersByViewPixel = metersByDataPixel / viewPixelCountX;

                // Calculate needed resolution                   
                dataLevel = ImagePixelCache.getBestLevel(metersByViewPixel, nLevels);
                
                Message.print("PhotoImageFile", "Using level " + dataLevel + " ("+viewPixelCountX+"/"+(int)(metersByDataPixel)+")");
            }
            imageLevelCaches[i] = imageCache.getLevel(dataLevel);
        }
        
        // Return IDs
        long photoLayerID = System.currentTimeMillis();
        // Layout read by getPixelColor and closePixelAccess: index 0 holds one level cache per
        // file, index 1 the layer ID as a Long.
        return new Object[] { (Object) imageLevelCaches, (Long) photoLayerID };
    }
    
    /**
     * Get data-level access access.
     * Data-level will be chosen here.
     * @param viewProjection View projection for level selection
     * @param pickedDistance Distance of the picked point
     * @return Pixel access
     * @throws Exception
     */
    @Override
    public final Object[] getPixelAccessWorld(ViewProjection viewProjection, double pickedDistance) throws Exception {
        
        // Get the caches
        ImageLevelCache[] imageLevelCaches = new ImageLevelCache[fileNames.length];
        // Unlike getPixelAccess, viewProjection is dereferenced without a null check here.
        for(int i = 0; i < fileNames.length; i++) {
            
            // Get the file cache
            ImageCache imageCache = ImagePixelCache.getInstance().getFileCache(fileNames[i]);
            if(imageCache == null) { return null; }
            
            // Normal case, < 1 screen pixel to 1 data pixel
            int dataLevel = 0;

            // Screen resolution at the picked distance
            double screenMeterByPixelAtPickedDistance = viewProjection.getRaster().getPixelSizeAtDistance(pickedDistance);          

            // View information
            double viewPosition = getProjection().getPosition().getDistance(viewProjection.moveOriginPoint(pickedDistance, 0, 0));                

            // Data at the viewed position
            double dataMeterByPixelAtViewPosition = getProjection().getCamera().getPixelSizeAtDistance(viewPosition);

            // Calculate needed resolution                   
            dataLevel = ImagePixelCache.getBestLevel(screenMeterByPixelAtPickedDistance / dataMeterByPixelAtViewPosition, imageCache.getLevelCount());
        
            // Level comes from the screen pixel size at the picked distance divided by the photo
            // pixel size at the distance from the photo position: 0.04 m / 0.01 m gives 4.
            imageLevelCaches[i] = imageCache.getLevel(dataLevel);                
        }
        
        // Return IDs
        long photoLayerID = System.currentTimeMillis();
        return new Object[] { (Object) imageLevelCaches, (Long) photoLayerID };
    }
    
    /**
     * Close data-level access.
     * @param levelAccess Level access objects
     * @throws Exception
     */
    @Override
    public final void closePixelAccess(Object[] levelAccess) throws Exception {
        // Expects the array built by getPixelAccess or getPixelAccessWorld, whose entries are all
        // non-null.
        ImageLevelCache[] imageLevels = (ImageLevelCache[]) levelAccess[0];
        for (ImageLevelCache level : imageLevels) {
            level.clear();
        }
    }
    
    /**
     * Get a pixel cursor buffer.
     * @return Pixel cursor buffer
     */
    @Override
    public final Object[] getPixelCursor() {
        Object cursor = ImagePixelCache.ImageLevelCache.createAccessCursor();
        return (Object[]) cursor;
    }
    
    /**
     * Get a pixel color.
     * @param levelAccess Level access
     * @param buffer Objects buffer, can be modified and not used
     * @param pixelPosition Target buffer and position
     * @return Returns the specified pixel color in RGB32, or opaque black for error.
     */
    @Override
    public final int getPixelColor(Object[] levelAccess, Object[] buffer, BufferPixelPosition pixelPosition) {
                
        // Get image caches data
        ImageLevelCache[] levels = (ImageLevelCache[]) levelAccess[0];
        Long layerID = (Long) levelAccess[1];
        
        // Get the cache level
        ImageLevelCache cache = levels[pixelPosition.getBufferIndex()];
        int cacheLevel = cache.getLevel();

        // Interpolated color on the full resolution level
        if (cacheLevel == 0 && pixelInterpolation != 0) {
            // Inside this branch cacheLevel is always 0, so scale is 1.0 and fx and fy pass
            // through unchanged.
            double scale = 1.0 / (1 << cacheLevel);
            double pixelFX = pixelPosition.fx * scale;
            double pixelFY = pixelPosition.fy * scale;
            try {
                return cache.getColor(pixelInterpolation, pixelFX, pixelFY, (long) layerID, buffer);
            }
            catch (Exception e) {
                Message.printError("PhotoImageFile", e, "Error while getting pixel0 (" + pixelFX + ","+pixelFY+") of '"+fileNames[0]+"'");
                // Opaque black is the documented error color, so rendering carries on.
                return 0xFF000000;
            }
        }

        // Get the data position
        int pixelX = pixelPosition.ix >> cacheLevel;
        int pixelY = pixelPosition.iy >> cacheLevel;

        // Get the pixel color
        try {
            return cache.getColor(pixelX, pixelY, (long) layerID, buffer);
        }
        catch (Exception e) {            
            Message.printError("PhotoImageFile", e, "Error while getting pixel (" + pixelX + ","+pixelY+") of level "+cacheLevel+" of '"+fileNames[0]+"'");
            return 0xFF000000;
        }
    }        
    
    /**
     * Buffer the photo image. The photo look will correctly be transfered.
     * @return The buffered photo image
     * @throws Exception
     */
    @Override
    public final PhotoImageBuffer toBuffered() throws Exception {
        
        long t0 = System.currentTimeMillis();

        // Read files
        int[][] imagesData = new int[fileNames.length][];
        for(int i = 0; i < imagesData.length; i++) {
            
            RawIntARGBImage image = ImageARGB32.create(new FileImage(fileNames[i]));
            int iw = image.getWidth();
            int ih = image.getHeight();
            // One row-major ARGB int per pixel: 4000 x 3000 gives 12,000,000 ints.
            imagesData[i] = new int[iw*ih];
            image.grabIntARGB(0, 0, iw, ih, imagesData[i]);
            // Each file is closed right after its pixels are copied, so only the int arrays stay
            // in memory.
            image.close(true);
        }
    
        long dt = System.currentTimeMillis() - t0;
        // Logs only loads slower than 100 ms.
        if(dt > 100) { Message.print("PhotoImageFile", "Buffered file image '"+Strings.join(fileNames, ",")+"' ("+dt+" ms)"); }
        
        PhotoImageBuffer photoBuffered = new PhotoImageBuffer(imagesData, projection);
        // Copies this image's parameters so the buffered copy renders with the same look.
        photoBuffered.copyImageParameters(this);
        
        return photoBuffered;
    }

    /**
     * Get the size of the image associated with the filename.
     * Only JPEG images are parsed, else the whole image is loaded.
     * @param filename Check size of this image
     * @return The image dimension
     * @throws Exception
     */
    public static Dimension getImageSize(String filename) throws Exception {
        String filenameLowerCase = filename.toLowerCase();
        Dimension d = null;
        // Lower-casing makes the extension test case-insensitive. Parsing the JPEG header avoids
        // decoding the image, and a null size falls back to a full load below.
        if (filenameLowerCase.endsWith(".jpg") || filenameLowerCase.endsWith(".jpeg")) {
            d = CheckJPEGSize.getSize(filename);
            if (d != null) {
                return d;
            }
        }
        FileImage image = new FileImage(filename);
        int iw = image.getWidth();
        int ih = image.getHeight();
        image.close(true);
        return new Dimension(iw, ih);
    }
        
    /**
     * To string
     */
    @Override
    public final String toString() {
        return "[PanoramaCamera:fileNames='"+Strings.join(fileNames, ";")+"',projection="+projection+"]";
    }
}
