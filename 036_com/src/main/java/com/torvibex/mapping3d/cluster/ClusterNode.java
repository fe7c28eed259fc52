/*
 * Holds one node row as public mutable fields, filled by ClusterDatabase from the nodes table or
 * from portal responses, plus the state values a node's state is compared against.
 */
package com.torvibex.mapping3d.cluster;

/**
 * @summary A node in the 3D-Mapping cluster
 */
public final class ClusterNode {

    public static final String STATE_ACTIVE   = "active";

    public static final String STATE_INACTIVE = "inactive";

    public static final String STATE_SLEEPING = "sleeping";

    public static final String STATE_DELETED  = "deleted";

    public String name = null;
    public String ipAddress = null;
    public String dnsName = null;
    public String creationDate = null;
    public String type = null;
    public String clusterName = null;
    public String state = null;
    public String location = null;

}
