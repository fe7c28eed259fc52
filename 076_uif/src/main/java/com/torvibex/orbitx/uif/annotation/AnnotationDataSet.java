/*
 * Keeps one editable set of geometric annotations as five models (points, lines, areas, scaled
 * texts, unscaled texts) plus a legend, and moves them to and from an AnnotationStorage through
 * load and save. Annotations.getType gives each object's annotation type. That type is tested
 * against each family's hasType in a fixed order to choose the model for lookup, adding and
 * removing. New object ids run one past the largest id found in any of the five models. A changed
 * flag is raised by edits and cleared by loading, saving or setHasChanged.
 */
package com.torvibex.orbitx.uif.annotation;

import com.torvibex.orbit.core.dataset.DataSetUnit;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.legend.LegendSetup;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.ObjectReference;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbitx.uif.annotation.function.AnnotationFunctionGroup;
import com.torvibex.tool.message.Message;

import java.awt.geom.Point2D;

/**
 * A data set to edit the geometric annotations
 *
 */

public final class AnnotationDataSet {

    /**
     * Source for load and target for save. It is never null once set, because setStorage rejects
     * null.
     */
    private AnnotationStorage storage;
    /**
     * Dirty flag for unsaved edits. assignModels and save reset it; the add, remove and clear
     * paths raise it.
     */
    private boolean changed;
    private Model pointModel;
    private Model lineModel;
    private Model areaModel;
    private Model scaledTextModel;
    private Model unscaledTextModel;
    private Legend legend;

    /**
     * setStorage runs first, so a null storage throws before any model is built. createNew then
     * supplies five empty models, and the legend comes from Annotations.
     */
    public AnnotationDataSet(AnnotationStorage storage) {
        setStorage(storage);
        createNew();
        this.legend = Annotations.createLegend();
    }

    /**
     * Make a deep copy (annotation storage not included)
     */
    public AnnotationDataSet(AnnotationDataSet dataSet) {
        // The storage reference is shared with the source set. The five models and the legend each
        // go through their own copy() method.
        storage = dataSet.storage;
        changed = dataSet.changed;
        pointModel = dataSet.pointModel.copy();
        lineModel = dataSet.lineModel.copy();
        areaModel = dataSet.areaModel.copy();
        scaledTextModel = dataSet.scaledTextModel.copy();
        unscaledTextModel = dataSet.unscaledTextModel.copy();
        legend = dataSet.legend.copy();
    }

    /**
     * Builds a set from a legacy model array: upgradeModels converts the models with the view
     * definition, then assignModels applies the same id checks and type filtering as load. The
     * result ends with changed false.
     */
    public static AnnotationDataSet create(Model[] models, ViewDefinition viewDef) {
        AnnotationDataSet ads = new AnnotationDataSet(AnnotationStorage.linkToFile(null));
        ads.assignModels(LegacyReader.upgradeModels(models, viewDef));
        return ads;
    }

    public final AnnotationStorage getStorage() {
        return storage;
    }

    public final void setStorage(AnnotationStorage storage) {
        // Rejecting null here keeps every later storage call (load, save, isReadOnly) free of a
        // null check.
        if (storage == null) {
            throw new IllegalArgumentException(
                    "AnnotationDataSet : Cannot set a null storage");
        }

        this.storage = storage;
    }

    public final boolean isLabelEditable() {
        return storage.isLabelEditable();
    }

    public final boolean isReadOnly() {
        return storage.isReadOnly();
    }

    public final boolean getHasChanged() {
        return changed;
    }

    public final void setHasChanged(boolean value) {
        changed = value;
    }

    /**
     * Replaces all five models with new empty ones built from each family's model definition. It
     * leaves changed and the legend as they are.
     */
    public final void createNew() {
        pointModel = Model.create(Points.createModelDefinition());
        lineModel = Model.create(Lines.createModelDefinition());
        areaModel = Model.create(Areas.createModelDefinition());
        scaledTextModel = Model.create(ScaledTexts.createModelDefinition());
        unscaledTextModel = Model.create(UnscaledTexts.createModelDefinition());
    }

