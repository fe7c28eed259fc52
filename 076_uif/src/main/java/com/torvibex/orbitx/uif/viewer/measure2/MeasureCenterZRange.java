/*
 * Computes the vertical (Z) extent of visible point clouds around a fixed center point and exposes
 * it as Z-min, Z-max and their difference for the measure info panel. setCenterZRange recomputes
 * and caches the three values, addInfoProperty formats them and the getters return them. All of
 * these do nothing or return null unless setCalculating(true) was called. The static helpers load
 * a point-cloud Z-range provider by class name and merge the ranges it returns per resource into
 * one overall range, either around an XY point, over an area path, or for a given list of
 * resources.
 */
package com.torvibex.orbitx.uif.viewer.measure2;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.geom.Range;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.tool.spatial.ZRangeProvider;
import com.torvibex.orbitx.uif.datasetlist.DataSetItem;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.util.ResourceUtils;
import com.torvibex.orbitx.uif.util.unit.UnitManager;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.orbitx.uif.viewer.measure2.info.InfoProperty;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import java.util.ArrayList;

/**
 * Measure Center Z-Range
 */

public class MeasureCenterZRange {

    /** measure manager */
    private MeasureManager measureManager;

    /** calculating ? */
    private boolean calculating;

    /** half box size m */
    private double boxSize;

    /** attribute formula: z-range = z-max - z-min */
    private Double attributeFormulaRange;

    /** attribute formula: z-min */
    private Double attributeFormulaMin;

    /** attribute formula: z-max */
    private Double attributeFormulaMax;


    /**
     * Creates a new instance.
     *
     * @param measureManager manager
     */
    public MeasureCenterZRange(MeasureManager measureManager) {
        this.measureManager = measureManager;
        this.calculating = false;
        // Stored as a half size, so this default matches setBoxSize(1.0).
        this.boxSize = 0.5;
    }

    /**
     * Active calculating ?
     *
     * @param calculating
     */
    public void setCalculating(boolean calculating) {
        // Turning calculating off does not clear the cached values; the getters and
        // addInfoProperty only hide them until it is turned on again.
        this.calculating = calculating;
    }

    /**
     * Sets box size m.
     *
     * @param boxSize box size m
     */
    public void setBoxSize(double boxSize) {
        // The stored half is what the static queries receive as their box argument, so
        // setBoxSize(2.0) passes 1.0.
        this.boxSize = boxSize * 0.5;
    }

    /**
     * Sets center Z-range.
     *
     * @param centerfixed center fixed
     */
    public void setCenterZRange(CRSCoordinate centerfixed) {
        // The three results are cleared before any check, so a null center, calculating switched
        // off, a missing measurement or an empty Z-range all leave them null rather than stale.
        this.attributeFormulaRange = null;
        this.attributeFormulaMin = null;
        this.attributeFormulaMax = null;

        if (centerfixed == null) {
            return;
        }

        if (!this.calculating) {
            return;
        }

        // Only the last viewer measurement's viewer supplies the CRS and the view projection used
        // for the lookup.
        ViewerMeasurement firstvm = this.measureManager.getLastViewerMeasurement();
        if (firstvm == null) {
            return;
        }

        //  CRS viewer
        MapViewer viewer = firstvm.getViewer();
        ViewProjection viewp = viewer.getViewComponent().getDisplayViewProjection();

        //  center fixed map2d
        Coordinate centerfixedmap = centerfixed.transformTo(viewer.getViewCRS()).getCoordinate();
        // The center is first transformed into the viewer's CRS and then turned into a point whose
        // X and Y are queried; the Z-range call itself is given the display projection's CRS.
        OPoint3D centerfixedmap2d = OPoint3D.fromCoordinate(centerfixedmap, true);

        //  Z-range of center
        Range zrange = getZRangeXY(this.measureManager.getDataSetList(), viewp.getCRS(), centerfixedmap2d, this.boxSize);
        // Results are stored only for a non-null, valid range; for example min 12.0 and max 15.5
        // give a range of 3.5.
        if ((zrange != null) && zrange.isValid()) {
            double max = zrange.getMax();
            double min = zrange.getMin();

            this.attributeFormulaRange = new Double(max - min);
            this.attributeFormulaMin = min;
            this.attributeFormulaMax = max;
        }
    }

