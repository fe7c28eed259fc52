/*
 * Holds the state behind a volume calculation panel and links it to the viewer's measuring tools
 * and its 3D views. A caller fills the point cloud and DEM option lists from the workspace, then
 * picks options by id. It can also start a measure mode so the user draws a fence or picks a
 * plane. MeasureManager then calls back measuredObject or measuredPositions, which store the
 * result, stop measuring, re-render the 3D viewers and notify. Each setter ends in notifyChanged,
 * so the single registered VolumeListener can read values back through the getters and label
 * methods. Result labels stay empty until volumesCalculated sets resultsAvailable.
 */
package com.torvibex.orbitx.publisher.volume;

import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.orbit.tool.spatial.area.Areas;
import com.torvibex.orbitx.publisher.publics.M3DView;
import com.torvibex.orbitx.publisher.publics.M3DWorkspace;
import com.torvibex.orbitx.publisher.publics.model.ResourceOption;
import com.torvibex.orbitx.publisher.util.RenderModeUtil;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureListener;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureManager;
import com.torvibex.orbitx.uif.viewer.measure2.ViewerMeasurement;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Times;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered with the MeasureManager in the constructor, so it receives every measure event. Only
 * measuredObject and measuredPositions act, and each acts only in the mode that drawFence or
 * doActionSetPlane starts.
 */
