/*
 * Builds a side-bar Swing panel of clipping controls for the 3D viewer and applies the chosen
 * treatment of data outside the clip to that viewer. A MapClipFunction created with this panel
 * supplies the popup and drag-box components, and state arrives through setViewClip, which stores
 * the clip, refreshes which controls are enabled and reapplies whichever outside-mode radio is
 * selected. The radio actions, the color button and the clear action all route back through the
 * listener methods, each handing the stored clip (or null) to the 3D viewer and re-rendering. Most
 * controls stay disabled until the stored clip is a ViewClipBox.
 */
package com.torvibex.orbitx.uif.viewer.clip;

import com.torvibex.orbit.core.render.ViewClip;
import com.torvibex.orbit.core.render.ViewClipBox;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.util.OrbitLookAndFeel;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.util.project.ManageProjectUtils;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.orbitx.uif.viewer.functions.PanFunction3D;
import com.torvibex.orbitx.uif.viewport.BasicFunctionGroup;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.preference.PreferencePackage;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.component.OColorButton;
import com.torvibex.tool.ui.component.ONumericTextField;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * A class to open the panel to set up the tool to clip the data.
 */
public final class MapClipPanel implements ToolAction.Listener, OColorButton.EditListener,
        ActionListener {

    /**
     * Source of the 3D viewer, its function manager, the data set list and the preference manager
     * used throughout.
     */
    private UIFDesktop desktop;
    private BasicFunctionGroup clipFunctionGroup;
    private MapClipFunction clipFunction;
    private ToolAction clearAction;

    private JCheckBox showBoxCheckBox;
    private ONumericTextField boxSizeField;
    private ToolAction normalAction;
    private ToolAction dimmedAction;
    private ToolAction hiddenAction;
    private JRadioButton normalRadio;
    private JRadioButton dimmedRadio;
    private JRadioButton hiddenRadio;
    private OColorButton outsideColorButton;

    private JPanel panel;
    private Color constructionColor;

    /**
     * Null until setViewClip is called; whether it is a ViewClipBox decides which controls are
     * enabled.
     */
    private ViewClip viewClip;

    public MapClipPanel(UIFDesktop desktop) {
        this.desktop = desktop;


        // Actions
        //
        clearAction = ToolAction.create("", "torvibex.tools.clip.clear", "Clear Clip", null, this);

        // Add Components
        //
        clipFunctionGroup  = new BasicFunctionGroup(this.desktop.getViewportFunctionManager3D(), "ClipFunctions");
        // Created before the layout is built so its popup component and drag-box panel can be
        // placed into the panels below.
        clipFunction = new MapClipFunction(this);
        clipFunction.setPlaceBox(false);

        JPanel clipPanel = OrbitLookAndFeel.createSideBarPanel();
        clipPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
        JPanel cpt = OrbitComponents.createPanel(new HorizontalLayout(0, 0.5f));
        cpt.add(clipFunction.getPopupComponent());
        cpt.add(clearAction.createButton(), HorizontalLayout.place(10));
        clipPanel.add(cpt);

        // Starts at 2.0 and is read by getBoxSize; updateEnabledState never disables it, so it
        // stays editable without a clip.
        boxSizeField = OrbitComponents.createNumericTextField(2.0, 6, 4);
        JPanel boxSizePanel = OrbitLookAndFeel.createSideBarPanel();
        boxSizePanel.setLayout(new FlowLayout(FlowLayout.CENTER));
        JPanel bsp = OrbitComponents.createPanel(new HorizontalLayout(0, 0.5f));
        bsp.add(OrbitComponents.createLabel(Settings.getLanguage("mapcanvas.clip.label.size","Box Size") + " : "));
        bsp.add(boxSizeField, HorizontalLayout.place(5));
        boxSizePanel.add(bsp);

        JPanel dragBoxPanel = clipFunction.getDragBoxPanel();

        showBoxCheckBox = OrbitComponents.createCheckBox(Settings.getLanguage("mapcanvas.clip.show.clipping.box", "Show Clipping Box"), true);
        showBoxCheckBox.addActionListener(this);

        normalAction = ToolAction.create("", "mapcanvas.clip.normal", "Normal", null, this);
        dimmedAction = ToolAction.create("", "mapcanvas.clip.dimmed", "Dimmed", null, this);
        hiddenAction = ToolAction.create("", "mapcanvas.clip.hidden", "Hidden", null, this);
        normalRadio = normalAction.createRadioButton(false);
        // Dimmed starts selected, so the first clip passed to setViewClip is applied in dimmed
        // mode unless the user changes it.
        dimmedRadio = dimmedAction.createRadioButton(true);
        hiddenRadio = hiddenAction.createRadioButton(false);
        // The group keeps exactly one of the three outside-mode radios selected at a time.
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(normalRadio);
        buttonGroup.add(dimmedRadio);
        buttonGroup.add(hiddenRadio);
        // Starts light gray; its RGB value is pushed into the clip in dimmed mode and whenever the
        // color is edited.
        outsideColorButton = new OColorButton(this, Color.LIGHT_GRAY);

        JPanel ddpanel = new JPanel(new HorizontalLayout());
        ddpanel.setOpaque(false);
        ddpanel.add(dimmedRadio, HorizontalLayout.place(0));
        ddpanel.add(outsideColorButton.getComponent(), HorizontalLayout.place(10));

        JPanel settingsPanel = OrbitLookAndFeel.createSideBarPanel();
        settingsPanel.setLayout(new VerticalLayout());
        settingsPanel.add(showBoxCheckBox, VerticalLayout.place(0));
        settingsPanel.add(new JLabel(Settings.getLanguage("mapcanvas.clip.data.outside","Data Outside Clipping") + " : "), VerticalLayout.place(16));
        settingsPanel.add(normalRadio, VerticalLayout.place(4));
        settingsPanel.add(ddpanel);
        settingsPanel.add(hiddenRadio);

        //
        // Create the main panel
        //
        panel = OrbitComponents.createPanel(new VerticalLayout(0, 0.0f));
        panel.add(OrbitLookAndFeel.createSideBarTitledPanel(Settings.getLanguage("torvibex.tools.pointcloud.clipping.title","Clipping"),
                new JComponent[] {clipPanel}),
                VerticalLayout.place(0, true));

        panel.add(ManageProjectUtils.getPanelOptions(boxSizePanel),
                VerticalLayout.place(2, true));

        panel.add(OrbitLookAndFeel.createSideBarTitledPanel(Settings.getLanguage("torvibex.tools.pointcloud.edit.title","3D Box Edit"),
                new JComponent[] {dragBoxPanel}),
                VerticalLayout.place(2, true));

        panel.add(ManageProjectUtils.getPanelViewSettings(settingsPanel),
                VerticalLayout.place(2, true));

        // viewClip is still null here, so every control that depends on a clip starts disabled.
        updateEnabledState();
    }

    private void updateEnabledState() {
        // instanceof is false for null, so a null clip and any clip that is not a ViewClipBox both
        // disable the controls.
        boolean enabled = viewClip instanceof ViewClipBox;
        showBoxCheckBox.setEnabled(enabled);
        normalAction.setEnabled(enabled);
        dimmedAction.setEnabled(enabled);
        outsideColorButton.enabled(enabled);
        hiddenAction.setEnabled(enabled);
        clearAction.setEnabled(enabled);
    }


    final ViewportFunctionGroup getFunctionGroup() {
        return clipFunctionGroup;
    }

    final Viewer getViewer() {
        return desktop.getViewerComponent3D().getViewer();
    }

    final DataSetList getDataSetList() {
        return desktop.getDataSetList();
    }

    public final JComponent getComponent() {
        return panel;
    }

    final ViewClip getViewClip() {
        return viewClip;
    }

    /**
     * Example: with Dimmed selected and a ViewClipBox passed in, the controls enable, the clip
     * gets mode 22 and the button color, and the viewer receives it and re-renders; with Normal
     * selected the viewer's clip is set to null while the field still keeps the new clip.
     */
    final void setViewClip(ViewClip viewClip) {
        this.viewClip = viewClip;
        updateEnabledState();
        if (normalRadio.isSelected()) {
            clearViewClip();
        } else if (dimmedRadio.isSelected()) {
            applyDimmedClip();
        } else if (hiddenRadio.isSelected()) {
            applyHiddenClip();
        }
    }

    final boolean isClipBoxShown() {
        return showBoxCheckBox.isSelected();
    }

    final double getBoxSize() {
        return boxSizeField.getDouble();
    }

    private void clearViewClip() {
        // Only the viewer's clip is cleared; the stored viewClip is kept so choosing Dimmed or
        // Hidden later can reapply it.
        getViewer().setViewClip(null);
        getViewer().getViewComponent().render(true);
    }

    private void applyDimmedClip() {
        if (viewClip == null) {
                return;
        }
        // outside mode: dimmed
        viewClip.setOutsideMode(22);
        // The color is re-read each time, so the latest button color is used even if it changed
        // while another mode was active.
        viewClip.setOutsideColor(outsideColorButton.getColor().getRGB());
        getViewer().setViewClip(viewClip);
        getViewer().getViewComponent().render(true);
    }

    private void applyHiddenClip() {
        if (viewClip == null) {
            return;
        }
        // outside mode: hidden
        viewClip.setOutsideMode(23);
        getViewer().setViewClip(viewClip);
        getViewer().getViewComponent().render(true);
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        if (e.getSource() == showBoxCheckBox) {
            // Only a re-render happens here; the checkbox value itself is exposed through
            // isClipBoxShown.
            getViewer().getViewComponent().render(true);
        }
    }

    @Override
    public final void actionPerformed(ToolAction source) {
        if (source == clearAction) {
            // After the function resets the clip, enabled state is recomputed from the stored
            // viewClip and the 3D viewer is switched to its pan function.
            clipFunction.resetClip();
            updateEnabledState();
            PanFunction3D panFunction = (PanFunction3D)
                    desktop.getViewportFunctionManager3D()
                    .findFunction(PanFunction3D.class);
            getViewer().setActiveFunction(panFunction);
        }
        // These are separate checks rather than else-if, but each source matches at most one of
        // the four actions.
        if (source == normalAction) {
            clearViewClip();
        }
        if (source == dimmedAction) {
            applyDimmedClip();
        }
        if (source == hiddenAction) {
            applyHiddenClip();
        }
    }

    @Override
    public final void colorChanged(OColorButton source, Color newColor) {
        // Without a clip there is nothing to recolor, so the edit is ignored until a clip exists.
        if (viewClip == null) {
            return;
        }
        // The clip object is updated in place and not handed to the viewer again; only a render is
        // requested. The color is read from the button rather than from newColor.
        viewClip.setOutsideColor(outsideColorButton.getColor().getRGB());
        getViewer().getViewComponent().render(true);
    }

    final Color getConstructionColor() {
        // Computed once and cached: the first call reads the "construction" preference package,
        // falls back to green when the package or key yields nothing, and later preference changes
        // are not picked up.
        if (constructionColor == null) {
            // Retrieve the map of properties specific to the construction toolbox
            PreferencePackage construction =
                    desktop.getPreferenceManager().getPackage("construction");

            // Retrieve the color using the key "ConstructionColor"
            if (construction != null) {
                constructionColor = construction.getColor("ConstructionColor");
            }

            if (constructionColor == null) {
                constructionColor = Color.GREEN;
            }
        }
        return constructionColor;
    }

    /**
     * Returns the outside mode for the selected radio button:
     * 21 normal, 22 dimmed, 23 hidden.
     */
    final int getOutsideMode() {
        if (normalRadio.isSelected()) {
            return 21;
        } else if (dimmedRadio.isSelected()) {
            return 22;
        } else if (hiddenRadio.isSelected()) {
            return 23;
        }
        // Reached only if no radio is selected, in which case the hidden mode value is returned.
        return 23;
    }

    final int getOutsideColorRgb() {
        // getRGB packs the color into a single int including its alpha channel.
        return outsideColorButton.getColor().getRGB();
    }
}
