/*
 * Holds the slice settings of a workspace and applies them as view clips. Each slice view keeps
 * its own slice position, and only the selected slice view is clipped to the slice box. The other
 * views are clipped either to the slice (highlighted inside, dimmed outside) or below a height.
 * Each setter updates the clips where its value matters, then tells the single listener.
 * Whole-meter values are held as integer centimeters, and the step as meter text.
 */
package com.torvibex.orbitx.publisher.sliceview;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialBox;
import com.torvibex.orbit.core.render.ViewClip;
import com.torvibex.orbit.core.render.ViewClipBox;
import com.torvibex.orbit.core.rendergl.RenderModes;
import com.torvibex.orbitx.publisher.publics.M3DView;
import com.torvibex.orbitx.publisher.publics.M3DWorkspace;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;

import java.util.TreeMap;

/**
 * Slices of the workspace: each slice view (a view in "slice" render mode) shows the data inside
 * a thin box around its slice position, horizontal (slice options 11 and 16) or vertical
 * (option 12). Thickness, position offset and height clip are in centimeters, the step in meters.
 * The parent views (the other views) can show the slice and be clipped at a height.
 */
public final class SliceViewManager
{
    /** Half the extent of a slice across its plane, in meters. */
    private static final double SLICE_HALF_EXTENT = 500.0;
    /**
     * Slice option values that make the slice horizontal; any other non-zero option slices
     * vertically.
     */
    private static final int SLICE_HORIZONTAL_1POINT = 11;
    private static final int SLICE_HORIZONTAL_3POINTS = 16;

    private M3DWorkspace workspace;
    /** Only one listener is kept; a second addSliceViewListener replaces the first. */
    private SliceViewListener listener;

    /**
     * 0 means no option, and no slice box is produced.
     */
    private int sliceOption = 0;
    /**
     * The slice view being edited; its entry in slicePositions centers the slice.
     */
    private M3DView selectedSliceView = null;
    /** Slice position of each slice view, by viewer id. */
    private TreeMap<String, CRSCoordinate> slicePositions = new TreeMap<String, CRSCoordinate>();
    /**
     * Full slice thickness in centimeters.
     */
    private int thickness = 10;
    /**
     * Offset of the slice from its position, in centimeters; newSlice resets it to 0.
     */
    private int position = 0;
    /**
     * Step in meters, kept as text and parsed whenever it is used.
     */
    private String stepPosition = "1.0";
    private boolean showSliceOnViews = false;
    private boolean showMeasurementsOnSlice = false;
    private boolean clipParent = false;
    /**
     * Height of the parent views' clip above the slice position, in centimeters.
     */
    private int zClipParent = 0;

    public SliceViewManager(M3DWorkspace workspace)
    {
        this.workspace = workspace;
    }

    // SLICE VIEWS

    /**
     * Forgets the slice of a viewer that is being removed.
     */
    public void checkRemovingSliceViewer(MapViewer mapViewer)
    {
        // Parent clips are recomputed because they may rest on the removed position.
        slicePositions.remove(mapViewer.getViewerId());
        if (selectedSliceView != null && Strings.equals(selectedSliceView.getViewerId(), mapViewer.getViewerId()))
            selectedSliceView = null;
        updateParentViews();
        notifyChanged();
    }

    /**
     * Moves the slice of a slice view to a position and selects that view.
     */
    public void moveSliceViewer(M3DView sliceView, CRSCoordinate coordinate)
    {
        // Replaces any earlier position of that viewer.
        slicePositions.put(sliceView.getViewerId(), coordinate);
        selectedSliceView = sliceView;
        updateSlice();
    }

    public void setSelectedSliceView(M3DView sliceView)
    {
        // Only selects and notifies; no clip changes until updateSlice runs.
        selectedSliceView = sliceView;
        notifyChanged();
    }

    public String getSelectedSliceViewId()
    {
        return selectedSliceView == null ? null : selectedSliceView.getViewerId();
    }

    public boolean hasSelectedSliceView()
    {
        return selectedSliceView != null;
    }

    // SLICE OPTION

