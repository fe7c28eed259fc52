package com.torvibex.orbitx.uif.viewer.viewing;

import com.torvibex.orbit.core.render.layer.DataSetLayer;
import com.torvibex.orbit.core.render.layer.Layer;
import com.torvibex.orbit.core.render.layer.ModelLayer;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbitx.pointcloud.datatype.render.PointCloudStyle;
import com.torvibex.orbitx.pointcloud.model.PointCloudSelectionParameters;
import com.torvibex.orbitx.uif.datasetlist.DataSetItem;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.datasetlist.ModelItem;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.tool.Colors;
import com.torvibex.tool.message.Message;

import java.awt.Color;
import java.io.File;

/**
 * Manage the visualization of a selection inside a point cloud
 *
 */

public class ViewingPointCloudSelection implements DataSetList.LayerListener {

    private UIFDesktop desktop;
    private String dataSetName;
    private String selectionFile;
    private String highlightName;
    private String outsideName;
    private Color highlightColor;
    private Color secondaryColor;

    /**
     * Constructor
     *
     * @param desktop Desktop whose data set list is listened to
     */
    public ViewingPointCloudSelection(UIFDesktop desktop) {
        // Registering here means model layers added later for dataSetName get the selection
        // styling in addedModelLayer.
        this.desktop = desktop;
        this.desktop.getDataSetList().addLayerListener(this);
    }

    /**
     * Render all views
     */
    private void renderViews() {
        ViewingManager viewingManager = desktop.getViewingManager();
        viewingManager.renderAllViews();
    }

    /**
     * Change the parameters applied to the styling of points inside and outside the selection
     *
     * @param highlightName Style name of the selected points
     * @param outsideName   Style name of the points outside the selection
     * @param customColor   Color of the selected points
     * @param outsideColor  Color of the points outside the selection
     */
    public void setSelectionParameters(String highlightName, String outsideName, Color customColor, Color outsideColor) {
        // Only stores the values; nothing is refreshed until setPointCloudVisualization or the
        // next matching model layer. Null values fall back to the defaults in
        // buildSelectionParameters.
        this.highlightName = highlightName;
        this.outsideName = outsideName;
        this.highlightColor = customColor;
        this.secondaryColor = outsideColor;
    }

    /**
     * Defaults when unset: "SelectHighlight", "OutsideNormal" and a yellow highlight. The outside
     * color stays null when no secondary color is set.
     */
    private PointCloudSelectionParameters buildSelectionParameters() {
        String xHighlightName = "SelectHighlight";
        if (highlightName != null) {
            xHighlightName = highlightName;
        }
        String xOutsideName = "OutsideNormal";
        if (outsideName != null) {
            xOutsideName = outsideName;
        }
        String xHighlightColor = Colors.toString(Color.YELLOW);
        if (highlightColor != null) {
            xHighlightColor = Colors.toString(highlightColor);
        }
        String xOutsideColor = null;
        if (secondaryColor != null) {
            xOutsideColor = Colors.toString(secondaryColor);
        }
        return new PointCloudSelectionParameters( selectionFile, xHighlightName, xOutsideName, xHighlightColor, xOutsideColor );
    }

    /**
     * Set the stylization of selecting points and the layer on which to visualize this selection
     *
     * @param dataSetName   Name of the data set showing the selection
     * @param selectionFile File holding the selection
     */
    public void setPointCloudVisualization(String dataSetName, String selectionFile) {
        // Both arguments are required. A null for either leaves the stored state and the views
        // untouched.
        if (dataSetName==null) {
            return;
        }
        if (selectionFile==null) {
            return;
        }
        Message.print("ViewingPointCloudSelection", "Set point cloud selection visualization");
        this.dataSetName = dataSetName;
        this.selectionFile = selectionFile;

        if (this.selectionFile!=null) {
            File file = new File(selectionFile);
            // A missing file clears the parameters in the mapping manager but keeps the fields.
            // addedModelLayer checks the file again and drops it there.
            if (file.exists()) {
                // refresh the drawing of this selection
                desktop.getMappingManager().refreshPointCloudSelectionParameters( buildSelectionParameters() );
            } else {
                desktop.getMappingManager().refreshPointCloudSelectionParameters( null );
            }
        } else {
            desktop.getMappingManager().refreshPointCloudSelectionParameters( null );
        }
        renderViews();
    }

