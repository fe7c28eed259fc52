/*
 * Loads one thumbnail for a photo file in the background and, when the panorama project can supply
 * an alternative photo and a focus coordinate, re-renders that thumbnail through the photo's
 * camera so it faces or centres on the focus. runTask picks the path by file suffix: ".omi" files
 * are read from the shared thumbnail cache, and other files are decoded from disk at a reduced
 * scale. Both paths then walk the same chain of sidebar, project, photo viewer, focus coordinate
 * and alternative photo, and return the plain thumbnail at the first missing link. The result and
 * a failure flag are kept on the task, and an optional listener is called on the Swing event
 * thread after the work ends, whether or not it succeeded.
 */
package com.torvibex.app.ext.panorama.client.util;

import com.drew.metadata.Metadata;
import com.torvibex.app.ext.panorama.client.MappingSidebar;
import com.torvibex.app.ext.panorama.datatype.MoMaDataType;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.panorama.project.local.LocalProject;
import com.torvibex.app.ext.panorama.publics.IPanoramaViewer;
import com.torvibex.app.ext.panorama.publics.IPhotoViewer;
import com.torvibex.app.gps_photography.photolist.PhotoList;
import com.torvibex.app.gps_photography.thumb.I_ThumbnailUser;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.system.projection.LocalGeoGraphicPlane;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.render.ViewRasterPerspective;
import com.torvibex.orbit.core.render.buffer.ColorBuffer;
import com.torvibex.orbitx.photo.photo.PanoramaCamera;
import com.torvibex.orbitx.photo.photo.PhotoCamera;
import com.torvibex.orbitx.photo.photo.PhotoImageBuffer;
import com.torvibex.orbitx.photo.photo.PhotoProjection;
import com.torvibex.orbitx.photo.photo.PlanarCamera;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.tool.image.I_ImageReader;
import com.torvibex.tool.image.ImageInfo;
import com.torvibex.tool.image.ImageReadManager;
import com.torvibex.tool.image.ImageSampleRaster;
import com.torvibex.tool.image.StandardImage;
import com.torvibex.tool.image.buffer.IntBufferImage;
import com.torvibex.tool.image.cache.ThumbnailCache;
import com.torvibex.tool.image.raster.BufferedImages;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MDouble;
import com.torvibex.tool.task.Task;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.SwingUtilities;

public class ThumbnailLoaderTask implements Task {
    /**
     * Callback posted to the Swing event dispatch thread after runTask finishes, on success or
     * failure; read getThumb and isFailed from inside it.
     */
    public static interface CompletionListener {
        public abstract void taskCompleted(ThumbnailLoaderTask task);
    }

    /**
     * Supplies the mapping sidebar and photo list for the project and viewer lookups; both loaders
     * dereference it inside their try blocks, so a null provider makes them return null.
     */
    private AlternativeThumbnailProvider provider;
    private File file;
    private I_ThumbnailUser user;
    /**
     * Result of runTask; null before the task has run, and null when loading or rendering failed.
     */
    private Image thumb;
    /**
     * Set by runTask to whether thumb came back null.
     */
    private boolean failed;
    private boolean running;
    /**
     * Requested size, used only by the non-cached path to choose the read scale; cached thumbnails
     * keep the size the cache returns.
     */
    private int width;
    private int height;
    private CompletionListener listener;

    public ThumbnailLoaderTask(AlternativeThumbnailProvider provider, File file, I_ThumbnailUser user, int width, int height) {
        this.provider = provider;
        this.file = file;
        this.user = user;
        this.width = width;
        this.height = height;
    }

    public void setCompletionListener(CompletionListener listener) {
        this.listener = listener;
    }

    public File getFile() {
        return file;
    }

    public I_ThumbnailUser getUser() {
        return user;
    }

    public Image getThumb() {
        return thumb;
    }

    public int getWidth() {
        return 0;
    }

    public int getHeight() {
        return 0;
    }

    public Metadata getMetadata() {
        return null;
    }

