/*
 * Turns the rows of a table into an in-memory model of spatial objects: points, merged unique
 * points, boxes or polylines, depending on the import type. runTask first reads a row count to set
 * up progress, then calls prepareModel to build one attribute per source column and a model
 * definition. It then queries all rows and hands each one to addRow, with an ImportState carrying
 * the progress between rows. addRow reads x, y and an optional z, and either adds an object at
 * once or keeps coordinates and attribute sets pending until a later row or the end of the loop
 * closes them. A row that throws is logged and its index is kept in problematicRows, and the loop
 * goes on; a failure while preparing or querying sets failed and ends the run.
 */
package com.torvibex.app.torvibex.tool.geocode;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBoxUtil;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.dataset.descriptor.join.TableUtil;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.table.ColumnDefinition;
import com.torvibex.tool.table.I_QueryResult;
import com.torvibex.tool.table.I_Table;
import com.torvibex.tool.task.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * An <code>ImportTask</code> executes the importer as a task.
 */
public class ImportTask implements Task {
    /**
     * Source tag passed to every Message call in this class.
     */
    public static final String MODULE = "ImportTask";

    /**
     * Each row becomes its own point object holding exactly one attribute set.
     */
    public static final int TYPE_POINT = 10;

    /**
     * Rows whose coordinates have the same toString form are merged into one point that carries
     * all of their attribute sets.
     */
    public static final int TYPE_POINT_UNIQUE = 20;

    /**
     * A new path starts at each row whose polygon id column equals polygonId.
     */
    public static final int TYPE_POLYGON_ONEQUALS = 30;

    /**
     * A new path starts at each row whose polygon id column differs from the previous row's value.
     */
    public static final int TYPE_POLYGON_ONCHANGE = 40;
    
    /**
     * Each two consecutive rows are the opposite corners of one box.
     */
    public static final int TYPE_BOX = 50;

    private I_Table tableSource;

    private String tableName;

    private String sourceCRS;

    /**
     * Indexes into each row's value array; zColumn set to -1 means there is no z column, so
     * prepareModel picks the 2D coordinate model and addRow leaves z at 0.
     */
    private int xColumn;

    private int yColumn;

    private int zColumn;

    /**
     * One of the TYPE_ constants; any value that is not a point or box type is handled as a path
     * import.
     */
    private int importType;

    /**
     * Compared only in TYPE_POLYGON_ONEQUALS mode, against the string form of the polygonIdColumn
     * value.
     */
    private String polygonId;

    private int polygonIdColumn;

    /**
     * When true, attributes are named "Attribute 1", "Attribute 2" and so on, and the column names
     * are fed through addRow as an extra first row.
     */
    private boolean anonymousAttributes;

    /*
     * Working variables
     */
    private Model generatedModel;

    /**
     * prepareModel assigns this, coordinateModel and generatedModel, and addRow depends on all
     * three, so prepareModel must run before any row is added.
     */
    private AttributeSetDefinition attributeDefinition;

    private CoordinateModel coordinateModel;

    /**
     * Set when reading the row count, preparing or querying fails; a failure on a single row does
     * not set it.
     */
    private boolean failed = false;

    private boolean running = false;

    /**
     * Set by requestStop or when the progress monitor reports a stop; the row loop checks it
     * before it reads each row.
     */
    private boolean stopRequested = false;

    /**
     * Holds the rowIndex values of rows that threw; it is created afresh at the start of each
     * runTask and is null before the first run.
     */
    private ArrayList<Integer> problematicRows;

    /**
     * May be null; every use in runTask is guarded by a null check.
     */
    private ProgressMonitor progressMonitor;

    /**
     * Prepares an <code>ImportTask</code>
     * 
     * @param tableSource
     * @param tableName
     * @param sourceCRS
     * @param importType
     * @param xColumn
     * @param yColumn
     * @param zColumn
     */
    public ImportTask(I_Table tableSource, String tableName, String sourceCRS,
            int importType, int xColumn, int yColumn, int zColumn,
            int polyColumn, String polygonId, boolean anonymousAttributes,
            ProgressMonitor monitor) {
        // Only stores the arguments; nothing is read from the table until runTask.
        this.tableSource = tableSource;
        this.tableName = tableName;
        this.sourceCRS = sourceCRS;
        this.importType = importType;
        this.xColumn = xColumn;
        this.yColumn = yColumn;
        this.zColumn = zColumn;
        this.polygonIdColumn = polyColumn;
        this.polygonId = polygonId;
        this.anonymousAttributes = anonymousAttributes;
        this.progressMonitor = monitor;
    }

