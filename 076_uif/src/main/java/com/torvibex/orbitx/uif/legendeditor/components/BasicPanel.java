package com.torvibex.orbitx.uif.legendeditor.components;

import com.torvibex.orbit.core.dataset.image.ImageType;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.spatial.SpatialImage;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.render.renderer.ImageRenderer;
import com.torvibex.orbit.core.render.renderer.PathRenderer;
import com.torvibex.orbit.core.render.renderer.PointRenderer;
import com.torvibex.orbit.core.render.renderer.Renderer;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorConfiguration;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorContext;
import com.torvibex.orbitx.uif.legendeditor.editors.I_ModifierSetEditor;
import com.torvibex.orbitx.uif.legendeditor.editors.WindowableEditor;
import com.torvibex.orbitx.uif.legendeditor.editors.renderer.PathRendererEditor;
import com.torvibex.orbitx.uif.legendeditor.editors.renderer.PointRendererEditor;
import com.torvibex.orbitx.uif.legendeditor.editors.simple.SimpleAreaLegendPanel;
import com.torvibex.orbitx.uif.legendeditor.editors.simple.SimpleImageBWLegendPanel;
import com.torvibex.orbitx.uif.legendeditor.editors.simple.SimpleImageLegendPanel;
import com.torvibex.orbitx.uif.legendeditor.editors.simple.SimpleImageRasterLegendPanel;
import com.torvibex.orbitx.uif.legendeditor.editors.simple.SimpleLineLegendPanel;
import com.torvibex.orbitx.uif.legendeditor.editors.simple.SimplePointLegendPanel;
import com.torvibex.orbitx.uif.util.ButtonWindow;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.HashMap;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * This class is responsible for the Basic Panel component. It dynamically shows one of several editor panels
 * depending on the model selected by the user.
 *
 */