    public int getSliceOption()
        {return sliceOption;}

    public void setSliceOption(int sliceOption)
    {
        // Clips are not recomputed here; they follow on the next updateSlice.
        this.sliceOption = sliceOption;
        notifyChanged();
    }

    public boolean hasSliceOption()
        {return sliceOption != 0;}

    private boolean isHorizontal()
        {return sliceOption == SLICE_HORIZONTAL_1POINT || sliceOption == SLICE_HORIZONTAL_3POINTS;}

    // SLICE

    /**
     * Starts the slice of the selected slice view again at its position.
     */
    public void newSlice()
    {
        // Clears the offset so the slice lies at its stored position again.
        position = 0;
        updateSlice();
    }

    /**
     * Clips the selected slice view to its slice box, and the parent views when they show it.
     */
    public void updateSlice()
    {
        SpatialBox box = getSliceBox();
        // Without a box the selected view's current clip is left as it is.
        if (box != null)
            selectedSliceView.getMapViewer().setViewClip(ViewClipBox.createViewClipBox(box, ViewClip.MODE_INSIDE_NORMAL, ViewClip.MODE_OUTSIDE_HIDDEN));
        updateParentViews();
        notifyChanged();
    }

    /**
     * The slice box of the selected slice view, or null without a view, an option or a position.
     */
    private SpatialBox getSliceBox()
    {
        if (selectedSliceView == null || !hasSliceOption())
            return null;
        CRSCoordinate center = slicePositions.get(selectedSliceView.getViewerId());
        if (center == null)
            return null;
        OPoint3D location = OPoint3D.fromCoordinate(center.getCoordinate(), true);
        // For example, thickness 10 gives a half thickness of 0.05 m, a 10 cm slice. Values below
        // 1 count as 1, giving 0.005.
        double halfThickness = Math.max(thickness, 1) / 200.0;
        // For example, position 250 moves the slice by 2.5 m.
        double offset = position / 100.0;
        if (isHorizontal())
        {
            // Horizontal slices move along Z and are thin in Z.
            location.setZ(location.getZ() + offset);
            return new SpatialBox(center.getCRS(), location, SLICE_HALF_EXTENT, SLICE_HALF_EXTENT, halfThickness);
        }
        // Vertical slices move along Y and are thin in Y.
        location.setY(location.getY() + offset);
        return new SpatialBox(center.getCRS(), location, SLICE_HALF_EXTENT, halfThickness, SLICE_HALF_EXTENT);
    }

    /**
     * The parent views show the slice (points outside it dimmed) and/or are clipped at the
     * height clip; otherwise they are not clipped.
     */
    private void updateParentViews()
    {
        // Showing the slice takes precedence over the height clip.
        SpatialBox slice = showSliceOnViews ? getSliceBox() : null;
        for (M3DView view : workspace.getViews())
        {
            // Slice views are skipped; their clip is set by updateSlice.
            if (Strings.equals(view.getRenderMode(), RenderModes.RENDER_MODE_SLICE))
                continue;
            ViewClip clip = null;
            if (slice != null)
                clip = ViewClipBox.createViewClipBox(slice, ViewClip.MODE_INSIDE_HIGHLIGHT, ViewClip.MODE_OUTSIDE_DIMMED);
            else if (clipParent && hasSelectedSliceView() && slicePositions.get(selectedSliceView.getViewerId()) != null)
                clip = ViewClipBox.createViewClipBox(getHeightClipBox(), ViewClip.MODE_INSIDE_NORMAL, ViewClip.MODE_OUTSIDE_HIDDEN);
            // Every other view gets a clip here; null removes any clip it had.
            view.getMapViewer().setViewClip(clip);
        }
    }

