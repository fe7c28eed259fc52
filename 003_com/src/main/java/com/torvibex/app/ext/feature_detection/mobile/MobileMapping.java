package com.torvibex.app.ext.feature_detection.mobile;

import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.panorama.service.ServerProject;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.filter.ext.AreaFilter;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.ObjectHolder;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.photo.photo.BufferPixelPosition;
import com.torvibex.orbitx.photo.photo.PhotoImage;
import com.torvibex.orbitx.photo.photo.PhotoProjection;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.tool.image.ImageWriteManager;

import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

/**
 * Static helpers only. The private constructor below prevents instances.
 */
public final class MobileMapping {

    /**
     * Open the specified mobile mapping project.
     * 
     * @param dir The project directory.
     * @return The project instance.
     * @throws Exception Exception if the project cannot be loaded.
     */
    public static Project openProject(
            String dir)
            throws Exception {
        return ServerProject.loadProject(dir).getProject();
    }

    /**
     * Close the specified mobile mapping project.
     * 
     * @param project Project instance.
     */
    public static void closeProject(
            Project project) {
        project.close();
    }

    /**
     * Return the panorama photo dataset.
     * 
     * @param project Project instance.
     * @return Panorama photo dataset.
     * @throws Exception Exception if a specified dataset can't be accessed.
     */
    public static I_DataSet getPanoramaPhotoDataSet(
            Project project)
            throws Exception {
        return project.getDataSet("Panorama");
    }

    /**
     * Return the planar photo dataset.
     * 
     * @param project Project instance.
     * @return Planar photo dataset.
     * @throws Exception Exception if a specified dataset can't be accessed.
     */
    public static I_DataSet getPlanarPhotoDataSet(
            Project project)
            throws Exception {
        return project.getDataSet("Planar");
    }

    /**
     * Find photos located within the specified square area. The center and size values 
     * should be expressed in the input CRS system.
     * 
     * @param photoDataSet Photo dataset to be searched.
     * @param inputCRS Input CRS.
     * @param center Area center.
     * @param halfSize Area half-size (i.e. +-halfSize from center).
     * @return List of photos located within the specified square area.
     * @throws Exception Exception if a specified parameter is not valid or the photo
     * list cannot be accessed.
     */
    public static ObjectWrapper[] findPhotos(
            I_DataSet photoDataSet,
            String inputCRS,
            OPoint3D center,
            double halfSize)
            throws Exception {
        // A null dataset gives an empty array instead of an exception.
        if (photoDataSet == null) {
            return new ObjectWrapper[0];
        }
        String photoDataSetCRS = photoDataSet.getDataSetDescription().getCRS();
        // The two opposite corners of the square in the input CRS. For example, center (100, 200)
        // and halfSize 5 give (95, 195) and (105, 205). Both keep the center's Z.
        Coord3dDouble verticesCoord3D1 = new Coord3dDouble(
                center.getX() - halfSize, 
                center.getY() - halfSize, 
                center.getZ());
        Coord3dDouble verticesCoord3D2 = new Coord3dDouble(
                center.getX() + halfSize, 
                center.getY() + halfSize, 
                center.getZ());
        // Only these two corners are transformed. The search box is whatever box spans the two
        // transformed points in the dataset CRS.
        verticesCoord3D1 = CRSTransform.transformCoordinate(verticesCoord3D1, inputCRS, photoDataSetCRS);
        verticesCoord3D2 = CRSTransform.transformCoordinate(verticesCoord3D2, inputCRS, photoDataSetCRS);
        SpatialBounds bounds = new SpatialBounds();
        bounds.addCoordinate(verticesCoord3D1);
        bounds.addCoordinate(verticesCoord3D2);
        AreaFilter filter = new AreaFilter(bounds);
        ObjectHolder[] ohs = photoDataSet.filterObjects(filter);
        // An empty filter result returns a new empty array without calling ObjectWrapper.create.
        if (ohs.length == 0) {
            return new ObjectWrapper[0];
        }
        return ObjectWrapper.create(photoDataSet.getOrbitClient(), ohs);
    }

    /**
     * Return the photo ID.
     * 
     * @param project Project instance.
     * @param photoOW ObjectWrapper instance corresponding to a photo.
     * @return The photo ID.
     * @throws Exception Exception if the photo ID cannot be obtained.
     */
    public static String getPhotoId(
            Project project, 
            ObjectWrapper photoOW) 
            throws Exception {
        return project.getPhotoId(photoOW);
    }

