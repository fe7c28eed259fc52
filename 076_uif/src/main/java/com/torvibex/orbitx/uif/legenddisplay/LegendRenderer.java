package com.torvibex.orbitx.uif.legenddisplay;

import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.legend.LegendSetup;
import com.torvibex.orbit.core.legend.display.DisplayComponent;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbitx.uif.datasetlist.DataSetItem;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.datasetlist.DataSetListItem;
import com.torvibex.orbitx.uif.datasetlist.ModelItem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.ui.OrbitColor;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;

/**
 * Renderer used to display the legend of the items of a DataSetList.
 */
public class LegendRenderer implements DataSetList.ItemRenderer {
    /** Client used to get the data **/
    private I_OrbitClient client;
    /** Visibility mode of the items **/
    private VisibilityMode visibilityMode;
    /** Show the DataSet legend **/
    private boolean showDataSets;
    /** Show the Models legend **/
    private boolean showModels;

    /**
     * Creates a new renderer for the legend.
     * @param client Client used to get the data
     * @param showDataSets Show the DataSet legend
     * @param showModels Show the Models legend
     */
    public LegendRenderer(I_OrbitClient client,
                          boolean showDataSets,
                          boolean showModels) {
        this.client = client;
        this.showDataSets = showDataSets;
        this.showModels = showModels;
        this.visibilityMode =VisibilityMode.DEFAULT;
    }

    /**
     * Tests if the specified item should be displayed in this panel.
     * @param list DataSetList used.
     * @param item Item to test.
     * @return True if the specified item can be displayed by this renderer.
     */
    @Override
    public boolean isVisible(DataSetList list, DataSetListItem item) {
        // An item shows only if its kind is enabled and it passes the current visibility mode.
        if (item instanceof DataSetItem) {
            return (showDataSets && isItemVisible(item));
        }
        else if (item instanceof ModelItem) {
            return (showModels && isItemVisible(item));
        }
        else {
            return false;
        }
    }

