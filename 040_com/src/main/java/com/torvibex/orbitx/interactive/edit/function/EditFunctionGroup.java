/*
 * Builds and owns every edit function of one data set editor, and acts as the context they all
 * share. The constructor first wires the shared helpers (handle boxes on the selection, a snap
 * provider, a line renderer and the cursors). It then creates each function with this group as its
 * context, listens to the data set list, and enables everything last. getFunctions is the one list
 * that setEnabled and close walk, so enabling and teardown reach exactly the functions it names.
 * Functions that create objects also need a recordable model, which getSelectedNewObjectProps
 * looks up afresh on every call. The two parallel-tool distances live here, and changes to them
 * are pushed to StateListeners.
 */
package com.torvibex.orbitx.interactive.edit.function;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.ObjectReference;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbitx.interactive.edit.function.object.DeleteFunction;
import com.torvibex.orbitx.interactive.edit.function.object.DuplicateFunction;
import com.torvibex.orbitx.interactive.edit.function.object.ExplodeFunction;
import com.torvibex.orbitx.interactive.edit.function.object.ExplodeLineFunction;
import com.torvibex.orbitx.interactive.edit.function.object.FitInFunction;
import com.torvibex.orbitx.interactive.edit.function.object.FlipFunction;
import com.torvibex.orbitx.interactive.edit.function.object.MergeAndDissolveFunction;
import com.torvibex.orbitx.interactive.edit.function.object.MergeFunction;
import com.torvibex.orbitx.interactive.edit.function.object.MoveResizeFunction;
import com.torvibex.orbitx.interactive.edit.function.object.NewObjectBehaviourFunction;
import com.torvibex.orbitx.interactive.edit.function.object.NewSymbolFunction;
import com.torvibex.orbitx.interactive.edit.function.object.NudgeFunction;
import com.torvibex.orbitx.interactive.edit.function.object.OptimizeFunction;
import com.torvibex.orbitx.interactive.edit.function.object.ParallelFunction;
import com.torvibex.orbitx.interactive.edit.function.object.RescaleFunction;
import com.torvibex.orbitx.interactive.edit.function.object.RotateFixedFunction;
import com.torvibex.orbitx.interactive.edit.function.object.RotateFunction;
import com.torvibex.orbitx.interactive.edit.function.object.RotateToClnFunction;
import com.torvibex.orbitx.interactive.edit.function.object.SquareFunction;
import com.torvibex.orbitx.interactive.edit.function.point.AddPointFunction;
import com.torvibex.orbitx.interactive.edit.function.point.AddRemovePartFunction;
import com.torvibex.orbitx.interactive.edit.function.point.AddRemoveSelectedPartFunction;
import com.torvibex.orbitx.interactive.edit.function.point.AreaFromPointFunction;
import com.torvibex.orbitx.interactive.edit.function.point.ConnectFunction;
import com.torvibex.orbitx.interactive.edit.function.point.CutFunction;
import com.torvibex.orbitx.interactive.edit.function.point.DuplicateSegmentFunction;
import com.torvibex.orbitx.interactive.edit.function.point.EraseFunction;
import com.torvibex.orbitx.interactive.edit.function.point.MergePartsFunction;
import com.torvibex.orbitx.interactive.edit.function.point.MovePointFunction;
import com.torvibex.orbitx.interactive.edit.function.point.ParallelSegmentFunction;
import com.torvibex.orbitx.interactive.edit.function.point.PlanigraphFunction;
import com.torvibex.orbitx.interactive.edit.function.point.RemovePointFunction;
import com.torvibex.orbitx.interactive.edit.function.point.RemoveSegmentFunction;
import com.torvibex.orbitx.interactive.edit.function.point.ReversePointsFunction;
import com.torvibex.orbitx.interactive.support.object.parallel.ParallelCalculator;
import com.torvibex.orbitx.interactive.support.render.Line2DRenderer;
import com.torvibex.orbitx.interactive.support.render.RenderManager;
import com.torvibex.orbitx.interactive.support.snap.SnapToPointList;
import com.torvibex.orbitx.uif.dataseteditor.DataSetEditor;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleBoxManager;
import com.torvibex.orbitx.uif.dataseteditor.util.RedoFunction;
import com.torvibex.orbitx.uif.dataseteditor.util.UndoFunction;
import com.torvibex.orbitx.uif.datasetlist.AbstractDataSetListListener;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.datasetlist.DataSetListItem;
import com.torvibex.orbitx.uif.datasetlist.ModelItem;
import com.torvibex.orbitx.uif.selection.ObjectList;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.util.ChildWindow;
import com.torvibex.orbitx.uif.viewport.ViewportFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.tool.cursor.CursorFactory;
import com.torvibex.tool.layout.ItemHolder;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.ButtonGroup;

