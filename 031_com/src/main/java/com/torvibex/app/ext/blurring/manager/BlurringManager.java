/*
 * Keeps the blur and erase regions drawn over the panorama viewer's photo viewers, with one
 * BlurViewer per open spatial viewer, and saves each viewer's zones after every change. Mouse
 * handling builds a pending region with createNewBlurRegion and commits it with addNewBlurRegion.
 * It can also pick the selected region with moveBlurRegion or resizeBlurRegion, reshape
 * editBlurRegion, and commit it with editBlurRegion. Points and rectangles move between view
 * pixels and photo pixels through world coordinates converted into the photo's position CRS. Each
 * per-viewer lookup matches the Viewer by identity, so blurViewers must be rebuilt through
 * changedViewers or prepareBlurViewers whenever photo viewers open or close. The hooks for
 * deleting, importing and reprocessing files act only when the given project's file name equals
 * that of the extension's project.
 */
package com.torvibex.app.ext.blurring.manager;

import com.torvibex.app.ext.blurring.BlurringExtension;
import com.torvibex.app.ext.blurring.control.ControlCenter;
import com.torvibex.app.ext.blurring.function.BlurFunction;
import com.torvibex.app.ext.blurring.objects.BlurList;
import com.torvibex.app.ext.blurring.objects.BlurRegion;
import com.torvibex.app.ext.blurring.objects.BlurViewer;
import com.torvibex.app.ext.panorama.client.PanoramaPhotoData;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.panorama.project.ProjectType;
import com.torvibex.app.ext.panorama.project.local.LocalProject;
import com.torvibex.app.ext.panorama.publics.IPanoramaViewer;
import com.torvibex.app.ext.panorama.publics.IPhotoViewer;
import com.torvibex.app.ext.panorama.util.ImageDirManager;
import com.torvibex.app.ext.panorama.util.blurring.AnnotateImageObject;
import com.torvibex.app.ext.panorama.util.blurring.BlurEraseActions;
import com.torvibex.app.ext.panorama.util.blurring.BlurManager;
import com.torvibex.app.ext.panorama.util.blurring.BlurZone;
import com.torvibex.app.ext.panorama.util.blurring.BlurringListener;
import com.torvibex.app.ext.panorama.util.blurring.EraseManager;
import com.torvibex.app.ext.panorama.util.blurring.EraseZone;
import com.torvibex.detection.detector.dataset.AnnotatedDataSet;
import com.torvibex.detection.detector.pixels.PixelUtil;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.filter.ext.AreaFilter;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.ObjectHolder;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.photo.photo.BufferPixelPosition;
import com.torvibex.orbitx.photo.photo.PhotoImage;
import com.torvibex.orbitx.photo.photo.PhotoProjection;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.setting.Settings;

import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

/**
 * Acts as the BlurringListener for blur and erase actions, and is the single place that ties
 * view-pixel mouse input to photo-pixel regions stored per viewer.
 */
public class BlurringManager implements BlurringListener {

    // Type
    public final static String TYPE_BLUR = "blur";
    /**
     * These two type strings are also the filetype passed to BlurViewer.clearBlurRegions in
     * setExtensionAfterDeletingFiles, so only regions of that kind are removed there.
     */
    public final static String TYPE_ERASE = "erase";
    /**
     * Supplies the project, panorama viewer, control center and description writers; every project
     * hook compares its project against the one returned here.
     */
    private BlurringExtension extension;
    // Settings
    private boolean blurConfiguration;
    /**
     * Both configuration flags are only read and written through their accessors in this class; no
     * method here branches on them.
     */
    private boolean eraseConfiguration;
    /**
     * One entry per photo viewer prepared by prepareBlurViewers, in the panorama viewer's order;
     * lookups by Viewer return the first entry whose getViewer() is the same object.
     */
    private ArrayList<BlurViewer> blurViewers;
    // Create variables
    private BlurRegion newBlurRegion;
    /**
     * newBlurRegion is the region being drawn and belongs to no viewer's list until
     * addNewBlurRegion. This point and the next hold the first pressed view pixel of that drag and
     * the photo pixel it maps to; clearNewBlurRegion resets all three together.
     */
    private Point firstPressedNewPoint;
    private Point firstPressedNewPointOnPhoto;
    // Edit variables
    private BlurRegion editBlurRegion;
    /**
     * Handle numbers for resizing: VERTEX_1 is viewer polygon point 0 and moves the photo
     * rectangle's min corner, VERTEX_2 is point 2 and moves its max corner. editBlurRegion holds
     * the region being moved or resized.
     */
    public static final int VERTEX_1 = 1;
    public static final int VERTEX_2 = 2;
    // number of photo viewers at the last change
    private int previousPhotoViewerCount;

    /**
     * Registration with BlurEraseActions happens in the constructor, so each new manager starts
     * getting blurring callbacks as soon as it exists.
     */
    public BlurringManager(BlurringExtension extension) {
        this.extension = extension;
        this.blurViewers = new ArrayList<BlurViewer>();
        BlurEraseActions.addBlurringListener(this);
    }

    /**
     * Fetched from the extension on each call rather than cached, so a replaced control center is
     * picked up at once.
     */
    public ControlCenter getControlCenter() {
        return this.extension.getControlCenter();
    }

    /**
     * Looks up a photo whose id contains photoId, replaces every photo viewer of the panorama
     * viewer with it, and resets the blurring state. A missing panorama viewer, project or photo
     * dataset ends the call silently. Any exception, including one from a null photoId in
     * contains, is logged and not rethrown.
     */
    public void openPhotoViewerWithPhotoId(Project project, String photoId) {
        try {
            // Request for the panorama viewer
            IPanoramaViewer panoramaViewer = this.extension.getPanoramaViewer();
            if (panoramaViewer == null) {
                return;
            }
            if (project == null) {
                return;
            }
            // Request for the photo dataset
            I_DataSet dataSet = ImageDirManager.getPhotoDataSet(project);
            if (dataSet == null) {
                return;
            }
            // search for a specific area (all dataset)
            SpatialBounds bounds = dataSet.getBounds();
            // A filter over the dataset's own bounds selects every object in the dataset, so all
            // photos are candidates for the name search below.
            AreaFilter areaFilter = new AreaFilter(bounds);
            ObjectHolder objectHolder[] = dataSet.filterObjects(areaFilter);
            // requests to the list of objects
            ObjectWrapper photos[] = ObjectWrapper.create(dataSet.getOrbitClient(), objectHolder);
            Message.print("BlurringManager", "Found " + objectHolder.length + " photos");
            if (photos.length == 0) {
                return;
            }
            Message.print("BlurringManager", "Search image with filename : " + photoId);
            // Search the matching image
            ObjectWrapper photo;
            ArrayList<ObjectWrapper> objectList = new ArrayList<ObjectWrapper>();
            // Matching is by substring, not equality: a photoId of "0123" matches both "cam1_0123"
            // and "cam2_0123". Photos whose id comes back null are skipped.
            for (int i = 0; i < photos.length; i++) {
                photo = photos[i];
                String photoID = panoramaViewer.getPhotoId(photo);
                if (photoID == null) {
                    continue;
                }
                if (photoID.contains(photoId) == true) {
                    objectList.add(photo);
                }
            }
            // The mapping project name is used only in log text and the dialog; a null name shows
            // as "default".
            String mappingProjectName = this.extension.getMappingProjectName();
            if (mappingProjectName == null) {
                mappingProjectName = "default";
            }
            if (objectList.size() == 0) { // Photo not found
                Message.print("BlurringManager", "Image '" + photoId + "' not found in run/project '" + mappingProjectName + "'.");
                String message = Settings.getLanguage("blurring.search.dialog.message1",
                        "Image '{0}' not found in run/project '{1}'.");
                message = Settings.replaceMetaMapping(message, "{0}", photoId);
                message = Settings.replaceMetaMapping(message, "{1}", mappingProjectName);
                MessageDialog.showInfoDialog(null, message, Settings.getLanguage("blurring.search.dialog.title",
                        "Search image"));
                return;
            } else if (objectList.size() > 1) { // Several photos match
                Message.print("BlurringManager", "There are " + objectList.size() + " images found in run/project '" + mappingProjectName + "'.");
                photo = objectList.get(0);
            } else { // Photo found
                Message.print("BlurringManager", "There is one image found in run/project '" + mappingProjectName + "'.");
                photo = objectList.get(0);
            }
            CursorManager.setBusyCursor();
            // All open photo viewers are removed before the match is added, so afterwards the
            // panorama viewer shows only this photo.
            panoramaViewer.removeAllPhotoViewers();
            this.extension.setConfiguration();
            panoramaViewer.toFront();
            // Open selected photo
            String photoType = project.getDataType(dataSet);
            Message.print("BlurringManager", "Open photo in panorama tab (photo-type = " + photoType + ")");
            panoramaViewer.addPhotoViewer(photo, photoType, null);
            // Disable functions
            deactivatedBlurFunction();
            clearNewBlurRegion();
            clearEditBlurRegion();
            // Render control "Blurring"
            renderViewers();
            CursorManager.clearBusyCursor();
        } catch (Exception e) {
            Message.printError("BlurringManager", e, "Error while open photo viewer with photo-id");
        }
    }