    /**
     * @return the tableName
     */
    public String getTableName() {
        return tableName;
    }

    /**
     * @return the sourceCRS
     */
    public String getSourceCRS() {
        return sourceCRS;
    }

    /**
     * @return the importType
     */
    public int getImportType() {
        return importType;
    }

    /**
     * Indicates whether this <code>ImportTask</code> has failed.
     * 
     * @return
     */
    public boolean isFailed() {
        return failed;
    }

    /**
     * Returns whether this <code>ImportTask</code> is currently executing.
     * 
     * @return
     */
    public boolean isRunning() {
        return running;
    }

    /**
     * Requests an interruption of this <code>ImportTask</code>.
     */
    public void requestStop() {
        this.stopRequested = true;
    }

    /**
     * Returns the name with a space and the lowest free ordinal starting at 1, so if "Name 1"
     * already exists, "Name" gives "Name 2".
     */
    private static String uniqueAttributeName(String dirty,
            AttributeSetDefinition def) {
        String name = dirty + " ";
        int ordinal = 1;
        // Only suffixed names are checked; the caller has already found that the bare name is
        // taken.
        while (def.find(name + ordinal) != null) {
            ordinal++;
        }
        return name + ordinal;
    }

    private void prepareModel() throws Exception {
        // init coordinate model
        if (zColumn == -1) {
            // The z column choice fixes the coordinate model for every coordinate and spatial
            // object created later.
            coordinateModel = CoordinateModel.CM_2D;
        } else {
            coordinateModel = CoordinateModel.CM_3D;
        }

        // init attribute definition, create orbit attributes per column
        attributeDefinition = new AttributeSetDefinition(
                AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID, "Attributes");

        // Attributes are added in column order, one per column, so attribute i lines up with
        // column i of each row array passed to AttributeSet.create.
        ColumnDefinition[] cols = tableSource.getColumnDefinitions();

        if (anonymousAttributes) {
            // create anonymous attributes
            for (int i = 0; i < cols.length; i++) {
                ColumnDefinition c = cols[i];
                // The numbering is 1-based, so column 0 becomes "Attribute 1".
                attributeDefinition.add(new AttributeDefinition("Attribute "
                        + (i + 1),
                        "",
                        TableUtil.toOrbitAttributeType(c),
                        null));
            }
        } else {
            // create strict attributes
            for (int i = 0; i < cols.length; i++) {
                ColumnDefinition c = cols[i];
                String name = c.getName();
                // attribute names must be unique, so duplicates get a number
                if (attributeDefinition.find(c.getName()) != null) {
                    name = uniqueAttributeName(c.getName(),
                            attributeDefinition);
                }
                attributeDefinition.add(new AttributeDefinition(name, "",
                        TableUtil.toOrbitAttributeType(c), null));
            }
        }

        // init model definition
        ModelDefinition modDef;
        // Point types and the box type have their own definitions; both polygon modes and any
        // other type value fall through to the line model.
        if (isPointType(importType)) {
            // point model
            modDef = new ModelDefinition(1L, "Model", coordinateModel,
                    1, 0);
        } else if (isBoxType(importType)){
        	// box model
        	modDef = new ModelDefinition(1L, "Model", coordinateModel,
        			6, 2);
        } else {
            // line model
            modDef = new ModelDefinition(1L, "Model", coordinateModel,
                    5, 1);
        }

        modDef.addAttributeSet(attributeDefinition);

        // Later objects are added to this model, and getGeneratedModel returns it.
        generatedModel = Model.create(modDef);
    }

    /**
     * True only for TYPE_POINT and TYPE_POINT_UNIQUE.
     */
    private static boolean isPointType(int type) {
        if (type == TYPE_POINT) {
            return true;
        }
        if (type == TYPE_POINT_UNIQUE) {
            return true;
        }

        return false;
    }
    
    /**
     * True only for TYPE_BOX.
     */
    private static boolean isBoxType(int type) {
        if (type == TYPE_BOX) {
            return true;
        }

        return false;
    }
    /**
     * Converts an object from the Table to a Coordinate ordinate
     * 
     * @param obj
     * @return
     * @throws Exception
     *             Various Exceptions will get thrown when some data remains
     *             invalid
     */
    public static double fetchCoordinate(Object obj) throws Exception {
        // A string is trimmed, then every comma becomes a dot before parsing, so " 12,5 " gives
        // 12.5, while "1,234.5" turns into "1.234.5" and throws NumberFormatException.
        if (obj instanceof String) {
            String cstr = ((String) obj).trim().replace(",", ".");
            return Double.parseDouble(cstr);
        }
        if (obj instanceof Number) {
            return ((Number) obj).doubleValue();
        }
        // Null and any type that is neither String nor Number end here, so the calling row is
        // recorded as problematic.
        throw new NumberFormatException(
                "Invalid object type for coordinate ordinal!");
    }

