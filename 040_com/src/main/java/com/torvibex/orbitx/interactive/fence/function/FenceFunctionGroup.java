package com.torvibex.orbitx.interactive.fence.function;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.object.ObjectHolder;
import com.torvibex.orbitx.interactive.construction.function.ConstructionFunctionGroup;
import com.torvibex.orbitx.interactive.fence.FenceDataSet;
import com.torvibex.orbitx.interactive.fence.FenceGroup;
import com.torvibex.orbitx.interactive.fence.FenceRenderer;
import com.torvibex.orbitx.interactive.support.object.undo.Undo;
import com.torvibex.orbitx.interactive.support.render.Line2DRenderer;
import com.torvibex.orbitx.interactive.support.render.RenderManager;
import com.torvibex.orbitx.interactive.support.snap.SnapToPointList;
import com.torvibex.orbitx.uif.dataseteditor.DataSetEditor;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleBoxManager;
import com.torvibex.orbitx.uif.util.ChildWindow;
import com.torvibex.orbitx.uif.util.textfield.NumericJTextField;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.orbitx.uif.viewport.TransformManager;
import com.torvibex.orbitx.uif.viewport.ViewportFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.tool.Components;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.cursor.CursorFactory;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.component.OAdvancedSlider;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Editing state, toolbar and viewport functions for a fence or a path. Only the data set chosen by
 * pathEditor is edited, and no shown code changes pathEditor after construction. StateListeners
 * hear only real state changes; FenceListeners hear data changes only through
 * informFenceListeners.
 */
public final class FenceFunctionGroup implements ConstructionFunctionGroup.SelectionListener, ViewportFunctionGroup, ToolAction.Listener, ChangeListener {

    /** Name of the {@link ViewportFunctionGroup}. */
    public static final String NAME = "FenceFunctionGroup";

    /** Key for registering the {@link ChildWindow} fence toolbar in the UI manager. */
    public static final String TOOLBAR_NAME = "FenceFunctionGroupToolBar";

    /** Constant defining the Fence Editor. */
    public static final int FENCE_EDITOR = 0;

    /** Constant defining the Path Editor. */
    public static final int PATH_EDITOR = 1;

    /** Manager for fence render. */
    private RenderManager renderManager;

    /** Indicates whether the function group can be used or not. */
    private boolean enabled = true;

    // Fence editor functions.
    private AddRemovePartFunction addRemovePart;
    private AddRemovePartFunction removePart;
    private MovePointFunction movePoint;
    private AddPointFunction addPoint;
    private RemovePointFunction removePoint;
    private AddRemoveSelectedPartFunction addRemoveSelectedPart;
    private MergeFunction mergeParts;
    private UndoFunction undo;
    private RemoveFenceFunction removeFence;
    private ZoomToFenceFunction zoomToFence;
    private ParallelFunction parallelPoint;
    private ParallelFunction parallelDistance;
    private ParallelFunction parallelPointRounded;
    private ParallelFunction parallelDistanceRounded;
    private SelectObjectsFunction selectObjects;
    private AddPartParallelCLNFunction addPartParallelCLN;

    /** Manager of the handle boxes. */
    private HandleBoxManager handleBoxManager;

    /** The underlying data set editor. */
    private DataSetEditor dataSetEditor;

    /** The data set of the fence. */
    private FenceDataSet fenceDataSet;

    /** The data set of the drawn path. */
    private FenceDataSet pathDataSet;

    /** Fence, buffer and correspondences renderer. */
    private FenceRenderer renderer;

    // Actions
    private ToolAction exitAction;
    private ToolAction visibilityAction;
    private ToolAction outsideHiddenAction;

    // Toolbar components.
    private JPanel panel;
    private JToolBar mainToolBar;
    private JToolBar optionsToolBar;
    private JToolBar transparencyToolBar;
    private ChildWindow childWindow;
    private NumericJTextField bufferDistanceField;
    private JToggleButton visibilityToggle;
    private JToggleButton outsideHiddenToggle;
    private OAdvancedSlider transparencySlider;

    /** Indicates whether the fence should be drawn. */
    private boolean fenceVisible;

    /** Indicates whether objects outside the fence are hidden. */
    private boolean fenceOutsideHidden;

    /** Transparency applied to objects outside the fence. */
    private double fenceOutsideTransparency;

    /** Distance from the fence of objects to display. */
    private double bufferDistance;

    /** A list of objects to snap to when coordinates are captured. */
    private SnapToPointList listToSnap;

    /** Fence listeners. */
    private ArrayList<FenceListener> fenceListeners;

    /** Cursors used for this editor. */
    private Cursor selectCursor;
    private Cursor editCursor;