    public void searchImage(String filename) {
        try {
            Project project = this.extension.getProject();
            openPhotoViewerWithPhotoId(project, filename);
        } catch (Exception e) {
            Message.printError("BlurringManager", e, "Error while search image file");
        }
    }

    /**
     * Maps a view pixel to a photo pixel: pixelToWorld gives a ray, its first point is taken,
     * converted from the view CRS into the photo position CRS, and projected to an image position.
     */
    private static Point viewPointToPhoto(Point viewPoint, ViewProjection viewProjection, PhotoProjection photoProjection) {
        OLine3D line = OLine3D.create();
        viewProjection.pixelToWorld((double) viewPoint.x, (double) viewPoint.y, line);
        OPoint3D point1 = line.getPoint1();
        Coord3dDouble c3d = new Coord3dDouble(point1.getX(), point1.getY(), point1.getZ());
        CRSCoordinate c = new CRSCoordinate(viewProjection.getCRS(), c3d);
        // Without this CRS conversion the world point would be read in the wrong coordinate system
        // whenever the view and the photo position use different CRSs.
        c = c.transformTo(photoProjection.getPositionCRS());
        point1 = OPoint3D.fromCoordinate(c.getCoordinate(), true);
        BufferPixelPosition position = BufferPixelPosition.create();
        photoProjection.getPixelPositionWorld(point1, position, true);
        double x = position.ix;
        double y = position.iy;
        // The int casts truncate toward zero, so a position of 10.9 becomes pixel 10.
        return new Point((int) x, (int) y);
    }

    /**
     * Inverse of viewPointToPhoto: the photo pixel's direction is offset by the photo position to
     * get a world point, which is then projected into the view. Returns null when worldToPixel
     * reports failure.
     */
    public static Point photoToView(Point photoPoint, PhotoProjection photoProjection, ViewProjection viewProjection) {
        OPoint3D direction = OPoint3D.create();
        photoProjection.getDirectionWorld(0, photoPoint.x, photoPoint.y, direction);
        // getDirectionWorld yields a direction relative to the camera, so adding the photo
        // position turns it into a world point that worldToPixel can project.
        direction._add(photoProjection.getPosition());
        OPoint3D to = OPoint3D.create();
        boolean result = viewProjection.worldToPixel(direction, to);
        if (result == false) {
            return null;
        }
        return new Point((int) to.getX(), (int) to.getY());
    }

    /**
     * Projects the four corners of a photo rectangle into the view and returns them as a
     * four-point polygon. The order is (minX,minY), (maxX,minY), (maxX,maxY), (minX,maxY), swapped
     * pairwise for very wide rectangles. Returns null as soon as any corner fails to project.
     * Callers store that null as the viewer polygon, and the hit tests skip regions whose polygon
     * is null.
     */
    public static Polygon getViewerPolygon(ViewProjection viewProjection, PhotoProjection photoProjection, Rectangle photoRectangle,
            int halfImageWidth) {
        double minX = photoRectangle.getMinX();
        double minY = photoRectangle.getMinY();
        double maxX = photoRectangle.getMaxX();
        double maxY = photoRectangle.getMaxY();
        // Each corner block uses its own local point p, so a result written into one toN is never
        // reused as input for the next corner.
        OPoint3D to1 = OPoint3D.create();
        {
            OPoint3D p = OPoint3D.create();
            photoProjection.getDirectionWorld(0, minX, minY, p);
            p._add(photoProjection.getPosition());
            boolean result = viewProjection.worldToPixel(p, to1);
            if (result == false) {
                return null;
            }
        }
        OPoint3D to2 = OPoint3D.create();
        {
            OPoint3D p = OPoint3D.create();
            photoProjection.getDirectionWorld(0, maxX, minY, p);
            p._add(photoProjection.getPosition());
            boolean result = viewProjection.worldToPixel(p, to2);
            if (result == false) {
                return null;
            }
        }
        OPoint3D to3 = OPoint3D.create();
        {
            OPoint3D p = OPoint3D.create();
            photoProjection.getDirectionWorld(0, maxX, maxY, p);
            p._add(photoProjection.getPosition());
            boolean result = viewProjection.worldToPixel(p, to3);
            if (result == false) {
                return null;
            }
        }
        OPoint3D to4 = OPoint3D.create();
        {
            OPoint3D p = OPoint3D.create();
            photoProjection.getDirectionWorld(0, minX, maxY, p);
            p._add(photoProjection.getPosition());
            boolean result = viewProjection.worldToPixel(p, to4);
            if (result == false) {
                return null;
            }
        }
        int[] xpoints = {(int) to1.getX(), (int) to2.getX(), (int) to3.getX(), (int) to4.getX()};
        int[] ypoints = {(int) to1.getY(), (int) to2.getY(), (int) to3.getY(), (int) to4.getY()};
        double width = maxX - minX;
        // With an image 8000 pixels wide, halfImageWidth is 4000; a rectangle 4500 wide takes the
        // swapped order to2, to1, to4, to3. Polygon points 0 and 2, which resizeBlurRegion uses as
        // handles, then become the (maxX,minY) and (minX,maxY) corners.
        if (width > halfImageWidth) {
            // wider than half the image: corners taken in mirrored order
            xpoints = new int[]{(int) to2.getX(), (int) to1.getX(), (int) to4.getX(), (int) to3.getX()};
            ypoints = new int[]{(int) to2.getY(), (int) to1.getY(), (int) to4.getY(), (int) to3.getY()};
        }
        return new Polygon(xpoints, ypoints, 4);
    }

    /**
     * Converts only the view rectangle's min and max corners to photo pixels and builds a
     * rectangle from them. For example, view (100,50,40,30) has corners (100,50) and (140,80); if
     * these map to (2000,900) and (2100,960), the result is Rectangle(2000,900,100,60).
     */
    private static Rectangle viewRectangleToPhoto(ViewProjection viewProjection, PhotoProjection photoProjection, Rectangle viewRectangle) {
        double minX = viewRectangle.getMinX();
        double minY = viewRectangle.getMinY();
        double maxX = viewRectangle.getMaxX();
        double maxY = viewRectangle.getMaxY();
        {
            OLine3D line = OLine3D.create();
            viewProjection.pixelToWorld(minX, minY, line);
            OPoint3D point1 = line.getPoint1();
            Coord3dDouble c3d = new Coord3dDouble(point1.getX(), point1.getY(), point1.getZ());
            CRSCoordinate c = new CRSCoordinate(viewProjection.getCRS(), c3d);
            c = c.transformTo(photoProjection.getPositionCRS());
            point1 = OPoint3D.fromCoordinate(c.getCoordinate(), true);
            BufferPixelPosition p1 = BufferPixelPosition.create();
            photoProjection.getPixelPositionWorld(point1, p1, true);
            minX = p1.ix;
            minY = p1.iy;
        }
        {
            OLine3D line = OLine3D.create();
            viewProjection.pixelToWorld(maxX, maxY, line);
            OPoint3D point1 = line.getPoint1();
            Coord3dDouble c3d = new Coord3dDouble(point1.getX(), point1.getY(), point1.getZ());
            CRSCoordinate c = new CRSCoordinate(viewProjection.getCRS(), c3d);
            c = c.transformTo(photoProjection.getPositionCRS());
            point1 = OPoint3D.fromCoordinate(c.getCoordinate(), true);
            BufferPixelPosition p2 = BufferPixelPosition.create();
            photoProjection.getPixelPositionWorld(point1, p2, true);
            maxX = p2.ix;
            maxY = p2.iy;
        }
        // Width and height come straight from the mapped corners and are not checked, so they can
        // be zero or negative if the mapping reverses the corner order.
        return new Rectangle((int) minX, (int) minY, (int) (maxX - minX), (int) (maxY - minY));
    }

    /**
     * Returns the pending region only when it was started on this very Viewer object; for every
     * other viewer the result is null, even while a drag is in progress elsewhere.
     */
    public BlurRegion getNewBlurRegion(Viewer viewer) {
        if (this.newBlurRegion == null) {
            return null;
        }
        Viewer blurRegionViewer = this.newBlurRegion.getViewer();
        if (blurRegionViewer == viewer) {
            return this.newBlurRegion;
        }
        return null;
    }

    public Point getFirstPressedNewPoint() {
        return this.firstPressedNewPoint;
    }

    public void setFirstPressedNewPoint(Point p) {
        this.firstPressedNewPoint = p;
    }

    public Point getFirstPressedNewPointOnPhoto() {
        return this.firstPressedNewPointOnPhoto;
    }

    public void setFirstPressedNewPointOnPhoto(Point p) {
        this.firstPressedNewPointOnPhoto = p;
    }

    /**
     * Resets the pending region together with both first-pressed points, so the next
     * createNewBlurRegion call starts a fresh region.
     */
    public void clearNewBlurRegion() {
        this.newBlurRegion = null;
        this.firstPressedNewPoint = null;
        this.firstPressedNewPointOnPhoto = null;
    }

