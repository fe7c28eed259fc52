/*
 * Runs Planigraph.findIntersections for one startIndex..endIndex range of the paths list as a
 * Task, so the work can be split across several tasks that report progress through a shared
 * counter and write found points into the intersections list they are given.
 */
package com.torvibex.orbitx.interactive.edit.function.point;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.object.spatial.SpatialPath;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.task.Task;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

final class FindIntersectionTask implements Task {
    private int startIndex;
    private int endIndex;
    private ArrayList<SpatialPath> paths;
    private double tolerance;
    private AtomicInteger checkedCount;
    private ProgressMonitor progress;
    private ArrayList<Coordinate> intersections;
    FindIntersectionTask(ArrayList<SpatialPath> paths,
                double tolerance,
                int startIndex,
                int endIndex,
                AtomicInteger checkedCount,
                ProgressMonitor progress,
                ArrayList<Coordinate> intersections) {
        this.paths=paths;
        this.tolerance=tolerance;
        this.startIndex=startIndex;
        this.endIndex=endIndex;
        this.checkedCount=checkedCount;
        this.progress=progress;
        this.intersections=intersections;
    }
    public void runTask() {
        try {
            Planigraph.findIntersections(paths, startIndex, endIndex, tolerance, intersections);
            // The counter advances only after the search succeeds. For example, tasks over 0–500
            // and 500–1000 each add 500, and the atomic add makes whichever finishes second report
            // 1000. The progress monitor is optional.
            int total = checkedCount.addAndGet(endIndex-startIndex);
            if(progress!=null) {
                progress.position(total);
            }
            Message.print("FindIntersectionTask", "Checked "+total+" lines");
        } catch(Exception e) {
            Message.printError("FindIntersectionTask", e, "Error while finding intersections");
        }
    }
}
