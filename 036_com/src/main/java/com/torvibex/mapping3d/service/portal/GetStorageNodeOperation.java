/*
 * Answers GetStorageNode requests with a small XML document that names one active storage node for
 * a location. processRequest reads the query parameters, and selectStorageNode fetches the
 * location's nodes from the cluster database and keeps the active ones. The chosen node's name and
 * DNS name are written with a fixed secure port 443, or an Error element when no node can be
 * chosen. A positive numeric ResourceId maps a resource to a node by modulo; otherwise a
 * per-location counter, shared by every instance, rotates through the nodes. The reply is always
 * HTTP 200 with CORS default headers and a closed connection.
 */
package com.torvibex.mapping3d.service.portal;

import com.torvibex.mapping3d.cluster.ClusterDatabase;
import com.torvibex.mapping3d.cluster.ClusterNode;
import com.torvibex.mapping3d.model.resource.StorageSpaces;
import com.torvibex.tool.XMLDocuments;
import com.torvibex.tool.counter.Counter;
import com.torvibex.tool.http.CORSUtil;
import com.torvibex.tool.http.HTTPMessage;
import com.torvibex.tool.http.HTTPVersion;
import com.torvibex.tool.http.query.HTTPQuery;
import com.torvibex.tool.http.query.ParameterDefinition;
import com.torvibex.tool.http.streams.RequestHeaderReader;
import com.torvibex.tool.http.streams.ResponseHeaderWriter;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.toolx.network.interfaces.http.server.ClosesConnection;
import com.torvibex.toolx.network.interfaces.http.server.HTTPOperation;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.TreeMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class implements the GetStorageNode request. It selects an active
 * storage node of the requested location and returns the node name, address,
 * and port in the response.
 */