    /**
     * Sets only the region; the first-pressed points keep their values, which
     * createNewBlurRegion's update branch relies on when viewPoint is non-null.
     */
    public void setNewBlurRegion(BlurRegion newBlurRegion) {
        this.newBlurRegion = newBlurRegion;
    }

    /**
     * Like getNewBlurRegion, matches the edited region's Viewer by identity and returns null for
     * any other viewer.
     */
    public BlurRegion getEditBlurRegion(Viewer viewer) {
        if (this.editBlurRegion == null) {
            return null;
        }
        Viewer blurRegionViewer = this.editBlurRegion.getViewer();
        if (blurRegionViewer == viewer) {
            return this.editBlurRegion;
        }
        return null;
    }

    public void clearEditBlurRegion() {
        this.editBlurRegion = null;
    }

    /**
     * Stores what br.copy() returns rather than br itself; a null br throws NullPointerException.
     * Commit later changes with editBlurRegion, which finds the listed region through
     * sameBlurRegions.
     */
    public void setEditBlurRegion(BlurRegion br) {
        this.editBlurRegion = br.copy();
    }

    public int sizeBlurViewers() {
        return this.blurViewers.size();
    }

    /**
     * Sums each viewer's count for one type; with no viewers the result is 0. The overload below
     * counts all types.
     */
    public int sizeAllBlurRegions(String type) {
        int size = 0;
        for (int i = 0; i < this.blurViewers.size(); i++) {
            BlurViewer blurViewer = this.blurViewers.get(i);
            int blurRegions = blurViewer.sizeBlurRegions(type);
            size += blurRegions;
        }
        return size;
    }

    public int sizeAllBlurRegions() {
        int size = 0;
        for (int i = 0; i < this.blurViewers.size(); i++) {
            BlurViewer blurViewer = this.blurViewers.get(i);
            int blurRegions = blurViewer.sizeBlurRegions();
            size += blurRegions;
        }
        return size;
    }

    /**
     * Returns null for an unknown viewer or when that viewer has no panorama photo data.
     */
    public PhotoProjection getPhotoProjection(Viewer viewer1) {
        for (int i = 0; i < this.blurViewers.size(); i++) {
            BlurViewer blurViewer = this.blurViewers.get(i);
            Viewer viewer2 = blurViewer.getViewer();
            if (viewer2 == viewer1) {
                PanoramaPhotoData photoData = blurViewer.getPanoramaPhotoData();
                if (photoData == null) {
                    return null;
                }
                PhotoImage photoImage = photoData.getPanoImage();
                PhotoProjection photoProjection = photoImage.getProjection();
                return photoProjection;
            }
        }
        return null;
    }

    /**
     * Called repeatedly during a drag. The first call, with no pending region, creates one with
     * the viewer's next id, manual description and blurring type for the control center's current
     * type, and records the first pressed point. Later calls only replace its photo rectangle and
     * viewer polygon. It returns without change if the viewer is unknown, has no photo data or
     * image, or no type is selected.
     */
    public void createNewBlurRegion(Viewer viewer1, ViewProjection viewProjection, Rectangle viewRectangle, Point viewPoint)
            throws Exception {
        for (int i = 0; i < this.blurViewers.size(); i++) {
            BlurViewer blurViewer = this.blurViewers.get(i);
            Viewer viewer2 = blurViewer.getViewer();
            if (viewer2 == viewer1) {
                PanoramaPhotoData photoData = blurViewer.getPanoramaPhotoData();
                if (photoData == null) {
                    return;
                }
                String type = this.getControlCenter().getType();
                if (type == null) {
                    return;
                }
                PhotoImage photoImage = photoData.getPanoImage();
                if (photoImage == null) {
                    return;
                }
                PhotoProjection photoProjection = photoImage.getProjection();
                Rectangle photoRectangle = viewRectangleToPhoto(viewProjection, photoProjection, viewRectangle);
                // Half the image width is the threshold at which getViewerPolygon switches to the
                // swapped corner order.
                Polygon viewerPolygon = getViewerPolygon(viewProjection, photoProjection, photoRectangle, photoImage.getWidth() / 2);
                // A null pending region means a new drag; the update branch below does not check
                // that the pending region belongs to viewer1.
                if (this.newBlurRegion == null) {
                    int id = blurViewer.getNextId(type);
                    String manualDescription = blurViewer.getManualDescription(type);
                    int zoneType = blurViewer.getBlurringType(type);
                    this.newBlurRegion = new BlurRegion(viewer2, type, id, manualDescription, true, zoneType, photoRectangle);
                    // The caller's Point object is stored directly, so the setLocation call in the
                    // update branch also changes that caller's object.
                    this.firstPressedNewPoint = viewPoint;
                    this.firstPressedNewPointOnPhoto = viewPointToPhoto(this.firstPressedNewPoint, viewProjection, photoProjection);
                    this.newBlurRegion.setViewerPolygon(viewerPolygon);
                    return;
                } else {
                    // A non-null viewPoint in the update branch requires firstPressedNewPoint to
                    // be set, or setLocation throws NullPointerException.
                    if (viewPoint != null) {
                        this.firstPressedNewPoint.setLocation(viewPoint);
                        this.firstPressedNewPointOnPhoto = viewPointToPhoto(this.firstPressedNewPoint, viewProjection, photoProjection);
                    }
                    this.newBlurRegion.setPhotoRectangle(photoRectangle);
                    this.newBlurRegion.setViewerPolygon(viewerPolygon);
                    return;
                }
            }
        }
    }

    /**
     * Creates a fixed-size region centred on a single click and always replaces any pending
     * region; first-pressed points are not set. The click size is divided by the ratio of the
     * current to the maximum field of view, so the region covers roughly the same photo area at
     * any zoom.
     */
    public void createNewBlurRegion(Viewer viewer1, ViewProjection viewProjection, int x, int y) throws Exception {
        double viewFOV = viewProjection.getRaster().getFieldOfViewX();
        double ratioImages = viewFOV / viewer1.getViewMaxFOV();
        int mouseWidth = getControlCenter().getSingleClickWidth();
        // Example: current FOV 30 and maximum 90 give a ratio of about 0.333, so a click width of
        // 40 becomes a view width of 120. A current FOV of 0 makes the ratio 0, the division
        // infinite, and the int cast Integer.MAX_VALUE.
        int regionWidth = (int) (mouseWidth / ratioImages);
        int mouseHeight = getControlCenter().getSingleClickHeight();
        int regionHeight = (int) (mouseHeight / ratioImages);
        // rectangle in view pixels, centred on the clicked point
        Rectangle viewRectangle = new Rectangle(x - regionWidth / 2, y - regionHeight / 2, regionWidth, regionHeight);
        for (int i = 0; i < this.blurViewers.size(); i++) {
            BlurViewer blurViewer = this.blurViewers.get(i);
            Viewer viewer2 = blurViewer.getViewer();
            if (viewer2 == viewer1) {
                PanoramaPhotoData photoData = blurViewer.getPanoramaPhotoData();
                if (photoData == null) {
                    return;
                }
                String type = this.getControlCenter().getType();
                if (type == null) {
                    return;
                }
                PhotoImage photoImage = photoData.getPanoImage();
                PhotoProjection photoProjection = photoImage.getProjection();
                Rectangle photoRectangle = viewRectangleToPhoto(viewProjection, photoProjection, viewRectangle);
                Polygon viewerPolygon = getViewerPolygon(viewProjection, photoProjection, photoRectangle, photoImage.getWidth() / 2);
                int id = blurViewer.getNextId(type);
                String manualDescription = blurViewer.getManualDescription(type);
                int zoneType = blurViewer.getBlurringType(type);
                // The region is flagged as manual through the true argument, as in the drag path.
                this.newBlurRegion = new BlurRegion(viewer2, type, id, manualDescription, true, zoneType, photoRectangle);
                this.newBlurRegion.setViewerPolygon(viewerPolygon);
                return;
            }
        }
    }

    /**
     * Used while dragging a region: the whole view rectangle is reconverted, and both the photo
     * rectangle and the polygon of editBlurRegion are replaced. With no region being edited, or
     * for an unknown viewer, it does nothing.
     */
    public void setEditBlurRegion(Viewer viewer1, ViewProjection viewProjection, Rectangle viewRectangle) throws Exception {
        if (this.editBlurRegion == null) {
            return;
        }
        for (int i = 0; i < this.blurViewers.size(); i++) {
            BlurViewer blurViewer = this.blurViewers.get(i);
            Viewer viewer2 = blurViewer.getViewer();
            if (viewer2 == viewer1) {
                PanoramaPhotoData photoData = blurViewer.getPanoramaPhotoData();
                if (photoData == null) {
                    return;
                }
                PhotoImage photoImage = photoData.getPanoImage();
                PhotoProjection photoProjection = photoImage.getProjection();
                Rectangle photoRectangle = viewRectangleToPhoto(viewProjection, photoProjection, viewRectangle);
                Polygon viewerPolygon = getViewerPolygon(viewProjection, photoProjection, photoRectangle, photoImage.getWidth() / 2);
                this.editBlurRegion.setPhotoRectangle(photoRectangle);
                this.editBlurRegion.setViewerPolygon(viewerPolygon);
                return;
            }
        }
    }

