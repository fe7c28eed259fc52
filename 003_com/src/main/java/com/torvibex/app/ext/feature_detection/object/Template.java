/*
 * Holds a voxel model of an object and a pyramid of coarser voxel levels built from it.
 * createTemplate reads one point per dataset object from a file, moves each point into the
 * requested CRS and keeps a has-points flag per voxel. createLevels must run before the level,
 * column and size getters, because it fills levels, levelVoxelSizes, the column lists and usually
 * bounds. The bounds box is built lazily by whichever of createLevels or getCenter runs first, and
 * getSizeXY and getSizeZ read it without building it.
 */
package com.torvibex.app.ext.feature_detection.object;

import com.torvibex.detection.DetectionAttributes;
import com.torvibex.detection.FeatureAttributes;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.dataset.MemoryDataSet;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.tool.Numbers;

import java.util.ArrayList;
import java.util.List;

public class Template {
    /**
     * Base level (index 0), in the order the objects were read from the file.
     */
    private List<Voxel> voxels;

    private double voxelSize;
    /**
     * Null until createLevels or getCenter builds it from the base voxel centers plus a margin of
     * one base voxel size.
     */
    private SpatialBounds bounds;
    /**
     * Coarser levels only: entry i is level i + 1, and levelVoxelSizes holds its edge length at
     * the same index.
     */
    private List<List<Voxel>> levels;
    private List<Double> levelVoxelSizes;

    /**
     * number of levels, including original
     */
    private int levelCount;

    /**
     * Parallel lists with one entry per Z slab of the last level: the slab box and the largest 2D
     * distance between its point-holding voxels.
     */
    List<SpatialBounds> columnBounds;
    List<Double> columnRadii;


    public Template(List<Voxel> voxels, double voxelSize) {
        this.voxels = voxels;
        this.voxelSize = voxelSize;
        this.levelCount = 1;
    }

