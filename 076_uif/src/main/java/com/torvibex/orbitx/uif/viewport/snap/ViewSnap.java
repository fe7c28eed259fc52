package com.torvibex.orbitx.uif.viewport.snap;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.dataset.DataSetUnit;
import com.torvibex.orbit.core.dataset.StandardGroup;
import com.torvibex.orbit.core.render.layer.CoordinateLayer;
import com.torvibex.orbit.core.render.layer.LayerList;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.dataset.operation.FindClosestCoordinateOperation;
import com.torvibex.orbit.system.dataset.operation.FindClosestCoordinateResult;
import com.torvibex.orbitx.uif.datasetlist.DataSetItem;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.datasetlist.DataSetListItem;
import com.torvibex.orbitx.uif.selection.ObjectList;
import com.torvibex.orbitx.uif.util.ResourceUtils;
import com.torvibex.orbitx.uif.viewport.SnapManager;
import com.torvibex.orbitx.uif.viewport.SnapPreferences;
import com.torvibex.tool.message.Message;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

import javax.swing.JComponent;

/**
 * {@link ViewSnap} provides viewport snapping provider. This snap manager provides
 * snap to visible objects (dataset, selected dataset, selection, selection dataset).
 *
 */
public final class ViewSnap implements SnapManager.Provider {

    /**
     * The snap is done on all visible datasets
     */
    public static final int VISIBLE_DATASETS = 0;
    /**
     * The snap is done on the selected dataset (one dataset only)
     */
    public static final int SELECTED_DATASET = 1;
    /**
     * The snap is done on all datasets
     */
    public static final int ALL_DATASETS = 2;
    /**
     * The snap is done on selected objects only (edited objects)
     */
    public static final int SELECTED_OBJECTS = 3;

    private SnapManager snapManager;

    private DataSetList dataSetList;
    private ObjectList objectList;
    private int mode;
    private boolean visiblePoints;
    private ViewSnapPanel configPanel;

    /**
     * Create the view snapping provider

     * @param snapManager Snap manager
     * @param dataSetList DataSet list to use
     * @param objectList Object list to use
     */
    public ViewSnap(SnapManager snapManager, DataSetList dataSetList, ObjectList objectList) {
        if(snapManager == null) {
            throw new IllegalArgumentException("ViewSnap : Snap manager is null");
        }
        this.snapManager = snapManager;
        this.dataSetList = dataSetList;
        this.objectList = objectList;
        // This is the fallback mode if loading the preferences fails. In that case visiblePoints
        // keeps its default of false.
        this.mode = VISIBLE_DATASETS;
        this.loadPreferences();
    }

    /**
     * Get the snap mode
     * @return Mode
     */
    public final int getMode() {
        return mode;
    }

    /**
     * Set the snap mode
     * @param mode Mode
     */
    public final void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Check if the visible points are highlighted
     * @return True if the visible points are highlighted
     */
    public final boolean getVisiblePoints() {
        return visiblePoints;
    }

    /**
     * Set if the visible points  are highlighted
     * @param visiblePoints True when the visible points are highlighted
     */
    public final void setVisiblePoints(boolean visiblePoints) {
        this.visiblePoints = visiblePoints;
    }

    /**
     * Check if a DataSet is a snap candidate
     *
     * @param dataSet DataSet to test for snap
     * @return True if the DataSet is a snap candidate
     */
    private static boolean isSnapCandidate(I_DataSet dataSet) {
        // If the check throws, the dataset is left out of snapping rather than aborting the whole
        // snap.
        try {
            return !ResourceUtils.isPointCloudDataSet(dataSet);
        } catch(Exception e) {
            Message.printError("ViewSnap", e, "Error while checking snap");
            return false;
        }
    }

    /**
     * Filter snap DataSet and remove the none candidates
     *
     * @param dataSets DataSets to test
     * @return Filtered datasets
     */
    private static I_DataSet[] filterSnapDataSets(I_DataSet[] dataSets) {
        //The DataSets must not be point clouds.
        ArrayList<I_DataSet> snapDataSets = new ArrayList<I_DataSet>(dataSets.length);
        for(I_DataSet dataSet : dataSets) {
            if(isSnapCandidate(dataSet))
                snapDataSets.add(dataSet);
        }
        // The result may be empty, for example when every input is a point cloud.
        return snapDataSets.toArray(new I_DataSet[0]);
    }

