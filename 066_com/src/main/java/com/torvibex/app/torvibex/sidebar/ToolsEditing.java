/*
 * Builds the editing side bar for the 2D viewport and keeps its controls in step with three
 * sources of state: the UI preference manager, the snap preferences and the edit function group.
 * The constructor looks up the edit and standard function groups, lays out toolbar, object, vertex
 * and appearance panels, and registers listeners on both preference stores and on the edit group.
 * The shared updatingPreferences flag lets values be pushed into the controls from outside without
 * the control listeners writing them straight back. Checkbox clicks flow into the preference
 * stores and are saved at once, while the two distance fields write into the edit group on each
 * key release.
 */
package com.torvibex.app.torvibex.sidebar;

import com.torvibex.app.framework.workspace.DefaultPreferencePanel;
import com.torvibex.app.torvibex.application.TorviBexApplication;
import com.torvibex.app.torvibex.preferencepanel.UIFPreferenceManager;
import com.torvibex.orbitx.interactive.edit.function.EditFunctionGroup;
import com.torvibex.orbitx.uif.util.OrbitLookAndFeel;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.viewport.SnapPreferences;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.orbitx.uif.viewport.standard.StandardFunctionGroup;
import com.torvibex.tool.Components;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.component.ONumericTextField;
import com.torvibex.tool.ui.component.OToolBar;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Acts as its own listener for four sources: preference-store changes (both refresh the panel),
 * checkbox ActionEvents (write back and save), and ToolAction events (open preferences).
 */