    /** The history of the Fence function group. */
    private Undo undoHistory;

    /** The type of fence editor (fence or path editor). */
    private int editorType;

    /** Specifies whether the path data set is edited instead of the fence data set. */
    private boolean pathEditor;

    /**
     * True if this function group is closed.
     */
    private boolean closed;

    /**
     * The list of state listeners.
     */
    private List<StateListener> stateListeners;

    /**
     * Guards against re-entrant updates between the toolbar components and the state.
     */
    private boolean updating;

    /**
     * Creates a new fence editor.
     *
     * @param editor The data set editor.
     * @param editorType a valid type for fence editor, either {@link #FENCE_EDITOR} or {@link #PATH_EDITOR}
     */
    public FenceFunctionGroup(DataSetEditor editor, int editorType) {
        // pathEditor defaults to false, so a PATH_EDITOR built here edits the fence data set and
        // getToolBarName titles it "Contour Editor".
        this(editor, editorType, false);
    }

    /**
     * Creates a new fence editor.
     *
     * @param editor The data set editor.
     * @param editorType a valid type for fence editor, either {@link #FENCE_EDITOR} or {@link #PATH_EDITOR}
     * @param pathEditor indicates whether the path data set is edited instead of the fence data set
     */
    public FenceFunctionGroup(DataSetEditor editor, int editorType, boolean pathEditor) {
        this.dataSetEditor = editor;
        this.editorType = editorType;
        this.pathEditor = pathEditor;
        // Both sets are always created, though an instance edits only the one chosen by
        // pathEditor.
        this.fenceDataSet = new FenceDataSet(false);
        this.pathDataSet = new FenceDataSet(true);

        // Handle boxes.
        handleBoxManager = new HandleBoxManager(this);
        // getDataSet() reads pathEditor and both data set fields, so those assignments must stay
        // above this line; otherwise the handled FenceGroup would be built with a null set.
        handleBoxManager.setHandledObject(new FenceGroup(dataSetEditor, getDataSet()));

        // Fence listeners.
        fenceListeners = new ArrayList<FenceListener>();

        // Points to Snap.
        listToSnap = new SnapToPointList(getDataSetEditor().getSnapManager());

        // Fence editing functions.
        addRemovePart = new AddRemovePartFunction(this, AddRemovePartFunction.ACTION_NONE);
        // Same class as addRemovePart, differing only by the integer argument.
        removePart = new AddRemovePartFunction(this, AddRemovePartFunction.ACTION_REMOVE_PART_ONLY);
        movePoint = new MovePointFunction(this);
        addPoint = new AddPointFunction(this);
        removePoint = new RemovePointFunction(this);
        addRemoveSelectedPart = new AddRemoveSelectedPartFunction(this);
        mergeParts = new MergeFunction(this);
        undo = new UndoFunction(this);
        // Undo starts disabled and is not listed in getFunctions, so neither setEnabled nor
        // setEnabledFunctions ever switches it.
        undo.setEnabled(false);
        removeFence = new RemoveFenceFunction(this);
        zoomToFence = new ZoomToFenceFunction(this);
        // The four parallel functions cover the combinations of the first two arguments. Only the
        // first two get toolbar buttons in buildToolBar.
        parallelPoint = new ParallelFunction(this, 0, 1, true);
        parallelDistance = new ParallelFunction(this, 1, 1, true);
        parallelPointRounded = new ParallelFunction(this, 0, 2, true);
        parallelDistanceRounded = new ParallelFunction(this, 1, 2, true);
        selectObjects = new SelectObjectsFunction(this);
        addPartParallelCLN = new AddPartParallelCLNFunction(this);

        outsideHiddenAction = ToolActionFactory.create("fenceeditor_hide_outside", "interactive.fenceeditor.hide.outside", "Hide outside fence", "Hide all outside the fence", this);
        exitAction = ToolActionFactory.create("fenceeditor_exit", "interactive.fenceeditor.exit", "Exit", "Ends drawing the path", this);
        visibilityAction = ToolActionFactory.create("", "interactive.fenceeditor.visibility", "Visible", "Hide/Show Fence", this);

        // Init cursors.
        selectCursor = CursorFactory.create("interactive.editeditor.pointer.cursor");
        editCursor = new Cursor(Cursor.CROSSHAIR_CURSOR);

        // Initialise properties with defaults.
        fenceVisible = true;
        fenceOutsideHidden = false;
        // Must stay within 0.0 to 1.0, the limits the transparency slider is given in
        // buildToolBar.
        fenceOutsideTransparency = 0.7843137383460999;
        bufferDistance = 1.0;

        // Init the renderer.
        getRenderer();

        // Listen to line selection of the construction group.
        ConstructionFunctionGroup constructionFunctionGroup;
        // The construction group may be absent. Then no line selection is reported and the
        // parallel-to-CLN function stays disabled. close() repeats this lookup to unregister.
        if( (constructionFunctionGroup = (ConstructionFunctionGroup)getDataSetEditor().getFunctionManager().
            findFunctionGroup("ConstructionFunctionGroup")) != null){
            constructionFunctionGroup.addSelectionListener(this);
        }

        // Paired with removeProvider in close().
        getDataSetEditor().getSnapManager().addProvider(listToSnap);

        // Register listener.
        addListener(new StateListener() {
            @Override
            public void fenceBufferDistanceChanged(FenceFunctionGroup fenceFunctionGroup, double distance) {
                try {
                    // Raising updating first makes the component listeners return early: the
                    // field's "value" listener, stateChanged and actionPerformed. Writing the
                    // component then does not call a setter again and echo back here.
                    updating = true;
                    if(bufferDistanceField != null) {
                        bufferDistanceField.setValue(distance);
                    }
                } finally {
                    updating = false;
                }
            }

            @Override
            public void fenceVisibilityChanged(FenceFunctionGroup fenceFunctionGroup, boolean visible) {
                try {
                    updating = true;
                    if(visibilityToggle != null) {
                        visibilityToggle.setSelected(visible);
                    }
                } finally {
                    updating = false;
                }
            }

            @Override
            public void fenceOutsideHiddenChanged(FenceFunctionGroup fenceFunctionGroup, boolean hidden) {
                try {
                    updating = true;
                    if(outsideHiddenToggle != null) {
                        outsideHiddenToggle.setSelected(hidden);
                    }
                } finally {
                    updating = false;
                }
            }

            @Override
            public void fenceOutsideTransparencyChanged(FenceFunctionGroup fenceFunctionGroup, double transparency) {
                try {
                    updating = true;
                    if(transparencySlider != null) {
                        transparencySlider.setValue(transparency);
                    }
                } finally {
                    updating = false;
                }
            }
        });
    }

