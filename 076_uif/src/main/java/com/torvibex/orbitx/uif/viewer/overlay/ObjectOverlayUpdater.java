/*
 * Keeps the set of datasets drawn on panoramas, held in a shared ObjectOverlay.RenderParameters,
 * in step with the dataset list, the data client and the object selection. The constructor
 * registers this object as a popup listener on the dataset list, a dataset listener on the
 * viewport's client and a listener on the selected-object list. Opening a dataset popup adds a
 * checkbox menu item and records which dataset it was opened on; toggling that item adds or
 * removes the dataset and re-renders. Closing or changing a visible dataset and changing the
 * selection also trigger a re-render, and a semicolon-joined name string lets the visible set be
 * saved and restored.
 */
package com.torvibex.orbitx.uif.viewer.overlay;

import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_DataSetListener;
import com.torvibex.orbitx.uif.application.UIFApplication;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.datasetlist.DataSetListItem;
import com.torvibex.orbitx.uif.selection.ObjectList;
import com.torvibex.orbitx.uif.selection.ObjectListListener;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.orbitx.uif.viewer.ViewerGroup;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.message.Message;

import java.awt.Component;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPopupMenu;

public final class ObjectOverlayUpdater implements I_DataSetListener, DataSetList.DataSetPopupListener, ObjectListListener, ToolAction.Listener
{
    private ObjectOverlay.RenderParameters renderParameters;
    private ViewerGroup viewerGroup;
    private UIFDesktop desktop;
    private UIFApplication application;

    /**
     * Created lazily in showingDataSetPopup unless setTextCheckBoxMenuItem created it first; its
     * label is what identifies the menu item inside a popup.
     */
    private ToolAction visibilityAction;
    private JCheckBoxMenuItem visibilityMenuItem;
    /**
     * Dataset item the most recent popup was opened on; actionPerformed applies the checkbox
     * toggle to it.
     */
    private DataSetListItem selectedDataSetItem;

    /**
     * Set while actionPerformed applies a checkbox toggle; setDataSetVisible does nothing while it
     * is true.
     */
    private boolean updating;


    public ObjectOverlayUpdater(
        ObjectOverlay.RenderParameters renderParameters,
        ViewerGroup viewerGroup,
        UIFDesktop desktop,
        UIFApplication application)
    {
        this.renderParameters = renderParameters;
        this.viewerGroup = viewerGroup;
        this.desktop = desktop;
        this.application = application;

        this.desktop.getDataSetList().addPopupListener(this);
        this.desktop.getViewport().getOrbitClient().addDataSetListener(this);
        this.desktop.getSelectedObjectList().addListener(this);
    }


    @Override
    public final void showingDataSetPopup(JPopupMenu popupMenu, DataSetListItem dataSetItem)
    {
                Message.print("ObjectOverlayUpdater", "Showing dataset popup menu");
        if ((visibilityMenuItem == null) && (visibilityAction == null))
        {
            visibilityAction = ToolAction.create("", "ext_panorama.dataset.overlay.show", "Display on Panoramas", "Show this dataset on the panorama images", this);
        }

        // Add the action if it doesn't already exist
        boolean exists = false;
        // A popup may already hold the checkbox from an earlier call, so matching on the label
        // text prevents adding a second copy. When a match is found, visibilityMenuItem keeps the
        // item added earlier.
        String actionLabel = visibilityAction.getLabel();
        for (int i = 0, n = popupMenu.getComponentCount(); i < n; ++i)
        {
            Component component = popupMenu.getComponent(i);
                        if ( component instanceof JCheckBoxMenuItem )
                        {
                                JCheckBoxMenuItem checkBoxMenuItem = (JCheckBoxMenuItem)component;
                                if ( checkBoxMenuItem.getText().equals(actionLabel) )
                                {
                                        exists = true;
                                        break;
                                }
            }
        }
        if (!exists)
        {
                        Message.print("ObjectOverlayUpdater", "Add visibility action");
            visibilityMenuItem = visibilityAction.addAsCheckBox(popupMenu, false);
        }

        // Get the dataset of the list item
        I_DataSet dataSet = dataSetItem.getDataSet();
        String dataSetName = dataSet.getDataSetName();

        // Update the menu item
        if (visibilityMenuItem != null)
        {
            // The checked state mirrors membership in renderParameters, and the item is disabled
            // for datasets ObjectOverlay reports it cannot draw.
            boolean visible = isDataSetVisible(dataSetName);
            visibilityMenuItem.setState(visible);

            boolean dataSetCanOverlay = ObjectOverlay.canOverlay(dataSet);
            visibilityMenuItem.setEnabled(dataSetCanOverlay);
        }

        // Remember the dataset that the popup was opened on
        selectedDataSetItem = dataSetItem;
    }


    /**
     * Only takes effect when called before the first popup, because an existing action is kept as
     * it is.
     */
    public final void setTextCheckBoxMenuItem(String label, String description){
            if ( visibilityAction == null ){
                visibilityAction = ToolAction.create("", "", label, description, this);
            }
    }

