package com.torvibex.mapping3d.cluster;

import com.torvibex.mapping3d.account.Login;
import com.torvibex.mapping3d.model.Mapping3D;
import com.torvibex.mapping3d.model.resource.Resource;
import com.torvibex.mapping3d.model.resource.StorageSpace;
import com.torvibex.mapping3d.model.user.User;
import com.torvibex.mapping3d.session.Session;
import com.torvibex.mapping3d.session.request.UnloadResourceRequest;
import com.torvibex.mapping3d.session.request.UnloadResourceResponse;
import com.torvibex.tool.Strings;
import com.torvibex.tool.XMLDocuments;
import com.torvibex.tool.http.HTTPDownloader;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MInteger;
import com.torvibex.tool.setting.Settings;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * @summary List information on the 3D-Mapping cluster
 */
public final class MappingCluster {

    /**
     * The class holds only static members and cannot be instantiated.
     */
    private MappingCluster(){

    }

    public static final String TAG_SECURE = "Secure";
    public static final String TAG_NODE_NAME = "NodeName";
    public static final String TAG_NODE_ADDRESS = "NodeAddress";
    public static final String TAG_NODE_PORT = "NodePort";
    
    public static final String TAG_ERROR = "Error";

    public static final int NODE_PORT = 443;

    private static String hostNodeName = null;
    
    /**
     * The node name is taken from the MAPPING_NODE_NAME environment variable, the
     * "3dmapping.host.node.name" setting, the COMPUTERNAME environment variable or the
     * local host name, in that order, and is cached after the first lookup.
     * @return The host node name
     */
    public static String getHostNodeName(){
        // After the first call the cached name is returned. The "unknown" fallback means the
        // method never returns null.
        if(hostNodeName==null){
            if(hostNodeName==null) hostNodeName = System.getenv("MAPPING_NODE_NAME");
            if(hostNodeName==null) hostNodeName = Settings.get("3dmapping.host.node.name");
            if(hostNodeName==null) hostNodeName = System.getenv("COMPUTERNAME");
            if(hostNodeName==null){
                try{hostNodeName = InetAddress.getLocalHost().getHostName();}
                catch(UnknownHostException e){}
            }                
            if(hostNodeName==null) hostNodeName = "unknown";
        }
        return hostNodeName;
    }

    /**
     * Indices of the dash-separated parts of the host node name.
     */
    public static final int HOST_NAME_PART_COUNT = 6;
    public static final int HOST_NAME_PREFIX = 0;
    public static final int HOST_NAME_ENVIRONMENT = 1;
    public static final int HOST_NAME_VM = 2;
    public static final int HOST_NAME_STORAGE = 3;
    public static final int HOST_NAME_LOCATION = 4;
    public static final int HOST_NAME_INSTANCE = 5;

    /**
     * @return The cluster the present node belongs to
     */
    public static String getEnvironment(){
        String nodeName = getHostNodeName();
        String[] parts = Strings.split(nodeName,"-");
        // Only index 1 is read, so the node name needs at least one dash.
        String environment = parts[HOST_NAME_ENVIRONMENT];
        Message.print("MappingCluster","The environment of node '"+nodeName+"' is '"+environment+"'");
        return environment;
    }

    /**
     * Requests the load of the given node
     * @param node The target node
     * @param portalInstance The service to query
     * @return The node's XML response
     */
    public static Document getNodeLoad(ClusterNode node, String portalInstance) throws Exception{
        String url = "https://" + node.dnsName + ":" + NODE_PORT +
                "/?Service=" + portalInstance +
                "&Request=GetLoad";

        Properties cookies = new Properties();
        Properties header = new Properties();

        Message.print("MappingCluster","Getting node load");
        HTTPDownloader downloader = new HTTPDownloader();
        downloader.setLog(false);
        // Logging is off and both timeouts are set to 3000, unlike the portal calls below, which
        // use the downloader's defaults.
        downloader.setTimeouts(3000,3000);
        // waitFor() blocks until the asynchronous download finishes, so the method is synchronous.
        Document document = (Document) downloader.downloadAsync("GET", url, cookies, null, header, "XML").waitFor();

        Message.print("MappingCluster","Load response:");
        XMLDocuments.printNode(document);

        return document;
    }

    /**
     * Asks the portal for a storage node in the specified location that can handle the node type and user.
     * @param environment The cluster's environment
     * @param storageLocation The storage location
     * @param nodeType The type of node
     * @param userToken The token of the user who wants to get the resource
     * @param previousNodeAddress The address of the node that has previously been attempted
     * @param resourceId The identifier of the searched resource
     * @return The portal's XML response
     */
    public static Document getStorageNode(String environment, String storageLocation, String nodeType, String userToken, String previousNodeAddress, long resourceId) throws Exception{
        String url = "https://node-" + environment + "-portal.cluster.example:443" +
            "/?Service=PortalService" +
            "&Request=GetStorageNode" +
            "&StorageLocation="+storageLocation +
            "&NodeType="+nodeType +
            "&UserToken="+userToken+
            "&PreviousNodeAddress="+previousNodeAddress +
            "&ResourceId="+resourceId;

        Properties cookies = new Properties();
        Properties header = new Properties();

        Message.print("MappingCluster","Getting storage node");
        HTTPDownloader downloader = new HTTPDownloader();
        Document document = (Document) downloader.downloadAsync("GET", url, cookies, null, header, "XML").waitFor();

        Message.print("MappingCluster","Node response:");
        XMLDocuments.printNode(document);

        return document;
    }

