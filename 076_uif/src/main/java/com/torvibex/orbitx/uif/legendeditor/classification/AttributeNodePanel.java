/*
 * Lets the user pick an attribute from the dataset and choose whether it is not used, used in a
 * classification, or used directly as a parameter value. When the legend changes and the dataset
 * is editable, legendChanged builds a LegendModel from the manager's definition, renderer and
 * modifier set. Each selection in the AttributeSelectionBox runs refreshAttributeUse, which finds
 * the attribute's node, syncs the radio buttons and swaps in a ClassificationUsePanel or
 * DirectUsePanel. The radio actions replace the node's AttributeUse and refresh in the same way.
 * applyRequested first pushes the sub-panel's edits into the node and then writes the model back
 * through LegendModelFactory.
 */
package com.torvibex.orbitx.uif.legendeditor.classification;

import com.torvibex.orbit.core.legend.model.AttributeNode;
import com.torvibex.orbit.core.legend.model.AttributeUse;
import com.torvibex.orbit.core.legend.model.ClassificationUse;
import com.torvibex.orbit.core.legend.model.DirectUse;
import com.torvibex.orbit.core.legend.model.LegendModel;
import com.torvibex.orbit.core.legend.model.LegendModelFactory;
import com.torvibex.orbit.core.legend.model.NotUsed;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.render.renderer.Renderer;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.uif.legendeditor.components.I_LegendEditorComponent;
import com.torvibex.orbitx.uif.legendeditor.components.LegendEditorManager;
import com.torvibex.orbitx.uif.util.selection.AttributeSelectionBox;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.TableLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitBorders;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public final class AttributeNodePanel implements ClassificationUsePanel.Context,
        I_LegendEditorComponent,
        AttributeSelectionBox.Listener,
        ToolAction.Listener {

    /**
     * Supplies the dataset, model definition, renderer and modifier set. Every enabled-state check
     * reads these fresh from here rather than caching them.
     */
    private LegendEditorManager manager;
    /**
     * Built in legendChanged and null until a usable legend yields one. AttributeListRenderer also
     * reads it to decide which attributes to show in bold.
     */
    private LegendModel legendModel;
    private AttributeSelectionBox attributeSelectionBox;
    private ToolAction useNoneAction;
    private ToolAction useClassificationAction;
    private ToolAction useDirectAction;
    private JRadioButton noneButton;
    private JRadioButton classificationButton;
    private JRadioButton directButton;
    private JPanel attributeUseContainer;
    private JPanel rootPanel;
    /**
     * Node of the selected attribute in legendModel, or null. The three use actions are only
     * enabled while it is set, and their handler relies on that.
     */
    private AttributeNode attributeNode;
    /**
     * Sub-editor for the node's current use. It is null when the use is NotUsed or when no node is
     * selected, and it is closed before being replaced.
     */
    private AttributeUsePanel attributeUsePanel;
    private JPanel useButtonsPanel;

    public AttributeNodePanel(LegendEditorManager manager) {
        this.manager = manager;
        
        // Each action reports to actionPerformed, which tells the three apart by identity.
        useNoneAction = ToolActionFactory.create("use_none",
                                                 "datasetproperties.legend.classification.use.none",
                                                 "None",
                                                 "The attribute is not used",
                                                 this);
        useClassificationAction = ToolActionFactory.create("use_classification",
                                                           "datasetproperties.legend.classification.use.classification",
                                                           "Classification",
                                                           "The attribute is used in a classification",
                                                           this);
        useDirectAction = ToolActionFactory.create("use_direct",
                                                   "datasetproperties.legend.classification.use.direct",
                                                   "Direct",
                                                   "The attribute is used as a parameter value",
                                                   this);

        JPanel northPanel = OrbitComponents.createPanel(new TableLayout(3));

        northPanel.add(OrbitComponents.createLabel(Settings.getLanguage("datasetproperties.legend.classification.attribute.label", "Attribute")));
        northPanel.add(OrbitComponents.createLabel(" : "));
        attributeSelectionBox = new AttributeSelectionBox(this);
        attributeSelectionBox.setIncludeMetaAttributes(true);
        attributeSelectionBox.setShowImageBandNames(true);
        // The renderer calls back into this panel for the legend model, so bold or plain reflects
        // legendModel at paint time.
        attributeSelectionBox.getComboBox().setRenderer(new AttributeListRenderer(this));
        northPanel.add(attributeSelectionBox.getComponent());

        noneButton = useNoneAction.createRadioButton(false);
        classificationButton = useClassificationAction.createRadioButton(false);
        directButton = useDirectAction.createRadioButton(false);
        // The group makes the three radio buttons mutually exclusive, so selecting one in
        // refreshAttributeUse deselects the other two.
        ButtonGroup group = new ButtonGroup();
        group.add(noneButton);
        group.add(classificationButton);
        group.add(directButton);

        useButtonsPanel = OrbitComponents.createPanel(new HorizontalLayout());
        useButtonsPanel.add(noneButton, HorizontalLayout.place(0));
        useButtonsPanel.add(classificationButton, HorizontalLayout.place(8));
        useButtonsPanel.add(directButton, HorizontalLayout.place(8));

        northPanel.add(OrbitComponents.createLabel(Settings.getLanguage("datasetproperties.legend.classification.use.label", "Use")));
        northPanel.add(OrbitComponents.createLabel(" : "));
        northPanel.add(useButtonsPanel);

        northPanel.setBorder(OrbitBorders.createTitledBorder(Settings.getLanguage("datasetproperties.legend.classification.attribute.title", "Attribute")));

        attributeUseContainer = OrbitComponents.createPanel(new BorderLayout());

        rootPanel = OrbitComponents.createPanel(new BorderLayout());
        rootPanel.add(northPanel, BorderLayout.NORTH);
        rootPanel.add(attributeUseContainer, BorderLayout.CENTER);

        // The panel is handed to the manager only after every component has been built.
        this.manager.addEditorComponent(this);

        // The panel starts with an empty selection box, None selected and all actions disabled
        // until legendChanged loads a usable legend.
        attributeSelectionBox.clearModel();
        resetSelection();
    }

    /**
     * All three actions share one rule. Each is enabled only when a dataset is present and
     * display-editable, a model definition exists, and a node is selected. Example: an editable
     * dataset with a definition but no selected attribute leaves all three disabled.
     */
    private void updateActionStates() {
        boolean hasDataset = manager.getDataSet()!=null;
        boolean hasDefinition = hasDataset && manager.getModelDefinition()!=null;
        boolean isEditable = hasDataset && manager.getDataSet().isDisplayEditable();
        boolean hasNode = attributeNode!=null;
        useNoneAction.setEnabled(isEditable && hasDefinition && hasNode);
        useClassificationAction.setEnabled(isEditable && hasDefinition && hasNode);
        useDirectAction.setEnabled(isEditable && hasDefinition && hasNode);
    }

    public final JComponent getComponent() {
        return rootPanel;
    }

    public final LegendModel getModel() {
        return legendModel;
    }

    @Override
    public final LegendEditorManager getManager() {
        return manager;
    }

    @Override
    public final I_DataSet getDataSet() {
        return manager.getDataSet();
    }

    @Override
    public final ModelDefinition getModelDefinition() {
        return manager.getModelDefinition();
    }

    @Override
    public final AttributeNode getAttributeNode() {
        return attributeNode;
    }

    @Override
    public final AttributeSetDefinition getAttributeSetDefinition() {
        return attributeSelectionBox.getAttributeSetDefinition();
    }

    @Override
    public final AttributeDefinition getAttributeDefinition() {
        return attributeSelectionBox.getAttributeDefinition();
    }

    @Override
    public final Renderer getRenderer() {
        return manager.getRenderer();
    }

    @Override
    public final String getFixedParameterGroup() {
        return null;
    }

    @Override
    public final void dataSetChanged() {
        // modelChanged is empty, so a dataset change alone leaves this panel as it is. The panel
        // is rebuilt only in legendChanged.
        modelChanged();
    }

    private void resetSelection() {
        this.attributeNode = null;

        // None is shown as selected, but every action is disabled, so no use can be changed until
        // a node is found again.
        noneButton.setSelected(true);

        useNoneAction.setEnabled(false);
        useClassificationAction.setEnabled(false);
        useDirectAction.setEnabled(false);

        attributeUseContainer.removeAll();
        attributeUseContainer.repaint();

        // Closing tells the old sub-panel that it is no longer shown before the reference is
        // dropped.
        if (attributeUsePanel!=null) {
            attributeUsePanel.close();
            attributeUsePanel = null;
        }
    }

    @Override
    public final void modelChanged() {}

    @Override
    public final void legendChanged() {
        // Uses the same usability test as updateActionStates, without the node check. If the
        // legend is not usable, only the node and sub-panel are cleared, and legendModel keeps its
        // previous value.
        boolean hasDataset = manager.getDataSet()!=null;
        boolean hasDefinition = hasDataset && manager.getModelDefinition()!=null;
        boolean isEditable = hasDataset && manager.getDataSet().isDisplayEditable();
        boolean isUsable = hasDataset && hasDefinition && isEditable;
        if (isUsable) {
            ModifierSet modifierSet = manager.getModifierSet();
            legendModel = LegendModelFactory.createModel(manager.getModelDefinition(),
                                                         manager.getRenderer(),
                                                         modifierSet);
            // A null model means this legend cannot be edited. legendModel stays null, so
            // applyRequested only logs a warning. The selection box is emptied and the node is
            // reset.
            if (legendModel==null) {
                attributeSelectionBox.clearModel();
                resetSelection();
                String title = Settings.getLanguage("datasetproperties.legend.classification.incompatible.title", "Classification");
                String message = Settings.getLanguage("datasetproperties.legend.classification.incompatible.message", "The legend of this model is too complex for editing");
                MessageDialog.showWarningDialog(getComponent(),
                                                message,
                                                title);
                return;
            }
            // Parameter groups are assigned on the fresh model before refreshAttributeUse builds a
            // sub-panel from one of its nodes.
            ClassificationModelFactory.setParameterGroups(legendModel,
                                                          manager.getRenderer(),
                                                          manager.getModelDefinition());
            // Refills the selection box for the current dataset and definition.
            // refreshAttributeUse then looks up whichever attribute is selected in the new model.
            attributeSelectionBox.setModel(manager.getDataSet(), manager.getModelDefinition());
            refreshAttributeUse();
            updateActionStates();
        } else {
            resetSelection();
        }
    }

    @Override
    public final void modifierSetChanged() {}

    @Override
    public final void modifierChanged(String parameterGroup) {}

    @Override
    public final void applyRequested() {
        try {
            // The open sub-panel writes its edits into the node first, so the following applyModel
            // includes them.
            if (attributeUsePanel!=null) {
                attributeUsePanel.applyRequested();
            }
            if (legendModel!=null) {
                LegendModelFactory.applyModel(legendModel,
                                              manager.getModelDefinition(),
                                              manager.getRenderer(),
                                              manager.getModifierSet());                
            } else {
                Message.printWarning(AttributeNodePanel.class.getSimpleName(), "Nothing happened, the current legend model is null.");
            }
        } catch (Exception e) {
            Message.printError(AttributeNodePanel.class.getSimpleName(), e, "Error while applying the classification model");
        }
    }

    /**
     * Updates the control panel for the currently selected attribute.
     */
    private void refreshAttributeUse() {
        // The node is cleared first, so a missing attribute, or one with no node in legendModel,
        // ends in resetSelection. An attribute can only be looked up while legendModel is
        // non-null.
        attributeNode = null;
        AttributeDefinition attribute = getAttributeDefinition();
        AttributeSetDefinition aSet = getAttributeSetDefinition();

        if (attribute!=null) {
            attributeNode = legendModel.findAttribute(aSet.getName(), attribute.getName());
        }
        if (attributeNode==null) {
            resetSelection();
            return;
        }

        AttributeUse use = attributeNode.getAttributeUse();
        // The radio button is synced from the model, not from the user's click. Any other
        // AttributeUse subtype returns here with the buttons, sub-panel and action states
        // unchanged.
        if (use instanceof NotUsed) {
            noneButton.setSelected(true);
        } else if (use instanceof ClassificationUse) {
            classificationButton.setSelected(true);
        } else if (use instanceof DirectUse) {
            directButton.setSelected(true);
        } else {
            return;
        }

        // The old sub-panel is closed in every case that reaches this point. For NotUsed, nothing
        // replaces it.
        attributeUseContainer.removeAll();
        if (attributeUsePanel!=null) {
            attributeUsePanel.close();
        }
        if (use instanceof NotUsed) {
            attributeUsePanel = null;
        } else if (use instanceof ClassificationUse) {
            // The old panel's show-amount choice is read before the field is reassigned, so moving
            // between classified attributes keeps it. The first classification panel starts with
            // false.
            boolean showAmount = false;
            if (attributeUsePanel!=null && attributeUsePanel instanceof ClassificationUsePanel) {
                showAmount = ((ClassificationUsePanel) attributeUsePanel).getShowAmount();
            }
            attributeUsePanel = new ClassificationUsePanel(this, attributeNode, false, showAmount);
        } else if (use instanceof DirectUse) {
            attributeUsePanel = new DirectUsePanel(this, attributeNode);
        }

        if (attributeUsePanel!=null) {
            attributeUseContainer.add(attributeUsePanel.getComponent());
        }
        // A sub-panel can be built here while the dataset is not editable, for example through
        // attributeSelected. In that case the sub-panel is disabled.
        if (attributeUsePanel!=null) {
            boolean hasDataset = manager.getDataSet()!=null;
            boolean hasDefinition = hasDataset && manager.getModelDefinition()!=null;
            boolean isEditable = hasDataset && manager.getDataSet().isDisplayEditable();
            boolean isUsable = hasDataset && hasDefinition && isEditable;
            if (!isUsable) attributeUsePanel.setEnabled(false);
        }
        updateActionStates();
        // Calling validate after adding to a visible container makes the new sub-panel get laid
        // out.
        attributeUseContainer.validate();
        attributeUseContainer.repaint();
    }

    @Override
    public final void attributeSelected(AttributeSelectionBox sender,
                                        I_DataSet dataSet,
                                        ModelDefinition def,
                                        AttributeSetDefinition aSet,
                                        AttributeDefinition attr) {
        // Re-selecting the attribute that already owns the current node returns early. This keeps
        // the open sub-panel and its unapplied edits instead of rebuilding it.
        if (getAttributeNode()!=null) {
            if (aSet!=null && attr!=null) {
                if (aSet.getName().equals(getAttributeNode().getAttributeSetName()) &&
                        attr.getName().equals(getAttributeNode().getAttributeName())) {
                    return;
                }
            }
        }
        // The finally block restores the cursor even if the refresh throws.
        try {
            CursorManager.setBusyCursor();
            refreshAttributeUse();
        } finally {
            CursorManager.clearBusyCursor();
        }
    }

    @Override
    public final void actionPerformed(ToolAction action) {
        // Clicks are ignored when there is no dataset. Past this check the handlers dereference
        // attributeNode, which the enabled-state rule keeps non-null for any enabled action.
        if (manager.getDataSet()==null) {
            return;
        }

        CursorManager.setBusyCursor();
        try {
            if (action==useNoneAction) {
                AttributeUse use = new NotUsed();
                attributeNode.setAttributeUse(use);
                refreshAttributeUse();
            } else if (action==useClassificationAction) {
                // The new classification covers the "<ALL>" parameter group, with its parameter
                // names taken from the current renderer.
                String parameterGroup = "<ALL>";
                String[] parameterNames = ParameterGroup.getParameterNames(manager.getRenderer(), parameterGroup);
                ClassificationUse use = new ClassificationUse(true,
                                                              false,
                                                              parameterGroup,
                                                              parameterNames);
                attributeNode.setAttributeUse(use);
                refreshAttributeUse();
                // Only a classification sub-panel produced by the refresh is seeded with
                // applyDefaultBreaks(5). If the node lookup failed, the panel is null and this
                // step is skipped.
                if (attributeUsePanel instanceof ClassificationUsePanel) {
                    ClassificationUsePanel panel = (ClassificationUsePanel) attributeUsePanel;
                    panel.applyDefaultBreaks(5);
                }
            } else if (action==useDirectAction) {
                AttributeUse use = new DirectUse(null, false, null);
                attributeNode.setAttributeUse(use);
                refreshAttributeUse();
            }
        } catch (Exception e) {
            // Errors are logged. The cursor is cleared after the catch, so a caught exception
            // still restores it.
            Message.printError(AttributeNodePanel.class.getSimpleName(), e, "Error while processing action");
        }
        CursorManager.clearBusyCursor();
    }

}
