/*
 * Turns user commands from a reference tab into catalog extension calls and named application
 * actions. Each single-resource method builds a File from the resource's path. It then either
 * dispatches an application action or looks up and closes a dataset in the orbit client, and it
 * logs any exception instead of throwing it. The batch methods call the extension once per list
 * entry and then refresh the tab's resource table before rebuilding its overlay object list. Every
 * call reaches the extension through the tab's control center, and the tab is the only state kept.
 */
package com.torvibex.app.ext.catalog.tabs;

import com.torvibex.app.ext.catalog.CatalogExtension;
import com.torvibex.app.ext.catalog.control.CatalogResourceFilter;
import com.torvibex.app.ext.catalog.resources.model.ResourceData;
import com.torvibex.app.ext.publisher.declaration.ProjectDeclaration;
import com.torvibex.orbit.core.rendergl.util.GLUtils;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbitx.c3dtiles.util.MeshUtils;
import com.torvibex.tool.Strings;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import java.io.File;
import java.util.ArrayList;

public final class ReferenceActions {

    /** Tab to manage **/
    private ReferenceTab tab;

    /**
     * Constructs a new reference actions
     * @param tab Tab to manage
     */
    public ReferenceActions(final ReferenceTab tab) {
        // The tab is stored without a null check. A null tab fails only when catalogExtension is
        // first called, which the batch methods do outside any try block.
        this.tab = tab;
    }

    /**
     * Looks up the extension on each call rather than caching it.
     */
    private CatalogExtension catalogExtension() {
        return tab.getControlCenter().getExtension();
    }

    /**
     * Opens the {@link ResourceData} resource.
     * @param data Resource.
     */
    protected final void openResource(final ResourceData data) {
        if (data == null) {
            return;
        }
        try {
            // The resource path is made absolute before it becomes the single argument of the
            // "dropFile" action, so a relative path resolves against the working directory.
            File file = new File(data.getResourceFile());
            catalogExtension().getApplication().doAction("dropFile", new Object[]{file.getAbsolutePath()});
        } catch(Exception e) {
            Message.printError("ReferenceActions", e, "Error while open resource.");
        }
    }

    /**
     * Closes the {@link ResourceData} resource.
     * @param data Resource.
     */
    protected final void closeResource(final ResourceData data) {
        if (data == null) {
            return;
        }
        try {
            File file = new File(data.getResourceFile());
            // A missing file ends the call silently, with no dialog or log message.
            if (!file.exists()) {
                return;
            }
            I_OrbitClient orbitClient = catalogExtension().getOrbitClient();
            // The dataset name keeps the path as given by getPath, unlike openResource, which
            // passes the absolute path.
            String datasetName = file.getPath();
            // Mesh files other than .obj are looked up under the placeholder name that GLUtils
            // derives from the path, while .obj files and non-mesh files keep their own path.
            if (!Strings.endsWith(datasetName, ".obj") && MeshUtils.isMeshFile(datasetName)) {
                datasetName = GLUtils.getPlaceholderDataSetName(datasetName);
            }
            I_DataSet dataSet = orbitClient.findDataSet(datasetName);
            // closeDataSet is called only when findDataSet returns a dataset, so closing a
            // resource that was never opened does nothing.
            if (dataSet != null) {
                orbitClient.closeDataSet(datasetName);
            }
        } catch(Exception e) {
            Message.printError("ReferenceActions", e, "Error while close resource.");
        }
    }

