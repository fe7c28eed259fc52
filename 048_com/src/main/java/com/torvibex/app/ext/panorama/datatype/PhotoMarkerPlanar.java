/*
 * Draws photo markers into a 3D view buffer and registers clickable hotspots for them.
 * renderPlanarMarkers goes through every photo object in a data set and skips photos by their
 * distance from the view origin. For each remaining photo it builds a rectangular footprint a
 * fixed distance in front of the camera, sized from the camera's field of view, and projects that
 * footprint into the view. The highlighted photo is drawn textured with its own image, and the
 * others are filled with a color chosen by which side of the footprint plane the viewer is on.
 * renderNearbyMarkers paints a zoom-in tag image in front of each nearby photo and outlines the
 * highlighted one.
 */
package com.torvibex.app.ext.panorama.datatype;

import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.surface.PlanarObject;
import com.torvibex.orbit.core.object.surface.TexturedWorldObject;
import com.torvibex.orbit.core.render.ObjectProjection;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.render.buffer.ViewBuffer;
import com.torvibex.orbit.core.render.display.DisplayHotspotCircle;
import com.torvibex.orbit.core.render.display.DisplayHotspotList;
import com.torvibex.orbit.core.render.display.DisplayHotspotRectangle;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.photo.photo.PhotoImageFile;
import com.torvibex.orbitx.photo.photo.PhotoProjection;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Versions;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.resource.Resources;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

final class PhotoMarkerPlanar {

    // Color of polygon representing projection footprint of photos seen from the same side of the photo plane
    private static final Color   sameSideColor = new Color(0xFF3A73A3);
    /**
     * Fill used when the view origin and the photo camera lie on opposite sides of the footprint
     * plane; sameSideColor is also the outline color in renderNearbyMarkers.
     */
    private static final Color  otherSideColor = new Color(0xFF1C4E83);
    private LayerPhotoMarker layer;
    /**
     * Built once in the constructor and reused for every textured footprint; the order of its
     * attributes fixes the order of the value array passed to AttributeSet.create for the
     * highlighted photo.
     */
    private ModelDefinition modelDefinition;

    PhotoMarkerPlanar(LayerPhotoMarker layer) {
        // Keep layer reference
        this.layer = layer;

        // Holds the texture file name followed by the x and y of three image pixels (Pix0, Pix1,
        // Pix2), which the highlighted branch pairs with the first three footprint corners.
        ArrayList<AttributeDefinition> attributeDefinitions = new ArrayList<AttributeDefinition>();
        attributeDefinitions.add(new AttributeDefinition("TextureFileName", "", 8, null));
        attributeDefinitions.add(new AttributeDefinition("Pix0x", "", 7, null));
        attributeDefinitions.add(new AttributeDefinition("Pix0y", "", 7, null));
        attributeDefinitions.add(new AttributeDefinition("Pix1x", "", 7, null));
        attributeDefinitions.add(new AttributeDefinition("Pix1y", "", 7, null));
        attributeDefinitions.add(new AttributeDefinition("Pix2x", "", 7, null));
        attributeDefinitions.add(new AttributeDefinition("Pix2y", "", 7, null));

        // Create attribute set definition for objects in this model
        AttributeSetDefinition aSetDef = AttributeSetDefinition.create(
                AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID,
                "Attributes", "", attributeDefinitions);

        ArrayList<AttributeSetDefinition> attributeSetDefinitions =
                new ArrayList<AttributeSetDefinition>();
        attributeSetDefinitions.add(aSetDef);

        // Create model definition
        this.modelDefinition = ModelDefinition.create2(
                1L, "Model", CoordinateModel.CM_3D, 6,
                2,
                attributeSetDefinitions);
    }

