package com.torvibex.app.ext.panorama.datatype;

import com.torvibex.orbit.core.render.layer.Layer;
import com.torvibex.orbit.core.render.layer.LayerUseContext;
import com.torvibex.tool.Components;
import com.torvibex.tool.layout.TableLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.component.OColorButton;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A control panel for the photo markers
 */
final class LayerPhotoMarkerControlPanel implements OColorButton.EditListener, ActionListener, ChangeListener {
    /** owner frame */
    private JFrame frame;
    /** parameters to update */
    private LayerPhotoMarker.RenderParameters parameters;
    /** slider for the thumbnail size */
    private JSlider thumbnailSizeSlider;
    /** label for the slider */
    private JLabel thumbnailSizeLabel;
    /** slider for the thumbnail distance */
    private JSlider thumbnailDistanceSlider;
    /** label for the slider */
    private JLabel thumbnailDistanceLabel;
    /** dialog for editing */
    private JDialog dialog;
    /** layer being controlled */
    private Layer layer;
    /** layer use context for notifications */
    private LayerUseContext layerUseContext;

    /**
     * Construct the control panel
     * @param frame the owning frame
     * @param parameters the layer parameters
     */
    LayerPhotoMarkerControlPanel(JFrame frame, LayerPhotoMarker.RenderParameters parameters) {
        // register the owner
        this.frame = frame;
        // setLayerContext must be called before either slider is moved, since every user change is
        // passed on to the stored layer context.
        this.parameters = parameters;
        // make the thumbnail size slider
        thumbnailSizeSlider = OrbitComponents.createSlider(OrbitComponents.SliderStyle.Hud, 64, 256);
        // The value is set before the listener is attached, so the start value of 128 (range 64 to
        // 256) does not go through stateChanged and does not notify a layer context that is not
        // set yet.
        thumbnailSizeSlider.getModel().setValue(128);
        thumbnailSizeSlider.addChangeListener(this);
        Components.setPreferredWidth(thumbnailSizeSlider, 100);
        thumbnailSizeLabel = OrbitComponents.createLabel(OrbitComponents.LabelStyle.Hud, "256 ");
        // false because no layer context exists during construction; this only writes the start
        // value into the parameters and the label.
        updateThumbnailSize(false);
        // make the thumbnail distance slider
        thumbnailDistanceSlider = OrbitComponents.createSlider(OrbitComponents.SliderStyle.Hud, 10, 100);
        // The distance slider follows the same order: its start value is 50 within 10 to 100 and
        // is set before the listener is added.
        thumbnailDistanceSlider.getModel().setValue(50);
        thumbnailDistanceSlider.addChangeListener(this);
        Components.setPreferredWidth(thumbnailDistanceSlider, 100);
        thumbnailDistanceLabel = OrbitComponents.createLabel(OrbitComponents.LabelStyle.Hud, "100 ");
        updateThumbnailDistance(false);
        // and layout the widgets
        JPanel colorPanel = OrbitComponents.createPanel(new TableLayout(5));
        colorPanel.add(OrbitComponents.createLabel(OrbitComponents.LabelStyle.Hud, Settings.getLanguage("ext.panorama.hud.moma.thumbnail.size", "Thumbnail Size")));
        colorPanel.add(new JLabel("  "));
        colorPanel.add(thumbnailSizeSlider);
        colorPanel.add(new JLabel("  "));
        colorPanel.add(thumbnailSizeLabel);
        colorPanel.add(OrbitComponents.createLabel(OrbitComponents.LabelStyle.Hud, Settings.getLanguage("ext.panorama.hud.moma.thumbnail.distance", "Thumbnail Distance")));
        colorPanel.add(new JLabel("  "));
        colorPanel.add(thumbnailDistanceSlider);
        colorPanel.add(new JLabel("  "));
        colorPanel.add(thumbnailDistanceLabel);
        // then the whole widget
        JPanel panel = OrbitComponents.createPanel(new VerticalLayout(3, 0));
        panel.setOpaque(false);
        panel.setBorder(new EmptyBorder(5, 15, 5, 15));
        panel.add(colorPanel, VerticalLayout.place(0, true));
        // and make the dialog
        dialog = OrbitComponents.createDialog(OrbitComponents.DialogStyle.Hud, this.frame);
        dialog.setTitle(Settings.getLanguage("ext.panorama.hud.moma.photo.marker", "Photo Markers"));
        dialog.getContentPane().add(panel);
        dialog.pack();
    }


    /**
     * make the dialog appear
     */
    final void showDialog(boolean moreOthers) {
        dialog.setVisible(true);
    }

    /**
     * set the current layer
     * @param layer the current layer
     * @param layerUseContext the notification context for it
     */
    final void setLayerContext(Layer layer, LayerUseContext layerUseContext) {
        this.layer = layer;
        this.layerUseContext = layerUseContext;
    }

    /**
     * notify that the current layer has changed
     */
    private void notifyLayerChanged() {
        // layerUseContext is null until setLayerContext has been called.
        layerUseContext.changedLayer(layer);
    }

    /**
     * update the text of the thumbnail size slider
     * @param notify true to notify of changes
     */
    private void updateThumbnailSize(boolean notify) {
        // Runs on every slider change. It updates the label, writes the value into the shared
        // parameters, and only then notifies, so the layer sees the new value.
        int size = thumbnailSizeSlider.getModel().getValue();
        thumbnailSizeLabel.setText("" + size);
        parameters.setThumbnailSize(size);
        if(notify) {
            notifyLayerChanged();
        }
    }

    /**
     * update the text of the thumbnail distance slider
     * @param notify true to notify of changes
     */
    private void updateThumbnailDistance(boolean notify) {
        int distance = thumbnailDistanceSlider.getModel().getValue();
        thumbnailDistanceLabel.setText("" + distance);
        parameters.setThumbnailDistance(distance);
        if(notify) {
            notifyLayerChanged();
        }
    }

    // -- EditListener --------------------------------------------------------------------------------------------------

    @Override
    public final void colorChanged(OColorButton button, Color color) {
    }

    // -- ActionListener ------------------------------------------------------------------------------------------------

    @Override
    public final void actionPerformed(ActionEvent actionEvent) {
    }

    // -- ChangeListener ------------------------------------------------------------------------------------------------

    @Override
    public final void stateChanged(ChangeEvent changeEvent) {
        // One listener serves both sliders, so the event source tells them apart.
        if(changeEvent.getSource() == thumbnailSizeSlider) {
            updateThumbnailSize(true);
        }
        if(changeEvent.getSource() == thumbnailDistanceSlider) {
            updateThumbnailDistance(true);
        }
    }
}
