package com.torvibex.orbitx.uif.util.detection;

import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.layer.DataSetLayer;
import com.torvibex.orbit.core.render.layer.LayerList;
import com.torvibex.orbit.core.render.modifier.Modifier;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.render.style.ImageStyle;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.I_Viewport;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.orbitx.uif.viewport.standard.StandardFunctionGroup;
import com.torvibex.orbitx.uif.viewport.standard.ViewportComponent;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * This class is a simple image viewer. It shows one image at a time in its
 * own viewport.
 */
public final class PhotoViewComponent {
    /** The internal client */
    private I_OrbitClient client;

    /** The viewport in the client */
    private I_Viewport viewport;

    /** The viewport component */
    private ViewportComponent viewportComponent;

    /** The function manager for the viewport component */
    private ViewportFunctionManager functionManager;

    /** The function group of the viewport component */
    private StandardFunctionGroup functionGroup;

    /** The panel to show */
    private JPanel panel;

    /** The image currently active */
    private String imageName;

    /** The gamma correction for the image. */
    private double gammaCorrection = 1.0;

    /**
     * Constructs a flat image viewer. Its views will extend the given width
     * and height.
     * 
     * @param width the width in pixels
     * @param height the height in pixels
     */
    public PhotoViewComponent(int width, int height) {
        // If any step throws, the error is only logged; fields from the failing step onward stay
        // null, and getComponent then returns null.
        try {
            int viewWidth = width, viewHeight = height;

            // Initialize the client
            this.client = OrbitClientFactory.create();
            this.client.open();

            // Configure the view with the given size and a white background
            ViewDefinition definition = new ViewDefinition(viewWidth, viewHeight, 0, 3000.0);
            definition.setBackground(Color.WHITE);

            // Generate the viewport in the client
            this.viewport = this.client.openViewport("View", definition);

            // Now set up the viewport component
            this.viewportComponent = new ViewportComponent(this.viewport, true, true);

            // Set up the function manager
            this.functionManager = new ViewportFunctionManager(null, this.viewportComponent);

            // Set up the function group for the current image
            this.functionGroup = new StandardFunctionGroup(this.functionManager, new DataSetList(this.client, true));

            // Set the pan function as the current function
            this.functionManager.setActiveFunction(this.functionGroup.getPanFunction());

            // Set up the panel
            this.panel = OrbitComponents.createPanel(new BorderLayout());
            this.panel.setOpaque(false);
            this.panel.add(this.viewportComponent.getComponent(), BorderLayout.CENTER);
        } catch (Exception e) {
            Message.printError("PhotoViewComponent", e, "Error while making the flat image panel");
        }
    }

    /**
     * Closes this panel. Cleans up the base viewport.
     */
    public final void close() {
        // A second close, or a close after a failed constructor, returns here because the client
        // is null.
        if (this.client == null) {
            return;
        }
        try {
            // This always closes the dataset at index 0, so the loop ends only if closing a
            // dataset lowers the client's count.
            while (this.client.getDataSetCount() > 0) {
                this.client.getDataSet(0).close();
            }
            this.client.close();
        } catch (Exception e) {
            Message.printError("PhotoViewComponent", e, "Error while closing the flat viewer");
        }
        // Fields are cleared even if closing threw, but the panel is kept, so getComponent still
        // returns it after close.
        this.client = null;
        this.viewport = null;
        this.viewportComponent = null;
        this.functionManager = null;
        this.functionGroup = null;
        this.imageName = null;
    }

    /**
     * Returns the component to show.
     * 
     * @return the panel with the viewport to show.
     */
    public final JComponent getComponent() {
        return this.panel;
    }

    /**
     * Updates the layers of the viewport, given an image name.
     * 
     * @param mapName the image name
     */
    private void updateLayers(String mapName) {
        try {
            ModifierSet modifierSet = new ModifierSet();
            // The gamma is applied as a modifier on the layer, so any gamma change takes effect
            // only through a new layer list built here.
            modifierSet.add(Modifier.create(ImageStyle._GAMMA_ADJUSTMENT.addPrefix("Image."), this.gammaCorrection));
            LayerList list = new LayerList();
            // With no image name the list stays empty, and setting it clears everything shown in
            // the viewport.
            if (mapName != null) {
                list.add(new DataSetLayer(mapName, modifierSet));
            }
            this.viewport.setLayerList(list);
        } catch (Exception e) {
            Message.printError("PhotoViewComponent", e, "Error while setting the layer list");
        }
    }

    /**
     * Shows the given image.
     * 
     * @param image the image name to show, or null to hide the current image
     */
    public final void showImage(String image) {
        try {
            // Save the image
            this.imageName = image;

            // Then remove all current datasets
            while (this.client.getDataSetCount() > 0) {
                this.client.getDataSet(0).close();
            }

            if (this.imageName != null) {
                Message.print("PhotoViewComponent", "Showing image '" + this.imageName + "'");
            } else {
                Message.print("PhotoViewComponent", "Hiding image");
            }

            // Creates the new dataset if needed
            if (this.imageName != null) {
                // The dataset is opened before the layer list that refers to it by name is set.
                this.client.openDataSet(this.imageName);
            }

            // Update the layers in the viewport
            this.updateLayers(this.imageName);

            // And reset the definition of the viewport
            ViewDefinition def = this.viewport.getViewDefinition();
            // This is the same reset as zoomToExtent, so each new image starts at the default
            // view.
            def.clearSystemArea();
            this.viewport.setViewDefinition(def);
            this.viewportComponent.getComponent().repaint();
        } catch (Exception e) {
            Message.printError("PhotoViewComponent", e, "Error while showing image");
        }
    }

    /**
     * Zooms to the image extent. The definition is set back to the default
     * (when the image was shown).
     */
    public final void zoomToExtent() {
        try {
            ViewDefinition def = this.viewport.getViewDefinition();
            def.clearSystemArea();
            this.viewport.setViewDefinition(def);
            this.viewportComponent.getComponent().repaint();
        } catch (Exception e) {
            Message.printError("PhotoViewComponent", e, "Error while zooming to extent");
        }
    }

    /**
     * Returns the gamma correction of the image.
     * 
     * @return the gamma correction to apply to the image.
     */
    public final double getGammaCorrection() {
        return this.gammaCorrection;
    }

    /**
     * Sets the gamma correction of the image.
     * 
     * @param gamma the gamma correction to apply to the image
     */
    public final void setGammaCorrection(double gamma) {
        // The value is not checked. It is stored first because updateLayers reads the field; with
        // no image shown, only an empty layer list is set.
        this.gammaCorrection = gamma;
        this.updateLayers(this.imageName);
        // This needs the viewport component, so call it only after a successful constructor and
        // before close.
        this.viewportComponent.getComponent().repaint();
    }

    /**
     * Sends the "added to container" event to the viewport component so it can
     * be initialized.
     */
    public final void addedToContainer() {
        // This calls the resize handler directly and passes no event object.
        this.viewportComponent.componentResized(null);
    }

    /**
     * Returns the snapshot/buffer of the viewport component.
     * 
     * @return the buffer that can currently be shown to the user.
     */
    public final BufferedImage getSnapshot() {
        return this.viewportComponent.getImageBuffer();
    }
}
