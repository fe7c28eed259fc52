/*
 * Reads and writes rows of a nodes table through one private database connection opened per
 * cluster name, and maps each row to a ClusterNode. Every query or statement runs inside the
 * connection's static-connection lock, so callers on several threads take turns on the one
 * connection. parseNodes resolves selectors such as "cluster:x" or "node:y" by building on
 * getNodes and findNode. Every method except close dereferences the connection field, so no other
 * method may be called after close.
 */
package com.torvibex.mapping3d.cluster;

import com.torvibex.tool.connection.ConnectionManager;
import com.torvibex.tool.connection.DatabaseConnection;
import com.torvibex.tool.message.Message;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;

public final class ClusterDatabase{
    
    public static final String CLUSTER_PORTAL = "portal";
    public static final String CLUSTER_VIEW = "view";
    public static final String CLUSTER_UPLOAD = "upload";
    public static final String CLUSTER_PROCESS = "process";
    public static final String CLUSTER_MONITOR = "monitor";

    private DatabaseConnection connection = null;
    
    /**
     * Builds the domain as "3dmapping-<cluster>-control", so "prod" gives
     * "3dmapping-prod-control"; a null result from openPrivate fails construction rather than
     * leaving an object without a connection.
     */
    public ClusterDatabase(String clusterName) throws Exception{
        String domain = "3dmapping";
        domain += "-" + clusterName;
        domain += "-control";
        
        Message.print("ClusterDatabase","Connecting to cluster database '"+domain+"'");

        this.connection = ConnectionManager.openPrivate(domain);        
        if(this.connection==null) throw new RuntimeException("ClusterDatabase : Could not connection to the cluster database");
        this.connection.setStaticConnection();
    }

    /**
     * Can be called more than once, because clearing the field turns a second call into an
     * immediate return.
     */
    public final void close(){
        if(this.connection==null) return;
        this.connection.close();
        this.connection = null;
    }

    /**
     * Escapes single quotes for use inside an SQL string literal; null stays null.
     */
    private static String escape(String value){
        return value==null ? null : value.replace("'","''");
    }

    /**
     * Scans the list in order and returns the first node whose name matches exactly and
     * case-sensitively, or null when none does; every node in the list must have a non-null name.
     */
    public static ClusterNode findNode(ArrayList<ClusterNode> nodes, String nodeName){
        for(ClusterNode i : nodes){
            if(i.name.equals(nodeName)) return i;
        }
        return null;
    }

    public final ArrayList<String> getClusterNames() throws Exception{
        ArrayList<String> list = new ArrayList<String>();
        // The lock is held while iterating and closing the result set, so no other caller uses the
        // shared connection mid-read; sorting happens on the local list after the lock is
        // released.
        synchronized(this.connection.getStaticConnectionLock()){
            ResultSet results = this.connection.executeQuery("SELECT DISTINCT cluster_name FROM nodes");
            while(results.next()) list.add(results.getString(1));
            this.connection.closeQuery(results,true);
        }
        Collections.sort(list);
        return list;
    }

    /**
     * A null cluster name drops the WHERE clause and returns the nodes of all clusters, ordered by
     * name; the column order in the SELECT must match the getString indices below.
     */
    public final ArrayList<ClusterNode> getNodes(String clusterName) throws Exception{
        ArrayList<ClusterNode> list = new ArrayList<ClusterNode>();

        synchronized(this.connection.getStaticConnectionLock()){
            String sql = "SELECT name,ip_address,dns_name,creation_date,node_type,cluster_name,state,location FROM nodes";
            if(clusterName!=null) sql += " WHERE cluster_name='" + escape(clusterName) + "'";
            sql += " ORDER BY name";

            ResultSet results = this.connection.executeQuery(sql);
            while(results.next()){
                ClusterNode node = new ClusterNode();
                node.name = results.getString(1);
                node.ipAddress = results.getString(2);
                node.dnsName = results.getString(3);
                node.creationDate = results.getString(4);
                node.type = results.getString(5);
                node.clusterName = results.getString(6);
                node.state = results.getString(7);
                node.location = results.getString(8);
                list.add(node);
            }
            this.connection.closeQuery(results,true);
        }
        return list;
    }

    /**
     * Location is always filtered on and cluster name only when non-null; location is not selected
     * from the table, so every returned node takes the location argument instead.
     */
    public final ArrayList<ClusterNode> getLocationNodes(String location, String clusterName) throws Exception{
        ArrayList<ClusterNode> list = new ArrayList<ClusterNode>();

        synchronized(this.connection.getStaticConnectionLock()){
            String sql = "SELECT name,ip_address,dns_name,creation_date,node_type,cluster_name,state FROM nodes";
                   sql+= " WHERE location='" + escape(location) + "'";
            if(clusterName!=null) sql += " AND cluster_name='" + escape(clusterName) + "'";
            sql += " ORDER BY name";

            ResultSet results = this.connection.executeQuery(sql);
            while(results.next()){
                ClusterNode node = new ClusterNode();
                node.name = results.getString(1);
                node.ipAddress = results.getString(2);
                node.dnsName = results.getString(3);
                node.creationDate = results.getString(4);
                node.type = results.getString(5);
                node.clusterName = results.getString(6);
                node.state = results.getString(7);
                node.location = location;
                list.add(node);
            }
            this.connection.closeQuery(results,true);
        }
        return list;
    }

    /**
     * Every field is quoted, so a null field is stored as the text null rather than as SQL NULL;
     * the statement is built before the lock is taken, which keeps the locked section short.
     */
    public final void addNode(ClusterNode node) throws Exception{
        StringBuilder sql = new StringBuilder();
        sql.append("INSERT INTO nodes(name,ip_address,dns_name,creation_date,node_type,cluster_name,state,location) VALUES (");
        sql.append("'"+escape(node.name)+"'");
        sql.append(",'"+escape(node.ipAddress)+"'");
        sql.append(",'"+escape(node.dnsName)+"'");
        sql.append(",'"+escape(node.creationDate)+"'");
        sql.append(",'"+escape(node.type)+"'");
        sql.append(",'"+escape(node.clusterName)+"'");
        sql.append(",'"+escape(node.state)+"'");
        sql.append(",'"+escape(node.location)+"'");
        sql.append(")");

        synchronized(this.connection.getStaticConnectionLock()){
            this.connection.execute(sql.toString(),true);
        }
    }

    /**
     * nodeString must not be null, and an unmatched prefix gives an empty list; "cluster:prod"
     * returns getNodes("prod"), and "node:all" also passes the "node:" check, so it additionally
     * looks up a node named "all".
     */
    public final ArrayList<ClusterNode> parseNodes(String nodeString) throws Exception{
        ArrayList<ClusterNode> list = new ArrayList<ClusterNode>();

        if(nodeString.equals("node:all")){
            for(ClusterNode i : this.getNodes(null)){
                list.add(i);
            }
        }

        if(nodeString.startsWith("node:")){
            String nodeName = nodeString.substring(5);
            ClusterNode cn = findNode(this.getNodes(null),nodeName);
            if(cn!=null) list.add(cn);
        }

        if(nodeString.startsWith("cluster:")){
            for(ClusterNode i : this.getNodes(nodeString.substring(8))){
                list.add(i);
            }
        }

        return list;
    }

    
}