    /**
     * Adds info properties.
     *
     * @param properties properties (out)
     * @param build give up calculating build
     */
    public void addInfoProperty(ArrayList<InfoProperty> properties, boolean build) {
        // Nothing is added while calculating is off, so the panel then shows no center Z rows.
        if (!this.calculating) {
            return;
        }

        // In build mode only three rows that carry a label and no value are added, in the same
        // order as the value rows below.
        if (build) {
            properties.add(InfoProperty.createEmpty(
                    Settings.getLanguage("ext_panorama.measure.control.panel.label.center_z_range", "Center Z-range")));
            properties.add(InfoProperty.createEmpty(
                    Settings.getLanguage("ext_panorama.measure.control.panel.label.center_z_min", "Center Z-min")));
            properties.add(InfoProperty.createEmpty(
                    Settings.getLanguage("ext_panorama.measure.control.panel.label.center_z_max", "Center Z-max")));

            return;
        }

        // Each value defaults to a dash and is replaced by its unit-formatted text with precision
        // 3 only when a result exists.
        String zrange = " - ";
        String zmin = " - ";
        String zmax = " - ";

        if (this.attributeFormulaRange != null) {
            zrange = this.measureManager.getUnitValue1(this.attributeFormulaRange, 3, false);
        }

        if (this.attributeFormulaMin != null) {
            zmin = this.measureManager.getUnitValue1(this.attributeFormulaMin, 3, false);
        }

        if (this.attributeFormulaMax != null) {
            zmax = this.measureManager.getUnitValue1(this.attributeFormulaMax, 3, false);
        }

        // All three rows carry the suffix of the manager's current display unit, even when the
        // value is a dash.
        properties.add(new InfoProperty("centerZRange",
                Settings.getLanguage("ext_panorama.measure.control.panel.label.center_z_range", "Center Z-range"), zrange, UnitManager.getSuffixUnit(this.measureManager.getDisplayUnit())));

        properties.add(new InfoProperty("centerZMin",
                Settings.getLanguage("ext_panorama.measure.control.panel.label.center_z_min", "Center Z-min"), zmin, UnitManager.getSuffixUnit(this.measureManager.getDisplayUnit())));

        properties.add(new InfoProperty("centerZMax",
                Settings.getLanguage("ext_panorama.measure.control.panel.label.center_z_max", "Center Z-max"), zmax, UnitManager.getSuffixUnit(this.measureManager.getDisplayUnit())));
    }

    /**
     * Gets attribute formula: z-range = z-max - z-min.
     *
     * @return z-range
     */
    public Double getAttributeFormulaRange() {
        // Returns null while calculating is off, even if a value is cached; the min and max
        // getters behave the same way.
        if (!this.calculating) {
            return null;
        }

        return this.attributeFormulaRange;
    }

    /**
     * Gets attribute formula: z-min.
     *
     * @return z-min
     */
    public Double getAttributeFormulaMin() {
        if (!this.calculating) {
            return null;
        }

        return this.attributeFormulaMin;
    }

    /**
     * Gets attribute formula: z-max.
     *
     * @return z-max
     */
    public Double getAttributeFormulaMax() {
        if (!this.calculating) {
            return null;
        }

        return this.attributeFormulaMax;
    }


    /**
     * Gets (only visible pointclouds) Z-range with center X,Y.
     *
     * @param datasets dataset list
     * @param crs map2d fixed
     * @param map2d map2d fixed
     * @param box box size
     * @return z-range or null
     */
    public static Range getZRangeXY(DataSetList datasets, String crs, OPoint3D map2d, double box) {
        // A null or empty dataset list or a null point ends the query with null before the
        // provider is loaded.
        try {
            if (datasets == null) {
                return null;
            }
            else {
                if (datasets.size() == 0) {
                    return null;
                }
            }

            if (map2d == null) {
                return null;
            }


            // The provider is created by reflection from a class name, so a missing class or a
            // failed instantiation throws and is caught below, which returns null.
            ZRangeProvider orbisZRangeProvider = (ZRangeProvider) Class.forName("com.torvibex.orbitx.pointcloud.util.SpatialTools").newInstance();
            if (orbisZRangeProvider == null) {
                return null;
            }


            //  min&max for pointclouds
            Double min = null;
            // Both bounds start as null so that the first valid range sets them; if either is
            // still null at the end, no point cloud returned a valid range.
            Double max = null;


            for (int ids = 0; ids < datasets.size(); ids++) {
                DataSetItem did = datasets.get(ids);

                // Hidden items are skipped; for each visible item, every point-cloud dataset that
                // ResourceUtils gathers from it is queried by its dataset name.
                if (!did.isVisible()) {
                    continue;
                }

                //  I_DataSet
                I_DataSet dataset = did.getDataSet();
                ArrayList<I_DataSet> pointclouds = new ArrayList<I_DataSet>();
                ResourceUtils.getPointCloudDataSets(pointclouds, dataset);

                //  pointclouds of dataset
                for (int pc = 0; pc < pointclouds.size(); pc++) {
                    I_DataSet pointcloud = pointclouds.get(pc);
                    String resource = pointcloud.getDataSetName();

                    //  z-range
                    Range range = orbisZRangeProvider.getBoxZRangeXYDesktop(resource, crs, map2d.getX(), map2d.getY(), box);
                    // Null and invalid ranges are ignored rather than failing the whole query.
                    if (range == null) {
                        continue;
                    }

                    if (!range.isValid()) {
                        continue;
                    }

                    //  calc z
                    double ilmin = range.getMin();
                    // The merged range keeps the lowest min and the highest max seen; for example,
                    // ranges 2..5 and 1..4 merge to 1..5.
                    if (min == null) {
                        min = ilmin;
                    }
                    else {
                        if (min > ilmin) {
                            min = ilmin;
                        }
                    }

                    double ilmax = range.getMax();
                    if (max == null) {
                        max = ilmax;
                    }
                    else {
                        if (max < ilmax) {
                            max = ilmax;
                        }
                    }
                }
            }

            if (min == null || max == null) {
                return null;
            }

            return Range.create(min, max);
        }
        catch (Exception e) {
            // Any exception, including one from the reflective load, is logged and turns into a
            // null result.
            Message.printError("MeasureCenterZRange",
                    e, "Error while get Z-range with XY.");
            return null;
        }
    }

