package com.torvibex.orbitx.uif.objectinspector.function;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.uif.mapping.MappingManager;
import com.torvibex.orbitx.uif.objectinspector.ObjectController;
import com.torvibex.orbitx.uif.objectinspector.ObjectViewer;
import com.torvibex.orbitx.uif.objectinspector.attribute.AttributeComponent;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JPopupMenu;

/**
 * Function that opens the mapping images matching the selected attribute
 * of the selected object.
 *
 */
public class OpenMappingImageFunction extends AbstractFunction implements ToolAction.Listener {

    /** Function name. */
    private String name = "OpenMappingImageFunction";
    /** The function group. */
    private EditACFunctionGroup group;
    /** The action. */
    private ToolAction action;
    /** The button used for this action. */
    private JButton button;

    /**
     * Create the function.
     * @param group The function group.
     */
    public OpenMappingImageFunction(EditACFunctionGroup group) {
        this.group = group;
        action = ToolActionFactory.create("uif_attribute_editor_open_mapping_image", "uif.attribute.editor.open_mapping_image",
                null, Settings.getLanguage("uif_attribute_editor_open_mapping_image.tooltip", "Open Mapping image from Primary Mapping extension"),
                "mmpano_view_fromstreet.png", this);
        button = action.createButton(false, true, true);
        // Zero margins leave no padding around the icon.
        button.setMargin(new Insets(0, 0, 0, 0));
    }

    /**
     * Returns the button which is associated with the function.
     * @return Button which is associated with the function or null.
     */
    public JButton getButton() {
        return button;
    }

    /**
     * Returns the action which is associated with the function.
     *
     * @return Action.
     */
    public ToolAction getAction() {
        return action;
    }


    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDisplayName() {
        return getName();
    }

    @Override
    public Image getDisplayIcon() {
        return getDisplayIcon(action);
    }

    /**
     * Set the name of the action.
     * @param name The new name of the action.
     */
    public void setName(String name) {
        // Changes what getName and getDisplayName return.
        this.name = name;
    }

    @Override
    public ViewportFunctionGroup getGroup() {
        return group;
    }

    public boolean isSelectFunction() {
        return false;
    }

    public boolean isEditFunction() {
        return false;
    }

    @Override
    public void setEnabled(boolean enabled) {
        action.setEnabled(enabled);
    }

    @Override
    public Cursor getActiveCursor() {
        return new Cursor(Cursor.DEFAULT_CURSOR);
    }

    @Override
    public void deactivate() {
        // Nothing to do
    }

    public boolean addToContextMenu(JPopupMenu jPopupMenu) {
        return false;
    }

    @Override
    public void activate() {
        // Activating runs the action at once; there is no mode to leave, so deactivate has nothing
        // to undo.
        actionPerformed(action);
    }

    public void actionPerformed(ToolAction action) {
        if (action == this.action) {
            try {
                // Get the AttributeComponent from the ObjectViewer
                ObjectViewer objectViewer = group.getObjectViewer();
                AttributeComponent table = objectViewer.getAttributeComponent();

                // Get the current object informations
                ObjectController objectController = objectViewer.getInspector().getObjectController();
                I_DataSet dataSet = objectController.getSelectedDataSet();
                ModelDefinition model = objectController.getSelectedModel();
                AttributeSetDefinition asd = table.getSelectedAttrSetDefinition();
                SpatialInformationObject object = objectController.getSelectedObject();

                // Get the selected value in the AttributeComponent
                String[] values = null;
                AttributeDefinition selAD = table.getAttrComponentModel().getSelectedAttribute();
                // With a selected attribute definition, getSearchValues receives null for the
                // attribute sets. When the attribute is looked up by name, it receives the
                // object's sets for this data set, model and set definition.
                if (selAD != null) {
                    // Get every value, which might be enlisted in the table to
                    // search for, near the object
                    values = MappingManager.getSearchValues(object, model, asd, selAD, null);
                } else {
                    // Otherwise look the attribute up by its selected name
                    String selAttrName = table.getAttrComponentModel().getSelectedAttributeName();
                    if (selAttrName != null) {
                        selAD = asd.find(selAttrName);
                        if (selAD != null) {
                            values = MappingManager.getSearchValues(object, model, asd, selAD,
                                    object.getAttributeSets(objectController.getSelectedDataSet(), model, asd));
                        }
                    }
                }
                // With no search values, no mapping images are opened and no message is shown.
                if (values == null || values.length == 0) {
                    // Nothing to do
                    return;
                }
                // Get the coordinate on where to focus the mapping extension to
                CRSCoordinate focus = MappingManager.getFocusCoordinate(dataSet, object);

                MappingManager mappingManager = group.getDesktop().getMappingManager();
                mappingManager.openPhotosBySearchValues(values, focus);
            } catch (Exception e) {
                // Every failure in this action is logged and the action just returns.
                Message.printError("OpenMappingImageFunction", e, "Error while opening mapping images");
            }
        }
    }
}
