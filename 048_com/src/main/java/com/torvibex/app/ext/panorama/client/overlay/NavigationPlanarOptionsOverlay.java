package com.torvibex.app.ext.panorama.client.overlay;

import com.torvibex.app.ext.panorama.client.PanoramaPhotoData;
import com.torvibex.app.ext.panorama.client.PanoramaViewer;
import com.torvibex.app.ext.panorama.client.PhotoSpatialViewer;
import com.torvibex.app.ext.panorama.datatype.LayerPanorama;
import com.torvibex.app.ext.panorama.datatype.MoMaDataType;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.panorama.util.NavigationPlanarOption;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.DataSetObject;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.render.display.DisplayHotspot;
import com.torvibex.orbit.core.render.display.DisplayHotspotCircle;
import com.torvibex.orbit.core.render.display.DisplayHotspotHandler;
import com.torvibex.orbit.core.render.display.DisplayHotspotList;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.orbitx.photo.photo.PhotoImage;
import com.torvibex.orbitx.photo.photo.PhotoProjection;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.tool.image.cache.ThumbnailCache;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.resource.Resources;

import java.awt.AlphaComposite;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.TreeMap;

import javax.swing.ImageIcon;

/**
 * This class displays navigation arrows of Planar photo type.
 */
public final class NavigationPlanarOptionsOverlay
        implements DisplayHotspotHandler, I_ViewportOverlay
{
    /** Reference to parent panorama viewer */
    private PanoramaViewer panoramaViewer;

    /** Reference to spatial viewer */
    private PhotoSpatialViewer photoSpatialViewer;

    /** Tag image for zoom in notification */
    private static BufferedImage zoomInTagImage;

    /** Cache of thumbnail photo images */
    private ThumbnailCache thumbnailCache;

    /** Cache of scaled nearby photo images */
    private HashMap<String, BufferedImage> photoImageCache;

    /** Cursor of hotspot handler */
    private Cursor cursor;

    /**
     * Create a new hotspot handler
     * @param panoramaViewer        Panorama viewer
     * @param photoSpatialViewer    Photo spatial viewer
     */
    public NavigationPlanarOptionsOverlay(PanoramaViewer panoramaViewer,
                           PhotoSpatialViewer photoSpatialViewer)
    {
        this.panoramaViewer = panoramaViewer;
        this.photoSpatialViewer = photoSpatialViewer;

        // Allocate some cache objects
        thumbnailCache = new ThumbnailCache();
        // Keyed by project photo id. An entry is added only for ".omi" thumbnails, and it lives as
        // long as this overlay.
        photoImageCache = new HashMap<String, BufferedImage>();
        // One hand cursor is shared by every hotspot this overlay registers.
        cursor = new Cursor(Cursor.HAND_CURSOR);
    }

    /**
     * Get the zoomInTagImage image file
     * @return  Image
     */
    private static BufferedImage getZoomInTagImage()
    {
        // Loaded once and shared by every instance. If the resource comes back null, the next call
        // tries again.
        if (zoomInTagImage != null)
            return zoomInTagImage;
        zoomInTagImage = Resources
                .getBufferedImage("mmpano_planar_zoomin_tag.png");
        return zoomInTagImage;
    }

    /** If the ray through the pixel does not hit the plane return null */
    private static OPoint3D getPlaneIntersectionAtPixel(
                PhotoProjection projection,
                int ix, int iy, OPlane3D plane)
    {
        OPoint3D directionVector = OPoint3D.create();
        projection.getDirectionWorld(0, ix, iy, directionVector);
        // The world direction is a vector. Adding the camera position turns it into a second
        // point, so the line runs from the camera through the pixel.
        directionVector._add(projection.getPosition());
        OLine3D directionLine = new OLine3D(projection.getPosition(),
                                            directionVector, false);
        OPoint3D intersection = plane.getLineIntersection(directionLine);
        return intersection;
    }

    /** If pixel is outside the view return null */
    private static OPoint3D[] computeNavigationPixel(
            ViewProjection viewProjection,
            OPlane3D plane, OPoint3D from, OPoint3D to, PhotoImage photoImage)
    {
        // Project portal position in world coordinates into plane
        // and convert to pixel coordinates of the view
        OPoint3D portalProjection = plane.getProjection(to);
        if (portalProjection == null)
            return null;        // Outside plane

        // to_pixel and from_pixel only feed the on-screen direction. The arrow position comes from
        // the border crossing found below.
        OPoint3D to_pixel = OPoint3D.create();
        viewProjection.worldToPixel(portalProjection, to_pixel);

        // Project center position in world coordinates into plane
        // and convert to pixel coordinates of the view
        OPoint3D fromProjection = plane.getProjection(from);
        OPoint3D from_pixel = OPoint3D.create();
        viewProjection.worldToPixel(fromProjection, from_pixel);

        // Get direction of line from center position to the portal
        // in pixel coordinates
        OLine3D pixelLine = OLine3D.fromPoints(from_pixel, to_pixel);

        // Kept in view pixels so the arrow rotation in drawNavigationArrow matches the screen. The
        // border search below works in world coordinates on the plane.
        OPoint3D pixelDirection = pixelLine.getDirection();

        // Create a line from the viewer position in the direction of the portal.
        OLine3D directionLine = OLine3D.fromPoints(
                fromProjection, portalProjection);

        // Find the closest point where this line crosses the photo border.
        OPoint3D intersectionPoint = null;
        OPoint3D pixelUV = null;
        // Holds the directionLine.getProjection value of the chosen crossing, not a pixel
        // distance. The smallest non-negative value wins, so the arrow lands on the first border
        // crossed on the way to the portal.
        Double bestIntersectionPixelDistance = null;
        {
            // Get the corners of the photo projected onto this plane
            PhotoImage photo = photoImage;

            PhotoProjection planarPhotoProjection = photo.getProjection();
            int photoHeight = photo.getHeight();
            int photoWidth = photo.getWidth();
            OPlane3D plane2 = plane;

            // The corner rays use pixels 0 and the full width or height, so the outline follows
            // the outer photo edges. If any corner ray misses the plane, no outline can be built
            // and this portal gets no arrow.
            OPoint3D topLeft = getPlaneIntersectionAtPixel(
                        planarPhotoProjection, 0, 0, plane2);
            if (topLeft == null)
                return null;
            OPoint3D topRight = getPlaneIntersectionAtPixel(
                        planarPhotoProjection, photoWidth, 0, plane2);
            if (topRight == null)
                return null;
            OPoint3D bottomRight = getPlaneIntersectionAtPixel(
                        planarPhotoProjection, photoWidth, photoHeight, plane2);
            if (bottomRight == null)
                return null;
            OPoint3D bottomLeft = getPlaneIntersectionAtPixel(
                        planarPhotoProjection, 0, photoHeight, plane2);
            if (bottomLeft == null)
                return null;

            // Edges run top, right, bottom, left and share corners, forming a closed outline on
            // the plane.
            OLine3D buffTop = OLine3D.fromPoints(topLeft, topRight);
            OPoint3D buffTopIntersection = buffTop.getIntersectionPoint(
                                                        directionLine);
            if (buffTopIntersection != null)
            {
                Double buffTopProj = directionLine.getProjection(
                                                        buffTopIntersection);
                // A negative value means the edge is crossed behind fromProjection, away from the
                // portal, so it is ignored. When fromProjection lies inside the outline the line
                // crosses two edges, and only the one toward the portal counts.
                if (buffTopProj >= 0)
                {
                    intersectionPoint = buffTopIntersection;
                    bestIntersectionPixelDistance = buffTopProj;
                }
            }

            OLine3D buffRight = OLine3D.fromPoints(topRight, bottomRight);
            OPoint3D buffRightIntersection = buffRight.getIntersectionPoint(
                                                        directionLine);
            if (buffRightIntersection != null)
            {
                Double buffRightProj = directionLine.getProjection(
                                                        buffRightIntersection);
                if (buffRightProj >= 0)
                {
                    // intersectionPoint and bestIntersectionPixelDistance are always set together,
                    // so the null test short-circuits before the Double is unboxed. The strict
                    // less-than keeps the earlier edge on a tie, such as a crossing exactly at a
                    // corner.
                    if (intersectionPoint == null ||
                            buffRightProj < bestIntersectionPixelDistance)
                    {
                        intersectionPoint = buffRightIntersection;
                        bestIntersectionPixelDistance = buffRightProj;
                    }
                }
            }

            OLine3D buffBottom = OLine3D.fromPoints(bottomRight, bottomLeft);
            OPoint3D buffBottomIntersection = buffBottom.getIntersectionPoint(
                                                        directionLine);
            if (buffBottomIntersection != null)
            {
                Double buffBottomProj = directionLine.getProjection(
                                                        buffBottomIntersection);
                if (buffBottomProj >= 0)
                {
                    if (intersectionPoint == null ||
                            buffBottomProj < bestIntersectionPixelDistance)
                    {
                        intersectionPoint = buffBottomIntersection;
                        bestIntersectionPixelDistance = buffBottomProj;
                    }
                }
            }

            OLine3D buffLeft = OLine3D.fromPoints(bottomLeft, topLeft);
            OPoint3D buffLeftIntersection = buffLeft.getIntersectionPoint(
                                                    directionLine);
            if (buffLeftIntersection != null)
            {
                Double buffLeftProj = directionLine.getProjection(
                                                    buffLeftIntersection);
                if (buffLeftProj >= 0)
                {
                    if (intersectionPoint == null ||
                            buffLeftProj < bestIntersectionPixelDistance)
                    {
                        intersectionPoint = buffLeftIntersection;
                        bestIntersectionPixelDistance = buffLeftProj;
                    }
                }
            }
        }

        if (intersectionPoint == null)
            return null;

        // Convert intersection point to pixels
        pixelUV = OPoint3D.create();
        // A false result means the crossing has no pixel in this view, so the portal gets no
        // arrow.
        boolean success = viewProjection.worldToPixel(
                                    intersectionPoint, pixelUV);
        if (!success)
            return null;

        // Return pixel coordinate and direction
        OPoint3D[] returnArray = new OPoint3D[2];
        // Index order is what drawNavigationArrow reads: 0 is the arrow position in view pixels, 1
        // its pixel-space direction.
        returnArray[0] = pixelUV;       // Location in pixels
        returnArray[1] = pixelDirection;
        return returnArray;
    }

    /** Draw a navigation arrow and register its hotspot; nothing if navigationPixel is null */
    private static void drawNavigationArrow(DisplayHotspotHandler handler,
                                Graphics2D graphics,
                                OPoint3D[] navigationPixel,
                                ObjectWrapper navigationPhoto,
                                DisplayHotspotList hotspotList)
    {
        if (navigationPixel == null)
            return;

        OPoint3D pushPin = navigationPixel[0];
        // The casts truncate toward zero. The same px, py center both the drawn arrow and its
        // hotspot.
        int px = (int) pushPin.getX();
        int py = (int) pushPin.getY();
        final ImageIcon imageIcon =
                Resources.getImageIcon("navigation_planar.png");
        final Image image = imageIcon.getImage();
        final int imageHeight = image.getHeight(null);
        final int imageWidth = image.getWidth(null);

        OPoint3D direction = navigationPixel[1];

        AffineTransform previousGraphicsTransform = graphics.getTransform();

        AffineTransform transform = new AffineTransform();
        // Moves the image's top-left corner so its center lands on (px, py). The rotation below
        // turns it about that center.
        transform.translate(px - imageWidth / 2
                            , py - imageHeight / 2);
        // The arrow is turned by (90 - pan) + 90 = 180 - pan degrees, where pan is taken from the
        // pixel-space direction. For example, a pan of 30 gives a turn of 150 degrees, and a pan
        // of 180 gives none.
        double rotation = 90.0 -
                ViewProjection.getPanAngle(direction);
        transform.rotate(Math.toRadians(rotation + 90),
                         imageWidth / 2, imageHeight / 2);

        // Fully opaque source-over. This composite remains set on graphics after the method
        // returns.
        graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
        graphics.drawImage(image, transform, null);

        // Puts back the transform saved above, so later drawing on graphics keeps its previous
        // transform.
        graphics.setTransform(previousGraphicsTransform);

        // The clickable circle reaches 5 pixels past half the icon width; for example, a 32 pixel
        // wide icon gives radius 21. The circle does not turn with the arrow.
        final int radius = imageWidth / 2 + 5;

        // Create a hotspot display
        final DataSetObject handlerKey = navigationPhoto.asDataSetObject();
        // The key is the target photo's DataSetObject. doClick reads it back as the hotspot
        // identifier to pick the photo to step into.
        final DisplayHotspot circleHotspot = new DisplayHotspotCircle(
            handler, handlerKey, 0.0, null, px, py, radius);
        hotspotList.add(circleHotspot);
    }

    /**
     * Draw the nearby photos positions
     * @param momaDataType      Project data type
     * @param handler           Handler for hotspots
     * @param panoData          Photo data
     * @param viewProjection    View projection
     * @param graphics          Graphics for drawing
     * @param planeOfRotation   Plane of rotation
     * @param cacheImages       Map of cached photo images
     * @param thumbnailCache    Thumbnails cache
     * @param hotspotList       List of hotspots
     */
    private static void drawNearbyPhotos(MoMaDataType momaDataType,
                                         DisplayHotspotHandler handler,
                                         PanoramaPhotoData panoData,
                                         ViewProjection viewProjection,
                                         Graphics2D graphics,
                                         OPlane3D planeOfRotation,
                                         HashMap<String, BufferedImage> cacheImages,
                                         ThumbnailCache thumbnailCache,
                                         DisplayHotspotList hotspotList)
    {
        if (panoData == null)
            return;

        // Any exception, including one from a single photo, stops the remaining photos for this
        // render. It is logged and never reaches the caller.
        try
        {
            // Get nearby photos
            ObjectWrapper[] nearbyPhotoArray = panoData.getNearbyPhotos();
            if (nearbyPhotoArray == null)
                return;

            // Get nearby photo projections
            PhotoProjection[] nearbyProjectionArray =
                    panoData.getNearbyPhotoProjections();
            if (nearbyProjectionArray == null)
                return;

            // The two arrays are paired by index, so a length mismatch draws none of them rather
            // than pairing a photo with the wrong position.
            if (nearbyPhotoArray.length != nearbyProjectionArray.length)
            {
                Message.printError("NavigationPlanarOptionsOverlay",
                        "Number of nearby photos and projections are " +
                                "not the same!");
                return;
            }

            // For each nearby photo
            for (int c = 0; c < nearbyPhotoArray.length; c++)
            {
                ObjectWrapper nearbyPhoto = nearbyPhotoArray[c];
                PhotoProjection nearbyPhotoProjection = nearbyProjectionArray[c];

                // Project point onto plane of rotation
                OPoint3D projectedPoint =
                        planeOfRotation.getProjection(
                                nearbyPhotoProjection.getPosition());
                // A photo whose position cannot be projected, or has no pixel in the view, is
                // skipped while the others are still drawn.
                if (projectedPoint == null)
                    continue;

                // Convert to pixel location in view
                OPoint3D pixelPoint = OPoint3D.create();
                boolean success = viewProjection.worldToPixel(projectedPoint,
                                                              pixelPoint);

                if (!success)
                    continue;

                drawNearbyPhoto(
                            hotspotList,
                            handler,
                            panoData,
                            thumbnailCache,
                            cacheImages,
                            nearbyPhoto,
                            pixelPoint,
                            graphics,
                            momaDataType.getProject());
            }
        } catch (Exception e)
        {
            Message.printError("NavigationPlanarOptionsOverlay", e,
                "Error while draw nearby photo positions.");
        }
    }

    /**
     * Draw the nearby photo at the given position
     * @param hotspotList       Where to place the hotspot
     * @param handler           Hotspot handler
     * @param panoData          Photo data
     * @param thumbnailCache    Where to cache thumbnails
     * @param cacheImages       Where to cache scaled images
     * @param nearbyPhoto       Nearby photo to draw
     * @param pixelPosition     Position to draw
     * @param graphics          Graphics for drawing
     * @param project           Project of the photos
     */
    private static void drawNearbyPhoto(
                    DisplayHotspotList hotspotList,
                    DisplayHotspotHandler handler,
                    PanoramaPhotoData panoData,
                    ThumbnailCache thumbnailCache,
                    HashMap<String, BufferedImage> cacheImages,
                    ObjectWrapper nearbyPhoto,
                    OPoint3D pixelPosition,
                    Graphics2D graphics,
                    Project project) throws Exception
    {
        // Scaled images are cached per photo id, so a thumbnail is loaded and scaled only on its
        // first draw.
        final String nearbyPhotoId = project.getPhotoId(nearbyPhoto);
        BufferedImage image = null;
        BufferedImage bufferedImage = cacheImages.get(nearbyPhotoId);
        if (bufferedImage != null)
        {
            image = bufferedImage;
        }
        else
        {
            // Get image file name of the nearby photo
            final String[] fileNames =
                    project.getType().getPhotoImageFileNames(nearbyPhoto);
            final String fileLocation = fileNames != null && fileNames.length > 0
                    ? fileNames[0] : null;
            // The zoom-in tag is not cached, so this branch is evaluated again on every render.
            if (fileLocation == null)
            {
                // Draw a zoom-in tag to notify that a photo exists and it
                // just requires zooming in to see it.
                image = getZoomInTagImage();
            }
            else if (fileLocation.endsWith(".omi"))
            {
                // Resize the image
                final Image sourceImage =
                        thumbnailCache.getThumbnail(fileLocation);

                // Scale image to a fifth of the thumbnail size
                final double imageHeight =
                        sourceImage.getHeight(null);
                final double imageWidth =
                        sourceImage.getWidth(null);
                // One fifth of the thumbnail; for example, 160 x 120 becomes 32 x 24.
                final double scale = 0.2;

                // A side under 2.5 pixels rounds to 0. BufferedImage rejects a zero size with
                // IllegalArgumentException, which ends the loop in drawNearbyPhotos.
                final double targetWidth = imageWidth * scale;
                final double targetHeight = imageHeight * scale;

                // Resize image using java method
                final Image scaledImage = sourceImage.getScaledInstance(
                        (int) Math.round(targetWidth),
                        (int) Math.round(targetHeight),
                        Image.SCALE_SMOOTH);

                // Create an image of the target size
                final BufferedImage bufferedScaledImage =
                        new BufferedImage((int) Math.round(targetWidth),
                                          (int) Math.round(targetHeight),
                                          BufferedImage.TYPE_INT_ARGB);

                // Draw the image onto the new image
                Graphics2D g2d = bufferedScaledImage.createGraphics();
                g2d.drawImage(scaledImage, 0, 0, null);
                g2d.dispose();

                image = bufferedScaledImage;
                // Only this branch fills the cache. File names not ending in ".omi" leave image
                // null and fall through to the zoom-in tag below.
                cacheImages.put(nearbyPhotoId, image);
            }
        }

        if (image == null)
        {
            // The image could not be found, just draw the zoom-in tag
            image = getZoomInTagImage();
        }

        // The image is centered on the projected photo position, and the hotspot below uses the
        // same center.
        int px = (int) pixelPosition.getX();
        int py = (int) pixelPosition.getY();
        int imageHeight = image.getHeight(null);
        int imageWidth = image.getWidth(null);

        final AlphaComposite composite =
                AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f);
        graphics.setComposite(composite);

        graphics.drawImage(image,
                            px - imageWidth / 2,
                            py - imageHeight / 2, null);

        // Without a hotspot list the image is still drawn but cannot be clicked.
        if (hotspotList != null)
        {
            // Create a hotspot notification
            final int radius = imageWidth / 2 + 5;

            // The radius is 5 pixels past half the drawn image width. The key lets doClick find
            // the photo.
            final DataSetObject handlerKey = nearbyPhoto.asDataSetObject();
            final DisplayHotspot circleHotspot = new DisplayHotspotCircle(
                    handler, handlerKey,
                    0.0, null, px, py, radius);
            hotspotList.add(circleHotspot);
        }
    }

    /**
     * Draw the overlay (implementation of interface method).
     * @param graphics          The graphics context
     * @param viewDefinition    The view definition
     * @param attributes        Attributes for the draw operation
     */
    public void renderViewportOverlay(Graphics2D graphics,
                                      ViewDefinition viewDefinition,
                                      TreeMap<String, Object> attributes)
    {
        if (photoSpatialViewer == null)
            return;
        final MoMaDataType momaDataType = panoramaViewer.getProjectDataType();
        if (momaDataType == null)
            return;
        // Null when the attributes carry no "HotspotList"; drawNearbyPhoto then draws without
        // hotspots.
        final DisplayHotspotList hotspotList = (DisplayHotspotList)
                attributes.get("HotspotList");

        // Optionally display nearby planar options
        if (momaDataType.canNavigateNearbyPlanarOptions())
        {
            try
            {
                // Each failed precondition breaks out of this block instead of returning, so the
                // closest-option arrows below are still drawn.
                nearbyOptions:
                {
                    PhotoSpatialViewer sampledPhotoViewer = photoSpatialViewer;

                    ViewProjection viewProjection = viewDefinition.getProjection();

                    final HashMap<String, BufferedImage> cacheImages
                            = photoImageCache;
                    final ThumbnailCache thumbnailCache = this.thumbnailCache;

                    PanoramaPhotoData panoData =
                            sampledPhotoViewer.getPhotoData();
                    if (panoData == null)
                        break nearbyOptions;

                    Viewer viewer = sampledPhotoViewer.getSpatialViewer();
                    if (viewer == null)
                        break nearbyOptions;

                    String viewerType = panoData.getPhotoType();
                    // Only "Planar" photos get options, and a null type counts as not planar.
                    if (!(viewerType != null && viewerType.equals("Planar")))
                        break nearbyOptions;

                    // Get ground elevation
                    Double groundHeight = viewer.getGroundHeight();
                    if (groundHeight == null)
                        break nearbyOptions;

                    // Get the center position, at which the navigation portals
                    // positions were first computed.
                    OPoint3D centerPosition =
                            viewer.getViewCursor().getCenterPositionPoint();
                    if (centerPosition == null)
                        break nearbyOptions;
                    // Portal and nearby data depend on this center, so they are created before
                    // either is read. The closest-option section below calls this again with the
                    // same center.
                    panoData.createNavigationPlanarOptions(centerPosition);

                    // Based on the panorama and viewer, draw the nearby
                    // photo positions
                    PhotoImage panoImage =
                            sampledPhotoViewer.getPanoImage();
                    PhotoProjection panoProjection =
                            panoImage.getProjection();
                    // Line from the camera through the view's center position.
                    OLine3D verticalLine = new OLine3D(
                            panoProjection.getPosition(),
                            centerPosition, false);

                    // Photo position at ground height
                    final OPoint3D center =
                            panoProjection.getPosition().copy(true);
                    // The camera position at ground height anchors the horizontal ground plane.
                    center.setZ(groundHeight);

                    // Get the horizontal plane at ground height and where
                    // the line hits it
                    final OPlane3D planeOfRotation =
                            OPlane3D.createHorizontal(center);
                    OPoint3D planeVerticalIntersection =
                            planeOfRotation.getLineIntersection(
                                            verticalLine);
                    // Plane through the point where the camera-to-center line meets the ground,
                    // set by the camera forward vector. Nearby photo positions are projected onto
                    // it.
                    OPlane3D plane = OPlane3D.create(
                            planeVerticalIntersection,
                            panoProjection.getForwardVector());
                    // No plane means no nearby photos this render, but the closest options still
                    // run.
                    if (plane == null)
                        break nearbyOptions;

                    drawNearbyPhotos(momaDataType,
                                      this, panoData, viewProjection,
                                      graphics, plane, cacheImages, thumbnailCache,
                                      hotspotList);
                }
            } catch (Exception error)
            {
                Message.printError("NavigationPlanarOptionsOverlay",
                        error,
                        "Error while render navigation nearby planar options");
            }
        }

        // Optionally display closest planar options
        if (momaDataType.canNavigateClosestPlanarOptions())
        {
            try
            {
                PhotoSpatialViewer sampledPhotoViewer = photoSpatialViewer;

                ViewProjection viewProjection = viewDefinition.getProjection();

                PanoramaPhotoData panoData =
                        sampledPhotoViewer.getPhotoData();
                // This section is last, so a plain return only ends the render.
                if (panoData == null)
                    return;

                Viewer viewer = sampledPhotoViewer.getSpatialViewer();
                if (viewer == null)
                    return;

                String viewerType = panoData.getPhotoType();
                if (!(viewerType != null && viewerType.equals("Planar")))
                    return;

                // Get the center position, at which the navigation portals
                // positions were first computed.
                OPoint3D centerPosition =
                        viewer.getViewCursor().getCenterPositionPoint();
                if (centerPosition == null)
                    return;
                panoData.createNavigationPlanarOptions(centerPosition);

                // Based on the sampledPhotoViewer,
                // draw the navigation portals
                PhotoImage panoImage =
                        sampledPhotoViewer.getPanoImage();

                // Draw the navigation portals
                PhotoProjection panoProjection = panoImage.getProjection();
                // Get photo position
                final OPoint3D center = panoProjection.getPosition();

                // Unlike the nearby section, this plane passes through the center position itself
                // rather than a ground point.
                OPlane3D plane = OPlane3D.create(centerPosition,
                                            panoProjection.getForwardVector());
                if (plane == null)
                    return;

                // Only these four keys are drawn. A missing portal is null and gets no arrow.
                NavigationPlanarOption upPortal =
                        panoData.getNavigationPlanarOption("Up");
                NavigationPlanarOption downPortal =
                        panoData.getNavigationPlanarOption("Down");
                NavigationPlanarOption leftPortal =
                        panoData.getNavigationPlanarOption("Left");
                NavigationPlanarOption rightPortal =
                        panoData.getNavigationPlanarOption("Right");

                if (upPortal != null)
                {
                    OPoint3D[] navigationPixelDirection =
                        computeNavigationPixel(viewProjection,
                                plane,
                                center, upPortal.getPhotoPosition(),
                                panoImage);

                    drawNavigationArrow(this, graphics,
                        navigationPixelDirection,
                        upPortal.getPhoto(),
                        hotspotList);
                }

                if (downPortal != null)
                {
                    OPoint3D[] navigationPixelDirection =
                        computeNavigationPixel(viewProjection,
                            plane,
                            center, downPortal.getPhotoPosition(),
                            panoImage);

                    drawNavigationArrow(this, graphics,
                        navigationPixelDirection,
                        downPortal.getPhoto(),
                        hotspotList);
                }

                if (leftPortal != null)
                {
                    OPoint3D[] navigationPixelDirection =
                        computeNavigationPixel(viewProjection,
                            plane,
                            center, leftPortal.getPhotoPosition(),
                            panoImage);

                    drawNavigationArrow(this, graphics,
                        navigationPixelDirection,
                        leftPortal.getPhoto(),
                        hotspotList);
                }

                if (rightPortal != null)
                {
                    OPoint3D[] navigationPixelDirection =
                        computeNavigationPixel(viewProjection,
                            plane,
                            center, rightPortal.getPhotoPosition(),
                            panoImage);

                    drawNavigationArrow(this, graphics,
                        navigationPixelDirection,
                        rightPortal.getPhoto(),
                        hotspotList);
                }
            } catch (Exception e)
            {
                Message.printError("NavigationPlanarOptionsOverlay", e,
                    "Error while render navigation closest planar options");
            }
        }
    }

    /**
     * Always returns true for this overlay.
     * @param handle    The handle (ignored)
     * @return          Always returns true
     */
    @Override
    public boolean hasCursor(DisplayHotspot handle)
    {
        return true;
    }

    /**
     * Always returns cursor
     * @param handle    The handle (ignored)
     * @return          Always returns cursor
     */
    @Override
    public Cursor getCursor(DisplayHotspot handle)
    {
        return cursor;
    }

    /**
     * Ignored for this overlay.
     * @param handle    The handle (ignored)
     * @param mouse     The mouse (ignored)
     */
    public void mouseEntered(DisplayHotspot handle, MouseEvent mouse)
    {}

    /**
     * Ignored for this overlay.
     * @param handle    The handle (ignored)
     * @param mouse     The mouse (ignored)
     */
    public void mouseExited(DisplayHotspot handle, MouseEvent mouse)
    {}

    /**
     * Ignored for this overlay.
     * @param handle    The handle (ignored)
     * @param mouse     The mouse (ignored)
     */
    @Override public void mouseMoved(DisplayHotspot handle, MouseEvent mouse)
    {}

    /**
     * Returns true always for this overlay.
     * @param handle    The handle (ignored)
     * @param event     Mouse event (ignored)
     * @return          True
     */
    @Override public boolean acceptsClick(DisplayHotspot handle,
                                          MouseEvent event)
    {
        return true;
    }

    /**
     * Called when the user clicks on a portal. This steps into the
     * clicked photo.
     * @param handle    The clicked hotspot
     * @param event     The mouse event (ignored)
     */
    @Override
    public void doClick(DisplayHotspot handle, MouseEvent event)
    {
        // Get spatial viewer
        final Viewer spatialViewer;
        if (photoSpatialViewer == null) return;
        spatialViewer = photoSpatialViewer.getSpatialViewer();
        if (spatialViewer == null) return;
        final MoMaDataType momaDataType = panoramaViewer.getProjectDataType();
        if (momaDataType == null) return;

        // Hotspots from this overlay carry a DataSetObject key, and any other identifier is
        // ignored.
        Object key = handle.getIdentifier();
        if (key instanceof DataSetObject)
        {
            final DataSetObject handlerKey = (DataSetObject) key;
            final ObjectWrapper nextPhoto =
                    ObjectWrapper.fromObject(handlerKey);

            Message.print("NavigationPlanarOptionsOverlay",
                    "Navigate to planar-photo " + nextPhoto);

            // Get the starting position frame
            final String crsCode = spatialViewer.getViewCRS();
            final OPoint3D centerPositionPoint =
                    spatialViewer.getViewCursor().getCenterPositionPoint();
            final CRSCoordinate centerCoordinate = new CRSCoordinate(
                    crsCode, centerPositionPoint.getCoordinate());
            // This point carries view pan, tilt and field of view rather than a location, giving
            // the starting view angle in the next photo.
            final OPoint3D aboveViewPoint = new OPoint3D(
                    spatialViewer.getViewPan(),
                    spatialViewer.getViewTilt(),
                    spatialViewer.getViewFOV(),
                    false);
            final Double rasterPixelSize =
                    spatialViewer.getViewRasterPixelSize();
            final boolean isPhotoNorthUp =
                    momaDataType.canRotatePlanarImageNorthUp();
            LayerPanorama.stepIntoPanorama(
                    spatialViewer,  // From Viewer
                    momaDataType,   // From data type
                    momaDataType.getProject(), // Project
                    nextPhoto,      // To Photo
                    aboveViewPoint, // Start viewing angle
                    centerCoordinate, // Photo center position
                    rasterPixelSize, // View raster pixel size
                    isPhotoNorthUp); // True if planar image may be rotated North Up
        }
    }
}