    /**
     * Get the list of snap sources
     * @return DataSets or object lists to snap to, depending on the mode
     */
    private Object[] getSnapSources() {
        if(mode == ViewSnap.ALL_DATASETS) {
            if(dataSetList == null) {
                return new I_DataSet[0];
            }
            I_OrbitClient client = dataSetList.getClient();
            I_DataSet[] dataSets = new I_DataSet[client.getDataSetCount()];
            for(int i = 0; i < dataSets.length; i++) {
                dataSets[i] = client.getDataSet(i);
            }
            return filterSnapDataSets(dataSets);
        } else
        if(mode == ViewSnap.SELECTED_DATASET) {
            if(dataSetList == null) {
                return new I_DataSet[0];
            }
            DataSetListItem dataSetItem = dataSetList.getSelected();
            if(dataSetItem == null) {
                return new I_DataSet[0];
            }
            I_DataSet dataSet = dataSetItem.getDataSet();
            if(dataSet == null) {
                return new I_DataSet[0];
            }
            return filterSnapDataSets(new I_DataSet[]{dataSet});
        } else
        if(mode == ViewSnap.VISIBLE_DATASETS) {
            if(dataSetList == null) {
                return new I_DataSet[0];
            }
            ArrayList<I_DataSet> visibleDataSet = new ArrayList<I_DataSet>();
            for(int i = 0; i < dataSetList.size(); i++) {
                DataSetItem dataSetItem = dataSetList.get(i);
                if(dataSetItem != null && dataSetItem.isVisible()) {
                    I_DataSet dataSet = dataSetItem.getDataSet();
                    if(dataSet != null) {
                        visibleDataSet.add(dataSet);
                    }
                }
            }
            return filterSnapDataSets(visibleDataSet.toArray(new I_DataSet[0]));
        } else
        if(mode == ViewSnap.SELECTED_OBJECTS) {
            if(objectList == null) {
                return new ObjectList[0];
            }
            return new ObjectList[]{objectList};
        }
        return new Object[0];
    }

    /**
     * Search the closest point to a given dataset
     *
     * @param dataSet         DataSet to check
     * @param actualPoint     Point to test
     * @param previousPoint   Previous point
     * @param closestPoint    Last closest point
     * @param maximumDistance Maximum distance to search
     * @param preciseDistance This account for Z coordinate
     * @param maximumZ        Maximum Z difference (up and down)
     * @param searchMode      Search mode (0 for vertices, 1 for lines).
     * @return The closest point
     */
    private static Coordinate findClosestCoordinate(Object dataSet, Coordinate actualPoint,
                                                    Coordinate previousPoint, Coordinate closestPoint,
                                                    double maximumDistance, boolean preciseDistance,
                                                    double maximumZ, int searchMode) {
        try {
            FindClosestCoordinateResult findClosestCoordinateResult;
            if(dataSet instanceof I_DataSet[]) {
                I_DataSet[] dataSets = (I_DataSet[])dataSet;
                String[] dataSetNames = new String[dataSets.length];
                for(int i = 0; i < dataSets.length; i++) {
                    dataSetNames[i] = dataSets[i].getDataSetName();
                }
                FindClosestCoordinateOperation operation = new FindClosestCoordinateOperation(dataSetNames, actualPoint, previousPoint, maximumDistance, preciseDistance, maximumZ, searchMode);
                Message.printDebug("ViewSnap", "Checking snap datasets '"+Arrays.toString(dataSetNames)+"'");
                // The whole group is queried through its first dataset, using all the group's
                // names. An empty group throws here, and the catch below returns closestPoint
                // unchanged.
                findClosestCoordinateResult = (FindClosestCoordinateResult)dataSets[0].runOperation(operation);
            } else
            if(dataSet instanceof ObjectList) {
                ObjectList list = (ObjectList)dataSet;
                // A selection has no backing dataset, so it is wrapped in a temporary unit and
                // searched locally.
                DataSetUnit dataSetUnit = list.toDataSetUnit("ObjectList");
                String[] dataSetNames = new String[]{dataSetUnit.getDataSetName()};
                FindClosestCoordinateOperation operation = new FindClosestCoordinateOperation(dataSetNames, actualPoint, previousPoint, maximumDistance, preciseDistance, maximumZ, searchMode);
                Message.printDebug("ViewSnap", "Checking object selection dataset");
                findClosestCoordinateResult = operation.findClosest(dataSetUnit);
            } else {
                throw new RuntimeException("ViewSnap : Invalid dataset '"+dataSet+"'");
            }
            // When there is no hit, the caller's current best point is passed through.
            if (findClosestCoordinateResult == null) {
                return closestPoint;
            }
            Coordinate resultCoordinate = findClosestCoordinateResult.getCoordinate();
            if (resultCoordinate == null) {
                return closestPoint;
            }
            if (closestPoint == null) {
                return resultCoordinate;
            }

            double Dc = (preciseDistance) ? CoordinateUtils.distance3D(resultCoordinate, actualPoint) : CoordinateUtils.distance2D(resultCoordinate, actualPoint);
            double Dp = (preciseDistance) ? CoordinateUtils.distance3D(closestPoint, actualPoint) : CoordinateUtils.distance2D(closestPoint, actualPoint);

            // Both distances use the same metric, 3D or 2D. The comparison is strict, so on a tie
            // the earlier point is kept.
            return (Dc < Dp) ? resultCoordinate : closestPoint;
        } catch(Exception e) {
            // Any failure is logged, and the previous best is kept so the remaining groups can
            // still be searched.
            Message.printError("ViewSnap", e, "Error while finding closer snap point");
        }
        return closestPoint;
    }