    /**
     * Turns a pan/tilt direction in the camera frame into a world point. The direction is scaled
     * to the requested distance before it is rotated, because the rotation keeps the length. The
     * Y/Z swap and the addition of the camera position then place the point in world coordinates.
     */
    private static OPoint3D panTiltToWorldPoint(PhotoProjection p,
                                                double pan, double tilt, double distance) {
        OPoint3D pt = OPoint3D.create();
        PhotoProjection.getPanTiltDirectionView(pan, tilt, pt);
        pt._setLength(distance);
        p.getCameraToView().rotateTo(pt, pt);
        ViewProjection.swapPointYZ(pt);
        pt._add(p.getPosition());
        return pt;
    }

    /**
     * Builds the closed 3D footprint rectangle at the given distance and writes the average of its
     * four corners into centroid as an output parameter. The vertical FOV is derived from the
     * aspect ratio: for example, hFOV 1.2 with aspect 1.5 gives vFOV 0.8, so the corners sit at
     * pan ±0.6 and tilt ±0.4.
     */
    private static SPart createFootprint(PhotoProjection p, double distance, OPoint3D centroid) {
        double hFOV = p.getCamera().getFOV();
        double vFOV = hFOV / p.getCamera().getAspectRatio();
        Coord3dDouble corner0 = panTiltToWorldPoint(p, -0.5 * hFOV, -0.5 * vFOV, distance).getCoordinate();
        Coord3dDouble corner1 = panTiltToWorldPoint(p, -0.5 * hFOV, 0.5 * vFOV, distance).getCoordinate();
        Coord3dDouble corner2 = panTiltToWorldPoint(p, 0.5 * hFOV, 0.5 * vFOV, distance).getCoordinate();
        Coord3dDouble corner3 = panTiltToWorldPoint(p, 0.5 * hFOV, -0.5 * vFOV, distance).getCoordinate();
        // The centroid stays in world coordinates here; the caller converts it to pixels later, in
        // place, to position the hotspot.
        centroid.setX(0.25 * (corner0.getX() + corner1.getX() + corner2.getX() + corner3.getX()));
        centroid.setY(0.25 * (corner0.getY() + corner1.getY() + corner2.getY() + corner3.getY()));
        centroid.setZ(0.25 * (corner0.getZ() + corner1.getZ() + corner2.getZ() + corner3.getZ()));
        SPart part = new SPart(CoordinateModel.CM_3D);
        // The corners are visited around the rectangle (left-low, left-high, right-high,
        // right-low), so the polygon does not cross itself, and coordinates 0 to 2 can define the
        // footprint plane.
        part.moveTo(corner0);
        part.lineTo(corner1);
        part.lineTo(corner2);
        part.lineTo(corner3);
        part.close();
        return part;
    }

    /**
     * Loaded lazily on the first visible nearby marker and then shared by all later calls.
     */
    private static BufferedImage zoomTagImage = null;

    /**
     * Polls up to 20 times at 100 ms intervals, which is the 2000 ms in the warning. If the
     * texture is still missing, it only logs and returns, and the caller draws anyway.
     */
    private static void waitForTexture(TexturedWorldObject tex, final String textureFileName) {
        if (tex.hasTextureImage())
            return;
        for (int k = 0; k < 20; k++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
            if (tex.hasTextureImage())
                return;
        }
        Message.printWarning("PhotoMarkerPlanar", "Failed to load texture image '" +
                textureFileName + "' in 2000 ms");
    }