/**
 * The edit functions of a data set editor: creating, editing and deleting objects and their
 * vertices, with undo and redo. It is the context of its functions: handle boxes on the selected
 * objects, snapping on the points being drawn, the line renderer, the two distances of the
 * parallel tools, and the target of new objects, which is the recordable model of the data set
 * list.
 */
public final class EditFunctionGroup implements EditFunctionContext {

    /** Name of the group, {@link DataSetEditor#NAME_EDIT_FUNCTION_GROUP}. */
    public static final String NAME = DataSetEditor.NAME_EDIT_FUNCTION_GROUP;

    /** The underlying data set editor. */
    private DataSetEditor dataSetEditor;

    /** Manager of the handle boxes. */
    private HandleBoxManager handleBoxManager;

    /** The selected objects, handled by the handle boxes. */
    private SelectedObjectsGroup selectedObjectsGroup;

    /** Points to snap to while drawing. */
    private SnapToPointList listToSnap;

    /** Renders the lines being drawn. */
    private RenderManager renderManager;

    /** Cursors used for this editor. */
    private Cursor selectCursor;
    /**
     * Crosshair cursor built in the constructor and handed to functions through getEditCursor, for
     * example as the active cursor of CutFunction.
     */
    private Cursor editCursor;

    /** Offset distances of the object and the vertex (segment) parallel tools. */
    private double distanceObject = 1.0;
    /**
     * Both distances start at 1.0 and change only through their setters, which notify
     * StateListeners.
     */
    private double distancePoint = 1.0;

    /** Indicates whether the function group can be used or not. */
    private boolean enabled = true;

    /** The tool bar, built on first request. */
    private EditFunctionToolbar toolbar;

    /** The list of state listeners. */
    private List<StateListener> stateListeners = new ArrayList<StateListener>();

    /** Follows the recordable model of the data set list, the target of new objects. */
    private DataSetList.Listener recordableListener = new AbstractDataSetListListener() {
        // Fires whenever the data set list switches its recordable item, including to none.
        @Override
        public void changedRecordableItem(DataSetList list, DataSetListItem item) {
            // Re-runs setEnabled with the stored flag, so the object-creating functions turn on or
            // off as a recordable model appears or disappears.
            updateEnabled();
        }
    };

    // Undo and redo.
    private UndoFunction undo;
    /**
     * Undo and redo both take this group as context and are listed first by getFunctions.
     */
    private RedoFunction redo;

    // New objects (the "new object" tool bar has its own vertex functions).
    NewObjectBehaviourFunction newObject;
    /**
     * These vertex functions are separate instances from movePoint, addPoint and the others below.
     * This lets the new-object tool bar hold its own buttons while sharing the same behaviour.
     */
    MovePointFunction movePointNewObject;
    AddPointFunction addPointNewObject;
    RemovePointFunction removePointNewObject;
    AddRemovePartFunction addRemovePartNewObject;
    /**
     * Same class as addRemovePartNewObject, but built with ACTION_REMOVE_PART_ONLY instead of
     * ACTION_ADD_PART.
     */
    AddRemovePartFunction removePartNewObject;
    NewSymbolFunction addSymbolObject;
    DeleteFunction delete;

