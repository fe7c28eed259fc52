package com.torvibex.app.ext.panorama.util;

import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.panorama.service.ServerProject;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointAttribute;
import com.torvibex.orbitx.pointcloud.model.PointCloudReader;
import com.torvibex.orbitx.pointcloud.model.ReadRequest;
import com.torvibex.orbitx.pointcloud.model.StandardAttributes;
import com.torvibex.orbitx.pointcloud.model.TileIndex;
import com.torvibex.orbitx.pointcloud.util.CloudPointList;
import com.torvibex.orbitx.pointcloud.util.StandardReaders;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.identifier.IdentifierSet;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.start.Start;

import java.awt.Point;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Calculates the missing time-gaps of the given project.
 */
public final class MissingProjectData {

    //**************************************************************************
    //** Immutables
    //**************************************************************************

    private Project project;
    /**
     * Always minGapSize/8, set once in the constructor.
     */
    private double timeSlotSize;

    //**************************************************************************
    //** Mutables
    //**************************************************************************

    // Time of the first reported sample (origin of the time slots)
    private double startTime;

    // Occupied time slots of the coarse scan
    private IdentifierSet timeSlots;

    // The time range data
    private TimeRange[] timeRanges;

    //**************************************************************************
    //** Constructor
    //**************************************************************************

    /**
     * Analyses the given project and determines its "spatial time-gaps".
     * A spatial time gap is a gap between two sets of samples that is at
     * least the minimum gap size long.
     *
     * @param minGapSize    The minimum gap size
     */
    public MissingProjectData(Project project, double minGapSize,
            boolean scanPhotos, boolean scanPointCloud) throws Exception {
        this(project, minGapSize, scanPhotos, scanPointCloud, null);
    }

    /**
     * Analyses the given project and determines its "spatial time-gaps".
     * A spatial time gap is a gap between two sets of samples that is at
     * least the minimum gap size long.
     *
     * @param minGapSize    The minimum gap size
     */
    public MissingProjectData(Project project, double minGapSize,
            boolean scanPhotos, boolean scanPointCloud,
            ProgressMonitor progress) throws Exception {
        // A zero or negative gap would give a zero or negative slot size and meaningless slot
        // indices.
        if (minGapSize<=0) {
            throw new IllegalArgumentException("MissingProjectData : " +
                    "Invalid time slot size "+minGapSize);
        }
        this.project=project;
        // Slots are one eighth of the minimum gap, so a gap survives only when at least 8
        // consecutive slots are empty. For example, a minimum gap of 10 gives 1.25-unit slots.
        this.timeSlotSize=minGapSize/8;
        Message.print("MissingProjectData", "Scanning for missing project data");
        Message.print("MissingProjectData", "The minimum time-gap size is "+minGapSize);
        Message.print("MissingProjectData", "Check photo positions? "+scanPhotos);
        Message.print("MissingProjectData", "Check point cloud? "+scanPointCloud);
        Message.print("MissingProjectData", "Using time slot size "+timeSlotSize);
        this.timeSlots=new IdentifierSet(2048);

        // Scan our data (time slots coarsely determined)
        if (scanPhotos) {
            // First pass: timeRanges is still null, so addTime only marks occupied slots.
            scanPhotos(progress, "scan");
        }
        if (scanPointCloud) {
            scanPointCloud(progress, "scan");
        }
        // Storing the built ranges in timeRanges switches addTime into narrowing mode, so it must
        // happen before the second scans. The array is never null afterwards, even when empty.
        Message.print("MissingProjectData", "Found "+timeSlots.size()+" time slots");

        // From the data found so far, build time ranges
        this.timeRanges=buildTimeRanges(minGapSize);
        Message.print("MissingProjectData", "Found "+this.timeRanges.length+
                " time ranges");

        // If we found some time ranges, narrow their bounds by scanning the
        // data again
        if (this.timeRanges.length>0) {
            Message.print("MissingProjectData", "Narrowing the "+this.timeRanges.length+
                    " time ranges");
            // The second pass rereads the same sources, so each range is tightened against the
            // samples that produced it.
            if (scanPhotos) {
                scanPhotos(progress, "narrow");
            }
            if (scanPointCloud) {
                scanPointCloud(progress, "narrow");
            }
        }

        // Done
        Message.print("MissingProjectData", "Created "+this.timeRanges.length+
                " time ranges");
    }

