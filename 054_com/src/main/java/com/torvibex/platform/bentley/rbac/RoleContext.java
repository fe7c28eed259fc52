/*
 * Wraps one role-context JSON instance and exposes its id and permissions. listPermissions
 * rebuilds its list from "relationshipInstances" on every call, and hasPermission scans that fresh
 * list, so both always reflect the wrapped DataKey.
 */
package com.torvibex.platform.bentley.rbac;

import com.torvibex.tool.Strings;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.datakey.JSON;

import java.util.ArrayList;
import java.util.List;

public class RoleContext {

    /**
     * Role context instance
     */
    private DataKey context;

    /**
     * Initialize RoleContext
     */
    public RoleContext(DataKey context) {
        this.context = context;
    }

    /**
     * Get role context id
     */
    public String getId() {
        // The id is null when the instance has no "instanceId".
        return context.getChildValue("instanceId", null);
    }

    /**
     * List the permissions of this context.
     */
    public List<RoleContextPermission> listPermissions() {
        List<RoleContextPermission> result = new ArrayList<>();
        // Each relationship contributes its "relatedInstance" child as one permission.
        for (DataKey relationshipInstanceKey : JSON.getArrayValue(context, "relationshipInstances")) {
            DataKey relatedInstanceKey;
            RoleContextPermission permission = new RoleContextPermission(
                    relatedInstanceKey = relationshipInstanceKey.getChild("relatedInstance"));
            result.add(permission);
        }
        return result;
    }

    /**
     * Check if the client has a permission
     */
    public boolean hasPermission(String permissionId) {
        for (RoleContextPermission permission : listPermissions()) {
            // Returns on the first matching id; an empty permission list yields false.
            if (Strings.equals(permissionId, permission.getId())) {
                return true;
            }
        }
        return false;
    }

}