    /**
     * Everything below the height clip, which is measured from the slice position.
     */
    private SpatialBox getHeightClipBox()
    {
        // Callers ensure a selected slice view with a stored position.
        CRSCoordinate center = slicePositions.get(selectedSliceView.getViewerId());
        OPoint3D location = OPoint3D.fromCoordinate(center.getCoordinate(), true);
        // For example, slice z 12 and zClipParent 150 give a top of 13.5. The box is centered at
        // -486.5 and reaches from -986.5 up to 13.5.
        double top = location.getZ() + zClipParent / 100.0;
        location.setZ(top - SLICE_HALF_EXTENT);
        return new SpatialBox(center.getCRS(), location, SLICE_HALF_EXTENT, SLICE_HALF_EXTENT, SLICE_HALF_EXTENT);
    }

    /**
     * True when any non-slice view carries a box clip, whether from the slice or from the height
     * clip.
     */
    public boolean hasParentViewClipBox()
    {
        for (M3DView view : workspace.getViews())
        {
            if (!Strings.equals(view.getRenderMode(), RenderModes.RENDER_MODE_SLICE) && view.getMapViewer().getViewClip() instanceof ViewClipBox)
                return true;
        }
        return false;
    }

    // THICKNESS

    public void setThickness(int value)
    {
        thickness = value;
        updateSlice();
    }

    public int getThickness()
        {return thickness;}

    /**
     * Centimeters shown as meters with two decimals, so 10 gives 0.10.
     */
    public String getThicknessLabel()
        {return Numbers.doubleToString(thickness / 100.0, 2) + " m";}

    // POSITION

    public void setPosition(int value)
    {
        position = value;
        updateSlice();
    }

    public void resetPosition()
        {setPosition(0);}

    public int getPosition()
        {return position;}

    public String getPositionLabel()
        {return Numbers.doubleToString(position / 100.0, 2) + " m";}

    // STEP POSITION

    public void setStepPosition(String value)
    {
        stepPosition = value;
        notifyChanged();
    }

    public String getStepPosition()
        {return stepPosition;}

    public String getStepPositionLabel()
        {return hasStepPosition() ? stepPosition + " m" : "";}

    public boolean hasStepPosition()
        {return Numbers.getDouble(stepPosition, 0.0) > 0.0;}

    public void previousStepPosition()
    {
        if (hasStepPosition())
            setPosition(position - (int) Math.round(Numbers.getDouble(stepPosition, 0.0) * 100.0));
    }

    public void nextStepPosition()
    {
        if (hasStepPosition())
            setPosition(position + (int) Math.round(Numbers.getDouble(stepPosition, 0.0) * 100.0));
    }

    // SHOW

    public void setShowSliceOnViews(boolean show)
    {
        showSliceOnViews = show;
        updateParentViews();
        notifyChanged();
    }

    public boolean getShowSliceOnViews()
        {return showSliceOnViews;}

    public void setShowMeasurementsOnSlice(boolean show)
    {
        showMeasurementsOnSlice = show;
        notifyChanged();
    }

    public boolean getShowMeasurementsOnSlice()
        {return showMeasurementsOnSlice;}

    // HEIGHT CLIP OF THE PARENT VIEWS

    /**
     * A height clip needs a horizontal slice with a position.
     */
    public boolean canClipByHeight()
        {return isHorizontal() && hasSelectedSliceView() && slicePositions.get(selectedSliceView.getViewerId()) != null;}

    /**
     * The height clip shows only when showSliceOnViews yields no slice box and a selected slice
     * view has a position.
     */
    public void startClipParent()
    {
        clipParent = true;
        updateParentViews();
        notifyChanged();
    }

    public void clearClipParent()
    {
        clipParent = false;
        updateParentViews();
        notifyChanged();
    }

    public void setZClipParent(int zClip)
    {
        zClipParent = zClip;
        updateParentViews();
        notifyChanged();
    }

    public void resetZClipParent()
        {setZClipParent(0);}

    public int getZClipParent()
        {return zClipParent;}

    public String getZClipParentLabel()
        {return Numbers.doubleToString(zClipParent / 100.0, 2) + " m";}

    // LISTENER

    public void addSliceViewListener(SliceViewListener listener)
        {this.listener = listener;}

    public void removeSliceViewListener()
        {listener = null;}

    /**
     * Nothing is told when no listener is set.
     */
    private void notifyChanged()
    {
        if (listener != null)
            listener.changedSliceView();
    }
}