    /**
     * Gets z-range of pointcloud with area.
     *
     * @param datasets dataset list
     * @param viewp view projection
     * @param path path
     * @return z-range or null
     */
    public static Range getZRangeArea(DataSetList datasets, ViewProjection viewp, SPath path) {
        try {
            if (datasets == null) {
                return null;
            }
            else {
                if (datasets.size() == 0) {
                    return null;
                }
            }

            // Unlike the XY query, this one ends early on a null area path rather than a null
            // point.
            if (path == null) {
                return null;
            }


            ZRangeProvider orbisZRangeProvider = (ZRangeProvider) Class.forName("com.torvibex.orbitx.pointcloud.util.SpatialTools").newInstance();
            if (orbisZRangeProvider == null) {
                return null;
            }


            //  min&max for pointclouds
            Double min = null;
            Double max = null;


            for (int i = 0; i < datasets.size(); i++) {
                DataSetItem di = datasets.get(i);

                if (!di.isVisible()) {
                    continue;
                }

                I_DataSet dataset = di.getDataSet();
                // Here the visible item's dataset must itself be a point cloud; it is not expanded
                // into child point clouds, and the item's name is passed to the area query.
                if (!ResourceUtils.isPointCloudDataSet(dataset)) {
                    continue;
                }

                Range range = orbisZRangeProvider.getBoxZRangeAreaDesktop(di.getDataSetName(), viewp.getCRS(), path);
                if (range == null) {
                    continue;
                }

                if (!range.isValid()) {
                    continue;
                }

                // Merged the same way as in getZRangeXY: lowest min, highest max.
                double ilmin = range.getMin();
                if (min == null) {
                    min = ilmin;
                }
                else {
                    if (min > ilmin) {
                        min = ilmin;
                    }
                }

                double ilmax = range.getMax();
                if (max == null) {
                    max = ilmax;
                }
                else {
                    if (max < ilmax) {
                        max = ilmax;
                    }
                }
            }

            if (min == null || max == null) {
                return null;
            }

            return Range.create(min, max);
        }
        catch (Exception e) {
            Message.printError("MeasureCenterZRange",
                    e, "Error while get Z-range with area.");
            return null;
        }
    }

    /**
     * Gets Z-range of pointcloud resources with center X,Y.
     *
     * @param resources resources
     * @param viewp view projection
     * @param map2d map2d fixed
     * @param box box size
     * @return z-range or null
     */
    public static Range getZRangeXYWithFiles(String[] resources, ViewProjection viewp, OPoint3D map2d, double box) {
        try {
            // The checks mirror getZRangeXY but apply to the resource array.
            if (resources == null) {
                return null;
            }
            else {
                if (resources.length == 0) {
                    return null;
                }
            }

            if (map2d == null) {
                return null;
            }


            ZRangeProvider orbisZRangeProvider = (ZRangeProvider) Class.forName("com.torvibex.orbitx.pointcloud.util.SpatialTools").newInstance();
            if (orbisZRangeProvider == null) {
                return null;
            }


            //  min&max for pointclouds
            Double min = null;
            Double max = null;


            // Every given resource is queried with no visibility filter, through the provider's
            // non-desktop XY call and the projection's CRS.
            for (int pc = 0; pc < resources.length; pc++) {
                String resource = resources[pc];

                //  z-range
                Range range = orbisZRangeProvider.getBoxZRangeXY(resource, viewp.getCRS(), map2d.getX(), map2d.getY(), box);
                if (range == null) {
                    continue;
                }

                if (!range.isValid()) {
                    continue;
                }

                //  calc z
                double ilmin = range.getMin();
                if (min == null) {
                    min = ilmin;
                }
                else {
                    if (min > ilmin) {
                        min = ilmin;
                    }
                }

                double ilmax = range.getMax();
                if (max == null) {
                    max = ilmax;
                }
                else {
                    if (max < ilmax) {
                        max = ilmax;
                    }
                }
            }

            // Null when no resource gave a valid range.
            if (min == null || max == null) {
                return null;
            }

            return Range.create(min, max);
        }
        catch (Exception e) {
            Message.printError("MeasureCenterZRange",
                    e, "Error while get Z-range with XY.");
            return null;
        }
    }
}
