/*
 * Builds and runs the Swing editor for a legend's pie chart layout: which attributes or
 * classification define the slices, the labels, the title, the totals, the size and the shadow.
 * The constructor assembles a top setup row and a tabbed pane. legendChanged then binds the
 * controls to the current data set and model, and calls loadFromLayout, which reads a layout setup
 * found or created under id 47 into every control. applyRequested writes the controls back into
 * that layout's modifier set and its PieChartProperties. Modifier editors come from getEditor and
 * are cached in one shared list, so load and apply can reach all of them. The shadow tab is
 * rebuilt whenever the editor context reports a change to the shadow type.
 */
package com.torvibex.orbitx.uif.legendeditor.layout.piechart;

import com.torvibex.orbit.core.legend.LayoutSetup;
import com.torvibex.orbit.core.legend.LegendSetup;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.render.ParameterDescription;
import com.torvibex.orbit.core.render.ParameterManager;
import com.torvibex.orbit.core.render.modifier.AttributeQuery;
import com.torvibex.orbit.core.render.modifier.Modifier;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.render.renderer.PieChartRenderer;
import com.torvibex.orbit.core.render.style.PieChartProperties;
import com.torvibex.orbit.core.render.style.PieChartStyle;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.uif.legendeditor.components.I_LegendEditorComponent;
import com.torvibex.orbitx.uif.legendeditor.components.LegendEditorManager;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorConfiguration;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorContext;
import com.torvibex.orbitx.uif.legendeditor.editors.I_ModifierSetEditor;
import com.torvibex.orbitx.uif.legendeditor.editors.I_ModifierSetEditorListener;
import com.torvibex.orbitx.uif.legendeditor.editors.parameter.ParameterEditorFactory;
import com.torvibex.orbitx.uif.legendeditor.editors.renderer.TextRendererEditor;
import com.torvibex.orbitx.uif.util.ButtonWindow;
import com.torvibex.orbitx.uif.util.selection.AttributeSelectionBox;
import com.torvibex.tool.Components;
import com.torvibex.tool.LookAndFeel;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.layout.TableLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitBorders;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.awt.Image;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;

/**
 * Editor panel allowing the user to edit the properties of a Pie Chart layout.<p/>
 */