    /**
     * Return the photo's 3D position.
     * 
     * @param project Project instance.
     * @param photoOW ObjectWrapper instance corresponding to a photo.
     * @return The photo's 3D position.
     * @throws Exception Exception if the photo position cannot be obtained.
     */
    public static Coord3dDouble getPhotoPosition(
            Project project, 
            ObjectWrapper photoOW) 
            throws Exception {
        return project.getPhotoPosition(photoOW);
    }

    /**
     * Return the photo's projection. This method is applicable to both planar and panoramic 
     * photos.
     * 
     * @param project Project instance.
     * @param photoOW ObjectWrapper instance corresponding to a photo.
     * @return The photo's projection, or null if the photo is not relevant.
     * @throws Exception Exception if the photo projection cannot be obtained.
     */
    public static PhotoProjection getPhotoProjection(
            Project project,
            ObjectWrapper photoOW)
            throws Exception {
        PhotoProjection projection = project.getType().getPhotoProjection(
                null, 
                photoOW, 
                null,
                true,
                true);
        // A null projection from the project type is passed straight back to the caller.
        if (projection == null) {
            return null;
        }
        return projection;
    }

    /**
     * Return the photo image. This method is applicable to both planar and panoramic 
     * photos.
     * 
     * @param project Project instance.
     * @param photoOW ObjectWrapper instance corresponding to a photo.
     * @return The photo image, or null if the photo is not relevant.
     * @throws Exception Exception if the photo image cannot be obtained.
     */
    public static PhotoImage getPhotoImage(
            Project project,
            ObjectWrapper photoOW)
            throws Exception {
        PhotoImage image = project.getType().getPhotoImage(
                null, 
                photoOW, 
                null, 
                null, 
                null, 
                null);
        if (image == null) {
            return null;
        }
        // The image is returned as its buffered form, not as it came from the project type.
        return image.toBuffered();
    }

    /**
     * Return a pan-tilt couple of angles that can be used to localize a world point in 
     * the specified photo. This method is applicable to both planar and panoramic photos.
     * 
     * @param photoImage Photo image.
     * @param inputCRS Input CRS.
     * @param worldPoint World point.
     * @return An array [pan, tilt] containing the pan-tilt angles, or null.
     */
    public static double[] getPanTiltAngles(
            PhotoImage photoImage, 
            String inputCRS, 
            OPoint3D worldPoint) {
        // A world point with no valid pixel in this photo yields null here, so no angles are
        // computed.
        Point2D.Double pos = getPixelPosition(photoImage, inputCRS, worldPoint);
        if (pos == null) {
            return null;
        }
        OPoint3D dir = OPoint3D.create();
        // The view direction is recomputed from the pixel position, so both planar and panoramic
        // projections go through the same pan and tilt derivation.
        photoImage.getProjection().getDirectionWorld(0, pos.x, pos.y, dir);
        return new double[] {
                ViewProjection.getPanAngle(dir),
                ViewProjection.getTiltAngle(dir) };
    }

    /**
     * Transform a world point into the corresponding pixel position in the specified photo. 
     * This method is applicable to both planar and panoramic photos.
     * 
     * @param photoImage Photo image.
     * @param inputCRS Input CRS.
     * @param worldPoint World point.
     * @return Pixel position, or null.
     */
    public static Point2D.Double getPixelPosition(
            PhotoImage photoImage, 
            String inputCRS, 
            OPoint3D worldPoint) {
        // The transform works on a new point built from worldPoint's coordinate, not on worldPoint
        // itself.
        OPoint3D p = OPoint3D.fromCoordinate(worldPoint.getCoordinate(), false);
        OPoint3D photoPos = CRSTransform.transformPoint(
                p, 
                inputCRS, 
                photoImage.getProjection().getPositionCRS());
        BufferPixelPosition ppos = BufferPixelPosition.create();
        boolean ok = photoImage.getProjection().getPixelPositionWorld(
                photoPos.copy(true),
                ppos, 
                true);
        // There are two ways to fail, and both give null: the projection call reports failure, or
        // it returns a position that is not valid.
        if (!ok) {
            return null;
        }
        if (!ppos.isValid()) {
            return null;
        }
        return new Point2D.Double(ppos.fx, ppos.fy);
    }