    // Objects.
    MoveResizeFunction moveResizeObject;
    /**
     * Built with the same ButtonGroup as movePointToggle, so at most one of the two toggles is
     * selected at a time.
     */
    MoveResizeFunction moveResizeObjectToggle;
    RotateFunction rotate;
    RotateToClnFunction rotateObjectToCLnFunction;
    RotateFixedFunction rotateClockwise;
    RotateFixedFunction rotateCounterClockwise;
    FlipFunction constructionLineFlip;
    MergeFunction merge;
    MergeAndDissolveFunction mergeAndDissolve;
    ExplodeFunction explode;
    ExplodeLineFunction explodeLine;
    EraseFunction erase;
    DuplicateFunction duplicate;
    ParallelFunction parallelPoint;
    ParallelFunction parallelDistance;
    SquareFunction square;
    /**
     * Same class as square, built with SQUARE_CLN instead of SQUARE.
     */
    SquareFunction squareCLN;
    RescaleFunction rescale;
    FitInFunction fitInFunction;
    NudgeFunction nudgeLeft;
    NudgeFunction nudgeRight;
    NudgeFunction nudgeDown;
    NudgeFunction nudgeUp;

    // Vertices.
    MovePointFunction movePoint;
    MovePointFunction movePointToggle;
    AddPointFunction addPoint;
    RemovePointFunction removePoint;
    CutFunction cut;
    PlanigraphFunction planigraph;
    MergePartsFunction mergeParts;
    ConnectFunction connect;
    ReversePointsFunction reversePoints;
    OptimizeFunction optimizePoints;
    DuplicateSegmentFunction duplicateSegment;
    ParallelSegmentFunction parallelSegmentPoint;
    ParallelSegmentFunction parallelSegmentDistance;
    AreaFromPointFunction areaFromPoint;
    /**
     * Vertex-tool counterparts of addRemovePartNewObject and removePartNewObject, built with the
     * same two actions.
     */
    AddRemovePartFunction addRemovePart;
    AddRemovePartFunction removePart;
    AddRemoveSelectedPartFunction addRemoveSelectedPart;
    RemoveSegmentFunction removeSegment;

