package com.torvibex.orbitx.uif.printsystem.util;

import com.torvibex.tool.message.Message;

/**
 * This is the moving part of the background printing system.
 * Create a single object with operations and call run to start the job.
 */
public final class BackgroundPrint implements Runnable {
    /**
     * The method to call for background printing
     */
    public interface Printer {
        /**
         * Make a print
         *
         * @param objects The objects defining the print
         */
        public void makePrint(Object[] objects);
    }

    /**
     * The instance that will do the print
     */
    private Printer printer;
    /**
     * The print properties
     */
    private Object[] args;

    /**
     * Start a background printing job
     *
     * @param p   The printer instance that will do the actual print
     * @param nFo Print properties
     */
    public BackgroundPrint(Printer p, Object[] nFo) {
        // The array is stored as given, not copied, so changes made to it before run is called
        // reach the printer.
        printer = p;
        args = nFo;
    }

    /**
     * Call the makePrint method from the printer
     *
     * @see java.lang.Runnable#run()
     */
    public final void run() {
        Message.print("BackgroundPrint", "Inside background print thread");

        // Only Exception is caught around makePrint, so an Error still ends the thread without the
        // leaving message being logged.
        try {
            printer.makePrint(args);
        } catch (Exception e) {
            Message.printError("BackgroundPrint", e, "Error while making print");
        }

        Message.print("BackgroundPrint", "Leaving background print thread");
    }
}