    public boolean isFailed() {
        return failed;
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    public void runTask() {
        // running is true only while this method executes; the finally block clears it even if a
        // loader throws.
        try {
            running = true;
            // The choice uses the absolute path's suffix and String.endsWith, so the match is
            // case-sensitive and ".OMI" takes the decoding path.
            if (file.getAbsolutePath().endsWith(".omi")) {
                thumb = loadCachedThumbnail(provider, file);
            } else {
                thumb = loadImage(provider, file, width, height);
            }
            // Both loaders report errors by returning null instead of throwing, so a null
            // thumbnail is the only failure signal.
            failed = thumb == null;
        } finally {
            running = false;
            // invokeLater runs the listener on the Swing event thread, after running has been
            // cleared, with this task as the argument.
            if (listener != null) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        listener.taskCompleted(ThumbnailLoaderTask.this);
                    }
                });
            }
        }
    }
    /**
     * Render a photo at a thumbnail size.
     */
    private static BufferedImage renderPhoto(IPanoramaViewer viewer, LocalProject project, MapViewer mapViewer, ObjectWrapper photo, BufferedImage thumbnailImage, boolean fromThumbnailCache, CRSCoordinate focusCoordinate) {
        // Reprojects the thumbnail pixels through a camera scaled to the thumbnail size and
        // renders them into a new ARGB image of the same width and height. Any exception is logged
        // and becomes a null result, which callers return unchanged, so a render failure marks the
        // whole task failed rather than falling back to the unrendered thumbnail.
        try {

            int width = thumbnailImage.getWidth();
            int height = thumbnailImage.getHeight();

            // The projection is requested in the map viewer's view CRS, and fromThumbnailCache is
            // forwarded unchanged.
            PhotoProjection photoProjection = project.getPhotoProjection(null, photo, mapViewer.getViewCRS(), false, fromThumbnailCache);

            // Create coordinate system detail around photo position //
            String crsStr = LocalGeoGraphicPlane.createMetricCRS(photoProjection.getPositionCRS(), photoProjection.getPosition().getCoordinate());

            // Resize camera parameters with respect to the thumbnail size //
            PhotoCamera camera = photoProjection.getCamera(), thumCamera;

            if (camera instanceof PlanarCamera) {
                PlanarCamera cam = ((PlanarCamera) camera).copy();

                // Pixel size grows in proportion so that width times pixel size stays the same.
                // For example, a 4000-pixel-wide camera drawn on a 200-pixel thumbnail gives scale
                // 20, so a pixel size of 0.005 becomes 0.1.
                double scale = cam.getWidth() / width;
                cam.setPixelSize(cam.getPixelSize() * scale);
                cam.setWidth(width);
                cam.setHeight(height);
                thumCamera = cam;
            } else if (camera instanceof PanoramaCamera) {
                // Panorama cameras are only resized; their pixel size is not adjusted.
                PanoramaCamera cam = ((PanoramaCamera) camera).copy();
                cam.setWidth(width);
                cam.setHeight(height);
                thumCamera = cam;
            } else {
                // Any other camera type stops here, and the catch below turns this into a null
                // result.
                throw new RuntimeException("ThumbnailLoaderTask: Failed to resize photo camera: unrecognized type.");
            }

            // Set projection to a position frame while maintaining orientation. //
            PhotoProjection projection = new PhotoProjection(thumCamera, photoProjection.getPositionCRS(), photoProjection.getVehicleFrame(), photoProjection.getCameraMountFrame()).transformToCRS(crsStr);
            ViewProjection viewP = null;

            // -- Special Case: Panorama Type Projection.
            if (projection.getCamera() instanceof PanoramaCamera) {
                // The principal point sits at the centre of the thumbnail; the pixel size comes
                // from MapViewer.getPixelSize for the thumbnail width.
                ViewRasterPerspective viewRaster = new ViewRasterPerspective(1.0, width, height, 0.5 * width, 0.5 * height, MapViewer.getPixelSize(width, 130.0));
                viewP = new ViewProjection(projection.getPosition(), projection.getPositionCRS(), projection.getPan(), projection.getTilt(), projection.getRoll(), viewRaster);

                OPoint3D focusPoint;
                // If the focus has no z component, only the pan is turned toward its horizontal
                // direction and tilt and roll are kept; otherwise focusTo aims the view at the
                // full 3D point. focusCoordinate is dereferenced here without a null check, and
                // both callers return before this point when it is null.
                if (focusCoordinate.getCoordinate().getComponent("z") == null) {
                    double pan = ViewProjection.getPanAngle(focusPoint = OPoint3D.fromCoordinate(focusCoordinate.transformTo(viewP.getCRS()).getCoordinate(), true).subtract(viewP.getOrigin()));
                    viewP = viewP.changeAngles(pan, viewP.getTilt(), viewP.getRoll());
                } else {
                    viewP = viewP.focusTo(OPoint3D.fromCoordinate(focusCoordinate.transformTo(viewP.getCRS()).getCoordinate(), false));
                }
            }
            // -----------------------------------------
            // Set projection viewer. //
            
            if (projection.getCamera() instanceof PlanarCamera) {
                // Roll stays 0 unless the project data type allows planar images to be rotated
                // north-up, in which case the photo's pan becomes the roll; a null data type
                // counts as not allowed.
                double roll = 0;
                
                IPanoramaViewer iPanoramaViewer = viewer;
                MoMaDataType dataType = iPanoramaViewer.getProjectDataType();

                // check if we still have to take into account the roll angle. especially, it is used to align the image
                // with the north.
                boolean canRotateImageNorthUp = dataType == null ? false : dataType.canRotatePlanarImageNorthUp();
                if (canRotateImageNorthUp)
                    roll = photoProjection.getPan();


                ViewRasterPerspective viewRaster = new ViewRasterPerspective(1.0, width, height, 0.5 * width, 0.5 * height, MapViewer.getPixelSize(width, projection.getCamera().getFOV()));
                viewP = new ViewProjection(projection.getPosition(), projection.getPositionCRS(), projection.getPan(), projection.getTilt(), roll, viewRaster);

                // Recalibration de la position de limage pour la rendre centré sur la position focus et non sur l'image elle meme.
                if (focusCoordinate != null) {
                    // transform focus to the planar image system if it is available in the planar image raster
                    OPoint3D point = OPoint3D.fromCoordinate(focusCoordinate.transformTo(viewP.getCRS()).getCoordinate(), true);
                    // worldToView writes the view-space result back into the same point.
                    viewP.worldToView(point, point);

                    // check if the focus point is in front of the planar image
                    if (point.getZ() > 0) {
                        // Scaling by focal over depth moves the point onto the image plane, and
                        // dividing by the pixel size gives pixel offsets, with y negated. For
                        // example, offsets x=12.4 and y=-3.6 round to sx=12 and sy=-4, which moves
                        // the principal point of a 200x150 raster from (100, 75) to (88, 79). A
                        // focus at or behind the camera (z <= 0) leaves the raster unchanged.
                        point._scale(viewRaster.getFocal() / point.getZ());

                        double ps = viewRaster.getPixelSize();
                        double x = point.getX() / ps, y = -point.getY() / ps;

                        // adjust image by update projection origin point
                        int sx = (int) Math.round(x);
                        int sy = (int) Math.round(y);

                        // recalibration
                        viewP.setRaster(new ViewRasterPerspective(1.0, width, height, 0.5 * width - sx, 0.5 * height - sy, ps));
                    }
                }

            }
            // Set projection picture data and create buffer image. //
            int[] buffer = new IntBufferImage(thumbnailImage).getIntBuffer();
            // The thumbnail's pixels form the single layer of the source buffer, tied to the
            // resized projection.
            PhotoImageBuffer  imageBuffer = new PhotoImageBuffer(new int[][]{buffer}, projection);
            imageBuffer.setPixelInterpolationMethod(1);

            // The target buffer has the thumbnail's own width and height, so the output matches
            // the input dimensions.
            ColorBuffer imageBuf = new ColorBuffer(new int[width * height], width, height, 0, 0);
            imageBuffer.render(viewP, imageBuf);

            return imageBuf.getImageARGB();
        } catch (Exception e) {
            Message.printError("ThumbnailLoaderTask", "Error while reading thumbnail data : " + e.getMessage());
        }

        return null;
    }
    
    /**
     * Reads the photo file at a scale fitting the requested size and, when an
     * alternative photo is available, renders it toward the focus coordinate.
     */
    private static BufferedImage loadImage(AlternativeThumbnailProvider provider, File file, int width, int height) {
        I_ImageReader reader = null;
        StandardImage image = null;
        ImageSampleRaster raster = null;
        try {
            // read selects a reader for the path, and open is then called on that reader with the
            // same path.
            reader = ImageReadManager.read(file.getPath());
            reader.open(file.getPath());
            ImageInfo info = reader.getImageInfo(0);
            int imageWidth = info.getWidth();
            int imageHeight = info.getHeight();
            // The scale is the larger of the two ratios. For a 4000x2000 photo and a 200x150
            // request, the ratios are 0.05 and 0.075, so 0.075 is used and the read is about
            // 300x150.
            image = reader.getImage(0, 0, 0, imageWidth, imageHeight,
                    new MDouble(Math.max(((double) width) / imageWidth, ((double) height) / imageHeight)));
            raster = image.grab(0, 0, image.getWidth(), image.getHeight());
            BufferedImage thumb = BufferedImages.create(raster, true);

            raster.close();

            // From here the plain thumbnail is returned at the first missing piece: no project, a
            // non-local project type, no photo viewer, no focus coordinate, or no alternative
            // photo for this file.
            IPanoramaViewer panoramaViewer = provider.getMappingSidebar().getPanoramaViewer();

            Project project = MappingSidebar.getProject(panoramaViewer);
            if(project == null) return thumb;

            if(!(project.getType() instanceof LocalProject)) return thumb;

            LocalProject localProject = (LocalProject) project.getType();

            PhotoList photo_list = provider.getPhotoList();

            IPhotoViewer photoViewer = provider.getMappingSidebar().getPhotoViewer(photo_list);
            if(photoViewer == null) return thumb;


            CRSCoordinate focusCoordinate = photoViewer.getAlternativeFocusCoordinate();
            if(focusCoordinate == null) return thumb;

            // The spatial viewer is cast to MapViewer at the render call without a type check; any
            // other type throws ClassCastException, which the catch turns into null.
            Viewer viewer = photoViewer.getSpatialViewer();

            ObjectWrapper photo = MappingSidebar.getAlternativePhoto(project, photoViewer, file);

            // abort render operation.
            if(photo == null) return thumb;

            return renderPhoto(panoramaViewer, localProject, (MapViewer) viewer, photo, thumb, false, focusCoordinate);
        } catch (Exception e) {
            // Any read, lookup or cast error returns null, so runTask marks the task failed.
            Message.printError("ThumbnailLoaderTask", e, "Error loading image. Image corrupt?");
            return null;
        } finally {
            try {
                // Cleanup runs raster, then image, then reader. Exceptions here are swallowed, so
                // they cannot replace the value already being returned.
                if (image != null && raster != null) {
                    raster.close();
                }
                if (image != null) {
                    image.close(true);
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception e2) {
                // Ignore
            }
        }
    }

    /**
     * Loads the cached thumbnail version of a photo and, when an alternative
     * photo is available, renders it toward the focus coordinate.
     *
     * @param file The photo file.
     * @return The cached thumbnail image.
     */
    private static BufferedImage loadCachedThumbnail(AlternativeThumbnailProvider provider, File file) {
        // A null file gives null straight away, which runTask records as failed.
        if (file == null)
            return null;

        try {
            String path = file.getAbsolutePath();

            // Fetch thumbnail image if available. //
            BufferedImage thumb = null;

            // Read cache thumbnail image.
            thumb = ThumbnailCache.INSTANCE.getThumbnail(path);


            // Whatever the cache returned, possibly null, is what each early return below hands
            // back. If it is null and rendering is reached, renderPhoto throws on it internally
            // and returns null.
            IPanoramaViewer panoramaViewer = provider.getMappingSidebar().getPanoramaViewer();

            Project project = MappingSidebar.getProject(panoramaViewer);
            if(project == null) return thumb;

            if(!(project.getType() instanceof LocalProject)) return thumb;

            LocalProject localProject = (LocalProject) project.getType();

            PhotoList photo_list = provider.getPhotoList();

            IPhotoViewer photoViewer = provider.getMappingSidebar().getPhotoViewer(photo_list);
            if(photoViewer == null) return thumb;


            CRSCoordinate focusCoordinate = photoViewer.getAlternativeFocusCoordinate();
            if(focusCoordinate == null) return thumb;

            Viewer viewer = photoViewer.getSpatialViewer();

            ObjectWrapper photo = MappingSidebar.getAlternativePhoto(project, photoViewer, file);

            // abort render operation.
            if(photo == null) return thumb;

            // true tells the project that the pixels came from the thumbnail cache.
            return renderPhoto(panoramaViewer, localProject, (MapViewer) viewer, photo, thumb, true, focusCoordinate);
        } catch (Exception e) {
            // Unlike loadImage, this logs only the exception message and not the exception itself.
            Message.printError("ThumbnailLoaderTask", "Error while reading thumbnail data : " + e.getMessage());
        }

        return null;
    }
}