    /**
     * Removes every object whose annotation type is not in types. It walks from the last index
     * down so that removing index i does not shift indexes still to visit: with 3 objects,
     * removing index 2 leaves indexes 1 and 0 where they were.
     */
    private static void retainTypes(Model model, int[] types) {
        for (int i = model.getObjectCount() - 1; i >= 0; i--) {
            int type = Annotations.getType(model.getObject(i));
            boolean found = false;
            for (int t = 0; t < types.length; t++) {
                if (types[t] == type) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                model.removeObjectAt(i);
            }
        }
    }

    /**
     * Sorts the incoming models into the five slots by fixed ids: 102 point, 202 line, 302 area,
     * 402 scaled text, 502 unscaled text. Any other id only logs a warning. If an id repeats, the
     * later model in the array wins.
     */
    private void assignModels(Model[] models) {
        Model pm = null, lm = null, am = null, stm = null, utm = null;
        for (int i = 0; i < models.length; i++) {
            Model m = models[i];
            if (m.getId() == 102L) {
                pm = m;
            } else if (m.getId() == 202L) {
                lm = m;
            } else if (m.getId() == 302L) {
                am = m;
            } else if (m.getId() == 402L) {
                stm = m;
            } else if (m.getId() == 502L) {
                utm = m;
            } else {
                Message.printWarning("AnnotationDataSet",
                        "Unsupported annotation model " + m.getId());
            }
        }

        // Point, line and area models are required, and each missing one throws. The two text
        // models are optional and get fresh empty models instead.
        if (pm == null) {
            throw new RuntimeException("AnnotationDataSet "
                    + ": Annotation dataset is missing point model");
        }

        if (lm == null) {
            throw new RuntimeException("AnnotationDataSet "
                    + ": Annotation dataset is missing line model");
        }

        if (am == null) {
            throw new RuntimeException("AnnotationDataSet "
                    + ": Annotation dataset is missing area model");
        }

        if (stm == null) {
            stm = Model.create(ScaledTexts.createModelDefinition());
        }

        if (utm == null) {
            utm = Model.create(UnscaledTexts.createModelDefinition());
        }

        // Fields are assigned only after every check has passed, so a throw above leaves the
        // previous models untouched.
        pointModel = pm;
        lineModel = lm;
        areaModel = am;
        scaledTextModel = stm;
        unscaledTextModel = utm;

        // Each model is then filtered to the types its family accepts. Stray objects are removed
        // from the given model objects themselves.
        retainTypes(pointModel, Points.TYPES);
        retainTypes(lineModel, Lines.TYPES);
        retainTypes(areaModel, Areas.types);
        retainTypes(scaledTextModel, ScaledTexts.TYPES);
        retainTypes(unscaledTextModel, UnscaledTexts.allTypes);

        // Freshly assigned content counts as unchanged, even when filtering removed objects.
        changed = false;
    }

    /**
     * Asks storage for the group's models and lets storage exceptions propagate. A null answer
     * empties the current models instead of replacing them, which raises changed if any of them
     * held objects.
     */
    public final void load(AnnotationFunctionGroup group) throws Exception {
        Model[] models = storage.getModels(group);
        if (models == null) {
            clear();
            return;
        }

        assignModels(models);
    }

    /**
     * changed is reset only after setModels returns. If storage throws, the flag keeps its value.
     */
    public final void save() throws Exception {
        storage.setModels(getModels());
        changed = false;
    }

    public final Model getPointModel() {
        return pointModel;
    }

    public final Model getLineModel() {
        return lineModel;
    }

    public final Model getAreaModel() {
        return areaModel;
    }

    public final Model getScaledTextModel() {
        return scaledTextModel;
    }

    public final Model getUnscaledTextModel() {
        return unscaledTextModel;
    }

    /**
     * Returns a new array of five on each call, in the order point, line, area, scaled text,
     * unscaled text. The models inside are the live ones.
     */
    public final Model[] getModels() {
        return new Model[]{pointModel, lineModel, areaModel, scaledTextModel,
                    unscaledTextModel
                };
    }