    //**************************************************************************
    //** Public methods
    //**************************************************************************

    /**
     * Returns the time-ranges calculated from the project.
     */
    public final TimeRange[] getTimeRanges() {
        return this.timeRanges;
    }

    //**************************************************************************
    //** Implementation methods
    //**************************************************************************

    /**
     * Reports a time into the class, either for a coarse scanning (by filling
     * the time-slots), or for a narrow scanning (by updating the currently
     * builded time ranges).
     */
    protected final void addTime(double time) {
        // A null timeRanges is what separates the coarse pass from the narrowing pass.
        if (this.timeRanges==null) {
            // Coarse scanning
            if (this.startTime==0) {
                // Taken from the first time reported while startTime is still zero; it becomes the
                // origin of slot 0.
                this.startTime=time;
            }
            // Example: startTime 100, slot size 1.25 and time 103 give slot floor(2.4) = 2. Times
            // before startTime give negative slots.
            int slotIndex=(int)Math.floor((time-this.startTime)/this.timeSlotSize);
            this.timeSlots.add(slotIndex);
            return;
        }

        // Narrow down an already builded time range
        for (int i=0; i<this.timeRanges.length; i++) {
            // Every time is offered to every range, and each range keeps only values that tighten
            // its own bounds.
            this.timeRanges[i].addTime(time);
        }
    }

    /**
     * Scans a photo data set, and add the found time-stamps.
     */
    private void scanDataSet(I_DataSet dataSet, ProgressMonitor progress,
            String taskSuffix) throws Exception {
        long photos=0;
        ModelDefinition[] modelDefs=dataSet.getModelDefinitions();
        for (int i=0;i<modelDefs.length;i++) {
            ModelDefinition modelDef=modelDefs[i];
            ModelIterator iterator=dataSet.getModel(modelDef.getId(),
                null,false,true,null);
            Model model;
            while ((model=iterator.nextBlock())!=null) {
                int objectCount=model.getObjectCount();

                // Start new task
                if (progress!=null) {
                    // Each block starts a new progress task sized to its object count.
                    progress.newTask(Settings.getLanguage("ext_panorama.missing.project.data.message1", "Scanning photo positions")+" ("+taskSuffix+")", 0, objectCount);
                }

                // Add the time-stamps of all objects
                for (int j=0; j<objectCount; j++) {
                    SpatialInformationObject object=model.getObject(j);
                    ObjectWrapper ow=new ObjectWrapper(dataSet,modelDef, object);
                    String rawTimestamp=this.project.getRawTimestamp(ow);
                    long timeI;
                    // Timestamps are taken as whole numbers. Values that come back as 0 (the
                    // default given) or less are skipped and not counted.
                    if (rawTimestamp!=null && ((timeI=Numbers.getLong(rawTimestamp,0))>0)) {
                        addTime(timeI);
                        photos++;
                        if (progress!=null) {
                            // Progress only advances on usable timestamps.
                            progress.position(j);
                        }
                    }
                }

                // Allow the progress to cancel the calculation at a safe place
                if (progress!=null && progress.shouldCancel()) {
                    // Cancellation is checked only between blocks, so a started block is always
                    // scanned to its end.
                    break;
                }
            }
            iterator.close();
        }
        Message.print("MissingProjectData", "Scanned "+photos+" photos");
    }

    /**
     * Scans the panorama and planar photo data sets and adds their
     * time-stamps.
     */
    private void scanPhotos(ProgressMonitor progress, String taskSuffix) throws Exception {
        // Process the two ways of storing photos
        Message.print("MissingProjectData", "Scanning panorama photos");
        I_DataSet dataSet=project.getDataSet("Panorama");
        if (dataSet!=null) {
            scanDataSet(dataSet, progress, taskSuffix);
        }
        Message.print("MissingProjectData", "Scanning planar photos");
        dataSet=project.getDataSet("Planar");
        if (dataSet!=null) {
            scanDataSet(dataSet, progress, taskSuffix);
        }
    }

