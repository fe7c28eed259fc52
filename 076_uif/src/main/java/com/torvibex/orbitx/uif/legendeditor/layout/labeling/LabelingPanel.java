package com.torvibex.orbitx.uif.legendeditor.layout.labeling;

import com.torvibex.orbit.core.legend.LayoutSetup;
import com.torvibex.orbit.core.legend.LegendSetup;
import com.torvibex.orbit.core.model.definition.AttributeContentTypes;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.render.ParameterManager;
import com.torvibex.orbit.core.render.modifier.AttributeQuery;
import com.torvibex.orbit.core.render.modifier.AttributeSelection;
import com.torvibex.orbit.core.render.modifier.Modifier;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.render.modifier.query.QFunction;
import com.torvibex.orbit.core.render.renderer.TextRenderer;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.uif.legendeditor.components.I_LegendEditorComponent;
import com.torvibex.orbitx.uif.legendeditor.components.LegendEditorManager;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorConfiguration;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorContext;
import com.torvibex.orbitx.uif.legendeditor.editors.I_ModifierSetEditor;
import com.torvibex.orbitx.uif.legendeditor.editors.WindowableEditor;
import com.torvibex.orbitx.uif.legendeditor.editors.parameter.ParameterEditorFactory;
import com.torvibex.orbitx.uif.legendeditor.editors.renderer.TextRendererEditor;
import com.torvibex.orbitx.uif.util.ButtonWindow;
import com.torvibex.orbitx.uif.util.selection.AttributeSelectionBox;
import com.torvibex.tool.Components;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.layout.TableLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitBorders;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This component lets the user display a label that is associated with
 * a specified object attribute
 *
 */