class ToolsEditing implements UIFPreferenceManager.ChangeListener,
        SnapPreferences.ChangeListener, ToolAction.Listener, ActionListener {

    private TorviBexApplication application;
    private UIFDesktop desktop;

    /**
     * Source of every edit button's action and owner of the two distance values shown in the
     * numeric fields; also toggled by updateEnabledState.
     */
    private EditFunctionGroup editFunctionGroup;

    private ToolAction preferenceAction;
    private ToolAction highlightPointsAction;

    /**
     * Two-way bound to the edit group's object and point distances: key releases write into the
     * group, and the group's StateListener writes back into the field.
     */
    private ONumericTextField distanceObjectField;
    private ONumericTextField distancePointField;

    private JPanel sideBarPanel;

    private JCheckBox showVerticesCheckBox;
    private JCheckBox showDirectionsCheckBox;
    private JCheckBox highlightSnapCheckBox;

    private UIFPreferenceManager uifPreferences;
    private SnapPreferences snapPreferences;

    /**
     * True while code outside the user's input is setting control values; actionPerformed and the
     * key handlers return early while it is set, so refreshing the panel neither re-saves
     * preferences nor pushes values back into the edit group.
     */
    private boolean updatingPreferences;

    /**
     * Create the Edit tool component.
     * @param application The TorviBex application.
     */
    public ToolsEditing(TorviBexApplication application) {
        this.application = application;
        desktop = application.getDesktop();

        // Registering as a listener here means any later change to these preferences, wherever it
        // comes from, calls copyPreferencesToPanel.
        uifPreferences = application.getMainModule().getPreferences();
        uifPreferences.addChangeListener(this);

        snapPreferences = this.application.getViewManager().getSnapManager().getPreferences();
        snapPreferences.addChangeListener(this);

        // Both actions report to actionPerformed(ToolAction); only preferenceAction is acted on
        // there, so the highlight action's effect comes through its checkbox's ActionListener
        // instead.
        preferenceAction = ToolActionFactory.create("", "torvibex.menu.preferences",
                "Preferences", "", this);
        highlightPointsAction = ToolActionFactory.create("", "uif.snap.view.highlight.points",
                "Highlight all snappable object points", "", this);

        showVerticesCheckBox = OrbitComponents.createCheckBox(
                Settings.getLanguage("torvibex.preferences.show.vertices", "Show Vertices of selections"));
        showVerticesCheckBox.addActionListener(this);

        showDirectionsCheckBox = OrbitComponents.createCheckBox(
                Settings.getLanguage("torvibex.preferences.show.directions", "Show Directions of selections"));
        showDirectionsCheckBox.addActionListener(this);

        // Unlike the two plain checkboxes, this one is generated from the highlight action, so it
        // carries that action's label and appearance.
        highlightSnapCheckBox = highlightPointsAction.createCheckBox(true);
        highlightSnapCheckBox.addActionListener(this);

        ViewportFunctionManager viewportFunctionManager2D = desktop.getViewportFunctionManager2D();
        // The groups are fetched by registered name and cast; the constructor depends on the group
        // under each name being of the cast type, and everything below dereferences both results.
        editFunctionGroup = (EditFunctionGroup) viewportFunctionManager2D.findFunctionGroup("EditFunctionGroup");
        StandardFunctionGroup standardGroup = (StandardFunctionGroup) viewportFunctionManager2D.findFunctionGroup("StandardFunctionGroup");

        // Each field is seeded from the edit group's current distance, so the side bar opens
        // showing the live values rather than the field defaults.
        distanceObjectField = OrbitComponents.createNumericTextField(1.0, 6, 4);
        distanceObjectField.setValue(editFunctionGroup.getDistanceObject());

        distancePointField = OrbitComponents.createNumericTextField(1.0, 6, 4);
        distancePointField.setValue(editFunctionGroup.getDistancePoint());

        // Fixed preferred height of 50 for the row holding the new-object and add-symbol buttons.
        JPanel topPanel = OrbitLookAndFeel.createSideBarPanel(new HorizontalLayout());
        Components.setPreferredHeight(topPanel, 50);
        topPanel.add(OrbitLookAndFeel.createSideBarPanelButton(editFunctionGroup.getNewObject().getStartAction(), true, true, true));
        topPanel.add(OrbitLookAndFeel.createSideBarPanelButton(editFunctionGroup.getAddSymbolObject().getStartAction(), true, true, true));

        // Object-level tools, four rows; the third row ends with the object distance field used by
        // the parallel-distance tool beside it.
        JPanel editObjectPanel = OrbitLookAndFeel.createSideBarPanel();
        editObjectPanel.setLayout(new VerticalLayout());
        JPanel row1 = OrbitComponents.createPanel(new HorizontalLayout(0, 0.5f));
        row1.add(OrbitLookAndFeel.createSideBarPanelButton(editFunctionGroup.getMoveResizeObject().getStartAction()));
        row1.add(OrbitLookAndFeel.createSideBarPanelButton(editFunctionGroup.getMerge().getStartAction()));
        row1.add(OrbitLookAndFeel.createSideBarPanelButton(editFunctionGroup.getMergeAndDissolve().getStartAction()));
        row1.add(OrbitLookAndFeel.createSideBarPanelButton(editFunctionGroup.getExplode().getStartAction()));
        row1.add(OrbitLookAndFeel.createSideBarPanelButton(editFunctionGroup.getErase().getStartAction()));
        editObjectPanel.add(row1);
        JPanel row2 = OrbitComponents.createPanel(new HorizontalLayout(0, 0.5f));
        row2.add(OrbitLookAndFeel.createSideBarPanelButton(editFunctionGroup.getSquare().getStartAction()));
        row2.add(OrbitLookAndFeel.createSideBarPanelButton(editFunctionGroup.getSquareCLN().getStartAction()));
        row2.add(OrbitLookAndFeel.createSideBarPanelButton(editFunctionGroup.getRotate().getStartAction()));
        row2.add(OrbitLookAndFeel.createSideBarPanelButton(editFunctionGroup.getRotateObjectToCLnFunction().getStartAction()));
        editObjectPanel.add(row2);
        JPanel row3 = OrbitComponents.createPanel(new HorizontalLayout(0, 0.5f));
        row3.add(OrbitLookAndFeel.createSideBarPanelButton(editFunctionGroup.getDuplicate().getStartAction()));
        row3.add(OrbitLookAndFeel.createSideBarPanelButton(editFunctionGroup.getParallelPoint().getStartAction()));
        row3.add(OrbitLookAndFeel.createSideBarPanelButton(editFunctionGroup.getParallelDistance().getStartAction()));
        row3.add(distanceObjectField);
        editObjectPanel.add(row3);
        JPanel row4 = OrbitComponents.createPanel(new HorizontalLayout(0, 0.5f));
        row4.add(OrbitLookAndFeel.createSideBarPanelButton(editFunctionGroup.getRotateClockwise().getStartAction()));
        row4.add(OrbitLookAndFeel.createSideBarPanelButton(editFunctionGroup.getRotateCounterClockwise().getStartAction()));
        row4.add(OrbitLookAndFeel.createSideBarPanelButton(editFunctionGroup.getConstructionLineFlip().getStartAction()));
        row4.add(OrbitLookAndFeel.createSideBarPanelButton(editFunctionGroup.getRescale().getStartAction()));
        row4.add(OrbitLookAndFeel.createSideBarPanelButton(editFunctionGroup.getFitInFunction().getStartAction()));
        editObjectPanel.add(row4);

        // Vertex-level tools, four rows; the third row ends with the point distance field used by
        // the parallel-segment-distance tool beside it.
        JPanel editVertexPanel = OrbitLookAndFeel.createSideBarPanel();
        editVertexPanel.setLayout(new VerticalLayout());
        JPanel row5 = OrbitComponents.createPanel(new HorizontalLayout(0, 0.5f));
        row5.add(OrbitLookAndFeel.createSideBarPanelButton(editFunctionGroup.getMovePoint().getStartAction()));
        row5.add(OrbitLookAndFeel.createSideBarPanelButton(editFunctionGroup.getAddPoint().getStartAction()));
        row5.add(OrbitLookAndFeel.createSideBarPanelButton(editFunctionGroup.getRemovePoint().getStartAction()));
        row5.add(OrbitLookAndFeel.createSideBarPanelButton(editFunctionGroup.getAreaFromPoint().getStartAction()));
        row5.add(OrbitLookAndFeel.createSideBarPanelButton(editFunctionGroup.getRemoveSegment().getStartAction()));
        editVertexPanel.add(row5);
        JPanel row6 = OrbitComponents.createPanel(new HorizontalLayout(0, 0.5f));
        row6.add(OrbitLookAndFeel.createSideBarPanelButton(editFunctionGroup.getAddRemovePart().getStartAction()));
        row6.add(OrbitLookAndFeel.createSideBarPanelButton(editFunctionGroup.getRemovePart().getStartAction()));
        row6.add(OrbitLookAndFeel.createSideBarPanelButton(editFunctionGroup.getAddRemoveSelectedPart().getStartAction()));
        row6.add(OrbitLookAndFeel.createSideBarPanelButton(editFunctionGroup.getCut().getStartAction()));
        row6.add(OrbitLookAndFeel.createSideBarPanelButton(editFunctionGroup.getPlanigraph().getStartAction()));
        editVertexPanel.add(row6);
        JPanel row7 = OrbitComponents.createPanel(new HorizontalLayout(0, 0.5f));
        row7.add(OrbitLookAndFeel.createSideBarPanelButton(editFunctionGroup.getDuplicateSegment().getStartAction()));
        row7.add(OrbitLookAndFeel.createSideBarPanelButton(editFunctionGroup.getParallelSegmentPoint().getStartAction()));
        row7.add(OrbitLookAndFeel.createSideBarPanelButton(editFunctionGroup.getParallelSegmentDistance().getStartAction()));
        row7.add(distancePointField);
        editVertexPanel.add(row7);
        JPanel row8 = OrbitComponents.createPanel(new HorizontalLayout(0, 0.5f));
        row8.add(OrbitLookAndFeel.createSideBarPanelButton(editFunctionGroup.getMergeParts().getStartAction()));
        row8.add(OrbitLookAndFeel.createSideBarPanelButton(editFunctionGroup.getConnect().getStartAction()));
        row8.add(OrbitLookAndFeel.createSideBarPanelButton(editFunctionGroup.getReversePoints().getStartAction()));
        row8.add(OrbitLookAndFeel.createSideBarPanelButton(editFunctionGroup.getOptimizePoints().getStartAction()));
        row8.add(OrbitLookAndFeel.createSideBarPanelButton(editFunctionGroup.getExplodeLine().getStartAction()));
        editVertexPanel.add(row8);

        // Title row: a button that opens the editing preference page, followed by the snap
        // preferences label.
        JPanel appearanceTitlePanel = OrbitComponents.createPanel(new HorizontalLayout());
        appearanceTitlePanel.add(OrbitLookAndFeel.createSideBarPanelButton(preferenceAction), HorizontalLayout.place(0));
        appearanceTitlePanel.add(OrbitComponents.createLabel(Settings.getLanguage("torvibex.preferences.snap", "Snap Preferences")), HorizontalLayout.place(2));

        JPanel appearanceCheckBoxesPanel = OrbitComponents.createPanel(new VerticalLayout(0, 0f));
        appearanceCheckBoxesPanel.add(showVerticesCheckBox);
        appearanceCheckBoxesPanel.add(showDirectionsCheckBox);
        appearanceCheckBoxesPanel.add(highlightSnapCheckBox);

        // The checkboxes here are the only controls in the panel that write to the preference
        // stores.
        JPanel appearancePanel = OrbitLookAndFeel.createSideBarPanel(new VerticalLayout());
        appearancePanel.add(appearanceTitlePanel, VerticalLayout.place(0));
        appearancePanel.add(appearanceCheckBoxesPanel, VerticalLayout.place(5));

        //Create the user interface
        JButton clearButton;
        JButton undoButton;
        JButton redoButton;
        JButton deleteButton;
        JButton select2Button;

        OToolBar toolBar = OrbitComponents.createToolBar();
        // Reuses the main toolbar's activate-select action so this button behaves the same as that
        // one, then swaps in the select function's icon so it matches the other side-bar icons.
        JButton activeSelectButton = application.getMainModule().getActionCenter().getMainToolBar().getActivateSelect().createButton();
        select2Button = OrbitLookAndFeel.createSideBarPanelButton(activeSelectButton);
        select2Button.setIcon(standardGroup.getSelectFunction().getAction().getIcon());
        toolBar.add(select2Button);

        clearButton = OrbitLookAndFeel.createSideBarPanelButton(
                standardGroup.getSelectFunction().getClearAction().createButton());
        toolBar.add(clearButton);

        undoButton = OrbitLookAndFeel.createSideBarPanelButton(
                editFunctionGroup.getUndo().getAction().createButton());
        toolBar.add(undoButton);

        redoButton = OrbitLookAndFeel.createSideBarPanelButton(
                editFunctionGroup.getRedo().getAction().createButton());
        toolBar.add(redoButton);

        deleteButton = OrbitLookAndFeel.createSideBarPanelButton(
                editFunctionGroup.getDelete().getStartAction().createButton());
        toolBar.add(deleteButton);

        // Stacks the toolbar first, then the top row and the three titled sections in the order
        // they were built.
        sideBarPanel = OrbitComponents.createPanel(new VerticalLayout(0, 0f));
        sideBarPanel.add(toolBar, VerticalLayout.place(0, true));
        sideBarPanel.add(topPanel, VerticalLayout.place(2, true));
        sideBarPanel.add(OrbitLookAndFeel.createSideBarTitledPanel(Settings.getLanguage("torvibex.tools.edit.object.title", "Edit Object"),
                new JComponent[]{editObjectPanel}),
                VerticalLayout.place(2, true));
        sideBarPanel.add(OrbitLookAndFeel.createSideBarTitledPanel(Settings.getLanguage("torvibex.tools.edit.vertex.title", "Edit Vertex"),
                new JComponent[]{editVertexPanel}),
                VerticalLayout.place(2, true));
        sideBarPanel.add(OrbitLookAndFeel.createSideBarTitledPanel(Settings.getLanguage("torvibex.tools.edit.appearance.title", "Appearance"),
                new JComponent[]{appearancePanel}),
                VerticalLayout.place(2, true));

        // Only keyReleased is used: by then the typed character is already in the field, so
        // getDouble sees the edited text.
        distanceObjectField.addKeyListener(new KeyListener() {
            @Override
            public void keyTyped(KeyEvent keyEvent) {
            }

            @Override
            public void keyPressed(KeyEvent keyEvent) {
            }

            @Override
            public void keyReleased(KeyEvent keyEvent) {
                // Skips the write while the StateListener is mirroring a value from the edit group
                // into this field.
                if (updatingPreferences) {
                    return;
                }

                // Writes only when the value differs; for example, with the group at 1.0, typing 2
                // sets 2.0, while a release that leaves the text at 2 changes nothing. The Double
                // is unboxed for the != comparison.
                Double value = distanceObjectField.getDouble();
                if (editFunctionGroup.getDistanceObject() != value) {
                    editFunctionGroup.setDistanceObject(value);
                }
            }
        });

        // Same key-release handling as the object distance field, applied to the point distance.
        distancePointField.addKeyListener(new KeyListener() {
            @Override
            public void keyTyped(KeyEvent keyEvent) {
            }

            @Override
            public void keyPressed(KeyEvent keyEvent) {
            }

            @Override
            public void keyReleased(KeyEvent keyEvent) {
                if (updatingPreferences) {
                    return;
                }

                Double value = distancePointField.getDouble();
                if (editFunctionGroup.getDistancePoint() != value) {
                    editFunctionGroup.setDistancePoint(value);
                }
            }
        });

        // Keeps the fields current when the distances are changed elsewhere; the flag is raised
        // around each setValue so the key handlers stay idle for that update.
        editFunctionGroup.addListener(new EditFunctionGroup.StateListener() {
            @Override
            public void editDistancePointChanged(EditFunctionGroup editGroup, double distancePoint) {
                updatingPreferences = true;
                distancePointField.setValue(distancePoint);
                updatingPreferences = false;
            }

            @Override
            public void editDistanceObjectChanged(EditFunctionGroup editGroup, double distanceObject) {
                updatingPreferences = true;
                distanceObjectField.setValue(distanceObject);
                updatingPreferences = false;
            }
        });

        // Runs last, after every checkbox exists, so their initial state comes from the stored
        // preferences rather than the defaults.
        copyPreferencesToPanel();
    }

    /**
     * Returns the same panel on every call; it is built once in the constructor.
     */
    public JComponent getComponent() {
        return sideBarPanel;
    }

    /**
     * Only updates the in-memory preferences; saving is left to the caller, as actionPerformed
     * does right after this call.
     */
    public void copyPanelToPreferences() {
        uifPreferences.setShowVertices(showVerticesCheckBox.isSelected());
        uifPreferences.setShowDirections(showDirectionsCheckBox.isSelected());

        snapPreferences.setHighlightSnapCandidates(highlightSnapCheckBox.isSelected());
    }

    /**
     * Sets the checkboxes from the preference stores with the flag raised, so any ActionEvent
     * produced by setSelected returns early in actionPerformed instead of writing the same values
     * back and saving again.
     */
    public void copyPreferencesToPanel() {
        updatingPreferences = true;

        showVerticesCheckBox.setSelected(uifPreferences.getShowVertices());
        showDirectionsCheckBox.setSelected(uifPreferences.getShowDirections());

        highlightSnapCheckBox.setSelected(snapPreferences.getHighlightSnapCandidates());

        updatingPreferences = false;
    }

    /**
     * Shared by all three checkboxes: any click copies every checkbox into the stores, not just
     * the one clicked, then saves both stores.
     */
    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        if(updatingPreferences) {
            return;
        }

        copyPanelToPreferences();

        // Both stores are saved because the three checkboxes are split between them: vertices and
        // directions in the UI preferences, snap highlighting in the snap preferences.
        uifPreferences.savePreferences();
        snapPreferences.savePreferences();
    }

    /**
     * Rereads all three checkboxes, even those owned by the other store, which is harmless since
     * copyPreferencesToPanel just mirrors current values.
     */
    @Override
    public void preferencesChanged(UIFPreferenceManager preferenceManager) {
        copyPreferencesToPanel();
    }

    /**
     * Snap-preference changes refresh the panel the same way as UI preference changes.
     */
    @Override
    public void preferencesChanged(SnapPreferences paramsOfUIF) {
        copyPreferencesToPanel();
    }

    /**
     * Opens the editing page in the personal preference group; other actions routed here, such as
     * the highlight action, are left to their checkbox listeners.
     */
    @Override
    public void actionPerformed(ToolAction action) {
        if (preferenceAction == action) {
            application.openPreferenceItem(DefaultPreferencePanel.PREFERENCE_GROUP_PERSONAL, "editing");
        }
    }

    /**
     * Editing is enabled only when the desktop is not in 3D view; the distance fields and the
     * whole edit group are switched together so neither can be used there.
     */
    final void updateEnabledState() {
        boolean enabled = !desktop.isView3D();
        distanceObjectField.setEnabled(enabled);
        distancePointField.setEnabled(enabled);
        editFunctionGroup.setEnabled(enabled);
    }
}