    @Override
    public final void actionPerformed(ToolAction action)
    {
        if (action == visibilityAction)
        {
                        if ( visibilityMenuItem != null )
                        {
                                // While set, setDataSetVisible returns at once, so any call into
                                // it made while the dataset list is updated below has no effect.
                                updating = true;

                                if ( selectedDataSetItem != null )
                                {
                                        // Get the dataset
                                        I_DataSet dataSet = selectedDataSetItem.getDataSet();

                                        // Process the check box item
                                        boolean visible = visibilityMenuItem.getState();
                                        // The item's state after the click decides: checked adds
                                        // the dataset, unchecked removes it by name.
                                        if (visible)
                                        {
                                                renderParameters.addDataSet(dataSet);
                                        }
                                        else
                                        {
                                                hideDataSet(dataSet.getDataSetName());
                                        }

                                        // Update the dataset value
                                        desktop.getDataSetList().setDataSetExtensions(application, dataSet.getDataSetName());

                                        // Update the map viewer
                                        viewerGroup.renderViewers(true);
                                        updating = false;
                                }
                        }
        }
    }


    @Override
    public final void openedDataSet(I_DataSet dataSet)
    {
    }


    @Override
    public final void closingDataSet(I_DataSet dataSet)
    {
        // Check if the dataset is visible
        String dataSetName = dataSet.getDataSetName();
        // Only a dataset that is currently drawn needs removing and a re-render; others are
        // ignored.
        if (isDataSetVisible(dataSetName))
        {
            // Remove the dataset from the draw list
            hideDataSet(dataSetName);

            // Refresh the object overlay
            viewerGroup.renderViewers(true);
        }
    }


    @Override
    public final void closedDataSet(String dataSetName)
    {
            // Nothing to be done here
    }


    @Override
    public final void copiedDataSet(I_DataSet from, I_DataSet to)
    {
    }


    @Override
    public final void changedDataSet(I_DataSet dataSet)
    {
        // Check that the dataset is visible
        String dataSetName = dataSet.getDataSetName();
                Message.print("ObjectOverlayUpdater", "Changed dataset '" + dataSetName + "'");
        // Changes to datasets not drawn on panoramas cause no overlay update or re-render.
        if (isDataSetVisible(dataSetName))
        {
            // Update the dataset in all panoramas
            ObjectOverlay.changedDataSet(viewerGroup, dataSet);

            // Refresh the object overlay
            viewerGroup.renderViewers(true);
                        Message.print("ObjectOverlayUpdater", "Refreshed panorama object overlay");
        }
    }


    /**
     * Any selection change re-renders the viewers unconditionally.
     */
    @Override
    public final void changedObjects(ObjectList selection)
    {
        viewerGroup.renderViewers(true);
    }


    @Override
    public final void changedActiveObject(ObjectList selection)
    {
    }


    /**
     * Linear scan comparing exact names against the datasets currently drawn.
     */
    public final boolean isDataSetVisible(String name)
    {
        for (I_DataSet dataSet: renderParameters.getDataSets())
        {
            String dataSetName = dataSet.getDataSetName();
            if (dataSetName.equals(name))
            {
                return true;
            }
        }
        return false;
    }


    /**
     * Removes only the first dataset with this name and stops iterating right after the removal.
     */
    private void hideDataSet(String name)
    {
        for (I_DataSet dataSet: renderParameters.getDataSets())
        {
            String dataSetName = dataSet.getDataSetName();
            if (dataSetName.equals(name))
            {
                renderParameters.removeDataSet(dataSet);
                break;
            }
        }
    }


    /**
     * Entry point for callers outside the popup, ignored while actionPerformed runs. When showing,
     * a name the client cannot find returns without re-rendering.
     */
    public final void setDataSetVisible(String dataSetName, boolean visible)
    {
        if (updating) return;

                Message.print("ObjectOverlayUpdater", "Visible? " +visible);
        if (visible)
        {
            I_DataSet dataSet = desktop.getViewport().getOrbitClient().findDataSet(dataSetName);
            if (dataSet == null) return;
            renderParameters.addDataSet(dataSet);
        }
        else
        {
            hideDataSet(dataSetName);
        }

        // Update map viewer
        viewerGroup.renderViewers(true);
    }


    /**
     * Joins the drawn dataset names with ";", e.g. roads and poles give "roads;poles". Returns
     * null when nothing is drawn. setDataSetsVisibleExtension reads this format back.
     */
    public final String getDataSetsVisibleExtension()
    {
        String value = null;
         if ( renderParameters.getDataSets().size() == 0 ) return null;

            for ( int i=0; i < renderParameters.getDataSets().size(); i++)
            {
               I_DataSet I_DataSet = renderParameters.getDataSets().get(i);
               String name =  I_DataSet.getDataSetName();
            if (i==0 )
                    value = name;
           else
               value = value + ";" + name;
            }
        return value;
    }


    /**
     * Adds each named dataset the client can find, without re-rendering, and input that is empty
     * after trimming does nothing. The loop returns at the first name the client cannot find, so
     * "a;missing;b" adds only a.
     */
    public final void setDataSetsVisibleExtension(String value)
    {
      value = value.trim();
    if (  value.length() == 0 ) return;

        String[] dataSetsNames = value.split(";");
        for (int i = 0; i < dataSetsNames.length; i++)
        {
                String dataSetName = dataSetsNames[i];
                I_DataSet dataSet = desktop.getViewport().getOrbitClient().findDataSet(dataSetName);
                if ( dataSet == null ) return;
                        renderParameters.addDataSet(dataSet);

       }
    }
}