public final class BasicPanel implements I_LegendEditorComponent, ButtonWindow.ButtonListener, 
	ToolAction.Listener {

    /**
     * Receives every dataset, model and legend notification once the constructor registers this
     * panel with the manager.
     */
    private LegendEditorManager editorManager;
    private JPanel editorPanel;
    private ToolAction editAllAction;
    private JPanel mainPanel;
    /**
     * The editor shown in editorPanel. showEditor(null) clears it, so it does not outlive the
     * model it was built for.
     */
    private I_ModifierSetEditor modifierSetEditor;

    // dataset and model definition for which the current editor was built
    private I_DataSet cachedDataSet;
    private ModelDefinition cachedModelDefinition;

    /**
     * Build a new basic panel.
     *
     * @param editorManager Editor manager
     */
    public BasicPanel(LegendEditorManager editorManager) {
        this.editorManager = editorManager;
        editAllAction = ToolActionFactory.create("legend_basic_editall",
		"datasetproperties.legend.basic.editall", "Edit All Parameters",
		"Edit all parameters of the legend", this);

        editorPanel = OrbitComponents.createPanel(new BorderLayout());
        JPanel buttonPanel = OrbitComponents.createPanel(new FlowLayout(FlowLayout.LEFT));
        buttonPanel.add(editAllAction.createButton());

        mainPanel = OrbitComponents.createPanel(new BorderLayout());
        mainPanel.add(editorPanel, BorderLayout.CENTER);
        mainPanel.add(buttonPanel, BorderLayout.SOUTH);

        // Registration comes last, after every field the callbacks read has been set.
        this.editorManager.addEditorComponent(this);
    }

    /**
     * Retrieve the GUI component.
     *
     * @return GUI Component
     */
    public final JComponent getComponent() {
        return mainPanel;
    }

    /**
     * Shows the given I_ModifierSetEditor on the panel. A null editor clears the panel.
     *
     * @param modifierSetEditor I_ModifierSetEditor
     */
    private void showEditor(I_ModifierSetEditor modifierSetEditor) {
        // A null editor closes the previous editor, removes it from the panel, turns edit-all off
        // and forgets the cached model, so the next legendChanged builds a new editor.
        if (modifierSetEditor == null) {
            if (this.modifierSetEditor != null) {
                this.modifierSetEditor.close();
                this.modifierSetEditor = null;
            }
            cachedDataSet = null;
            cachedModelDefinition = null;
            editorPanel.removeAll();
            editorPanel.validate();
            editorPanel.repaint();
            editAllAction.setEnabled(false);
            return;
        }

        this.modifierSetEditor = modifierSetEditor;

        // clear the panel
        editorPanel.removeAll();

        // add the UI Component for the given I_ModifierSetEditor
        if (this.modifierSetEditor != null) {
            editorPanel.add(this.modifierSetEditor.getEditorComponent(), BorderLayout.CENTER);
        }

        // update the UI
        editorPanel.validate();
        // removeAll and add change the component tree, so validate lays the new editor out before
        // repaint draws it.
        editorPanel.repaint();

        boolean validModel = (editorManager.getDataSet() != null) &&
		(editorManager.getModelDefinition() != null);
        // Editing needs both a dataset and a model, and the dataset must report itself
        // display-editable.
        boolean enableEdit = (validModel && editorManager.getDataSet().isDisplayEditable());
        boolean imageModel = (validModel && editorManager.getModelDefinition().getSpatialObjectType()
		== SpatialImage.TYPE);

        if (modifierSetEditor != null) {
            modifierSetEditor.setEditingEnabled(enableEdit && validModel);
        }
        // Edit-all stays off for image models, matching the early return in actionPerformed.
        editAllAction.setEnabled(enableEdit && validModel && !imageModel);
    }

    /**
     * Creates a renderer depending on the type of spatial object for the current model.
     *
     * @return Renderer
     */
    private Renderer createRenderer() {
        // Requires a current model definition. Type 3 always gives an image renderer, and lines
        // and areas share PathRenderer. Any other geometry gives null, which is handed on to
        // EditorConfiguration.
        if (editorManager.getModelDefinition().getSpatialObjectType() == SpatialImage.TYPE) {
            return new ImageRenderer();
        } else {
            // spatial geometry: 0 point, 1 line, 2 area
            switch (editorManager.getModelDefinition().getSpatialGeometry()) {
                case 0:
                    return new PointRenderer();
                case 1:
                    return new PathRenderer();
                case 2:
                    return new PathRenderer();
                default:
                    return null;
            }
        }
    }

    /**
     * Called when the current Dataset has changed.
     */
    @Override
    public final void dataSetChanged() {
        // Only a cleared dataset is handled here. A new dataset is picked up through
        // legendChanged.
        if (editorManager.getDataSet() == null) {
            showEditor(null);
        }
    }

    /**
     * Called when the current Model Definition has changed.
     */
    @Override
    public final void modelChanged() {
        if (editorManager.getModelDefinition() == null) {
            showEditor(null);
        }
    }

    /**
     * Called when the current legend has changed.
     */
    @Override
    public final void legendChanged() {
        // only rebuild the panel if the model is different
        if (cachedDataSet != null && cachedDataSet.isClosed()) {
            // don't remember closed datasets
            cachedDataSet = null;
            // Dropping the cache for a closed dataset forces a full rebuild, even if a reopened
            // dataset has the same location, name and id.
            cachedModelDefinition = null;
        }

        if (cachedDataSet != null && cachedModelDefinition != null && editorManager.getDataSet() != null
			&& editorManager.hasModelDefinition()) {
            // compare the dataset location, the dataset name and the model id
            boolean sameLocation = cachedDataSet.getDataSetLocation().same(editorManager.getDataSet().getDataSetLocation());
            boolean sameName = cachedDataSet.getDataSetName().equals(editorManager.getDataSet().getDataSetName());
            boolean sameId = cachedModelDefinition.getId() == editorManager.getModelDefinition().getId();

            // All three must match to keep the current editor. Otherwise it is closed and a new
            // one is built.
            if (sameLocation && sameName && sameId) {
                // same model: only refresh the modifier set of the current editor
                modifierSetChanged();
                // The early return keeps the current editor open. Only the close below ends it.
                return;
            }
        }

        // The old editor is closed before a replacement is built, even if no replacement ends up
        // being shown.
        if (modifierSetEditor != null) {
            showEditor(null);
        }

        // check if model definition exists
        if (editorManager.getDataSet() != null && editorManager.hasModelDefinition()) {
            // The cache is set before the editor is built, so the next legendChanged compares
            // against this model whichever case runs.
            cachedDataSet = editorManager.getDataSet();
            cachedModelDefinition = editorManager.getModelDefinition();

            EditorContext editorContext = editorManager.getModifierSetEditorContext();

            Renderer renderer = createRenderer();
            EditorConfiguration editorConfiguration = new EditorConfiguration(renderer, "",
			new HashMap(), mainPanel);

            if (editorManager.getModelDefinition().getSpatialObjectType() == SpatialImage.TYPE) {
                // showEditor recomputes this flag whenever an editor is shown. This value stands
                // only when no case matches.
                editAllAction.setEnabled(false);

                // image model
                try {
                    // Any image type other than 10, 20 or 30 shows no new panel.
                    switch (ImageType.getType(editorManager.getDataSet())) {
                        case 10:
                            // Standard image model
                            showEditor(new SimpleImageLegendPanel(editorContext,
				    editorConfiguration, editorManager.getModifierSet()));
                            break;
                        case 20:
                            // Raster image model
                            showEditor(new SimpleImageRasterLegendPanel(editorContext,
				    editorConfiguration, editorManager.getModifierSet()));
                            break;
                        case 30:
                            // Black-and-white image model
                            showEditor(new SimpleImageBWLegendPanel(editorContext,
				    editorConfiguration, editorManager.getModifierSet()));
                            break;
                    }
                } catch (Exception ex) {
                    // If the type lookup fails, the image is shown with the standard image panel
                    // rather than no panel.
                    Message.printError("BasicPanel", ex, "Error retrieving type of image dataset, " +
				"assuming standard image.");
                    showEditor(new SimpleImageLegendPanel(editorContext,
			    editorConfiguration, editorManager.getModifierSet()));
                }
            } else {
                // showEditor replaces this with the display-editable check when a case matches. It
                // stays true only when the geometry is not 0, 1 or 2.
                editAllAction.setEnabled(true);

                // vector model
                switch (editorManager.getModelDefinition().getSpatialGeometry()) {
                    case 0:
                        showEditor(new SimplePointLegendPanel(editorContext,
				editorConfiguration, editorManager.getModifierSet()));
                        break;
                    case 1:
                        showEditor(new SimpleLineLegendPanel(editorContext,
				editorConfiguration, editorManager.getModifierSet()));
                        break;
                    case 2:
                        showEditor(new SimpleAreaLegendPanel(editorContext,
				editorConfiguration, editorManager.getModifierSet()));
                        break;
                }
            }
        } else {
            showEditor(null);
            editAllAction.setEnabled(false);
        }

        // Both the cached path and the rebuild path end by pushing the current modifier set into
        // the editor.
        modifierSetChanged();
    }

    /**
     * Called when the current Modifier Set has changed.
     */
    @Override
    public final void modifierSetChanged() {
        // pass the current modifier set to the editor
        if (modifierSetEditor != null && editorManager.getModifierSet() != null) {
            // Skipped when there is no editor or no modifier set, so the editor keeps its previous
            // set.
            modifierSetEditor.setModifierSet(editorManager.getModifierSet());
        }
    }

    /**
     * Called when the given modifier has changed.
     *
     * @param modifierName Name of the modifier
     */
    @Override
    public final void modifierChanged(String modifierName) {
        // nothing to change
    }

    /**
     * Called when the user wants to apply the legend.
     */
    @Override
    public final void applyRequested() {
        if (modifierSetEditor != null) {
            // Writes the editor's current values back into the modifier set before the legend is
            // applied.
            modifierSetEditor.updateModifierSet();
        }
    }

    /**
     * Call back for the tool actions.
     *
     * @param ta Tool action we want to notify.
     */
    public final void actionPerformed(ToolAction ta) {
        try {
            if (ta == editAllAction) {
                if (editorManager.getDataSet() != null && editorManager.getModelDefinition() != null) {
                    // check if the user has selected an image model definition
                    int spatialObjectType = editorManager.getModelDefinition().getSpatialObjectType();
                    if (spatialObjectType == SpatialImage.TYPE) {
                        // Returns before the busy cursor is set, so there is no cursor to clear.
                        return;
                    }

                    CursorManager.setBusyCursor();

                    EditorContext editorContext = editorManager.getModifierSetEditorContext();
                    // This local editor shadows the field. The field keeps the panel's own editor,
                    // and apply() uses that one.
                    I_ModifierSetEditor modifierSetEditor = null;

                    String prefix = "";
                    if (spatialObjectType == SpatialPoint.TYPE) {
                        // Only spatial object type 1 prefixes its modifier names with "Symbol.".
                        prefix = "Symbol.";
                    }
                    EditorConfiguration editorConfiguration = new EditorConfiguration(createRenderer(),
			    prefix, new HashMap(), mainPanel);

                    switch (editorManager.getModelDefinition().getSpatialGeometry()) {
                        case 0:
                            modifierSetEditor = new PointRendererEditor(editorContext,
				    editorConfiguration, editorManager.getModifierSet());
                            break;
                        case 1:
                            // Line and area geometries share PathRendererEditor and differ only in
                            // the first argument.
                            modifierSetEditor = new PathRendererEditor(2,
				    editorContext, editorConfiguration, editorManager.getModifierSet());
                            break;
                        case 2:
                            modifierSetEditor = new PathRendererEditor(1,
				    editorContext, editorConfiguration, editorManager.getModifierSet());
                            break;
                    }

                    // create a new dialog window
                    String title = Settings.getLanguage("datasetproperties.legend.basic.editall.dialog.title",
					    "Edit All Parameters");
                    WindowableEditor windowEditor = new WindowableEditor(modifierSetEditor, title);

                    CursorManager.clearBusyCursor();

                    // show the dialog
                    ButtonWindow.show2(getComponent(), null, windowEditor, new int[]{0},
			    this);

                    // apply the changes from the dialog window to the legend
                    modifierSetEditor.updateModifierSet();

                    // The dialog's editor is closed once its values have been written back. The
                    // panel's editor stays open.
                    modifierSetEditor.close();
                }
            }
        } catch (Exception ex) {
            // Any failure in the action is logged here and not rethrown.
            Message.printError("BasicPanel", ex, "Error while processing action");
        }
    }

    /**
     * Called when the user wants to apply the legend, inside the dialog.
     */
    public final void apply() {
        // Requires the panel's editor to be set, because a null field throws here. The legend is
        // applied with false after the modifier set is updated.
        modifierSetEditor.updateModifierSet();
        editorManager.applyLegend(false);
    }

    /**
     * Called by the controller when the user has pressed a button of
     * the ButtonWindow.
     *
     * @param buttonWindow ButtonWindow
     * @param option Button Id
     * @return True if the Button Window should be closed, False
     *    otherwise.
     */
    @Override
    public final boolean buttonPressed(ButtonWindow buttonWindow, int option) {
        // Only option 4 applies the legend. Every button closes the window because true is always
        // returned.
        if (option == 4) {
            apply();
        }

        return true;
    }
}