    /**
     * The current import state consisting of variable congregations.
     */
    class ImportState {
        /**
         * Creates an empty import state.
         */
        public ImportState() {
            // Object ids for TYPE_POINT start at 1, and rowIndex counts every row handed to
            // addRow, including the column-name row.
            nextObjectId = 1;
            rowIndex = 0;
            currentPath = null;
            firstBoxCorner = null;
            attributeSetsByKey = new HashMap<String, List<AttributeSet>>();
            coordinatesByKey = new HashMap<String, Coordinate>();
            pendingAttributeSets = new ArrayList<AttributeSet>();
        }

        /**
         * Gets the attribute set by the given key.
         * 
         * @param key
         * @return
         */
        public List<AttributeSet> getAttributeSets(String key) {
            // Returns null when no point with this key has been seen yet; addRow uses the null to
            // tell a new coordinate from a repeated one.
            return attributeSetsByKey.get(key);
        }

        public Coordinate getCoordinate(String key) {
            return coordinatesByKey.get(key);
        }

        /**
         * Places an AttributeSet in the hashmap and gets it by a key String.
         * 
         * @param key
         * @param set
         */
        public void putAttributeSet(String key, AttributeSet set,
                Coordinate coordinate) {
            // Replaces any list already stored under the key with a new one-element list; addRow
            // calls it only when the key is absent, and later rows append to this ArrayList.
            java.util.ArrayList<AttributeSet> sets = new ArrayList<AttributeSet>();
            sets.add(set);
            attributeSetsByKey.put(key, sets);
            coordinatesByKey.put(key, coordinate);
        }

        /**
         * Returns all keys in this ImportState.
         * 
         * @return
         */
        public Set<String> getKeySet() {
            // Backed by a HashMap, so unique points are emitted in no set order.
            return attributeSetsByKey.keySet();
        }

        /**
         * Only the TYPE_POINT branch uses this counter; the other object kinds take their id from
         * the model's object count plus one.
         */
        int nextObjectId;

        int rowIndex;

        /**
         * Value of the polygon id column on the previous row, used only by TYPE_POLYGON_ONCHANGE;
         * it is null until the first row.
         */
        String lastKey;

        /**
         * Keyed by the coordinate's toString, so two rows count as the same point only when their
         * coordinates print identically.
         */
        private HashMap<String, List<AttributeSet>> attributeSetsByKey;

        private HashMap<String, Coordinate> coordinatesByKey;

        List<AttributeSet> pendingAttributeSets;

        SPath currentPath;
        
        /**
         * Null while waiting for the first corner of a box, and holds that corner until the next
         * row completes the box.
         */
        Coord3dDouble firstBoxCorner;
    }