    /**
     * Gives a list of all available storage nodes for the given location code
     * @param environment The cluster's environment
     * @param location The storage location code
     * @return The storage nodes, all marked active
     */
    public static ArrayList<ClusterNode> listStorageNodes(String environment, String location) throws Exception{
        String url = "https://node-" + environment + "-portal.cluster.example:443" +
            "/?Service=PortalService" +
            "&Request=ListStorageNodes" +
            "&StorageLocation="+location;

        Properties cookies = new Properties();
        Properties header = new Properties();

        Message.print("MappingCluster","Listing storage nodes");
        HTTPDownloader downloader = new HTTPDownloader();
        Document document = (Document) downloader.downloadAsync("GET", url, cookies, null, header, "XML").waitFor();

        Message.print("MappingCluster","Node-list response:");
        Element element = XMLDocuments.getDocumentElement(document);
        XMLDocuments.printNode(element);

        ArrayList<ClusterNode> nodes = new ArrayList<ClusterNode>();

        // Each Node child becomes a ClusterNode with only dnsName, location and state set. State
        // is always active, and location copies the argument rather than coming from the response.
        Element[] children = XMLDocuments.getChildren2(element,"Node");
        for(Element i : children){
            ClusterNode node = new ClusterNode();
            XMLDocuments.getChildValue(i,TAG_SECURE,null).equalsIgnoreCase("true");
            node.state = ClusterNode.STATE_ACTIVE;
            node.dnsName = XMLDocuments.getChildValue(i,TAG_NODE_ADDRESS,null);
            node.location = location;
            XMLDocuments.getChildValue(i,TAG_NODE_PORT,null);
            nodes.add(node);
        }

        return nodes;
    }

    /**
     * Returns false only when the storage space cannot be fetched or is missing. Otherwise it
     * returns true, even if no node matched or every unload failed, because per-node errors are
     * only logged.
     */
    public static boolean unloadResource(Login p3dLogin, User user, Resource resource) throws Exception{

        Message.print("MappingCluster","Unloading resource " + resource.id + " from storage space " + resource.storage_spaceId);
        
        MInteger messageId = new MInteger(0);
        // resource.storage_spaceId must be non-null, since longValue() is called on it.
        StorageSpace storage_space = Mapping3D.getStorageSpace(p3dLogin.getAccessToken(), new Long(resource.storage_spaceId.longValue()), user, messageId);
        if(!Mapping3D.isOK(messageId)){
            Message.print("MappingCluster","Got response "+messageId.get()+" when getting storage space");
            Message.print("MappingCluster","Aborting unload");
            return false;
        }
        if(storage_space==null){
            Message.print("MappingCluster","Failed to find storage space "+resource.storage_spaceId);
            return false;
        }
        // The environment comes from Mapping3D, not from this class's getEnvironment().
        ArrayList<ClusterNode> nodes = listStorageNodes(Mapping3D.getEnvironment(),storage_space.code);

        Message.print("MappingCluster","Found "+nodes.size()+" storage nodes");
        Message.print("MappingCluster","The storage space code is '" + storage_space.code + "'");

        for(ClusterNode node : nodes){
            Message.print("MappingCluster","Checking resource " + resource.id + " from storage node '" + node.dnsName + "' ("+node.state+") at location '"+node.location+"'");
            // This is a prefix match. A code "EU1A" matches nodes at location "EU1" and also at
            // "EU", so several nodes may receive the unload.
            if(storage_space.code.startsWith(node.location)){
                // Nodes whose state is null or not active are skipped.
                if(node.state==null) continue;
                if(!node.state.equalsIgnoreCase(ClusterNode.STATE_ACTIVE)) continue;

                // A failure on one node is logged, and the loop moves on to the remaining nodes.
                try{
                
                    Message.print("MappingCluster","Unloading resource " + resource.id + " from storage node '" + node.dnsName + "'");
                    Properties config = new Properties();
                    config.setProperty("secure","true");
                    config.setProperty("server.name",node.dnsName);
                    config.setProperty("server.port","443");
                    // The session is pointed at this node's dnsName on port 443 over a secure
                    // connection.
                    Session session = Session.create("view",p3dLogin,config);

                    // Issue unload command :                
                    UnloadResourceRequest unloadRequest = new UnloadResourceRequest(p3dLogin.getAccessToken(),resource.organisationId,resource.id,resource.directory);
                    UnloadResourceResponse unloadResponse = (UnloadResourceResponse)session.process(resource,unloadRequest);

                    // Log responses :
                    Message.print("MappingCluster","Unloaded resource " + resource.id + " with response '" + unloadResponse.getMessage() + "'");

                    session.close();
                }
                catch(Exception e){
                    Message.printError("MappingCluster",e,"Error while unloading resource from node '"+node.dnsName+"'");
                }
            }
        }

        Message.print("MappingCluster","Unloaded resource " + resource.id);
        return true;
    }

}
