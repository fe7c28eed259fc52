package com.torvibex.mapping3d.service.monitor;

import com.torvibex.tool.XMLDocuments;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.http.HTTPDownloader;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.start.Start;
import com.torvibex.tool.test.TestResult;
import com.torvibex.toolx.network.container.ServiceContainer;

import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Properties;

import org.w3c.dom.Document;

/**
 * This class provides utility code to run a set of test cases registered to
 * the service container of a remote 3DMapping service instance, or of the
 * local service container. It uses helper code in the {@link TestResult}
 * class to build a set of test run results that is returned to the caller. 
 */
public final class RunDiagnostics
{
    /**
     * Protocol names accepted by runTests. http and https test a remote node over the network, and
     * local runs the tests of this process's global service container.
     */
    public final static String PROTOCOL_HTTP = "http";
    
    public final static String PROTOCOL_HTTPS = "https";
    
    public final static String PROTOCOL_DOX = "dox";
    
    public final static String PROTOCOL_LOCAL = "local";

// comment: Should not be instantiated
    private RunDiagnostics()
    {
    }

    /**
     * Runs tests over the given protocol (http or https) on the given remote
     * node, or on the local service container (protocol local). Any other
     * protocol is rejected.
     * 
     * @param protocol The network protocol to use (http, https or local)
     * 
     * @param address Network location of the remote node (host name and port)
     * 
     * @param testMask Test selection mask, sent as the TestMask request
     * parameter. A null mask selects "All" for the remote protocols.
     * 
     * @return The test results
     */
    public static TestResult[] runTests(String protocol, InetSocketAddress address, String testMask) throws Exception
    {
        // equals is called on protocol, so a null protocol throws NullPointerException instead of
        // reaching the IllegalArgumentException below.
        if ((protocol.equals (PROTOCOL_HTTP)) || (protocol.equals (PROTOCOL_HTTPS)))
        {
            // comment: protocol is "https" or "http" no protocol change
            
            if (testMask == null)
                testMask = "All";
            
            String url = protocol +"://" + address.getHostName() + ":" + address.getPort() +
                "/?Service=Test&Request=RunTestOperation&TestMask=" + testMask;
            
            Message.print("RunDiagnostics", "Request url is '" + url + "'");
            
            // comment: HTTP Request and response headers
            Properties requestHeaders = new Properties();
            Properties responseHeaders = new Properties();
            
            // comment: -> Get the response asa byte array
            HTTPDownloader downloader = new HTTPDownloader();
            downloader.setLog(false);
            
            // The "BYTES" result type makes the downloader return the whole body as a byte array,
            // which is why the cast is needed. The request headers are sent empty.
            byte[] data = (byte[]) downloader.download("GET", url, requestHeaders, null, responseHeaders, "BYTES");
            
            // comment: Parse the response
            ByteArrayInputStream is = new ByteArrayInputStream(data);
            Document document = null;
            
            document = XMLDocuments.readDocument(is);
            
            // The parser returns an untyped list. toArray with a zero-length TestResult array
            // yields a correctly typed array of the right size, even when the list is empty.
            ArrayList results = TestResult.parseTestDocument (document);
            
            Message.print ("RunDiagnostics", "Response test count is " + results.size());
            
            return ((TestResult[]) results.toArray (new TestResult[0]));
        }
        else if (protocol.equals (PROTOCOL_LOCAL))
        {
            // comment local service container
            ServiceContainer container = ServiceContainer.peekGlobalServiceContainer();

            // comment: test parameters
            String modeName = "";

            // comment: Test output data
            ArrayList results = new ArrayList();

            // comment: run test units
            container.runTests(modeName, testMask, results);

            // The address is not used here. A null testMask is passed to the container as is,
            // because the "All" default applies only to the remote branch.
            return (TestResult[]) results.toArray (new TestResult[0]);
        }

        // Reached for any protocol other than http, https or local.
        throw new IllegalArgumentException ("RunDiagnostics : Invalid protocol '" + protocol +"'");
    }

    /**
     * This main executes a test on a remote service node.
     *
     * @param args The command line arguments.
     */
    public static void main (String[] args)
    {
        try
        {
            Arguments arguments = new Arguments (args);
            
            Start.init (arguments);
            
            // comment: get parameters
            String protocol = arguments.getValue ("protocol", PROTOCOL_HTTP).trim();
            
            String dnsName = arguments.getValue ("host", "").trim();
            
            String portText = arguments.getValue ("port", "").trim();
            
            String testMask = arguments.getValue ("testMask", "").trim();
            
            Message.print ("RunDiagnostics", "Running tests '" + testMask + "' on '" + dnsName + ":" + portText + "' protocol '" + protocol + "'");
            
            // comment: check parameters
            if (dnsName.length() == 0)
            {
                Message.printError ("RunDiagnostics", "Missing parameter 'host'");
                
                // Host and port are required even for the local protocol, because an address is
                // always built. Exit code 2 means a missing host and 3 a missing port.
                Start.exit (2);
            }
            
            if (portText.length() == 0)
            {
                Message.printError ("RunDiagnostics", "Missing parameter 'port'");
                
                Start.exit (3);
            }
            
            // An empty mask becomes null, so runTests selects "All" for http and https.
            if (testMask.length() == 0)
                testMask = null;
            
            // A non-numeric port throws NumberFormatException, and InetSocketAddress rejects ports
            // outside 0..65535. Both errors end in the catch block below.
            int port = Integer.parseInt (portText);
            
            // comment: run test diagnostic
            TestResult[] results = runTests (protocol, new InetSocketAddress (dnsName, port), testMask);
            
            // comment: print some test results
            Message.print ("RunDiagnostics", "Got " + results.length + " results:");
            
            for (TestResult result: results)
            {   
                Message.print ("RunDiagnostics", "Result:");
                Message.print ("RunDiagnostics", " unit  : " + result.getUnitName());
                Message.print ("RunDiagnostics", " test  : " + result.getTestName());
                Message.print ("RunDiagnostics", " result: " + result.getTestResult());
                Message.print ("RunDiagnostics", " detail: " + result.getDetails());
                Message.print ("RunDiagnostics", " time  : " + result.getTimestamp());
            }
            
            Message.print ("RunDiagnostics", "Done");
            
            Start.exit (1);
        }
        catch (Exception exception)
        {
            // Every failure lands here, including a bad port, a rejected protocol, a download
            // error or an XML parse error.
            Message.printError ("RunDiagnostics", exception, "Error while downloading");
            
            Start.exit (1);
        }
    }
}