    /**
     * Returns null when the path is empty, the file yields no models, or no voxel size can be
     * read. A load exception is swallowed and also ends in null.
     */
    protected static Template createTemplate(String path, String crs) {
        // Null or empty path ends here, before any file access.
        if (path == null || path.isEmpty()) {
            return null;
        }

        String fileCRS = null;
        // If the CRS lookup fails, fileCRS stays null and is still passed to the coordinate
        // transform below.
        try {
            fileCRS = DataSetCRS.getResourceCRS(path);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        MemoryDataSet ds = null;
        // A load failure is swallowed and leaves ds null, which the check below turns into a null
        // result.
        try {
            ds = MemoryDataSet.loadFile(path);
        } catch (Exception ex) {
        }


        Model[] models;
        if (ds == null || (models = ds.getModels())== null || models.length == 0) {
            return null;
        }

        double voxelSizeTemp = -1.0;
        List<Voxel> voxels = new ArrayList<>();
        for (Model model : models) {
            List<SpatialInformationObject> objects = model.listObjects();
            for (int i = 0; i < objects.size(); i++) {
                SpatialInformationObject spo = objects.get(i);
                // Only the first readable voxel size is kept; once set, later objects do not read
                // the attribute again.
                if (voxelSizeTemp < 0) {
                    Object objTemp = null;
                    if ((objTemp = spo.getAttribute(model.getDefinition(), "Attributes",
                            DetectionAttributes.getFD(FeatureAttributes.VOXEL_SIZE)))
                            != null) {
                        try {
                            voxelSizeTemp = Numbers.getDouble(objTemp.toString());
                        } catch (Exception ex) {
                        }
                    }
                }

                // An object without the has-points attribute counts as holding points.
                boolean hasPoints = true;
                Object objTemp = null;
                if ((objTemp = spo.getAttribute(model.getDefinition(), "Attributes",
                        DetectionAttributes.getFD(FeatureAttributes.VOXEL_HAS_POINTS))) != null) {
                    hasPoints = Numbers.getBoolean(objTemp.toString(), true);
                }

                // Each object is taken as a point, and its first coordinate becomes the voxel
                // center.
                SpatialPoint sPoint = (SpatialPoint) spo.getSpatialObject();
                Coord3dDouble coord = (Coord3dDouble) sPoint.listCoordinates()[0];
                coord = CRSTransform.transformCoordinate(coord, fileCRS, crs);

                // Each voxel gets the voxel size known when its object is read.
                Voxel voxel = new Voxel(coord, hasPoints, voxelSizeTemp);
                voxels.add(voxel);
            }
        }

        // Voxels were gathered, but without a voxel size no template is built.
        if (voxelSizeTemp < 0) {
            return null;
        }
        Template template = new Template(voxels, voxelSizeTemp);
        return template;
    }

    /**
     * Creates coarser levels above the main voxel array;
     * the voxel size grows by the base voxel size in each level.
     * Also builds the column bounds and radii from the last level.
     *
     * @param sizeZ upper limit for the voxel size of a level
     */
    protected void createLevels(double sizeZ) {
        // Each call starts new level lists, so calling again rebuilds the levels from the base
        // voxels.
        levels = new ArrayList<>();
        levelVoxelSizes = new ArrayList<>();
        if (bounds == null) {
            bounds = new SpatialBounds();
            for (Voxel voxel : voxels) {
                bounds.addCoordinate(voxel.getCenter());
            }
            bounds.extendMargin(voxelSize, true);
        }

        List<Voxel> prvVoxels = voxels;
        // Level k has edge (k + 1) times the base size and is kept only while that stays below
        // sizeZ; with base 0.1 and sizeZ 0.35, levels of 0.2 and 0.3 are made and levelCount ends
        // at 3.
        while ((levelCount + 1) * voxelSize < sizeZ) {
            double voxelSize = (levelCount + 1) * this.voxelSize;
            List<Voxel> thisVoxels = new ArrayList<>();

            // The bounding box is tiled from its minimum corner in cubes of the level size; the
            // last cube on each axis may reach past the maximum.
            for (double x = bounds.getMinX(); x < bounds.getMaxX(); x += voxelSize) {
                for (double y = bounds.getMinY(); y < bounds.getMaxY(); y += voxelSize) {
                    for (double z = bounds.getMinZ(); z < bounds.getMaxZ(); z += voxelSize) {
                        SpatialBounds sb = SpatialBounds.fromXYZ(x, y, z, x + voxelSize, y + voxelSize,
                                z + voxelSize);
                        boolean hasPointsFound = false;
                        boolean hasEmptyFound = false;
                        // A lower voxel belongs to a cube when its center lies inside it; one
                        // point-holding voxel is enough to mark the cube, so the scan stops there.
                        for (Voxel voxel : prvVoxels) {
                            if (!sb.contains3D(voxel.getCenter())) {
                                continue;
                            }
                            if (voxel.hasPoints()) {
                                hasPointsFound = true;
                                break;
                            }

                            hasEmptyFound = true;
                        }
                        // A cube with points wins over an empty one, and a cube that no lower
                        // voxel falls into is not added at all.
                        if (hasPointsFound) {
                            thisVoxels.add(new Voxel(sb, true));
                        } else {
                            if (hasEmptyFound) {
                                thisVoxels.add(new Voxel(sb, false));
                            }
                        }
                    }
                }
            }
            levels.add(thisVoxels);
            levelVoxelSizes.add(voxelSize);
            // The next coarser level is built from this one, not from the base voxels.
            prvVoxels = thisVoxels;
            levelCount++;
        }
        Utils.print(true,"**** number of template levels created = " + levelCount);

        // create column templates

        double voxelSizeLast = levelVoxelSizes.get(levelVoxelSizes.size() - 1);
        // This reads the last created level, so sizeZ must exceed twice the base voxel size;
        // otherwise no level exists and the list access fails.
        List<Voxel> lastLevel = levels.get(levels.size() - 1);

        columnBounds = new ArrayList<>();
        columnRadii = new ArrayList<>();

        // XY extent of the last level's voxel centers, widened by half a voxel so that it covers
        // the full cubes.
        SpatialBounds centerBounds = new SpatialBounds();
        for (Voxel voxel : lastLevel) {
            centerBounds.addXY(voxel.getCenter().getX(), voxel.getCenter().getY());
        }

        centerBounds.extendMargin(voxelSizeLast * 0.5, false);
        // The column is square in XY, with a side equal to the larger of the two extents.
        double columnSize = centerBounds.getSizeX();
        if (centerBounds.getSizeY() > centerBounds.getSizeX()) {
            columnSize = centerBounds.getSizeY();
        }

        Coord2dDouble columnCenter = centerBounds.getCenter2D();
        // The model is cut into Z slabs one last-level voxel tall, starting at the box minimum Z
        // and running while the slab start is at most the maximum Z.
        for (double z = bounds.getMinZ(); z <= bounds.getMaxZ(); z += voxelSizeLast) {
            SpatialBounds columnB = SpatialBounds.fromCoordinate(new Coord3dDouble(columnCenter.getX(),
                    columnCenter.getY(), z + voxelSizeLast * 0.5), columnSize * 0.5, columnSize * 0.5,
                    voxelSizeLast * 0.5);

            List<Voxel> voxelsInColumn = new ArrayList<>();
            for (Voxel voxel : lastLevel) {
                // Only point-holding voxels count toward a slab's radius.
                if (voxel.hasPoints() && columnB.contains3D(voxel.getCenter())) {
                    voxelsInColumn.add(voxel);
                }
            }

            // A slab with fewer than two such voxels gets radius 0; columnRadii and columnBounds
            // grow together, so index c refers to the same slab in both.
            double radius = Utils.getRadius2DVoxels(voxelsInColumn);
            columnRadii.add(radius);
            columnBounds.add(columnB);
        }


    }

    protected int getLevelsCount() {
        // The count includes the base level, so after createLevels it equals levelCount.
        return levels.size() + 1;
    }

    protected List<Voxel> getLevel(int levelIndex) {
        // Index 0 is the base voxel list; index k reads levels entry k - 1.
        if (levelIndex == 0) {
            return voxels;
        }
        return levels.get(levelIndex - 1);
    }

    protected List<Voxel> getLastLevel() {
        return levels.get(levels.size() - 1);
    }

    protected double getLastLevelVoxelSize() {
        return levelVoxelSizes.get(levelVoxelSizes.size() - 1);
    }

    protected double getLevelVoxelSize(int idx) {
        if (idx == 0) {
            return voxelSize;
        }
        return levelVoxelSizes.get(idx - 1);
    }

    protected Coord3dDouble getCenter() {
        // This builds bounds in the same way createLevels does, so both methods work from the same
        // box, whichever runs first.
        if (bounds == null) {
            bounds = new SpatialBounds();
            for (Voxel voxel : voxels) {
                bounds.addCoordinate(voxel.getCenter());
            }
            bounds.extendMargin(voxelSize, true);
        }
        return bounds.getCenter3D();
    }

    /**
     * A cube with a known size and a flag telling whether it holds points (or not).
     * In an upper level, a voxel covers several lower level voxels.
     */
    public static class Voxel {
        /**
         * Used as the voxel's position by the level, move and rotate code.
         */
        private Coord3dDouble center;
        /**
         * determines whether the cube has points of has no points
         */
        private boolean pointFlag;
        private SpatialBounds bounds;
        private double size;

        /**
         * The voxel becomes a cube centered on the coordinate, with half the size on each side.
         */
        public Voxel(Coord3dDouble coordinate, boolean pointFlag, double size) {
            this.center = coordinate;
            this.pointFlag = pointFlag;
            this.bounds = SpatialBounds.fromCoordinate(coordinate, size * 0.5, size * 0.5, size * 0.5);
            this.size = size;
        }

        /**
         * The size is taken from the X extent of the box; the Y and Z extents are not read.
         */
        public Voxel(SpatialBounds sb, boolean hasPoints) {
            this.center = sb.getCenter3D();
            this.pointFlag = hasPoints;
            this.bounds = sb;
            this.size = sb.getSizeX();
        }

        protected Coord3dDouble getCenter() {
            return center;
        }

        /**
         * Keeps the flag and size and builds a new cube at the given center, so moved and rotated
         * copies stay the same size.
         */
        protected Voxel copyTo(Coord3dDouble coordinator) {
            return new Voxel(coordinator, pointFlag, size);
        }

        protected boolean hasPoints() {
            return pointFlag;
        }

        protected boolean contains(Coord3dDouble coord) {
            return bounds.contains3D(coord);
        }

    }

    protected double getSizeXY() {
        // Returns the larger of the X and Y extents; bounds must already exist, so createLevels or
        // getCenter has to run first.
        if (bounds.getSizeX() > bounds.getSizeY()) {
            return bounds.getSizeX();
        }
        return bounds.getSizeY();
    }

    protected double getSizeZ() {
        return bounds.getSizeZ();
    }

}