    /**
     * Matches each given model to a slot by the id of the model currently in that slot, whereas
     * assignModels uses fixed ids. Unmatched ids only log a warning. No type filtering happens
     * here, and changed is left as it is.
     */
    public final void setModels(Model[] models) {
        for (int i = 0; i < models.length; i++) {
            Model m = models[i];
            long id = m.getId();
            if (id == pointModel.getId()) {
                pointModel = m;
            } else if (id == lineModel.getId()) {
                lineModel = m;
            } else if (id == areaModel.getId()) {
                areaModel = m;
            } else if (id == scaledTextModel.getId()) {
                scaledTextModel = m;
            } else if (id == unscaledTextModel.getId()) {
                unscaledTextModel = m;
            } else {
                Message.printWarning("AnnotationDataSet",
                        "Annotation model " + id + " not supported");
            }
        }

    }

    public static String getDataSetName() {
        return "AnnotationDataSet";
    }

    /**
     * Builds a new DataSetUnit on each call from the current five models and this set's legend.
     */
    public final DataSetUnit getDataSet() {
        return new DataSetUnit(getDataSetName(), getModels(), legend);
    }

    public final Legend getLegend() {
        return legend;
    }

    /**
     * Families are tested in a fixed order (point, line, area, scaled text, unscaled text), so a
     * type claimed by two families goes to the first. A type no family claims throws.
     */
    public final Model getModel(int type) {
        if (Points.hasType(type)) {
            return pointModel;
        } else if (Lines.hasType(type)) {
            return lineModel;
        } else if (Areas.hasType(type)) {
            return areaModel;
        } else if (ScaledTexts.hasType(type)) {
            return scaledTextModel;
        } else if (UnscaledTexts.hasType(type)) {
            return unscaledTextModel;
        } else {
            throw new RuntimeException("AnnotationDataSet : Unknown annotation type " + type);
        }
    }

    public final Model getModel(SpatialInformationObject obj) {
        return getModel(Annotations.getType(obj));
    }

    /**
     * Uses the same family dispatch as getModel, then asks the legend for the setup keyed by that
     * model's id. Unknown types throw.
     */
    public final LegendSetup getLegendSetup(SpatialInformationObject obj) {
        int type = Annotations.getType(obj);
        if (Points.hasType(type)) {
            return legend.getForModel(pointModel.getId());
        } else if (Lines.hasType(type)) {
            return legend.getForModel(lineModel.getId());
        } else if (Areas.hasType(type)) {
            return legend.getForModel(areaModel.getId());
        } else if (ScaledTexts.hasType(type)) {
            return legend.getForModel(scaledTextModel.getId());
        } else if (UnscaledTexts.hasType(type)) {
            return legend.getForModel(unscaledTextModel.getId());
        } else {
            throw new RuntimeException("AnnotationDataSet : Unknown annotation type " + type);
        }
    }

    public final ModelDefinition getModelDefinition(SpatialInformationObject obj) {
        return getModel(obj).getDefinition();
    }

    /**
     * Ids are unique across all five models, not per model. For example, max ids 4, 9, 0, 2 and 7
     * give 10.
     */
    public final long getNextObjectId() {
        long maxId = pointModel.getMaxObjectId();
        maxId = Math.max(maxId, lineModel.getMaxObjectId());
        maxId = Math.max(maxId, areaModel.getMaxObjectId());
        maxId = Math.max(maxId, scaledTextModel.getMaxObjectId());
        maxId = Math.max(maxId, unscaledTextModel.getMaxObjectId());

        return maxId + 1;
    }

    public final SpatialInformationObject createObject(int type, SpatialObject ge,
            ViewDefinition viewDef) {
        return createObject(type, ge, null, null, viewDef);
    }

