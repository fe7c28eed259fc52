/*
 * Bundles the construction functions of one data set editor with the state they share: the
 * construction data set, the overlay renderer, the snap provider, the preferences, the selected
 * points, line and circle, and the working distance. The constructor builds these in dependency
 * order and hooks the renderer, snap provider and preference listener into the editor; close
 * unhooks them. Every selection change goes through changedSelection, which refreshes the
 * renderer, works out which functions have their input, and then tells the selection listeners.
 * The enabled flag and setEnabledFunctions together decide each function's state, and the
 * selection-dependent rules are applied last.
 */
package com.torvibex.orbitx.interactive.construction.function;

import com.torvibex.orbit.core.object.ObjectReference;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.system.client.I_Viewport;
import com.torvibex.orbitx.interactive.construction.Circles;
import com.torvibex.orbitx.interactive.construction.ConstructionDataSet;
import com.torvibex.orbitx.interactive.construction.ConstructionRenderer;
import com.torvibex.orbitx.interactive.construction.Lines;
import com.torvibex.orbitx.interactive.construction.Points;
import com.torvibex.orbitx.interactive.construction.preference.ConstructionPreferenceManager;
import com.torvibex.orbitx.interactive.support.snap.SnapToConstructions;
import com.torvibex.orbitx.uif.dataseteditor.DataSetEditor;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleBoxManager;
import com.torvibex.orbitx.uif.util.ChildWindow;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.viewport.ViewportFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.tool.message.Message;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

/**
 * Construction points, lines and circles of a data set editor: the construction data set, its
 * overlay renderer and snap provider, the current construction selection (points, one line, one
 * circle), the distance used by the distance-based functions, and the construction functions.
 * The selection is kept here; every change of it updates the renderer and the enabled state of
 * the functions, and SelectionListeners hear changes of the selected points and line.
 */
