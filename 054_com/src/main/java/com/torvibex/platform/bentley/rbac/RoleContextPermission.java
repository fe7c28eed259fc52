/*
 * Wraps one permission instance, reading its id from "instanceId" and its name from the nested
 * "properties" object.
 */
package com.torvibex.platform.bentley.rbac;

import com.torvibex.tool.datakey.DataKey;

public class RoleContextPermission {

    /**
     * Permission
     */
    private DataKey instance;

    /**
     * Initialize RoleContextPermission
     */
    public RoleContextPermission(DataKey instance) {
        this.instance = instance;
    }

    /**
     * Get permission id
     */
    public String getId() {
        return instance.getChildValue("instanceId", null);
    }

    /**
     * Get permission name
     */
    public String getName() {
        DataKey properties;
        // The name comes from "Name" inside "properties" and is null when "Name" is missing.
        return (properties = instance.getChild("properties")).getChildValue("Name", null);
    }

}