    /**
     * Optimizes the {@link ResourceData} resource.
     * @param data Resource.
     */
    protected final void optimizeResource(final ResourceData data) {
        if (data == null) {
            return;
        }
        try {
            File file = new File(data.getResourceFile());
            if (!file.exists()) {
                return;
            }
            // A null type from the filter means the resource is not accepted for optimization, and
            // the user gets an error dialog instead of the action being dispatched.
            String type = CatalogResourceFilter.getTypeToOptimize(data);
            if (type != null) {
                catalogExtension().getApplication().doAction("optimizeResource", new Object[]{type, file.getAbsolutePath()});
            } else {
                // Dialog texts come from the language settings, with the English strings as
                // defaults when no key is found.
                String title = Settings.getLanguage("catalog.optimize.resource.dialog.title", "Optimize Resource");
                String message = Settings.getLanguage("catalog.optimize.resource.dialog.message", "Resource cannot be optimized.");
                // The dialog has a null parent, and the message comes before the title in the
                // argument order.
                MessageDialog.showErrorDialog(null, message, title);
            }
        } catch(Exception e) {
            Message.printError("ReferenceActions", e, "Error while optimize resource.");
        }
    }

    /**
     * Converts the {@link ResourceData} resource.
     * @param data Resource.
     */
    protected final void convertResource(final ResourceData data) {
        if (data == null) {
            return;
        }
        try {
            File file = new File(data.getResourceFile());
            if (!file.exists()) {
                return;
            }
            String type = CatalogResourceFilter.getTypeToConvert(data);
            if (type != null) {
                catalogExtension().getApplication().doAction("convertResource", new Object[]{type, file.getAbsolutePath()});
            } else {
                String title = Settings.getLanguage("catalog.convert.resource.dialog.title", "Convert Resource");
                String message = Settings.getLanguage("catalog.convert.resource.dialog.message", "Resource cannot be converted.");
                MessageDialog.showErrorDialog(null, message, title);
            }
        } catch(Exception e) {
            Message.printError("ReferenceActions", e, "Error while convert resource.");
        }
    }

    /**
     * Archives the {@link ResourceData} resources.
     * @param list List of resources.
     */
    protected final void archiveResources(final ArrayList<ResourceData> list) {
        // A null or empty list returns before anything is logged or refreshed.
        if (list == null || list.size() == 0) {
            return;
        }
        Message.print("ReferenceActions", "Archiving Resources : " + list.size());
        boolean selectedCheckbox = tab.isSelectedCheckBoxListArchive();
        Message.print("ReferenceActions", "Selected checkbox list archive : "+selectedCheckbox);
        // The archive flag is the inverse of the checkbox: when the archive list checkbox is
        // selected, false is passed for every resource.
        boolean archive = !selectedCheckbox;
        // The loop has no try block, so an exception on one resource stops the remaining ones and
        // skips the table and overlay refresh.
        for (int i = 0; i < list.size(); i++) {
            ResourceData data = list.get(i);
            ProjectDeclaration pd = data.getProjectDeclaration();
            String dirName = data.getResourceDirName();
            catalogExtension().updateArchiveResources(pd, archive, dirName);
        }
        // Archiving refreshes the table through the same after-updating path as updateResources.
        tab.setResourceTableAfterUpdating(list);
        tab.createOverlayObjectList();
    }

    /**
     * Removes the {@link ResourceData} resources.
     * @param list List of resources.
     */
    protected final void removeResources(final ArrayList<ResourceData> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        Message.print("ReferenceActions", "Removing Resources : " + list.size());
        for (int i = 0; i < list.size(); i++) {
            ResourceData data = list.get(i);
            catalogExtension().removeContentResources(data.getProjectDeclaration(),
                    data.getResourceDirName());
        }
        // Removal uses the after-removing table refresh, unlike archiving and updating.
        tab.setResourceTableAfterRemoving(list);
        tab.createOverlayObjectList();
    }

    /**
     * Updates the {@link ResourceData} resources.
     * @param list List of resources.
     */
    protected final void updateResources(final ArrayList<ResourceData> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        Message.print("ReferenceActions", "Updating Resources : " + list.size());
        for (int i = 0; i < list.size(); i++) {
            ResourceData data = list.get(i);
            catalogExtension().updateContentResources(data.getProjectDeclaration(),
                         data.getResourceDirName());
        }
        // The table is refreshed with the same list that was passed in, before the overlay list is
        // rebuilt.
        tab.setResourceTableAfterUpdating(list);
        tab.createOverlayObjectList();
    }

}
