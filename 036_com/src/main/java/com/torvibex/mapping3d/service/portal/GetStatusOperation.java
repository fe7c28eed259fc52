/*
 * Serves the GetNodeStatus request of the portal service by testing every active cluster node in
 * parallel and rendering one HTML table row per node. acceptsRequest filters requests, and
 * processRequest calls buildStatusPage and writes its bytes after an HTTP/1.1 200 header that
 * closes the connection. buildStatusPage starts one background task per active node. Each task
 * stores its TestResult array under the node name in a shared map, and the table is built from
 * that map after waiting at most ten seconds. Nodes with no stored results, because they are
 * inactive, failed or not finished in time, get a row whose state reads unknown.
 */
package com.torvibex.mapping3d.service.portal;

import com.torvibex.mapping3d.cluster.ClusterNode;
import com.torvibex.mapping3d.cluster.MappingCluster;
import com.torvibex.mapping3d.service.monitor.RunDiagnostics;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.http.HTTPMessage;
import com.torvibex.tool.http.HTTPVersion;
import com.torvibex.tool.http.query.HTTPQuery;
import com.torvibex.tool.http.query.ParameterDefinition;
import com.torvibex.tool.http.streams.RequestHeaderReader;
import com.torvibex.tool.http.streams.ResponseHeaderWriter;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MString;
import com.torvibex.tool.network.I_ServiceContainer;
import com.torvibex.tool.task.Task;
import com.torvibex.tool.task.TaskEngine;
import com.torvibex.tool.task.TaskManager;
import com.torvibex.tool.test.TestResult;
import com.torvibex.toolx.network.interfaces.http.server.ClosesConnection;
import com.torvibex.toolx.network.interfaces.http.server.HTTPOperation;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Declared ClosesConnection, matching the Connection: close header that processRequest sends on
 * every reply.
 */
