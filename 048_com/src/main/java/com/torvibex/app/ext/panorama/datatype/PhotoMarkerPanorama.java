/*
 * Draws panorama photo locations on top of a view in two styles, and registers clickable hotspots
 * for them. renderPhotoMarkers works from the photo shown in the layer's viewer. It fills a circle
 * for each nearby photo from the same camera, enlarging and labelling photos that another viewer
 * in the group currently shows. renderPhotoBubbles walks every object of a data set, applies the
 * point-cloud time filter, and draws either a masked round thumbnail, a plain circle or a position
 * icon. The icon images are lazily loaded into static fields shared by all instances.
 */
package com.torvibex.app.ext.panorama.datatype;

import com.torvibex.app.ext.panorama.client.PhotoSpatialViewer;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.surface.FixedDistance;
import com.torvibex.orbit.core.render.ObjectProjection;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.render.ViewRasterPerspective;
import com.torvibex.orbit.core.render.buffer.ColorBuffer;
import com.torvibex.orbit.core.render.buffer.ViewBuffer;
import com.torvibex.orbit.core.render.display.DisplayHotspotCircle;
import com.torvibex.orbit.core.render.display.DisplayHotspotList;
import com.torvibex.orbit.core.render.graphics.PixelBlender;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.photo.photo.PhotoImageBuffer;
import com.torvibex.orbitx.photo.project.PhotoProject;
import com.torvibex.orbitx.pointcloud.datatype.PointCloudLayer;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.orbitx.uif.viewer.viewing.ViewingManager;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.image.buffer.IntBufferImage;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.resource.Resources;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

final class PhotoMarkerPanorama {

    /**
     * Position icons, loaded from resources the first time a bubble falls back to an icon and then
     * reused by every instance; the selectable variant is used for photos closer than 150 units.
     */
    private static IntBufferImage bubbleImagePosition = null;
    private static IntBufferImage bubbleImageSelectable = null;
    /**
     * Overlay drawn at 25% opacity over each rendered thumbnail; loaded once on first use by
     * renderPhotoBubbles.
     */
    private static BufferedImage bubbleImage = null;

    /**
     * Layer that supplies the viewer, render parameters, data type and current hotspot for both
     * render methods.
     */
    private LayerPhotoMarker layer;

    PhotoMarkerPanorama(LayerPhotoMarker layer) {
        this.layer = layer;
    }