    /**
     * Reads the GPS time of all points of the project's point-cloud and adds
     * them as time-stamps.
     */
    private void scanPointCloud(ProgressMonitor progress, String taskSuffix) throws Exception {
        // The point cloud is expected at a fixed path under the project directory. Without it the
        // scan is skipped with a warning, not an error.
        String cloudFile=project.getProjectDirectory()+"/pointcloud/point_cloud.opc";
        if (!(new File(cloudFile)).exists()) {
            Message.printWarning("MissingProjectData", "Point cloud '"+cloudFile+
                    "' not found");
            return;
        }

        // Found a point cloud
        Message.print("MissingProjectData", "Scanning point cloud");

        // Set up the read request (GPS time only)
        ReadRequest readRequest;
        readRequest=ReadRequest.getGeometry();
        // Geometry is turned off; only the GPS time attribute is read.
        readRequest.setReadGeometry(false);
        readRequest.addExtraAttribute(StandardAttributes.GPS_TIME.getName());
        // Deleted points are included, so their times still count as covered data.
        readRequest.setReadDeleted(true);

        // Scan through
        PointCloudReader reader=StandardReaders.getReader(cloudFile);

        // Start new task
        if (progress!=null) {
            progress.newTask(Settings.getLanguage("ext_panorama.missing.project.data.message2", "Scanning point cloud")+" ("+taskSuffix+")", 0, reader.getPointCount());
        }
        long done=0;
        CloudPointList points=new CloudPointList(new ArrayList<CloudPoint>());
        Iterator<TileIndex> tileIter=reader.getTileIndexIterator(true);
        while (tileIter.hasNext()) {
            // The point list is reused across tiles and cleared first, so points of one tile never
            // carry into the next.
            TileIndex tile=tileIter.next();

            // Process next tile
            points.getList().clear();
            reader.readTilePoints(tile, readRequest, points);

            // Find the GPS time attribute in this tile
            int index=-1;
            ArrayList<CloudPoint> pointz=points.getList();
            if (pointz.size()==0) {
                continue;
            }
            CloudPoint cp1=pointz.get(0);
            // The attribute index is looked up on the first point and used for every point of the
            // tile. Tiles that are empty or lack GPS time are skipped.
            index=PointAttribute.indexOf(cp1.getAttributes(), StandardAttributes.GPS_TIME);
            if (index<0) {
                continue;
            }
            for (CloudPoint currPoint : pointz) {
                double gpsTime;
                gpsTime=currPoint.getAttributeValue(index).getFloat8();
                gpsTime=StandardAttributes.checkGPSTime(gpsTime);
                addTime(gpsTime);
                done++;
                if (progress!=null) {
                    // The position is the running count over all tiles, matching the task sized to
                    // the reader's point count.
                    progress.position(done);
                }
            }

            // Cancellation is checked only between tiles.
            if (progress!=null && progress.shouldCancel()) {
                break;
            }
        }
        reader.close();
        Message.print("MissingProjectData", "Scanned "+done+" cloud points");
    }

    /**
     * A list of "gaps" we found in the time-slots.
     */
    private ArrayList<Point> findTimeGaps() {
        ArrayList<Point> gaps=new ArrayList<Point>();
        if (this.timeSlots.size()==0) {
            return gaps;
        }

        // Run through the time-stamps and report any gap
        int min=this.timeSlots.getFirst();
        // The backward count below relies on min being an occupied slot, which stops it at the
        // latest there.
        int max=this.timeSlots.getLast();
        // Starting at min+2 is enough: slot min+1 can never follow an empty slot, since min is
        // occupied.
        for (int i=min+2; i<=max; i++) {
            if (!this.timeSlots.contains(i)) {
                continue;
            }
            int j;
            // Counts the empty slots directly before occupied slot i. Example: slots {0, 1, 5} at
            // i=5 find 4, 3 and 2 empty and stop at 1, giving j=3. The gap is then stored as
            // Point(2, 3): x is the first empty slot and y the number of empty slots.
            for (j=0;!this.timeSlots.contains(i-1-j);j++) {
                // Count the empty slots directly before slot i
            }
            if (j==0) {
                continue;
            }
            // The hole starts at (i-j) and is j long
            gaps.add(new Point(i-j, j));
        }

        // Return what we collected
        return gaps;
    }