    /**
     * Clear the stylization of the selection
     */
    public void clearPointCloudVisualization() {
        // Without a selection nothing is done. dataSetName is kept, so the next model layer of
        // that data set has its selection modifiers removed and the name is then forgotten.
        if (selectionFile==null) {
            return;
        }
        Message.print( "ViewingPointCloudSelection", "Clear point cloud selection visualization" );
        selectionFile = null;
        highlightName = null;
        outsideName = null;
        highlightColor = null;
        secondaryColor = null;
        desktop.getMappingManager().refreshPointCloudSelectionParameters( null );
        renderViews();
    }

    /**
     * Get the stylized point cloud selection
     *
     * @return the selection file, or null if none is set
     */
    public String getPointCloudSelectionFile() {
        return selectionFile;
    }


    @Override
    public void addedDataSetLayer(DataSetList dataSetList, DataSetItem dataSetItem, DataSetLayer dataSetLayer) {
    }

    @Override
    public void addedModelLayer(DataSetList dataSetList, ModelItem modelItem, ModelLayer modelLayer) {
        // Only model layers of the data set named in setPointCloudVisualization are styled. The
        // name must match exactly.
        if (dataSetName == null) {
            return;
        }
        if (modelItem == null) {
            return;
        }
        String x_DataSetName = modelItem.getDataSetName();
        if (x_DataSetName == null) {
            return;
        }
        if (!x_DataSetName.equals(dataSetName)) {
            return;
        }

        // set the style
        ModifierSet modifierSet = modelLayer.getModifierSet();
        // A layer without a modifier set gets a new one attached before modifiers are added or
        // removed.
        if (modifierSet == null) {
            modifierSet = new ModifierSet();
            modelLayer.setModifierSet(modifierSet);
        }
        // The "PointCloud." prefix is the same one used when adding modifiers, so removal targets
        // the same entries. The data set is forgotten afterward, so later layers are skipped.
        if (selectionFile == null) {
            // no selection set on this point cloud
            PointCloudStyle.removeSelectionModifiers( modifierSet, "PointCloud." );
            dataSetName = null;
            return;
        }

        File file = new File(selectionFile);
        // A deleted selection file also clears selectionFile, so later calls see no selection.
        if (file.exists() == false) {
            // selection no more exists
            PointCloudStyle.removeSelectionModifiers( modifierSet, "PointCloud." );
            dataSetName = null;
            selectionFile = null;
            return;
        }

        PointCloudSelectionParameters parameters = buildSelectionParameters();
        PointCloudStyle.addSelectionModifiers( parameters, modifierSet, "PointCloud." );
    }

    @Override
    public void addedLayer(DataSetList dataSetList, DataSetItem dataSetItem, Layer layer) {
    }

    @Override
    public void addedLayer(DataSetList dataSetList, ModelItem modelItem, Layer layer) {
    }

    @Override
    public void checkClassificationItems(DataSetList dataSetList, ModelLayer modelLayer, DataSetItem dataSetItem) {
        // A null layer, item or invisible-class array skips the update. Otherwise the whole array
        // is applied under the same "PointCloud." prefix as the selection modifiers.
        if (modelLayer == null) {
            return;
        }
        if (dataSetItem == null) {
            return;
        }
        boolean[] invisibleClasses = dataSetItem.getInvisibleClasses();
        if (invisibleClasses==null) {
            return;
        }
        // we define a modifier that includes the list of invisible classes
        ModifierSet modifierSet = modelLayer.getModifierSet();
        if (modifierSet== null) {
            modifierSet = new ModifierSet();
            modelLayer.setModifierSet( modifierSet );
        }

        PointCloudStyle.setInvisibleClassesModifier( invisibleClasses, modifierSet, "PointCloud." );
    }

}