public final class GetStorageNodeOperation 
               implements ClosesConnection, HTTPOperation
{
    /**
     * Must equal PortalService for acceptsRequest to take the request.
     */
    public final static ParameterDefinition SERVICE =
        new ParameterDefinition ("Service", false, "");
    
    /**
     * The location text is used as given for the round robin counter key, while the node lookup
     * first passes it through StorageSpaces.trimTrailingDigits.
     */
    public final static ParameterDefinition STORAGE_LOCATION =
        new ParameterDefinition ("StorageLocation", false, "");
    
    /**
     * Its value is passed to selectStorageNode as the cluster name of the node lookup.
     */
    public final static ParameterDefinition NODE_TYPE =
        new ParameterDefinition ("NodeType", false, "");
    
    public final static ParameterDefinition USER_TOKEN =
        new ParameterDefinition ("UserToken", false, "");
    
    public final static ParameterDefinition PREVIOUS_NODE_ADDRESS =
        new ParameterDefinition ("PreviousNodeAddress", true, "");
    
    /**
     * When absent it is replaced by empty text, which makes selectStorageNode use round robin.
     */
    public final static ParameterDefinition RESOURCE_ID =
        new ParameterDefinition ("ResourceId", true, "");
    
    /**
     * Provides the cluster database for node lookups.
     */
    private PortalService portalService;
    
    private String loadMethod;
    
    /**
     * Table of node load counters. This table maps each storage location
     * onto an incrementing counter used for round robin node selection.
     */
    private static final TreeMap<String, Counter> counters = new TreeMap<String, Counter>();
    
// comment: Standard HTTPOperation interface
    public GetStorageNodeOperation (PortalService portalService)
    {
        this.portalService = portalService;
        
        this.loadMethod = Settings.get ("3dmapping.storage.node.load.method", "");
    }
    
    @Override
    public final String getName()
    {
        return ("GetStorageNodeOperation");
    }
    
    @Override
    public final boolean acceptsRequest (RequestHeaderReader rhr, HTTPQuery query, String requestName)
        throws Exception
    {
        String value;
        
        // A request without a Service parameter is refused, and the value must be exactly
        // PortalService.
        if ((value = query.getParameterValue(SERVICE)) == null)
            return (false);
        
        if (!value.equals ("PortalService"))
            return (false);
        
        // comment: Look for specified requests
        if (requestName == null)
            return (false);
        
        // Only the exact, case-sensitive name GetStorageNode is accepted.
        if (requestName.equals ("GetStorageNode") == true)
            return (true);
        
        return (false);
    }
    
    /**
     * Increments the node request counter for the given key,
     * and returns the counter value.
     */
    private static int nextCounter (String keyText)
    {
        // Lookup, creation and increment happen under one lock on the static map, so two
        // concurrent first requests for a location share a single counter.
        synchronized (counters)
        {
            Counter counter = counters.get (keyText);
    
            if (counter == null)
            {
                // Created on the first request for a location; entries are never removed from the
                // map.
                counter = new Counter (0, 1);
                
                counters.put (keyText, counter);
            }
            
            return (counter.next());
        }
    }
    
    
    /**
     * Selects a node from among the active cluster nodes of the given cluster
     * and location. A positive numeric resource id picks the node by modulo,
     * otherwise a round robin counter of the location is used.
     */
    private static ClusterNode selectStorageNode (ClusterDatabase database, String location, String clusterName, String resourceId, String loadMethod)
    {
        ArrayList clusterNodes;
        
        // comment: Get the cluster nodes associated to the location
        try
        {
            // Locations that give the same trimTrailingDigits result share the same nodes but keep
            // separate round robin counters, because the counter is keyed by the untrimmed
            // location.
            clusterNodes = database.getLocationNodes (StorageSpaces.trimTrailingDigits (location), clusterName);
            
        }
        catch (Exception exception)
        {
            Message.printError ("GetStorageNodeOperation", exception, "Error while getting nodes of cluster '" + clusterName + "' at location '" + location + "'");
            
            // A lookup failure is logged and treated as no node, which leads to the Error element
            // in the response.
            return (null);
        }
        
        // comment: Keep only active nodes
        ArrayList activeNodes = new ArrayList();
        
        for (Object objet: clusterNodes)
        {
            ClusterNode node = (ClusterNode) objet;
            
            // Exact, case-sensitive state match; nodes in any other state are never selected.
            if (node.state.equals ("active") == true)
                activeNodes.add (node);
        }
        
        Message.print("GetStorageNodeOperation", "Found " + clusterNodes.size()+" cluster nodes, " + activeNodes.size() + " active");
        
        // comment: The location has no active node
        if (activeNodes.size() == 0)
            return (null);
        
        // comment: The location has only one node.
        if (activeNodes.size() == 1)
            return ((ClusterNode) activeNodes.get (0));

        // comment: Try to use the resource load method ...
        long numericResourceId = 0;
        
        // An empty or non-numeric ResourceId leaves the id at 0, and zero or negative ids also
        // fall through to round robin.
        if (resourceId.length() > 0)
        {
            try
            {
                numericResourceId = Long.parseLong (resourceId);
            }
            catch (NumberFormatException exception) {}
        }
        
        if (numericResourceId > 0)
        {
            // The remainder is always below the active count, so the int cast keeps its value. For
            // example, resource 17 with 3 active nodes gives 17 % 3 = 2, the third node. The same
            // id keeps mapping to the same node only while the active list is unchanged.
            int resourceNodeIndex = (int) (numericResourceId % activeNodes.size());
            
            Message.print("GetStorageNodeOperation", "Found best resource node " + resourceNodeIndex + " (location '" + location + "',active node count " + activeNodes.size() + ",resource " + numericResourceId + ")");
            
            return ((ClusterNode) activeNodes.get (resourceNodeIndex));
        }

        // comment: Retrieve the node counter (it is incremented each time)
        int rrCounter = nextCounter (location);
        
        // For example, counter value 7 with 3 active nodes selects index 1; successive requests
        // for a location step through the active nodes in list order.
        int activeNodeIndex = (rrCounter % activeNodes.size());
        
        Message.print("GetStorageNodeOperation", "Found best rr node " + activeNodeIndex + " (location '" + location + "',active node count " + activeNodes.size() + ",counter " + rrCounter + ")");
        
        return ((ClusterNode) activeNodes.get (activeNodeIndex));
    }
    
    @Override
    public final void processRequest (RequestHeaderReader rhr, HTTPQuery query, String requestName, InputStream inputStream, OutputStream responseStream)
        throws Exception
    {
        // comment: Reponse document (text/xml content)
        Document response = null;
        
        if (requestName.equals ("GetStorageNode"))
        {
            // The Response root is created before selection, so both the success and the error
            // replies share the same root element.
            response = XMLDocuments.newDocument();
            
            Element root = XMLDocuments.appendElement (response, "Response", null);
            
            // comment: Select best storage node parameters
            String storageLocation = query.getParameterValue (STORAGE_LOCATION);
            
            String nodeType = query.getParameterValue (NODE_TYPE);
            
            String userToken = query.getParameterValue (USER_TOKEN);
            
            String previousNodeAddress = query.getParameterValue (PREVIOUS_NODE_ADDRESS);
            
            String resourceId = query.getParameterValue (RESOURCE_ID);
            
            // Set to empty so selectStorageNode can call length() on it without a null check.
            if (resourceId == null)
                resourceId = "";
            
            Message.print("GetStorageNodeOperation", "Requesting storage location '" + storageLocation + "' node (type " + nodeType + ") with previous address '" + previousNodeAddress + "' for resource '" + resourceId + "'");
            
            // comment: Select a storage node for the request
            ClusterNode clusterNode = selectStorageNode (this.portalService.getDatabase(), storageLocation, nodeType, resourceId, this.loadMethod);
            
            if (clusterNode != null)
            {
                Message.print("GetStorageNodeOperation", "Returning storage node '" + clusterNode.dnsName + "'");
                
                // Secure and NodePort are constants; only the node name and DNS name come from the
                // selected node.
                XMLDocuments.appendElement (root, "Secure", "true");
                
                XMLDocuments.appendElement (root, "NodeName", "" + clusterNode.name);
                
                XMLDocuments.appendElement (root, "NodeAddress", "" + clusterNode.dnsName);
                
                XMLDocuments.appendElement (root, "NodePort", "443");
            }
            else
            {
                Message.print("GetStorageNodeOperation", "Unable to find a storage node");
                
                XMLDocuments.appendElement (root, "Error", "Unable to find a storage node");
            }
        }
        else
            Message.printError ("GetStorageNodeOperation", "Invalid request type '" + requestName + "'");
        
        // comment: Convert the response to byte[] in mimeType format
        byte[] responseData = null;
        String mimeType = null;
        
        // The response is set only for GetStorageNode, so any other request name produces headers
        // without a body.
        if (response instanceof Document)
        {
            Document domDocument = response;
            
            ByteArrayOutputStream xmlBytes = new ByteArrayOutputStream();
            
            XMLDocuments.writeDocument (domDocument, xmlBytes, false);
            
            responseData = xmlBytes.toByteArray();
            
            mimeType = "text/xml";
        }
        
        // comment: Write the response header
        ResponseHeaderWriter responseWriter = new ResponseHeaderWriter (HTTPVersion.V1_1, 200);
        
        responseWriter.addHeaderLine ("Server", "Orbit");
        
        responseWriter.addHeaderLine ("Date", HTTPMessage.getHTTPDate());
        
        if (responseData != null)
        {
            responseWriter.addHeaderLine ("Content-Type", mimeType);     // comment: "text/xml" content type
            
            responseWriter.addHeaderLine ("Content-Length", "" + responseData.length);
        }
        
        responseWriter.addHeaderLine ("Cache-Control", "no-store");
        
        responseWriter.addHeaderLine ("Connection", "close");
        
        // CORSUtil default headers are added last, just before the header block is written to the
        // stream.
        CORSUtil.addDefaultHeaders (responseWriter);
        
        responseWriter.write (responseStream);
        
        // comment: write the response body
        if (responseData != null)
            responseStream.write (responseData, 0, responseData.length);
    }
}