    /**
     * Creates the edit functions of a data set editor.
     *
     * @param editor The data set editor.
     */
    public EditFunctionGroup(DataSetEditor editor) {
        // Must be assigned first, because getManager() on the next line reads dataSetEditor.
        this.dataSetEditor = editor;
        ViewportFunctionManager manager = getManager();

        // Handle boxes on the selected objects.
        handleBoxManager = new HandleBoxManager(this);
        // The handle boxes operate on this group of the editor's selected objects, so it is
        // created right after the manager and handed to it at once.
        selectedObjectsGroup = new SelectedObjectsGroup(dataSetEditor);
        handleBoxManager.setHandledObject(selectedObjectsGroup);

        // Points to snap; paired with removeProvider in close().
        listToSnap = new SnapToPointList(manager.getSnapManager());
        // Registers the snap list with the viewport's snap manager, so points set through
        // setListToSnap become snap targets. close() unregisters it.
        manager.getSnapManager().addProvider(listToSnap);

        // Lines sent to the render manager are drawn on the viewport component.
        renderManager = new RenderManager();
        // Every line sent to renderManager is drawn on the viewport component, mapped through the
        // viewport's transform manager.
        renderManager.addLineRendererListener(new Line2DRenderer(manager.getViewportComponent(), manager.getTransformManager()));

        // Loaded through CursorFactory by key. editCursor is a plain AWT crosshair.
        selectCursor = CursorFactory.create("interactive.editeditor.pointer.cursor");
        editCursor = new Cursor(Cursor.CROSSHAIR_CURSOR);

        // Undo and redo are created before the other functions, but each function only receives
        // this group, so the order among them is not needed for wiring.
        undo = new UndoFunction(this);
        redo = new RedoFunction(this);

        // The two mode toggles of the tool bar are mutually exclusive.
        ButtonGroup toggles = new ButtonGroup();

        // The functions below read the context in their constructors (CutFunction, for example,
        // registers with the keyboard manager). That is why manager, snap list and render manager
        // are set up above first.
        newObject = new NewObjectBehaviourFunction(this);
        // Plain move-point mode with no ButtonGroup; movePointToggle further down is the toggle
        // variant.
        movePointNewObject = new MovePointFunction(this, MovePointFunction.NORMAL_OBJECT_EDITING, null);
        addPointNewObject = new AddPointFunction(this);
        removePointNewObject = new RemovePointFunction(this);
        addRemovePartNewObject = new AddRemovePartFunction(this, AddRemovePartFunction.ACTION_ADD_PART);
        removePartNewObject = new AddRemovePartFunction(this, AddRemovePartFunction.ACTION_REMOVE_PART_ONLY);
        // The symbol function also gets the editor's parent window.
        addSymbolObject = new NewSymbolFunction(this, dataSetEditor.getUIManager().getParentWindow());
        delete = new DeleteFunction(this);

        moveResizeObject = new MoveResizeFunction(this, MoveResizeFunction.NORMAL_BUTTON, null);
        // Toggle variant joins the shared ButtonGroup; moveResizeObject above is the plain button
        // with null.
        moveResizeObjectToggle = new MoveResizeFunction(this, MoveResizeFunction.TOGGLE_BUTTON, toggles);
        rotate = new RotateFunction(this);
        rotateObjectToCLnFunction = new RotateToClnFunction(this);
        rotateClockwise = new RotateFixedFunction(this, RotateFixedFunction.ROTATION_CLOCKWISE);
        rotateCounterClockwise = new RotateFixedFunction(this, RotateFixedFunction.ROTATION_COUNTER_CLOCKWISE);
        constructionLineFlip = new FlipFunction(this);
        merge = new MergeFunction(this);
        mergeAndDissolve = new MergeAndDissolveFunction(this);
        explode = new ExplodeFunction(this);
        explodeLine = new ExplodeLineFunction(this);
        erase = new EraseFunction(this);
        duplicate = new DuplicateFunction(this);
        // New parallel objects are added; the originals stay.
        parallelPoint = new ParallelFunction(this, ParallelCalculator.PARALLEL_POINT, 1, false);
        // Same as parallelPoint but in distance mode, which offsets by the group's distance value
        // rather than a picked point.
        parallelDistance = new ParallelFunction(this, ParallelCalculator.PARALLEL_DISTANCE, 1, false);
        square = new SquareFunction(this, SquareFunction.SQUARE);
        squareCLN = new SquareFunction(this, SquareFunction.SQUARE_CLN);
        rescale = new RescaleFunction(this);
        fitInFunction = new FitInFunction(this);
        nudgeLeft = new NudgeFunction(this, NudgeFunction.NUDGE_LEFT);
        nudgeRight = new NudgeFunction(this, NudgeFunction.NUDGE_RIGHT);
        nudgeDown = new NudgeFunction(this, NudgeFunction.NUDGE_DOWN);
        nudgeUp = new NudgeFunction(this, NudgeFunction.NUDGE_UP);

        movePoint = new MovePointFunction(this, MovePointFunction.NORMAL_OBJECT_EDITING, null);
        // Second member of the toggles group, paired with moveResizeObjectToggle.
        movePointToggle = new MovePointFunction(this, MovePointFunction.TOGGLE_OBJECT_EDITING, toggles);
        addPoint = new AddPointFunction(this);
        removePoint = new RemovePointFunction(this);
        cut = new CutFunction(this);
        planigraph = new PlanigraphFunction(this);
        mergeParts = new MergePartsFunction(this);
        connect = new ConnectFunction(this);
        reversePoints = new ReversePointsFunction(this);
        optimizePoints = new OptimizeFunction(this);
        duplicateSegment = new DuplicateSegmentFunction(this);
        parallelSegmentPoint = new ParallelSegmentFunction(this, ParallelSegmentFunction.PARALLEL_POINT, 1, false);
        // Segment counterparts of the two object parallel functions, with the same extra
        // arguments.
        parallelSegmentDistance = new ParallelSegmentFunction(this, ParallelSegmentFunction.PARALLEL_DISTANCE, 1, false);
        areaFromPoint = new AreaFromPointFunction(this);
        addRemovePart = new AddRemovePartFunction(this, AddRemovePartFunction.ACTION_ADD_PART);
        removePart = new AddRemovePartFunction(this, AddRemovePartFunction.ACTION_REMOVE_PART_ONLY);
        addRemoveSelectedPart = new AddRemoveSelectedPartFunction(this);
        removeSegment = new RemoveSegmentFunction(this);

        // Paired with removeListener in close().
        if (dataSetEditor.getUIManager().getDataSetList() != null) {
            dataSetEditor.getUIManager().getDataSetList().addListener(recordableListener);
        }
        // Must run after every function field is set: setEnabled walks getFunctions() and calls
        // setEnabled on each element, so a null field would throw. It also disables the creating
        // functions when no recordable model exists.
        setEnabled(true);
    }

