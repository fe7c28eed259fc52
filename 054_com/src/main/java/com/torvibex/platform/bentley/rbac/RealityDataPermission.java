package com.torvibex.platform.bentley.rbac;

/**
 * Permission ids that can be granted on reality data.
 */
public class RealityDataPermission {

    /**
     * Use permission.
     */
    public static final String RDS_USE = "RDS_USE";

    /**
     * Manage permission.
     */
    public static final String RDS_MANAGE = "RDS_MANAGE";

    /**
     * Create permission.
     */
    public static final String RDS_CREATE = "RDS_CREATE";

    /**
     * Assign permission.
     */
    public static final String RDS_ASSIGN = "RDS_ASSIGN";

}