public final class VolumeManager
        implements
            MeasureListener
{

    //------------------------------------//
    //             parameters             //
    //------------------------------------//

    private M3DWorkspace workspace;
    private MeasureManager measureManager;
    private VolumeListener listener;

    /**
     * Rebuilt by createPointCloudOptions. Index 0 holds the placeholder with id 0.
     */
    private ArrayList<ResourceOption> pointCloudOptions;

    /**
     * True from the start of startCalculatingVolumes until volumesCalculated runs.
     */
    private boolean calculating;

    private ArrayList<ResourceOption> demOptions;

    /**
     * Selected option id. 0 means nothing chosen, matching the placeholder's id.
     */
    private int pointCloudOption;
    private String fenceCRS;
    private SPath fence;

    private String referenceOption;
    /**
     * A value at or below 0 counts as unset, and the ground height getters then return an empty
     * string. adjustGroundHeight is added on top and is zeroed whenever a new base height is
     * stored.
     */
    private double groundHeight;
    private double adjustGroundHeight;

    private int demOption;

    private boolean showFence;
    private boolean showReferencePlane;

    /**
     * Only the four label methods check this flag; the numeric getters return the fields either
     * way.
     */
    private boolean resultsAvailable;
    private double cut;
    private double fill;
    private double delta;
    private double sum;
    private double percent;


    //------------------------------------//
    //            constructors            //
    //------------------------------------//

    public VolumeManager(M3DWorkspace workspace, MeasureManager measureManager)
    {
        this.workspace = workspace;
        this.measureManager = measureManager;

        pointCloudOptions = new ArrayList<ResourceOption>();
        demOptions = new ArrayList<ResourceOption>();

        calculating = false;

        pointCloudOption = 0;

        fenceCRS = null;
        fence = null;

        referenceOption = "plane";
        groundHeight = 0.0;
        adjustGroundHeight = 0.0;

        demOption = 0;

        showFence = false;
        showReferencePlane = false;

        // resetResults calls notifyChanged, but no listener exists yet, so here it only zeroes the
        // results.
        resetResults();

        // Registration comes last, so no measure callback can see half-set fields.
        this.measureManager.addMeasureListener(this);
    }


    //------------------------------------//
    //              private               //
    //------------------------------------//

    // refresh views
    private void refreshViews()
    {
        ArrayList<M3DView> views = workspace.getViews();

        for (int v=0; v<views.size(); v++)
        {
            M3DView view = views.get(v);
            MapViewer mapViewer = view.getMapViewer();

            // Viewers not in 3D render mode are skipped here, and addOverlays gives them no
            // overlay either.
            if (RenderModeUtil.isIn3DRenderMode(mapViewer))
                mapViewer.getViewComponent().render(false);
        }
    }

    // add overlays
    private void addOverlays()
    {
        ArrayList<M3DView> views = workspace.getViews();

        for (int v=0; v<views.size(); v++)
        {
            M3DView view = views.get(v);
            MapViewer mapViewer = view.getMapViewer();

            if (RenderModeUtil.isIn3DRenderMode(mapViewer))
            {
                I_ViewportOverlay[] overlays = mapViewer.getViewComponent().getStaticViewOverlays();

                boolean found = false;

                for (int i=0; i<overlays.length; i++)
                {
                    I_ViewportOverlay overlay = overlays[i];

                    if (overlay instanceof VolumeOverlay)
                        {found = true; break;}
                }

                // The search keeps at most one VolumeOverlay per viewer, so repeated drawFence or
                // doActionSetPlane calls never stack overlays.
                if (!found)
                {
                    mapViewer.getViewComponent().addStaticViewOverlay(new VolumeOverlay(this));
                }
            }
        }
    }


    //------------------------------------//
    //                public              //
    //------------------------------------//

    // POINT CLOUD OPTIONS
    public final void createPointCloudOptions()
    {
        // Clearing first lets this run again without duplicating entries.
        pointCloudOptions.clear();
        List<ResourceOption> options = workspace.getResourceOptions("point_cloud");

        // The placeholder's id of 0 is what hasPointCloudOption tests against, so choosing it
        // counts as no choice.
        pointCloudOptions.add( new ResourceOption(0, "Choose option", null) );
        for (int i=0; i<options.size(); i++){
            ResourceOption option = options.get(i);
            pointCloudOptions.add(option);
        }
    }

    /**
     * Returns an empty array until createPointCloudOptions has run.
     */
    public final ResourceOption[] getPointCloudOptions()
        {return pointCloudOptions.toArray(new ResourceOption[0]);}

    public final int getPointCloudOption()
        {return pointCloudOption;}

    public final void setPointCloudOption(int id)
    {
        pointCloudOption = id;
        notifyChanged();
    }

    // check if there is any point cloud option
    public final boolean hasPointCloudOption()
    {
        if (pointCloudOption != 0)
            return true;
        else
            return false;
    }



    // FENCE
    public final void drawFence()
    {
        // Mode 11 is the only mode measuredObject accepts. The fence is stored later, when that
        // callback arrives, not here.
        measureManager.start( 11 );
        addOverlays();
    }

    public final SPath getFence()
        {return fence;}

    public final String getFenceCRS()
        {return fenceCRS;}

    /**
     * Sets the CRS and the path together. A null newFence makes hasFence false and getFenceLabel
     * empty.
     */
    public final void setFence(String CRS, SPath newFence)
    {
        fenceCRS = CRS;
        fence = newFence;

        refreshViews();
        notifyChanged();
    }

    // check if there is any fence
    public final boolean hasFence()
    {
        if (fence != null)
            return true;
        else
            return false;
    }

    // get label
    public final String getFenceLabel()
    {
        if (fence == null)
            return "";
        else
        {
            // Computed from the current fence on every call, so the label follows any later
            // setFence.
            double area = Areas.calculatePathSurfaceArea(fence);
            String areaLabel = Numbers.doubleToString(area, 2);
            return areaLabel + " m2";
        }
    }



    // REFERENCE OPTION
    public final String getReferenceOption()
        {return referenceOption;}

    public final void setReferenceOption(String option)
    {
        referenceOption = option;
        notifyChanged();
    }

    public final void doActionSetPlane()
    {
        // Mode 1 is the only mode measuredPositions accepts. The height is stored when that
        // callback arrives.
        measureManager.start( 1 );
        addOverlays();
    }

    // GROUND HEIGHT (GH)
    public final String getGroundHeight()
    {
        // Returns the base plus the adjustment as plain double text. For example, 12.5 plus 0.25
        // gives "12.75". While the base is unset, any adjustment is hidden too.
        if (groundHeight <= 0.0)
            return "";
        else
            return "" + (groundHeight+adjustGroundHeight);
    }

    // get GH label
    public final String getGroundHeightLabel()
    {
        if (groundHeight <= 0.0)
            return "";
        else
        {
            double gh = groundHeight + adjustGroundHeight;
            return Numbers.doubleToString(gh, 2);
        }
    }

    // set GH
    public final void setGroundHeight(String value)
    {
        // get value
        groundHeight = Numbers.getDouble(value, -1.0);
        // Text that cannot be parsed falls back to -1.0, which the getters treat as unset. Zeroing
        // the adjustment keeps an old offset from applying to a new base.
        adjustGroundHeight = 0.0;

        notifyChanged();
    }

    // get AGH
    public final double getAdjustGroundHeight()
        {return adjustGroundHeight;}

    // set AGH
    public final void setAdjustGroundHeight(double value)
    {
        // get value
        adjustGroundHeight = value;
        // While the base height is at or below 0, this value changes nothing the height getters
        // return.
        notifyChanged();
    }

    // AGH has changed
    public final void goAdjustGroundHeight()
        {notifyChanged();}



    // DEM OPTIONS
    public final void createDEMOptions()
    {
        // Same scheme as createPointCloudOptions, filled from the "dem" resources.
        demOptions.clear();
        List<ResourceOption> options = workspace.getResourceOptions("dem");

        demOptions.add( new ResourceOption(0, "Choose option", null) );
        for (int i=0; i<options.size(); i++){
            ResourceOption option = options.get(i);
            demOptions.add(option);
        }
    }

    public final ResourceOption[] getDEMOptions()
        {return demOptions.toArray(new ResourceOption[0]);}

    public final int getDEMOption()
        {return demOption;}

    public final void setDEMOption(int id)
    {
        demOption = id;
        notifyChanged();
    }

    // check if there is any DEM option
    public final boolean hasDEMOption()
    {
        if (demOption != 0)
            return true;
        else
            return false;
    }



    // VOLUMES
    public final void startCalculatingVolumes()
    {
        // The order is: mark calculating, clear results (which notifies), step the progress, then
        // publish the results.
        calculating = true;

        resetResults();

        // simulate progress
        for (int i=0; i<100; i++)
        {
            // Each of the 100 steps waits on a 0.1 delay, adds 1 to percent and notifies, so
            // listeners see percent run from 1 to 100. The caller's thread is inside this loop
            // until volumesCalculated returns.
            Times.requestDelay(0.1).waitFor();
            percent = percent + 1.0;
            notifyChanged();
        }

        volumesCalculated();
    }

    // VOLUMES CALCULATED
    public final void volumesCalculated()
    {
        // Clearing calculating and setting resultsAvailable together switches the labels from
        // empty to values. Returning percent to 0 resets the progress for the next run.
        calculating = false;
        resultsAvailable = true;

        // set results
        cut = 100.0;
        fill = 200.0;
        delta = 300.0;
        sum = 400.0;
        percent = 0.0;

        notifyChanged();
    }

    // RESET RESULTS
    public final void resetResults()
    {
        // Called from the constructor and at the start of each calculation, so labels are empty
        // whenever no finished result exists.
        resultsAvailable = false;

        // set results
        cut = 0.0;
        fill = 0.0;
        delta = 0.0;
        sum = 0.0;
        percent = 0.0;

        notifyChanged();
    }

    // CALCULATING ?
    public final boolean isCalculating()
        {return calculating;}

    // CUT
    public final double getCut()
        {return cut;}

    // CUT
    public final String getCutLabel()
    {
        // Empty until volumesCalculated runs, and empty again after each resetResults. The three
        // labels that follow use the same rule.
        if (resultsAvailable)
            return ""+cut;
        else
            return "";
    }

    // FILL
    public final double getFill()
        {return fill;}

    // FILL
    public final String getFillLabel()
    {
        if (resultsAvailable)
            return ""+fill;
        else
            return "";
    }

    // DELTA
    public final double getDelta()
        {return delta;}

    // DELTA
    public final String getDeltaLabel()
    {
        if (resultsAvailable)
            return ""+delta;
        else
            return "";
    }

    // SUM
    public final double getSum()
        {return sum;}

    // SUM
    public final String getSumLabel()
    {
        if (resultsAvailable)
            return ""+sum;
        else
            return "";
    }

    // PERCENT
    public final double getPercent()
        {return percent;}



    // show fence
    public final void setShowFence(boolean show)
    {
        // The re-render lets the 3D viewers redraw with the new flag before the listener is told.
        showFence = show;

        refreshViews();
        notifyChanged();
    }

    // show fence
    public final boolean getShowFence()
        {return showFence;}

    // show reference plane
    public final void setShowReferencePlane(boolean show)
    {
        showReferencePlane = show;

        refreshViews();
        notifyChanged();
    }

    // show reference plane
    public final boolean getShowReferencePlane()
        {return showReferencePlane;}



    // ADD VOLUME LISTENER
    public final void addVolumeListener(VolumeListener listener)
        {this.listener = listener;}

    // REMOVE VOLUME LISTENER
    public final void removeVolumeListener()
        {listener = null;}

    // NOTIFY CHANGED
    private void notifyChanged()
    {
        if (listener != null)
            listener.changedVolume();
    }



    //------------------------------------//
    //          measure listener          //
    //------------------------------------//

    // MEASURED OBJECT
    public final void measuredObject(MeasureManager manager)
    {

        // With no listener the event is dropped entirely: no fence is stored and measuring is not
        // stopped.
        if (listener == null)
            return;


        // return if not drawing a fence
        int mode = manager.getMode();
        // Events from other modes are ignored, so the plane pick never overwrites the fence.
        if (mode != 11)
            return;


        // not object
        SpatialObject objectDrawn = manager.getMeasureObject();
        String objectCRS = manager.getMeasureCRS();
        // An incomplete measurement keeps the previous fence and leaves measuring active.
        if (objectDrawn == null || objectCRS == null) return;
        SPath pathDrawn = objectDrawn.getPath();
        if (pathDrawn == null) return;


        // fence
        fenceCRS = objectCRS;
        // Stores the path returned by copy(true), not the drawn object's own path.
        fence = pathDrawn.copy(true);

        // stop measure
        measureManager.stop();

        // notify changes
        refreshViews();
        // Same refresh-then-notify order as setFence, so the listener sees views already
        // re-rendered.
        notifyChanged();
    }

    // MEASURED POSITIONS
    public final void measuredPositions(MeasureManager manager)
    {

        if (listener == null)
            return;


        // return if not setting the plane
        int mode = manager.getMode();
        // Events from other modes are ignored, so drawing a fence never changes the ground height.
        if (mode != 1)
            return;


        // get info
        Coord3dDouble position = manager.getMeasurePosition();
        String positionCRS = manager.getMeasureCRS();
        if (position == null || positionCRS == null) return;


        // ground height
        String gh = Numbers.doubleToString(position.getZ(), 2);
        // Z goes through two-digit text and is parsed back, so the stored height matches what
        // getGroundHeightLabel shows. A picked Z at or below 0 reads as unset.
        groundHeight = Numbers.getDouble(gh, -1.0);
        adjustGroundHeight = 0.0;

        // stop measure
        measureManager.stop();

        // notify changes
        refreshViews();
        notifyChanged();
    }

    // MEASURED POINT
    public final void measuredPoint(MeasureManager manager, ViewerMeasurement coordinates)
    {  return;  }

    // START MEASURE
    public final void startedMeasure(MeasureManager manager)
    {  return;  }

    // STOP MEASURE
    public final void stoppedMeasure(MeasureManager manager)
    {  return;  }

    // DEACTIVATING MEASURE FUNCTION
    public final void deactivatingMeasureFunction(MeasureManager manager)
    {  return;  }

    // REPLACE MEASURE
    public final void replaceMeasure(MeasureManager manager)
    {  return;  }

}
