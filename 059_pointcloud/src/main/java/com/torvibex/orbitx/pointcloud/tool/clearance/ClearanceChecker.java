/*
 * Checks a multi-level point cloud against a set of path tracks. For each enabled category (hits,
 * near hits, watch list) it can write a per-point boolean attribute file, and it groups flagged
 * level-0 points into ClearanceObject clusters. The constructor only stores and logs settings;
 * startClearanceChecker does all the work. It walks levels, blocks and tiles in order and drives
 * each writer through prepareFile, prepareLevel, prepareBlock, the tile or default writes,
 * finishBlock, finishLevel and finishFile. Every category has its own CollisionSelection whose
 * margin is 0 for hits and the configured margin otherwise. requestStop sets a flag that the tile
 * loop polls. The getters return the clusters filtered by minimum point count.
 */
package com.torvibex.orbitx.pointcloud.tool.clearance;

import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.coordinate.system.CRSFactory;
import com.torvibex.orbit.core.coordinate.system.projection.LocalGeoGraphicPlane;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbitx.pointcloud.format.opc.AttributeFileWriter;
import com.torvibex.orbitx.pointcloud.format.opc.OPCFile;
import com.torvibex.orbitx.pointcloud.formula.AttributeFormula;
import com.torvibex.orbitx.pointcloud.formula.CollisionSelection;
import com.torvibex.orbitx.pointcloud.model.AttributeValue;
import com.torvibex.orbitx.pointcloud.model.BlockIndex;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointAttribute;
import com.torvibex.orbitx.pointcloud.model.PointCloudReaderMR;
import com.torvibex.orbitx.pointcloud.model.ReadRequest;
import com.torvibex.orbitx.pointcloud.model.TileIndex;
import com.torvibex.orbitx.pointcloud.util.CloudPointList;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;

import javax.swing.JProgressBar;

public final class ClearanceChecker {
    /**
     * Each file name is appended to its output directory after a slash; for example, hitsDirectory
     * "out" gives out/hits.ops.
     */
    public static final String TYPE_HITS = "hits.ops";
    public static final String TYPE_NEAR_HITS = "near_hits.ops";
    public static final String TYPE_WATCH_LIST = "watch_list.ops";
    private String pointCloudFile;
    private SPath[] paths;              // tracks : list of tracks
    private String pathCrs;
    private String pointCloudCrs;
    /**
     * Passed unchanged as both the second and the last argument of every CollisionSelection built
     * here.
     */
    private SPath spath;
    /**
     * When false, no hit test or hits writer is created, and points go straight to the near-hit
     * test.
     */
    private boolean flagAllHits;
    private boolean includeNearHits;
    private boolean includeWatchList;
    /**
     * Forwarded unchanged to every CollisionSelection.
     */
    private boolean cutBottom;
    /**
     * Margins given to the near-hit and watch-list collision tests; the hit test always uses
     * margin 0.
     */
    private double marginNearHits;
    private double marginWatchList;
    private JProgressBar progressBar;
    /**
     * Strict lower bound applied in checkNumberOfPoints: a cluster must have more points than this
     * to be returned.
     */
    private int minimumPointCount;
    private String hitsDirectory;
    private String nearHitsDirectory;
    private String watchListDirectory;
    /**
     * Per-axis distances by which a cluster's current bounds are grown when deciding whether a new
     * flagged point joins that cluster.
     */
    private double cellSizeX;
    private double cellSizeY;
    private double cellSizeZ;
    /**
     * Copied into every ClearanceObject created during a run.
     */
    private String status;
    /**
     * Reset to false at the start of every run, so a stop requested before the run starts has no
     * effect.
     */
    private boolean stopRequested;
    /**
     * Clusters built from level-0 points. They are cleared at the start of each run and again when
     * a run is stopped, so after a stop all three getters return empty lists.
     */
    private ArrayList<ClearanceObject> hits;
    private ArrayList<ClearanceObject> nearHits;
    private ArrayList<ClearanceObject> watchList;