public final
class PiechartPanel
    implements
        I_LegendEditorComponent,
        I_ModifierSetEditorListener,
        ButtonWindow.ButtonListener,
        AttributeSelectionBox.Filter,
        AttributeSelectionBox.Listener,
        ToolAction.Listener {

    /**
     * Legend editor manager displaying this component.
     */
    private LegendEditorManager legendEditorManager;
    /**
     * Toggled through visibilityBox; this panel is its listener, but actionPerformed reacts only
     * to the two slice-definition actions.
     */
    private ToolAction showLabelsAction;
    private JCheckBox visibilityBox;
    private ToolAction byAttributeAction;
    private ToolAction byClassificationAction;
    private JRadioButton attributeRadio;
    private JRadioButton classificationRadio;
    private JPanel mainPanel;
    private PiechartSizePanel sizePanel;
    /**
     * Slice panel currently shown in the first tab; it is always the one that saveSlices and
     * loadSlices run against in apply, load and switch.
     */
    private A_SlicePanel slicePanel;
    /**
     * Parameter manager of a standalone PieChartRenderer; it is used to build the visibility
     * modifiers in applyRequested and is handed to the size panel.
     */
    private ParameterManager parameterManager = (new PieChartRenderer()).getParameterManager();
    private TextRendererEditor labelsFontEditor;
    private TextRendererEditor titleTextEditor;
    private JCheckBox attributeNameBox;
    private JCheckBox attributeValueBox;
    private JCheckBox percentageBox;
    /**
     * Stays null until loadFromLayout assigns it through findOrCreateLayoutSetup, and it is
     * reassigned on each reload; applyRequested does nothing while it is null.
     */
    private LayoutSetup layoutSetup;
    private JTabbedPane tabbedPane;
    /**
     * Cache of modifier editors built by getEditor; loadFromLayout, applyRequested and
     * legendChanged iterate over it to rebind, flush or close every editor at once.
     */
    private List<I_ModifierSetEditor> editors;
    private AttributeSelectionBox attributeSelectionBox;
    /**
     * Pre-built panel for the "by attribute" mode; actionPerformed switches to this instance.
     */
    private A_SlicePanel slicesPanel;
    /**
     * Pre-built panel for the "by classification" mode; actionPerformed switches to this instance.
     */
    private A_SlicePanel slicesPanel2;
    /**
     * Editor configuration, used to create modifier editor.
     */
    private EditorConfiguration editorConfiguration;
    /**
     * Host for the shadow tab; its single child is replaced by setShadowContent whenever
     * buildShadowPanel runs.
     */
    private JPanel shadowPanel;
    /**
     * Modifier set editor context of the manager; the panel registers itself here so
     * modifierChanged can react to shadow type edits.
     */
    private EditorContext editorContext;

    /**
     * Creates a new piechart panel.
     *
     * @param legendEditorManager Legend editor manager.
     */
    public PiechartPanel(LegendEditorManager legendEditorManager) {
        this.legendEditorManager = legendEditorManager;
        // The context is taken from the manager once and kept, so later add and remove listener
        // calls act on the same object.
        editorContext = this.legendEditorManager.getModifierSetEditorContext();
        // Shared configuration for every editor created by getEditor, and the source of the
        // parameter prefix and manager used by buildShadowPanel.
        editorConfiguration = new EditorConfiguration(
                new PieChartRenderer(), "", new HashMap(),
                this.legendEditorManager.getParentComponent());
        //Create actions
        showLabelsAction = ToolActionFactory.create("show_labels",
                "datasetproperties.legend.piechart.show",
                "Show the piecharts",
                "Control the visibility of the piecharts",
                this);
        // Like the other two actions, this one reports to actionPerformed, which compares the
        // action by identity to decide which slice panel to show.
        byAttributeAction = ToolActionFactory.create("",
                "datasetproperties.legend.piechart.use.attributes",
                "By Attribute",
                "Each slice is defined by its own attribute",
                this);
        byClassificationAction = ToolActionFactory.create("",
                "datasetproperties.legend.piechart.use.classifiation",
                "By Classification",
                "The classification of a single attribute defines the slices",
                this);
        //Create slice panels
        slicesPanel = new PiechartSlicesPanel(this);
        // Both slice panels are created up front, so switching modes reuses the same instance
        // instead of building a new one each time.
        slicesPanel2 = new PiechartSlicesPanel2(this);

        //Editors
        editors = new ArrayList<I_ModifierSetEditor>();
        //Create controls
        visibilityBox
                = showLabelsAction.createCheckBox(false);
        // This panel is passed in and implements both the Filter and the Listener interfaces of
        // the box, so displayAttribute limits the title choices to numeric attributes.
        attributeSelectionBox
                = new AttributeSelectionBox(this);
        attributeSelectionBox.setIncludeMetaAttributes(true);
        sizePanel
                = new PiechartSizePanel(parameterManager, this);
        //By attribute Vs By classification
        ButtonGroup bgrp;
        bgrp = new ButtonGroup();
        attributeRadio
                = byAttributeAction.createRadioButton(false, bgrp, true, false, true);
        classificationRadio
                = byClassificationAction.createRadioButton(true, bgrp, true, false, true);
        // The first slice panel follows whichever radio starts out selected, which decides the
        // component placed in the first tab below.
        if (attributeRadio.isSelected()) {
            slicePanel = new PiechartSlicesPanel(this);
        } else {
            slicePanel = new PiechartSlicesPanel2(this);
        }
        //Labels editor
        {
            PieChartRenderer pieChartRenderer;
            pieChartRenderer = new PieChartRenderer();
            String prefix;
            prefix = "PieChart.LabelText.";
            // No editor exists yet and layoutSetup has not been assigned during construction, so
            // this editor starts on a fresh empty ModifierSet until loadFromLayout rebinds it.
            if (labelsFontEditor == null) {
                EditorContext editorContext;
                EditorConfiguration editorConfiguration;
                ModifierSet modifierSet;
                modifierSet = new ModifierSet();
                if (layoutSetup != null) {
                    modifierSet = layoutSetup.getModifierSet();
                }
                Map editables;
                editables = new HashMap();
                // The default entry is false and the four named font parameters are true,
                // restricting this editor to the label font name, style, size and colour.
                editables.put("_DEFAULT_", Boolean.FALSE);
                editables.put(prefix + "FontName", Boolean.TRUE);
                editables.put(prefix + "FontStyle", Boolean.TRUE);
                editables.put(prefix + "FontSize", Boolean.TRUE);
                editables.put(prefix + "Color", Boolean.TRUE);
                editorContext = legendEditorManager.getModifierSetEditorContext();
                editorConfiguration = new EditorConfiguration(
                        pieChartRenderer, pieChartRenderer.getParameterManager(),
                        prefix, editables, getComponent());
                labelsFontEditor
                        = new TextRendererEditor(editorContext, editorConfiguration, modifierSet);
            }
        }
        JPanel labelFontPanel;
        // The labels editor's font panel itself becomes the "Labels Font" tab.
        labelFontPanel = labelsFontEditor.getFontPanel();
        labelFontPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        //Create other controls to edit slice labels (visibility of attribute name,
        //value and percentage)
        attributeValueBox
                = OrbitComponents.createCheckBox();
        percentageBox
                = OrbitComponents.createCheckBox();
        attributeNameBox
                = OrbitComponents.createCheckBox();
        JPanel visualizationPanel;
        // TableLayout(2) lays out label and control pairs, one pair per row; the same pattern is
        // used for the totals, title and shadow panels.
        visualizationPanel = OrbitComponents.createPanel(new TableLayout(2));
        visualizationPanel.add(OrbitComponents.createLabel(Settings.getLanguage("datasetproperties.legend.piechart.labels.name", "Show Name")));
        visualizationPanel.add(attributeNameBox);
        visualizationPanel.add(OrbitComponents.createLabel(Settings.getLanguage("datasetproperties.legend.piechart.labels.value", "Show Value")));
        visualizationPanel.add(attributeValueBox);
        visualizationPanel.add(OrbitComponents.createLabel(Settings.getLanguage("datasetproperties.legend.piechart.labels.percentage", "Show %")));
        visualizationPanel.add(percentageBox);
        visualizationPanel.add(OrbitComponents.createLabel(Settings.getLanguage("uif.legendeditor.piechart.show.dividers", "Show Dividers")));
        // Controls for single modifiers come from getEditor, which records them in editors so that
        // applyRequested later flushes their values into the modifier set.
        visualizationPanel.add(getEditor("PieChart.DividerVisibility").getEditorComponent());
        visualizationPanel.setBorder(OrbitBorders.createTitledBorder(Settings.getLanguage("datasetproperties.legend.piechart.slices.title", "Slice Labels")));
        //Display totals
        JPanel totalsPanel;
        totalsPanel = OrbitComponents.createPanel(new TableLayout(2));
        totalsPanel.add(OrbitComponents.createLabel(Settings.getLanguage("uif.legendeditor.piechart.display.total", "Display Total") + " "));
        totalsPanel.add(getEditor("PieChart.TotalVisibility").getEditorComponent());
        totalsPanel.add(OrbitComponents.createLabel(Settings.getLanguage("uif.legendeditor.piechart.display.total.in.box", "Display Total in a Box") + " "));
        totalsPanel.add(getEditor("PieChart.TotalBoxVisibility").getEditorComponent());
        totalsPanel.add(OrbitComponents.createLabel(Settings.getLanguage("uif.legendeditor.piechart.box.color", "Box Color") + " "));
        totalsPanel.add(getEditor("PieChart.TotalBoxColor").getEditorComponent());
        totalsPanel.setBorder(OrbitBorders.createTitledBorder(Settings.getLanguage("datasetproperties.legend.piechart.totals.title", "Display Total")));
        //Piechart title panel
        JPanel titlePanel;
        titlePanel = OrbitComponents.createPanel(new TableLayout(2));
        titlePanel.setBorder(OrbitBorders.createTitledBorder(Settings.getLanguage("uif.legendeditor.piechart.labels.title", "Piechart Title")));
        titlePanel.add(OrbitComponents.createLabel(Settings.getLanguage("uif.legendeditor.piechart.title.visibility", "Visibility") + " "));
        titlePanel.add(getEditor("PieChart.TitleText.Visibility").getEditorComponent());
        titlePanel.add(OrbitComponents.createLabel(Settings.getLanguage("uif.legendeditor.piechart.title.attribute", "Attribute") + " "));
        // Only the title attribute is stored; applyRequested turns the selection into an
        // AttributeQuery on the title text modifier.
        titlePanel.add(attributeSelectionBox.getComponent());
        //Sub panel: contains all labels controls
        JPanel labelsPanel;
        labelsPanel = OrbitComponents.createPanel(new TableLayout(1));
        labelsPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        labelsPanel.add(titlePanel);
        labelsPanel.add(totalsPanel);
        labelsPanel.add(visualizationPanel);
        //By listening to the editor context, triggers shadow panel change
        editorContext.addListener(this);
        // Left empty at construction; buildShadowPanel fills it once a layout setup is loaded.
        shadowPanel = OrbitComponents.createPanel(new BorderLayout());
        JPanel centeredPanel;
        centeredPanel = OrbitComponents.createPanel(new VerticalLayout(0, 0.0f));
        centeredPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        centeredPanel.add(shadowPanel);
        //Size panel
        JPanel sizePanelParent;
        sizePanelParent = OrbitComponents.createPanel(new TableLayout(2));
        sizePanelParent.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        sizePanelParent.add(sizePanel.getComponent());
        {
            //Title's sub font panel
            JPanel fontPanel;
            // The first call here creates the title editor lazily; the font, style and hotspot
            // tabs all take panels from that single instance.
            fontPanel = getTitleEditor().getFontPanel();
            fontPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            //Title's sub style panel
            JPanel stylePanel;
            stylePanel = getTitleEditor().getStylePanel();
            fontPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            //Title sub hotspot panel
            JPanel hotspotPanel;
            hotspotPanel = getTitleEditor().getHotspotPanel();
            hotspotPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            //Create panel to display visibility, attribute and type of slices
            JPanel topPanel;
            // Four columns: the visibility box plus three blank labels fill the first row, and the
            // second row holds the prompt, the attribute radio, a spacer label and the
            // classification radio.
            topPanel = OrbitComponents.createPanel(new TableLayout(4));
            topPanel.add(visibilityBox);
            topPanel.add(OrbitComponents.createLabel(""));
            topPanel.add(OrbitComponents.createLabel(""));
            topPanel.add(OrbitComponents.createLabel(""));
            topPanel.add(OrbitComponents.createLabel(
                    Settings.getLanguage("datasetproperties.legend.piechart.defineslices", "The slices are defined") + " : "));
            topPanel.add(attributeRadio);
            topPanel.add(OrbitComponents.createLabel(" "));
            topPanel.add(classificationRadio);
            topPanel.setBorder(OrbitBorders.createTitledBorder(Settings.getLanguage("datasetproperties.legend.piechart.top.title", "Pie Chart Setup")));
            tabbedPane = OrbitComponents.createTabbedPane();
            //Main panel
            JPanel fontPanelParent;
            fontPanelParent = OrbitComponents.createPanel(new BorderLayout());
            fontPanelParent.setBorder(OrbitBorders.createTitledBorder(Settings.getLanguage("datasetproperties.legend.piechart.fontpanel.title", "Pie Chart Appearance")));
            fontPanelParent.add(tabbedPane);
            //Layout of tabbed panel
            boolean qq;
            // Under the Quaqua look and feel the tabs sit on top, scroll and are shortened; under
            // any other look and feel they run down the left side.
            qq = LookAndFeel.isQuaQuaLookAndFeel();
            if (qq) {
                tabbedPane.setTabPlacement(JTabbedPane.TOP);
                tabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
                tabbedPane.putClientProperty("Quaqua.TabbedPane.shortenTabs", Boolean.TRUE);
            } else {
                tabbedPane.setTabPlacement(JTabbedPane.LEFT);
            }

            {
                String title, tooltip;
                title = Settings.getLanguage("uif.legendeditor.piechart.def.name", "Slice Definition");
                tooltip = Settings.getLanguage("uif.legendeditor.piechart.def.tooltip", "Slice Definition");
                Image image;
                image = Resources.getImage(Settings.getLanguage(
                        "uif.legendeditor.piechart.def.icon", "legend_piechart_slices.gif"));
                // Added first, this tab gets index 0, which switchSlicePanel looks up by component
                // and selects again after a mode switch.
                tabbedPane.addTab(title, new ImageIcon(image), slicePanel.getComponent(), tooltip);
            }
            {
                String title, tooltip;
                title = Settings.getLanguage("uif.legendeditor.piechart.labels.name", "Labels");
                tooltip = Settings.getLanguage("uif.legendeditor.piechart.labels.tooltip", "Labels");
                Image image;
                image = Resources.getImage(Settings.getLanguage(
                        "uif.legendeditor.piechart.slice.icon", "legend_piechart_slicelabels.gif"));
                // Tab order from here is Labels, Title Font, Title Style, Title Hotspot, Labels
                // Font, Pie Size and Shadow, following the order of the addTab calls.
                tabbedPane.addTab(title, new ImageIcon(image), labelsPanel, tooltip);
            }
            {
                String title, tooltip;
                title = Settings.getLanguage("uif.legendeditor.piechart.title.font.name", "Title Font");
                tooltip = Settings.getLanguage("uif.legendeditor.piechart.title.font.tooltip", "Title Font");
                Image image;
                image = Resources.getImage(Settings.getLanguage(
                        "uif.annotationeditor.new.text.icon", "an_object_text.gif"));
                tabbedPane.addTab(title, new ImageIcon(image), fontPanel, tooltip);
            }
            {
                String title, tooltip;
                title = Settings.getLanguage("uif.legendeditor.piechart.title.style.name", "Title Style");
                tooltip = Settings.getLanguage("uif.legendeditor.piechart.title.style.tooltip", "Title Style");
                Image image;
                image = Resources.getImage(Settings.getLanguage(
                        "uif.annotationeditor.new.textcallout.icon", "an_object_text_callout.gif"));
                tabbedPane.addTab(title, new ImageIcon(image), stylePanel, tooltip);
            }
            {
                String title, tooltip;
                title = Settings.getLanguage("uif.legendeditor.piechart.title.hotspot.name", "Title Hotspot");
                tooltip = Settings.getLanguage("uif.legendeditor.piechart.title.hotspot.tooltip", "Title Hotspot");
                Image image;
                image = Resources.getImage(Settings.getLanguage(
                        "uif.legendeditor.text.hotspot.icon", "legend_text_hotspot.gif"));
                tabbedPane.addTab(title, new ImageIcon(image), hotspotPanel, tooltip);
            }
            {
                String title, tooltip;
                title = Settings.getLanguage("uif.legendeditor.piechart.font.name", "Labels Font");
                tooltip = Settings.getLanguage("uif.legendeditor.piechart.font.tooltip", "Labels Font");
                Image image;
                image = Resources.getImage(Settings.getLanguage(
                        "uif.legendeditor.piechart.font.icon", "legend_piechart_slicelabels_font.gif"));
                tabbedPane.addTab(title, new ImageIcon(image), labelFontPanel, tooltip);
            }
            {
                String title, tooltip;
                title = Settings.getLanguage("uif.legendeditor.piechart.size.name", "Pie Size");
                tooltip = Settings.getLanguage("uif.legendeditor.piechart.size.tooltip", "Pie Size");
                Image image;
                image = Resources.getImage(Settings.getLanguage(
                        "uif.legendeditor.piechart.size.icon", "legend_piechart_size.gif"));
                tabbedPane.addTab(title, new ImageIcon(image), sizePanelParent, tooltip);
            }

            {
                String title, tooltip;
                title = Settings.getLanguage("uif.legendeditor.piechart.shadow.name", "Shadow");
                tooltip = Settings.getLanguage("uif.legendeditor.piechart.shadow.tooltip", "Shadow");
                Image image;
                image = Resources.getImage(Settings.getLanguage(
                        "uif.legendeditor.piechart.shadow.icon", "legend_piechart.gif"));
                tabbedPane.addTab(title, new ImageIcon(image), shadowPanel, tooltip);
            }
            // The top setup row goes in the north and the tabbed appearance panel in the centre;
            // getComponent returns this panel.
            mainPanel = OrbitComponents.createPanel(new BorderLayout());
            mainPanel.add(topPanel, BorderLayout.NORTH);
            mainPanel.add(fontPanelParent, BorderLayout.CENTER);
            mainPanel.setBorder(new EmptyBorder(0, 3, 0, 0));
            //Add the component to the legend editor
            legendEditorManager.addEditorComponent(this);
        }
    }

    /**
     * Gets modifier set editor dealing with the specified modifier.
     *
     * @param modifierName name of the modifier whose editor must be found.
     *
     * @return The desired editor.
     */
    protected final I_ModifierSetEditor getEditor(String modifierName) {
        // Linear search keyed on the first parameter name of each cached editor; for example, a
        // second getEditor("PieChart.TotalVisibility") returns the editor from the first call
        // instead of building another.
        for (int i = 0; i < editors.size(); i++) {
            I_ModifierSetEditor editor;
            editor = editors.get(i);
            if (editor.getParameterNames(true)[0].equals(modifierName)) {
                return editor;
            }
        }
        //Create the editor
        final I_ModifierSetEditor editor;
        // An editor created here starts on the layout's modifier set when one is loaded, and on
        // an empty modifier set otherwise.
        ModifierSet editorModifierSet;
        editorModifierSet = layoutSetup != null ? layoutSetup.getModifierSet() : new ModifierSet();
        // The factory uses the shared editorConfiguration; the new editor is cached before it is
        // returned, so it joins later load, apply and close passes.
        editor = ParameterEditorFactory
                .createEditor(modifierName, legendEditorManager.getModifierSetEditorContext(), editorConfiguration, editorModifierSet);
        editors.add(editor);
        return editor;
    }

    /**
     * Builds the shadow panel based on the type defined by the modifiers.
     */
    private void buildShadowPanel() {
        //Shadow type
        String shadowType;
        // The shadow type parameter name is the configuration prefix plus "PieChart.Shadow.Type",
        // the same key that modifierChanged compares against.
        shadowType = editorConfiguration.getParameterPrefix() + "PieChart.Shadow.Type";
        //Editor
        final ParameterDescription tmd;
        tmd = editorConfiguration.getParameterManager().find(shadowType);
        //Find type
        ModifierSet modifierSet;
        // Needs a loaded layoutSetup, so it is only called from loadFromLayout and from
        // modifierChanged.
        modifierSet = layoutSetup.getModifierSet();
        Modifier modifier;
        modifier = modifierSet.find(shadowType, null);
        Integer type;
        // The modifier value is read as an Integer against the parameter's description and then
        // unboxed for the comparisons below.
        type = (Integer) modifier.getDefaultPValue(tmd);
        String prefix;
        prefix = editorConfiguration.getParameterPrefix();
        //Create new panel according to type
        if (type == 0) { //drop shadow
            JPanel centeredPanel;
            centeredPanel = OrbitComponents.createPanel(new TableLayout(2));
            centeredPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            String shadowPrefix;
            shadowPrefix = prefix + "PieChart.Shadow.";
            centeredPanel.add(OrbitComponents.createLabel(Settings.getLanguage("uif.legendeditor.piechart.shadow.drop.panel.visibility", "Visibility") + " : "));
            // Each getEditor call reuses a cached editor when one exists, so rebuilding the panel
            // does not duplicate editors in the list.
            centeredPanel.add(getEditor(shadowPrefix + "Visibility").getEditorComponent());
            centeredPanel.add(OrbitComponents.createLabel(Settings.getLanguage("uif.legendeditor.piechart.shadow.drop.panel.style", "Style") + " : "));
            centeredPanel.add(getEditor(shadowPrefix + "Type").getEditorComponent());
            centeredPanel.add(OrbitComponents.createLabel(Settings.getLanguage("uif.legendeditor.piechart.shadow.drop.panel.direction", "Direction") + " : "));
            centeredPanel.add(getEditor(shadowPrefix + "Direction").getEditorComponent());
            centeredPanel.add(OrbitComponents.createLabel(Settings.getLanguage("uif.legendeditor.piechart.shadow.drop.panel.distance", "Distance") + " : "));
            centeredPanel.add(getEditor(shadowPrefix + "Distance").getEditorComponent());
            centeredPanel.add(OrbitComponents.createLabel(Settings.getLanguage("uif.legendeditor.piechart.shadow.drop.panel.color", "Color") + " : "));
            centeredPanel.add(getEditor(shadowPrefix + "Color").getEditorComponent());
            centeredPanel.add(OrbitComponents.createLabel(Settings.getLanguage("uif.legendeditor.piechart.shadow.drop.panel.transparency", "Transparency") + " : "));
            centeredPanel.add(getEditor(shadowPrefix + "Transparency").getEditorComponent());
            centeredPanel.add(OrbitComponents.createLabel(Settings.getLanguage("uif.legendeditor.piechart.shadow.drop.panel.blur", "Blur") + " : "));
            centeredPanel.add(getEditor(shadowPrefix + "BlurIterations").getEditorComponent());
            //Set the content
            setShadowContent(centeredPanel);
        } else if (type == 1) { //perspective shadow
            JPanel centeredPanel;
            centeredPanel = OrbitComponents.createPanel(new TableLayout(2));
            centeredPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            String shadowPrefix;
            shadowPrefix = prefix + "PieChart.Shadow.";
            centeredPanel.add(OrbitComponents.createLabel(Settings.getLanguage("uif.legendeditor.piechart.shadow.perspective.panel.visibility", "Visibility") + " : "));
            centeredPanel.add(getEditor(shadowPrefix + "Visibility").getEditorComponent());
            centeredPanel.add(OrbitComponents.createLabel(Settings.getLanguage("uif.legendeditor.piechart.shadow.perspective.panel.style", "Style") + " : "));
            // The Type editor appears in both layouts, so changing the style here triggers
            // modifierChanged, which rebuilds this panel with the other set of fields.
            centeredPanel.add(getEditor(shadowPrefix + "Type").getEditorComponent());
            centeredPanel.add(OrbitComponents.createLabel(Settings.getLanguage("uif.legendeditor.piechart.shadow.perspective.panel.light.angle", "Light Angle") + " : "));
            centeredPanel.add(getEditor(shadowPrefix + "LightAngle").getEditorComponent());
            centeredPanel.add(OrbitComponents.createLabel(Settings.getLanguage("uif.legendeditor.piechart.shadow.perspective.panel.length", "Length") + " : "));
            centeredPanel.add(getEditor(shadowPrefix + "Length").getEditorComponent());
            centeredPanel.add(OrbitComponents.createLabel(Settings.getLanguage("uif.legendeditor.piechart.shadow.perspective.panel.color", "Color") + " : "));
            centeredPanel.add(getEditor(shadowPrefix + "Color").getEditorComponent());
            centeredPanel.add(OrbitComponents.createLabel(Settings.getLanguage("uif.legendeditor.piechart.shadow.perspective.panel.transparency", "Transparency") + " : "));
            centeredPanel.add(getEditor(shadowPrefix + "Transparency").getEditorComponent());
            centeredPanel.add(OrbitComponents.createLabel(Settings.getLanguage("uif.legendeditor.piechart.shadow.perspective.panel.blur", "Blur") + " : "));
            centeredPanel.add(getEditor(shadowPrefix + "BlurIterations").getEditorComponent());
            setShadowContent(centeredPanel);
        }
    }

    /**
     * Sets the shadow panel content to the specified component.
     *
     * @param component The desired component.
     */
    private void setShadowContent(JPanel component) {
        // Invalidate, swap the single child, then validate, so the container lays out the new
        // content right away.
        shadowPanel.invalidate();
        shadowPanel.removeAll();
        shadowPanel.add(component, BorderLayout.CENTER);
        shadowPanel.validate();

    }

    /**
     * Gets the component in which the piechart parameters can be edited.
     *
     * @return The editor component.
     */
    public final JComponent getComponent() {
        // Null until the constructor reaches the end of its tab setup, where mainPanel is
        // assigned.
        return mainPanel;
    }

    /**
     * Gets the legend editor manager displaying this editor component.
     *
     * @return editor manager proxying this editor component.
     */
    public final LegendEditorManager getManager() {
        return legendEditorManager;
    }

    /**
     * Applies changes requested by the user to the layout setup
     */
    @Override
    public final void applyRequested() {
        PieChartRenderer pieChartRenderer;
        PieChartProperties pieChartProperties;
        // Without a loaded layout setup there is nothing to write into, so the whole apply is
        // skipped.
        if (layoutSetup != null) {
            //Update modifier
            for (I_ModifierSetEditor modifierSetEditor : editors) {
                // Editors are flushed first; the visibility, title and shadow modifiers added
                // below then overwrite whatever those editors wrote under the same names.
                modifierSetEditor.updateModifierSet();
            }
            //Set pie chart visibility
            int visibility;
            // The checkbox maps to 1 when checked and 0 otherwise; the value is written under both
            // "PieChart.Visibility" and the plain "Visibility" key.
            visibility = visibilityBox.isSelected() ? 1 : 0;
            layoutSetup.getModifierSet().add(Modifier.createIntModifier(parameterManager, "PieChart.Visibility", visibility));
            layoutSetup.getModifierSet().add(Modifier.createIntModifier(parameterManager, "Visibility", visibility));
            //If a set of slice colors was defined, remove it
            Modifier modifier;
            // Any stored "PieChart.SliceColors" modifier is dropped before the slices are saved
            // again.
            modifier = layoutSetup.getModifierSet().find("PieChart.SliceColors", null);
            layoutSetup.getModifierSet().remove(modifier);
            //Remove all slices because it will be added by save slices.
            pieChartRenderer = (PieChartRenderer) layoutSetup.getRenderer();
            pieChartProperties = (PieChartProperties) pieChartRenderer.getPieChartStyle().getProperties();
            // Slices are cleared before saveSlices, so the active slice panel fully replaces them
            // and an earlier definition does not pile up.
            pieChartProperties.clearSlices();
            //Save slices
            slicePanel.saveSlices(layoutSetup);
            //update size parameters
            sizePanel.updateLegend(layoutSetup);
            //set parameters for labels
            labelsFontEditor.updateModifierSet();
            // The label font and title editors are flushed into the modifier set just like the
            // cached editors above.
            titleTextEditor.updateModifierSet();
            AttributeQuery attributeQuery;

            ItemHolder attributeItem;
            AttributeSetDefinition attributeSetDefinition;
            AttributeDefinition attributeDefinition;
            attributeItem = attributeSelectionBox.getAttributeItem();
            // A null query results if nothing is selected, the item has no attribute set, or it
            // has no attribute; only a full set and attribute pair yields
            // AttributeQuery.create(setName, attributeName).
            if (attributeItem == null) {
                attributeQuery = null;
            } else {
                attributeSetDefinition = AttributeSelectionBox.getAttributeSet(attributeItem);
                if (attributeSetDefinition == null) {

                    attributeQuery = null;
                } else {
                    attributeDefinition = AttributeSelectionBox.getAttribute(attributeItem);
                    if (attributeDefinition == null) {
                        attributeQuery = null;
                    } else {
                        attributeQuery = AttributeQuery.create(
                                attributeSetDefinition.getName(),
                                attributeDefinition.getName());
                    }
                }
            }
            //Title text is dependent upon attribute query
            ParameterDescription titleDescription;
            titleDescription = titleTextEditor.getConfiguration().getParameterManager().find("PieChart.TitleText.Text");
            Modifier titleModifier;
            // The title text modifier takes a null value and carries the attribute query instead,
            // so the title is driven by the selected attribute; with no selection the query is
            // null.
            titleModifier = Modifier.create(titleDescription, null);
            titleModifier.setAttributeQuery(attributeQuery);
            layoutSetup.getModifierSet().add(titleModifier);
            // Title orientation is always written as "Absolute" on every apply.
            titleModifier = Modifier.create(titleTextEditor.getConfiguration().getParameterManager().find("PieChart.TitleText.OrientationType"), "Absolute");
            layoutSetup.getModifierSet().add(titleModifier);
            //Copy the pie chart shadow modifiers to the title shadow
            String prefixTitle;
            prefixTitle = "PieChart.TitleText.Shadow.";
            // Each cached editor whose first parameter starts with "PieChart.Shadow." is mirrored
            // onto the title: for example, "PieChart.Shadow.Color" becomes
            // "PieChart.TitleText.Shadow.Color" with the same value, value type and unit.
            for (I_ModifierSetEditor mse : editors) {
                String pieChartShadowName;
                pieChartShadowName = mse.getParameterNames(false)[0];
                if (pieChartShadowName.startsWith("PieChart.Shadow.")) {
                    Modifier m1;
                    m1 = mse.getModifierSet().find(pieChartShadowName, null);
                    String pieChartTitle;
                    pieChartTitle = pieChartShadowName.replace("PieChart.Shadow.", prefixTitle);
                    ParameterDescription pd;
                    pd = getTitleEditor()
                            .getConfiguration()
                            .getParameterManager()
                            .find(pieChartTitle);
                    Modifier toTitle;
                    Object val;
                    // The value is read from the editor's own modifier set, against the title
                    // parameter's description, before the typed copy is built.
                    val = m1.getDefaultPValue(pd);
                    toTitle = Modifier.createTyped(pd, val, m1.getValueType(), m1.getValueUnit());
                    layoutSetup.getModifierSet().add(toTitle);
                }
            }
            // The renderer is fetched again after the slices were saved, and the three label flags
            // are written straight onto its properties object rather than as modifiers.
            pieChartRenderer = (PieChartRenderer) layoutSetup.getRenderer();
            pieChartProperties = (PieChartProperties) pieChartRenderer.getPieChartStyle().getProperties();
            pieChartProperties.setShowAttributeName(attributeNameBox.isSelected());
            pieChartProperties.setShowAttributeValue(attributeValueBox.isSelected());
            pieChartProperties.setShowPercentage(percentageBox.isSelected());
        }
    }

    /**
     * The data set has been changed.
     */
    @Override
    public final void dataSetChanged() {
    }

    /**
     * The model has been changed.
     */
    @Override
    public final void modelChanged() {
    }

    /**
     * The legend has been changed.
     */
    @Override
    public final void legendChanged() {
        final boolean hasData;
        boolean hasModel;
        boolean editable;
        boolean selected;
        // The panel becomes active only when there is a data set, a model definition, and the data
        // set's display is editable; any missing condition takes the reset branch.
        hasData = legendEditorManager.getDataSet() != null;
        hasModel = hasData && legendEditorManager.getModelDefinition() != null;
        editable = hasData && legendEditorManager.getDataSet().isDisplayEditable();
        selected = hasData && hasModel && editable;
        if (selected) {
            // Removing before adding keeps repeated legend changes from stacking registrations of
            // this panel on the context.
            editorContext.removeListener(this);
            editorContext.addListener(this);
            // Models are given to the slice, size and attribute controls before loadFromLayout,
            // which then selects values inside them.
            slicePanel.setModel(legendEditorManager.getDataSet(), legendEditorManager.getModelDefinition());
            sizePanel.setModel(legendEditorManager.getDataSet(), legendEditorManager.getModelDefinition());
            attributeSelectionBox.setModel(legendEditorManager.getDataSet(), legendEditorManager.getModelDefinition());
            loadFromLayout();
            LayoutSetup pieChartLayoutSetup;
            // Calling again returns the same layout setup that loadFromLayout just located or
            // created, since it now carries id 47.
            pieChartLayoutSetup = findOrCreateLayoutSetup();
            if (pieChartLayoutSetup != null) {
                // A layout with slices stored for the attribute mode selects "By Attribute";
                // otherwise "By Classification" is selected. doClick goes through the radio's
                // action, so actionPerformed swaps the slice panel.
                if (PiechartSlicesPanel.hasSlices(pieChartLayoutSetup)) {
                    if (!attributeRadio.isSelected()) {
                        attributeRadio.doClick();
                    }
                } else {
                    if (!classificationRadio.isSelected()) {
                        classificationRadio.doClick();
                    }
                }
            }
            setControlsEnabled(true);
        } else {
            // The reset branch unchecks the label and visibility boxes, empties the attribute and
            // size controls, and closes every cached editor.
            visibilityBox.setSelected(false);
            attributeNameBox.setSelected(false);
            attributeValueBox.setSelected(false);
            percentageBox.setSelected(false);
            attributeSelectionBox.clearModel();
            sizePanel.clear();
            for (I_ModifierSetEditor mse : editors) {
                mse.close();
            }
            // After this the panel no longer hears shadow type changes from the editor context
            // until the legend becomes editable again.
            editorContext.removeListener(this);
            setControlsEnabled(false);
        }
    }

    /**
     * An individual parameter of the main modifier set was modified by the
     * editor. Ignored by this panel.
     *
     * @param parameterName parameter that was modified.
     */
    @Override
    public final void modifierChanged(String parameterName) {
    }

    /**
     * The main modifier set was changed (e.g., a call to setModifierSet(...)),
     * but without any notification of updated parameters.
     */
    @Override
    public final void modifierSetChanged() {
    }

    /**
     * Loads values from layout setup into editor.
     */
    private void loadFromLayout() {
        layoutSetup = findOrCreateLayoutSetup();
        if (layoutSetup != null) {
            //Hidden by default
            Modifier modifier;
            // The pie chart is hidden by default: the box is checked only when a visibility
            // modifier exists and its value equals exactly 1.
            modifier = layoutSetup.getModifierSet().find("PieChart.Visibility", null);
            Object visibility;
            visibility = 0;
            if (modifier != null) {
                visibility = modifier.getDefaultPValue(PieChartStyle._VISIBILITY);
            }
            visibilityBox.setSelected(((Integer) visibility) == 1);
            final PieChartRenderer pieChartRenderer;
            final PieChartProperties pieChartProperties;
            pieChartRenderer = (PieChartRenderer) layoutSetup.getRenderer();
            pieChartProperties = (PieChartProperties) pieChartRenderer.getPieChartStyle().getProperties();
            //Update modifier editors
            for (I_ModifierSetEditor modifierSetEditor : editors) {
                // All cached editors, the label font editor and the title editor are pointed at
                // the modifier set of the freshly located layout, so the next apply writes into
                // it.
                modifierSetEditor.setModifierSet(layoutSetup.getModifierSet());
            }
            //Set parameters for labels
            labelsFontEditor.setModifierSet(layoutSetup.getModifierSet());
            titleTextEditor.setModifierSet(layoutSetup.getModifierSet());
            // The slices are loaded only into the panel currently shown; the other mode's panel
            // gets them in actionPerformed when it is switched to.
            slicePanel.loadSlices(layoutSetup);
            sizePanel.updateFromLegend(layoutSetup);
            AttributeQuery attributeQuery;
            attributeQuery = null;
            String attributeName, attributeSetName;
            attributeName = null;
            attributeSetName = null;
            modifier = layoutSetup.getModifierSet().find("PieChart.TitleText.Text", null);
            if (modifier != null) {
                attributeQuery = modifier.getAttributeQuery();
                if (attributeQuery != null) {
                    // The title attribute is restored only when the title text modifier's query
                    // holds exactly one selection; in every other case the selection box is
                    // cleared.
                    if (attributeQuery.getSelectionCount() == 1) {
                        attributeSetName = attributeQuery.getAttributeSetName();
                        attributeName = attributeQuery.getSelection(0).getName();
                    }
                }
            }
            if (attributeName != null) {
                attributeSelectionBox.selectAttribute(attributeSetName, attributeName);
            } else {
                attributeSelectionBox.clearSelection();
            }
            // The three label checkboxes read the renderer's properties, the same fields
            // applyRequested writes.
            attributeNameBox.setSelected(pieChartProperties.isShowAttributeName());
            attributeValueBox.setSelected(pieChartProperties.isShowAttributeValue());
            percentageBox.setSelected(pieChartProperties.isShowPercentage());
            // The shadow tab is rebuilt last, since it reads the shadow type from the layoutSetup
            // assigned at the top of this method.
            buildShadowPanel();
        }
    }

    /**
     * Gets pie chart layout setup from the legend setup, or creates one if
     * there is none.
     *
     * @return layout setup of pie chart, of null if legend setup is null.
     */
    private LayoutSetup findOrCreateLayoutSetup() {
        final LegendSetup legendSetup;
        legendSetup = legendEditorManager.getLegendSetup();
        // With no legend setup there is nothing to search or add to, and null is the only early
        // result.
        if (legendSetup == null) {
            return null;
        }
        LayoutSetup result;
        // The lookup runs in three steps: an existing setup with id 47, then the first setup whose
        // renderer is a PieChartRenderer, which is given id 47, and finally a new empty pie chart
        // setup added to the legend.
        result = legendSetup.findLayoutSetup(47L);
        if (result != null) {
            return result;
        }
        for (int i = 0; i < legendSetup.getLayoutSetupCount(); i++) {
            if (legendSetup.getLayoutSetup(i).getRenderer() instanceof PieChartRenderer) {
                result = legendSetup.getLayoutSetup(i);
                // Giving the found setup id 47 lets the next call succeed at the first lookup.
                result.setId(47L);
                return result;
            }
        }
        result = new LayoutSetup(47L, new PieChartRenderer(), new ModifierSet());
        // The new setup is added to the legend immediately, so later calls find it instead of
        // creating another one.
        legendSetup.addLayoutSetup(result);
        return result;
    }

    /**
     * Enables/disables user controls for the piechart.
     *
     * @param enable Enable controls.
     */
    private void setControlsEnabled(final boolean enable) {
        if (!enable) {
            // Disabling also unchecks the visibility box; enabling leaves its selection as
            // loadFromLayout set it.
            visibilityBox.setSelected(false);
        }
        visibilityBox.setEnabled(enable);
        // Only the visibility box, the size panel and the slice panel are toggled; the labels,
        // title and shadow tabs keep their enabled state.
        Components.setEnabled(sizePanel.getComponent(), enable);
        Components.setEnabled(slicePanel.getComponent(), enable);
    }

    /**
     * Decides whether a given attribute can be used to fill the widget.
     *
     * @param asb            asb.
     * @param table          The data set.
     * @param model          table model.
     * @param attributeSet   attribute set to which the attribute belongs.
     * @param attribute      Attribute under analysis.
     *
     * @return true if the attribute may be selected, false otherwise.
     */
    @Override
    public final boolean displayAttribute(AttributeSelectionBox asb, I_DataSet table, ModelDefinition model, AttributeSetDefinition attributeSet, AttributeDefinition attribute) {

        // Only numeric attributes are offered in the title attribute box; every other attribute is
        // filtered out.
        if (!attribute.isNumeric()) {
            return false;
        }
        return true;
    }

    /**
     * Switches to the specified slice panel.
     *
     * @param slicePanel3 The slice panel to switch to.
     */
    private void switchSlicePanel(A_SlicePanel slicePanel3) {
        int index;
        slicePanel3.getComponent().setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        // The tab index is read from the outgoing panel before it is replaced, so the new panel
        // lands in the same tab.
        index = tabbedPane.indexOfComponent(slicePanel.getComponent());
        slicePanel.closeSiblings();
        // The outgoing panel saves its slices into the layout before the swap, so edits made in
        // the old mode go into the layout setup.
        slicePanel.saveSlices(layoutSetup);
        slicePanel = slicePanel3;
        // setComponentAt keeps the tab's title and icon and replaces only its content.
        tabbedPane.setComponentAt(index, slicePanel3.getComponent());
        tabbedPane.invalidate();
        tabbedPane.repaint();

        // Without a data set or model the new panel is shown but not bound, and the layout is not
        // reloaded.
        if (legendEditorManager.getDataSet() == null) {
            return;
        }
        if (legendEditorManager.getModelDefinition() == null) {
            return;
        }
        slicePanel.setModel(legendEditorManager.getDataSet(), legendEditorManager.getModelDefinition());
        loadFromLayout();
        // Index 0 is the slice definition tab, so the user lands on the panel that was just
        // switched in.
        tabbedPane.setSelectedIndex(0);
    }

    /**
     * A given action was performed.
     *
     * @param toolAction action performed.
     */
    public final void actionPerformed(ToolAction toolAction) {
        if (toolAction == byAttributeAction) {
            //Switch slicePanel if class is not already a PiechartSlicesPanel
            A_SlicePanel sp;
            sp = slicesPanel;
            // Choosing the mode that is already shown does nothing, which also covers the doClick
            // calls from legendChanged when the right panel is already active.
            if (slicePanel instanceof PiechartSlicesPanel) {
                return;
            }
            if (layoutSetup != null) {
                // The target panel loads the layout's slices before the switch, when a layout is
                // loaded.
                sp.loadSlices(layoutSetup);
            }
            switchSlicePanel(sp);
        } else if (toolAction == byClassificationAction) {
            //Switch slicePanel if class is not already a PiechartSlicesPanel2
            A_SlicePanel sp;
            sp = slicesPanel2;
            if (slicePanel instanceof PiechartSlicesPanel2) {
                return;
            }
            if (layoutSetup != null) {
                sp.loadSlices(layoutSetup);
            }
            switchSlicePanel(sp);
        }
    }

    /**
     * Returns the {@code TextRendererEditor} instance to be used for the title font.
     *
     * @return The text renderer editor.
     */
    private TextRendererEditor getTitleEditor() {
        PieChartRenderer pieChartRenderer;
        pieChartRenderer = new PieChartRenderer();
        // The editor is created on the first call and reused afterwards; it starts on the layout's
        // modifier set if one is loaded, or on a fresh empty set.
        if (titleTextEditor == null) {
            String prefix;
            prefix = "PieChart.TitleText.";
            ModifierSet modifierSet;
            modifierSet = new ModifierSet();
            if (layoutSetup != null) {
                modifierSet = layoutSetup.getModifierSet();
            }
            Map editables;
            editables = new HashMap();
            // Compared with the labels font editor, this editable map also turns on hotspot,
            // hotspot margin, style and box fill and line colours, which back the title style and
            // hotspot tabs.
            editables.put("_DEFAULT_", Boolean.FALSE);
            editables.put(prefix + "FontName", Boolean.TRUE);
            editables.put(prefix + "FontStyle", Boolean.TRUE);
            editables.put(prefix + "FontSize", Boolean.TRUE);
            editables.put(prefix + "Color", Boolean.TRUE);
            editables.put(prefix + "Hotspot", Boolean.TRUE);
            editables.put(prefix + "HotspotMargin", Boolean.TRUE);
            editables.put(prefix + "Style", Boolean.TRUE);
            editables.put(prefix + "BoxFillColor", Boolean.TRUE);
            editables.put(prefix + "BoxLineColor", Boolean.TRUE);
            EditorContext editorContext2;
            EditorConfiguration editorConfiguration1;
            editorContext2 = legendEditorManager.getModifierSetEditorContext();
            editorConfiguration1 = new EditorConfiguration(
                    pieChartRenderer, pieChartRenderer.getParameterManager(),
                    prefix, editables, getComponent());
            titleTextEditor = new TextRendererEditor(editorContext2, editorConfiguration1, modifierSet);
        }
        return titleTextEditor;
    }

    /**
     * Applies changes made to the piechart layout right now.
     */
    public final void apply() {
        // Only the label font editor is flushed here before the manager is asked to apply the
        // legend with false.
        labelsFontEditor.updateModifierSet();
        legendEditorManager.applyLegend(false);
    }

    /**
     * The specified attribute was selected.
     *
     * @param asb            attribute selection box.
     * @param table          The data set.
     * @param model          table model.
     * @param attributeSet   attribute set to which the selected attribute
     *                       belongs.
     * @param attribute      attribute itself.
     */
    @Override
    public final void attributeSelected(AttributeSelectionBox asb, I_DataSet table, ModelDefinition model, AttributeSetDefinition attributeSet, AttributeDefinition attribute) {

    }

    /**
     * A button was pressed in the given button window.
     *
     * @param buttonWindow button window.
     * @param index        index of button pressed.
     *
     * @return true if the event is to be consumed, false otherwise.
     */
    @Override
    public final boolean buttonPressed(ButtonWindow buttonWindow, final int index) {
        // Buttons at index 0 and 4 apply the changes; the event is reported as consumed whichever
        // button was pressed.
        if (index == 4 || index == 0) {
            apply();
        }
        return true;
    }

    /**
     * A modifier was changed in an internal editor.
     *
     * @param editor        modifier set editor where the modifier was changed.
     * @param parameterName name of parameter that changed.
     */
    @Override
    public final void modifierChanged(I_ModifierSetEditor editor, String parameterName) {
        // Only a change to the shadow type parameter matters here; it rebuilds the shadow tab for
        // the newly chosen type.
        if (parameterName.equals(editorConfiguration.getParameterPrefix() + "PieChart.Shadow.Type")) {
            buildShadowPanel();
        }
    }
}