    // ------------------------------------------------------------------------
    //  Static helpers of the edit functions
    // ------------------------------------------------------------------------

    /**
     * Tells whether the selection differs from the references taken earlier, in which case the
     * handle boxes of a function must be rebuilt.
     *
     * @param references The references of the previous selection, or null.
     * @param list The current selection.
     * @return True if the selected references changed.
     */
    public static boolean isSelectedListChanged(ObjectReference[] references, ObjectList list) {
        // A null list counts as an empty selection.
        ObjectReference[] current = (list == null) ? new ObjectReference[0] : list.listReferences();
        if (references == null) {
            // With no earlier references, the selection counts as changed only if something is now
            // selected. For example, null and 0 selected gives false, and null and 2 selected
            // gives true.
            return current.length > 0;
        }
        // Length is compared first, so selections of different sizes count as changed without
        // calling ObjectReference.equals.
        return references.length != current.length || !ObjectReference.equals(references, current);
    }

    /**
     * Clears the values of the attributes computed by an expression, so that a copied object does
     * not carry the values computed for its original.
     *
     * @param definition The model definition of the object.
     * @param object The object.
     */
    public static void clearDynamicAttributes(ModelDefinition definition, SpatialInformationObject object) {
        // Walks every attribute set of the object and looks up its definition by the set's
        // definition id.
        for (int i = 0; i < object.getAttributeSetCount(); i++) {
            AttributeSet set = object.getAttributeSetAt(i);
            AttributeSetDefinition setDefinition = definition.findAttributeSetId(set.getSetDefinitionId());
            // A set whose definition is not in the model is left untouched.
            if (setDefinition == null) {
                continue;
            }
            // Bounded by both sizes, so a set holding fewer or more values than its definition
            // never indexes past either. For example, with a definition of 5 and a set of 3, only
            // indices 0 to 2 are checked.
            for (int j = 0; j < setDefinition.size() && j < set.size(); j++) {
                if (setDefinition.get(j).hasDynamicValues()) {
                    // Only attributes marked as having dynamic values are nulled; all other values
                    // of the copy keep their original content.
                    set.setRawObject(j, null);
                }
            }
        }
    }

    // ------------------------------------------------------------------------
    //  ViewportFunctionGroup
    // ------------------------------------------------------------------------

    @Override
    public ViewportFunctionManager getManager() {
        // Delegates to the editor, so snap, keyboard and transform managers are the editor's own.
        return dataSetEditor.getFunctionManager();
    }

    @Override
    public String getName() {
        return NAME;
    }

