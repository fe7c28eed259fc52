/*
 * Holds the tuning values of the rooftop detector, which Detector and Grid2D read directly from
 * the fields. It publishes them as property definitions and updates them from a key-value map
 * under the ParamsDefinition keys. reset, which the constructor calls, restores the defaults.
 */
package com.torvibex.app.ext.feature_detection.rooftops;

import com.torvibex.app.ext.feature_detection.detection.Parameters;
import com.torvibex.detection.DetectionPropertyDefinition;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Params implements Parameters {

    /**
     * The constructor's call to reset overwrites these initial values; _fitRectangle gets its
     * default of true only from reset.
     */
    protected double _gridCellSize = 0.5;
    protected double _zDistBelowUserCoord = 1.0;

    protected double _clusterDist = 0.5;
    protected int _clusterN = 3;

    protected double _pathStep = 1.0;
    protected boolean _fitRectangle;

    public Params() {
        reset();
    }

    @Override
    public DetectionPropertyDefinition[] getDetectionPropertyListMeasureFunction() {
        List<DetectionPropertyDefinition> defList = new ArrayList<DetectionPropertyDefinition>();
        String cat = "semi_automated";
        String subCat = "algorithm";
        // Each definition carries the current value as its default, with metres for the distances
        // and a count for the cluster size.
        defList.add(new DetectionPropertyDefinition(cat, subCat, ParamsDefinition.GRID_CELL_SIZE,
                "7", _gridCellSize, "m", true));
        defList.add(new DetectionPropertyDefinition(cat, subCat, ParamsDefinition.Z_DIST_BELOW,
                "7", _zDistBelowUserCoord, "m", true));
        defList.add(new DetectionPropertyDefinition(cat, subCat, ParamsDefinition.CLUSTER_DIST,
                "7", _clusterDist, "m", true));
        defList.add(new DetectionPropertyDefinition(cat, subCat, ParamsDefinition.CLUSTER_N,
                "4", _clusterN, "#", true));

        defList.add(new DetectionPropertyDefinition(cat, subCat, ParamsDefinition.PATH_STEP,
                "7", _pathStep, "m", true));
        subCat = "output";
        defList.add(new DetectionPropertyDefinition(cat, subCat, ParamsDefinition.FIT_RECTANGLE,
                "1", _fitRectangle, null, true));

        return defList.toArray(new DetectionPropertyDefinition[defList.size()]);
    }

    @Override
    public DetectionPropertyDefinition[] getDetectionPropertyList() {
        return null;
    }


    @Override
    public void setDetectionParameters(Map<String, Object> params) {
        // Every received entry is logged before any parsing.
        for(String key : params.keySet())
            Message.print(RooftopDetector.MODULE, "Received Parameters: "+key+"  > "+params.get(key).toString());

        // Each value is parsed in its own try. A missing key makes toString throw, which is
        // caught, so that value keeps its previous setting while the others still apply. The
        // integer and boolean parsers are also passed the current value as a fallback.
        try { _gridCellSize  = Numbers.getDouble(params.get(ParamsDefinition.GRID_CELL_SIZE).toString()); } catch (Exception e) { }
        try { _zDistBelowUserCoord = Numbers.getDouble(params.get(ParamsDefinition.Z_DIST_BELOW).toString()); } catch (Exception e) { }
        try { _clusterDist = Numbers.getDouble(params.get(ParamsDefinition.CLUSTER_DIST).toString()); } catch (Exception e) { }
        try { _clusterN = Numbers.getInteger(params.get(ParamsDefinition.CLUSTER_N).toString(), _clusterN); } catch (Exception e) { }

        try { _pathStep = Numbers.getDouble(params.get(ParamsDefinition.PATH_STEP).toString()); } catch (Exception e) { }
        try { _fitRectangle = Numbers.getBoolean(params.get(ParamsDefinition.FIT_RECTANGLE).toString(), _fitRectangle); } catch (Exception e) { }

    }


    @Override
    public void reset() {
        // These defaults match the field initialisers, apart from _fitRectangle, which starts as
        // true.
        this._gridCellSize = 0.5;
        this._zDistBelowUserCoord = 1;

        this._clusterDist = 0.5;
        this._clusterN = 3;

        this._pathStep = 1;
        this._fitRectangle = true;
    }

}