    @Override
    public void runTask() {
        // A new list on every run, so indexes from an earlier run are not kept.
        problematicRows = new ArrayList<Integer>();

        // Set before the outer try so that its finally block resets the flag and finishes the
        // monitor task on every return path.
        running = true;
        try {
            // Failures here are caught by the inner catch, which sets failed and returns; the
            // outer finally still runs.
            try {
                I_QueryResult rcResult = tableSource.query(
                        2,
                        null, null, null);

                // An empty count result is turned into an exception so that the inner catch
                // reports it like any other preparation error.
                if (!rcResult.next()) {
                    failed = true;
                    throw new RuntimeException("Failed to get rowcount!");
                }
                // The first value is cast to Integer, so any other type throws ClassCastException,
                // which the inner catch handles.
                int rowCount = (Integer) rcResult.getObject(1);

                if (progressMonitor != null) {
                    progressMonitor.newTask("Importing " + rowCount + " rows...",
                            0.0,
                            rowCount);
                }

                // Runs after the progress task is opened, so a failure here still ends in
                // finishTask through the outer finally.
                prepareModel();
            } catch (Exception e) {
                Message.printError(MODULE, e,
                        "Error while preparing import!");
                failed = true;
                return;
            }

            // perform the query!
            // for the point unique import, return also a distinct X-Y-Pair.
            int[] extraCols = null;
            // The extra columns are passed as xColumn + 1 and yColumn + 1, one more than the
            // indexes addRow uses on the row arrays.
            if (importType == TYPE_POINT_UNIQUE) {
                extraCols = new int[2];
                extraCols[0] = xColumn + 1;
                extraCols[1] = yColumn + 1;
            }
            // An exception from this query or from iterating the result is caught by the outer
            // catch and marks the whole task as failed.
            I_QueryResult result = tableSource
                    .query(
                            0,
                            null,
                            null,
                            extraCols);
            // import progress variables
            ImportState state = new ImportState();

            // The column names go through addRow like a data row, so they must also parse as
            // coordinates; if they throw, index 0 is recorded as problematic.
            if (anonymousAttributes) {
                // the column names are imported as the first row
                try {
                    // fetch column names
                    ColumnDefinition[] columnDefinitions = result.getColumnDefinitions();
                    Object[] colNames = new Object[columnDefinitions.length];
                    {
                        int cnIndex = 0;
                        for (ColumnDefinition cd : columnDefinitions) {
                            colNames[cnIndex++] = cd.getName();
                        }
                    }

                    // add colnames as first row
                    addRow(
                            state,
                            TableUtil.toOrbitRecord(colNames,
                                    result.getColumnDefinitions()));
                } catch (Exception e) {
                    Message.printError(MODULE, e,
                            "Error while parsing row. RowIndex = "
                                    + state.rowIndex);
                    problematicRows.add(state.rowIndex);
                } finally {
                    // Increments in finally, so data rows are numbered from 1 whether or not the
                    // header row failed.
                    state.rowIndex++;
                }
            }

            // Ends at the last result row or once a stop has been requested, whether by
            // requestStop or by the monitor in a previous pass.
            while (result.next() && !stopRequested) {
                try { // a failing row does not stop the iteration

                    if (progressMonitor != null) {
                        // A true return from position stops the task; the exception skips addRow,
                        // so the current row is logged and recorded as problematic.
                        if (progressMonitor.position(state.rowIndex)) {
                            stopRequested = true;
                            throw new Exception("Task interrupted by user.");
                        }
                    }

                    addRow(
                            state,
                            TableUtil.toOrbitRecord(result.getObjects(),
                                    result.getColumnDefinitions()));
                } catch (Exception e) {
                    Message.printError(MODULE, e,
                            "Error while parsing row. RowIndex = "
                                    + state.rowIndex);
                    problematicRows.add(state.rowIndex);
                }

                // After a stop, rowIndex is not advanced, so the count in the final message leaves
                // out the interrupted row.
                if (!stopRequested) {
                    state.rowIndex++;
                } else {
                    break;
                }
            }

            // Check if there is pending data
            if (isPointType(importType)) {
                // Pending data is flushed even after a stop; TYPE_POINT has nothing pending
                // because each row is added at once.
                if (importType == TYPE_POINT_UNIQUE) {
                    // add every unique point as new SIO with an
                    // attribute set
                    // list
                    for (String key : state.getKeySet()) {
                        List<AttributeSet> sets = state.getAttributeSets(key);
                        Coordinate c = state.getCoordinate(key);
                        addPointObject(
                                coordinateModel,
                                sets.toArray(new AttributeSet[0]),
                                c);
                    }
                }
            } else if (isBoxType(importType)) {
            	/*
            	 * An unclosed box is dropped.
            	 */
            } else {
                // close last polygon
                addPathObject(state.currentPath,
                        state.pendingAttributeSets.toArray(new AttributeSet[0]));
            }

            // Reached only when the loop ends without an exception escaping to the outer catch.
            Message.print(MODULE,
                    "Processed " + state.rowIndex + " rows as "
                            + generatedModel.getObjectCount() + " objects.");
        } catch (Exception e) {
            // After a failure here, generatedModel keeps the objects that were added before the
            // exception.
            Message.printError(MODULE, e,
                    "Error during execution or iteration of query result.");
            failed = true;
            return;
        } finally {
            // Runs on every exit, including the early returns in both catch blocks.
            running = false;
            if (progressMonitor != null) {
                progressMonitor.finishTask();
            }
        }
    }

