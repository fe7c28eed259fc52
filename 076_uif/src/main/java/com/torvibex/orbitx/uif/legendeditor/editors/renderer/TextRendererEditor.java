/*
 * Builds the Swing editor for a text renderer's parameters. The result is a titled panel that
 * holds a tabbed pane with font, style, transparency, orientation, hotspot, halo and shadow tabs,
 * each laid out as label/editor rows in a two-column table. Each editor is looked up through
 * getEditor using the configuration's parameter prefix plus a fixed suffix, so createAllEditors
 * must run before any lookup. The instance registers itself as a listener on the shared context,
 * and when the prefixed "Shadow.Type" parameter changes it rebuilds the shadow tab's content to
 * match. setModifierSet re-applies the enable map to the two box color editors, and close
 * unregisters the listener.
 */
package com.torvibex.orbitx.uif.legendeditor.editors.renderer;

import com.torvibex.orbit.core.render.ParameterDescription;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorConfiguration;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorContext;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorUtil;
import com.torvibex.orbitx.uif.legendeditor.editors.I_ModifierSetEditor;
import com.torvibex.orbitx.uif.legendeditor.editors.I_ModifierSetEditorListener;
import com.torvibex.tool.Components;
import com.torvibex.tool.LookAndFeel;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.TableLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitBorders;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Custom text editor.
 */