    @Override
    public final Coordinate findCloserPoint(Coordinate actualPoint, Coordinate previousPoint, Coordinate closestPoint, boolean preciseDistance) {
        // The incoming closestPoint is returned unchanged so that other providers' results
        // survive.
        if(!snapManager.getManager().getTransformManager().is2DCompatible()) {
            //The snapping is only available in 2D execution mode
            return closestPoint;
        }

        //The tolerance is defined using maximum pixels from the viewport geotransform
        double pixelSize = snapManager.getManager().getTransformManager().toSystemSize(1);
        // For example, a pixel of 0.5 system units with maximumPixels 10 gives a tolerance of 5
        // units.
        double tolerance = pixelSize * snapManager.getPreferences().getMaximumPixels();
        double maxZ = snapManager.getPreferences().getMaximumZ();

        Object[] snapSources = getSnapSources();
        // An empty I_DataSet[] still takes this branch. A plain Object[] from an unknown mode
        // takes the other branch and loops zero times.
        if(snapSources instanceof I_DataSet[]) {
            // Each group is searched with one operation, and the best result is carried from group
            // to group through closestPoint.
            Map groupedDataSets = StandardGroup.splitByDataSetGroup((I_DataSet[])snapSources);
            for(ArrayList<I_DataSet> subDataSets : (Collection<ArrayList<I_DataSet>>)groupedDataSets.values()) {
                if(snapManager.getPreferences().isSnapToVerticesEnabled()) {
                    closestPoint = findClosestCoordinate(subDataSets.toArray(new I_DataSet[0]), actualPoint, previousPoint, closestPoint, tolerance, preciseDistance, maxZ, 0);
                }
            }
            // Vertices take priority. Lines are searched only when no point is known yet, and this
            // includes a non-null closestPoint passed in by the caller.
            if(closestPoint != null) {
                return closestPoint;
            }
            if(snapManager.getPreferences().isSnapToLineEnabled()) {
                for(ArrayList<I_DataSet> subDataSets : (Collection<ArrayList<I_DataSet>>)groupedDataSets.values()) {
                    closestPoint = findClosestCoordinate(subDataSets.toArray(new I_DataSet[0]), actualPoint, previousPoint, closestPoint, tolerance, preciseDistance, maxZ, 1);
                }
            }
        } else {
            // The object lists are searched one by one, with the same vertices-first rule as
            // above.
            for(int i = 0; i < snapSources.length; i++) {
                if(snapManager.getPreferences().isSnapToVerticesEnabled()) {
                    closestPoint = findClosestCoordinate(snapSources[i], actualPoint, previousPoint, closestPoint, tolerance, preciseDistance, maxZ, 0);
                }
            }
            if(closestPoint != null) {
                return closestPoint;
            }
            if(snapManager.getPreferences().isSnapToLineEnabled()) {
                for(int i = 0; i < snapSources.length; i++) {
                    closestPoint = findClosestCoordinate(snapSources[i], actualPoint, previousPoint, closestPoint, tolerance, preciseDistance, maxZ, 1);
                }
            }
        }
        return closestPoint;
    }

    @Override
    public final boolean isCloserPointFinal() {
        //The closest point is never final
        return false;
    }

    @Override
    public final void addSnapLayers(LayerList layerList) {
        // Candidate layers are drawn only when highlighting is enabled.
        if(!visiblePoints) {
            return;
        }
        Color color = Color.gray;
        // Only dataset modes are handled. In SELECTED_OBJECTS the sources are ObjectList, and the
        // I_DataSet cast below would fail on them.
        if(mode == VISIBLE_DATASETS || mode == SELECTED_DATASET || mode == ALL_DATASETS) {
            Object[] snapSources = getSnapSources();
            for(int i = 0; i < snapSources.length; i++) {
                I_DataSet dataSet = (I_DataSet)snapSources[i];
                layerList.add(new CoordinateLayer(dataSet.getDataSetName(), color));
            }
        }
    }


    /**
     * Copies the mode and highlight flag from the stored preferences. Any field not yet read keeps
     * its current value if reading fails.
     */
    private void loadPreferences() {
        try {
            SnapPreferences prefs = this.snapManager.getPreferences();
            this.mode = prefs.getViewSnapMode();
            this.visiblePoints = prefs.getHighlightSnapCandidates();
        } catch(Exception e) {
            Message.printError("ViewSnap", e, "Error while loading preferences");
        }
    }

    @Override
    public final JComponent getConfigurationComponent() {
        // The panel is created once, on first request, and reused afterwards.
        if(configPanel == null) {
            configPanel = new ViewSnapPanel(this);
        }
        return configPanel.getComponent();
    }

    @Override
    public final void initializeConfigurationComponent() {
        if(configPanel != null) {
            configPanel.loadSettings();
        }
        loadPreferences();
    }

    @Override
    public final void applyConfigurationComponent() {
        // The panel must write its choices into mode and visiblePoints before those fields are
        // persisted below.
        if(configPanel != null) {
            configPanel.saveSettings();
        }
        try {
            SnapPreferences prefs = this.snapManager.getPreferences();
            prefs.setViewSnapMode(this.mode);
            prefs.setHighlightSnapCandidates(this.visiblePoints);
            prefs.savePreferences();
        } catch(Exception e) {
            Message.printError("ViewSnap", e, "Error while saving preferences");
        }
    }

}