    /**
     * rs is changed in place; every exception propagates to runTask, which records the current row
     * as problematic.
     */
    private void addRow(ImportState state, Object[] rs) throws Exception {

        // strip all spaces away
        for (int i = 0; i < rs.length; i++) {
            // Only String cells are trimmed; other types pass through to the attribute set
            // unchanged.
            if (rs[i] instanceof String) {
                rs[i] = rs[i].toString().trim();
            }
        }

        // A column index outside the row throws ArrayIndexOutOfBoundsException, which runTask logs
        // as a bad row.
        double x = fetchCoordinate(rs[xColumn]);
        double y = fetchCoordinate(rs[yColumn]);
        double z = 0d;
        // Any negative zColumn skips the read, so z stays 0.
        if (zColumn >= 0) {
            z = fetchCoordinate(rs[zColumn]);
        }

        if (isPointType(importType)) {
        	/*
        	 * Points are either imported one per row or grouped
        	 * by unique coordinates.
        	 */
        	if (importType == TYPE_POINT) {
                // import every row as point
                state.pendingAttributeSets.add(AttributeSet.create(attributeDefinition,
                        0L,
                        rs,
                        true));
                Coordinate coord = coordinateModel.createXYZ(x, y, z);
                    SpatialPoint point = SpatialPoint.create(coordinateModel, coord);
                    SpatialInformationObject pointObject = new SpatialInformationObject(
                            state.nextObjectId++,
                            point,
                            state.pendingAttributeSets.toArray(new AttributeSet[0]));
                    // Pending holds only this row's set here, and clearing it keeps the next point
                    // from taking it over.
                    generatedModel.addObject(pointObject, true);
                    state.pendingAttributeSets.clear();
        	} else if (importType == TYPE_POINT_UNIQUE) {        		
                // Repeated rows for the same coordinate add their attribute sets to the same list;
                // runTask creates one point per key after the loop.
                Coordinate coord = coordinateModel.createXYZ(x, y, z);
                // look up the attribute set list for this coordinate
                List<AttributeSet> list = state.getAttributeSets(coord.toString());

                // Appending to the stored list is enough, because the map holds that same list
                // object.
                if (list != null) {
                    // this point already exists, add attributes
                    list.add(AttributeSet.create(
                            attributeDefinition,
                            0L,
                            rs,
                            true));
                } else {
                    // this point does not exist yet, create entry in state
                    // data
                    state.putAttributeSet(coord.toString(),
                            AttributeSet.create(attributeDefinition, 0L, rs,
                                    true), coord);
                }
        	}
        } else if (isBoxType(importType)) {
        	// Attribute sets from both corner rows go into the box, so each box carries two sets.
        	state.pendingAttributeSets.add(AttributeSet.create(attributeDefinition,
                    0L,
                    rs,
                    true));
 
            // Rows pair up strictly in sequence: rows 1 and 2 form one box, rows 3 and 4 the next,
            // and so on.
            if (state.firstBoxCorner == null) {
            	state.firstBoxCorner = new Coord3dDouble(x, y, z);
            } else {
            	double minZ;
            	double maxZ;
            	
            	double prevZ = state.firstBoxCorner.getZ();

            	// When both corners share a z value, no box is created, yet the corner and pending
            	// sets are still reset, so the two rows are dropped and the next row starts a
            	// fresh box.
            	if (prevZ == z) {
            		Message.printWarning(MODULE, "Z values of the box are the same!");
            	} else {
            		minZ = prevZ;
            		maxZ = z;

            		double minX = Math.min(state.firstBoxCorner.getX(), x);
            		double maxX = Math.max(state.firstBoxCorner.getX(), x);
            		double minY = Math.min(state.firstBoxCorner.getY(), y);
            		double maxY = Math.max(state.firstBoxCorner.getY(), y);

            		// X and Y are ordered on their own, not by the Z order. For example, corners
            		// (0,0,5) then (10,10,1) give min (0,0,1) and max (10,10,5).
            		if (prevZ > z) {
            			minZ = z;
                		maxZ = prevZ;
            		}

                	// addBoxObject warns and skips the box if this returns null.
                	SpatialArea spatial = SpatialBoxUtil.getNewSpatialBoxXYZ(
                			coordinateModel, minX, minY, minZ, maxX, maxY, maxZ);
                	addBoxObject(
                			spatial, state.pendingAttributeSets.toArray(new AttributeSet[0]));
            	}
            	
            	// Reset on both branches, so the next row always becomes the first corner of a new
            	// box.
            	state.firstBoxCorner = null;
            	state.pendingAttributeSets.clear();
            }
        } else {
            // do pre processing to potential end of path
            state.pendingAttributeSets.add(AttributeSet.create(attributeDefinition,
                    0L,
                    rs,
                    true));

            // import every set of rows as path or multi part

            // see if this is a new path... by default, it isn't
            boolean newPath = false;

            // In ONEQUALS mode, the rows before the first matching row still form a path, which is
            // emitted when that match arrives; a null id cell throws NullPointerException, which
            // marks the row as problematic.
            if (importType == TYPE_POLYGON_ONEQUALS) {
                // Check if the polygonId matches the current row's value
                newPath = polygonId.equals(rs[polygonIdColumn].toString());
            } else if (importType == TYPE_POLYGON_ONCHANGE) {
                // Check if one of the grouping values changed
                String currentKey = rs[polygonIdColumn].toString();
                // The first row always counts as a new path because lastKey is still null.
                newPath = (state.lastKey == null) ? true
                        : !state.lastKey.equals(currentKey);

                // Logs each comparison, one message per row in ONCHANGE mode.
                Message.print(MODULE, state.lastKey + " ?= "
                        + currentKey);

                state.lastKey = currentKey;
            }

            // The current row's set is taken out so that the closing path keeps only the earlier
            // rows' sets; for ONCHANGE ids A, A, B, row 3 emits a path from rows 1 and 2 with
            // their two sets, and then starts a new path at its own coordinate.
            if (newPath) {
                // override the previous path / or construct a new one
                // grab the attribute set of the polygon
                AttributeSet aset = state.pendingAttributeSets.get(state.pendingAttributeSets.size() - 1);

                // take the polygon row out
                state.pendingAttributeSets.remove(aset);

                // finish path
                addPathObject(state.currentPath,
                        state.pendingAttributeSets.toArray(new AttributeSet[0]));

                // define a new set of attributes for the going-to-be-constructed
                // path
                state.pendingAttributeSets.clear();
                // The new path starts with only the attribute set of the row that opened it.
                state.pendingAttributeSets.add(aset);

                // reset path
                state.currentPath = null;
            }

            // A path always begins with moveTo; each following row in the same path adds a lineTo
            // segment.
            if (state.currentPath == null) {
                // start new polygon
                state.currentPath = new SPath(coordinateModel);
                state.currentPath.moveTo(coordinateModel.createXYZ(x, y, z));
            } else {
                // continue last polygon
                state.currentPath.lineTo(coordinateModel.createXYZ(x, y, z));
            }
        }
    }