    /**
     * Stores and logs every setting and creates the empty cluster lists; paths must be non-null
     * because its length is logged here. Nothing is read until startClearanceChecker.
     */
    public ClearanceChecker(
            String pointCloudFile,
            SPath[] paths,
            String pathCrs,
            String pointCloudCrs,
            SPath spath,
            boolean flagAllHits,
            boolean includeNearHits,
            boolean includeWatchList,
            boolean cutBottom,
            double marginNearHits,
            double marginWatchList,
            JProgressBar progressBar,
            double cellSizeX,
            double cellSizeY,
            double cellSizeZ,
            int minimumPointCount,
            String hitsDirectory,
            String nearHitsDirectory,
            String watchListDirectory,
            String status) {
        this.pointCloudFile = pointCloudFile;
        Message.print("ClearanceChecker", "Pointcloud file : " + this.pointCloudFile);
        this.paths = paths;
        Message.print("ClearanceChecker", "Number of path-tracks : " + this.paths.length);

        this.pathCrs = pathCrs;
        Message.print("ClearanceChecker", "CRS of the path : " + this.pathCrs);
        this.pointCloudCrs = pointCloudCrs;
        Message.print("ClearanceChecker", "CRS of the pointcloud : " + this.pointCloudCrs);
        this.spath = spath;

        this.flagAllHits = flagAllHits;
        Message.print("ClearanceChecker", "Flag all hits : " + this.flagAllHits);

        this.includeNearHits = includeNearHits;
        Message.print("ClearanceChecker", "Include Near Hits : " + this.includeNearHits);
        this.includeWatchList = includeWatchList;
        Message.print("ClearanceChecker", "Include Watch List : " + this.includeWatchList);
        this.cutBottom = cutBottom;
        Message.print("ClearanceChecker", "Cut Bottom : " + this.cutBottom);
        this.marginNearHits = marginNearHits;
        Message.print("ClearanceChecker", "Margin Near Hits : " + this.marginNearHits);
        this.marginWatchList = marginWatchList;
        Message.print("ClearanceChecker", "Margin Watch List : " + this.marginWatchList);
        this.progressBar = progressBar;

        this.cellSizeX = cellSizeX;
        Message.print("ClearanceChecker", "Cell size X : " + this.cellSizeX);
        this.cellSizeY = cellSizeY;
        Message.print("ClearanceChecker", "Cell size Y : " + this.cellSizeY);
        this.cellSizeZ = cellSizeZ;
        Message.print("ClearanceChecker", "Cell size Z : " + this.cellSizeZ);
        this.minimumPointCount = minimumPointCount;
        Message.print("ClearanceChecker", "Minimum number of points : " + this.minimumPointCount);

        this.hitsDirectory = hitsDirectory;
        Message.print("ClearanceChecker", "'Hits' directory : " + this.hitsDirectory);
        this.nearHitsDirectory = nearHitsDirectory;
        Message.print("ClearanceChecker", "'Near Hits' directory : " + this.nearHitsDirectory);
        this.watchListDirectory = watchListDirectory;
        Message.print("ClearanceChecker", "'Watch List' directory : " + this.watchListDirectory);

        this.status = status;
        Message.print("ClearanceChecker", "Status : " + this.status);

        hits = new ArrayList<ClearanceObject>();
        nearHits = new ArrayList<ClearanceObject>();
        watchList = new ArrayList<ClearanceObject>();
    }

    /**
     * Grows the object's current bounds by expX, expY and expZ on every side and tests the point
     * against the result. For example, bounds with x from 2 to 3 and expX 0.5 accept x inside
     * 1.5..3.5, provided y and z are also inside.
     */
    private static boolean isPointWithinBounds(CloudPoint point, ClearanceObject object, double expX, double expY, double expZ) {
        SpatialBounds bounds = object.getSpatialBounds();
        SpatialBounds expandedBounds = SpatialBounds.fromXYZ(bounds.getMinX() - expX,
                bounds.getMinY() - expY, bounds.getMinZ() - expZ,
                bounds.getMaxX() + expX, bounds.getMaxY() + expY, bounds.getMaxZ() + expZ);
        OPoint3D geom = point.getOPoint3D();
        Coord3dDouble coord = new Coord3dDouble(geom.getX(), geom.getY(), geom.getZ());
        return expandedBounds.contains3D(coord);
    }

