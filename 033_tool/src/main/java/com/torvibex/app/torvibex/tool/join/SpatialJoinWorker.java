package com.torvibex.app.torvibex.tool.join;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.dataset.MemoryDataSet;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.tool.spatial.area.Areas;
import com.torvibex.orbitx.uif.util.progress.ToolProgressBar;
import com.torvibex.tool.Files;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import java.awt.BasicStroke;
import java.awt.Shape;
import java.awt.geom.Area;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.SwingWorker;

/**
 * Runs the spatial join off the event thread and publishes the number of processed left/right
 * pairs for the progress bar.
 */
class SpatialJoinWorker extends SwingWorker<Void, Integer> {

    /** Name of this class */
    public final String MODULE = this.getClass().getSimpleName();
    /** Path of the resulting file */
    private String outputPath;
    /** The left data set */
    private I_DataSet leftDataSet;
    /** The left model */
    private Model leftModel;
    /** The right data set */
    private I_DataSet rightDataSet;
    /** The right model */
    private Model rightModel;
    /** The definition of the selected set in the right model */
    private AttributeSetDefinition rightSetDefinition;
    /** The list of the selected attributes in the right model */
    private List<AttributeDefinition> selectedAttributes;
    /** The definition of the selected set in the left model:
     * only used when the left set is merged */
    private AttributeSetDefinition leftSetDefinition;
    /** Indicates if the left attributes set must be merged with the result */
    private boolean mergeLeftSet;
    /** Indicates if one object must be created per intersection */
    private boolean objectPerMatch;
    /** Indicates if spatial join is valid only when objects overlap totally */
    private boolean exactOverlapOnly;
    /** Indicates if overlap percentage is specified */
    private boolean hasOverlapRatio;
    /** Progress bar of the tool */
    private ToolProgressBar progressBar;
    /** Progress task controller */
    private I_Waiting waiting;
    /** Task name */
    private String taskName;
    private int progress;
    /** Total progression steps */
    private int totalSteps;
    /** Processed progression steps */
    private int processedSteps;
    private double lastRatio;
    private int lastCount;
    private int lastIndex;
    private boolean cancelRequested;

    /**
     * Constructor.
     * 
     * @param outputPath path of the resulting file
     * @param leftDataSet left data set
     * @param leftModel left model
     * @param rightDataSet right data set
     * @param rightModel right model
     * @param rightSetDefinition selected set in the right model
     * @param selectedAttributes selected attributes in the right model
     * @param leftSetDefinition selected set in the left model
     * @param mergeLeftSet merge left selected set with the result
     * @param objectPerMatch one object per intersection
     * @param exactOverlapOnly spatial join valid only when objects overlap totally
     * @param hasOverlapRatio indicates if overlap percentage is specified
     * @param pb progress bar of the tool
     * @param waiting progress task controller
     */
    public SpatialJoinWorker(String outputPath, I_DataSet leftDataSet, Model leftModel, I_DataSet rightDataSet, Model rightModel,
                             AttributeSetDefinition rightSetDefinition, List<AttributeDefinition> selectedAttributes,
                             AttributeSetDefinition leftSetDefinition, boolean mergeLeftSet, boolean objectPerMatch,
                             boolean exactOverlapOnly, boolean hasOverlapRatio, ToolProgressBar pb, I_Waiting waiting) {
        this.outputPath = outputPath;
        this.leftDataSet = leftDataSet;
        this.leftModel = leftModel;
        this.rightDataSet = rightDataSet;
        this.rightModel = rightModel;
        this.rightSetDefinition = rightSetDefinition;
        this.selectedAttributes = selectedAttributes;
        this.leftSetDefinition = leftSetDefinition;
        this.mergeLeftSet = mergeLeftSet;
        this.objectPerMatch = objectPerMatch;
        this.exactOverlapOnly = exactOverlapOnly;
        this.hasOverlapRatio = hasOverlapRatio;
        this.progressBar = pb;
        this.waiting = waiting;

        //Initialize progress management specific attributes
        taskName = "Spatial Join";
        progress = 0;
        // One progress step per left/right object pair, matching the single publish per right
        // object in overlapMatches. For example, 200 left and 50 right objects give 10000 steps.
        totalSteps = leftModel.getObjectCount() * rightModel.getObjectCount();
        processedSteps = 0;
        lastRatio = 0;
        lastCount = 0;
        lastIndex = 0;
        cancelRequested = false;
    }