    private void addPointObject(CoordinateModel model, AttributeSet[] record,
            Coordinate coord) {
        // A null coordinate is skipped silently; the id is the object count plus one, which starts
        // at 1 in an empty model.
        if (coord != null) {
            SpatialInformationObject pt = new SpatialInformationObject(
                    generatedModel.getObjectCount() + 1,
                    SpatialPoint.create(model, coord),
                    record);
            generatedModel.addObject(pt, true);
        }
    }

    private void addPathObject(SPath sp, AttributeSet[] record) {
        // A path needs at least two coordinates to become a line; a null path is ignored with no
        // warning, as on the very first polygon row.
        if (sp != null && sp.getCoordinateCount() > 1) {
            SpatialInformationObject pathObject = new SpatialInformationObject(
                    generatedModel.getObjectCount() + 1,
                    new SpatialLine(sp),
                    record);
            generatedModel.addObject(pathObject, true);
        } else if (sp != null) {
        	// The attribute sets gathered for a dropped one-point path are discarded along with
        	// it.
        	Message.printWarning(MODULE, "Dropped illegal polygon containing only one point.");
        }
    }
    
    private void addBoxObject(SpatialArea box, AttributeSet[] record) {
		// Box objects take their id the same way path objects do, from the current object count
		// plus one.
		if (box != null) {
			SpatialInformationObject boxObject = new SpatialInformationObject(
					generatedModel.getObjectCount() + 1, box, record);
			generatedModel.addObject(boxObject, true);
        } else {
        	Message.printWarning(MODULE, "Dropped illegal box.");
        }
	}

    /**
     * Returns a list of index values pointing to problematic rows
     * 
     * @return
     */
    public List<Integer> getProblematicRows() {
        // Indexes count the column-name row as 0 when anonymousAttributes is set, so data rows
        // start at 1.
        return problematicRows;
    }

    /**
     * Returns the generated Model (only availability after successful task
     * execution!).
     * 
     * @return
     */
    public Model getGeneratedModel() {
        // Assigned in prepareModel and not cleared on failure, so it can be non-null with partial
        // content; check isFailed first.
        return generatedModel;
    }
}
