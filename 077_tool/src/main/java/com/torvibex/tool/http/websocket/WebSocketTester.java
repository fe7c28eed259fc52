/*
 * A command-line probe for a websocket endpoint. main reads the delay and url arguments. run then
 * opens a WebSocketClient with this object as its listener, waits for the connection to open, and
 * loops: it sends an encoded CheckRequest, prints the counters and sleeps for the delay. The
 * listener callbacks only log events, except that onMessage increments repliesReceived, so the
 * printed Received count reflects whatever replies have arrived so far. run resets all counters
 * when it starts.
 */
package com.torvibex.tool.http.websocket;

import com.torvibex.tool.Numbers;
import com.torvibex.tool.Times;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.buffers.ByteBuffer;
import com.torvibex.tool.dataobject.binary.ObjectTransportProtocol;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MInteger;
import com.torvibex.tool.network.CheckRequest;
import com.torvibex.tool.start.Start;

/**
 * <code>WebSocketTester</code> opens a web socket and regularly send a check
 * request.
 */
public final class WebSocketTester implements WebSocketListener {

    /**
     * The url to connect to.
     */
    private String url;

    /**
     * Delay in seconds between two check requests.
     */
    private double delaySeconds;

    /**
     * The protocol used to encode the check requests.
     */
    private ObjectTransportProtocol protocol;

    /**
     * The number of test iterations.
     */
    private int iterations;

    /**
     * Number of requests sent so far.
     */
    private int requestsSent;

    /**
     * Number of send failures.
     */
    private int sendFailures;

    /**
     * Number of replies received so far.
     */
    private int repliesReceived;

    /**
     * Creates a new <code>WebSocketTester</code> instance.
     *
     * @param url The url to connect to.
     * @param delaySeconds Delay in seconds between two check requests.
     * @throws Exception if an error occur.
     */
    public WebSocketTester(String url, double delaySeconds) throws Exception {
        this.url = url;
        this.delaySeconds = delaySeconds;
        // The same protocol instance, built from a fixed constant and null, encodes every request.
        protocol = new ObjectTransportProtocol(251730438, null);
    }

    /**
     * Runs the test.
     */
    public final void run() {
        Message.print("WebSocketTester", "Testing websocket connection '" + url + "'.");
        Message.print("WebSocketTester", "Check delay is " + delaySeconds + " seconds.");
        WebSocketClient client = null;
        // The counters are reset so that the printed statistics cover only this run.
        iterations = 0;
        requestsSent = 0;
        sendFailures = 0;
        repliesReceived = 0;
        try {
            client = new WebSocketClient(url, this);
            // waitFor blocks until the open completes. A connection failure is only logged, and
            // execution continues into the send loop.
            client.isOpen().waitFor();
        } catch (Exception e) {
            Message.printError("WebSocketTester", e, "Error connecting to websocket.");
        }

        // The loop has no break. A failed send in any pass is counted rather than ending the test.
        while (true) {
            try {
                iterations++;
                Message.print("WebSocketTester", "Sending check request...");
                // Create and send a new request
                client.send(ByteBuffer.fromByteArray(protocol.encodeToBuffer(0, new CheckRequest(), new MInteger(0), false).array()));
                // This is reached only when encoding and sending both return without throwing, and
                // the catch below counts every other pass, so Sent plus SendFailed equals
                // Iteration after each pass.
                requestsSent++;

                Message.print("WebSocketTester", "Check request sent.");
            } catch (Exception e) {
                sendFailures++;
                Message.printError("WebSocketTester", e, "Error sending check request.");
            }
            Message.print("WebSocketTester", "Iteration: " + iterations);
            Message.print("WebSocketTester", "Sent: " + requestsSent + " requests.");
            Message.print("WebSocketTester", "SendFailed: " + sendFailures + " requests.");
            // repliesReceived is updated by onMessage rather than by this loop, so it need not
            // match Sent.
            Message.print("WebSocketTester", "Received: " + repliesReceived + " replies");
            try {
                Message.print("WebSocketTester", "Sleeping " + delaySeconds + " seconds.");
                // If the delay fails, the failure is logged and the next iteration starts at once
                // without waiting.
                Times.requestDelay(delaySeconds).waitFor();
            } catch (Exception e) {
                Message.print("WebSocketTester", "Sleep failed!");
            }
        }
    }

    /**
     * Main method to run the test.
     *
     * @param args Parameters.
     */
    public static void main(String[] args) {
        try {

            Arguments arguments = new Arguments(args);

            Start.init(arguments);

            // Get the delay.
            String sval = arguments.getValue("delay", "");
            // An absent or empty delay falls back to the empty default, which prints the
            // missing-parameter message and calls exit with code 2; the url check below does the
            // same.
            if (sval.length() == 0) {
                Message.print("WebSocketTester", "Missing parameter 'delay'");
                Start.exit(2);
            }
            // Numbers.getDouble turns the text into the delay in seconds, so '2.5' gives two and a
            // half seconds between sends.
            double delaySeconds = Numbers.getDouble(sval);

            // Get the url.
            String url = arguments.getValue("url", "");
            if (url.length() == 0) {
                Message.print("WebSocketTester", "Missing parameter 'url'");
                Start.exit(2);
            }

            WebSocketTester tester;
            try {
                tester = new WebSocketTester(url, delaySeconds);
                tester.run();

                Message.print("WebSocketTester", "Done");
                Start.exit(1);
            } catch (Exception e) {
                // Exceptions from building or running the tester are reported here without an exit
                // call, unlike the outer handler, which exits with 1.
                Message.printError("WebSocketTester", e, "Unexpected thread interruption exception.");
            }

        } catch (Exception e) {
            Message.printError("WebSocketTester", e, "Error while testing");
            Start.exit(1);
        }

    }

    @Override
    public final void onOpen(WebSocketClient web, Object obj) throws Exception {
        Message.print("WebSocketTester", "Websocket: OPEN");
    }

    @Override
    public final void onMessage(WebSocketClient web, Object obj, Object msg) throws Exception {
        Message.print("WebSocketTester", "Websocket: MESSAGE");
        // Every incoming message counts as a reply, because msg is never inspected.
        repliesReceived++;
    }

    @Override
    public final void onClose(WebSocketClient web, Object obj, int statusCode, String reason) throws Exception {
        Message.print("WebSocketTester", "Websocket: CLOSE");
    }

    @Override
    public final void onError(WebSocketClient web, Object obj, String error, Exception exception) throws Exception {
        // Only the exception is printed; the error text argument is not used.
        Message.printError("WebSocketTester", exception, "Websocket: ERROR");
    }

}
