package com.torvibex.app.ext.feature_detection.pointcloud_from_segmentation2D;

import com.torvibex.app.ext.feature_detection.math_tools.Outline2D;
import com.torvibex.app.ext.feature_detection.mobile.MobileMapping;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.filter.ext.StaticFilter;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.photo.photo.PhotoProjection;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.tool.progress.ProgressMonitor;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Utility methods of the point cloud selection from 2D segmentation.
 */
public class Utils {

    /**
     * Pixel position of a world point in a photo, or null when it is not in the photo.
     */
    protected static Point2D.Double getPixelPosition(PhotoProjection projection, String crs, OPoint3D point) {
        return MobileMapping.getPixelPosition(projection, crs, point);
    }

    /**
     * Ground (2D) outline of the coordinates.
     * @param coordinates The coordinates of the cluster.
     * @param step Tolerance of the outline.
     * @param monitor Progress monitor (may be null).
     * @return The outline.
     */
    protected static SPath createOutline(List<Coord3dDouble> coordinates, double step, ProgressMonitor monitor) {
        List<Coord2dDouble> points = new ArrayList<>(coordinates.size());
        for (Coord3dDouble c : coordinates) {
            points.add(new Coord2dDouble(c.getX(), c.getY()));
        }
        return Outline2D.getOutline(points, step, monitor);
    }

    /**
     * 3D outline: the ground outline placed at the bottom of the bounding box of the cluster.
     */
    protected static SPath create3DOutline(SPath groundOutline, SpatialBounds bbox) {
        Coordinate[] cs = groundOutline.listCoordinates();
        Coord3dDouble[] out = new Coord3dDouble[cs.length];
        for (int i = 0; i < cs.length; i++) {
            out[i] = new Coord3dDouble(cs[i].getX(), cs[i].getY(), bbox.getMinZ());
        }
        return SPath.fromPart(SPart.fromCoordinates(out, true));
    }

    /**
     * Rearranges row-ordered samples into a [y][x] array.
     */
    protected static int[][] convert2D(int[] samples, int height, int width) {
        int[][] result = new int[height][width];
        for (int y = 0; y < height; y++) {
            System.arraycopy(samples, y * width, result[y], 0, width);
        }
        return result;
    }

    /**
     * Moves the coordinate by the given direction vector.
     */
    protected static Coord3dDouble moveCoordinate(Coord3dDouble coordinate, OPoint3D direction) {
        return new Coord3dDouble(coordinate.getX() + direction.getX(), coordinate.getY() + direction.getY(),
                coordinate.getZ() + direction.getZ());
    }

    /**
     * 2D footprint of the projection lines: the projection origin and the points of each line at
     * the horizontal distance maxDistance from it, in the order of the lines.
     */
    protected static SPath getPath2D(OLine3D[] lines, double maxDistance) {
        List<Coord2dDouble> cs = new ArrayList<>();
        OPoint3D origin = lines[0].getPoint0();
        cs.add(new Coord2dDouble(origin.getX(), origin.getY()));
        for (OLine3D line : lines) {
            double dx = line.getPoint1().getX() - line.getPoint0().getX();
            double dy = line.getPoint1().getY() - line.getPoint0().getY();
            double d = Math.hypot(dx, dy);
            if (d == 0) {
                continue;
            }
            cs.add(new Coord2dDouble(line.getPoint0().getX() + dx / d * maxDistance,
                    line.getPoint0().getY() + dy / d * maxDistance));
        }
        return SPath.fromPart(SPart.fromCoordinates(cs.toArray(new Coord2dDouble[0]), true));
    }

    /**
     * Projection of the photo with the given name in the mobile mapping project.
     * @param projectPath Path of the mobile mapping project.
     * @param name Photo name (ID).
     * @return The projection, or null when no photo has that name.
     */
    protected static PhotoProjection getPhotoByName(String projectPath, String name) throws Exception {
        Project project = MobileMapping.openProject(projectPath);
        for (I_DataSet set : new I_DataSet[]{MobileMapping.getPlanarPhotoDataSet(project),
                MobileMapping.getPanoramaPhotoDataSet(project)}) {
            if (set == null) {
                continue;
            }
            for (ObjectWrapper ow : ObjectWrapper.create(set.getOrbitClient(), set.filterObjects(new StaticFilter(true)))) {
                if (name.equals(MobileMapping.getPhotoId(project, ow))) {
                    return MobileMapping.getPhotoProjection(project, ow);
                }
            }
        }
        return null;
    }
}