    /**
     * The id is allocated before the object is built. A null result, or an exception from
     * Annotations.createObject (which is logged), returns null without touching any model. A type
     * no family claims also returns null after the object is built, and changed stays unset.
     */
    public final SpatialInformationObject createObject(int type, SpatialObject ge,
            String label, Point2D location, ViewDefinition viewDef) {
        long id = getNextObjectId();
        SpatialInformationObject obj = null;
        try {
            obj = Annotations.createObject(id, type, ge, label, location, viewDef);
            if (obj == null) {
                return null;
            }
        } catch (Exception e) {
            Message.printError("AnnotationDataSet", e, "Error while creating object");
            return null;
        }

        if (Points.hasType(type)) {
            pointModel.addObject(obj, true);
        } else if (Lines.hasType(type)) {
            lineModel.addObject(obj, true);
        } else if (Areas.hasType(type)) {
            areaModel.addObject(obj, true);
        } else if (ScaledTexts.hasType(type)) {
            scaledTextModel.addObject(obj, true);
        } else if (UnscaledTexts.hasType(type)) {
            unscaledTextModel.addObject(obj, true);
        } else {
            return null;
        }

        // Only a successful add reaches this point, so only then is the set marked changed.
        changed = true;

        return obj;
    }

    /**
     * Handles only references whose model id equals this model's id, and skips objects that cannot
     * be found. changed is raised only when an object is actually removed.
     */
    private void removeReferences(Model model, ObjectReference[] objRefs) {
        for (int i = 0; i < objRefs.length; i++) {
            ObjectReference objRef = objRefs[i];
            if (objRef.getModelId() != model.getId()) {
                continue;
            }

            int index = model.findObjectIndex(objRef.getObjectId());
            if (index < 0) {
                continue;
            }

            model.removeObjectAt(index);
            changed = true;
        }
    }

    /**
     * Offers every reference to all five models. Each model removes only references carrying its
     * own id, so one call handles a mixed array.
     */
    public final void removeObjects(ObjectReference[] objRefs) {
        removeReferences(pointModel, objRefs);
        removeReferences(lineModel, objRefs);
        removeReferences(areaModel, objRefs);
        removeReferences(scaledTextModel, objRefs);
        removeReferences(unscaledTextModel, objRefs);
    }

    /**
     * Null is ignored. For any other object, changed is raised whether or not a model held it or a
     * family claimed its type.
     */
    public final void removeObject(SpatialInformationObject obj) {
        if (obj == null) {
            return;
        }

        int type = Annotations.getType(obj);
        if (Points.hasType(type)) {
            pointModel.removeObject(obj);
        } else if (Lines.hasType(type)) {
            lineModel.removeObject(obj);
        } else if (Areas.hasType(type)) {
            areaModel.removeObject(obj);
        } else if (ScaledTexts.hasType(type)) {
            scaledTextModel.removeObject(obj);
        } else if (UnscaledTexts.hasType(type)) {
            unscaledTextModel.removeObject(obj);
        }

        changed = true;
    }

    /**
     * Adds the object with its own id as it stands, whereas add(AnnotationDataSet) renumbers its
     * copies. changed is raised for any non-null object.
     */
    public final void addObject(SpatialInformationObject obj) {
        if (obj == null) {
            return;
        }

        int type = Annotations.getType(obj);
        if (Points.hasType(type)) {
            pointModel.addObject(obj, true);
        } else if (Lines.hasType(type)) {
            lineModel.addObject(obj, true);
        } else if (Areas.hasType(type)) {
            areaModel.addObject(obj, true);
        } else if (ScaledTexts.hasType(type)) {
            scaledTextModel.addObject(obj, true);
        } else if (UnscaledTexts.hasType(type)) {
            unscaledTextModel.addObject(obj, true);
        }

        changed = true;
    }

    /**
     * Routes by the reference's model id. An id matching none of the five current models throws
     * rather than returning null.
     */
    public final SpatialInformationObject getObject(ObjectReference objRef) {
        long modelId = objRef.getModelId();
        long objId = objRef.getObjectId();

        if (modelId == pointModel.getId()) {
            return pointModel.findObject(objId);
        } else if (modelId == lineModel.getId()) {
            return lineModel.findObject(objId);
        } else if (modelId == areaModel.getId()) {
            return areaModel.findObject(objId);
        } else if (modelId == scaledTextModel.getId()) {
            return scaledTextModel.findObject(objId);
        } else if (modelId == unscaledTextModel.getId()) {
            return unscaledTextModel.findObject(objId);
        }

        throw new RuntimeException("AnnotationDataSet : "
                + "Model " + modelId + " is not an annotation model");
    }