    /**
     * Task executed in background
     */
    @Override
    protected Void doInBackground() throws Exception {
        //Initialize the progress bar
        progressBar.resetTask();
        progressBar.newTask(taskName, false);
        progressBar.setMinimum(taskName, 0);
        progressBar.setMaximum(taskName, totalSteps);
        progressBar.setValue(taskName, 0);

        // Cancellation is checked between stages; once cancelled, no later stage runs and no file
        // is written.
        if (isCancelled()) {
            return null;
        }
        //Build the left model list of old attribute sets
        List<AttributeSetDefinition> oldSetList = new ArrayList<>();
        for (AttributeSetDefinition asd : leftModel.getDefinition().listAttributeSets()) {
            // The merged left set is left out here because its values are carried into the joined
            // set instead, where each row is followed by the right values.
            if (!(mergeLeftSet && asd.equals(leftSetDefinition))) {
                oldSetList.add(asd.copy());
            }
        }
        if (!isCancelled()) {
            //Build the joined attribute set definition
            AttributeSetDefinition joinedSetDefinition;
            if (mergeLeftSet) {
                // In merge mode the joined set starts from the left set's definition, so
                // findMatches picks up the left object's rows under the joined set ID.
                joinedSetDefinition = leftSetDefinition.copy();
                // Right attribute names that clash with a left set name get "_1": a right "NAME"
                // next to a left "NAME" becomes "NAME_1".
                joinedSetDefinition.addAll(copyWithSuffix(attributeNames(leftSetDefinition), selectedAttributes, "_1"));
            } else {
                // This ID is the smallest one unused in the left model definition, so in this mode
                // matchingAttributeSets is looked up under an ID the left sets do not use.
                joinedSetDefinition = new AttributeSetDefinition(nextAttributeSetId(leftModel), "Joined Attributes");
                joinedSetDefinition.addAll(selectedAttributes.toArray(new AttributeDefinition[selectedAttributes.size()]));
            }
            if (hasOverlapRatio) {
                String overlapName = Settings.getLanguage("torvibex_tools.join.overlap_ratio", "Overlap ");
                // The overlap attribute is appended last. Both attributeSetsForObject and
                // emptyAttributeSets append the overlap value last, so the positions line up.
                joinedSetDefinition.add(new AttributeDefinition(overlapName, null, 7, null));
            }
            if (!isCancelled()) {
                //Build the model which contains spatial information about target set
                //This model shall be the result of this tool for the output file
                List<AttributeSetDefinition> targetSetList = new ArrayList<>(oldSetList);
                // The joined set is placed after all kept left sets.
                targetSetList.add(joinedSetDefinition);
                if (!isCancelled()) {
                    Model targetModel = createModel(leftModel, targetSetList);
                    if (!isCancelled()) {
                        //Search spatial matches between spatial information objects of left and right models
                        //Add them in the target spatial information list
                        List<SpatialInformationObject> targetSpatialObjectList = findMatches(
                                leftModel, rightModel, getSetIds(oldSetList), leftSetDefinition,
                                rightSetDefinition, joinedSetDefinition, selectedAttributes,
                                mergeLeftSet, exactOverlapOnly, hasOverlapRatio, objectPerMatch);
                        if (!isCancelled()) {
                            //Add to the target model all the spatial information objects
                            for (SpatialInformationObject sio : targetSpatialObjectList) {
                                targetModel.addObject(sio, true);
                            }
                            if (!isCancelled()) {
                                //End of tool process
                                //Save the visually-related configuration files
                                try {
                                    //Write the output spatial result
                                    MemoryDataSet ds = new MemoryDataSet(leftDataSet.getDataSetDescription(),
                                            leftDataSet.getDataSetPermissions(), new Model[] { targetModel }, null);
                                    //Recreate the data set
                                    ds.saveFile(outputPath, false, false);
                                    //Add the OLG and tree files if there is
                                    String basePath = rightDataSet.getDataSetName();
                                    // The olg and ord side files come from the right data set's
                                    // name and are copied beside the output under the same base
                                    // name, but only when they exist.
                                    File olgTarget = new File(Files.replaceExtension(basePath, "olg"));
                                    if (olgTarget.exists()) {
                                        Files.copyFile(olgTarget, new File(Files.replaceExtension(outputPath, "olg")),
                                                null);
                                    }
                                    File treeTarget = new File(Files.replaceExtension(basePath, "ord"));
                                    if (treeTarget.exists()) {
                                        Files.copyFile(treeTarget, new File(Files.replaceExtension(outputPath, "ord")),
                                                null);
                                    }
                                } catch (Exception e) {
                                    // Write errors are logged, not rethrown, so the task still
                                    // ends through done() as finished.
                                    Message.printError(MODULE, e, "Could not write target/result dataset file to disk! The attempted path to write: " + outputPath);
                                }
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void process(List<Integer> chunks) {
        if (!isCancelled()) {
            // Publishes are coalesced, so only the latest count in the chunk matters.
            int v = chunks.get(chunks.size() - 1);
            progressBar.setValue(taskName, v);
            // Shows a whole percentage: v = 2500 of 10000 gives "25%". totalSteps is never 0 here,
            // since publish is only reached when both models have objects.
            progressBar.setString(taskName,
                    String.format(new Locale("nl", "BE"), "%,3.0f", 100.0 * v / totalSteps) + "%");
        }
    }

    @Override
    public void done() {
        // Runs after the background task in every case. A cancelled task resets the bar, and
        // waiting.done() is always called.
        if (isCancelled()) {
            progressBar.setValue(taskName, 0);
            progressBar.setString(taskName, "Aborted");
        } else {
            progressBar.finishTask(taskName);
        }
        waiting.done();
    }

    /**
     * Returns the next available attribute set definition ID in a model.
     *
     * @param model model
     * @return the ID of the next available attribute set definition
     */
    private static long nextAttributeSetId(Model model) {
        List<Long> ids = new ArrayList<>();
        for (AttributeSetDefinition asd : model.getDefinition().listAttributeSets()) {
            ids.add(asd.getId());
        }
        long id = 1;
        // Returns the smallest positive ID not taken: with IDs {1, 2, 4} it returns 3.
        while (ids.contains(id)) {
            id++;
        }
        return id;
    }

    /**
     * Returns the list of attribute names in an attribute set definition.
     *
     * @param attributeSet attribute set definition
     * @return the list of attribute names in an attribute set definition
     */
    private static List<String> attributeNames(AttributeSetDefinition attributeSet) {
        List<String> names = new ArrayList<>();
        for (AttributeDefinition ad : attributeSet.list()) {
            names.add(ad.getName());
        }
        return names;
    }

    /**
     * Copy an array of attribute definitions.
     * If the original name is included in a list of names,
     * it adds a suffix to these new attribute names.
     *
     * @param checkContains list of names to check contains for
     * @param selectedDefinitions original list of attributes
     * @param suffix suffix
     * @return a new array of copied attribute definitions
     */
    private static AttributeDefinition[] copyWithSuffix(
            List<String> checkContains,
            List<AttributeDefinition> selectedDefinitions,
            String suffix) {
        List<AttributeDefinition> tmp = new ArrayList<>();
        // A null name list means no renaming, and a null suffix becomes empty, which also leaves
        // clashing names unchanged.
        if (checkContains == null) {
            checkContains = new ArrayList<>();
        }
        if (suffix == null) {
            suffix = "";
        }
        for (AttributeDefinition ad : selectedDefinitions) {
            AttributeDefinition copy = ad.copy();
            if (checkContains.contains(copy.getName())) {
                copy.setName(copy.getName() + suffix); 
            }
            tmp.add(copy);
        }
        return tmp.toArray(new AttributeDefinition[tmp.size()]);
    }

    /**
     * Creates a model based on the definition of a reference model and a list of attribute sets
     *
     * @param referenceModel reference model
     * @param attributeSets list of attribute sets
     * @return a spatial information object container
     */
    private static Model createModel(Model referenceModel, List<AttributeSetDefinition> attributeSets) {
        ModelDefinition md = referenceModel.getDefinition();
        // Only identity and spatial settings are carried over. The attribute sets come solely from
        // the given list, and no objects are copied.
        ModelDefinition mdCopy = new ModelDefinition(md.getId(), md.getName(),
                md.getCoordinateModel(), md.getSpatialObjectType(), md.getSpatialGeometry());
        Model newModel = Model.create(mdCopy);
        for (AttributeSetDefinition asd : attributeSets) {
            newModel.getDefinition().addAttributeSet(asd);
        }
        return newModel;
    }

    /**
     * Returns the definition IDs of the attribute sets.
     *
     * @param attributeSets list of attribute sets
     * @return a list of set IDs
     */
    private static List<Long> getSetIds(List<AttributeSetDefinition> attributeSets) {
        List<Long> setIds = new ArrayList<>();
        for (AttributeSetDefinition asd : attributeSets) {
            setIds.add(asd.getId());
        }
        return setIds;
    }

    /**
     * Returns the list of spatial information objects resulting from the spatial match between objects of
     * both models.
     *
     * @param leftModel left model
     * @param rightModel right model
     * @param leftSetIds IDs of the attribute sets kept from the left model
     * @param leftSetDefinition attribute set definition in the left model
     * @param rightSetDefinition attribute set definition in the right model which has to be joined
     * @param joinedSetDefinition definition of the joined attribute set
     * @param selectedDefinitions these attributes are provided in the resulting objects
     * @param includeAllLeftSetAttributes indicates if the left set is merged with the result
     * @param exactOverlap indicates if spatial join is valid only when objects overlap totally
     * @param includeOverlap indicates if the overlap ratio is added
     * @param oneObjectPerIntersection indicates if one object is created per intersection
     * @return the joined objects
     */
    private List<SpatialInformationObject> findMatches(
            Model leftModel,
            Model rightModel,
            List<Long> leftSetIds,
            AttributeSetDefinition leftSetDefinition,
            AttributeSetDefinition rightSetDefinition,
            AttributeSetDefinition joinedSetDefinition,
            List<AttributeDefinition> selectedDefinitions,
            boolean includeAllLeftSetAttributes,
            boolean exactOverlap,
            boolean includeOverlap,
            boolean oneObjectPerIntersection) {
        List<SpatialInformationObject> joinedObjects = new ArrayList<>();
        for (SpatialInformationObject leftObject : leftModel.getObjects()) {
            // These are the left object's kept sets, excluding the merged set.
            List<AttributeSet> attributeSets = attributeSetsById(leftObject, leftSetIds);
            List<AttributeSet> matchingAttributeSets = attributeSetsById(leftObject,
                    Arrays.asList(joinedSetDefinition.getId()));
            List<List<AttributeSet>> intersectingAttributeSets = overlapMatches(
                    leftObject, matchingAttributeSets, rightModel, leftSetDefinition, rightSetDefinition,
                    joinedSetDefinition, selectedDefinitions,
                    exactOverlap, includeAllLeftSetAttributes, includeOverlap);
            // overlapMatches always returns at least one entry, so each left object yields at
            // least one joined object. The one exception is a left object with no row in the
            // merged set, which gets an empty entry.
            joinedObjects.addAll(buildJoinedObjects(
                    leftObject, attributeSets, intersectingAttributeSets, oneObjectPerIntersection));
            if (isCancelled()) {
                break;
            }
        }
        return joinedObjects;
    }

    /**
     * Returns attributes tables included in a spatial information object.
     *
     * @param sio spatial information object
     * @param setIds IDs of the attribute sets definitions
     * @return the list of AttributeSet included in an object
     */
    private static List<AttributeSet> attributeSetsById(SpatialInformationObject sio, List<Long> setIds) {
        List<AttributeSet> sets = new ArrayList<>();
        for (Long sId : setIds) {
            // An object may hold several sets with the same ID; all are collected.
            sets.addAll(Arrays.asList(sio.filterAttributeSetId(sId)));
        }
        return sets;
    }

    /**
     * Gets the list of attribute sets whose linked object is included
     * in the confronted spatial information object.
     *
     * @param originObject object from the left model
     * @param matchingAttributeSets attribute sets of the origin object with the joined set ID
     * @param rightModel right model
     * @param leftSetDefinition left model attribute set definition
     * @param rightSetDefinition right model attribute set definition
     * @param joinedSetDefinition joined element defined in the origin model
     * @param selectedAttributes list of attributes
     * @param exactOverlap indicates if spatial join is valid only when objects overlap totally
     * @param includeAllLeftSetAttributes indicates if the left set is merged with the result
     * @param includeOverlap indicates if the overlap ratio is added
     * @return a list of attribute sets lists
     */
    private List<List<AttributeSet>> overlapMatches(
            SpatialInformationObject originObject,
            List<AttributeSet> matchingAttributeSets,
            Model rightModel,
            AttributeSetDefinition leftSetDefinition,
            AttributeSetDefinition rightSetDefinition,
            AttributeSetDefinition joinedSetDefinition,
            List<AttributeDefinition> selectedAttributes,
            boolean exactOverlap,
            boolean includeAllLeftSetAttributes,
            boolean includeOverlap) {
        List<List<AttributeSet>> matchedMatches = new ArrayList<>();
        for (SpatialInformationObject sio : rightModel.getObjects()) {
            int firstType = originObject.getSpatialObject().getType();
            int secondType = sio.getSpatialObject().getType();
            boolean firstDealtAsArea = firstType == SpatialArea.TYPE;
            boolean firstDealtAsPolyline = firstType == SpatialLine.TYPE;
            boolean firstDealtAsPoint = firstType == SpatialPoint.TYPE;
            boolean secondDealtAsArea = secondType == SpatialArea.TYPE;
            boolean secondDealtAsPolyLine = secondType == SpatialLine.TYPE;
            boolean secondDealtAsPoint = secondType == SpatialPoint.TYPE;
            // Stays 0 for any pairing not handled below, such as point with point or line with
            // point, so those pairs are never joined.
            double match = 0;
                //Both are area or line types
                if ((firstDealtAsArea || firstDealtAsPolyline) && (secondDealtAsArea || secondDealtAsPolyLine)) {
                    //Poor filtering per location to limit iterations
                    if (originObject.getSpatialObjectBounds().hasOverlap2D(sio.getSpatialObjectBounds())) {
                        Shape p1 = originObject.getSpatialObject().getPath();
                        if (firstDealtAsPolyline) {
                            // A polyline encloses no area, so it is widened into a band of width 1
                            // before intersecting; otherwise a line would never produce a positive
                            // match.
                            p1 = new BasicStroke(1).createStrokedShape(p1);
                        }
                        Shape p2 = sio.getSpatialObject().getPath();
                        if (secondDealtAsPolyLine) {
                            p2 = new BasicStroke(1).createStrokedShape(p2);
                        }
                        Area area1 = new Area(p1);
                        Area area2 = new Area(p2);
                        Area intersection = new Area(area1);
                        intersection.intersect(area2);
                        //Calculate the match
                        SPath path = new SPath(rightModel.getDefinition().getCoordinateModel(), intersection);
                        double areaIntPart = Areas.calculateSurfaceArea(path);
                        double areaOrigObj = Areas.calculateSurfaceArea(sio.getSpatialObject().getPath().copy(true));
                        if (secondDealtAsPolyLine) {
                            areaOrigObj = Areas.calculateSurfaceArea(
                                    new SPath(rightModel.getDefinition().getCoordinateModel(), area2));
                        }
                        // The ratio is the intersection area over the right object's own area, so
                        // it measures how much of the right object lies inside the left one, not
                        // the reverse.
                        match = areaIntPart/areaOrigObj;
                    }
                } //Consider one object is an area and the other is a point to check if area contains the point
                else if (firstDealtAsArea && secondDealtAsPoint) {
                    // The bounds test is a cheap filter; the exact path test runs only for points
                    // inside the bounding box.
                    SpatialBounds bounds = originObject.getSpatialObjectBounds();
                    Coordinate pCoord = ((SpatialPoint) sio.getSpatialObject()).getCoordinate(0);
                    if (bounds.contains2D(pCoord)) {
                        SPath path = originObject.getSpatialObject().getPath();
                        // A contained point counts as full overlap: 1 becomes 100 after the
                        // rounding below.
                        match = path.contains(pCoord.getX(), pCoord.getY()) ? 1 : 0;
                    }
                } //Consider one object is a point and the other is an area to check if point is contained in the area
                else if (firstDealtAsPoint && secondDealtAsArea) {
                    Coordinate pCoord = ((SpatialPoint) originObject.getSpatialObject()).getCoordinate(0);
                    SpatialBounds bounds = sio.getSpatialObjectBounds();
                    if (bounds.contains2D(pCoord)) {
                        SPath path = sio.getSpatialObject().getPath();
                        match = path.contains(pCoord.getX(), pCoord.getY()) ? 1 : 0;
                    }
                }
            //Round the match ratio to 4 decimals to be able to compare it to 0 and 1 values
            match = Math.round(match*10000)/100.0;
            //Take a decision depending of the situation
            if (((exactOverlap && match == 100)
                    || (!exactOverlap && match > 0)
                    || (match == 100))) {
                // match is now a percentage with two decimals: a ratio of 0.123456 gives
                // round(1234.56) = 1235, then 12.35. The condition above accepts exactly 100 when
                // exactOverlap is set, and anything above 0 otherwise.
                List<Map<String, Object>> values = rowsOf(sio, rightSetDefinition, selectedAttributes);
                matchedMatches.add(attributeSetsForObject(originObject, leftSetDefinition, joinedSetDefinition,
                        matchingAttributeSets, values, match, includeAllLeftSetAttributes, includeOverlap));
            }
            if (!isCancelled()) {
                // processedSteps only grows here, once per compared pair, so it ends at totalSteps
                // when nothing is cancelled.
                this.publish(++this.processedSteps);
            }
            if (isCancelled()) {
                break;
            }
        }
        // A left object with no match still gets one placeholder entry with null values and a 0
        // overlap, so every left object appears in the result.
        if (matchedMatches.isEmpty()) {
            matchedMatches.add(emptyAttributeSets(matchingAttributeSets, originObject, leftSetDefinition,
                    joinedSetDefinition, selectedAttributes, 0, includeAllLeftSetAttributes, includeOverlap));
        }
        return matchedMatches;
    }

    /**
     * Returns maps containing selected attribute values of an object.
     *
     * @param sio search the attribute on this object
     * @param attributeSetDefinition set definition from which select columns
     * @param selectedDefinitions columns to select
     * @return a map per attribute set, keyed by attribute name
     */
    private List<Map<String, Object>> rowsOf(
            SpatialInformationObject sio,
            AttributeSetDefinition attributeSetDefinition,
            List<AttributeDefinition> selectedDefinitions) {
        List<Map<String, Object>> rows = new ArrayList<>();
        // One map is built per right set instance, so a right object with several rows contributes
        // several rows.
        AttributeSet[] selectedSets = sio.filterAttributeSetId(attributeSetDefinition.getId());
        for (AttributeSet as : selectedSets) {
            // Values are keyed by the original right attribute name.
            Map<String, Object> values = new LinkedHashMap<>();
            for (AttributeDefinition ad : selectedDefinitions) {
                values.put(ad.getName(), as.getObject(sio, attributeSetDefinition, ad.getName(), null));
            }
            rows.add(values);
            if (isCancelled()) {
                break;
            }
        }
        return rows;
    }

    /**
     * Returns the joined attribute sets built from the matched rows.
     *
     * @param originObject object from the original model
     * @param leftSetDefinition left target set stored in the joined object
     * @param joinedSetDefinition definition of the joined attribute set
     * @param matchingAttributeSets attribute sets of the origin object with the joined set ID
     * @param rows extracted rows of the matched object
     * @param overlap overlap ratio of the match
     * @param includeAllLeftSetAttributes indicates if the left set is merged with the result
     * @param includeOverlap indicates if the overlap ratio is added
     * @return attribute sets containing the previous original content, sometimes attached with the result
     */
    private List<AttributeSet> attributeSetsForObject(
            SpatialInformationObject originObject,
            AttributeSetDefinition leftSetDefinition,
            AttributeSetDefinition joinedSetDefinition,
            List<AttributeSet> matchingAttributeSets,
            List<Map<String, Object>> rows,
            double overlap,
            boolean includeAllLeftSetAttributes,
            boolean includeOverlap) {
        List<AttributeSet> joinedSets = new ArrayList<>();
        // Indexes restart at 1 for each matched right object.
        long index = 1;
        // Without merging, or when the left object has no row in the merged set, each right row
        // becomes one set. Otherwise every left row is paired with every right row: 2 left rows
        // and 3 right rows give 6 sets, indexed 1 to 6.
        if (!includeAllLeftSetAttributes || matchingAttributeSets.isEmpty()) {
            for (Map<String, Object> row : rows) {
                List<Object> attributes = new ArrayList<>();
                for (AttributeDefinition ad : joinedSetDefinition.list()) {
                    // Values follow the joined definition's order so they line up with its
                    // attributes. Names absent from the row are skipped.
                    if (row.containsKey(ad.getName())) {
                        attributes.add(row.get(ad.getName()));
                    }
                }
                if (includeOverlap) {
                    attributes.add(overlap);
                }
                joinedSets.add(AttributeSet.create(joinedSetDefinition, index++, attributes.toArray(), true));
                if (isCancelled()) {
                    break;
                }
            }
        } else {
            out:
            for (AttributeSet sourceSet : matchingAttributeSets) {
                Object[] oldValues = sourceSet.getObjects(originObject, leftSetDefinition);
                for (Map<String, Object> row : rows) {
                    // Each pairing starts from a fresh copy of the left row so earlier rows are
                    // not extended.
                    List<Object> tmp = new ArrayList<>(Arrays.asList(oldValues));
                    for (Object value : row.values()) {
                        tmp.add(value);
                    }
                    if (includeOverlap) {
                        tmp.add(overlap);
                    }
                    joinedSets.add(AttributeSet.create(
                            joinedSetDefinition, index++, tmp.toArray(), true));
                    if (isCancelled()) {
                        // Leaves both loops at once on cancellation.
                        break out;
                    }
                }
            }
        }
        return joinedSets;
    }

    /**
     * Returns joined attribute sets with empty values, used when no match was found.
     */
    private static List<AttributeSet> emptyAttributeSets(
            List<AttributeSet> attributeSets,
            SpatialInformationObject originObject,
            AttributeSetDefinition leftSetDefinition,
            AttributeSetDefinition joinedSetDefinition,
            List<AttributeDefinition> selectedAttributes,
            double overlap,
            boolean includeAllLeftSetAttributes,
            boolean includeOverlap) {
        List<AttributeSet> emptySets = new ArrayList<>();
        List<Object> emptyAttributes = new ArrayList<>();
        long index = 1;
        // One null per selected attribute keeps the placeholder row the same width as a matched
        // row.
        for (AttributeDefinition add : selectedAttributes) {
            emptyAttributes.add(null);
        }
        if (includeOverlap) {
            emptyAttributes.add(0.0);
        }
        // In merge mode each left row gets the nulls appended. If the left object has no such row,
        // the result is empty and no joined set is added.
        if (includeAllLeftSetAttributes) {
            for (AttributeSet as : attributeSets) {
                List<Object> attributes = new ArrayList<>(Arrays.asList(as.getObjects(originObject, leftSetDefinition)));
                attributes.addAll(emptyAttributes);
                emptySets.add(AttributeSet.create(joinedSetDefinition, index++, attributes.toArray(), true));
            }
        } else {
            // Without merging, a single placeholder set with index 1 is enough.
            emptySets.add(AttributeSet.create(joinedSetDefinition, 1, emptyAttributes.toArray(), true));
        }
        return emptySets;
    }

    /**
     * Builds spatial information objects linking the left object and its matched results.
     *
     * @param originObject object from the original model
     * @param attributeSets these attribute sets are provided to the copy
     * @param intersectingAttributeSets list of the result attribute sets
     * @param oneObjectPerIntersection indicates if one object is created per intersection
     * @return the joined objects
     */
    private List<SpatialInformationObject> buildJoinedObjects(
            SpatialInformationObject originObject,
            List<AttributeSet> attributeSets,
            List<List<AttributeSet>> intersectingAttributeSets,
            boolean oneObjectPerIntersection) {
        List<SpatialInformationObject> joinedObjects = new ArrayList<>();
        SpatialInformationObject leftSiop = new SpatialInformationObject(
                originObject.getObjectId(), originObject.getSpatialObject().copy(), null);
        leftSiop.setAttributeSets(attributeSets.toArray(new AttributeSet[attributeSets.size()]));
        if (oneObjectPerIntersection) {
            inter:
            for (List<AttributeSet> intersectingAttributeSet : intersectingAttributeSets) {
                // Each match gets its own copy holding only that match's sets. All copies share
                // the left object's ID.
                SpatialInformationObject copy = leftSiop.copy(true);
                for (AttributeSet as : intersectingAttributeSet) {
                    copy.addAttributeSet(as);
                }
                joinedObjects.add(copy);
                if (isCancelled()) {
                    break inter;
                }
            }
        } else {
            for (List<AttributeSet> intersectingAttributeSet : intersectingAttributeSets) {
                // Without per-intersection objects, every match's sets are added to the same
                // object.
                for (AttributeSet as : intersectingAttributeSet) {
                    leftSiop.addAttributeSet(as);
                }
                if (isCancelled()) {
                    break;
                }
            }
            joinedObjects.add(leftSiop);
        }
        return joinedObjects;
    }

}