    /**
     * Returns true if the specified item is visible for the current visibility
     * mode.
     * @param item Item to test.
     * @return True if this item is visible.
     */
    private boolean isItemVisible(DataSetListItem item) {
        // DEFAULT follows the item's legend flag, VISIBLE follows the item's own visibility, ALL
        // shows everything. Any other mode, including null, hides the item.
        if (visibilityMode == VisibilityMode.DEFAULT) {
            return item.isLegendDisplayVisible();
        }
        else if (visibilityMode == VisibilityMode.VISIBLE) {
            return item.isVisible();
        }
        else if (visibilityMode == VisibilityMode.ALL) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Returns the size of the displayable in this renderer.
     * @param list DataSetList used.
     * @param item Item to display.
     * @return Size of the item displayable in this renderer.
     */
    @Override
    public int[] getSize(DataSetList list, DataSetListItem item) {
        // Items of other types, or of a disabled kind, get 0x0, matching render, which draws
        // nothing for them.
        if (item instanceof DataSetItem && showDataSets) {
            // The cast selects the DataSetItem overload below.
            return getSize(list, (DataSetItem)item);
        }
        else if (item instanceof ModelItem && showModels) {
            return getSize(list, (ModelItem)item);
        }
        else {
            return new int[] { 0, 0 };
        }
    }

    /**
     * Use the specified graphics to render the specified item visually.
     * @param list DataSetList used.
     * @param item Item to display.
     * @param g Graphics2D used to render the item.
     */
    @Override
    public void render(DataSetList list, DataSetListItem item, Graphics2D g) {
        if (item instanceof DataSetItem && showDataSets) {
            render(list, (DataSetItem)item, g);
        }
        else if (item instanceof ModelItem && showModels) {
            render(list, (ModelItem)item, g);
        }
    }

    /**
     * Gets the visibility mode of this renderer.
     * @return Visibility mode of this renderer.
     */
    @Override
    public VisibilityMode getVisibilityMode() {
        return visibilityMode;
    }

    /**
     * Sets the visibility mode of this renderer.
     * @param visibilityMode Visibility mode of this renderer.
     */
    @Override
    public void setVisibilityMode(VisibilityMode visibilityMode) {
        this.visibilityMode = visibilityMode;
    }

    /**
     * Builds one component per legend setup, in legend order. Setups whose model definition is
     * null are skipped. A dataset without a legend gives an empty array.
     */
    public static DisplayComponent[] getDisplayComponents(I_DataSet dataSet)
    throws Exception {
        ArrayList<DisplayComponent> components = new ArrayList<DisplayComponent>();
        Legend legend = dataSet.getLegend();
        if (legend == null) {
            return new DisplayComponent[0];
        }
        for (int i=0; i<legend.size(); i++) {
            LegendSetup setup = legend.get(i);
            ModelDefinition definition = dataSet.getModelDefinition(setup.getModelId());
            if (definition != null) {
                components.add(new DisplayComponent(definition, legend, setup));
            }
        }
        return components.toArray(new DisplayComponent[0]);
    }

    /**
     * Returns at most one component, for the setup of modelId only. The result is empty when there
     * is no legend or no setup for that model.
     */
    public static DisplayComponent[] getDisplayComponents(I_DataSet dataSet, long modelId)
    throws Exception {
        ArrayList<DisplayComponent> components = new ArrayList<DisplayComponent>();
        Legend legend = dataSet.getLegend();
        if (legend == null) {
            return new DisplayComponent[0];
        }
        LegendSetup setup = legend.getForModel(modelId);
        if (setup == null) {
            return new DisplayComponent[0];
        }
        components.add(new DisplayComponent(dataSet.getModelDefinition(modelId), legend, setup));
        return components.toArray(new DisplayComponent[0]);
    }

    /**
     * Returns the necessary size required to display the specified item.
     * @param item Item.
     * @return Size of the item.
     */
    public int[] getSize(DataSetList list, DataSetItem item) {
        try {
            DisplayComponent[] components = getDisplayComponents(item.getDataSet());
            double[] size = DisplayComponent.getSize(components);
            // Sizes are truncated toward zero, e.g. 12.7 x 30.2 becomes 12 x 30.
            return new int[] { (int)size[0], (int)size[1] };
        }
        catch (Exception ex) {
            // Errors are logged and a 0x0 size returned, so one failing item does not stop sizing
            // of the list.
            Message.printError("LegendRenderer",ex,"Error while getting display components");
            return new int[] { 0, 0 };
        }
    }

    /**
     * Returns the necessary size required to display the specified item.
     * @param item Item.
     * @return Size of the item.
     */
    public int[] getSize(DataSetList list, ModelItem item) {
        try {
            // The model's legend lives in the legend of its parent dataset.
            DisplayComponent[] components = getDisplayComponents(item.getParentItem().getDataSet(), item.getModel().getId());
            double[] size = DisplayComponent.getSize(components);
            return new int[] { (int)size[0], (int)size[1] };
        }
        catch (Exception ex) {
            Message.printError("LegendRenderer",ex,"Error while getting display components");
            return new int[] { 0, 0 };
        }
    }

    /**
     * Renders the specified item.
     * @param item Item to render.
     * @param target Target graphics.
     */
    public void render(DataSetList list, DataSetItem item, Graphics2D target) {
        try {
            DisplayComponent[] components = getDisplayComponents(item.getDataSet());
            ViewGraphics graphics = new ViewGraphics(target);
            // All components are rendered with this one location object, starting at the target
            // origin.
            Point2D.Double location = new Point2D.Double(0.0,0.0);
            for (int i=0; i<components.length; i++) {
                // Legends here are always drawn in black.
                components[i].render(graphics, location, OrbitColor.BLACK);
            }
        }
        catch (Exception ex) {
            // Components already drawn before the failure stay on the target.
            Message.printError("LegendRenderer",ex,"Error while getting display components");
            return;
        }
    }

    /**
     * Renders the specified item.
     * @param item Item to render.
     * @param target Target graphics.
     */
    public void render(DataSetList list, ModelItem item, Graphics2D target) {
        try {
            DisplayComponent[] components = getDisplayComponents(item.getParentItem().getDataSet(), item.getModel().getId());
            ViewGraphics graphics = new ViewGraphics(target);
            Point2D.Double location = new Point2D.Double(0.0,0.0);
            for (int i=0; i<components.length; i++) {
                components[i].render(graphics, location, OrbitColor.BLACK);
            }
        }
        catch (Exception ex) {
            Message.printError("LegendRenderer",ex,"Error while getting display components");
            return;
        }
    }

}