public final class GetStatusOperation 
    implements ClosesConnection, HTTPOperation
{
// comment: get node status request
    public final static ParameterDefinition SERVICE =
        new ParameterDefinition ("Service", false, "");
    
    /**
     * Source of the cluster node database and of the local service container used by
     * buildStatusPage.
     */
    private PortalService portalService;
    
// comment: Standard HTTPOperation interface
    public GetStatusOperation (PortalService portalService)
    {
        this.portalService = portalService;
    }
    
    @Override
    public final String getName()
    {
        return ("GetStatusOperation");
    }
    
    @Override
    public final boolean acceptsRequest (RequestHeaderReader rhr, HTTPQuery query, String requestName)
        throws Exception
    {
        String value;
        
        // A request without a Service parameter is refused, and the value must be exactly
        // PortalService, compared case-sensitively.
        if ((value = query.getParameterValue(SERVICE)) == null)
            return (false);
        
        if (!value.equals ("PortalService"))
            return (false);
        
        // comment: Look for specified requests
        if (requestName == null)
            return (false);
        
        // Only the exact name GetNodeStatus is accepted; any other name, including a different
        // letter case, returns false.
        if (requestName.equals ("GetNodeStatus") == true)
            return (true);
        
        return (false);
    }
    
    private static String formatDottedNumber (String number)
    {
        if (number.length() == 0)
            return (number);
        
        long value = Numbers.getLong (number, 0L);
        
        if (value == 0)
            return (number);
        
        return (Numbers.toDottedNumber (value));
    }
    
    /**
     * Same guards as formatDottedNumber, but a nonzero value is rendered as a byte size through
     * Strings.bytesToSIString.
     */
    private static String formatByteSize (String number)
    {
        if (number.length() == 0)
            return (number);
        
        long value = Numbers.getLong (number, 0L);
        
        if (value == 0)
            return (number);
        
        return (Strings.bytesToSIString (value, 1, true));
    }
    
    
    /**
     * Runs the node tests and returns the UTF-8 bytes of the status page, setting mimeType as a
     * second output; a call can block for about ten seconds while waiting on the tests.
     */
    private byte[] buildStatusPage (MString mimeType)
        throws Exception
    {
        // comment: Test the nodes of the cluster (using the test api)
        Message.print ("GetStatusOperation", "Getting node status");
        
        // Every node returned here gets a table row, but only nodes in state active are tested
        // below.
        ArrayList nodes = portalService.getDatabase().getNodes (null);
        
        Message.print ("GetStatusOperation", "Testing " + nodes.size() + " nodes");
        
        final I_ServiceContainer container = portalService.getContainer();
        
        // Keys are node names and values are TestResult arrays; it is written from engine threads,
        // so each put is synchronized on the map itself.
        final TreeMap resultsByNode = new TreeMap();
        
        // Used to recognize the node this portal runs on, which is tested in process instead of
        // over the network.
        final String hostNodeName = MappingCluster.getHostNodeName();
        
        Message.print ("GetStatusOperation", "The local node name is '" + hostNodeName + "'");
        
        ArrayList tasks = new ArrayList();
        
        for (ClusterNode node: (ArrayList<ClusterNode>) nodes)
        {
            // Final copy so the anonymous task can capture the current node.
            final ClusterNode activeNode = node;
            
            // Exact, case-sensitive match; nodes in any other state get no task and later show as
            // unknown.
            if (activeNode.state.equals ("active") == true)
            {
                Task task = new Task()
                {
                    @Override
                    public void runTask()
                    {
                        TestResult[] results = null;

                        try
                        {
                            // Remote nodes are addressed by DNS name on the fixed port 443; the
                            // address is also built for the local node but not used in that
                            // branch.
                            InetSocketAddress address = new InetSocketAddress (activeNode.dnsName, 443);
    
                            if (activeNode.name.equals (hostNodeName) == true)
                            {
                                // comment: Run test units
                                ArrayList testResults = new ArrayList();
                                
                                // The mask * is passed both here and to the remote call below, so
                                // local and remote nodes run the same test selection.
                                container.runTests ("", "*", testResults);
                                
                                results = (TestResult[]) testResults.toArray (new TestResult[0]);
                                
                                Message.print ("GetStatusOperation", "Tested local node '" + activeNode.name + "'");
                            }
                            else
                            {
                                // comment: Remote nodes are tested over https
                                results = RunDiagnostics.runTests (RunDiagnostics.PROTOCOL_HTTPS , address, "*");
                                
                                Message.print ("GetStatusOperation", "Tested node '" + activeNode.name + "'");
                            }
                            
                            // TreeMap is not thread safe and several tasks may finish at once, so
                            // writes are serialized on the map.
                            synchronized (resultsByNode)
                            {
                                resultsByNode.put (activeNode.name, results); 
                            }
                        }
                        catch (Exception exception)
                        {
                            // A failed node is only logged; it leaves no map entry and therefore
                            // renders as an unknown row.
                            Message.printError ("GetStatusOperation", exception, "Error while getting test results from node '" + activeNode.name + "'");
                        }
                    }
                };
                
                // comment: Add the task
                tasks.add (task);
            }
        }
        
        // The engine is borrowed from TaskManager and handed back right after the wait.
        TaskEngine engine = TaskManager.request ("3DMC portal node test");
        
        // The result of the timed await is not checked: after ten seconds the page is built from
        // whatever results are stored, and nodes still being tested show as unknown.
        CountDownLatch latch = engine.runBackground (tasks);
        
        // comment: Wait a little
        latch.await (10, TimeUnit.SECONDS);
        
        // comment: Release the thread
        TaskManager.release (engine);
        
        // comment: Build the status page
        StringBuilder buffer = new StringBuilder();
        
        // The page is assembled as a single string, with node fields and test values inserted as
        // they are.
        buffer.append ("<!DOCTYPE html>");

        buffer.append ("<html>");
        
        buffer.append ("<head>");
        
        buffer.append ("<meta charset=\"UTF-8\">");
        
        // comment: write css style here
        buffer.append ("<style>");
        
        buffer.append ("table { padding-top: 10px; padding-left: 10px; border-spacing: 0; }");
        
        buffer.append ("th,td { padding-top: 5px; padding-bottom: 5px; padding-left: 10px; padding-right: 10px; }");
    
        // Data rows alternate between these two classes by their index in the node list.
        buffer.append (".even-row { background-color: rgb(221,235,247); }");    
        
        buffer.append (".odd-row { background-color: rgb(255,255,255); }");
        
        buffer.append ("</style>");
        
        buffer.append ("</head>");
        
        buffer.append ("<body>");
        
        buffer.append ("<table>");
        
        // comment: Write table row
        buffer.append ("<tr>");
        
        // Twelve header columns; each data row below writes exactly twelve cells in the same
        // order.
        buffer.append ("<th>NodeName</th>");
        buffer.append ("<th>Location</th>");
        buffer.append ("<th>ClusterName</th>");
        
        buffer.append ("<th>State</th> ");
        buffer.append ("<th>SoftwareVersion</th>");
        buffer.append ("<th>StartTime</th>");
        
        buffer.append ("<th>UsedMemory</th>");
        buffer.append ("<th>MaxMemory</th>");
        
        buffer.append ("<th>RequestCount</th>");
        buffer.append ("<th>ConnectionCount</th>");
        
        buffer.append ("<th>TrafficIn</th>");
        buffer.append ("<th>TrafficOut</th>");

        buffer.append ("</tr>");
        
        int cpt = 0;
        
        String rowStyle = null;
        
        // Walks the full node list, not only the tested nodes, so the index drives striping: index
        // 0 is even-row, 1 is odd-row, 2 is even-row.
        for (cpt = 0; cpt < nodes.size(); cpt++)
        {
            ClusterNode node = (ClusterNode) nodes.get (cpt);
            
            if ((cpt % 2) == 0)
                rowStyle = "even-row";
            else
                rowStyle = "odd-row";
            
            // Null when the node was not active, its test threw, or it had not finished within the
            // wait.
            TestResult[] results = (TestResult[]) resultsByNode.get (node.name);

            if (results != null)
            {
                buffer.append ("<tr class=" + rowStyle + ">");
            
                buffer.append ("<td>" + node.name + "</td>");
                buffer.append ("<td>" + node.location + "</td>");
                buffer.append ("<td>" + node.clusterName + "</td>");
                buffer.append ("<td>" + node.state + "</td>");
                // The SoftwareVersion column shows the build date test result; each lookup passes
                // empty text as its default.
                buffer.append ("<td>" + TestResult.findTestResult (results, "ServiceContainer.System.SoftwareBuildDate", "") + "</td>");
                buffer.append ("<td>" + TestResult.findTestResult (results, "ServiceContainer.System.StartTime", "") + "</td>");

                buffer.append ("<td>" + formatByteSize (TestResult.findTestResult (results, "ServiceContainer.System.UsedMemory2", "")) + "</td>");
                buffer.append ("<td>" + formatByteSize (TestResult.findTestResult (results, "ServiceContainer.System.MaxMemory2", "")) + "</td>");

                buffer.append ("<td>" + formatDottedNumber (TestResult.findTestResult (results, "ServiceContainer.HTTPService.PortServer.ProcessedCounter", "")) + "</td>");
                // The ConnectionCount cell joins two counters with a slash: active connections
                // first, then connections created.
                buffer.append ("<td>" + formatDottedNumber (TestResult.findTestResult (results, "ServiceContainer.HTTPService.PortServer.ActiveConnectionCount", "")) + "/" + formatDottedNumber (TestResult.findTestResult (results, "ServiceContainer.HTTPService.PortServer.CreatedConnectionCounter", "")) + "</td>");

                buffer.append ("<td>" + formatByteSize (TestResult.findTestResult (results, "ServiceContainer.HTTPService.PortServer.InSizeCounter2", "")) + "</td>");
                buffer.append ("<td>" + formatByteSize (TestResult.findTestResult (results, "ServiceContainer.HTTPService.PortServer.OutSizeCounter2", "")) + "</td>");

                buffer.append ("</tr>");
            }
            else
            {
                buffer.append ("<tr class=" + rowStyle + ">");
                
                buffer.append ("<td>" + node.name + "</td>");
                buffer.append ("<td>" + node.location + "</td>");
                buffer.append ("<td>" + node.clusterName + "</td>");
                // State reads unknown here instead of the stored node state, and the remaining
                // eight cells stay empty.
                buffer.append ("<td>" + "unknown" + "</td>");
                buffer.append ("<td>" + "" + "</td>");
                buffer.append ("<td>" + "" + "</td>");

                buffer.append ("<td>" + "" + "</td>");
                buffer.append ("<td>" + "" + "</td>");

                buffer.append ("<td>" + "" + "</td>");
                buffer.append ("<td>" + "" + "</td>");

                buffer.append ("<td>" + "" + "</td>");
                buffer.append ("<td>" + "" + "</td>");

                buffer.append ("</tr>");
            }
        }
        
        buffer.append ("</body>");
        
        buffer.append ("</html>");
        
        // Sets the caller's holder so processRequest can send a matching Content-Type.
        mimeType.set ("text/html");

        // Encoded as UTF-8 to match the charset declared in the meta tag.
        byte[] responseData = buffer.toString().getBytes (Strings.CHARSET_UTF8);
        
        return (responseData);
    }
    
    
    @Override
    public final void processRequest (RequestHeaderReader rhr, HTTPQuery query, String requestName, InputStream inputStream, OutputStream responseStream)
        throws Exception
    {
        // Filled by buildStatusPage; it stays unset, and the body stays null, for any other
        // request name.
        MString mimeType = new MString (null);
        byte[] responseData = null;
        
        if (requestName.equals ("GetNodeStatus"))
            responseData = buildStatusPage (mimeType);
        
        // comment: Write the response header
        ResponseHeaderWriter responseWriter = new ResponseHeaderWriter (HTTPVersion.V1_1, 200);
        
        responseWriter.addHeaderLine ("Server", "Orbit");
        
        responseWriter.addHeaderLine ("Date", HTTPMessage.getHTTPDate());
        
        // Content-Type and Content-Length are sent only when there is a body; otherwise the reply
        // is a bare 200 header block.
        if (responseData != null)
        {
            responseWriter.addHeaderLine ("Content-Type", mimeType.get());     // comment: "text/html" content type
            
            responseWriter.addHeaderLine ("Content-Length", "" + responseData.length);
        }
        
        responseWriter.addHeaderLine ("Cache-Control", "no-store");
        
        responseWriter.addHeaderLine ("Connection", "close");
        
        responseWriter.write (responseStream);
        
        // comment: write the response body
        if (responseData != null)
            responseStream.write (responseData, 0, responseData.length);
        
        if (responseData != null)
            Message.print ("GetStatusOperation", "Ran operation '" + requestName + "' with " + responseData.length + " bytes response data");
    }
}