    /**
     * Builds the time ranges from the scanned data. There must be a minimum
     * gap between two time slots, before a new time range is created.
     */
    private TimeRange[] buildTimeRanges(double minGapSize) {
        ArrayList<TimeRange> trList=new ArrayList<TimeRange>();

        // Find the gaps
        ArrayList<Point> gapList=this.findTimeGaps();
        for (Point gap : gapList) {
            // Exclude gaps that are smaller than required
            double gapSize;
            int startSlot=gap.x;
            int numSlots=gap.y;
            // The gap size is the slot size times the empty slots, so with slot size minGapSize/8
            // only gaps of 8 or more slots pass.
            if ((gapSize=(this.timeSlotSize*numSlots))<minGapSize) {
                continue;
            }

            // Add the slots to the list
            double t1=this.startTime+this.timeSlotSize*startSlot;
            // Example: startTime 100, slot size 1.25 and gap (2, 8) give t1 = 102.5 and t2 =
            // 112.5.
            double t2=this.startTime+this.timeSlotSize*(startSlot+numSlots);

            // Add a little bit on each end
            t1-=this.timeSlotSize;
            t2+=this.timeSlotSize;
            // Widened by one slot each side, the range covers the occupied slots bordering the
            // gap: 101.25 to 113.75 in the example. The narrowing pass then pulls both ends in to
            // the actual last sample before and first sample after.
            trList.add(new TimeRange(t1,t2));
        }

        // Return what we did
        return trList.toArray(new TimeRange[0]);
    }

    //**************************************************************************
    //** Inner classes
    //**************************************************************************

    /**
     * A time range.
     */
    public static final class TimeRange {
        private double midTime;
        private double startTime;
        private double endTime;

        protected TimeRange(double startTime, double endTime) {
            this.startTime=startTime;
            this.endTime=endTime;
            // midTime is fixed here and decides which bound a later time may move, even after the
            // bounds have shifted.
            this.midTime=0.5*(this.startTime+this.endTime);
        }

        /**
         * Adds the given time to the time-range. Used for fine tuning the
         * bounds of a time-range.
         */
        protected final void addTime(double time) {
            // Times below the midpoint can only raise the start; times at or above it can only
            // lower the end. Example: range 101.25 to 113.75 has mid 107.5, so 102.9 moves the
            // start to 102.9 and 113.0 moves the end to 113.0. Times outside the range change
            // nothing.
            if (time<this.midTime) {
                if (time>this.startTime) {
                    this.startTime=time;
                }
            }
            else if (time<this.endTime) {
                this.endTime=time;
            }
        }

        /**
         * Returns the start time of the range.
         */
        public final double getStartTime() {
            return this.startTime;
        }

        /**
         * Returns the end time of the range.
         */
        public final double getEndTime() {
            return this.endTime;
        }
    }

    //**************************************************************************
    //** Test case
    //**************************************************************************

    /**
     * A test case, that scans a fixed OMR file for missing project data
     * (using any Arguments defined).
     */
    public static void main(String[] args) {
        try {
            Arguments myargs=new Arguments(args);
            Start.init(myargs);

            // Open the project
            String fileName;
            fileName="E:/data/sample_run/orbit_mm_run.omr";

            Message.print("MissingProjectData", "Loading project '"+
                    fileName+"'");
            ServerProject serverProject=ServerProject.loadProject(fileName);
            Project project=serverProject.getProject();

            // And analyze it
            Message.print("MissingProjectData", "Scanning");
            // Uses a minimum gap of 10.0 and scans the point cloud only.
            MissingProjectData missing=new MissingProjectData(project, 10.0, false, true);
            TimeRange[] ranges=missing.getTimeRanges();
            Message.print("MissingProjectData", "Found "+ranges.length+" ranges:");
            for (TimeRange tr : ranges) {
                Message.print("MissingProjectData",
                        StandardAttributes.formatGPSTime(tr.getStartTime())+
                        " + "+(tr.getEndTime()-tr.getStartTime()));
            }
            Message.print("MissingProjectData", "Done");
            Start.exit(0);
        }
        catch (Exception exp) {
            Message.printError("MissingProjectData", exp, "Error during calculation");
            // Exit status 1 signals failure, 0 success.
            Start.exit(1);
        }
    }
}