    /**
     * The result runs parallel to objRefs, with the same length and order. One reference to an
     * unknown model makes the whole call throw.
     */
    public final SpatialInformationObject[] getObjects(ObjectReference[] objRefs) {
        SpatialInformationObject[] infObjs = new SpatialInformationObject[objRefs.length];
        for (int i = 0; i < objRefs.length; i++) {
            infObjs[i] = getObject(objRefs[i]);
        }
        return infObjs;
    }

    /**
     * True as soon as any one of the five models holds at least one object.
     */
    public final boolean hasObjects() {
        return pointModel.getObjectCount() > 0
                || lineModel.getObjectCount() > 0
                || areaModel.getObjectCount() > 0
                || scaledTextModel.getObjectCount() > 0
                || unscaledTextModel.getObjectCount() > 0;
    }

    /**
     * changed is raised only when there was something to clear. The same rule holds for each of
     * the four clear methods that follow.
     */
    public final void clearPoints() {
        if (pointModel.getObjectCount() > 0) {
            changed = true;
        }
        pointModel.clearObjects();
    }

    public final void clearLines() {
        if (lineModel.getObjectCount() > 0) {
            changed = true;
        }
        lineModel.clearObjects();
    }

    public final void clearAreas() {
        if (areaModel.getObjectCount() > 0) {
            changed = true;
        }
        areaModel.clearObjects();
    }

    public final void clearScaledTexts() {
        if (scaledTextModel.getObjectCount() > 0) {
            changed = true;
        }
        scaledTextModel.clearObjects();
    }

    public final void clearUnscaledTexts() {
        if (unscaledTextModel.getObjectCount() > 0) {
            changed = true;
        }
        unscaledTextModel.clearObjects();
    }

    /**
     * Empties all five models but keeps the model objects, their ids and the legend. changed is
     * raised only if some model held objects.
     */
    public final void clear() {
        clearPoints();
        clearLines();
        clearAreas();
        clearScaledTexts();
        clearUnscaledTexts();
    }

    /**
     * Copies the other set's objects into the model with the same id and skips models with no
     * match. The source set itself is not modified.
     */
    public final void add(AnnotationDataSet dataSet) {
        Model[] models = dataSet.getModels();
        for (int i = 0; i < models.length; i++) {
            Model model1 = models[i];
            long modelId1 = model1.getId();

            Model model2 = null;
            if (modelId1 == pointModel.getId()) {
                model2 = pointModel;
            } else if (modelId1 == lineModel.getId()) {
                model2 = lineModel;
            } else if (modelId1 == areaModel.getId()) {
                model2 = areaModel;
            } else if (modelId1 == scaledTextModel.getId()) {
                model2 = scaledTextModel;
            } else if (modelId1 == unscaledTextModel.getId()) {
                model2 = unscaledTextModel;
            }

            if (model2 == null) {
                continue;
            }

            // objCount is read once before the loop, so adding a set to itself copies each
            // original object once and never revisits the new copies.
            int objCount = model1.getObjectCount();
            for (int j = 0; j < objCount; j++) {
                SpatialInformationObject obj1 = model1.getObject(j);
                SpatialInformationObject obj2 = obj1.copy(true);
                // The new id is recomputed for each copy from the target model's current maximum,
                // so copies never clash. A target maximum of 5 gives copies 6, 7 and 8.
                long newObjId = model2.getMaxObjectId() + 1;
                obj2.setObjectId(newObjId);
                model2.addObject(obj2, true);
                changed = true;
            }
        }
    }

    /**
     * Returns the first object in the type's model whose type matches exactly and whose
     * description equals the given text ignoring case, or null if none does. Objects of other
     * types in the same model are skipped.
     */
    public final SpatialInformationObject findDescription(int type, String description) {
        Model model = getModel(type);
        for (int i = 0; i < model.getObjectCount(); i++) {
            SpatialInformationObject obj = model.getObject(i);
            if (Annotations.getType(obj) != type) {
                continue;
            }
            if (Annotations.getDescription(obj).equalsIgnoreCase(description)) {
                return obj;
            }
        }
        return null;
    }
}
