package com.torvibex.app.ext.panorama.datatype;

import com.torvibex.app.ext.panorama.publics.ITrajectoryListener;
import com.torvibex.app.ext.panorama.trajectory.LegendPanel;
import com.torvibex.orbit.core.render.layer.LayerUseContext;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * Control panel and legend for trajectories
 */
public final class LayerTrajectoryControlPanel {
    /** owner frame */
    private JFrame frame;
    /** datatype */
    private MoMaDataType dataType;
    /** trajectory layer, if any */
    private LayerTrajectory trajectory;
    /** parameters used for legend display */
    private LayerTrajectory.RenderParameters renderParameters;
    /** legend panel */
    private LegendPanel legendPanel;
    /** dialog for displaying in hud */
    private JDialog dialog;
    /** layer notification context */
    private LayerUseContext layerUseContext;

    /**
     * Make the panel
     * @param frame the owner frame
     * @param dataType the data type
     * @param layer the layer being represented
     * @param renderParameters the rendering parameters
     */
    LayerTrajectoryControlPanel(JFrame frame, MoMaDataType dataType, LayerTrajectory layer, LayerTrajectory.RenderParameters renderParameters) {
        // and save the settings
        this.frame = frame;
        this.dataType = dataType;
        // With trajectory null, setVisible takes the trajectories from the data type.
        this.trajectory = null;
        this.renderParameters = renderParameters;
        // make the legend panel
        legendPanel = new LegendPanel(this.dataType, this.renderParameters);
        // and the whole panel
        JPanel panel = OrbitComponents.createPanel(new VerticalLayout(3, 0));
        panel.setOpaque(false);
        panel.setBorder(new EmptyBorder(5, 15, 5, 15));
        panel.add(legendPanel.getComponent(), VerticalLayout.place(0, true));
        // make the dialog
        dialog = OrbitComponents.createDialog(OrbitComponents.DialogStyle.Hud, frame);
        dialog.setTitle(Settings.getLanguage("ext.panorama.hud.trajectory", "Trajectory"));
        dialog.getContentPane().add(panel);
        dialog.pack();
    }

    /**
     * get the legend panel
     * @return the panel
     */
    public final LegendPanel getLegendPanel() {
        return legendPanel;
    }

    /**
     * get the dialog
     * @return the dialog for the panel
     */
    public final JDialog getDialog() {
        return dialog;
    }

    /**
     * refresh the legend and show or hide the panel
     * @param visible true to show the panel
     */
    public final void setVisible(boolean visible) {
        // The trajectories are read again on every call, whether showing or hiding, so the legend
        // reflects the current list.
        if(trajectory != null) {
            legendPanel.setTrajectories(trajectory.getTrajectories());
        } else {
            legendPanel.setTrajectories(dataType.getTrajectories());
        }
        // The context is passed on here rather than in setLayerUseContext, so setLayerUseContext
        // must come before setVisible for the legend to receive it.
        legendPanel.setLayerUseContext(layerUseContext);
        dialog.setVisible(visible);
    }

    /**
     * set the layer context
     * @param layerUseContext the layer notification context
     */
    public final void setLayerUseContext(LayerUseContext layerUseContext) {
        this.layerUseContext = layerUseContext;
    }

    /**
     * forward trajectory listener to legend panel
     * @param listener the listener to add
     */
    public final void addTrajectoryListener(ITrajectoryListener listener) {
        // Listeners are kept only by the legend panel; this class stores none of them.
        legendPanel.addTrajectoryListener(listener);
    }

    /**
     * forward trajectory listener to legend panel
     * @param listener the listener to remove
     */
    public final void removeTrajectoryListener(ITrajectoryListener listener) {
        legendPanel.removeTrajectoryListener(listener);
    }

    /**
     * forward trajectory listener to legend panel
     * @param listener the listener
     * @return true if it is registered
     */
    public final boolean hasTrajectoryListener(ITrajectoryListener listener) {
        return legendPanel.hasTrajectoryListener(listener);
    }
}