    /**
     * Moves one corner of editBlurRegion to viewPoint and keeps the opposite corner from the
     * current photo rectangle. Any vertex other than VERTEX_1 or VERTEX_2 leaves all four bounds
     * at 0, so the width is 0 and the call returns without change.
     */
    public void setEditBlurRegionWhenResizing(Viewer viewer1, ViewProjection viewProjection, int vertex, Point viewPoint)
            throws Exception {
        if (this.editBlurRegion == null) {
            return;
        }
        for (int i = 0; i < this.blurViewers.size(); i++) {
            BlurViewer blurViewer = this.blurViewers.get(i);
            Viewer viewer2 = blurViewer.getViewer();
            if (viewer2 == viewer1) {
                PanoramaPhotoData photoData = blurViewer.getPanoramaPhotoData();
                if (photoData == null) {
                    return;
                }
                PhotoImage photoImage = photoData.getPanoImage();
                PhotoProjection photoProjection = photoImage.getProjection();
                Rectangle origPhotoRectangle = this.editBlurRegion.getPhotoRectangle();
                // transform
                Point photoPoint = null;
                int x = 0;
                int y = 0;
                int maxX = 0;
                int maxY = 0;
                // VERTEX_1 keeps the max corner and converts viewPoint to the new min corner along
                // the same view-to-photo path as viewPointToPhoto.
                if (vertex == BlurringManager.VERTEX_1) {
                    photoPoint = viewPoint;
                    maxX = (int) origPhotoRectangle.getMaxX();
                    maxY = (int) origPhotoRectangle.getMaxY();
                    OLine3D line = OLine3D.create();
                    viewProjection.pixelToWorld(photoPoint.getX(), photoPoint.getY(), line);
                    OPoint3D point1 = line.getPoint1();
                    Coord3dDouble c3d = new Coord3dDouble(point1.getX(), point1.getY(), point1.getZ());
                    CRSCoordinate c = new CRSCoordinate(viewProjection.getCRS(), c3d);
                    c = c.transformTo(photoProjection.getPositionCRS());
                    point1 = OPoint3D.fromCoordinate(c.getCoordinate(), true);
                    BufferPixelPosition p1 = BufferPixelPosition.create();
                    photoProjection.getPixelPositionWorld(point1, p1, true);
                    x = p1.ix;
                    y = p1.iy;
                } else if (vertex == BlurringManager.VERTEX_2) {
                    photoPoint = viewPoint;
                    x = (int) origPhotoRectangle.getMinX();
                    y = (int) origPhotoRectangle.getMinY();
                    OLine3D line = OLine3D.create();
                    viewProjection.pixelToWorld(photoPoint.getX(), photoPoint.getY(), line);
                    OPoint3D point1 = line.getPoint1();
                    Coord3dDouble c3d = new Coord3dDouble(point1.getX(), point1.getY(), point1.getZ());
                    CRSCoordinate c = new CRSCoordinate(viewProjection.getCRS(), c3d);
                    c = c.transformTo(photoProjection.getPositionCRS());
                    point1 = OPoint3D.fromCoordinate(c.getCoordinate(), true);
                    BufferPixelPosition p2 = BufferPixelPosition.create();
                    photoProjection.getPixelPositionWorld(point1, p2, true);
                    maxX = p2.ix;
                    maxY = p2.iy;
                }
                // create new photo rectangle
                int width = maxX - x;
                int height;
                Rectangle photoRectangle;
                // Drags past the opposite corner are ignored. For example, from (1000,500,200,100)
                // the max corner is (1200,600); moving VERTEX_1 to photo (1100,550) gives
                // (1100,550,100,50), while moving it to x 1250 gives width -50 and returns
                // unchanged.
                if (width <= 0) {
                    photoRectangle = null;
                } else {
                    height = maxY - y;
                    if (height <= 0) {
                        photoRectangle = null;
                    } else {
                        photoRectangle = new Rectangle(x, y, width, height);
                    }
                }
                if (photoRectangle == null) {
                    return;
                }
                // create new polygon
                Polygon viewerPolygon = getViewerPolygon(viewProjection, photoProjection, photoRectangle, photoImage.getWidth() / 2);
                // update blur region
                this.editBlurRegion.setPhotoRectangle(photoRectangle);
                this.editBlurRegion.setViewerPolygon(viewerPolygon);
                return;
            }
        }
    }

    /**
     * Commits the pending region to the list of the viewer it was drawn on, writes that viewer's
     * zones, selects the region and re-renders. The pending region stays set afterwards;
     * clearNewBlurRegion discards it. Nothing happens when there is no pending region or the
     * viewer is unknown.
     */
    public void addNewBlurRegion(Viewer viewer1) throws Exception {
        if (this.newBlurRegion == null) {
            return;
        }
        for (int i = 0; i < this.blurViewers.size(); i++) {
            BlurViewer blurViewer = this.blurViewers.get(i);
            Viewer viewer2 = blurViewer.getViewer();
            if (viewer2 == viewer1) {
                blurViewer.addBlurRegion(this.newBlurRegion);
                // write rectangle
                saveBlurDescriptions(blurViewer);
                // select region
                BlurFunction blurFunction = blurViewer.getBlurFunction();
                // The selection is set to null first and then to the new region.
                blurFunction.setSelectedBlurRegion(null);
                blurFunction.setSelectedBlurRegion(this.newBlurRegion);
                // set buttons
                blurFunction.setDeleteButtons();
                // render this viewer
                blurViewer.render();
                return;
            }
        }
    }

    /**
     * Finds the listed region that sameBlurRegions matches with editBlurRegion, copies the edited
     * polygon and rectangle onto it, and saves the viewer's zones. renderNow controls only whether
     * the region is re-selected; the viewer is rendered either way. Nothing happens if no listed
     * region matches.
     */
    public void editBlurRegion(Viewer viewer1, boolean renderNow) throws Exception {
        if (this.editBlurRegion == null) {
            return;
        }
        for (int i = 0; i < this.blurViewers.size(); i++) {
            BlurViewer blurViewer = this.blurViewers.get(i);
            Viewer viewer2 = blurViewer.getViewer();
            if (viewer2 == viewer1) {
                ArrayList<BlurRegion> blurRegions = blurViewer.getBlurRegions();
                for (int j = 0; j < blurRegions.size(); j++) {
                    BlurRegion br = blurRegions.get(j);
                    if (sameBlurRegions(this.editBlurRegion, br) == true) {
                        br.setViewerPolygon(this.editBlurRegion.getViewerPolygon());
                        br.setPhotoRectangle(this.editBlurRegion.getPhotoRectangle());
                        saveBlurDescriptions(blurViewer);
                        // select region
                        if (renderNow == true) {
                            BlurFunction blurFunction = blurViewer.getBlurFunction();
                            blurFunction.setSelectedBlurRegion(br);
                        }
                        // render this viewer
                        blurViewer.render();
                        return;
                    }
                }
            }
        }
    }

