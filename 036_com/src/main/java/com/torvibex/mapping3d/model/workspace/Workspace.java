package com.torvibex.mapping3d.model.workspace;

import com.torvibex.mapping3d.model.publication.Publication;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.datakey.JSON;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents a workspace
 */
public final class Workspace {

    /**
     * Identifier of the workspace
     */
    public Long id = null;

    /**
     * Publication of the workspace
     */
    public Publication publication = null;

    /**
     * Name of the workspace
     */
    public String name = null;

    /**
     * Configuration of the workspace
     */
    public String configuration = null;

    /**
     * List of the resources associated to this workspace
     */
    public List<WorkspaceResource> workspaceResources = null;

    /**
     * The workspace is no longer valid
     */
    public final void clear() {

        // The resource list is dropped, not emptied, so a list still held elsewhere keeps its
        // contents.
        id = null;
        publication = null;
        name = null;
        configuration = null;
        workspaceResources = null;

    }

    /**
     * Print
     */
    @Override
    public final String toString() {
        return "[Workspace=" + id + ",name='" + name  + "',]";
    }

    /**
     * The workspace is converted in DataKey
     */
    public final DataKey toDataKey(DataKey d) {

        if (id != null) {
            d.addChild(new DataKey("id", id.toString()));
        }
        if (name != null) {
            d.addChild(new DataKey("name", name));
        }
        if (configuration != null) {
            d.addChild(new DataKey("configuration", configuration));
        }
        if (publication != null) {
            // Only the publication id is written, as a nested "publication" key, not the whole
            // publication.
            DataKey dPublication = d.addChild(new DataKey("publication", ""));
            dPublication.addChild(new DataKey("id", publication.id.toString()));
        }
        ArrayList<DataKey> dWorkspaceResources = null;

        if (workspaceResources != null) {
            dWorkspaceResources = new ArrayList<DataKey>();
            for (WorkspaceResource r : workspaceResources) {
                // The resource is converted in the DataKey
                DataKey dResource = d.addChild(new DataKey("workspace_resource", ""));
                r.toDataKey(dResource);
                dWorkspaceResources.add(dResource);

            }
        }
        // Runs after the loop, under the same "workspace_resource" name that fromDataKey reads
        // back as an array.
        JSON.setArrayListValue(d, "workspace_resource", dWorkspaceResources);
        return d;
    }

    /**
     * The DataKey is converted in a workspace
     */
    public static Workspace fromDataKey(DataKey d) {

        // The workspace is null if the DataKey is null
        if (d == null) {
            return null;
        }
        // The workspace to return
        Workspace workspace = new Workspace();

        // The parameters of the workspace are given by the DataKey
        workspace.id = Numbers.parseLong(d.getChildValue("id", null));

        workspace.name = d.getChildValue("name", null);

        workspace.configuration = d.getChildValue("configuration", null);

        workspace.publication = Publication.fromDataKey(d.getChild("publication"));

        // The array form is read first. When it is absent the list stays null, not empty.
        DataKey[] K = JSON.getArrayValueLegacy(d, "workspace_resource");
        if (K != null) {
            // Non null children
            workspace.workspaceResources = new ArrayList<WorkspaceResource>();
            for (DataKey k : K) {
                workspace.workspaceResources.add(WorkspaceResource.fromDataKey(k));
            }
        }
        // Check for a single child "workspace_resource" instead of array
        if (workspace.workspaceResources == null) {
            // Fallback for a lone "workspace_resource" child, tried only when the array form gave
            // nothing. It yields a one-element list; with neither form the list stays null.
            DataKey k = d.getChild("workspace_resource");
            if (k != null) {
                workspace.workspaceResources = new ArrayList<WorkspaceResource>();
                workspace.workspaceResources.add(WorkspaceResource.fromDataKey(k));
            }
        }

        return workspace;

    }

    /**
     * An array of Workspace is initialized with DataKey's values
     * @param d Array of DataKey
     * @return Array of workspaces
     */
    public static Workspace[] fromDataKeyList(DataKey[] d){

        // The output has the same length and order as the input, and a null entry gives a null
        // workspace. The array itself must not be null.
        Workspace[] w = new Workspace[d.length];
        for(int n=0;n<d.length;n++) {
            w[n] = fromDataKey(d[n]);
        }
        return w;
    }
}