    /**
     * Draws one filled circle per nearby photo and adds a 9-pixel hotspot circle at each projected
     * centre; a failure on one photo is logged and the loop moves on to the next.
     */
    final void renderPhotoMarkers(ViewProjection view,
            Graphics2D g,
            DisplayHotspotList hotSpots) throws Exception {

        PhotoSpatialViewer viewer = new PhotoSpatialViewer(layer.getViewer());

        // Nothing is drawn when the layer's viewer is not showing a photo.
        if (viewer.getPhotoData() != null) {

            ObjectWrapper photo = viewer.getPhoto();
            ObjectWrapper[] photos = viewer.getNearbyPhotos();

            if (photos.length == 0) {
                return;
            }

            // A project camera height of 0.0 is treated as unset, and 2.2 is used instead.
            double sensorHeight = viewer.getProject().getCameraHeight();
            if (sensorHeight == 0.0) {
                sensorHeight = 2.2;
            }

            String crs = view.getCRS();
            // The current photo's camera name limits markers to photos from the same camera; a
            // null name lets every camera through.
            String cameraPhoto = PhotoProject.getCameraName(photo.asDataSetObject());

            for (int i = 0; i < photos.length; ++i) {
                try {
                    ObjectWrapper p = photos[i];
                    long ptId = p.getObject().getObjectId();

                    // The photo being viewed is skipped so no marker is drawn at the viewer's own
                    // position.
                    if (ptId != photo.getObject().getObjectId() &&
                            (cameraPhoto == null || cameraPhoto.equals(PhotoProject.getCameraName(p.asDataSetObject())))) {

                        OPoint3D position = viewer.getProject().getPhotoPosition3(p, crs);
                        // The marker is lowered by the camera height, so a photo taken at z = 10.0
                        // with the default 2.2 is marked at z = 7.8.
                        position.setZ(position.getZ() - sensorHeight);
                        // Distance from the view origin to the lowered point; it becomes the
                        // hotspot's distance value.
                        double d = position.getDistance(view.getOrigin());

                        OPoint3D pix = OPoint3D.create();
                        // Photos that do not project onto the view are skipped and get no hotspot.
                        if (view.worldToPixel(position, pix)) {

                            int px = (int) Math.round(pix.getX());
                            int py = (int) Math.round(pix.getY());

                            PhotoSpatialViewer selectedViewer = null;
                            if (p != null) {
                                // Searches the viewer group for a viewer whose current photo has
                                // this object id; the first match becomes selectedViewer and
                                // supplies the label.
                                MapViewer[] viewers = layer.getViewer().getViewerGroup().getViewers();
                                for (int k = 0, n = viewers.length; k < n; ++k) {
                                    Viewer v = (Viewer) viewers[k];

                                    PhotoSpatialViewer photoViewer = new PhotoSpatialViewer(v);
                                    if (photoViewer.getPhotoData() != null &&
                                            photoViewer.getPhoto() != null &&
                                            photoViewer.getPhoto().getObject().getObjectId() == p.getObject().getObjectId()) {
                                        selectedViewer = photoViewer;
                                        break;
                                    }
                                }
                            }
                            boolean isSelected = selectedViewer != null;

                            // Radius in world units from the render parameters, doubled for photos
                            // open in another viewer.
                            double r = layer.getRenderParameters().markerSize;
                            if (isSelected) {
                                r *= 2;
                            }

                            // The three points span the diameter along X at the marker height, and
                            // the arc between them is closed into a circle.
                            Coord3dDouble p1 = new Coord3dDouble(position.getX() - r, position.getY(), position.getZ());
                            Coord3dDouble p2 = new Coord3dDouble(position.getX() + r, position.getY(), position.getZ());
                            Coord3dDouble p3 = new Coord3dDouble(position.getX() - r, position.getY(), position.getZ());

                            SPart part = new SPart(CoordinateModel.CM_3D);
                            part.moveTo(p1);
                            part.arcTo(p2, p3);
                            part.close();

                            // The arc is converted to straight segments, then projected through
                            // the view; a null result means nothing is drawn and no hotspot is
                            // added.
                            SPath path = SPath.fromPart(part.toLinePart(0));
                            path = ObjectProjection.projectPath(path, null, view, true);

                            if (path != null) {
                                // Base opacity comes from the layer's transparency; the photo
                                // under the display hotspot is drawn fully opaque.
                                g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
                                        layer.getRenderParameters().transparency));

                                g.setColor(layer.getRenderParameters().color);
                                // When the layer is the mouse view component, the hotspot photo
                                // only becomes opaque; otherwise it also switches to the viewing
                                // manager's display colour.
                                if (layer.isMouseViewComponent()) {
                                    ObjectWrapper ow = layer.getDisplayHotspot();
                                    if (ow != null && ptId == ow.getObjectId()) {
                                        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1));
                                    }
                                } else {
                                    ObjectWrapper ow = layer.getDisplayHotspot();
                                    if (ow != null && ptId == ow.getObjectId()) {
                                        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1));
                                        g.setColor(ViewingManager.DISPLAY_COLOR);
                                    }
                                }

                                g.fill(path);

                                if (isSelected) {
                                    g.setColor(Color.WHITE);
                                    // Labels the marker with the id of the viewer that shows this
                                    // photo, offset down and right of the projected centre.
                                    g.setFont(layer.getRenderParameters().font);
                                    g.drawString("" + selectedViewer.getViewerId(),
                                            px + (int) (r / 2) + 2, py + (int) (r / 2) + 2);
                                }

                                // The hotspot uses a fixed 9-pixel radius whatever the marker
                                // size.
                                hotSpots.add(new DisplayHotspotCircle(layer, p, d, null, px, py, 9));
                            }

                        }

                    }
                } catch (Exception e) {
                    // Logged per photo, so one bad position or projection does not stop the
                    // remaining markers.
                    Message.printError(PhotoMarkerPanorama.class.getSimpleName(), e,
                            "Error while rendering photo marker");
                }
            }
        }
    }

    /**
     * Turns the circular mask into transparency: where the mask is 0 the thumbnail pixel becomes
     * fully transparent, and elsewhere its alpha byte is forced to 0xFF. Both buffers must be at
     * least as long as the mask.
     */
    private static void applyAlphaMask(ColorBuffer imageBuffer, ColorBuffer alphaMask) {

        int[] buffer = imageBuffer.getBuffer();
        int[] alpha = alphaMask.getBuffer();

        for (int i = 0; i < alpha.length; ++i) {
            if (alpha[i] == 0) {
                buffer[i] = 0;
            } else {
                buffer[i] |= 0xFF000000;
            }
        }
    }

    /**
     * Draws a bubble for every object of every model definition in ds that passes the time filter.
     * Only the object matching sameObject can get a thumbnail or a plain circle; every other
     * object, and a matching one whose thumbnail is not ready, gets a position icon.
     */
    final void renderPhotoBubbles(ViewBuffer view, DisplayHotspotList hotSpots,
                                  String textureType, I_DataSet ds, ObjectWrapper sameObject) throws Exception {

        Project project = layer.getDataType2().getProject();

        ViewProjection viewProjection = view.getProjection();
        ViewGraphics g = new ViewGraphics(view);

        // Thumbnail and mask buffers are square, thumbnailSize pixels on a side, and are reused
        // for every photo.
        int th = layer.getRenderParameters().thumbnailSize;
        ColorBuffer thumbnailBuffer = new ColorBuffer(new int[th * th], th, th);
        ColorBuffer alphaMask = new ColorBuffer(new int[th * th], th, th);

        // The mask starts as all zeros, and a white oval inset by one pixel marks the visible
        // disc. applyAlphaMask reads alphaMask's int buffer, so it relies on this drawing reaching
        // that buffer.
        BufferedImage img = alphaMask.getImageRGB();
        Graphics2D g2 = img.createGraphics();
        g2.setColor(Color.WHITE);
        g2.fillOval(1, 1, alphaMask.getWidth() - 2, alphaMask.getHeight() - 2);
        g2.dispose();

        if (this.bubbleImage == null) {
            this.bubbleImage = Resources.getBufferedImage("Panorama-Bubble-Overlay.png");
        }

        PixelBlender blender = new PixelBlender();

        // The iterator is closed after each model definition's blocks are consumed.
        for (ModelDefinition md : ds.getModelDefinitions()) {

            ModelIterator it = ds.getModel(md.getId(), null, true, true, null);
            Model model;

            while ((model = it.nextBlock()) != null) {
                for (int i = 0; i < model.getObjectCount(); ++i) {
                    ObjectWrapper photo = new ObjectWrapper(ds, md, model.getObject(i));

                    MoMaDataType dt = layer.getDataType2();
                    PointCloudLayer.RenderParameters rp = dt.getPointCloudRenderParameters();

                    boolean show = true;
                    if (rp.hasTimeFilter()) {
                        double timeInterval = rp.getTimeFilterSize();
                        double timeRef = rp.getTimeFilterReference();
                        // A time reference of 0 disables the filter by zeroing the interval.
                        // Otherwise a photo whose raw timestamp lies more than the interval away
                        // from the reference is hidden; a missing timestamp reads as 0.0.
                        if (timeRef == 0) {
                            timeInterval = 0;
                        }
                        if (timeInterval > 0) {
                            double time = Numbers.getDouble(project.getRawTimestamp(photo), 0.0);
                            if (Math.abs(time - timeRef) > timeInterval) {
                                show = false;
                            }
                        }
                    }

                    if (show) {
                        String datasetID = viewProjection.getCRS();
                        OPoint3D position = project.getPhotoPosition3(photo, datasetID);
                        String photoID = project.getPhotoId(photo);

                        double distance = position.getDistance(viewProjection.getOrigin());
                        // The squared distance is passed to FixedDistance for every bubble style.
                        double distChangeBubble = distance * distance;

                        // Photos within 0.1 units of the view origin are skipped, which excludes
                        // the photo the view stands on.
                        if (distance < 0.1) {
                            continue;
                        }

                        // Projects the position into the screen
                        OPoint3D pix = OPoint3D.create();
                        // Photos outside the projection are skipped without a hotspot.
                        if (viewProjection.worldToPixel(position, pix)) {
                            int x = (int) pix.getX();
                            int y = (int) pix.getY();

                            // Stays true unless a thumbnail or circle is drawn; in that case the
                            // position icon is drawn instead.
                            boolean bubbleFailure = true;

                            if (sameObject != null && sameObject.same(photo)) {
                                String[] files = project.getType().getPhotoImageFileNames(photo, textureType);

                                // Only the first image file name decides whether a thumbnail can
                                // be made.
                                if (FileSystem.exists(files[0])) {
                                    Thumbnail t = ThumbnailManager.getThumbnail(photoID);
                                    // A missing thumbnail is requested, and on this pass the photo
                                    // falls back to the position icon.
                                    if (t == null) {
                                        ThumbnailManager.requestThumbnail(datasetID, project, photo, photoID);
                                    } else {
                                        // Size shrinks linearly with distance down to a floor of
                                        // 0.2. With thumbnailDistance 100 and size 64, distance 50
                                        // gives s = 1 - 0.8 * 0.5 = 0.6 and scale 38; distance 200
                                        // gives -0.6, which is clamped to 0.2.
                                        double m = 0.2;
                                        double s = 1 - (1 - m) * (distance / layer.getRenderParameters().thumbnailDistance);
                                        if (s < m) {
                                            s = m;
                                        }
                            
                                        int scale = (int) (s * layer.getRenderParameters().thumbnailSize);

                                        // Direction from the view origin to the photo; its pan
                                        // angle turns the thumbnail camera to face away from the
                                        // viewer.
                                        OPoint3D to = position.subtract(viewProjection.getOrigin());
                                        // Panorama parameters are applied to the cached thumbnail
                                        // buffer before each render.
                                        layer.getPanoramaParameters().applyTo(t.getBuffer());

                                        // The thumbnail is rendered as a 90-degree perspective
                                        // view from the photo's own projection position, with zero
                                        // tilt and roll.
                                        double fov = 90.0;
                                        PhotoImageBuffer photoImage = t.getBuffer();
                                        int sz = thumbnailBuffer.getWidth();

                                        double pixelSize = ViewRasterPerspective.getPixelSizeForFOV(sz, fov, 1);
                                        ViewRasterPerspective rp2 = ViewRasterPerspective.create(1, thumbnailBuffer.getWidth(),
                                                thumbnailBuffer.getHeight(), pixelSize);
                                        ViewProjection viewProjection2 = new ViewProjection(
                                                photoImage.getProjection().getPosition(), photoImage.getProjection().getPositionCRS(),
                                                ViewProjection.getPanAngle(to), 0, 0, rp2);

                                        // A failed thumbnail render is logged, and drawing
                                        // continues with whatever the buffer holds.
                                        try {
                                            photoImage.render(viewProjection2, thumbnailBuffer);
                                        } catch (Exception croak) {
                                            Message.printError(PhotoMarkerPanorama.class.getSimpleName(), croak, "Error while rendering thumbnail");
                                        }

                                        BufferedImage img2 = thumbnailBuffer.getImageRGB();
                                        g2 = img2.createGraphics();
                                        g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.25f));
                                        g2.drawImage(bubbleImage, 0, 0, thumbnailBuffer.getWidth(), thumbnailBuffer.getHeight(), null);
                                        g2.dispose();

                                        // The mask is applied after the overlay so the corners
                                        // outside the disc are cleared, overlay included.
                                        applyAlphaMask(thumbnailBuffer, alphaMask);

                                        BufferedImage image = thumbnailBuffer.getImageARGB();

                                        // Centres the image on (x, y) and scales it to scale
                                        // pixels: translate to the point, scale, then shift back
                                        // by half the image size.
                                        AffineTransform aft = new AffineTransform();
                                        aft.translate(x, y);
                                        aft.scale(scale / (double) image.getWidth(),
                                                scale / (double) image.getHeight());
                                        aft.translate(-0.5 * image.getWidth(),
                                                -0.5 * image.getHeight());

                                        ViewGraphics g3 = g.requestObjectGraphics(null, new FixedDistance(distChangeBubble));
                                        g3.drawImage(null, aft, 0x0, image);
                                        g.releaseObjectGraphics(g3);

                                        // The hotspot radius is half the drawn size, so it matches
                                        // the visible disc.
                                        hotSpots.add(new DisplayHotspotCircle(layer, photo, distance, null, x, y, scale / 2));

                                        bubbleFailure = false;
                                    }

                                } else {
                                    // No image file: a black circle with a white 2-pixel outline
                                    // is drawn. Its radius t is a quarter of the scaled width, for
                                    // example 0.6 * 64 / 4 = 9.6 pixels. No hotspot is added in
                                    // this case.
                                    double m = 0.2;
                                    double s = 1 - (1 - m) * (distance / layer.getRenderParameters().thumbnailDistance);
                                    if (s < m) {
                                        s = m;
                                    }

                                    double w = s * layer.getRenderParameters().thumbnailSize;

                                    double t = w / 4.0;

                                    SPath path = new SPath(CoordinateModel.CM_2D);
                                    Coordinate p1 = path.getCoordinateModel().createXY(pix.getX() - t, pix.getY());
                                    Coordinate p2 = path.getCoordinateModel().createXY(pix.getX() + t, pix.getY());
                                    Coordinate p3 = path.getCoordinateModel().createXY(pix.getX(), pix.getY() + t);
                                    Coordinate p4 = path.getCoordinateModel().createXY(pix.getX(), pix.getY() - t);

                                    // Arcs from the left point through the bottom to the right
                                    // point, then through the top back to the left point, forming
                                    // a full circle.
                                    path.moveTo(p1);
                                    path.arcTo(p3, p2);
                                    path.arcTo(p4, p1);
                                    path.close();

                                    ViewGraphics g3 = g.requestObjectGraphics(null, new FixedDistance(distChangeBubble));
                                    g3.setColor(Color.BLACK);
                                    g3.fillShape(path);
                                    g3.setStroke(new BasicStroke(2));
                                    g3.setColor(Color.WHITE);
                                    g3.drawShape(path);
                                    g.releaseObjectGraphics(g3);

                                    bubbleFailure = false;
                                }
                            }

                            if (bubbleFailure) {
                                // Icons are loaded lazily and kept in static fields for all later
                                // calls.
                                if (bubbleImagePosition == null) {
                                    bubbleImagePosition = new IntBufferImage(Resources.getBufferedImage("panorama_position.png"));
                                }
                                if (bubbleImageSelectable == null) {
                                    bubbleImageSelectable = new IntBufferImage(Resources.getBufferedImage("panorama_position_selectable.png"));
                                }

                                // Only photos closer than 150 units get the selectable icon and a
                                // hotspot; farther ones are drawn but cannot be picked.
                                boolean selectable = distance < 150;

                                IntBufferImage image = selectable ? bubbleImageSelectable : bubbleImagePosition;

                                // The icon is blended directly into the view buffer, centred on
                                // the projected point, and uses the squared distance.
                                ViewGraphics g3 = new ViewGraphics(view);
                                g3.drawImage(null, x - image.getWidth() / 2,
                                        y - image.getHeight() / 2,
                                        distChangeBubble, image, blender);

                                if (selectable) {
                                    hotSpots.add(new DisplayHotspotCircle(layer, photo, distance, null, x, y, image.getWidth() / 2));
                                }
                            }

                        }
                    }
                }
            }
            // Closed once all blocks of this model definition have been read.
            it.close();
        }

    }

}
