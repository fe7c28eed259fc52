/*
 * Builds the compare side bar panel, with one combo box per side, and a panel holding two 2D
 * viewports that start on the main map's area. getViewPanel must run before the views exist; until
 * then a choice in a combo box changes nothing. Each later call resets both views to the map's
 * area and refills the boxes. Every viewport reports to this listener after it renders, and
 * viewportPostRender copies the rendered area onto the other view so both stay aligned.
 */
package com.torvibex.app.ext.compare.control;

import com.torvibex.app.ext.compare.CompareExtension;
import com.torvibex.app.framework.Application;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.layer.DataSetLayer;
import com.torvibex.orbit.core.render.layer.LayerList;
import com.torvibex.orbit.system.client.I_Viewport;
import com.torvibex.orbit.system.client.ViewportListener;
import com.torvibex.orbitx.uif.datasetlist.DataSetItem;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.orbitx.uif.viewport.standard.StandardFunctionGroup;
import com.torvibex.orbitx.uif.viewport.standard.ViewportComponent;
import com.torvibex.tool.message.Message;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Holds the side bar panel of the compare extension, where a data set is chosen for each side,
 * and the view panel shown in place of the map: two 2D views of the same area, each showing one
 * data set. Panning or zooming one view moves the other with it.
 */
public final class ControlCenter implements ViewportListener {

    private final CompareExtension extension;

    /** Side bar panel. */
    private final JPanel component;

    /** Data set shown on each side. */
    private final JComboBox<String>[] dataSetBoxes;

    /** Panel with the two views. */
    private final JPanel viewPanel;

    /** The two views, created when the view panel is first asked for. */
    private ViewportComponent[] views;

    @SuppressWarnings("unchecked")
    public ControlCenter(CompareExtension extension) {
        this.extension = extension;
        // Java cannot create a generic array directly, hence the raw array and the suppressed
        // unchecked warning.
        dataSetBoxes = new JComboBox[] { new JComboBox<String>(), new JComboBox<String>() };
        JPanel boxes = new JPanel(new GridLayout(4, 1));
        boxes.add(new JLabel("Left"));
        boxes.add(dataSetBoxes[0]);
        boxes.add(new JLabel("Right"));
        boxes.add(dataSetBoxes[1]);
        for (int side = 0; side < 2; side++) {
            // Each listener needs its own final copy of the side index.
            final int s = side;
            dataSetBoxes[side].addActionListener(e -> showDataSet(s));
        }
        // Closing puts the map back in the center
        JButton close = new JButton("Close");
        close.addActionListener(e -> extension.changePanels(true));
        component = new JPanel(new BorderLayout());
        component.add(boxes, BorderLayout.NORTH);
        component.add(close, BorderLayout.SOUTH);
        // One row of two columns with a 2 pixel gap, so a panel 402 pixels wide gives each view
        // 200 pixels.
        viewPanel = new JPanel(new GridLayout(1, 2, 2, 0));
    }

    /**
     * @return The side bar panel.
     */
    public final JComponent getComponent() {
        return component;
    }

    /**
     * Lists the data sets of the application and shows the area of the 2D map in both views.
     *
     * @return The panel with the two views.
     */
    public final JPanel getViewPanel() throws Exception {
        Application application = extension.getApplication();
        // Both sides start from the map's current view definition, and each viewport gets its own
        // copy() result.
        ViewDefinition view = application.getDesktop().getViewportComponent2D().getViewDefinition().copy();
        if (views == null) {
            views = new ViewportComponent[2];
            for (int side = 0; side < 2; side++) {
                // The side number and nanoTime make the viewport names differ between the two
                // sides and between calls.
                I_Viewport viewport = application.getOrbitClient().openViewport("compare" + side + "_" + System.nanoTime(), view.copy());
                // Registering this listener is what lets each view follow the other.
                viewport.addListener(this);
                views[side] = new ViewportComponent(viewport, true, true);
                ViewportFunctionManager manager = new ViewportFunctionManager(views[side]);
                // Each view starts with the pan function active.
                manager.setActiveFunction(new StandardFunctionGroup(manager, application.getDataSetList()).getPanFunction());
                viewPanel.add(views[side]);
            }
        } else {
            // The views already exist, so only their area is reset to the map's.
            for (ViewportComponent v : views) {
                v.getViewport().setViewDefinition(view.copy());
            }
        }
        DataSetItem[] items = application.getDataSetList().list();
        // Refilling a box fires its action listener, so showDataSet may run several times. The
        // explicit call at the end sets each view to the final choice even when no event fired. A
        // previous choice is kept when it is still listed; otherwise the box keeps the first item
        // added.
        for (int side = 0; side < 2; side++) {
            Object selected = dataSetBoxes[side].getSelectedItem();
            dataSetBoxes[side].removeAllItems();
            for (DataSetItem item : items) {
                dataSetBoxes[side].addItem(item.getDataSetName());
            }
            if (selected != null) {
                dataSetBoxes[side].setSelectedItem(selected);
            }
            showDataSet(side);
        }
        return viewPanel;
    }

    /**
     * Shows the data set chosen for a side in its view.
     */
    private void showDataSet(int side) {
        // Combo box events can arrive before getViewPanel has built the views.
        if (views == null) {
            return;
        }
        // With no selection the view gets an empty layer list and shows no data set.
        LayerList layers = new LayerList();
        String name = (String) dataSetBoxes[side].getSelectedItem();
        if (name != null) {
            layers.add(new DataSetLayer(name));
        }
        Message.print("ControlCenter", "Compare view " + side + " shows " + name);
        views[side].getViewport().setLayerList(layers);
        views[side].repaint();
    }

    /**
     * Nothing to do before a view renders.
     */
    public final void viewportPreRender(I_Viewport viewport) {
    }

    /**
     * Moves the other view to the area of the view just rendered.
     */
    public final void viewportPostRender(I_Viewport viewport) {
        // Only origin and scale decide whether the other view is out of step; orientation is
        // copied but never compared. The check also ends the back-and-forth. If the left view
        // renders at scale 4 while the right is at 2, the right view is moved and rendered, and
        // its own post-render finds the left already at 4, so nothing more happens.
        ViewDefinition done = viewport.getViewDefinition();
        for (ViewportComponent v : views) {
            ViewDefinition other = v.getViewport().getViewDefinition();
            if (v.getViewport() != viewport && (other.getOriginX() != done.getOriginX()
                    || other.getOriginY() != done.getOriginY() || other.getScale() != done.getScale())) {
                other.setPointSystemArea(done.getOriginX(), done.getOriginY(), done.getScale(), done.getOrientation());
                // invalidate and repaint make the moved view render again with its new area.
                v.getViewport().invalidate();
                v.repaint();
            }
        }
    }
}