    /**
     * Returns the instance from the viewer's own list that matches editBlurRegion by viewer, type,
     * id and description, or null if none does.
     */
    public BlurRegion getBlurRegionForEditing(Viewer viewer1) throws Exception {
        if (this.editBlurRegion == null) {
            return null;
        }
        for (int i = 0; i < this.blurViewers.size(); i++) {
            BlurViewer blurViewer = this.blurViewers.get(i);
            Viewer viewer2 = blurViewer.getViewer();
            if (viewer2 == viewer1) {
                ArrayList<BlurRegion> blurRegions = blurViewer.getBlurRegions();
                for (int j = 0; j < blurRegions.size(); j++) {
                    BlurRegion br = blurRegions.get(j);
                    if (sameBlurRegions(this.editBlurRegion, br) == true) {
                        return br;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Reads the "PanoramaPhotoData" viewer property. A value of any other type throws
     * ClassCastException; a null property gives null.
     */
    private static PanoramaPhotoData getPanoramaPhotoData(Viewer viewer) {
        Object userObject = viewer.getProperty("PanoramaPhotoData");
        return (PanoramaPhotoData) userObject;
    }

    /**
     * Returns the BlurViewer's list as is, so changes made by callers affect the stored regions.
     */
    public ArrayList<BlurRegion> getBlurRegions(Viewer viewer1) {
        for (int i = 0; i < this.blurViewers.size(); i++) {
            BlurViewer blurViewer = this.blurViewers.get(i);
            Viewer viewer2 = blurViewer.getViewer();
            if (viewer2 == viewer1) {
                return blurViewer.getBlurRegions();
            }
        }
        return null;
    }

    /**
     * Both selection getters return null for an unknown viewer; otherwise they pass on whatever
     * the viewer's BlurFunction reports.
     */
    public BlurRegion getSelectedBlurRegion(Viewer viewer1) {
        for (int i = 0; i < this.blurViewers.size(); i++) {
            BlurViewer blurViewer = this.blurViewers.get(i);
            Viewer viewer2 = blurViewer.getViewer();
            if (viewer2 == viewer1) {
                BlurFunction blurFunction = blurViewer.getBlurFunction();
                BlurRegion selectedBlurRegion = blurFunction.getSelectedBlurRegion();
                return selectedBlurRegion;
            }
        }
        return null;
    }

    public ArrayList<BlurRegion> getSelectedBlurRegions(Viewer viewer1) {
        for (int i = 0; i < this.blurViewers.size(); i++) {
            BlurViewer blurViewer = this.blurViewers.get(i);
            Viewer viewer2 = blurViewer.getViewer();
            if (viewer2 == viewer1) {
                BlurFunction blurFunction = blurViewer.getBlurFunction();
                ArrayList<BlurRegion> selectedBlurRegions = blurFunction.getSelectedBlurRegions();
                return selectedBlurRegions;
            }
        }
        return null;
    }

    /**
     * Hit test for a click: only regions of the control center's current type count. The first
     * region in list order whose polygon contains the point wins. A click on a region's delete
     * button returns null at once, so it is never read as a click inside a region.
     */
    public BlurRegion insideBlurRegion(Viewer viewer, Point viewPoint) {
        ArrayList<BlurRegion> blurRegions = getBlurRegions(viewer);
        if (blurRegions == null) {
            return null;
        }
        // get selected blur tool
        String type = this.getControlCenter().getType();
        if (type == null) {
            return null;
        }
        for (int i = 0; i < blurRegions.size(); i++) {
            BlurRegion br = blurRegions.get(i);
            String regionType = br.getType();
            if (type.equals(regionType) == false) {
                continue;
            }
            Polygon viewerPolygon = br.getViewerPolygon();
            if (viewerPolygon == null) {
                continue;
            }
            // test if the point is in the rectangle
            BufferedImage deleteFilename = ControlCenter.getDeleteImage(br.getType());
            Rectangle deleteRectangle = br.getDeleteRectangle(deleteFilename);
            if (deleteRectangle != null) {
                // This check comes before the polygon test because the delete button can lie
                // within the polygon.
                if (deleteRectangle.contains(viewPoint) == true) {
                    return null;
                }
            }
            if (viewerPolygon.contains(viewPoint) == true) {
                return br;
            }
        }
        return null;
    }

    /**
     * Unlike insideBlurRegion, this checks the delete buttons of regions of every type and returns
     * the first region whose button contains the point.
     */
    public BlurRegion insideDeleteButtonBlurRegion(Viewer viewer, Point viewPoint) {
        ArrayList<BlurRegion> blurRegions = getBlurRegions(viewer);
        if (blurRegions == null) {
            return null;
        }
        for (int i = 0; i < blurRegions.size(); i++) {
            BlurRegion br = blurRegions.get(i);
            // test if the point is in the rectangle
            BufferedImage deleteFilename = ControlCenter.getDeleteImage(br.getType());
            Rectangle deleteRectangle = br.getDeleteRectangle(deleteFilename);
            if (deleteRectangle != null) {
                if (deleteRectangle.contains(viewPoint) == true) {
                    return br;
                }
            }
        }
        return null;
    }

    /**
     * Checks whether the point is on a resize handle of the selected region. A handle is a box the
     * size of the vertex image, centred on polygon point 0 or point 2. On a hit, editBlurRegion is
     * set to the listed region itself with its edit vertex set to 1 or 2. On a miss it is cleared
     * and null is returned.
     */
    public BlurRegion resizeBlurRegion(Viewer viewer, Point viewPoint, BlurFunction blurFunction) {
        // get selected blur region
        BlurRegion selectedBlurRegion = blurFunction.getSelectedBlurRegion();
        if (selectedBlurRegion == null) {
            return null;
        }
        // get blur regions
        ArrayList<BlurRegion> blurRegions = getBlurRegions(viewer);
        if (blurRegions == null) {
            return null;
        }
        // get image resize button
        Image image = ControlCenter.getImageVertex();
        int imageWidth = image.getWidth(null);
        int imageHeight = image.getHeight(null);
        for (int i = 0; i < blurRegions.size(); i++) {
            BlurRegion br = blurRegions.get(i);
            Polygon viewerPolygon = br.getViewerPolygon();
            if (viewerPolygon == null) {
                continue;
            }
            // The edit vertex is reset on each region visited before its handles are tested, so
            // regions after the one that matches keep their earlier value.
            br.setEditVertex(0);
            Point vertex1 = new Point(viewerPolygon.xpoints[0], viewerPolygon.ypoints[0]);
            Point vertex2 = new Point(viewerPolygon.xpoints[2], viewerPolygon.ypoints[2]);
            // test if the point is in the rectangle
            Rectangle rectangle1 = new Rectangle(vertex1.x - imageWidth / 2, vertex1.y - imageHeight / 2, imageWidth, imageHeight);
            // With a 16 by 16 vertex image and point 0 at (200,120), the handle box is
            // (192,112,16,16), which covers x 192 to 207 and y 112 to 127.
            if (rectangle1.contains(viewPoint) == true) {
                // test if image blur region is the selected
                boolean isSelected = sameBlurRegions(selectedBlurRegion, br);
                if (isSelected == true) {
                    br.setEditVertex(VERTEX_1);
                    // The listed region itself is stored here, so setEditBlurRegion and
                    // setEditBlurRegionWhenResizing change the listed region directly.
                    this.editBlurRegion = br;
                    return this.editBlurRegion;
                }
            }
            Rectangle rectangle2 = new Rectangle(vertex2.x - imageWidth / 2, vertex2.y - imageHeight / 2, imageWidth, imageHeight);
            if (rectangle2.contains(viewPoint) == true) {
                // test if image blur region is the selected
                boolean isSelected = sameBlurRegions(selectedBlurRegion, br);
                if (isSelected == true) {
                    br.setEditVertex(VERTEX_2);
                    this.editBlurRegion = br;
                    return this.editBlurRegion;
                }
            }
        }
        // A click on the handle of a region that is not selected also ends up here.
        this.editBlurRegion = null;
        return this.editBlurRegion;
    }

    /**
     * Starts a move only when the point is inside the polygon of the currently selected region; it
     * then stores the listed region as editBlurRegion. Otherwise editBlurRegion is cleared and
     * null is returned.
     */
    public BlurRegion moveBlurRegion(Viewer viewer, Point viewPoint, BlurFunction blurFunction) {
        // get selected blur region
        BlurRegion selectedBlurRegion = blurFunction.getSelectedBlurRegion();
        if (selectedBlurRegion == null) {
            return null;
        }
        // get blur regions
        ArrayList<BlurRegion> blurRegions = getBlurRegions(viewer);
        if (blurRegions == null) {
            return null;
        }
        for (int i = 0; i < blurRegions.size(); i++) {
            BlurRegion br = blurRegions.get(i);
            Polygon viewerPolygon = br.getViewerPolygon();
            if (viewerPolygon == null) {
                continue;
            }
            if (viewerPolygon.contains(viewPoint) == true) {
                // test if image blur region is the selected
                boolean isSelected = sameBlurRegions(selectedBlurRegion, br);
                if (isSelected == true) {
                    this.editBlurRegion = br;
                    return this.editBlurRegion;
                }
            }
        }
        this.editBlurRegion = null;
        return this.editBlurRegion;
    }

    /**
     * Renders every current BlurViewer; viewers opened since the last rebuild of blurViewers are
     * not included.
     */
    public void renderViewers() {
        for (int i = 0; i < this.blurViewers.size(); i++) {
            BlurViewer blurViewer = this.blurViewers.get(i);
            // render this viewer
            blurViewer.render();
        }
    }

    public boolean hasBlurConfiguration() {
        return this.blurConfiguration;
    }

    public void setBlurConfiguration(boolean blurConfiguration) {
        this.blurConfiguration = blurConfiguration;
    }

    public boolean hasEraseConfiguration() {
        return this.eraseConfiguration;
    }

    public void setEraseConfiguration(boolean eraseConfiguration) {
        this.eraseConfiguration = eraseConfiguration;
    }

    /**
     * When activating, makes each viewer's blur function active and sets the photo viewer's close
     * function to true. When deactivating, sets it to false and restores the default function only
     * if the blur function is still the active one, so another tool that has taken over stays
     * active. Delete buttons are refreshed and each viewer is rendered in both cases.
     */
    public void activatedBlurFunction(boolean activated) {
        for (int i = 0; i < this.blurViewers.size(); i++) {
            BlurViewer blurViewer = this.blurViewers.get(i);
            Viewer viewer = blurViewer.getViewer();
            BlurFunction blurFunction = blurViewer.getBlurFunction();
            if (activated == true) {
                blurViewer.getPhotoViewer().setCloseFunction(true);
                viewer.setActiveFunction(blurFunction);
            } else {
                blurViewer.getPhotoViewer().setCloseFunction(false);
                if (viewer.getActiveFunction() == blurFunction) {
                    viewer.setActiveFunction(viewer.getDefaultFunction());
                }
            }
            blurFunction.setDeleteButtons();
            blurViewer.render();
        }
    }

    /**
     * Clears the single selection of every viewer's blur function.
     */
    public void clearSelectedBlurRegions() {
        for (int i = 0; i < this.blurViewers.size(); i++) {
            BlurViewer blurViewer = this.blurViewers.get(i);
            BlurFunction blurFunction = blurViewer.getBlurFunction();
            blurFunction.setSelectedBlurRegion((BlurRegion) null);
        }
    }

    /**
     * A null type throws NullPointerException in getSelectedBlurRegion once a viewer has a
     * selected region.
     */
    public boolean hasSelectedBlurRegions(String type) {
        if (this.getSelectedBlurRegion(type) == null) {
            return false;
        }
        return true;
    }

    /**
     * Scans viewers in list order and returns the first selected region of the given type, even if
     * other viewers also have one.
     */
    public BlurRegion getSelectedBlurRegion(String type) {
        for (int i = 0; i < this.blurViewers.size(); i++) {
            BlurViewer blurViewer = this.blurViewers.get(i);
            BlurFunction blurFunction = blurViewer.getBlurFunction();
            BlurRegion blurRegion = blurFunction.getSelectedBlurRegion();
            if (blurRegion == null) {
                continue;
            }
            if (type.equals(blurRegion.getType()) == true) {
                return blurRegion;
            }
        }
        return null;
    }

    /**
     * For each viewer with a selection list, removes every listed region that sameBlurRegions
     * matches with a selected one, together with its placed button, and then saves that viewer's
     * zones. Viewers whose selection list is null are neither changed nor saved.
     */
    public void deleteSelectedBlurRegions() throws Exception {
        for (int i = 0; i < this.blurViewers.size(); i++) {
            BlurViewer blurViewer = this.blurViewers.get(i);
            BlurFunction blurFunction = blurViewer.getBlurFunction();
            ArrayList<BlurRegion> selectedBlurRegions = blurFunction.getSelectedBlurRegions();
            if (selectedBlurRegions == null) {
                continue;
            }
            ArrayList<BlurRegion> blurRegions = blurViewer.getBlurRegions();
            for (int j = 0; j < selectedBlurRegions.size(); j++) {
                BlurRegion br1 = selectedBlurRegions.get(j);
                for (int k = 0; k < blurRegions.size(); k++) {
                    BlurRegion br2 = blurRegions.get(k);
                    if (sameBlurRegions(br1, br2) == true) {
                        // remove button from blur function
                        blurFunction.removePlacedButton(br2);
                        // remove blur region
                        blurViewer.removeBlurRegion(br2);
                    }
                }
            }
            // The save runs once per viewer with a selection, after all its removals, even when
            // nothing matched.
            saveBlurDescriptions(blurViewer);
        }
    }

    /**
     * Removes only the first matching region found across all viewers and saves that viewer alone.
     * Unlike deleteSelectedBlurRegions, it does not call removePlacedButton.
     */
    public void deleteBlurRegion(BlurRegion selectedBlurRegion) throws Exception {
        if (selectedBlurRegion == null) {
            return;
        }
        for (int i = 0; i < this.blurViewers.size(); i++) {
            BlurViewer blurViewer = this.blurViewers.get(i);
            ArrayList<BlurRegion> blurRegions = blurViewer.getBlurRegions();
            for (int k = 0; k < blurRegions.size(); k++) {
                BlurRegion br2 = blurRegions.get(k);
                if (sameBlurRegions(selectedBlurRegion, br2) == true) {
                    // remove blur region
                    blurViewer.removeBlurRegion(br2);
                    // save for all
                    saveBlurDescriptions(blurViewer);
                    return;
                }
            }
        }
    }

    /**
     * Two regions count as the same when they have the same Viewer object, equal type, equal id
     * and equal description. The check never compares rectangles, so a moved copy still matches
     * the original. r1's type and description must be non-null, or equals throws
     * NullPointerException.
     */
    public static boolean sameBlurRegions(BlurRegion r1, BlurRegion r2) {
        if (r1.getViewer() != r2.getViewer()) {
            return false;
        }
        if (r1.getType().equals(r2.getType()) == false) {
            return false;
        }
        int id1 = r1.getId();
        int id2 = r2.getId();
        String name1 = r1.getDescription();
        String name2 = r2.getDescription();
        // Both id and description must agree; for example, ids 3 and 3 with descriptions "manual"
        // and "auto" are different regions.
        if ((id1 == id2) == true && name1.equals(name2) == true) {
            return true;
        }
        return false;
    }

    /**
     * Removes every placed button and every region of every type from each viewer, then saves each
     * viewer, so the stored zone files for these photos end up empty.
     */
    public void deleteAllVisibleBlurRegions() throws Exception {
        Message.print("BlurringManager", "Delete all visible blur regions");
        for (int i = 0; i < this.blurViewers.size(); i++) {
            BlurViewer blurViewer = this.blurViewers.get(i);
            BlurFunction blurFunction = blurViewer.getBlurFunction();
            // remove button from blur function
            blurFunction.clearPlacedButtons();
            // remove blur region
            blurViewer.clearBlurRegions();
            // save for all
            saveBlurDescriptions(blurViewer);
        }
    }

    /**
     * Appends to selectedPhotos each object of the dataset that has an existing image file with at
     * least one existing companion file. When blur is true, the erase file names from EraseManager
     * are checked; when false, the blur file names from BlurManager. Each object is added at most
     * once. A null dataset, or a project whose type is not a LocalProject, adds nothing.
     */
    private static void collectObjectsWithPhotoFiles(Project project, String dataType, I_DataSet dataSet, boolean blur,
            ArrayList<ObjectWrapper> selectedPhotos, ProgressMonitor monitor) throws Exception {
        if (dataSet == null) {
            return;
        }
        ProjectType type = project.getType();
        // Image file paths come from the project type, and only the LocalProject type is handled
        // here.
        if (type instanceof LocalProject == false) {
            return;
        }
        long count = 0;
        // The monitor's total is the dataset object count, and the position advances once per
        // object across all model definitions.
        long tot = dataSet.getObjectCount();
        if (monitor != null) {
            monitor.newTask("Prepare objects", 0, tot);
        }
        ModelDefinition[] dataSetDefinitions = dataSet.getModelDefinitions();
        for (int j = 0; j < dataSetDefinitions.length; j++) {
            ModelDefinition md = dataSetDefinitions[j];
            long modelId = md.getId();
            ModelIterator modelIterator = dataSet.getModel(modelId, null, true, true, null);
            Model model;
            // Models are read block by block until nextBlock returns null; each block's objects
            // are wrapped with their model definition so the project type can resolve their file
            // names.
            while ((model = modelIterator.nextBlock()) != null) {
                for (int k = 0; k < model.getObjectCount(); k++) {
                    if (monitor != null) {
                        monitor.position(count);
                        count++;
                    }
                    // find a photo file
                    ObjectWrapper photo = new ObjectWrapper(dataSet, md, model.getObject(k));
                    String imageFiles[] = type.getPhotoImageFileNames(photo, dataType);
                    if (imageFiles == null) {
                        continue;
                    }
                    boolean foundImgFile = false;
                    for (int l = 0; l < imageFiles.length; l++) {
                        File imgFile = new File(imageFiles[l]);
                        if (imgFile.exists() == false) {
                            continue;
                        }
                        // The inner break stops at the first companion file found; the check after
                        // this block then stops scanning further image files, so the photo is not
                        // added twice.
                        if (blur == true) { // erase
                            EraseManager.EraseType eraseTypes[] = EraseManager.getEraseTypes(imgFile.getPath());
                            if (eraseTypes == null) {
                                continue;
                            }
                            // check if an erase file exists
                            for (int m = 0; m < eraseTypes.length; m++) {
                                EraseManager.EraseType eraseType = eraseTypes[m];
                                String eraseFileName = eraseType.getEraseFileName(imgFile.getPath());
                                File eraseFile = new File(eraseFileName);
                                if (eraseFile.exists()) {
                                    foundImgFile = true;
                                    selectedPhotos.add(photo);
                                    break;
                                }
                            }
                        } else { // blur
                            BlurManager.BlurType blurTypes[] = BlurManager.getBlurTypes(imgFile.getPath());
                            if (blurTypes == null) {
                                continue;
                            }
                            // check if a blur file exists
                            for (int m = 0; m < blurTypes.length; m++) {
                                BlurManager.BlurType blurType = blurTypes[m];
                                String blurFileName = blurType.getBlurFileName(imgFile.getPath());
                                File blurFile = new File(blurFileName);
                                if (blurFile.exists()) {
                                    foundImgFile = true;
                                    selectedPhotos.add(photo);
                                    break;
                                }
                            }
                        }
                        if (foundImgFile == true) {
                            break;
                        }
                    }
                }
            }
            // The iterator is closed once all blocks of this model definition have been read,
            // before the next definition is opened.
            modelIterator.close();
        }
    }

    /**
     * Recomputes every region's viewer polygon from its photo rectangle for the current view
     * projection, then returns the viewer's list. Without photo data or image the list is returned
     * without recomputation; an unknown viewer gives null. A corner that fails to project leaves
     * that region's polygon null.
     */
    public ArrayList<BlurRegion> getBlurRegions(Viewer viewer1, ViewProjection viewProjection) throws Exception {
        for (int i = 0; i < this.blurViewers.size(); i++) {
            BlurViewer blurViewer = this.blurViewers.get(i);
            Viewer viewer2 = blurViewer.getViewer();
            if (viewer2 == viewer1) {
                PanoramaPhotoData photoData = blurViewer.getPanoramaPhotoData();
                if (photoData == null) {
                    break;
                }
                PhotoImage photoImage = photoData.getPanoImage();
                if (photoImage == null) {
                    Message.printError("BlurringManager", "No photo image found!");
                    break;
                }
                PhotoProjection photoProjection = photoImage.getProjection();
                ArrayList<BlurRegion> blurRegions = blurViewer.getBlurRegions();
                for (int j = 0; j < blurRegions.size(); j++) {
                    BlurRegion br = blurRegions.get(j);
                    Rectangle photoRectangle = br.getPhotoRectangle();
                    // create viewer polygon
                    Polygon viewerPolygon = getViewerPolygon(viewProjection, photoProjection, photoRectangle, photoImage.getWidth() / 2);
                    br.setViewerPolygon(viewerPolygon);
                }
                break;
            }
        }
        // The second pass looks the viewer up again so that the early breaks above still return
        // the existing list.
        for (int i = 0; i < this.blurViewers.size(); i++) {
            BlurViewer blurViewer = this.blurViewers.get(i);
            Viewer viewer2 = blurViewer.getViewer();
            if (viewer2 == viewer1) {
                return blurViewer.getBlurRegions();
            }
        }
        return null;
    }

    /**
     * Despite its name, returns the matching BlurViewer itself, or null, from the current
     * blurViewers list.
     */
    public BlurViewer hasBlurViewer(Viewer viewer1) throws Exception {
        for (int i = 0; i < this.blurViewers.size(); i++) {
            BlurViewer blurViewer = this.blurViewers.get(i);
            Viewer viewer2 = blurViewer.getViewer();
            if (viewer2 == viewer1) {
                return blurViewer;
            }
        }
        return null;
    }

    /**
     * Rebuilds a viewer's regions from the blur lists stored for its photo file, replacing
     * whatever it held before. Without photo data or a file name, the viewer gets an empty list.
     * Delete buttons are refreshed on every path so they match the new list.
     */
    private static void loadBlurRegions(BlurViewer blurViewer) throws Exception {
        ArrayList<BlurRegion> result = new ArrayList<>();
        PanoramaPhotoData photoData = blurViewer.getPanoramaPhotoData();
        if (photoData == null) {
            blurViewer.setBlurRegions(result);
            blurViewer.getBlurFunction().setDeleteButtons();
            return;
        }
        String photoFilename = photoData.getPhotoImageFileName();
        if (photoFilename == null) {
            blurViewer.setBlurRegions(result);
            blurViewer.getBlurFunction().setDeleteButtons();
            return;
        }
        ArrayList<BlurList> blurLists = blurViewer.getBlurLists(photoFilename);
        for (int i = 0; i < blurLists.size(); i++) {
            BlurList blurList = blurLists.get(i);
            String type = blurList.getType();
            // blur zones
            ArrayList<BlurZone> blurZones = blurList.getBlurZones();
            if (blurZones != null) {
                Message.print("BlurringManager", "- Number of blur-zones : " + blurZones.size());
                for (int l = 0; l < blurZones.size(); l++) {
                    BlurZone blurZone = blurZones.get(l);
                    Rectangle photoRectangle = blurZone.getRectangle();
                    boolean manual = blurList.isManualAdditions();
                    // Ids are numbered from 1 in list order and restart for every blur list and
                    // for its erase zones, so three blur zones get ids 1, 2 and 3.
                    BlurRegion br = new BlurRegion(blurViewer.getViewer(), type, l + 1, blurList.getDescription(), manual,
                            blurZone.getType(), photoRectangle);
                    result.add(br);
                }
            }
            // erase zones
            ArrayList<EraseZone> eraseZones = blurList.getEraseZones();
            if (eraseZones != null) {
                Message.print("BlurringManager", "- Number of erase-zones : " + eraseZones.size());
                for (int l = 0; l < eraseZones.size(); l++) {
                    EraseZone eraseZone = eraseZones.get(l);
                    Rectangle photoRectangle = eraseZone.getRectangle();
                    boolean manual = blurList.isManualAdditions();
                    // Erase zones take the same type and description from their list as blur zones
                    // do.
                    BlurRegion br = new BlurRegion(blurViewer.getViewer(), type, l + 1, blurList.getDescription(), manual,
                            eraseZone.getType(), photoRectangle);
                    result.add(br);
                }
            }
        }
        blurViewer.setBlurRegions(result);
        blurViewer.getBlurFunction().setDeleteButtons();
    }

    /**
     * Reads the photo's position in the CRS named by its dataset description; the position is
     * saved alongside the zones.
     */
    private static CRSCoordinate getPhotoCoordinate(PanoramaPhotoData photoData) throws Exception {
        ObjectWrapper orbitPhoto = photoData.getPhoto();
        String crsPhoto = orbitPhoto.getDataSet().getDataSetDescription().getCRS();
        CRSCoordinate photoPosition = AnnotatedDataSet.getPhotoCoord(crsPhoto, orbitPhoto.getObject());
        return photoPosition;
    }

    /**
     * Writes the viewer's blur zones and then its erase zones for the photo. It returns without
     * writing if the photo viewer, photo name, camera name, photo data or image file name is null.
     */
    private static void saveBlurDescriptions(BlurViewer blurViewer) throws Exception {
        IPhotoViewer photoViewer = blurViewer.getPhotoViewer();
        if (photoViewer == null) {
            return;
        }
        String photoName = photoViewer.getPhotoName();
        if (photoName == null) {
            return;
        }
        String cameraName = photoViewer.getCameraName();
        if (cameraName == null) {
            return;
        }
        PanoramaPhotoData photoData = blurViewer.getPanoramaPhotoData();
        if (photoData == null) {
            return;
        }
        String filename = photoData.getPhotoImageFileName();
        if (filename == null) {
            return;
        }
        CRSCoordinate photoPosition = getPhotoCoordinate(photoData);
        // save all blur zones
        blurViewer.saveBlurZones(photoName, cameraName, filename, photoPosition);
        // save all erase zones
        blurViewer.saveEraseZones(photoName, cameraName, filename, photoPosition);
    }

    /**
     * Asks every photo viewer to reload its image; each BlurViewer is expected to have a photo
     * viewer.
     */
    public void reloadPhotos() {
        // reload all photos
        for (int i = 0; i < this.blurViewers.size(); i++) {
            BlurViewer blurViewer = this.blurViewers.get(i);
            IPhotoViewer photoViewer = blurViewer.getPhotoViewer();
            // reload photo with "blur" or "erase" image
            photoViewer.reloadPhoto();
        }
    }
    
    /**
     * Passes the whole current blurViewers list to the extension, so it should be called after the
     * list is rebuilt.
     */
    public void writeBlurDescriptions() {
        this.extension.writeBlurDescriptions(this.blurViewers);
    }

    /**
     * Builds a new list with one BlurViewer per photo viewer of the panorama viewer, in order. A
     * viewer already in blurViewers is reused and its photo data and regions are reloaded;
     * otherwise a new one is created. Viewers without photo data or a photo image are skipped with
     * a warning. If an exception occurs, the viewers prepared so far are returned.
     */
    private ArrayList<BlurViewer> prepareBlurViewers(IPanoramaViewer panoramaViewer) {
        // prepare blur viewers
        ArrayList<BlurViewer> blurViewers1 = new ArrayList<>();
        try {
            if (panoramaViewer != null) {
                int count = panoramaViewer.getPhotoViewerCount();
                for (int i = 0; i < count; i++) {
                    IPhotoViewer photoViewer = panoramaViewer.getPhotoViewer(i);
                    if (photoViewer == null) {
                        continue;
                    }
                    Viewer viewer = photoViewer.getSpatialViewer();
                    // The lookup uses the current blurViewers field, so the field must not be
                    // replaced until this method returns; after changedViewers clears it, every
                    // viewer is created anew.
                    BlurViewer blurViewer = hasBlurViewer(viewer);
                    if (blurViewer != null) {
                        // check blur regions
                        PanoramaPhotoData photoData = BlurringManager.getPanoramaPhotoData(viewer);
                        blurViewer.setPanoramaPhotoData(photoData);
                        // Regions are cleared before loading so that entries from the previous
                        // photo shown in this viewer do not remain.
                        blurViewer.clearBlurRegions();
                        loadBlurRegions(blurViewer);
                        // Zones are written back only while the extension reports its panel as
                        // visible.
                        if (this.extension.isVisiblePanel() == true) {
                            saveBlurDescriptions(blurViewer);
                        }
                        blurViewers1.add(blurViewer);
                        // render the viewer
                        blurViewer.render();
                    } else {
                        PanoramaPhotoData photoData = BlurringManager.getPanoramaPhotoData(viewer);
                        // Unlike the reuse branch above, new viewers need photo data and an image
                        // before a BlurViewer is created.
                        if (photoData == null) {
                            Message.printWarning("BlurringManager", "No panorama photo image!");
                            continue;
                        }
                        PhotoImage photoImage = photoData.getPanoImage();
                        if (photoImage == null) {
                            Message.printWarning("BlurringManager", "No photo image!");
                            continue;
                        }
                        // create the new blur-function
                        BlurViewer blurViewer1 = new BlurViewer(this.getControlCenter(), photoViewer, photoData);
                        loadBlurRegions(blurViewer1);
                        // save the blur descriptions
                        if (this.extension.isVisiblePanel() == true) {
                            saveBlurDescriptions(blurViewer1);
                        }
                        blurViewers1.add(blurViewer1);
                        // render the viewer
                        blurViewer1.render();
                    }
                }
            }
        } catch (Exception e) {
            // The error is logged and the partly built list is still returned, so viewers after
            // the failing one are missing until the next rebuild.
            Message.printError("BlurringManager", e, "Error while prepare the viewers");
        }
        return blurViewers1;
    }

    /**
     * Rebuilds blurViewers after photo viewers change, writes the descriptions and refreshes the
     * control center's delivery labels and step. With clear set, every existing viewer is closed
     * first. The blur function is deactivated when clear is set, the panorama viewer is null, or
     * the number of photo viewers differs from the count stored at the previous call.
     */
    public void changedViewers(IPanoramaViewer panoramaViewer, boolean clear) {
        if (clear == true) {
            // close all viewers
            for (int i = 0; i < this.blurViewers.size(); i++) {
                BlurViewer blurViewer = this.blurViewers.get(i);
                blurViewer.closeViewer();
            }
            // Emptying the list here means prepareBlurViewers finds no viewer to reuse and creates
            // a new BlurViewer for every photo viewer.
            this.blurViewers.clear();
        }
        // prepare viewers
        this.blurViewers = prepareBlurViewers(panoramaViewer);
        // write blur descriptions
        writeBlurDescriptions();
        // render control "Blurring"
        this.getControlCenter().setLabelsDelivery();
        this.getControlCenter().setEnabledDeliveryStep();
        // check if a viewer is closed after using the function
        if (clear == true || panoramaViewer == null
                || this.previousPhotoViewerCount != panoramaViewer.getPhotoViewerCount()) {
            // For example, a stored count of 2 and a current count of 1 means a viewer was closed,
            // so the blur function is turned off.
            deactivatedBlurFunction();
        }
        // The stored count starts at 0, so the first call with any open viewer also deactivates
        // the blur function.
        this.previousPhotoViewerCount = 0;
        if (panoramaViewer != null) {
            this.previousPhotoViewerCount = panoramaViewer.getPhotoViewerCount();
        }
    }

    /**
     * Saves every viewer in turn; the first exception ends the loop and is only logged, so later
     * viewers are not saved.
     */
    public void savingAllBlurViewers() {
        try {
            // save blur viewers
            for (int i = 0; i < this.blurViewers.size(); i++) {
                BlurViewer blurViewer = this.blurViewers.get(i);
                saveBlurDescriptions(blurViewer);
            }
        } catch (Exception e) {
            Message.printError("BlurringManager", e, "Error while saving all blur viewers");
        }
    }

    /**
     * Deselects the control center's toggle buttons, deactivates the blur function in every
     * viewer, then clears the control center's selected regions.
     */
    public void deactivatedBlurFunction() {
        this.getControlCenter().deselectBlurRegionsToggleButtons();
        this.activatedBlurFunction(false);
        this.getControlCenter().clearSelectedBlurRegions();
    }

    /**
     * Returns null when there is no extension project or the project file names differ. Otherwise
     * it returns one key per open photo viewer that has a map object, photo name and camera name,
     * built by PixelUtil.getOrbitKey from camera and photo name.
     */
    public ArrayList<String> getIgnoreDeletePhotoList(Project project) {
        Project projectExt = this.extension.getProject();
        if (projectExt == null) {
            return null;
        }
        if (projectExt.getProjectFileName().equals(project.getProjectFileName()) == false) {
            return null;
        }
        ArrayList<String> ignoreDeletePhotoList = new ArrayList<String>();
        for (int i = 0; i < this.blurViewers.size(); i++) {
            BlurViewer blurViewer = this.blurViewers.get(i);
            IPhotoViewer photoViewer = blurViewer.getPhotoViewer();
            ObjectWrapper mapObject = photoViewer.getMapObject();
            if (mapObject == null) {
                continue;
            }
            String photoName = photoViewer.getPhotoName();
            if (photoName == null) {
                continue;
            }
            String cameraName = photoViewer.getCameraName();
            if (cameraName == null) {
                continue;
            }
            // Keys for viewers lacking any of these values are left out, so the list can be
            // shorter than blurViewers.
            String key = PixelUtil.getOrbitKey(cameraName, photoName);
            ignoreDeletePhotoList.add(key);
        }
        return ignoreDeletePhotoList;
    }

    /**
     * After blur or erase files are deleted for the extension's own project, removes regions of
     * that kind and every placed button from all viewers. It then collects photos from the
     * "Panorama" and "Planar" datasets, removes them from the blur description dataset, writes the
     * descriptions and clears the selection. A null project raises NullPointerException, which the
     * catch logs.
     */
    public void setExtensionAfterDeletingFiles(Project project, boolean blur, ProgressMonitor monitor) {
        try {
            Project projectExt = this.extension.getProject();
            if (projectExt == null) {
                return;
            }
            if (projectExt.getProjectFileName().equals(project.getProjectFileName()) == false) {
                return;
            }
            I_DataSet highDataSet = projectExt.getDataSet("Panorama");
            I_DataSet planarDataSet = projectExt.getDataSet("Planar");
            // type of the regions to clear
            String filetype = TYPE_BLUR;
            // blur selects TYPE_BLUR and false selects TYPE_ERASE; only regions of that type are
            // cleared below, while clearPlacedButtons removes buttons of all types.
            if (blur == false) {
                filetype = TYPE_ERASE;
            }
            // clear blur boxes
            int size = this.blurViewers.size();
            // The monitor first tracks the viewers being cleared; each
            // collectObjectsWithPhotoFiles call then starts its own task.
            if (monitor != null) {
                monitor.newTask("Clear boxes", 0, size);
            }
            for (int i = 0; i < size; i++) {
                if (monitor != null) {
                    monitor.positionWithMessage(i, "Clear boxes " + (i + 1) + "/" + size);
                }
                BlurViewer blurViewer = this.blurViewers.get(i);
                BlurFunction blurFunction = blurViewer.getBlurFunction();
                // remove button from blur function
                blurFunction.clearPlacedButtons();
                // remove blur region
                blurViewer.clearBlurRegions(filetype);
            }
            // Both datasets append to this one list; a missing dataset adds nothing.
            ArrayList<ObjectWrapper> selectedPhotos = new ArrayList<ObjectWrapper>();
            collectObjectsWithPhotoFiles(projectExt, "Panorama", highDataSet, blur, selectedPhotos, monitor);
            collectObjectsWithPhotoFiles(projectExt, "Planar", planarDataSet, blur, selectedPhotos, monitor);
            // remove the collected photos from the blur descriptions
            this.extension.deleteObjectsInBlurDescriptionDataSet(selectedPhotos, monitor);
            // write blur descriptions
            writeBlurDescriptions();
            // clear viewers selection
            this.extension.getControlCenter().clearSelectedBlurRegions();
        } catch (Exception e) {
            Message.printError("BlurringManager", e, "Error while set extension after deleting files.");
        }
    }

    /**
     * For the extension's own project, writes descriptions from the imported annotation objects
     * and then rebuilds blurViewers, so open viewers load the new zones. Existing viewers are
     * reused because the list is not cleared first.
     */
    public void setExtensionAfterImportingFiles(Project project, ArrayList<AnnotateImageObject> annotateImageObjects,
            ProgressMonitor monitor) {
        try {
            Project projectExt = this.extension.getProject();
            if (projectExt == null) {
                return;
            }
            if (projectExt.getProjectFileName().equals(project.getProjectFileName()) == false) {
                return;
            }
            // The descriptions must be written before the viewers are rebuilt, because
            // loadBlurRegions reads the stored blur lists.
            this.extension.writeBlurDescriptionWithBlurAnnotationObjects(annotateImageObjects, monitor);
            // prepare viewers
            this.blurViewers = prepareBlurViewers(this.extension.getPanoramaViewer());
        } catch (Exception e) {
            Message.printError("BlurringManager", e, "Error while set extension after importing files.");
        }
    }

    /**
     * For the extension's own project, refreshes the descriptions from the reprocessed annotation
     * objects. The viewers are not rebuilt here, so regions already shown stay as they are until
     * changedViewers or an import runs.
     */
    public void setExtensionAfterReprocessing(Project project, ArrayList<AnnotateImageObject> annotateImageObjects,
            ProgressMonitor monitor) {
        try {
            Project projectExt = this.extension.getProject();
            if (projectExt == null) {
                return;
            }
            if (projectExt.getProjectFileName().equals(project.getProjectFileName()) == false) {
                return;
            }
            this.extension.refreshBlurDescriptionWithBlurAnnotationObjects(annotateImageObjects, monitor);
        } catch (Exception e) {
            Message.printError("BlurringManager", e, "Error while set extension after reprocessing.");
        }
    }
}