    /**
     * Loops over every model definition in the set and every object block of each model. A photo
     * at 45 units from the view origin, in neither UAS nor oblique mode, is filled but gets no
     * outline or hotspot, because 45 is within 60 but not below 30.
     */
    final void renderPlanarMarkers(ViewBuffer buffer, DisplayHotspotList list,
                                    String subImageKey, I_DataSet set, ObjectWrapper hlWrapper) throws Exception {
        // Get resources
        Project prj = layer.getDataType2().getProject();
        ViewProjection projection = buffer.getProjection();
        ViewGraphics vg = new ViewGraphics(buffer);

        // Render markers for all regular photos
        for (ModelDefinition md: set.getModelDefinitions()) {
            // Access objects in this model definition
            ModelIterator mit = set.getModel(md.getId(), null, true, true, null);
            Model model;
            // Objects arrive block by block; nextBlock returns null once the model has been
            // exhausted.
            while ((model = mit.nextBlock()) != null) {
                for (int k = 0; k < model.getObjectCount(); k++) {
                    // Get photo from object
                    final ObjectWrapper photo =
                            new ObjectWrapper(set, md, model.getObject(k));

                    // Get location of photo
                    final String crs = projection.getCRS();
                    final OPoint3D photoLoc = prj.getPhotoPosition3(photo, crs);
                    // The distance cut-offs depend on the layer mode: UAS skips beyond 300 and
                    // outlines below 150, oblique uses 6000 and 3000, and otherwise 60 and 30
                    // apply.
                    final double distanceToCamera = photoLoc.getDistance(projection.getOrigin());

                    // Do not render photos that are too close
                    if (distanceToCamera < 0.01)
                        continue;

                    // Do not render photos that are too far away
                    if (distanceToCamera > (layer.isUasMapped() ? 300 : (layer.isObliqueMapped() ? 6000 : 60)))
                        continue;

                    // Is photo near enough to draw an outline and a hotspot?
                    boolean displayPanTilt = distanceToCamera
                            < (layer.isUasMapped() ? 150 : (layer.isObliqueMapped() ? 3000 : 30));

                    // Get projection for current photo
                    final PhotoProjection p = prj.getType().getPhotoProjection(null, photo,
                            crs, false, false, false);
                    if (p == null)
                        continue;

                    // Compute size of photo
                    double photoRadius = layer.isUasMapped() ? 3.75 : (layer.isObliqueMapped() ? 75 : 0.75);

                    // Create spatial object for model coordinates of footprint
                    OPoint3D centroid = OPoint3D.create();
                    // The footprint size follows the same mode as the distance limits: 3.75 for
                    // UAS, 75 for oblique and 0.75 otherwise.
                    SPart modelAreaPart = createFootprint(p, photoRadius, centroid);
                    SpatialArea footprintShape = new SpatialArea(SPath.fromPart(modelAreaPart));

                    // Project footprint geometry onto view plane
                    SpatialArea footprintShapeView = (SpatialArea)ObjectProjection
                            .projectSpatialObject(footprintShape, null, projection);
                    // When projection yields no view geometry, the photo gets neither a marker nor
                    // a hotspot.
                    if (footprintShapeView == null)
                        continue;

                    // Get centroid of footprint
                    projection.worldToPixel(centroid, centroid);

                    // Build equation of photo plane
                    OPlane3D photoPlane = new OPlane3D(
                            OPoint3D.fromCoordinate(modelAreaPart.getCoordinate(0), false),
                            OPoint3D.fromCoordinate(modelAreaPart.getCoordinate(1), false),
                            OPoint3D.fromCoordinate(modelAreaPart.getCoordinate(2), false));
                    // The plane value has the same sign for two points only when both lie on the
                    // same side of the plane. Comparing the view origin with the camera position
                    // therefore tells whether the viewer looks at the footprint from the camera's
                    // side.
                    int camSide = Numbers.sign(photoPlane.getValue(projection.getOrigin()));
                    int photoSide = Numbers.sign(photoPlane.getValue(p.getPosition()));
                    final boolean isSameSide = camSide == photoSide;

                    // Half-transparent fill, applied only when the current version starts with "11."
                    AlphaComposite composite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f);

                    // Either render generic marker or current photo
                    if (hlWrapper != null && hlWrapper.same(photo)) {

                        // Highlighted current planar image
                        String imgFileName = prj.getType().getPhotoImageFileNames(photo, subImageKey)[0];
                        // Without an image file, the highlighted photo gets a black fill with a
                        // 2-pixel white outline and, unlike the textured case, no hotspot.
                        if (!FileSystem.exists(imgFileName)) {
                            ViewGraphics p1 = vg.requestObjectGraphics(null, new PlanarObject(footprintShape, null));
                            p1.setColor(Color.BLACK);
                            p1.fillShape(footprintShapeView.getPath());
                            p1.setStroke(new BasicStroke(2.0f));
                            p1.setColor(Color.WHITE);
                            p1.drawShape(footprintShapeView.getPath());
                            vg.releaseObjectGraphics(p1);
                        } else {
                            // Pairs pixel (0,h) with corner0, (0,0) with corner1 and (w,0) with
                            // corner2. For a 4000x3000 image the values become (0,3000), (0,0) and
                            // (4000,0), which maps the image rows top to bottom onto the footprint
                            // from high tilt to low tilt.
                            final Dimension dim = PhotoImageFile.getImageSize(imgFileName);
                            final int w = dim.width, h = dim.height;
                            SpatialInformationObject sio =
                                    SpatialInformationObject.create(0, footprintShape,
                                            AttributeSet.create(modelDefinition.getAttributeSet(0), 0,
                                                    new Object[]{imgFileName,
                                                            0.0, (double) h, 0.0,
                                                            0.0, (double) w, 0.0},
                                                    true));
                            TexturedWorldObject tex = new TexturedWorldObject(null, modelDefinition, sio,
                                    null, projection);
                            // Blocks the render for up to 2 seconds so that the fill below can use
                            // the texture.
                            waitForTexture(tex, imgFileName);
                            ViewGraphics p1 = vg.requestObjectGraphics(null, tex);
                            p1.fillShape(footprintShapeView.getPath());
                            vg.releaseObjectGraphics(p1);

                            // Create hotspot for photo polygon
                            final int cx = (int) centroid.getX();
                            // The highlighted hotspot has radius 25 and is added whatever the
                            // distance, while the other photos get radius 15 and only when
                            // displayPanTilt is set.
                            final int cy = (int) centroid.getY();
                            list.add(new DisplayHotspotCircle(layer, photo, distanceToCamera, null,
                                    cx, cy, 25));

                        }
                    } else {

                        // Unhighlighted other planar image
                        ViewGraphics p1 = vg.requestObjectGraphics(null, new PlanarObject(footprintShape, null));
                        // The composite is saved before the half-transparent fill and restored
                        // right after it, so the white outline is drawn with the original
                        // composite.
                        Composite savedComposite = p1.getComposite();
                        if (isSameSide) {
                            p1.setColor(sameSideColor);
                        } else {
                            p1.setColor(otherSideColor);
                        }
                        if (Versions.CURRENT_VERSION.startsWith("11.")) {
                            p1.setComposite(composite);
                        }
                        p1.fillShape(footprintShapeView.getPath());
                        if (Versions.CURRENT_VERSION.startsWith("11.")) {
                            p1.setComposite(savedComposite);
                        }
                        // The outline and the hotspot are reserved for photos below the closer
                        // distance limit; the others are only filled.
                        if (displayPanTilt) {
                            p1.setStroke(new BasicStroke(2.0f));
                            p1.setColor(Color.WHITE);
                            p1.drawShape(footprintShapeView.getPath());

                            // Create hotspot for photo polygon
                            final int cx = (int) centroid.getX();
                            final int cy = (int) centroid.getY();
                            list.add(new DisplayHotspotCircle(layer, photo, distanceToCamera, null,
                                    cx, cy, 15));
                        }
                        vg.releaseObjectGraphics(p1);
                    }
                }
            }
            // Each model definition's iterator is closed after its blocks have been consumed,
            // before the next definition is opened.
            mit.close();
        }
    }

    /**
     * Paints directly into the RGB image of the color buffer. It returns at once on null or empty
     * input, so no Graphics2D is created in that case.
     */
    static void renderNearbyMarkers(LayerPanorama layer, ViewBuffer buffer, DisplayHotspotList list,
                                                ObjectWrapper[] nearbyPhotos, boolean highlight,
                                                ObjectWrapper highlightedPhoto) {
        if (nearbyPhotos == null)
            return;
        if (nearbyPhotos.length == 0)
            return;

        // Get resources
        Project prj = layer.getDataType2().getProject();
        // One Graphics2D, with a 2-pixel stroke and sameSideColor, serves every photo and is
        // disposed after the loop.
        BufferedImage image = buffer.getColorBuffer().getImageRGB();
        Graphics2D g2 = image.createGraphics();
        g2.setStroke(new BasicStroke(2.0f));
        g2.setColor(sameSideColor);
        ViewProjection projection = buffer.getProjection();

        // Render markers for photos
        Message.print("PhotoMarkerPlanar", "Rendering " + nearbyPhotos.length + " nearby planar photos");
        for (ObjectWrapper photo: nearbyPhotos)  {
            try {
                // Make sure image exists
                final String[] fileNameFull = prj.getType().getPhotoImageFileNames(photo);
                // Photos without image file names, or whose first file does not exist, get no
                // button.
                if ((fileNameFull == null) || (fileNameFull.length == 0) || !FileSystem.exists(fileNameFull[0]))
                    continue;

                // Get projection for current photo
                final PhotoProjection p = prj.getType().getPhotoProjection(null, photo,
                        projection.getCRS(), false, false);
                if (p == null)
                    continue;

                // Create position in front of photo
                OPoint3D pos = p.getForwardVector();
                // The button sits 5 units along the camera's forward vector, and this same value
                // is used as the footprint distance and as the hotspot distance.
                final double buttonOffset = 5.0;
                pos._setLength(buttonOffset);
                pos._add(p.getPosition());

                // Get button location in view
                OPoint3D posOnScreen = OPoint3D.create();
                // worldToPixel reports whether the point lands in the view; when it does not, the
                // photo is left out, including its outline.
                boolean visible = projection.worldToPixel(pos, posOnScreen);

                // Render button
                if (visible) {
                    // The outline is drawn only when highlighting is on and this array entry is
                    // the same object as highlightedPhoto.
                    if (highlight && (photo == highlightedPhoto)) {
                        double photoRadius = buttonOffset;
                        SPart modelAreaPart = createFootprint(p, photoRadius, OPoint3D.create());
                        SpatialArea footprintShape = new SpatialArea(SPath.fromPart(modelAreaPart));

                        // Project footprint geometry onto view plane
                        SpatialArea footprintShapeView = (SpatialArea) ObjectProjection
                                .projectSpatialObject(footprintShape,
                                            null, projection);
                        if (footprintShapeView != null)
                            g2.draw(footprintShapeView.getPath());
                    }
                    if (zoomTagImage == null)
                        zoomTagImage = Resources.getBufferedImage("mmpano_planar_zoomin_tag.png");
                    // Centers the tag on the projected point: a 32x32 tag at screen point
                    // (200,150) has its top-left corner at (184,134), and the hotspot rectangle
                    // uses that same box.
                    final int viewX = (int)posOnScreen.getX() - zoomTagImage.getWidth() / 2;
                    final int viewY = (int)posOnScreen.getY() - zoomTagImage.getHeight() / 2;
                    final int imageWidth = zoomTagImage.getWidth();
                    final int imageHeight = zoomTagImage.getHeight();
                    g2.drawImage(zoomTagImage, viewX, viewY, null);
                    list.add(new DisplayHotspotRectangle(layer, photo,
                            buttonOffset, null,
                            viewX, viewY, imageWidth, imageHeight));
                }
            } catch (Exception e) {
                // A failure on one photo is logged, and the loop goes on with the remaining
                // photos.
                Message.printError("PhotoMarkerPlanar",
                        e, "Error while rendering nearby planar marker");
            }
        }
        g2.dispose();
    }

}