public final class LabelingPanel implements I_LegendEditorComponent, ButtonWindow.ButtonListener,
                                            AttributeSelectionBox.Listener, ToolAction.Listener,
                                            ActionListener, ChangeListener {

    /**
     * The editor manager
     */
    private LegendEditorManager manager;

    /**
     * The prefix to the URL used to render images
     */
    private String imageUrlPrefix = "[ATTACHMENT]type=online_image;url=";

    /**
     * Action used to edit the font for the labels
     */
    private ToolAction editFontAction;

    /**
     * This action is used to control whether the labels
     * are displayed
     */
    private ToolAction showLabelsAction;

    /**
     * Resolves label collisions
     */
    private ToolAction resolveCollisionsAction;
    
    /**
     * Clip-to-view
     */
    private ToolAction clipToViewAction;

    /**
     * The check boxes 
     */
    private JCheckBox showLabelsCheckBox, resolveCollisionsCheckBox, clipToViewCheckBox;

    /**
     * The Spinner for the decimals
     */
    private JSpinner decimalsSpinner;

    /**
     * Whether to render images
     */
    private JCheckBox renderAsImageCheckBox;

    /**
     * Contains the decimals components
     */
    private JPanel decimalsPanel;

    /**
     * Contains the panel with image URL related components
     */
    private JPanel imageUrlPanel;
    
    private JPanel mainPanel;

    /**
     * The attributes that may be queried
     */
    private AttributeSelectionBox attributeSelectionBox;

    /**
     * True while the editor is being refreshed from the modifier set
     */
    private boolean refreshing;

    /**
     * The text renderer editor
     */
    private TextRendererEditor textRendererEditor;

    /**
     * The layout setup we are editing in this component
     */
    private LayoutSetup layoutSetup;

    /**
     * The modifier editors
     */
    private List <I_ModifierSetEditor> modifierSetEditors;

    /**
     * The editor configuration
     */
    private EditorConfiguration editorConfiguration;

    /**
     * A new LabelingPanel object
     * @param manager The editor manager
     */
    public LabelingPanel(LegendEditorManager manager) {
        this.manager = manager;

        editFontAction = ToolActionFactory.create("edit_font", "datasetproperties.legend.labeling.editfont", "Edit", "Edit the font of the labels", this);
        showLabelsAction = ToolActionFactory.create("show_labels", "datasetproperties.legend.labeling.show", "Display Labels on Map", "Control the visibility of object labels on the map", this);
        resolveCollisionsAction = ToolActionFactory.create("", "datasetproperties.legend.labeling.resolvecollisions", "Resolve Collisions?", "", this);
        clipToViewAction = ToolActionFactory.create("", "datasetproperties.legend.labeling.cliptoview", "Dynamic positioning", "", this);
        showLabelsCheckBox = showLabelsAction.createCheckBox(false);
        resolveCollisionsCheckBox = resolveCollisionsAction.createCheckBox(false);
        clipToViewCheckBox = clipToViewAction.createCheckBox(false);

        editorConfiguration = new EditorConfiguration(new TextRenderer(), "", new HashMap <String, Boolean>(), this.manager.getParentComponent());
        modifierSetEditors = new ArrayList<I_ModifierSetEditor>();

        decimalsSpinner = new JSpinner(new SpinnerNumberModel(9, 0, 100, 1));
        decimalsSpinner.setValue(9);
        decimalsSpinner.addChangeListener(this);
        Components.setPreferredWidth(decimalsSpinner, 40);

        renderAsImageCheckBox = OrbitComponents.createCheckBox("", true);
        renderAsImageCheckBox.addActionListener(this);
        
        // Initialize the field selection box
        attributeSelectionBox = new AttributeSelectionBox(this);
        attributeSelectionBox.setIncludeMetaAttributes(true);

        JPanel fieldChooserPanel = OrbitComponents.createPanel(new HorizontalLayout(0, 0.5f));
        fieldChooserPanel.add(attributeSelectionBox.getComponent());

        JPanel displayOptionsPanel2 = OrbitComponents.createPanel(new HorizontalLayout(3, 0.5f));
        displayOptionsPanel2.add(showLabelsCheckBox);
        displayOptionsPanel2.add(resolveCollisionsCheckBox);
        displayOptionsPanel2.add(clipToViewCheckBox);


        JPanel displayOptionsPanel3 = OrbitComponents.createPanel(new HorizontalLayout(3, 0.5f));
        displayOptionsPanel3.add(OrbitComponents.createLabel(Settings.getLanguage(
                "datasetproperties.legend.labeling.attribute.label",
                "Display this value")));
        displayOptionsPanel3.add(fieldChooserPanel);
        
        JPanel displayOptionsPanel = OrbitComponents.createPanel(new VerticalLayout(3, 0.0f));
        displayOptionsPanel.add(displayOptionsPanel2);
        displayOptionsPanel.add(displayOptionsPanel3);
        
        displayOptionsPanel.setBorder(OrbitBorders.createTitledBorder(Settings.getLanguage("datasetproperties.legend.labeling.top.title", "Label Setup")));

        
        mainPanel = OrbitComponents.createPanel(new BorderLayout());
        
        decimalsPanel = OrbitComponents.createPanel(new TableLayout(2));
        decimalsPanel.setBorder(OrbitBorders.createTitledBorder("Decimal values"));
        decimalsPanel.add(OrbitComponents.createLabel(Settings.getLanguage("datasetproperties.legend.labeling.decimals.label", "Decimals") + ":"));
        decimalsPanel.add(decimalsSpinner);

        imageUrlPanel = OrbitComponents.createPanel(new TableLayout(2));
        imageUrlPanel.setBorder(OrbitBorders.createTitledBorder("Image URL"));
        imageUrlPanel.add(OrbitComponents.createLabel("Render as Image"));
        imageUrlPanel.add(renderAsImageCheckBox);
        imageUrlPanel.add(OrbitComponents.createLabel("Thumbnail size"));
        String parameterName = editorConfiguration.getParameterPrefix() + "Text.ImageThumbnailScale";
        imageUrlPanel.add(getEditor(parameterName).getEditorComponent());


        JPanel contentEditorPanel = OrbitComponents.createPanel(new VerticalLayout(0, 0.5f));
        contentEditorPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        contentEditorPanel.add(decimalsPanel, VerticalLayout.place(0, true));
        contentEditorPanel.add(imageUrlPanel, VerticalLayout.place(0, true));
        ImageIcon emptyIcon = new ImageIcon(new BufferedImage(20, 20, BufferedImage.TYPE_INT_ARGB));


        JTabbedPane tabbedPane = getTextEditor().getTabbedPane();
        tabbedPane.addTab("Content", emptyIcon, contentEditorPanel);


        JPanel fontPanel = OrbitComponents.createPanel(new BorderLayout());
        fontPanel.setBorder(OrbitBorders.createTitledBorder(Settings.getLanguage("datasetproperties.legend.labeling.fontpanel.title", "Text Appearance")));
        fontPanel.add(tabbedPane);


        JPanel centerPanel = OrbitComponents.createPanel(new BorderLayout());
        centerPanel.add(displayOptionsPanel, BorderLayout.NORTH);
        centerPanel.add(fontPanel, BorderLayout.CENTER);

        mainPanel.add(centerPanel, BorderLayout.CENTER);
        mainPanel.setBorder(new EmptyBorder(0, 3, 0, 0));

        manager.addEditorComponent(this);

        resetEditors();
    }

    /**
     * Returns the editor for the specified parameter name.
     */
    protected final I_ModifierSetEditor getEditor(String parameterName) {
        I_ModifierSetEditor editor;

        for(int i=0; i<modifierSetEditors.size(); i++) {
            editor = modifierSetEditors.get(i);

            if ( editor.getParameterNames(true)[0].equals(parameterName) )
                return editor;
        }

        editor = ParameterEditorFactory.createEditor(parameterName, manager.getModifierSetEditorContext(), editorConfiguration, new ModifierSet());

        modifierSetEditors.add(editor);

        return editor;
    }

    /**
     * Enables or disables the actions, the decimals components and the
     * image URL components, depending on the data set and the selected attribute.
     */
    private void updateEnabledState() {
        AttributeDefinition attDef = attributeSelectionBox.getAttributeDefinition();

        boolean activeDataSet = manager.getDataSet() != null;
        boolean activeModel = activeDataSet && manager.getModelDefinition() != null;
        boolean editable = activeDataSet && manager.getDataSet().isDisplayEditable();

        editFontAction.setEnabled(editable && activeModel);
        showLabelsAction.setEnabled(editable && activeModel);
        Components.setEnabled(decimalsPanel, editable && activeModel && isDecimalType(attDef));
        Components.setEnabled(imageUrlPanel, editable && activeModel && hasImageUrlProperty(attDef));
    }

    /**
     * Checks whether the specified attribute definition has floating point decimal type
     */
    private static boolean isDecimalType(AttributeDefinition attDefinition) {
        if ( attDefinition == null )
            return false;

        if (attDefinition.getType() == 6)
            return true;

        if (attDefinition.getType() == 6)
            return true;

        if (attDefinition.getType() == 7)
            return true;

        return false;
    }

    /**
     * Checks whether the specified attribute definition defines the "image-url" property
     */
    private static boolean hasImageUrlProperty(AttributeDefinition attDefinition) {
        if ( attDefinition == null )
            return false;

        return AttributeContentTypes.hasProperty(attDefinition, "image-url");
    }

    /**
     * Returns the swing component that represents the renderer editor
     */
    public final JComponent getComponent() {
        return mainPanel;
    }

    /**
     * Returns a reference to the manager of this component
     */
    public final LegendEditorManager getManager() {
        return manager;
    }

    /**
     * Resets the editor so they do not edit any renderers
     * and also resets the buttons to an initial state.
     */
    private void resetEditors() {
        for(I_ModifierSetEditor editor : modifierSetEditors) {
            editor.close();
        }

        attributeSelectionBox.clearModel();

        editFontAction.setEnabled(false);
        showLabelsAction.setEnabled(false);
        resolveCollisionsAction.setEnabled(false);
        clipToViewAction.setEnabled(false);
    }

    /**
     * Recreates the text layout setup if it does not exist and
     * updates the components from its modifiers
     */
    private void refresh() {
        LegendSetup legendSetup = manager.getLegendSetup();

        if ( legendSetup == null )
            layoutSetup = null;
        else {
            layoutSetup = legendSetup.findLayoutSetup(101L);

            if ( layoutSetup == null ) {
                for(int i=0; i<legendSetup.getLayoutSetupCount(); i++) {
                    if ( legendSetup.getLayoutSetup(i).getRenderer() instanceof TextRenderer ) {
                        layoutSetup = legendSetup.getLayoutSetup(i);
                        layoutSetup.setId(101L);
                        break;
                    }
                }

                if ( layoutSetup == null ) {
                    layoutSetup = new LayoutSetup(101L, new TextRenderer(), new ModifierSet());

                    legendSetup.addLayoutSetup(layoutSetup);
                }
            }
        }

        if ( layoutSetup != null ) {
            ModifierSet modifierSet = layoutSetup.getModifierSet();

            textRendererEditor.setModifierSet(modifierSet);

            for(I_ModifierSetEditor editor : modifierSetEditors) {
                editor.setModifierSet(modifierSet);
            }

            refreshing = true;


            String attributeSetName = null;
            String attributeDefinitionName = null;
            boolean selected = false;
            boolean decimalsSelected = false;


            Modifier textModifier = modifierSet.find("Text.Text", null);
            QFunction fTextFunction = null;

            if ( textModifier != null ) {
                AttributeQuery attributeQuery = textModifier.getAttributeQuery();

                if ( attributeQuery != null ) {
                    if ( attributeQuery.getSelectionCount() == 1 ) {
                        attributeSetName = attributeQuery.getAttributeSetName();
                        attributeDefinitionName = attributeQuery.getSelection(0).getName();

                        fTextFunction = QFunction.fromString(attributeDefinitionName);
                    }
                }
            }

            selected = attributeSelectionBox.selectAttribute(attributeSetName, attributeDefinitionName);

            if ( fTextFunction != null ) {
                if ( fTextFunction.getFunctionName().equalsIgnoreCase("decimals") ) {
                    QFunction[] fArguments = fTextFunction.getFunctionArguments();

                    if ( fArguments.length > 1 ) {
                        attributeDefinitionName = fArguments[0].getFunctionName();
                        int nDecimals = Numbers.getInteger(fArguments[1].getFunctionName(), 9);

                        if ( attributeSelectionBox.selectAttribute(attributeSetName, attributeDefinitionName) ) {
                            decimalsSpinner.setValue(nDecimals);
                            decimalsSelected = true;
                        }
                    }
                }
            }


            selected = selected | decimalsSelected;

            
            boolean attributeSelected = false;
            boolean imageUrlSelectedUserEnabled = false;

            if ( fTextFunction != null ) {
                if ( fTextFunction.getFunctionName().equalsIgnoreCase("concat") ) {
                    QFunction[] fArguments = fTextFunction.getFunctionArguments();

                    if ( fArguments.length == 2 ) {
                        String firstArgument = fArguments[0].getFunctionName();
                        attributeDefinitionName = fArguments[1].getFunctionName();

                        imageUrlSelectedUserEnabled = firstArgument.equals(imageUrlPrefix);

                        attributeSelected = attributeSelectionBox.selectAttribute(attributeSetName, attributeDefinitionName);
                    }
                }

                if ( attributeSelected ) {
                    if ( hasImageUrlProperty(attributeSelectionBox.getAttributeDefinition()) ) {
                        renderAsImageCheckBox.setSelected(imageUrlSelectedUserEnabled);
                    }
                }
            }

            selected = selected | attributeSelected;


            if ( !selected ) {
                attributeSelectionBox.clearSelection();
            }
            
            
            Modifier visibilityModifier = modifierSet.find("Text.Visibility", null);
            boolean labelingIsOn = false;

            if ( visibilityModifier != null )
                labelingIsOn = visibilityModifier.getIntDefaultValue(null, layoutSetup.getRenderer()) != 0;


            showLabelsCheckBox.setSelected(labelingIsOn);


            Modifier resolveCollisionsModifier = modifierSet.find("Text.CollisionDetection", null);
            boolean collisionDetectionIsOn = false;

            if ( resolveCollisionsModifier != null )
                collisionDetectionIsOn = resolveCollisionsModifier.getIntDefaultValue(null, layoutSetup.getRenderer()) != 0;


            resolveCollisionsCheckBox.setSelected(collisionDetectionIsOn);

            
            Modifier clipToViewModifier = modifierSet.find("Text.ClipObjectsToView", null);
            boolean clipToViewIsOn = false;

            if ( clipToViewModifier != null )
                clipToViewIsOn = clipToViewModifier.getIntDefaultValue(null, layoutSetup.getRenderer()) != 0;


            clipToViewCheckBox.setSelected(clipToViewIsOn);

            refreshing = false;
        }

        updateEnabledState();
    }

    /**
     * Called when the data set that we are editing changes
     */
    public final void dataSetChanged() {
        modelChanged();
    }

    /**
     * Re-initializes the actions and the attribute selection box
     */
    public final void modelChanged() {
        resetEditors();

        if ( manager.getDataSet() != null && manager.getModelDefinition() != null ) {
            attributeSelectionBox.setModel(manager.getDataSet(), manager.getModelDefinition());

            editFontAction.setEnabled(true);
            showLabelsAction.setEnabled(true);
            resolveCollisionsAction.setEnabled(true);
            clipToViewAction.setEnabled(true);

            updateEnabledState();
        }
    }

    /**
     * Called when the legend of tree that we are editing changes
     */
    public final void legendChanged() {
        refresh();
    }

    /**
     * Called when the modifier set of the legend that we are editing changes
     */
    public final void modifierSetChanged() {
        refresh();
    }

    /**
     * Called when another component requests that this component
     * changes the modifiers associated with a given parameter name.
     */
    public final void modifierChanged(String parameterName) {
        refresh();
    }

    /**
     * Called when the user requests a renderer change
     */
    public final void applyRequested() {
    }

    /**
     * Applies the current modifiers in the modifiers panel,
     * but does not fire any events.
     */
    private void applyModifierSet() {
        if ( layoutSetup == null )
            return;

        for(I_ModifierSetEditor editor : modifierSetEditors) {
            editor.updateModifierSet();
        }

        ModifierSet modifierSet = layoutSetup.getModifierSet();
        boolean labelingIsOn = showLabelsCheckBox.isSelected();
        boolean resolveCollisionsIsOn = resolveCollisionsCheckBox.isSelected();
        boolean clipToViewIsOn = clipToViewCheckBox.isSelected();
        
        TextRenderer dummyRenderer = new TextRenderer();

        ParameterManager parameterManager = dummyRenderer.getParameterManager();

        Modifier visibilityModifier, resolveCollisionsModifier, clipToViewModifier;

        visibilityModifier = Modifier.create(parameterManager.find("Text.Visibility"), labelingIsOn ? 1 : 0);
        resolveCollisionsModifier = Modifier.create(parameterManager.find("Text.CollisionDetection"), resolveCollisionsIsOn ? 1 : 0);
        clipToViewModifier = Modifier.create(parameterManager.find("Text.ClipObjectsToView"), clipToViewIsOn ? 1 : 0);


        modifierSet.add(visibilityModifier);
        modifierSet.add(resolveCollisionsModifier);
        modifierSet.add(clipToViewModifier);

        
        AttributeQuery attributeQuery = null;
        Modifier textModifier;

        ItemHolder selectedAttribute = attributeSelectionBox.getAttributeItem();

        if ( selectedAttribute != null ) {
            AttributeSetDefinition selectedAttributeSet = AttributeSelectionBox.getAttributeSet(selectedAttribute);
        
            if ( selectedAttributeSet != null ) {
                AttributeDefinition selectedAttribDefinition = AttributeSelectionBox.getAttribute(selectedAttribute);

                if ( selectedAttribDefinition != null ) {
                    String attributeSetName = selectedAttributeSet.getName();
                    String attributeDefinitionName = selectedAttribDefinition.getName();

                    attributeQuery = AttributeQuery.create(attributeSetName, attributeDefinitionName);

                    if ( isDecimalType(selectedAttribDefinition) ) {
                        int nDecimals = (Integer) decimalsSpinner.getValue();

                        attributeQuery.clearSelections();
                        attributeQuery.addSelection(new AttributeSelection("decimals(" + selectedAttribDefinition.getName() + ",\"" + nDecimals + "\")"));
                    }

                    if ( hasImageUrlProperty(selectedAttribDefinition) ) {
                        attributeQuery.clearSelections();

                        String prefix = "concat(\"" + imageUrlPrefix + "\",";
                        String suffix = ")";

                        if ( renderAsImageCheckBox.isSelected() )
                            attributeQuery.addSelection(new AttributeSelection(prefix + selectedAttribDefinition.getName() + suffix));
                        else
                            attributeQuery.addSelection(new AttributeSelection(selectedAttribDefinition.getName()));
                    }
                }
            }
        }

        textModifier = Modifier.create(parameterManager.find("Text.Text"), null);

        textModifier.setAttributeQuery(attributeQuery);

        modifierSet.add(textModifier);
    }

    /**
     * Called when the selected attribute changes
     */
    public final void attributeSelected(AttributeSelectionBox sender, I_DataSet dataSet, ModelDefinition model, AttributeSetDefinition aSet, AttributeDefinition attDef) {
        if ( refreshing )
            return;

        updateEnabledState();

        applyModifierSet();
    }

    /**
     * Returns the text renderer editor
     */
    private TextRendererEditor getTextEditor() {
        TextRenderer patternRenderer = new TextRenderer();
        String prefix = "Text" + ".";

        if ( textRendererEditor == null ) {
            ModifierSet modifierSet = new ModifierSet();

            if ( layoutSetup != null )
                modifierSet = layoutSetup.getModifierSet();

            HashMap <String, Boolean> flags = new HashMap<String, Boolean>();

            flags.put("_DEFAULT_", Boolean.TRUE);

            EditorContext context = manager.getModifierSetEditorContext();

            EditorConfiguration editorConfiguration = new EditorConfiguration(patternRenderer, patternRenderer.getParameterManager(), prefix, flags, getComponent());

            textRendererEditor = new TextRendererEditor(context, editorConfiguration, modifierSet);
        }

        return textRendererEditor;
    }

    /**
     * Called when a user triggers an action
     */
    public final void actionPerformed(ToolAction action) {
        if ( refreshing )
            return;

        if ( manager.getDataSet() == null )
            return;

        if ( manager.getModelDefinition() == null )
            return;

        try {
            if ( action == editFontAction ) {
                String title = Settings.getLanguage("datasetproperties.legend.editfont.dialog.title", "Font");

                WindowableEditor windowableEditor = new WindowableEditor(getTextEditor(), title);

                int result = ButtonWindow.show(getComponent(), title, windowableEditor, new int[]{0}, this);

                if ( result != 1 )
                    apply();

                getTextEditor().close();
            }
            else if ( action == showLabelsAction ) {
                applyModifierSet();
            }
            else if ( action == resolveCollisionsAction ) {
                applyModifierSet();
            }
            else if ( action == clipToViewAction ) {
                applyModifierSet();
            }
        }
        catch(Exception e) {
            Message.printError("LabelingPanel", e, "Error while processing action");
        }
    }

    /**
     * Called when a user clicks a button
     */
    public final void actionPerformed(ActionEvent e) {
        if ( e.getSource() == renderAsImageCheckBox ) {
            applyModifierSet();
        }
    }

    /**
     * Applies changes to the renderer
     */
    public final void apply() {
        if ( textRendererEditor == null )
            return;

        textRendererEditor.updateModifierSet();

        applyModifierSet();

        manager.applyLegend(false);
    }

    /**
     * Called when the user presses a button in the "edit font" window
     */
    public final boolean buttonPressed(ButtonWindow window, int buttonIdentifier) {
        if ( buttonIdentifier == 4 )
            apply();

        return true;
    }

    /**
     * Called when a component state changes
     */
    public final void stateChanged(ChangeEvent e) {
        if ( refreshing )
            return;

        applyModifierSet();
    }
}