    /**
     * @return The name of this toolbar window, given its function.
     */
    public String getToolBarName(){
        if(editorType == FENCE_EDITOR){
            return Settings.getLanguage("interactive.fence.function.group.fence_tools", "Fence Tools");
        } else if(editorType == PATH_EDITOR){
            String lineEditorName = Settings.getLanguage("interactive.fence.function.group.line_editor", "Line Editor");
            String contourEditorName = Settings.getLanguage("interactive.fence.function.group.contour_editor", "Contour Editor");
            // Example: PATH_EDITOR with pathEditor true gives "Line Editor", with false "Contour
            // Editor" (default texts).
            return pathEditor ? lineEditorName : contourEditorName;
        } else {
            // Any other value gets a generic title built from the number. buildToolBar lays such
            // an editor out like the path editor.
            return "Editor type " + editorType;
        }
    }

    /**
     * Create the Fence ToolBar.
     */
    private void buildToolBar(){
        // Init panel.
        panel = new JPanel(new VerticalLayout(0, 0.0f));
        // Init toolbar.
        mainToolBar = Components.createToolBar();
        // Init toolbar.
        optionsToolBar = Components.createToolBar();
        // Init toolbar.
        transparencyToolBar = Components.createToolBar();

        // Create the hide outside button.
        outsideHiddenToggle = outsideHiddenAction.createToggleButton(fenceOutsideHidden, false, true, true);
        outsideHiddenToggle.setMargin(new Insets(0, 0, 0, 0));

        // Create the alpha slider.
        transparencySlider = new OAdvancedSlider();
        transparencySlider.setLimits(0.0, 1.0);
        transparencySlider.setValue(fenceOutsideTransparency);
        transparencySlider.setToolTipText(Settings.getLanguage("interactive.fenceeditor.hide.outside.transparency.tooltip", "Adjust transparency for hidden view"));
        transparencySlider.setShowBoundaryIcons(false);
        transparencySlider.setShowLabel(false);
        transparencySlider.addChangeListener(this);
        int height = transparencySlider.getComponent().getMinimumSize().height;
        // Fixes the width at 150 while keeping the slider's minimum height.
        transparencySlider.getComponent().setPreferredSize(new Dimension(150, height));

        // Create the visibility button.
        visibilityToggle = visibilityAction.createToggleButton(true, false, true, true);
        visibilityToggle.setMargin(new Insets(0, 0, 0, 0));

        // Create the buffer distance field.
        bufferDistanceField = new NumericJTextField(bufferDistance, 6, 6);
        bufferDistanceField.addPropertyChangeListener("value", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                if(updating){ return; }
                try {
                    updating = true;
                    // setBufferDistance throws IllegalArgumentException for a negative value. It
                    // propagates out of this listener, and the finally still clears updating.
                    setBufferDistance(bufferDistanceField.getValue());
                }
                finally { updating = false; }
            }
        });

        // Add functions
        mainToolBar.add(addRemovePart.getButton());
        mainToolBar.add(removePart.getButton());
        mainToolBar.add(movePoint.getButton());
        mainToolBar.add(addPoint.getButton());
        mainToolBar.add(removePoint.getButton());
        mainToolBar.add(addRemoveSelectedPart.getButton());
        mainToolBar.add(mergeParts.getButton());
        mainToolBar.add(undo.getButton());
        mainToolBar.add(removeFence.getButton());

        // The exit button, whose action closes the whole group, is offered only outside the fence
        // editor.
        if(editorType != FENCE_EDITOR) {
            mainToolBar.add(exitAction.createButton(false, true, true));
        }

        if(editorType == FENCE_EDITOR) {
            optionsToolBar.add(visibilityToggle);
            optionsToolBar.add(zoomToFence.getButton());
            optionsToolBar.add(parallelPoint.getButton());
            optionsToolBar.add(parallelDistance.getButton());
            optionsToolBar.add(bufferDistanceField);
            optionsToolBar.add(selectObjects.getButton());
            optionsToolBar.add(addPartParallelCLN.getButton());
        }

        transparencyToolBar.add(outsideHiddenToggle, HorizontalLayout.place(0, 0.5f));
        transparencyToolBar.add(transparencySlider.getComponent(), HorizontalLayout.place(0, 0.5f));

        // Add components to the panel.
        panel.add(mainToolBar);
        // Options and transparency toolbars are built for every editor type but added to the panel
        // only in the fence editor.
        if(editorType == FENCE_EDITOR) {
            panel.add(optionsToolBar);
            panel.add(transparencyToolBar);
        }

        // Create tool bar.
        childWindow = new ChildWindow(dataSetEditor.getUIManager().getParentWindow(), getToolBarName());
        childWindow.getContentPane().add(panel);
        childWindow.pack();

        // Only the fence editor registers its window with the UI manager, under TOOLBAR_NAME;
        // other types just return it from getToolBar.
        if(editorType == FENCE_EDITOR) {
            dataSetEditor.getUIManager().addToolBar(TOOLBAR_NAME, childWindow);
            Message.print(NAME, "Registered as UIManager toolbar.");
        }
    }

    /**
     * Adds a state listener.
     *
     * @param listener The state listener to add.
     */
    public void addListener(StateListener listener){
        if(listener == null){ return; }
        // The list is created on the first add; null listeners are ignored.
        if(stateListeners == null){ stateListeners = new ArrayList<StateListener>(); }
        stateListeners.add(listener);
    }

    /**
     * Remove a state listener.
     *
     * @param listener The state listener to remove.
     */
    public void removeListener(StateListener listener){
        if(stateListeners != null) { stateListeners.remove(listener); }
    }

    /**
     * Closes this function group.
     */
    public void close() {
        // Remove selection listener.
        ConstructionFunctionGroup constructionFunctionGroup;
        if( (constructionFunctionGroup = (ConstructionFunctionGroup)getDataSetEditor().getFunctionManager().
            findFunctionGroup("ConstructionFunctionGroup")) != null){
            constructionFunctionGroup.removeSelectionListener(this);
        }

        // Remove points to snap.
        getDataSetEditor().getSnapManager().removeProvider(listToSnap);

        // Remove listeners.
        getHandleBoxManager().close();
        // Only these two functions have their listeners removed here.
        addRemovePart.removeListeners();
        addRemoveSelectedPart.removeListeners();

        // Remove the overlay renderer.
        if(renderer != null) {
            dataSetEditor.getUIManager().getViewportComponent().removeOverlay(renderer);
        }

        // Remove the toolbar.
        if(panel != null) {
            // panel is null when no toolbar was ever built, and then there is nothing to detach.
            childWindow.getContentPane().remove(panel);
            if(editorType == FENCE_EDITOR) {
                dataSetEditor.getUIManager().removeToolBar(TOOLBAR_NAME);
            }
        }

        // Update.
        closed = true;
    }

    /**
     * @return True if this display has a hot spot, false otherwise (default is false).
     */
    public boolean hasDisplayHotspot() {
        return false;
    }

    /**
     * Finds a display hot spot.
     *
     * @param event Mouse event.
     */
    public void findDisplayHotspot(MouseEvent event) {}

    /** Does the click action. */
    public void doClickDisplayHotspot() {}

    /**
     * @return True if this function group is closed.
     */
    public boolean isClosed() {
        return closed;
    }

    /**
     * @return The type of fence editor (fence or path editor).
     * Can be either {@link #FENCE_EDITOR} or {@link #PATH_EDITOR}
     */
    public int getEditorType() {
        return editorType;
    }

    /**
     * @return The action used to show/hide the fence.
     */
    public ToolAction getToggleFenceVisibilityAction(){
        return visibilityAction;
    }

    /**
     * @return The action used to show/hide objects outside the fence.
     */
    public ToolAction getToggleFenceOutsideHiddenAction(){
        return outsideHiddenAction;
    }

    /**
     * @return The action used to exit the path editor.
     */
    public ToolAction getExitAction(){
        return exitAction;
    }

    /**
     * @return The action used to move points.
     */
    public ToolAction getMovePointAction(){
        return movePoint.getStartAction();
    }

    /**
     * @return The action used to remove the fence function.
     */
    public ToolAction getRemoveFenceAction(){
        return removeFence.getAction();
    }

    /**
     * @return The buttons used for the fence editor.
     */
    public AbstractButton[] getButtonsEditor(){
        return new AbstractButton[]{
                addRemovePart.getButton(),
                removePart.getButton(),
                movePoint.getButton(),
                addPoint.getButton(),
                removePoint.getButton(),
                addRemoveSelectedPart.getButton(),
                mergeParts.getButton(),
                undo.getButton(),
                removeFence.getButton(),
        };
    }

    /**
     * Defines if the fence will be visible or not.
     */
    public void setFenceVisible(boolean visible) {
        // The path editor never hides its fence: false is turned into true, so the call does
        // nothing when the fence is already visible.
        if(editorType == PATH_EDITOR) { visible = true; }
        if(fenceVisible != visible) {
            fenceVisible = visible;
            getHandleBoxManager().resetHandleBoxes();
            getDataSetEditor().getUIManager().getViewportComponent().render();
            for(StateListener listener : stateListeners){
                listener.fenceVisibilityChanged(this, visible);
            }
        }
    }

    /**
     * @return True if the fence is shown, false otherwise.
     */
    public boolean isFenceVisible() {
        return fenceVisible;
    }

    /**
     * Defines whether objects outside the fence are hidden.
     *
     * @see #setFenceOutsideTransparency(double)
     */
    public void setFenceOutsideHidden(boolean hide) {
        if(fenceOutsideHidden != hide) {
            fenceOutsideHidden = hide;
            // Repaints the viewport component, whereas setFenceVisible re-renders and resets the
            // handle boxes.
            getDataSetEditor().getUIManager().getViewportComponent().getComponent().repaint();
            for(StateListener listener : stateListeners){
                listener.fenceOutsideHiddenChanged(this, hide);
            }
        }
    }

    /**
     * @return True if objects outside the fence are hidden,
     * false otherwise.
     */
    public boolean isFenceOutsideHidden() {
        return fenceOutsideHidden;
    }

    /**
     * Defines the transparency of objects outside the fence.
     *
     * @see #setFenceOutsideHidden(boolean)
     */
    public void setFenceOutsideTransparency(double transparency) {
        // Exact comparison and no range check, so values outside the slider limits are stored as
        // given.
        if(fenceOutsideTransparency != transparency) {
            fenceOutsideTransparency = transparency;
            getDataSetEditor().getUIManager().getViewportComponent().getComponent().repaint();
            for(StateListener listener : stateListeners){
                listener.fenceOutsideTransparencyChanged(this, transparency);
            }
        }
    }

    /**
     * @return The transparency of objects outside the fence.
     *
     * @see #setFenceOutsideHidden(boolean)
     */
    public double getFenceOutsideTransparency() {
        return fenceOutsideTransparency;
    }

    /**
     * Defines the buffer distance of the fence.
     *
     * @throws IllegalArgumentException is distance < 0.
     */
    public void setBufferDistance(double distance) {
        // Zero is accepted. NaN passes this check and, since NaN never equals itself, is stored
        // and notifies listeners on every call.
        if(distance < 0) {
            throw new IllegalArgumentException("Invalid distance : " + distance + " < 0.");
        } else if(bufferDistance != distance) {
            bufferDistance = distance;
            // Fires only on change; setting the same distance again is silent.
            for(StateListener listener : stateListeners){
                listener.fenceBufferDistanceChanged(this, distance);
            }
        }
    }

    /**
     * @return The buffer distance of the fence.
     */
    public double getBufferDistance() {
        return bufferDistance;
    }

    /**
     * @return The fence set.
     */
    public FenceDataSet getDataSet() {
        return pathEditor ? pathDataSet : fenceDataSet;
    }

    /**
     * Sets the fence set.
     */
    public void setDataSet(FenceDataSet dataSet) {
        // Replaces only the set chosen by pathEditor. The FenceGroup handed to the handle box
        // manager in the constructor is not rebuilt here.
        if(pathEditor){ this.pathDataSet = dataSet; }
        else { this.fenceDataSet = dataSet; }
    }

    /**
     * @return the fence renderer.
     */
    public FenceRenderer getRenderer() {
        // Created once; later calls return the same overlay already added to the viewport.
        if(renderer == null){
            renderer = new FenceRenderer(this);
            dataSetEditor.getUIManager().getViewportComponent().addOverlay(renderer);
        }
        return renderer;
    }

    /**
     * @return The select cursor.
     */
    public Cursor getSelectCursor() {
        return selectCursor;
    }

    /**
     * @return The edit cursor.
     */
    public Cursor getEditCursor() {
        return editCursor;
    }

    /**
     * Adds a fence listener.
     *
     * @param listener The listener to be added.
     */
    public void addFenceListener(FenceListener listener) {
        // No null or duplicate check; a listener added twice is informed twice and must be removed
        // twice.
        fenceListeners.add(listener);
    }

    /**
     * Removes a fence listener.
     *
     * @param listener The listener to be removed.
     */
    public void removeFenceListener(FenceListener listener) {
        fenceListeners.remove(listener);
    }

    /**
     * Informs the fence listeners.
     */
    public void informFenceListeners() {
        // Iterates a snapshot so a listener may add or remove listeners during notification
        // without a ConcurrentModificationException.
        FenceListener[] mcl = fenceListeners.toArray(new FenceListener[0]);
        for(int i = 0; i < mcl.length; i++) {
            // Each listener has its own try, so a failing listener is logged and the rest are
            // still informed. So is a null one, which fails with a NullPointerException.
            try {
                mcl[i].changedFence(this, getDataSet());
            } catch(Exception ex) {
                Message.printError(NAME, ex, "Error while informing fence listener");
            }
        }
    }

    /**
     * @return The data set editor
     */
    @Override
    public DataSetEditor getDataSetEditor() {
        return dataSetEditor;
    }

    /**
     * Returns the {@link ViewportFunctionManager} in which this
     * {@link ViewportFunctionGroup} is registered.
     *
     * @return The viewport function manager containing this group.
     */
    @Override
    public ViewportFunctionManager getManager() {
        return getDataSetEditor().getUIManager().getViewportFunctionManager();
    }

    /**
     * Gets the render manager.
     *
     * @return The render manager.
     */
    public RenderManager getRenderManager() {
        // Built on first use with one Line2DRenderer for the viewport and transform manager; later
        // calls reuse it.
        if(renderManager == null){
            renderManager = new RenderManager();
            I_ViewportComponent ViewportComponent = getDataSetEditor().getUIManager().getViewportComponent();
            TransformManager transformManager = getDataSetEditor().getTransformManager();
            Line2DRenderer Line2DRenderer = new Line2DRenderer(ViewportComponent, transformManager);
            renderManager.addLineRendererListener(Line2DRenderer);
        }
        return renderManager;
    }

    /**
     * @return The name of the function.
     */
    public String getName() {
        // The path editor reports its own name; every other type, unknown ones included, uses
        // NAME.
        return editorType == PATH_EDITOR ? "PathEditorFunctionGroup" : NAME;
    }

    /**
     * @return The functions embedded in this group.
     */
    public ViewportFunction[] getFunctions() {
        return new ViewportFunction[]{
            addRemovePart, removePart, movePoint, addPoint, removePoint,
            addRemoveSelectedPart, mergeParts, addPartParallelCLN, removeFence,
            zoomToFence,
            parallelPoint, parallelDistance, parallelPointRounded, parallelDistanceRounded,
            selectObjects
        };
    }

    /**
     * @return The select objects function.
     */
    public SelectObjectsFunction getSelectObjectsFunction(){
        return selectObjects;
    }

    /**
     * @return the toolbar window, built anew.
     */
    public ChildWindow getToolBar() {
        // Every call rebuilds all toolbar components and a new ChildWindow, replacing the fields.
        // The state-sync listener then updates only the newest components.
        buildToolBar();
        return childWindow;
    }

    /**
     * @return the toolbar window, built anew.
     */
    public ChildWindow getToolBar2() {
        // Same as getToolBar: rebuilds and replaces the components again.
        buildToolBar();
        return childWindow;
    }

    /**
     * Defines the list of points to snap to, when editing/drawing.
     */
    public void setListToSnap(List<Coordinate> list) {
        listToSnap.setPointList(list);
    }

    /**
     * @return The list of points to snap.
     */
    public SnapToPointList getListToSnap() {
        return listToSnap;
    }

    public ObjectHolder[] getObjectHolder() {
        // Only the holder at index 0 is exposed, wrapped in a one-element array.
        ObjectHolder holder = getDataSet().getObjectHolder(0);
        return new ObjectHolder[]{holder};
    }

    public void pushUndo() {
        // The history is created by whichever undo method runs first. It always acts on the path
        // of the data set current at call time.
        if(undoHistory == null) { undoHistory = new Undo(); }
        undoHistory.pushUndo(getDataSet().getPath());
    }

    public void pullUndo() {
        if(undoHistory == null) { undoHistory = new Undo(); }
        undoHistory.pullUndo(getDataSet().getPath());
    }

    public void removeLastPathUndo() {
        if(undoHistory == null) { undoHistory = new Undo(); }
        undoHistory.removeLastPathUndo(getDataSet().getPath());
    }

    public void addUndoListener(Undo.Listener listener) {
        if(undoHistory == null) { undoHistory = new Undo(); }
        undoHistory.addListener(listener);
    }

    @Override
    public HandleBoxManager getHandleBoxManager() {
        return handleBoxManager;
    }

    /**
     * Sets if the group is enabled or not.
     *
     * @param enabled True: enable the group, False to disable it.
     */
    public void setEnabled(boolean enabled){
        this.enabled = enabled;
        // addRemovePart and addRemoveSelectedPart are switched only by this loop;
        // setEnabledFunctions does not touch them.
        ViewportFunction[] functions = getFunctions();
        for(int i = 0; i < functions.length; i++){
            functions[i].setEnabled(enabled);
        }
        // These two actions stay enabled whatever the argument, so visibility and outside hiding
        // can still be toggled while the group is disabled.
        visibilityAction.setEnabled(true);
        outsideHiddenAction.setEnabled(true);
        // Must run after the blanket loop above so the data-dependent disabling wins over it.
        setEnabledFunctions();
    }

    /**
     * Disables the functions if necessary, or enables them.
     */
    public void setEnabledFunctions(){
        // Part and point editing needs the group enabled and at least one object in the edited
        // data set. With an empty set these functions are switched off even right after
        // setEnabled(true).
        boolean enableFirst = enabled && getDataSet().hasObjects();
        if(enableFirst){
            removePart.setEnabled(enableFirst);
            movePoint.setEnabled(enableFirst);
            addPoint.setEnabled(enableFirst);
            removePoint.setEnabled(enableFirst);
            removeFence.setEnabled(enableFirst);
            mergeParts.setEnabled(enableFirst);

            // Only the fence editor shows these functions; in other editors they keep whatever
            // setEnabled gave them.
            if(editorType == FENCE_EDITOR) {
                zoomToFence.setEnabled(enableFirst);
                parallelPoint.setEnabled(enableFirst);
                parallelDistance.setEnabled(enableFirst);
                parallelPointRounded.setEnabled(enableFirst);
                parallelDistanceRounded.setEnabled(enableFirst);
                selectObjects.setEnabled(enableFirst);
            }
        } else {
            removePart.setEnabled(false);
            movePoint.setEnabled(false);
            addPoint.setEnabled(false);
            removePoint.setEnabled(false);
            removeFence.setEnabled(false);
            mergeParts.setEnabled(false);

            if(editorType == FENCE_EDITOR) {
                zoomToFence.setEnabled(false);
                parallelPoint.setEnabled(false);
                parallelDistance.setEnabled(false);
                parallelPointRounded.setEnabled(false);
                parallelDistanceRounded.setEnabled(false);
                selectObjects.setEnabled(false);
            }
        }
        
        // The parallel-to-CLN function needs the construction group to exist and to have a
        // selected line; otherwise it is disabled. selectedLine re-runs this method so the state
        // follows the selection. Other editor types leave it as setEnabled set it.
        if(editorType == FENCE_EDITOR) {
            // If the parallel DCLN can be used.
            ConstructionFunctionGroup constructionFunctionGroup;
            if((constructionFunctionGroup = (ConstructionFunctionGroup)getDataSetEditor().getFunctionManager().
                    findFunctionGroup("ConstructionFunctionGroup")) != null &&
                    constructionFunctionGroup.getSelectedLine() != null){
                addPartParallelCLN.setEnabled(enabled);
            } else {
                addPartParallelCLN.setEnabled(false);
            }
        }
    }

    /**
     * This method is called when a change event for the transparency slider has
     * been thrown.
     *
     * @param e Change event.
     */
    @Override
    public void stateChanged(ChangeEvent e) {
        // Ignores slider events raised while the state listener writes the slider value.
        if(updating){ return; }
        try {
            updating = true;
            setFenceOutsideTransparency(transparencySlider.getValue());
        }
        finally { updating = false; }
    }

    /**
     * Action performed by ToolAction.
     * @param action The ToolAction.
     */
    public void actionPerformed(ToolAction action) {
        if(updating){ return; }
        try {
            updating = true;
            // Toggles invert the current field, so each click flips the state; the exit action
            // closes the group.
            if(action == visibilityAction){
                setFenceVisible(!fenceVisible);
            } else if(action == outsideHiddenAction){
                setFenceOutsideHidden(!fenceOutsideHidden);
            } else if(action == exitAction){
                close();
            }
        }
        finally { updating = false;}
    }

    /**
     * Called when a line is selected.
     *
     * @param selectionFunctionGroup The selection function.
     */
    @Override
    public void selectedLine(ConstructionFunctionGroup selectionFunctionGroup) {
        // Re-evaluates the enabled state so the parallel-to-CLN function follows the construction
        // line selection.
        setEnabledFunctions();
    }

    @Override
    public void selectedPoint(ConstructionFunctionGroup selectionFunctionGroup) {}

    /**
     * @return The add/remove part function.
     */
    public AddRemovePartFunction getAddRemovePart(){
        return addRemovePart;
    }

    /**
     * @return The remove part function.
     */
    public AddRemovePartFunction getRemovePart(){
        return removePart;
    }

    /**
     * @return The move point function.
     */
    public MovePointFunction getMovePoint(){
        return movePoint;
    }

    /**
     * @return The add point function.
     */
    public AddPointFunction getAddPoint(){
        return addPoint;
    }

    /**
     * @return The remove point function.
     */
    public RemovePointFunction getRemovePoint(){
        return removePoint;
    }

    /**
     * @return The add/remove selected part function.
     */
    public AddRemoveSelectedPartFunction getAddRemoveSelectedPart(){
        return addRemoveSelectedPart;
    }

    /**
     * @return The merge parts function.
     */
    public MergeFunction getMergeParts(){
        return mergeParts;
    }

    /**
     * @return The undo function.
     */
    public UndoFunction getUndo(){
        return undo;
    }

    /**
     * @return The remove fence function.
     */
    public RemoveFenceFunction getRemoveFence(){
        return removeFence;
    }

    /**
     * @return The zoom to fence function.
     */
    public ZoomToFenceFunction getZoomToFence(){
        return zoomToFence;
    }

    /**
     * @return The parallel point function.
     */
    public ParallelFunction getParallelPoint(){
        return parallelPoint;
    }

    /**
     * @return The parallel distance function.
     */
    public ParallelFunction getParallelDistance(){
        return parallelDistance;
    }

    /**
     * @return The rounded parallel point function.
     */
    public ParallelFunction getParallelPointRounded(){
        return parallelPointRounded;
    }

    /**
     * @return The rounded parallel distance function.
     */
    public ParallelFunction getParallelDistanceRounded(){
        return parallelDistanceRounded;
    }

    /**
     * @return The select objects function.
     */
    public SelectObjectsFunction getSelectObjects(){
        return selectObjects;
    }

    /**
     * @return The parallel and CLN to new part function.
     */
    public AddPartParallelCLNFunction getAddPartParallelCLN(){
        return addPartParallelCLN;
    }


    /**
     * The setters call these only when the stored value actually changes, passing the new value.
     */
    public interface StateListener {

        /**
         * Called when the visibility of the fence is changed.
         *
         * @param bfg
         *            The function group.
         * @param show
         *            The new visibility state.
         */
        void fenceVisibilityChanged(FenceFunctionGroup bfg, boolean show);

        /**
         * Called when hiding of the objects outside the fence is changed.
         *
         * @param bfg
         *            The function group.
         * @param hide
         *            The new hidden state.
         */
        void fenceOutsideHiddenChanged(FenceFunctionGroup bfg, boolean hide);

        /**
         * Called when the transparency level of the object outside the fence is changed.
         *
         * @param bfg
         *            The function group.
         * @param transparency
         *            The new fence transparency.
         */
        void fenceOutsideTransparencyChanged(FenceFunctionGroup bfg, double transparency);

        /**
         * Called when the distance of the fence buffer is changed.
         *
         * @param bfg
         *            The function group.
         * @param distance
         *            The new fence buffer distance.
         */
        void fenceBufferDistanceChanged(FenceFunctionGroup bfg, double distance);
    }

    /**
     * Fence listener.
     */
    public interface FenceListener {
        /**
         * Fence has been modified.
         *
         * @param fenceFunctionGroup The function group holding the fence.
         * @param fence The new fence.
         */
        void changedFence(FenceFunctionGroup fenceFunctionGroup, FenceDataSet fence);
    }

}
