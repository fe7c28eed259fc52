package com.torvibex.mapping3d.model.workspace;

import com.torvibex.mapping3d.model.resource.Resource;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.datakey.DataKey;

/**
 * Link between a resource and a workspace
 */
public class WorkspaceResource {

    /**
     * Identifier of the link
     */
    public Long id = null;

    /**
     * Link's workspace
     */
    public Workspace workspace = null;

    /**
     * Link's resource
     */
    public Resource resource = null;

    /**
     * Role of the resource in the workspace ("workspace" by default)
     */
    public String role = null;

    /**
     * Position of the resource in the workspace
     */
    public Integer order = null;

    /**
     * The workspace resource is converted in DataKey
     */
    public DataKey toDataKey(DataKey d){

        if(id!=null) {
            d.addChild(new DataKey("id", id.toString()));
        }
        if(workspace!=null) {
            // Writes the whole linked workspace, including its resource list, not just its id.
            d.addChild(workspace.toDataKey(new DataKey("workspace", null)));
        }
        if(resource!=null) {
            d.addChild(resource.toDataKey(new DataKey("resource", null)));
        }
        if(role!=null) {
            d.addChild(new DataKey("role", role));
        }
        if (order!=null) {
            d.addChild(new DataKey("order", order.toString()));
        }

        return d;
    }

    /**
     * The DataKey is converted in a workspace resource
     */
    public static WorkspaceResource fromDataKey(DataKey d){

        if(d==null){
            return null;
        }

        WorkspaceResource wr = new WorkspaceResource();

        wr.id = Numbers.parseLong(d.getChildValue("id", null));
        wr.workspace = Workspace.fromDataKey(d.getChild("workspace"));
        wr.resource = Resource.fromDataKey(d.getChild("resource"));
        // A missing role becomes "workspace", so a null role written out comes back as
        // "workspace".
        wr.role = d.getChildValue("role", "workspace");
        // Order stays null when the key is absent. When present, the text goes through
        // Numbers.parseInteger.
        wr.order = d.hasChild("order") ? Numbers.parseInteger(d.getChildValue("order", null)) :  null;

        return wr;
    }
}