    /**
     * @return The functions of this group; undo comes first.
     */
    @Override
    public ViewportFunction[] getFunctions() {
        // A new array is built on every call. Any function left out of it would be neither enabled
        // nor closed by this group.
        return new ViewportFunction[]{
            undo, redo,
            newObject, movePointNewObject, addPointNewObject, removePointNewObject,
            addRemovePartNewObject, removePartNewObject, addSymbolObject, delete,
            moveResizeObject, moveResizeObjectToggle, rotate, rotateObjectToCLnFunction,
            rotateClockwise, rotateCounterClockwise, constructionLineFlip, merge, mergeAndDissolve,
            explode, explodeLine, erase, duplicate, parallelPoint, parallelDistance, square, squareCLN,
            rescale, fitInFunction, nudgeLeft, nudgeRight, nudgeDown, nudgeUp,
            movePoint, movePointToggle, addPoint, removePoint, cut, planigraph, mergeParts, connect,
            reversePoints, optimizePoints, duplicateSegment, parallelSegmentPoint,
            parallelSegmentDistance, areaFromPoint, addRemovePart, removePart, addRemoveSelectedPart,
            removeSegment
        };
    }

    /**
     * Sets if the group is enabled or not. Undo and redo are enabled only while the undo manager
     * has changes for them, the functions creating objects only while there is a recordable
     * model.
     *
     * @param enabled True: enable the group, False to disable it.
     */
    @Override
    public void setEnabled(boolean enabled) {
        // The flag is stored so that updateEnabled can replay it after the recordable model or
        // undo state changes.
        this.enabled = enabled;
        // The functions that create objects in the recordable model need one.
        boolean canCreate = enabled && getSelectedNewObjectProps() != null;
        // The functions that add new objects. Membership is tested with List.contains against the
        // elements of getFunctions().
        List<ViewportFunction> creating = Arrays.asList(newObject, addSymbolObject, duplicate, parallelPoint,
                parallelDistance, duplicateSegment, parallelSegmentPoint, parallelSegmentDistance, areaFromPoint);
        ViewportFunction[] functions = getFunctions();
        for (int i = 0; i < functions.length; i++) {
            // Each function gets canCreate if it creates objects, otherwise the plain flag. With
            // enabled false, everything is disabled.
            functions[i].setEnabled(creating.contains(functions[i]) ? canCreate : enabled);
        }
    }

    /**
     * Recomputes the enabled state of the functions, e.g. undo after a change was committed.
     */
    @Override
    public void updateEnabled() {
        // Does not change the group flag. It only re-applies it, so per-function conditions such
        // as the recordable model are evaluated again.
        setEnabled(enabled);
    }

    @Override
    public DataSetEditor getDataSetEditor() {
        return dataSetEditor;
    }

    @Override
    public HandleBoxManager getHandleBoxManager() {
        return handleBoxManager;
    }

    /**
     * @return The "Edit Tools" window, built on first request.
     */
    @Override
    public ChildWindow getToolBar() {
        // Built lazily on first call; later calls reuse the same tool bar.
        if (toolbar == null) {
            toolbar = new EditFunctionToolbar(this);
        }
        return toolbar.getWindow();
    }

    /**
     * Removes the snap provider, the handle boxes and the tool bar, and closes the functions.
     */
    @Override
    public void close() {
        // Undoes the registrations made in the constructor: first the snap provider, then the
        // recordable listener, under the same null check on the data set list.
        getManager().getSnapManager().removeProvider(listToSnap);
        if (dataSetEditor.getUIManager().getDataSetList() != null) {
            dataSetEditor.getUIManager().getDataSetList().removeListener(recordableListener);
        }
        handleBoxManager.close();
        // Closes every function named by getFunctions, after the handle box manager.
        ViewportFunction[] functions = getFunctions();
        for (int i = 0; i < functions.length; i++) {
            functions[i].close();
        }
        // The tool bar is removed only if getToolBar ever built it.
        if (toolbar != null) {
            dataSetEditor.getUIManager().removeToolBar("Edit Tools");
        }
    }

    @Override
    public boolean hasDisplayHotspot() {
        // This group has no display hotspot, so the two hotspot methods below do nothing.
        return false;
    }

    @Override
    public void findDisplayHotspot(MouseEvent me) {
    }

    @Override
    public void doClickDisplayHotspot() {
    }

    // ------------------------------------------------------------------------
    //  EditFunctionContext
    // ------------------------------------------------------------------------

    @Override
    public Cursor getSelectCursor() {
        return selectCursor;
    }