public final class ConstructionFunctionGroup implements ViewportFunctionGroup, SnapToConstructions.Context,
        ConstructionPreferenceManager.ChangeListener {

    /** Name of the {@link ViewportFunctionGroup}. */
    public static final String NAME = "ConstructionFunctionGroup";

    /** The underlying data set editor. */
    private DataSetEditor dataSetEditor;

    /** The construction objects. */
    private ConstructionDataSet dataSet;

    /** Overlay drawing the construction objects. */
    private ConstructionRenderer renderer;

    /** Construction preferences (snapping, colors, intersection method). */
    private ConstructionPreferenceManager preferences;

    /** Snap provider onto construction points and lines. */
    private SnapToConstructions snapToConstructions;

    /** Indicates whether the function group can be used or not. */
    private boolean enabled = true;

    /** Indicates whether the constructions are drawn. */
    private boolean constructionsVisible = true;

    /** Distance used by the distance-based functions (parallel line, circle, follow vertex...). */
    private double distance = 1.0;

    /** Selected construction points, in selection order. */
    private List<ObjectReference> selectedPoints;

    /** Selected construction line, or null. */
    private ObjectReference selectedLine;

    /** Selected construction circle, or null. */
    private ObjectReference selectedCircle;

    /** Selection listeners. */
    private List<SelectionListener> selectionListeners;

    // Construction functions.
    private SelectConstructionFunction selectConstructionFunction;
    /**
     * The two point functions and the three line functions share one class each and differ only in
     * the constant passed at construction.
     */
    private NewPointFunction newPoint;
    private NewPointFunction newPointOnVertex;
    private NewLineFunction newLine2Points;
    private NewLineFunction newLineVertical;
    private NewLineFunction newLineHorizontal;
    private ObjectLineFunction objectLine;
    private ParallelVisualLineFunction parallelVisualLine;
    private ParallelDistanceLineFunction parallelDistanceLine;
    private PerpendicularLineFunction perpendicularLine;
    private BisectorsLineFunction bisectorsLine;
    private NewCircleFunction newCircle;
    private ParallelPointFunction parallelPoint;
    private PerpendicularPointFunction perpendicularPoint;
    private FootPointFunction footPoint;
    private FollowVertexFunction followVertex;
    private PointsOfVertexFunction pointsOfVertex;
    private IntersectionCLNPointFunction intersectionCLNPoint;
    private IntersectionObjPointFunction intersectionObjPoint;
    private XYPointFunction xyPoint;
    private XYViewPointFunction xyViewPoint;
    /**
     * All four delete functions are one class; the constant passed in picks the variant, and
     * setEnabledFunctions enables each variant only when its own input is there.
     */
    private DeleteConstructionFunction deleteConstructionPoint;
    private DeleteConstructionFunction deleteAllConstructionPoints;
    private DeleteConstructionFunction deleteConstructionLine;
    private DeleteConstructionFunction deleteAllConstructionLines;

    /**
     * Creates the construction functions of a data set editor.
     *
     * @param desktop The desktop, whose preference manager holds the construction preferences.
     * @param editor The data set editor.
     */
    public ConstructionFunctionGroup(UIFDesktop desktop, DataSetEditor editor) {
        this.dataSetEditor = editor;
        // The data set registers the construction legends, which applyColors below edits.
        this.dataSet = new ConstructionDataSet();
        // The selection and listener lists exist before any function is built, because each
        // function receives this group and setEnabledFunctions reads the point list.
        this.selectedPoints = new ArrayList<ObjectReference>();
        this.selectionListeners = new ArrayList<SelectionListener>();

        // The construction preferences wrap the desktop's preference manager; this group listens
        // to them until close removes the listener.
        preferences = new ConstructionPreferenceManager(desktop.getPreferenceManager());
        preferences.addChangeListener(this);
        // The colors are set through static calls on Points, Lines and Circles, so they hold for
        // those legends wherever they are drawn, not just in this editor.
        applyColors();

        // Functions.
        selectConstructionFunction = new SelectConstructionFunction(this);
        // Every function is given this group and reaches the data set, selection and distance
        // through it.
        newPoint = new NewPointFunction(this, NewPointFunction.CONSTRUCTION_POINT);
        newPointOnVertex = new NewPointFunction(this, NewPointFunction.CONSTRUCTION_POINT_ON_VERTEX);
        newLine2Points = new NewLineFunction(this, NewLineFunction.CONSTRUCTION_LINE_FREE);
        newLineVertical = new NewLineFunction(this, NewLineFunction.CONSTRUCTION_LINE_VERTICAL);
        newLineHorizontal = new NewLineFunction(this, NewLineFunction.CONSTRUCTION_LINE_HORIZONTAL);
        objectLine = new ObjectLineFunction(this);
        parallelVisualLine = new ParallelVisualLineFunction(this);
        parallelDistanceLine = new ParallelDistanceLineFunction(this);
        perpendicularLine = new PerpendicularLineFunction(this);
        bisectorsLine = new BisectorsLineFunction(this);
        newCircle = new NewCircleFunction(this);
        parallelPoint = new ParallelPointFunction(this);
        perpendicularPoint = new PerpendicularPointFunction(this);
        footPoint = new FootPointFunction(this);
        followVertex = new FollowVertexFunction(this);
        pointsOfVertex = new PointsOfVertexFunction(this);
        intersectionCLNPoint = new IntersectionCLNPointFunction(this);
        intersectionObjPoint = new IntersectionObjPointFunction(this);
        xyPoint = new XYPointFunction(this);
        xyViewPoint = new XYViewPointFunction(this);
        deleteConstructionPoint = new DeleteConstructionFunction(this, DeleteConstructionFunction.DELETE_CONSTRUCTION_POINT);
        deleteAllConstructionPoints = new DeleteConstructionFunction(this, DeleteConstructionFunction.DELETE_ALL_CONSTRUCTION_POINTS);
        deleteConstructionLine = new DeleteConstructionFunction(this, DeleteConstructionFunction.DELETE_CONSTRUCTION_LINE);
        deleteAllConstructionLines = new DeleteConstructionFunction(this, DeleteConstructionFunction.DELETE_ALL_CONSTRUCTION_LINES);

        // The renderer reads the data set and the selection, so it comes after them.
        renderer = new ConstructionRenderer(this);
        // Nothing may change the selection before this point, since changedSelection calls the
        // renderer, which is null until here.
        dataSetEditor.getUIManager().getViewportComponent().addOverlay(renderer);

        // Snapping onto construction points and lines; paired with removeProvider in close().
        snapToConstructions = new SnapToConstructions(dataSetEditor.getSnapManager(), dataSet, this);
        // The snap provider starts with the current snap preferences; preferencesChanged keeps
        // them in step afterwards.
        snapToConstructions.setSnapPrefs(preferences.mustSnapToCPT(), preferences.mustSnapToCLN());
        dataSetEditor.getSnapManager().addProvider(snapToConstructions);

        // Runs last because it needs every function, the data set and the selection; with nothing
        // selected yet, every function that needs a selection starts disabled.
        setEnabledFunctions();
    }

    /**
     * Applies the construction color of the preferences to the construction legends.
     */
    private void applyColors() {
        // All three legends take the same single construction color.
        Points.setColorConstructionPoint(preferences.getConstructionColor());
        Lines.setColorConstructionLine(preferences.getConstructionColor());
        Circles.setColorConstructionLine(preferences.getConstructionColor());
    }

    /**
     * Called when the construction preferences changed: colors and snapping follow them.
     */
    @Override
    public void preferencesChanged(ConstructionPreferenceManager preferenceManager) {
        applyColors();
        // The snap provider is updated here as well, so a snapping change in the preferences
        // applies without reopening the editor; the repaint shows the new color.
        snapToConstructions.setSnapPrefs(preferences.mustSnapToCPT(), preferences.mustSnapToCLN());
        dataSetEditor.getUIManager().getViewportComponent().getComponent().repaint();
    }

    /**
     * Construction snapping works only while the constructions are shown and the group is enabled.
     */
    @Override
    public boolean isVisible(SnapToConstructions snapToConstructions) {
        // The provider argument is not consulted; the answer depends only on this group's enabled
        // flag and on the visibility set by setConstructionsVisible.
        return enabled && constructionsVisible;
    }

    // ------------------------------------------------------------------------
    //  ViewportFunctionGroup
    // ------------------------------------------------------------------------

    @Override
    public ViewportFunctionManager getManager() {
        // Resolved through the editor on each call rather than stored, so it follows the editor's
        // current UI manager.
        return getDataSetEditor().getUIManager().getViewportFunctionManager();
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public ViewportFunction[] getFunctions() {
        // A new array is built on each call, in a fixed order that setEnabled and close walk. A
        // function added to the group must be listed here, or it is neither enabled nor closed
        // with the others.
        return new ViewportFunction[]{
            selectConstructionFunction, newPoint, newPointOnVertex,
            newLine2Points, newLineVertical, newLineHorizontal, objectLine,
            parallelVisualLine, parallelDistanceLine, perpendicularLine, bisectorsLine,
            newCircle, parallelPoint, perpendicularPoint, footPoint, followVertex,
            pointsOfVertex, intersectionCLNPoint, intersectionObjPoint, xyPoint, xyViewPoint,
            deleteConstructionPoint, deleteAllConstructionPoints,
            deleteConstructionLine, deleteAllConstructionLines
        };
    }

    /**
     * Sets if the group is enabled or not.
     *
     * @param enabled True: enable the group, False to disable it.
     */
    @Override
    public void setEnabled(boolean enabled) {
        // The flag is stored first because setEnabledFunctions, called at the end, reads it.
        this.enabled = enabled;
        ViewportFunction[] functions = getFunctions();
        for (int i = 0; i < functions.length; i++) {
            // This blanket pass also reaches functions that setEnabledFunctions leaves alone, such
            // as the new point and new line functions, so those follow the group flag only.
            functions[i].setEnabled(enabled);
        }
        // Runs after the blanket loop so the selection-dependent disabling wins over it.
        setEnabledFunctions();
    }

    /**
     * Disables the functions whose input is missing (selected points, line or circle, existing
     * constructions), and enables them again once it is there.
     */
    public void setEnabledFunctions() {
        // Each flag already includes the group flag, so a disabled group turns all of these off
        // whatever is selected. Example: enabled, two points and a circle selected, no line.
        // hasPoints and hasLineOrCircle are true and hasLine is false, so follow vertex, both
        // intersections and both single deletes are on, while the parallel, perpendicular,
        // bisector and foot point functions are off.
        boolean hasPoints = enabled && !selectedPoints.isEmpty();
        boolean hasLine = enabled && selectedLine != null;
        boolean hasLineOrCircle = enabled && (selectedLine != null || selectedCircle != null);

        parallelVisualLine.setEnabled(hasLine);
        parallelDistanceLine.setEnabled(hasLine);
        perpendicularLine.setEnabled(hasLine);
        bisectorsLine.setEnabled(hasLine);
        // These point functions need both inputs, at least one selected point and a selected line;
        // a selected circle does not count.
        parallelPoint.setEnabled(hasPoints && hasLine);
        perpendicularPoint.setEnabled(hasPoints && hasLine);
        footPoint.setEnabled(hasPoints && hasLine);
        followVertex.setEnabled(hasPoints);
        intersectionCLNPoint.setEnabled(hasLineOrCircle);
        intersectionObjPoint.setEnabled(hasLineOrCircle);

        deleteConstructionPoint.setEnabled(hasPoints);
        // The delete-all functions look at the data set contents, not the selection, so they stay
        // enabled while constructions exist, even with nothing selected.
        deleteAllConstructionPoints.setEnabled(enabled && dataSet.getSizePoints() > 0);
        deleteConstructionLine.setEnabled(hasLineOrCircle);
        deleteAllConstructionLines.setEnabled(enabled && (dataSet.getSizeLines() > 0 || dataSet.getSizeCircles() > 0));
    }

    @Override
    public DataSetEditor getDataSetEditor() {
        return dataSetEditor;
    }

    /**
     * The construction functions use no handle boxes.
     */
    @Override
    public HandleBoxManager getHandleBoxManager() {
        return null;
    }

    /**
     * The construction functions have no tool bar window of their own.
     */
    @Override
    public ChildWindow getToolBar() {
        return null;
    }

    /**
     * Removes the overlay, the snap provider and the preference listener.
     */
    @Override
    public void close() {
        dataSetEditor.getUIManager().getViewportComponent().removeOverlay(renderer);
        dataSetEditor.getSnapManager().removeProvider(snapToConstructions);
        preferences.removeChangeListener(this);
        // Each function is closed after the group has detached its own hooks, walking the same
        // list that getFunctions gives.
        ViewportFunction[] functions = getFunctions();
        for (int i = 0; i < functions.length; i++) {
            functions[i].close();
        }
    }

    @Override
    public boolean hasDisplayHotspot() {
        // With no display hotspot, the two hotspot methods below do nothing.
        return false;
    }

    @Override
    public void findDisplayHotspot(MouseEvent me) {
    }

    @Override
    public void doClickDisplayHotspot() {
    }

    // ------------------------------------------------------------------------
    //  Data, rendering and preferences
    // ------------------------------------------------------------------------

    /**
     * @return The construction data set.
     */
    public ConstructionDataSet getDataSet() {
        return dataSet;
    }

    /**
     * @return The construction overlay renderer.
     */
    public ConstructionRenderer getRenderer() {
        return renderer;
    }

    /**
     * @return The construction preferences.
     */
    public ConstructionPreferenceManager getPreferences() {
        return preferences;
    }

    /**
     * @return The viewport of the data set editor.
     */
    public I_Viewport getViewport() {
        // Read through the editor's UI manager on each call, like getManager.
        return dataSetEditor.getUIManager().getViewport();
    }

    /**
     * @return True if the constructions are drawn.
     */
    public boolean isConstructionsVisible() {
        return constructionsVisible;
    }

    /**
     * Shows or hides the constructions.
     */
    public void setConstructionsVisible(boolean visible) {
        // Repaints only on an actual change. The flag also switches construction snapping, because
        // isVisible reads it.
        if (constructionsVisible != visible) {
            constructionsVisible = visible;
            dataSetEditor.getUIManager().getViewportComponent().getComponent().repaint();
        }
    }

    /**
     * @return The distance used by the distance-based functions.
     */
    public double getDistance() {
        return distance;
    }

    /**
     * Sets the distance used by the distance-based functions.
     */
    public void setDistance(double distance) {
        // Stored as given and read back by the functions through getDistance; changing it notifies
        // no one and does not repaint.
        this.distance = distance;
    }

    // ------------------------------------------------------------------------
    //  Selection
    // ------------------------------------------------------------------------

    /**
     * @return The selected construction points; the list itself, callers that change the
     * selection while walking it take a copy.
     */
    public List<ObjectReference> getSelectedPoints() {
        // Callers get the live list, so changing it directly skips changedSelection, and the
        // renderer, the enabled states and the listeners are not updated.
        return selectedPoints;
    }

    /**
     * Selects a construction point.
     *
     * @param reference The point.
     * @param clearExisting True to replace the current point selection, false to add to it.
     */
    public void addSelectedPoint(ObjectReference reference, boolean clearExisting) {
        // Clearing happens before the null check, so a null reference with clearExisting true just
        // empties the point selection. Example: with A, B selected, adding B with false leaves A,
        // B, and adding C with true gives just C.
        if (clearExisting) {
            selectedPoints.clear();
        }
        if (reference != null && getSelectedPointIndex(reference) < 0) {
            selectedPoints.add(reference);
        }
        // Listeners are told even when nothing changed, for instance when a point that is already
        // selected is added again.
        changedSelection(false);
    }

    /**
     * @return The index of the point in the point selection, -1 if it is not selected.
     */
    public int getSelectedPointIndex(ObjectReference reference) {
        for (int i = 0; i < selectedPoints.size(); i++) {
            // Matches through the reference's same method, not equals or identity, and returns the
            // first match.
            if (selectedPoints.get(i).same(reference)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Deselects the point at the given index of the point selection.
     */
    public void removeSelectedPoint(int index) {
        // An index outside the list makes ArrayList throw IndexOutOfBoundsException before any
        // listener is told.
        selectedPoints.remove(index);
        changedSelection(false);
    }

    /**
     * Clears the point selection.
     */
    public void clearSelectedPoints() {
        // Listeners are told even if the list was already empty.
        selectedPoints.clear();
        changedSelection(false);
    }

    /**
     * @return The selected construction line, or null.
     */
    public ObjectReference getSelectedLine() {
        return selectedLine;
    }

    /**
     * @return The object of the selected construction line, or null.
     */
    public SpatialInformationObject getSIOSelectedLine() {
        if (selectedLine == null) {
            return null;
        }
        // The object is fetched from the construction data set on each call rather than kept.
        return dataSet.getObject(selectedLine);
    }

    /**
     * Selects a construction line.
     */
    public void setSelectedLine(ObjectReference reference) {
        // There is no check for an unchanged value: listeners hear selectedLine on every call,
        // including when an already empty line selection is cleared.
        selectedLine = reference;
        changedSelection(true);
    }

    /**
     * Clears the line selection.
     */
    public void clearSelectedLine() {
        // Goes through setSelectedLine, so clearing notifies the listeners just as a new selection
        // does.
        setSelectedLine(null);
    }

    /**
     * @return The selected construction circle, or null.
     */
    public ObjectReference getSelectedCircle() {
        return selectedCircle;
    }

    /**
     * Selects a construction circle.
     */
    public void setSelectedCircle(ObjectReference reference) {
        selectedCircle = reference;
        // A circle change is reported with line set to false, so listeners hear it through
        // selectedPoint.
        changedSelection(false);
    }

    /**
     * Returns the selected constructions of a construction model: the points for the point
     * model, the line or the circle for theirs.
     *
     * @param modelId Construction model id (101 points, 201 lines, 301 circles).
     * @return The selected references, empty if none.
     */
    public ObjectReference[] getSelectedConstruction(int modelId) {
        // Points are checked first, then lines, then circles; an id matching none gives an empty
        // array. The point case returns a new array, so callers can change it without touching the
        // selection. Example: for the line model, no selected line gives length 0 and a selected
        // line gives length 1.
        if (Points.hasType(modelId)) {
            return selectedPoints.toArray(new ObjectReference[0]);
        }
        ObjectReference reference = null;
        if (Lines.hasType(modelId)) {
            reference = selectedLine;
        } else if (Circles.hasType(modelId)) {
            reference = selectedCircle;
        }
        return reference == null ? new ObjectReference[0] : new ObjectReference[]{reference};
    }

    /**
     * Clears the selection of a construction model.
     *
     * @param modelId Construction model id (101 points, 201 lines, 301 circles).
     */
    public void clearSelectedConstruction(int modelId) {
        // An id that matches none of the three models leaves the selection as it is and informs no
        // listener.
        if (Points.hasType(modelId)) {
            clearSelectedPoints();
        } else if (Lines.hasType(modelId)) {
            clearSelectedLine();
        } else if (Circles.hasType(modelId)) {
            setSelectedCircle(null);
        }
    }

    /**
     * Updates the renderer and the functions, then informs the selection listeners.
     *
     * @param line True if the line selection changed, false for points or circle.
     */
    private void changedSelection(boolean line) {
        // The renderer and the functions are updated before the listeners, so a listener that
        // reads the group sees the new drawing and enabled states.
        renderer.setSelectedObjects();
        setEnabledFunctions();
        // Iterates a snapshot so a listener may add or remove listeners while being informed.
        SelectionListener[] listeners = selectionListeners.toArray(new SelectionListener[0]);
        for (int i = 0; i < listeners.length; i++) {
            try {
                if (line) {
                    listeners[i].selectedLine(this);
                } else {
                    listeners[i].selectedPoint(this);
                }
            } catch (Exception ex) {
                // A failing listener is logged and skipped, so the remaining listeners are still
                // told and the selection change itself stands.
                Message.printError(NAME, ex, "Error while informing selection listener");
            }
        }
    }

    /**
     * Adds a selection listener.
     */
    public void addSelectionListener(SelectionListener listener) {
        // Null and duplicates are ignored, so each listener is told at most once per change.
        if (listener != null && !selectionListeners.contains(listener)) {
            selectionListeners.add(listener);
        }
    }

    /**
     * Removes a selection listener.
     */
    public void removeSelectionListener(SelectionListener listener) {
        // Removing a listener that was never added does nothing.
        selectionListeners.remove(listener);
    }

    // ------------------------------------------------------------------------
    //  Functions
    // ------------------------------------------------------------------------

    public SelectConstructionFunction getSelectConstructionFunction() {
        // The accessors below return the function instances built once in the constructor; they
        // are the same objects that getFunctions returns.
        return selectConstructionFunction;
    }

    public NewPointFunction getNewPoint() {
        return newPoint;
    }

    public NewPointFunction getNewPointOnVertex() {
        return newPointOnVertex;
    }

    public NewLineFunction getNewLine2Points() {
        return newLine2Points;
    }

    public NewLineFunction getNewLineVertical() {
        return newLineVertical;
    }

    public NewLineFunction getNewLineHorizontal() {
        return newLineHorizontal;
    }

    public ObjectLineFunction getObjectLine() {
        return objectLine;
    }

    public ParallelVisualLineFunction getParallelVisualLine() {
        return parallelVisualLine;
    }

    public ParallelDistanceLineFunction getParallelDistanceLine() {
        return parallelDistanceLine;
    }

    public PerpendicularLineFunction getPerpendicularLine() {
        return perpendicularLine;
    }

    public BisectorsLineFunction getBisectorsLine() {
        return bisectorsLine;
    }

    public NewCircleFunction getNewCircle() {
        return newCircle;
    }

    public ParallelPointFunction getParallelPoint() {
        return parallelPoint;
    }

    public PerpendicularPointFunction getPerpendicularPoint() {
        return perpendicularPoint;
    }

    public FootPointFunction getFootPoint() {
        return footPoint;
    }

    public FollowVertexFunction getFollowVertex() {
        return followVertex;
    }

    public PointsOfVertexFunction getPointsOfVertex() {
        return pointsOfVertex;
    }

    public IntersectionCLNPointFunction getIntersectionCLNPoint() {
        return intersectionCLNPoint;
    }

    public IntersectionObjPointFunction getIntersectionObjPoint() {
        return intersectionObjPoint;
    }

    public XYPointFunction getXyPoint() {
        return xyPoint;
    }

    public XYViewPointFunction getXyViewPoint() {
        return xyViewPoint;
    }

    public DeleteConstructionFunction getDeleteConstructionPoint() {
        return deleteConstructionPoint;
    }

    public DeleteConstructionFunction getDeleteAllConstructionPoints() {
        return deleteAllConstructionPoints;
    }

    public DeleteConstructionFunction getDeleteConstructionLine() {
        return deleteConstructionLine;
    }

    public DeleteConstructionFunction getDeleteAllConstructionLines() {
        return deleteAllConstructionLines;
    }

    /**
     * Listens to changes of the construction selection.
     */
    public interface SelectionListener {

        /**
         * Called when the selected construction points (or circle) changed.
         *
         * @param group The construction function group.
         */
        void selectedPoint(ConstructionFunctionGroup group);

        /**
         * Called when the selected construction line changed.
         *
         * @param group The construction function group.
         */
        void selectedLine(ConstructionFunctionGroup group);
    }
}