    /**
     * Only sets the flag. The run notices it at the start of the next tile in a non-default block;
     * blocks written as default are not checked.
     */
    public final void requestStop() {
        stopRequested = true;
    }

    public final boolean stop() {
        return stopRequested;
    }

    /**
     * Runs one full pass. It clears the clusters and the stop flag, opens the reader and picks the
     * CRS code handed to the collision tests. It then sizes the progress bar, builds the collision
     * tests and writers for the enabled categories, and streams every level. The resulting
     * clusters stay on the instance for the getters.
     */
    public final void startClearanceChecker() throws Exception {
        hits.clear();
        nearHits.clear();
        watchList.clear();
        stopRequested = false;

        /* Creating a reader. */
        PointCloudReaderMR reader = (PointCloudReaderMR) OPCFile.createReader(pointCloudFile);

        // CRS handling :
        // if the point cloud CRS is not projected, a local CRS is created around the center of the point bounds.
        CRS Crs = CRSFactory.findCRS(pointCloudCrs);
        // For a non-projected CRS, the center of the point bounds is read as longitude and
        // latitude in degrees and multiplied by pi/180 to get radians (90 degrees becomes about
        // 1.5708). That center anchors a local plane, and localCode becomes that plane's code;
        // otherwise localCode is the cloud CRS code. Every CollisionSelection receives localCode.
        boolean isProjected = Crs.isProjected();
        Message.print("ClearanceChecker", "Is pointcloud CRS projected ? " + isProjected);
        CRS localCRS;
        String localCode = "";
        if (!isProjected) {
            SpatialBounds bounds = reader.getPointBounds();
            double centerLong = bounds.getCenterX();
            double centerLat = bounds.getCenterY();
            localCRS = LocalGeoGraphicPlane.createLocalCRS("LocalTest", CRS.getCRS(pointCloudCrs),
                    centerLong * 0.017453292519943295, centerLat * 0.017453292519943295, true);
            localCode += localCRS.getCode();
        } else {
            localCode = pointCloudCrs;
        }

        /* Counting the number of tiles, for the progress bar */
        if (progressBar != null) {
            // The maximum is the tile count summed over all levels and blocks. This matches the
            // main loop, which advances by one per processed tile and by a whole block's tile
            // count per default block; the count is cast to int.
            progressBar.setMinimum(0);
            long count = 0;
            for (int levelIndex = 0; levelIndex < reader.getLevelCount(); ++levelIndex) {
                BlockIndex[] blockIndexes = reader.getBlockIndexes(levelIndex);
                for (BlockIndex blockIndex : blockIndexes) {
                    TileIndex[] tileIndexes = reader.getBlockTileIndexes(blockIndex);
                    count += tileIndexes.length;
                }
            }
            progressBar.setMaximum((int) count);
        }

        /* Creating the collision test object */
        CollisionSelection collisionWithAllHits = null;
        // Test used only for the per-block and per-tile default checks and for per-point hit
        // clustering; the hits writer gets its own separate instance below.
        if (flagAllHits) {
            collisionWithAllHits = new CollisionSelection(null, spath, null, 0, pathCrs, paths, pointCloudCrs, localCode,
                    cutBottom, spath);
        }

        /* Creating the writer. (OPS) */
        String hitsOutputFile = null;
        if (hitsDirectory != null) {
            hitsOutputFile = hitsDirectory + "/" + TYPE_HITS;
        }

        AttributeFileWriter hitsWriter = null;
        // A writer exists only when its category is enabled and a directory was given, so
        // clustering can run without any file output. The attribute defaults to FALSE, and its
        // values come from a separate CollisionSelection with the same settings.
        if (flagAllHits && hitsOutputFile != null) {
            hitsWriter = OPCFile.createAttributeFileWriter(reader, hitsOutputFile,
                    new PointAttribute("hit", "", 1, AttributeFormula.FALSE),
                    new CollisionSelection(null, spath, null, 0, pathCrs, paths, pointCloudCrs, localCode, cutBottom, spath));
        }

        /* Creating the collision test object for Near Hits */
        CollisionSelection collisionWithNearHits = null;
        if (includeNearHits) {
            // Same arguments as the hit test except that marginNearHits replaces 0.
            collisionWithNearHits = new CollisionSelection(null, spath, null, marginNearHits, pathCrs, paths, pointCloudCrs, localCode,
                    cutBottom, spath);
        }

        /* Creating the writer. (OPS) */
        String nearHitsOutputFile = null;
        if (nearHitsDirectory != null) {
            nearHitsOutputFile = nearHitsDirectory + "/" + TYPE_NEAR_HITS;
        }

        AttributeFileWriter nearHitsWriter = null;
        // Same rule as the hits writer: enabled flag plus a directory, with its own
        // CollisionSelection using marginNearHits.
        if (includeNearHits && nearHitsOutputFile != null) {
            nearHitsWriter = OPCFile.createAttributeFileWriter(reader, nearHitsOutputFile,
                    new PointAttribute("nearHit", "", 1, AttributeFormula.FALSE),
                    new CollisionSelection(null, spath, null, marginNearHits, pathCrs, paths, pointCloudCrs, localCode,
                            cutBottom, spath));
        }

        /* Creating the collision test object for Watch List */
        CollisionSelection collisionWithWatchList = null;
        if (includeWatchList) {
            // Same arguments as the hit test except that marginWatchList replaces 0.
            collisionWithWatchList = new CollisionSelection(null, spath, null, marginWatchList, pathCrs, paths, pointCloudCrs, localCode,
                    cutBottom, spath);
        }

        /* Creating the writer. (OPS) */
        String watchListOutputFile = null;
        if (watchListDirectory != null) {
            watchListOutputFile = watchListDirectory + "/" + TYPE_WATCH_LIST;
        }

        AttributeFileWriter watchListWriter = null;
        // Same rule as the other writers, using marginWatchList.
        if (includeWatchList && watchListOutputFile != null) {
            watchListWriter = OPCFile.createAttributeFileWriter(reader, watchListOutputFile,
                    new PointAttribute("watchList", "", 1, AttributeFormula.FALSE),
                    new CollisionSelection(null, spath, null, marginWatchList, pathCrs, paths, pointCloudCrs, localCode,
                            cutBottom, spath));
        }

        // Aliases that hold the same references as the locals and this; the loop below reads
        // through them.
        String crs = pointCloudCrs;
        String st = status;
        JProgressBar pgbar = progressBar;
        CollisionSelection collisionTest = collisionWithAllHits;
        PointCloudReaderMR freader = reader;
        ClearanceChecker checker = this;
        AttributeFileWriter fhitsWriter = hitsWriter;
        AttributeFileWriter fnearHitsWriter = nearHitsWriter;
        AttributeFileWriter fwatchListWriter = watchListWriter;
        CollisionSelection fcollisionTest = collisionTest;
        CollisionSelection fcollisionWithNearHits = collisionWithNearHits;
        CollisionSelection fcollisionWithWatchList = collisionWithWatchList;

        /* Starting the file */
        if (fhitsWriter != null) {
            // Each writer's file is prepared once, before any level is started.
            fhitsWriter.prepareFile();
        }
        if (fnearHitsWriter != null) {
            fnearHitsWriter.prepareFile();
        }
        if (fwatchListWriter != null) {
            fwatchListWriter.prepareFile();
        }
        // One point list and one AttributeValue are reused for every tile and point; the list is
        // cleared before each read.
        CloudPointList list = new CloudPointList(null);
        AttributeValue value = new AttributeValue();
        ReadRequest readRequest = new ReadRequest();
        readRequest.setReadDeleted(true);   // deleted points are read too, so every point of the tile is written

        /* Processing the points for each level (1 after the other) */
        int progressIndex = 0;
        // Set only on a stop. It suppresses finishFile below, so stopped output files are left
        // without their final step.
        boolean stopped = false;
        levelLoop:
        for (int levelIndex = 0; levelIndex < reader.getLevelCount(); ++levelIndex) {
            // Each collision test is prepared for the level before any of its blocks or tiles are
            // queried; the writers then open the same level.
            Message.print("ClearanceChecker", "Processing level " + levelIndex);
            Message.print("ClearanceChecker", "Preparing formulas");
            /* Preparing formulas */
            if (fcollisionTest != null) {
                fcollisionTest.prepareFor(reader, levelIndex);
            }
            if (fcollisionWithNearHits != null) {
                fcollisionWithNearHits.prepareFor(reader, levelIndex);
            }
            if (fcollisionWithWatchList != null) {
                fcollisionWithWatchList.prepareFor(reader, levelIndex);
            }

            /* Starting the level (writer) */
            if (fhitsWriter != null) {
                fhitsWriter.prepareLevel(reader, levelIndex);
            }
            if (fnearHitsWriter != null) {
                fnearHitsWriter.prepareLevel(reader, levelIndex);
            }
            if (fwatchListWriter != null) {
                fwatchListWriter.prepareLevel(reader, levelIndex);
            }

            Message.print("ClearanceChecker", "Level has " + reader.getLevelPointCount(levelIndex) + " points");
            /* Processing the points in each block (1 after the other)*/
            for (BlockIndex blockIndex : reader.getBlockIndexes(levelIndex)) {
                /* Starting the block */
                if (fhitsWriter != null) {
                    // Every block is opened on each writer before it is written, whether as a
                    // default block or tile by tile.
                    fhitsWriter.prepareBlock(levelIndex, blockIndex);
                }
                if (fnearHitsWriter != null) {
                    fnearHitsWriter.prepareBlock(levelIndex, blockIndex);
                }
                if (fwatchListWriter != null) {
                    fwatchListWriter.prepareBlock(levelIndex, blockIndex);
                }

                TileIndex[] tileIndexes = reader.getBlockTileIndexes(blockIndex);
                // A block counts as default only if every enabled test reports it default. One
                // non-default test forces tile-level processing for all writers, and with no test
                // enabled every block is default.
                boolean defaultBlock = true;
                if (fcollisionTest != null && !fcollisionTest.isDefaultBlock(blockIndex)) {
                    defaultBlock = false;
                }
                if (defaultBlock && fcollisionWithNearHits != null && !fcollisionWithNearHits.isDefaultBlock(blockIndex)) {
                    defaultBlock = false;
                }
                if (defaultBlock && fcollisionWithWatchList != null && !fcollisionWithWatchList.isDefaultBlock(blockIndex)) {
                    defaultBlock = false;
                }
                if (defaultBlock) {
                    if (pgbar != null) {
                        // A default block advances the progress bar by all of its tiles at once.
                        progressIndex += tileIndexes.length;
                        pgbar.setValue(progressIndex);
                    }
                    /* Block is the default value : write default block */
                    if (fhitsWriter != null) {
                        // The whole block is written with the attribute default, so no points are
                        // read and no clusters are built from it.
                        fhitsWriter.writeDefaultBlock(levelIndex, blockIndex, tileIndexes.length, blockIndex.getPointCount());
                    }
                    if (fnearHitsWriter != null) {
                        fnearHitsWriter.writeDefaultBlock(levelIndex, blockIndex, tileIndexes.length, blockIndex.getPointCount());
                    }
                    if (fwatchListWriter != null) {
                        fwatchListWriter.writeDefaultBlock(levelIndex, blockIndex, tileIndexes.length, blockIndex.getPointCount());
                    }
                } else {
                    // For each tile :
                    for (TileIndex tile : tileIndexes) {
                        /* First finishing the block */
                        if (checker.stop()) {
                            // On a stop, the open block and then the open level are finished on
                            // each writer before leaving all loops. Clusters gathered so far are
                            // dropped, and the normal block, level and file finishing below is
                            // skipped.
                            if (fhitsWriter != null) {
                                fhitsWriter.finishBlock(levelIndex, blockIndex);
                            }
                            if (fnearHitsWriter != null) {
                                fnearHitsWriter.finishBlock(levelIndex, blockIndex);
                            }
                            if (fwatchListWriter != null) {
                                fwatchListWriter.finishBlock(levelIndex, blockIndex);
                            }

                            /* Then finishing the level */
                            if (fhitsWriter != null) {
                                fhitsWriter.finishLevel(levelIndex);
                            }
                            if (fnearHitsWriter != null) {
                                fnearHitsWriter.finishLevel(levelIndex);
                            }
                            if (fwatchListWriter != null) {
                                fwatchListWriter.finishLevel(levelIndex);
                            }
                            checker.hits.clear();
                            checker.nearHits.clear();
                            checker.watchList.clear();
                            stopped = true;
                            break levelLoop; // exit
                        }
                        if (pgbar != null) {
                            ++progressIndex;
                            // Progress advances before the tile is classified, so default tiles
                            // count too.
                            pgbar.setValue(progressIndex);
                        }
                        // Uses the same all-tests-default rule as for blocks, applied to a single
                        // tile.
                        boolean defaultTile = true;
                        if (fcollisionTest != null && !fcollisionTest.isDefaultTile(blockIndex, tile)) {
                            defaultTile = false;
                        }
                        if (defaultTile && fcollisionWithNearHits != null && !fcollisionWithNearHits.isDefaultTile(blockIndex, tile)) {
                            defaultTile = false;
                        }
                        if (defaultTile && fcollisionWithWatchList != null && !fcollisionWithWatchList.isDefaultTile(blockIndex, tile)) {
                            defaultTile = false;
                        }
                        if (defaultTile) {
                            /* Tile is the default value : write default tile */
                            if (fhitsWriter != null) {
                                // Writes the tile with its point count only; the continue below
                                // skips reading its points and clustering them.
                                fhitsWriter.writeDefaultTile(levelIndex, blockIndex, tile, tile.getPointCount());
                            }
                            if (fnearHitsWriter != null) {
                                fnearHitsWriter.writeDefaultTile(levelIndex, blockIndex, tile, tile.getPointCount());
                            }
                            if (fwatchListWriter != null) {
                                fwatchListWriter.writeDefaultTile(levelIndex, blockIndex, tile, tile.getPointCount());
                            }
                            continue;
                        }

                        // Loading the points
                        list.getList().clear();
                        // Fills the reused list with this tile's points.
                        freader.readTilePoints(tile, readRequest, list);

                        /* Writing the tile */
                        boolean[] hit = new boolean[list.size()];
                        // The same hit array, sized to the tile's point count, is handed to each
                        // enabled writer in turn; this method does not read it afterwards.
                        if (fhitsWriter != null) {
                            fhitsWriter.writeTile(levelIndex, blockIndex, tile, list.getList(), list.size(), hit);
                        }
                        if (fnearHitsWriter != null) {
                            fnearHitsWriter.writeTile(levelIndex, blockIndex, tile, list.getList(), list.size(), hit);
                        }
                        if (fwatchListWriter != null) {
                            fwatchListWriter.writeTile(levelIndex, blockIndex, tile, list.getList(), list.size(), hit);
                        }

                        if (levelIndex == 0) { // clearance objects are only built from the first level
                            // Each point lands in at most one category, tested in the order hits,
                            // near hits, watch list. Once a test matches, skip suppresses the
                            // later tests, so a hit point never also appears as a near hit or on
                            // the watch list.
                            for (int i = 0; i < list.size(); ++i) {
                                boolean skip = false;
                                CloudPoint point = list.getList().get(i);
                                if (fcollisionTest != null) {
                                    // value is overwritten on each call; a true result means the
                                    // point collides with the zero-margin path envelope.
                                    fcollisionTest.getFormulaValue(blockIndex, tile, point, value);
                                    if (value.getBoolean()) {
                                        skip = true;
                                        String localStatus = st;
                                        String localCrs = crs;
                                        CloudPoint localPoint = point;
                                        ClearanceChecker localChecker = checker;
                                        // The first flagged point starts the first cluster. A
                                        // later point joins the first cluster in list order whose
                                        // bounds, grown by the cell sizes, contain it; otherwise
                                        // it starts a new cluster. For example, with cellSizeX 0.5
                                        // and a cluster spanning x 10..11, a point at 11.4 joins
                                        // and widens it to 11.4; a point at 12 then exceeds 11.9
                                        // and starts a new cluster, assuming y and z fit.
                                        if (localChecker.hits.size() == 0) {
                                            ClearanceObject current = new ClearanceObject(localStatus);
                                            current.add(localPoint.copy());
                                            current.setCRS(localCrs);
                                            localChecker.hits.add(current);
                                        } else {
                                            boolean found = false;
                                            // Only the first matching cluster gains the point, so
                                            // a point near two clusters joins the earlier one and
                                            // the two stay separate.
                                            for (int j = 0; j < localChecker.hits.size(); ++j) {
                                                ClearanceObject obj = localChecker.hits.get(j);
                                                int ind = obj.getList().size() - 1;
                                                CloudPoint test = obj.getList().get(ind);
                                                if (localChecker.isPointWithinBounds(localPoint, obj, localChecker.cellSizeX, localChecker.cellSizeY, localChecker.cellSizeZ)) {
                                                    found = true;
                                                    obj.add(localPoint.copy());
                                                    break;
                                                }
                                            }
                                            if (!found) {
                                                ClearanceObject current = new ClearanceObject(localStatus);
                                                current.add(localPoint.copy());
                                                current.setCRS(localCrs);
                                                localChecker.hits.add(current);
                                            }
                                        }
                                    }
                                }
                                if (!skip && fcollisionWithNearHits != null) {
                                    // Reached only for points that were not hits, including every
                                    // point when the hit test is disabled.
                                    fcollisionWithNearHits.getFormulaValue(blockIndex, tile, point, value);
                                    if (value.getBoolean()) {
                                        skip = true;
                                        String localStatus = st;
                                        String localCrs = crs;
                                        CloudPoint localPoint = point;
                                        ClearanceChecker localChecker = checker;
                                        // Same first-match clustering as for hits, applied to the
                                        // near-hit list with the same cell sizes.
                                        if (localChecker.nearHits.size() == 0) {
                                            ClearanceObject current = new ClearanceObject(localStatus);
                                            current.add(localPoint.copy());
                                            current.setCRS(localCrs);
                                            localChecker.nearHits.add(current);
                                        } else {
                                            boolean found = false;
                                            for (int j = 0; j < localChecker.nearHits.size(); ++j) {
                                                ClearanceObject obj = localChecker.nearHits.get(j);
                                                int ind = obj.getList().size() - 1;
                                                CloudPoint test = obj.getList().get(ind);
                                                if (localChecker.isPointWithinBounds(localPoint, obj, localChecker.cellSizeX, localChecker.cellSizeY, localChecker.cellSizeZ)) {
                                                    found = true;
                                                    obj.add(localPoint.copy());
                                                    break;
                                                }
                                            }
                                            if (!found) {
                                                ClearanceObject current = new ClearanceObject(localStatus);
                                                current.add(localPoint.copy());
                                                current.setCRS(localCrs);
                                                localChecker.nearHits.add(current);
                                            }
                                        }
                                    }
                                }
                                if (!skip && fcollisionWithWatchList != null) {
                                    // Last category, so skip is not set here.
                                    fcollisionWithWatchList.getFormulaValue(blockIndex, tile, point, value);
                                    if (value.getBoolean()) {
                                        String localStatus = st;
                                        String localCrs = crs;
                                        CloudPoint localPoint = point;
                                        ClearanceChecker localChecker = checker;
                                        // Same first-match clustering, applied to the watch-list
                                        // list.
                                        if (localChecker.watchList.size() == 0) {
                                            ClearanceObject current = new ClearanceObject(localStatus);
                                            current.add(localPoint.copy());
                                            current.setCRS(localCrs);
                                            localChecker.watchList.add(current);
                                        } else {
                                            boolean found = false;
                                            for (int j = 0; j < localChecker.watchList.size(); ++j) {
                                                ClearanceObject obj = localChecker.watchList.get(j);
                                                int ind = obj.getList().size() - 1;
                                                CloudPoint test = obj.getList().get(ind);
                                                if (localChecker.isPointWithinBounds(localPoint, obj, localChecker.cellSizeX, localChecker.cellSizeY, localChecker.cellSizeZ)) {
                                                    found = true;
                                                    obj.add(localPoint.copy());
                                                    break;
                                                }
                                            }
                                            if (!found) {
                                                ClearanceObject current = new ClearanceObject(localStatus);
                                                current.add(localPoint.copy());
                                                current.setCRS(localCrs);
                                                localChecker.watchList.add(current);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                /* Finishing the block */
                if (fhitsWriter != null) {
                    // Every block processed normally is finished on each writer, whether it was
                    // written as a default block or tile by tile.
                    fhitsWriter.finishBlock(levelIndex, blockIndex);
                }
                if (fnearHitsWriter != null) {
                    fnearHitsWriter.finishBlock(levelIndex, blockIndex);
                }
                if (fwatchListWriter != null) {
                    fwatchListWriter.finishBlock(levelIndex, blockIndex);
                }
            }
            /* Finishing the level */
            if (fhitsWriter != null) {
                // Each level is finished after all of its blocks, before the next level's formulas
                // are prepared.
                fhitsWriter.finishLevel(levelIndex);
            }
            if (fnearHitsWriter != null) {
                fnearHitsWriter.finishLevel(levelIndex);
            }
            if (fwatchListWriter != null) {
                fwatchListWriter.finishLevel(levelIndex);
            }
        }
        // files are only finished when the processing was not stopped
        if (!stopped) {
            if (fhitsWriter != null) {
                // finishFile receives the total level count; it is reached only when every level
                // was processed.
                fhitsWriter.finishFile(reader.getLevelCount());
            }
            if (fnearHitsWriter != null) {
                fnearHitsWriter.finishFile(reader.getLevelCount());
            }
            if (fwatchListWriter != null) {
                fwatchListWriter.finishFile(reader.getLevelCount());
            }
        }

        /* Closing the used objects */
        if (collisionWithAllHits != null) {
            // The collision tests used for the block, tile and point checks are closed both after
            // a full run and after a stop.
            collisionWithAllHits.close();
        }
        if (collisionWithNearHits != null) {
            collisionWithNearHits.close();
        }
        if (collisionWithWatchList != null) {
            collisionWithWatchList.close();
        }
    }

    /**
     * Returns the clearance objects that contain more points than the minimum number of points.
     */
    public final ArrayList<ClearanceObject> checkNumberOfPoints(ArrayList<ClearanceObject> allClearanceObjects) {
        Message.print("ClearanceChecker", "Minimum number of Point Cloud points : " + minimumPointCount);
        // Builds a new list that shares the same ClearanceObject instances; the input list is left
        // unchanged.
        ArrayList<ClearanceObject> clearanceObjects = new ArrayList<ClearanceObject>();
        for (int i = 0; i < allClearanceObjects.size(); ++i) {
            ClearanceObject object = allClearanceObjects.get(i);
            int size = object.getList().size();
            Message.print("ClearanceChecker", "Size : " + size);
            // Strict comparison: with a minimum of 5, a cluster of 5 points is dropped and one of
            // 6 is kept.
            if (size > minimumPointCount) {
                clearanceObjects.add(object);
            }
        }
        return clearanceObjects;
    }

    public final ArrayList<ClearanceObject> getClearanceObjectsHit() {
        // Filters again and logs every cluster size on each call; the result is meaningful only
        // after startClearanceChecker has run.
        return checkNumberOfPoints(hits);
    }

    public final ArrayList<ClearanceObject> getClearanceObjectsNearHit() {
        // Same filtering, applied to the near-hit clusters.
        return checkNumberOfPoints(nearHits);
    }

    public final ArrayList<ClearanceObject> getClearanceObjectsWatchList() {
        // Same filtering, applied to the watch-list clusters.
        return checkNumberOfPoints(watchList);
    }
}