    @Override
    public Cursor getEditCursor() {
        return editCursor;
    }

    @Override
    public void setDefaultMouseClick(boolean b) {
        // Forwarded to the selected-objects group. CutFunction passes false on activation, so
        // clicks go to the function.
        selectedObjectsGroup.setDefaultMouseClick(b);
    }

    @Override
    public SnapToPointList getListToSnap() {
        return listToSnap;
    }

    @Override
    public void setListToSnap(List<Coordinate> listCoordinates) {
        // Replaces the points offered to the snap manager through the provider registered in the
        // constructor.
        listToSnap.setPointList(listCoordinates);
    }

    @Override
    public RenderManager getRenderManager() {
        return renderManager;
    }

    /**
     * New objects go to the recordable model of the data set list.
     *
     * @return {data set, model definition} of the recordable model, or null if there is none.
     */
    @Override
    public ItemHolder getSelectedNewObjectProps() {
        // Looked up on every call rather than cached, so it always reflects the current recordable
        // item.
        DataSetList dataSetList = dataSetEditor.getUIManager().getDataSetList();
        ModelItem recordable = (dataSetList == null) ? null : dataSetList.getRecordable();
        // No data set list, or no recordable item, gives null; setEnabled reads this as "cannot
        // create".
        if (recordable == null) {
            return null;
        }
        // New holder each call, whose items are the data set then the model definition of the
        // recordable item.
        return new ItemHolder(new Object[]{recordable.getDataSet(), recordable.getModel()}, "");
    }

    @Override
    public double getDistanceObject() {
        return distanceObject;
    }

    /**
     * Sets the offset distance of the object parallel tools; listeners hear a change.
     */
    public void setDistanceObject(double distance) {
        // Exact comparison: setting the same value notifies no one. Because NaN never equals
        // itself, setting NaN notifies every time.
        if (distanceObject != distance) {
            distanceObject = distance;
            // Iterates over an array copy, so a listener may add or remove listeners while being
            // notified without disturbing this loop.
            for (StateListener listener : stateListeners.toArray(new StateListener[0])) {
                listener.editDistanceObjectChanged(this, distance);
            }
        }
    }

    @Override
    public double getDistancePoint() {
        return distancePoint;
    }

    /**
     * Sets the offset distance of the segment parallel tools; listeners hear a change.
     */
    public void setDistancePoint(double distance) {
        // Same rule as setDistanceObject, for the segment parallel tools.
        if (distancePoint != distance) {
            distancePoint = distance;
            for (StateListener listener : stateListeners.toArray(new StateListener[0])) {
                listener.editDistancePointChanged(this, distance);
            }
        }
    }

    @Override
    public ObjectWrapper[] getObjectWrappers() {
        // Reads the editor's current selection on every call; nothing is cached here.
        return dataSetEditor.getSelectedObjects().list();
    }

    @Override
    public SelectedObjectsGroup getSelectedObjectsGroup() {
        return selectedObjectsGroup;
    }

    @Override
    public boolean isOnlySelectedSymbol() {
        // Builds a new SelectedSymbol over the current editor state on each call.
        return new SelectedSymbol(dataSetEditor, null).isSingleSymbol();
    }

    @Override
    public RemovePointFunction getRemovePointFunction() {
        // Returns the vertex tool removePoint, not removePointNewObject.
        return removePoint;
    }

    /**
     * Adds a state listener.
     */
    public void addListener(StateListener listener) {
        // Null is ignored. The same listener added twice is stored twice and notified twice per
        // change.
        if (listener != null) {
            stateListeners.add(listener);
        }
    }

    /**
     * Removes a state listener.
     */
    public void removeListener(StateListener listener) {
        // Removes one occurrence. A listener added twice stays registered once after one call.
        stateListeners.remove(listener);
    }

    // ------------------------------------------------------------------------
    //  Functions
    // ------------------------------------------------------------------------

    public UndoFunction getUndo() {
        return undo;
    }

    public RedoFunction getRedo() {
        return redo;
    }

    public NewObjectBehaviourFunction getNewObject() {
        return newObject;
    }

