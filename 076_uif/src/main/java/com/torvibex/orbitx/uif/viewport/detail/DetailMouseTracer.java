package com.torvibex.orbitx.uif.viewport.detail;

import java.awt.Point;

/**
 * Tracer for mouse motion events.
 *
 *
 */
final class DetailMouseTracer implements Runnable {
    private DetailComponent owner;
    private java.awt.Point lastPoint;
    private java.awt.Point currentPoint;
    private boolean pending;
    private boolean ready = false;
    private Thread thread;

    //================================================== GETTING STARTED =======

    /**
     * Create a new tracer.
     */
    DetailMouseTracer(DetailComponent owner) {

        //store the owner
        this.owner = owner;

        //start the execution thread
        thread = new Thread(this, "DetailMouseTracer");
        thread.start();
    }

    /**
     * Stop the thread
     */
    final void stop() {
        // This only clears the reference; run notices it at its next wake-up, up to 800 ms later.
        thread = null;
    }

    //========================================================================================================= EXECUTION

    /**
     * Run
     */
    @Override
    public final void run() {
        while (true) {

            //yield
            try {
                // Samples the latest point every 800 ms.
                Thread.sleep(800);
            } catch (InterruptedException e) {}

            //check we have a thread, else stop
            if (thread == null) {
                return;
            }

            //if no current by now, continue
            if (currentPoint == null) {
                continue;
            }

            //if no last, set to same as current and continue
            if (lastPoint == null) {
                // The first sample only seeds lastPoint; detecting a rest needs two consecutive
                // equal samples.
                lastPoint = new java.awt.Point(currentPoint);
                continue;
            }

            //record whether equal, then reset last point
            boolean equal = currentPoint.equals(lastPoint);

            // Copied field by field so lastPoint stays a separate object from currentPoint, which
            // recordPoint mutates in place.
            lastPoint.x = currentPoint.x;
            lastPoint.y = currentPoint.y;



            //if the two points are the same, invoke an action
            if (equal) {
                // pending is set by recordPoint and cleared here, so centerOn runs once per rest.
                // Moving the mouse again is what re-arms it.
                if (pending) {
                    owner.centerOn(lastPoint.x, lastPoint.y);
                }
                pending = false;
            }
            
        }
    }

    /**
     * Record a point
     *
     * @param x X
     * @param y Y
     */
    final void recordPoint(int x, int y) {
        // Created on first use, then reused and overwritten for each event.
        if (currentPoint == null) {
            currentPoint = new java.awt.Point();
        }
        currentPoint.x = x;
        currentPoint.y = y;

        //record that we are pending
        pending = true;
    }
}