public final class TextRendererEditor extends AbstractRendererEditor
        implements I_ModifierSetEditorListener {

    /**
     * The tabbed pane.
     */
    private JTabbedPane tabbedPane;

    /**
     * Font panel.
     */
    private JPanel fontPanel;

    /**
     * Hotspot panel.
     */
    private JPanel hotspotPanel;

    /**
     * Halo panel.
     */
    private JPanel haloPanel;

    /**
     * Style panel.
     */
    private JPanel stylePanel;

    /**
     * Shadow panel.
     */
    private JPanel shadowPanel;

    /**
     * Creates a new TextRendererEditor.
     *
     * @param context       The LegendEditor context.
     * @param configuration The editor configuration.
     * @param modifierSet   The modifierSet.
     */
    public TextRendererEditor(EditorContext context,
                              EditorConfiguration configuration, ModifierSet modifierSet) {
        // createComponents runs only after the superclass constructor because it reads the
        // inherited configuration, modifierSet and context fields and writes the inherited
        // component field.
        super(context, configuration, modifierSet);
        createComponents();
    }

    /**
     * Replaces the Shadow panel content with another panel depending on the
     * shadow type parameter.
     */
    private void updateShadowPanel() {
        // The full name is the prefix followed by "Shadow.Type"; for a prefix of "Label." it
        // becomes "Label.Shadow.Type", the same string that modifierChanged compares against.
        String shadowTypeParamName = configuration.getParameterPrefix() + "Shadow.Type";
        ParameterDescription pd = configuration.getParameterManager()
                .find(shadowTypeParamName);
        // The value comes from the modifier set's entry for that name, resolved through
        // getDefaultPValue with the parameter description, and is cast to Integer, so the shadow
        // type parameter must hold an integer value.
        Integer type = (Integer) modifierSet.find(shadowTypeParamName, null).getDefaultPValue(pd);

        String parameterPrefix = configuration.getParameterPrefix();
        // Type 0 selects the drop shadow layout, with direction and distance rows, and type 1
        // selects the light shadow layout, with light angle and length rows; any other value
        // leaves the shadow panel's current content as it is, which at construction means it stays
        // empty.
        if (type == 0) {
            //show the shadow panel dedicated to this kind of shadow.
            JPanel panel = createDropShadowPanel(parameterPrefix);
            setShadowContent(panel);
        } else if (type == 1) {
            //show the shadow panel dedicated to this kind of shadow.
            JPanel panel = createLightShadowPanel(parameterPrefix);
            setShadowContent(panel);
        }
    }

    /**
     * Replaces the Shadow panel content with the given panel
     *
     * @param component The component to display in the shadow panel.
     */
    private void setShadowContent(JPanel component) {
        // Invalidating, emptying, adding and then validating replaces the single child and
        // recomputes the layout in one pass; the BorderLayout CENTER slot holds exactly one
        // component, so removeAll keeps the old layout from lingering.
        shadowPanel.invalidate();
        shadowPanel.removeAll();
        shadowPanel.add(component, BorderLayout.CENTER);
        shadowPanel.validate();

    }

    /**
     * Creates a dropShadow panel with the given parameterPrefix.
     *
     * @param parameterPrefix Prefix used for the shadow editors' parameters.
     * @return The panel.
     */
    private JPanel createDropShadowPanel(String parameterPrefix) {


        // This local variable hides the shadowPanel field, so each call builds a fresh detached
        // panel and the field only changes through setShadowContent.
        JPanel shadowPanel = OrbitComponents.createPanel(new TableLayout(2));
        shadowPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        // Every row here shares the prefix plus "Shadow.", so the suffix "Visibility" resolves to
        // the prefix followed by "Shadow.Visibility".
        String prefix = parameterPrefix + "Shadow.";
        shadowPanel.add(OrbitComponents.createLabel(
                Settings.getLanguage("uif.legendeditor.text.label.visibility", "Visibility") + " : "));
        shadowPanel.add(getEditor(prefix + "Visibility").getEditorComponent());
        shadowPanel.add(OrbitComponents.createLabel(
                Settings.getLanguage("uif.legendeditor.text.label.style", "Style") + " : "));
        // The Type editor appears in both shadow layouts so the user can switch back; changing it
        // fires modifierChanged, which swaps in the other layout.
        shadowPanel.add(getEditor(prefix + "Type").getEditorComponent());
        shadowPanel.add(OrbitComponents.createLabel(
                Settings.getLanguage("uif.legendeditor.text.label.direction", "Direction") + " : "));
        shadowPanel.add(getEditor(prefix + "Direction").getEditorComponent());
        shadowPanel.add(OrbitComponents.createLabel(
                Settings.getLanguage("uif.legendeditor.text.label.distance", "Distance") + " : "));
        shadowPanel.add(getEditor(prefix + "Distance").getEditorComponent());
        shadowPanel.add(OrbitComponents.createLabel(
                Settings.getLanguage("uif.legendeditor.text.label.color", "Color") + " : "));
        shadowPanel.add(getEditor(prefix + "Color").getEditorComponent());
        shadowPanel.add(OrbitComponents.createLabel(
                Settings.getLanguage("uif.legendeditor.text.label.transparency", "Transparency") + " : "));
        shadowPanel.add(getEditor(prefix + "Transparency").getEditorComponent());
        shadowPanel.add(OrbitComponents.createLabel(
                Settings.getLanguage("uif.legendeditor.text.label.blur", "Blur") + " : "));
        shadowPanel.add(getEditor(prefix + "BlurIterations").getEditorComponent());

        return shadowPanel;
    }


    /**
     * Creates a LightShadow panel with the given parameterPrefix.
     *
     * @param parameterPrefix Prefix used for the shadow editors' parameters.
     * @return The panel.
     */
    private JPanel createLightShadowPanel(String parameterPrefix) {
        // Same two-column structure as the drop shadow panel: Visibility, Type, Color,
        // Transparency and BlurIterations rows are shared, and only the two geometry rows differ
        // (LightAngle and Length instead of Direction and Distance).
        JPanel shadowPanel = OrbitComponents.createPanel(new TableLayout(2));
        shadowPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        String prefix = parameterPrefix + "Shadow.";
        shadowPanel.add(OrbitComponents.createLabel(
                Settings.getLanguage("uif.legendeditor.text.label.visibility", "Visibility") + " : "));
        shadowPanel.add(getEditor(prefix + "Visibility").getEditorComponent());
        shadowPanel.add(OrbitComponents.createLabel(
                Settings.getLanguage("uif.legendeditor.text.label.style", "Style") + " : "));
        shadowPanel.add(getEditor(prefix + "Type").getEditorComponent());
        shadowPanel.add(OrbitComponents.createLabel(
                Settings.getLanguage("uif.legendeditor.text.label.light_angle", "Light Angle") + " : "));
        shadowPanel.add(getEditor(prefix + "LightAngle").getEditorComponent());
        shadowPanel.add(OrbitComponents.createLabel(
                Settings.getLanguage("uif.legendeditor.text.label.length", "Length") + " : "));
        shadowPanel.add(getEditor(prefix + "Length").getEditorComponent());
        shadowPanel.add(OrbitComponents.createLabel(
                Settings.getLanguage("uif.legendeditor.text.label.color", "Color") + " : "));
        shadowPanel.add(getEditor(prefix + "Color").getEditorComponent());
        shadowPanel.add(OrbitComponents.createLabel(
                Settings.getLanguage("uif.legendeditor.text.label.transparency", "Transparency") + " : "));
        shadowPanel.add(getEditor(prefix + "Transparency").getEditorComponent());
        shadowPanel.add(OrbitComponents.createLabel(
                Settings.getLanguage("uif.legendeditor.text.label.blur", "Blur") + " : "));
        shadowPanel.add(getEditor(prefix + "BlurIterations").getEditorComponent());

        return shadowPanel;
    }

    /**
     * Creates all the components.
     */
    protected final void createComponents() {
        // Must come first: every getEditor call below looks up an editor built here.
        createAllEditors();

        TextRendererEditor gui = this;

        //the current parameterPrefix.
        String parameterPrefix = configuration.getParameterPrefix();

        //~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
        // Setup the tabbed pane
        gui.tabbedPane = OrbitComponents.createTabbedPane();

        //~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
        // Text Appearance Panel : this panel contains the tabbed panel
        JPanel textAppearancePanel = OrbitComponents.createPanel(new BorderLayout());
        // The title text comes from a datasetproperties language key, with "Text Appearance" as
        // the fallback when the key has no translation.
        String title = Settings.getLanguage(
                "datasetproperties.legend.labeling.fontpanel.title", "Text Appearance");
        textAppearancePanel.setBorder(OrbitBorders.createTitledBorder(title));
        textAppearancePanel.add(gui.tabbedPane);

        //~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
        // Font panel : First tab
        JPanel tabPanel = OrbitComponents.createPanel(new TableLayout(2));
        // With TableLayout(2), components fill two columns in the order they are added, so each
        // label followed by its editor forms one row; adding them out of order would misalign
        // labels and fields.
        tabPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        //Fontname
        JLabel fontNameLabel = OrbitComponents.createLabel(
                Settings.getLanguage("uif.legendeditor.textstyle.FontName", "Font Name"));
        tabPanel.add(fontNameLabel);
        // This two-argument getEditor form passes the row's label along with the parameter name;
        // some rows in the halo and shadow tabs use the one-argument form instead.
        tabPanel.add(gui.getEditor(parameterPrefix + "FontName", fontNameLabel)
                .getEditorComponent());

        //Fontstyle
        JLabel fontStyleLabel = OrbitComponents.createLabel(
                Settings.getLanguage("uif.legendeditor.textstyle.FontStyle", "Font Style"));
        tabPanel.add(fontStyleLabel);
        tabPanel.add(gui.getEditor(parameterPrefix + "FontStyle", fontStyleLabel)
                .getEditorComponent());

        //Font color
        JLabel colorLabel = OrbitComponents.createLabel(
                Settings.getLanguage("uif.legendeditor.textstyle.Color", "Font Color"));
        tabPanel.add(colorLabel);
        tabPanel.add(gui.getEditor(parameterPrefix + "Color", colorLabel) .getEditorComponent());

        //Font size
        JLabel sizeLabel = OrbitComponents.createLabel(
                Settings.getLanguage("uif.legendeditor.textstyle.FontSize", "Font Size"));
        tabPanel.add(sizeLabel);
        tabPanel.add(gui.getEditor(parameterPrefix + "FontSize", sizeLabel) .getEditorComponent());

        //Linespace
        JLabel spacingLabel = OrbitComponents.createLabel(
                Settings.getLanguage("uif.legendeditor.textstyle.LinespaceFactor", "Line Spacing"));
        tabPanel.add(spacingLabel);
        tabPanel.add(gui.getEditor(parameterPrefix + "LinespaceFactor", spacingLabel)
                .getEditorComponent());

        String sTitle = Settings.getLanguage("uif.legendeditor.text.font.title", "Font");
        String sImage = Settings.getLanguage("uif.annotationeditor.new.text.icon", "an_object_text.gif");
        String sTooltip = Settings.getLanguage("uif.legendeditor.text.font.tooltip", "Font");
        // The icon file name is itself a language setting with a fallback name, and
        // Resources.getImage loads the image that the tab icon wraps.
        gui.tabbedPane.addTab(sTitle, new ImageIcon(Resources.getImage(sImage)), tabPanel, sTooltip);
        // The field keeps this tab panel so getFontPanel and updateFontPanel can reach it later.
        gui.fontPanel = tabPanel;

        //~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
        // Style panel: second tab
        tabPanel = OrbitComponents.createPanel(new TableLayout(2));
        // The style tab has three rows: Style, then the two box colors whose editing state
        // setModifierSet toggles.
        tabPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        //Style
        JLabel styleLabel = OrbitComponents.createLabel(
                Settings.getLanguage("uif.legendeditor.textstyle.Style", "Style"));
        tabPanel.add(styleLabel);
        tabPanel.add(gui.getEditor(parameterPrefix + "Style", styleLabel) .getEditorComponent());

        //Box Fill Color
        JLabel fillColorLabel = OrbitComponents.createLabel(
                Settings.getLanguage("uif.legendeditor.textstyle.BoxFillColor", "Box Fill"));
        tabPanel .add(fillColorLabel);
        tabPanel.add(gui.getEditor(parameterPrefix + "BoxFillColor", fillColorLabel) .getEditorComponent());

        //Box Line Color
        JLabel boxLineLabel = OrbitComponents.createLabel(
                Settings.getLanguage("uif.legendeditor.textstyle.BoxLineColor", "Box Outline"));
        tabPanel.add(boxLineLabel);
        tabPanel.add(gui.getEditor(parameterPrefix + "BoxLineColor", boxLineLabel) .getEditorComponent());

        sTitle = Settings.getLanguage("uif.legendeditor.text.style.title", "Style");
        sImage = Settings.getLanguage("uif.annotationeditor.new.textcallout.icon", "an_object_text_callout.gif");
        sTooltip = Settings.getLanguage("uif.legendeditor.text.style.tooltip", "Style");
        gui.tabbedPane.addTab(sTitle, new ImageIcon(Resources.getImage(sImage)), tabPanel, sTooltip);
        gui.stylePanel = tabPanel;

        //~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
        // Transparency panel: third tab

        tabPanel = OrbitComponents.createPanel(new TableLayout(2));
        tabPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        JLabel label = OrbitComponents.createLabel(
                Settings.getLanguage("uif.legendeditor.textstyle.Transparency", "Transparency"));
        tabPanel.add(label);
        // Unlike the other rows, this editor is added with a HorizontalLayout.place(2, 0.5f)
        // constraint; how it applies depends on how TableLayout handles that constraint.
        tabPanel .add(gui.getEditor(parameterPrefix + "Transparency", label) .getEditorComponent(), HorizontalLayout.place(2, 0.5f));

        //adds the tab to the tabbed pane
        sTitle = Settings.getLanguage("uif.legendeditor.text.transp.title", "Transparency");
        sImage = Settings.getLanguage("uif.legendeditor.text.transp.icon", "legend_text_transparency.png");
        sTooltip = Settings.getLanguage("uif.legendeditor.text.transp.tooltip", "Transparency");
        // No field keeps the transparency tab panel, nor the orientation tab panel, so neither has
        // an update or getter method.
        gui.tabbedPane.addTab(sTitle, new ImageIcon(Resources.getImage(sImage)), tabPanel, sTooltip);

        //~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
        // Orientation Panel
        tabPanel = OrbitComponents.createPanel(new TableLayout(2));
        tabPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        label = OrbitComponents.createLabel(
                Settings.getLanguage("uif.legendeditor.textstyle.Orientation", "Orientation"));
        tabPanel.add(label);
        // The orientation tab pairs the Orientation value with its OrientationType, in that row
        // order.
        tabPanel.add(gui.getEditor(parameterPrefix + "Orientation", label) .getEditorComponent());

        label = OrbitComponents.createLabel(
                Settings.getLanguage("uif.legendeditor.textstyle.OrientationType", "Orientation Type"));
        tabPanel.add(label);
        tabPanel .add(gui.getEditor(parameterPrefix + "OrientationType", label) .getEditorComponent());

        sTitle = Settings.getLanguage("uif.legendeditor.text.orientation.title", "Orientation");
        sImage = Settings.getLanguage("uif.annotationeditor.rotate.icon", "an_rotate.gif");
        sTooltip = Settings.getLanguage("uif.legendeditor.text.orientation.tooltip", "Orientation");
        gui.tabbedPane.addTab(sTitle, new ImageIcon(Resources.getImage(sImage)), tabPanel, sTooltip);

        //~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
        // Hotspot panel : fifth tab
        tabPanel = OrbitComponents.createPanel(new TableLayout(2));
        tabPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        label = OrbitComponents.createLabel(
                Settings.getLanguage("uif.legendeditor.textstyle.Hotspot", "Hotspot"));
        tabPanel.add(label);
        tabPanel .add(gui.getEditor(parameterPrefix + "Hotspot", label) .getEditorComponent());
        label = OrbitComponents.createLabel(
                Settings.getLanguage("uif.legendeditor.textstyle.HotspotMargin", "Hotspot Margin"));
        tabPanel.add(label);
        // The hotspot tab has two rows, Hotspot and HotspotMargin.
        tabPanel .add(gui.getEditor(parameterPrefix + "HotspotMargin", label) .getEditorComponent());

        sTitle = Settings.getLanguage("uif.legendeditor.text.hotspot.title", "Hotspot");
        sImage = Settings.getLanguage("uif.legendeditor.text.hotspot.icon", "legend_text_hotspot.gif");
        sTooltip = Settings.getLanguage("uif.legendeditor.text.hotspot.tooltip", "Hotspot");
        gui.tabbedPane.addTab(sTitle, new ImageIcon(Resources.getImage(sImage)), tabPanel, sTooltip);
        // Kept for getHotspotPanel and updateHotspotPanel.
        gui.hotspotPanel = tabPanel;

        //~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
        // Halo panel: sixth tab
        tabPanel = OrbitComponents.createPanel(new TableLayout(2));
        tabPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        //Glow visibilty
        JLabel glowVisibilityLabel = OrbitComponents.createLabel(
                Settings.getLanguage("uif.legendeditor.text.label.visibility", "Visibility") + " : ");
        tabPanel.add(glowVisibilityLabel);
        // The halo tab's parameters carry a "Glow" prefix after the parameter prefix; only this
        // visibility row passes its label to getEditor.
        tabPanel.add(gui.getEditor(parameterPrefix + "GlowVisibility", glowVisibilityLabel).getEditorComponent());


        tabPanel.add(OrbitComponents.createLabel(
                Settings.getLanguage("uif.legendeditor.text.label.color", "Color") + " : "));
        tabPanel.add(gui.getEditor(parameterPrefix + "GlowColor").getEditorComponent());

        tabPanel.add(OrbitComponents.createLabel(
                Settings.getLanguage("uif.legendeditor.text.label.transparency", "Transparency") + " : "));
        tabPanel.add(gui.getEditor(parameterPrefix + "GlowTransparency").getEditorComponent());


        sTitle = Settings.getLanguage("datasetproperties.legend.labeling.halopanel.title", "Halo");
        sImage = Settings.getLanguage("uif.legendeditor.text.halo.icon","legend_text_halo.gif");
        sTooltip = Settings.getLanguage("datasetproperties.legend.labeling.halopanel.tooltip", "Halo");
        gui.tabbedPane.addTab(sTitle, new ImageIcon(Resources.getImage(sImage)), tabPanel, sTooltip);
        // Kept for getHaloPanel and updateHaloPanel.
        gui.haloPanel = tabPanel;

        //Notify me if the "shadow type" parameter changed
        gui.context.addListener(gui);

        //~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
        // Shadow
        gui.shadowPanel = OrbitComponents.createPanel(new BorderLayout());
        // The shadow content panel uses BorderLayout so setShadowContent can place each layout in
        // CENTER. It is wrapped in this VerticalLayout panel with a border, and the wrapper
        // becomes the tab, so later swaps happen inside the wrapper without touching the tabbed
        // pane.
        JPanel shadowPanelPanel = OrbitComponents.createPanel(new VerticalLayout(0, 0.0F));
        shadowPanelPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        // The shadowPanel field must be set before the initial updateShadowPanel call, because
        // setShadowContent works on that field; the listener is already registered by this point.
        shadowPanelPanel.add(gui.shadowPanel);

        //Sets the content of the shadow panel.
        updateShadowPanel();

        // The shadow tab is added last, after its initial content has been chosen from the current
        // Shadow.Type value.
        sTitle = Settings.getLanguage("datasetproperties.legend.labeling.shadowpanel.title", "Shadow");
        sImage = Settings.getLanguage("uif.legendeditor.text.shadow.icon", "legend_text_shadow.gif");
        sTooltip = Settings.getLanguage("datasetproperties.legend.labeling.shadowpanel.tooltip", "Shadow");
        gui.tabbedPane.addTab(sTitle, new ImageIcon(Resources.getImage(sImage)), shadowPanelPanel, sTooltip);

        // Under the QuaQua look and feel the tabs sit on top, scroll when they don't fit and get
        // shortened through the client property; under any other look and feel they are stacked on
        // the left.
        if (LookAndFeel.isQuaQuaLookAndFeel()) {
            gui.tabbedPane.setTabPlacement(JTabbedPane.TOP);
            gui.tabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
            gui.tabbedPane.putClientProperty(
                    "Quaqua.TabbedPane.shortenTabs", Boolean.TRUE);
        } else {
            gui.tabbedPane.setTabPlacement(JTabbedPane.LEFT);
        }

        //Main panel holding the text appearance panel.
        JPanel mainPanel = OrbitComponents.createPanel(new BorderLayout());
        // The text appearance panel, which holds the tabbed pane, fills the main panel's center.
        mainPanel.add(textAppearancePanel, BorderLayout.CENTER);

        // The inherited component field becomes this editor's root component, with its preferred
        // height fixed at 250.
        gui.component = mainPanel;
        Components.setPreferredHeight(gui.component, 250);
    }

    /**
     * Gets the tabbed pane containing all the panels.
     *
     * @return the tabbedPane
     */
    public final JTabbedPane getTabbedPane() {
        return tabbedPane;
    }

    /**
     * Replaces the font panel with a completely new one.
     */
    public final void updateFontPanel() {
        //The parameter prefix
        String parameterPrefix = configuration.getParameterPrefix();

        // Uses the four-argument TableLayout with zero insets and values 2, 2, unlike the
        // one-argument form in createComponents, so the rebuilt panel may space rows differently.
        JPanel tabPanel = OrbitComponents.createPanel(new TableLayout(2,
                new Insets(0, 0, 0, 0), 2, 2));
        tabPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        //Font name
        JLabel label = OrbitComponents.createLabel(
                Settings.getLanguage("uif.legendeditor.textstyle.FontName", "Font Name"));
        tabPanel.add(label);
        JComponent field = getEditor(parameterPrefix + "FontName", label).getEditorComponent();
        // Only the font name editor gets a fixed preferred size of 90 by 24 pixels.
        field.setPreferredSize(new java.awt.Dimension(90, 24));
        tabPanel.add(field);

        //Fontstyle
        label = OrbitComponents.createLabel(
                Settings.getLanguage("uif.legendeditor.textstyle.FontStyle", "Font Style"));
        tabPanel.add(label);
        field = getEditor(parameterPrefix + "FontStyle", label).getEditorComponent();
        tabPanel.add(field);

        //Color
        label = OrbitComponents.createLabel(
                Settings.getLanguage("uif.legendeditor.textstyle.Color", "Font Color"));
        tabPanel.add(label);
        field = getEditor(parameterPrefix + "Color", label).getEditorComponent();
        tabPanel.add(field);

        //Size
        label = OrbitComponents.createLabel(
                Settings.getLanguage("uif.legendeditor.textstyle.FontSize", "Font Size"));
        tabPanel.add(label);
        field = getEditor(parameterPrefix + "FontSize", label).getEditorComponent();

        // Walks the font size editor component's direct children and hides each JComboBox among
        // them; each child is cast to JComponent first, so a child that is not a JComponent would
        // throw ClassCastException.
        for (int i = 0; i < field.getComponentCount(); i++) {
            JComponent comp = (JComponent) field.getComponent(i);
            if (comp instanceof JComboBox) {
                comp.setVisible(false);
            }
        }

        tabPanel.add(field);


        // The old panel is emptied and the field is repointed to the new panel, which is then
        // revalidated and repainted; this method does not add the new panel to the tabbed pane,
        // and getFontPanel returns it afterwards.
        fontPanel.removeAll();
        fontPanel = tabPanel;
        fontPanel.revalidate();
        fontPanel.repaint();

    }

    /**
     * Gets the font panel.
     *
     * @return the fontPanel
     */
    public final JPanel getFontPanel() {
        return fontPanel;
    }

    /**
     * Creates again the Halo panel.
     */
    public final void updateHaloPanel() {
        String parameterPrefix = configuration.getParameterPrefix();

        JPanel tabPanel = OrbitComponents.createPanel(new TableLayout(2,
                new Insets(0, 0, 0, 0), 2, 2));
        tabPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        //Color
        tabPanel.add(OrbitComponents.createLabel(
                Settings.getLanguage("uif.legendeditor.linestyle.line.color", "Line Color")));
        // The rebuilt halo panel has a single GlowColor row, labeled from a linestyle "Line Color"
        // key rather than the label used in createComponents.
        tabPanel.add(getEditor(parameterPrefix + "GlowColor").getEditorComponent());

        // Same swap as updateFontPanel: empty the old panel, then point the field at the new one,
        // which is not added to the tabbed pane here.
        haloPanel.removeAll();
        haloPanel = tabPanel;
        haloPanel.revalidate();
        haloPanel.repaint();
    }

    /**
     * Gets the halo panel.
     *
     * @return the haloPanel
     */
    public final JPanel getHaloPanel() {
        return haloPanel;
    }

    /**
     * Creates again the Style panel.
     */
    public final void updateStylePanel() {
        String parameterPrefix = configuration.getParameterPrefix();

        JPanel tabPanel = OrbitComponents.createPanel(new TableLayout(2,
                new Insets(0, 0, 0, 0), 2, 2));
        tabPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        //Fill Color
        JLabel label = OrbitComponents.createLabel(
                Settings.getLanguage("uif.legendeditor.textstyle.BoxFillColor", "Box Fill"));
        tabPanel.add(label);
        // The rebuilt style panel keeps only the two box color rows and drops the Style row built
        // in createComponents.
        tabPanel.add(getEditor(parameterPrefix + "BoxFillColor", label) .getEditorComponent());

        //Line Color
        label = OrbitComponents.createLabel(
                Settings.getLanguage("uif.legendeditor.textstyle.BoxLineColor", "Box Outline"));
        tabPanel.add(label);
        tabPanel.add(getEditor(parameterPrefix + "BoxLineColor", label) .getEditorComponent());

        // Same swap pattern: the old panel is emptied and the field then refers to the new panel.
        stylePanel.removeAll();
        stylePanel = tabPanel;
        stylePanel.revalidate();
        stylePanel.repaint();
    }

    /**
     * Gets the style panel.
     *
     * @return the stylePanel
     */
    public final JPanel getStylePanel() {
        return stylePanel;
    }

    /**
     * Creates again the hotspot panel.
     */
    public final void updateHotspotPanel() {
        String parameterPrefix = configuration.getParameterPrefix();

        JPanel tabPanel = OrbitComponents.createPanel(new TableLayout(2,
                new Insets(0, 0, 0, 0), 2, 2));
        tabPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        // Only the Hotspot editor is placed here; the HotspotMargin row built in createComponents
        // is not recreated.
        tabPanel .add(getEditor(parameterPrefix + "Hotspot", label).getEditorComponent());

        // Same swap pattern as the other update methods; the field afterwards refers to the
        // one-editor panel.
        hotspotPanel.removeAll();
        hotspotPanel = tabPanel;
        hotspotPanel.revalidate();
        hotspotPanel.repaint();
    }

    /**
     * Gets the hotspot panel.
     *
     * @return the hotspotPanel
     */
    public final JPanel getHotspotPanel() {
        return hotspotPanel;
    }

    @Override
    public final I_ModifierSetEditor copy() {
        // The copy shares this editor's context, configuration and modifier set but builds its own
        // components, and its constructor registers it as a separate context listener, so each
        // copy needs its own close.
        return new TextRendererEditor(context, configuration, modifierSet);
    }

    @Override
    public final void setModifierSet(ModifierSet modifierSet) {
        // The base class handling runs first; the loop below then re-applies the enable map, which
        // is read fresh on each call.
        super.setModifierSet(modifierSet);
        //The parameter prefix
        String parameterPrefix = configuration.getParameterPrefix();
        Map enableMap = configuration.getEnableMap();

        // Only the two box color parameters are gated by the enable map here; every other editor
        // keeps its current editing state.
        String[] paramNames = new String[]{
                parameterPrefix + "BoxLineColor",
                parameterPrefix + "BoxFillColor"
        };

        for (String paramName : paramNames) {
            // true is passed as the default value; the returned flag turns editing on or off for
            // that parameter's editor.
            boolean enable = EditorUtil.isEnabled(enableMap, paramName, true);
            getEditor(paramName).setEditingEnabled(enable);
        }
    }

    @Override
    public final void close() {
        // Removing the listener registered in createComponents stops the context from calling
        // modifierChanged on a closed editor and rebuilding its shadow panel.
        super.close();
        context.removeListener(this);
    }

    @Override
    public final void modifierChanged(I_ModifierSetEditor source, String parameter) {
        // Only the full prefixed Shadow.Type name triggers a rebuild; the source argument is
        // ignored, so a change from any editor in the context counts, and all other parameter
        // changes are ignored.
        if (parameter.equals(configuration.getParameterPrefix() + "Shadow.Type")) {
            updateShadowPanel();
        }
    }
}