    public NewSymbolFunction getAddSymbolObject() {
        return addSymbolObject;
    }

    public DeleteFunction getDelete() {
        return delete;
    }

    public MoveResizeFunction getMoveResizeObject() {
        return moveResizeObject;
    }

    public MoveResizeFunction getMoveResizeObjectToggle() {
        return moveResizeObjectToggle;
    }

    public RotateFunction getRotate() {
        return rotate;
    }

    public RotateToClnFunction getRotateObjectToCLnFunction() {
        return rotateObjectToCLnFunction;
    }

    public RotateFixedFunction getRotateClockwise() {
        return rotateClockwise;
    }

    public RotateFixedFunction getRotateCounterClockwise() {
        return rotateCounterClockwise;
    }

    public FlipFunction getConstructionLineFlip() {
        return constructionLineFlip;
    }

    public MergeFunction getMerge() {
        return merge;
    }

    public MergeAndDissolveFunction getMergeAndDissolve() {
        return mergeAndDissolve;
    }

    public ExplodeFunction getExplode() {
        return explode;
    }

    public ExplodeLineFunction getExplodeLine() {
        return explodeLine;
    }

    public EraseFunction getErase() {
        return erase;
    }

    public DuplicateFunction getDuplicate() {
        return duplicate;
    }

    public ParallelFunction getParallelPoint() {
        return parallelPoint;
    }

    public ParallelFunction getParallelDistance() {
        return parallelDistance;
    }

    public SquareFunction getSquare() {
        return square;
    }

    public SquareFunction getSquareCLN() {
        return squareCLN;
    }

    public RescaleFunction getRescale() {
        return rescale;
    }

    public FitInFunction getFitInFunction() {
        return fitInFunction;
    }

    public MovePointFunction getMovePoint() {
        return movePoint;
    }

    public MovePointFunction getMovePointToggle() {
        return movePointToggle;
    }

    public AddPointFunction getAddPoint() {
        return addPoint;
    }

    public RemovePointFunction getRemovePoint() {
        // Same instance as getRemovePointFunction returns.
        return removePoint;
    }

    public CutFunction getCut() {
        return cut;
    }

    public PlanigraphFunction getPlanigraph() {
        return planigraph;
    }

    public MergePartsFunction getMergeParts() {
        return mergeParts;
    }

    public ConnectFunction getConnect() {
        return connect;
    }

    public ReversePointsFunction getReversePoints() {
        return reversePoints;
    }

    public OptimizeFunction getOptimizePoints() {
        return optimizePoints;
    }

    public DuplicateSegmentFunction getDuplicateSegment() {
        return duplicateSegment;
    }

    public ParallelSegmentFunction getParallelSegmentPoint() {
        return parallelSegmentPoint;
    }

    public ParallelSegmentFunction getParallelSegmentDistance() {
        return parallelSegmentDistance;
    }

    public AreaFromPointFunction getAreaFromPoint() {
        return areaFromPoint;
    }

    public AddRemovePartFunction getAddRemovePart() {
        return addRemovePart;
    }

    public AddRemovePartFunction getRemovePart() {
        return removePart;
    }

    public AddRemoveSelectedPartFunction getAddRemoveSelectedPart() {
        return addRemoveSelectedPart;
    }

    public RemoveSegmentFunction getRemoveSegment() {
        // Getters return the instances built in the constructor; they never change after
        // construction.
        return removeSegment;
    }

    /**
     * The setters call these only when the stored value actually changes, passing the new value.
     */
    public interface StateListener {

        /**
         * Called when the offset distance of the segment parallel tools changed.
         *
         * @param editGroup The function group.
         * @param distancePoint The new distance.
         */
        void editDistancePointChanged(EditFunctionGroup editGroup, double distancePoint);

        /**
         * Called when the offset distance of the object parallel tools changed.
         *
         * @param editGroup The function group.
         * @param distanceObject The new distance.
         */
        void editDistanceObjectChanged(EditFunctionGroup editGroup, double distanceObject);
    }
}
