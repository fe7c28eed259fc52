/*
 * Computes a per-point boolean attribute for building a selection: true for points that pass the
 * class filter, fall inside the section polygon in plan view and lie within a height band centered
 * on the section center. The reader calls prepareFor first, which stores the reader and level that
 * isDefaultBlock and isDefaultTile use to skip whole blocks and tiles whose bounds, transformed to
 * the detector CRS, do not overlap the polygon's bounding box. Points in blocks and tiles that are
 * not skipped each go through getFormulaValue.
 */
package com.torvibex.app.ext.feature_detection.cross_sections;

import com.torvibex.app.ext.feature_detection.detection.PointCloudUtils;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbitx.pointcloud.formula.AttributeFormula;
import com.torvibex.orbitx.pointcloud.model.AttributeValue;
import com.torvibex.orbitx.pointcloud.model.BlockIndex;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointAttribute;
import com.torvibex.orbitx.pointcloud.model.PointCloudReaderMR;
import com.torvibex.orbitx.pointcloud.model.TileIndex;
import com.torvibex.tool.message.Message;

public class CrossSectionFormula extends AttributeFormula {

    /**
     * The attribute has size 1 and a default value of false, meaning the point is not in the
     * section.
     */
    private PointAttribute sectionPointAttribute = new PointAttribute("sectionPt", "Does the point belong to the section?", 1, new AttributeValue(false));
    private SPath sectionPath;
    private OPoint3D sectionCenter;
    private double sectionHeight;
    private SpatialBounds sectionBounds;
    private String detectorCrs, pointCloudCrs;
    private int level;
    private PointCloudReaderMR rdmr;
    private Integer[] classesInclude, classesExclude;

    public CrossSectionFormula(SPath path, OPoint3D point, double height, String iCRS, String oCRS, Integer[] classInclude, Integer[] classExclude) {
        sectionPath = path;
        sectionCenter = point;
        sectionHeight = height;
        // The bounding box of the path vertices is used only for the cheap block and tile overlap
        // tests.
        sectionBounds = new SpatialBounds();
        for (Coordinate c : sectionPath.listCoordinates()) {
            sectionBounds.addCoordinate(c);
        }
        // iCRS is stored as the detector CRS and oCRS as the point cloud CRS; CrossSection passes
        // DETECTOR_CRS and POINTCLOUD_CRS in that order.
        detectorCrs = iCRS;
        pointCloudCrs = oCRS;

        classesInclude = classInclude;
        classesExclude = classExclude;
    }

    @Override
    public AttributeValue getDefaultAttributeValue() {
        return sectionPointAttribute.getDefaultValue();
    }

    @Override
    public void prepareFor(PointCloudReaderMR rdmr, int level) throws Exception {
        // Both fields must be set here before any block or tile test, because those tests read the
        // grids through rdmr at this level.
        this.level = level;
        this.rdmr = rdmr;
        Message.print(CrossSectionsDetector.MODULE, "Loading level " + this.level + ", with " + this.rdmr.getBlockIndexes(this.level).length + " block.");
    }

    @Override
    public boolean isDefaultBlock(BlockIndex idxBlock) throws Exception {
        SpatialBounds blockBounds = rdmr.getLevelBlockGrid(level).getTileBounds(idxBlock.getGridIndex());
        // Block bounds are converted to the detector CRS before the comparison; the overlap test
        // is 2D only, so height is checked per point.
        blockBounds.transformCRS(pointCloudCrs, detectorCrs);
        // check if block bounds overlap the section bounds
        if (!sectionBounds.hasOverlap2D(blockBounds)) return true;
        return false;
    }

    @Override
    public boolean isDefaultTile(BlockIndex blockIndex, TileIndex tileIndex) throws Exception {
        SpatialBounds tileBounds = rdmr.getLevelTileGrid(level).getTileBounds(tileIndex.getGridIndex());
        tileBounds.transformCRS(pointCloudCrs, detectorCrs);
        // check if tile bounds overlap the section bounds
        if (!sectionBounds.hasOverlap2D(tileBounds)) return true;
        return false;
    }

    @Override
    public void getFormulaValue(BlockIndex blockIndex, TileIndex tileIndex, CloudPoint cloudPoint, AttributeValue calculatedValue) throws Exception {

        // The value is reset to false first, so every early return below leaves the point
        // unselected.
        getDefaultAttributeValue().copyTo(calculatedValue);
        if (!PointCloudUtils.usePoint(cloudPoint, classesInclude, classesExclude)) return;
        // Each point is transformed into the detector CRS before the polygon test and the height
        // test.
        Coordinate c = CRSTransform.transformCoordinate(cloudPoint.getCoordinate(), pointCloudCrs, detectorCrs);
        if (!sectionPath.contains(c.getX(), c.getY())) return;
        // Both band limits are inclusive; for a center at z 50 and a height of 4, points from z 48
        // to 52 pass.
        if (c.getZ() < sectionCenter.getZ() - 0.5 * sectionHeight) return;
        if (c.getZ() > sectionCenter.getZ() + 0.5 * sectionHeight) return;
        calculatedValue.setBoolean(true);

    }

    public boolean needsGeometry() {
        return true;
    }

    protected PointAttribute getAttribute() {
        return sectionPointAttribute;
    }

}