    /**
     * Transform a world point into the corresponding pixel position in the specified photo. 
     * This method is applicable to both planar and panoramic photos.
     * 
     * @param photoProjection Photo projection.
     * @param inputCRS Input CRS.
     * @param worldPoint World point.
     * @return Pixel position, or null.
     */
    public static Point2D.Double getPixelPosition(
            PhotoProjection photoProjection, 
            String inputCRS, 
            OPoint3D worldPoint) {
        // Same steps as the PhotoImage overload, but needs only the projection, so no image has to
        // be loaded.
        OPoint3D p = OPoint3D.fromCoordinate(worldPoint.getCoordinate(), false);
        OPoint3D photoPos = CRSTransform.transformPoint(
                p, 
                inputCRS, 
                photoProjection.getPositionCRS());
        BufferPixelPosition ppos = BufferPixelPosition.create();
        boolean ok = photoProjection.getPixelPositionWorld(
                photoPos.copy(true),
                ppos, 
                true);
        if (!ok) {
            return null;
        }
        if (!ppos.isValid()) {
            return null;
        }
        return new Point2D.Double(ppos.fx, ppos.fy);
    }
    
    /**
     * Extract a photo part.
     * 
     * @param photoImage PhotoImage instance. 
     * @param photoPartRectangle Rectangle coordinates of the photo part to extract.
     * @return Photo part.
     * @throws Exception Exception if the photo part cannot be extracted.
     */
    public static BufferedImage getPhotoPart(
            PhotoImage photoImage, 
            Rectangle photoPartRectangle) 
            throws Exception {
        // getSubimage throws RasterFormatException when the rectangle does not lie fully inside
        // the image. The sub-image shares pixel data with the full buffered image.
        return photoImage.toBuffered().asBufferedImage(0).getSubimage(
                photoPartRectangle.x, 
                photoPartRectangle.y, 
                photoPartRectangle.width, 
                photoPartRectangle.height);
    }
    
    /**
     * Save the photo part to the specified file.
     * 
     * @param photoPartImage Photo part.
     * @param photoPartFile Photo part file.
     * @throws Exception Exception if the photo part cannot be saved.
     */
    public static void savePhotoPart(
            BufferedImage photoPartImage,
            String photoPartFile) 
            throws Exception {
        ImageWriteManager.write(photoPartFile, photoPartImage);
    }
    
    /**
     * Return the vertical projection of a specified segment on the photo at the specified 
     * resolution.
     * The result is a narrow, elongated image showing the verticalExtent above the specified 
     * line, sampled at the specified resolution.
     * 
     * @param photoImage PhotoImage instance.
     * @param inputCRS Input CRS.
     * @param overflightLineStart Start point along the photo overflight path.
     * @param overflightLineEnd End point along the photo overflight path.
     * @param verticalExtent Vertical extent over the overflight path.
     * @param resolution Vertical sampling resolution.
     * @return Vertical projection image of the specified segment on the photo.
     * @throws Exception Exception if the vertical projection image cannot be generated.
     */
    public static BufferedImage getRectifiedPhotoPart (
            PhotoImage photoImage,
            String inputCRS,
            OPoint3D overflightLineStart,
            OPoint3D overflightLineEnd,
            double verticalExtent,
            double resolution) 
            throws Exception {
        BufferedImage photoImageBuffer = photoImage.toBuffered().asBufferedImage(0);
        // The output size comes from the horizontal length of the line and from verticalExtent,
        // both divided by resolution. For example, a 10 m line, a 3 m extent and a 0.05 resolution
        // give 200 columns by 60 rows. A width or height of 0 makes the BufferedImage constructor
        // throw.
        int w = (int) Math.round(overflightLineStart.getDistance2D(overflightLineEnd) / resolution);
        int h = (int) Math.round(verticalExtent / (resolution * 1.));
        // With a direct-colour ARGB image, each setRGB colour is stored as it is.
        BufferedImage vpImage = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        OLine3D overflightLine = new OLine3D(overflightLineStart, overflightLineEnd, false);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // x / w runs from 0 up to (w - 1) / w, so the last column is one step short of
                // overflightLineEnd.
                OPoint3D worldPoint = overflightLine.getPoint(x / (double) w);
                // zOffset runs from h down to 1. The top row therefore sits at verticalExtent
                // above the line, and the bottom row sits one resolution step above it. For
                // example, with h = 60 and resolution 0.05, row 0 is at 3.0 and row 59 is at 0.05.
                int zOffset = h - y; // image rows run top-down, so the top row is the highest point
                worldPoint = worldPoint.add(new OPoint3D(0, 0, zOffset * resolution, false));
                Point2D.Double pp = getPixelPosition(photoImage, inputCRS, worldPoint);
                if (pp == null) {
                    continue;
                }
                // The (int) cast truncates the pixel position, so the pixel is picked without
                // interpolation.
                int pixel = photoImageBuffer.getRGB((int) pp.x, (int) pp.y);
                vpImage.setRGB(x, y, pixel);
            }
        }
        return vpImage;
    }

    /**
     * Disable the default constructor.
     */
    private MobileMapping() {
    } 
}
