/*
 * Holds the construction data of one file as three models: points (id 101), lines (id 201) and
 * circles (id 301), plus one legend built at construction. load replaces the models with those
 * read from the file, and save writes all three back. createObject, removal and lookup pick the
 * model from a construction type through the hasType checks of Points, Lines and Circles. Object
 * ids are shared across all three models, so an ObjectReference is resolved by model id first and
 * then by object id.
 */
package com.torvibex.orbitx.interactive.construction;

import com.torvibex.orbit.core.dataset.DataSetUnit;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.object.ObjectReference;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbitx.driver.ovf.OVFFile;
import com.torvibex.tool.message.Message;

import java.io.File;

/**
 * This represents a construction data set. It contains 3 models that represents
 * points, lines and circle objects
 */
public final class ConstructionDataSet {

    private String fileName;
    private Model pointModel;
    private Model lineModel;
    private Model circleModel;
    private Legend legend;

    /**
     * Starts with three empty models, so the data set can be used before any file is loaded.
     */
    public ConstructionDataSet() {
        pointModel = Model.create(Points.createModelDefinition());
        lineModel = Model.create(Lines.createModelDefinition());
        circleModel = Model.create(Circles.createModelDefinition());
        this.legend = Constructions.createLegend();
    }

    public final String getFileName() {
        return fileName;
    }

    public final void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public final String getDataSetName() {
        return "ConstructionDataSet";
    }

    /**
     * Empties the objects but keeps the models and the file name.
     */
    public final void clear() {
        pointModel.clearObjects();
        lineModel.clearObjects();
        circleModel.clearObjects();
    }

    /**
     * Requires setFileName first; a missing name or file throws before anything is read.
     */
    public final void load() throws Exception {

        if (fileName == null) {
            throw new RuntimeException("ConstructionDataSet : No filename has been set");
        }

        if (!new File(fileName).exists()) {
            throw new RuntimeException("ConstructionDataSet : File '" + fileName + "' not found");
        }

        Model[] models = OVFFile.readFile(fileName);
        Model point = null;
        Model line = null;
        Model circle = null;

        Model m;

        // Models are picked by id; if an id appears twice, the later one wins, and unknown ids
        // only cause a warning.
        for (int i = 0; i < models.length; i++) {
            m = models[i];
            if (m.getId() == 101L) {
                point = m;
            } else if (m.getId() == 201L) {
                line = m;
            } else if (m.getId() == Circles.TYPE_CIRCLE) {
                circle = m;
            } else {
                Message.printWarning("ConstructionDataSet", "Unsupported construction model " +
                        m.getId());
            }
        }

        // Point and line models are required. A missing circle model is allowed and is replaced
        // by an empty one.
        if (point == null) {
            throw new RuntimeException("ConstructionDataSet : Construction dataset is missing point model");
        }

        if (line == null) {
            throw new RuntimeException("ConstructionDataSet : Construction dataset is missing line model");
        }

        // The fields change only after both checks pass, so a failed load leaves the previous
        // models in place. The legend is not reloaded.
        pointModel = point;
        lineModel = line;
        circleModel = circle != null ? circle : Model.create(Circles.createModelDefinition());
    }

    public final void save() throws Exception {

        if (fileName == null) {
            throw new RuntimeException("ConstructionDataSet : No filename has been set");
        }

        Model[] models = new Model[]{
                pointModel,
                lineModel,
                circleModel
        };

        // All three models are written, including an empty circle model, so the file reloads with
        // each model present.
        OVFFile.writeFile(fileName, 1, false, false, false, models);
    }

    /**
     * The new id is one more than the largest id in any of the three models, so ids stay unique
     * across models. For example, maximum ids 4, 9 and 2 give 10.
     */
    public final SpatialInformationObject createObject(int cType, SpatialObject obj) {

        long maxId = pointModel.getMaxObjectId();
        maxId = Math.max(maxId, lineModel.getMaxObjectId());
        maxId = Math.max(maxId, circleModel.getMaxObjectId());
        maxId += 1;

        SpatialInformationObject sio;

        try {
            sio = Constructions.createObject(maxId, cType, obj);
            if (sio == null) {
                return null;
            }
        } catch (Exception e) {
            Message.printError(getDataSetName(), e, "Error while creating object");
            return null;
        }

        if (Points.hasType(cType)) {
            pointModel.addObject(sio, true);
        } else if (Lines.hasType(cType)) {
            lineModel.addObject(sio, true);
        } else if (Circles.hasType(cType)) {
            circleModel.addObject(sio, true);
        } else {
            return null;
        }

        return sio;
    }

    final DataSetUnit createDataSetUnit() {
        Model[] models = new Model[]{
                pointModel,
                lineModel,
                circleModel
        };

        DataSetUnit unit = new DataSetUnit(getDataSetName(), models, this.legend);
        return unit;
    }

    final Legend getLegend() {
        return legend;
    }

    /**
     * Skips null entries and references to other models; ids not found in the model are ignored,
     * so stale references do no harm.
     */
    private static void removeReferences(Model m, ObjectReference[] refs) {

        ObjectReference or;
        int index;

        for (int i = 0; i < refs.length; i++) {
            or = refs[i];
            if (or == null) {
                continue;
            }
            if (or.getModelId() != m.getId()) {
                continue;
            }
            index = m.findObjectIndex(or.getObjectId());
            if (index >= 0) {
                m.removeObjectAt(index);
            }
        }
    }

    /**
     * Each hasType check is tested separately rather than as else-if, so a type matching several
     * groups would be removed from each matching model.
     */
    public final void removeObjects(int cType, ObjectReference[] refs) {

        if (Points.hasType(cType)) {
            removeReferences(pointModel, refs);
        }
        if (Lines.hasType(cType)) {
            removeReferences(lineModel, refs);
        }
        if (Circles.hasType(cType)) {
            removeReferences(circleModel, refs);
        }
    }

    public final void removeAllObjects(int cType) {

        if (Points.hasType(cType)) {
            pointModel.clearObjects();
        }
        if (Lines.hasType(cType)) {
            lineModel.clearObjects();
        }
        if (Circles.hasType(cType)) {
            circleModel.clearObjects();
        }
    }

    public final void removeObject(int cType, SpatialInformationObject sio) {
        if (Points.hasType(cType)) {
            pointModel.removeObject(sio);
        }
        if (Lines.hasType(cType)) {
            lineModel.removeObject(sio);
        }
        if (Circles.hasType(cType)) {
            circleModel.removeObject(sio);
        }
    }

    /**
     * The reference is built from the data set name, the model id and the object's id; an unknown
     * type throws instead of returning null.
     */
    public final ObjectReference getReference(int cType, SpatialInformationObject sio) {

        Model m;

        if (Points.hasType(cType)) {
            m = pointModel;
        } else if (Lines.hasType(cType)) {
            m = lineModel;
        } else if (Circles.hasType(cType)) {
            m = circleModel;
        } else {
            throw new RuntimeException("ConstructionDataSet : Unknown construction type " + cType);
        }

        return new ObjectReference(getDataSetName(), m.getId(), sio.getObjectId());
    }

    /**
     * Resolves by model id first; a known model with an unknown object id returns whatever
     * findObject gives, but an unknown model id throws.
     */
    public final SpatialInformationObject getObject(ObjectReference or) {
        if (or == null) {
            throw new RuntimeException("Can't get object, because the objectreference is NULL");
        }
        long modelId = or.getModelId();
        long objectId = or.getObjectId();
        if (modelId == pointModel.getId()) {
            return pointModel.findObject(objectId);
        }
        if (modelId == lineModel.getId()) {
            return lineModel.findObject(objectId);
        }
        if (modelId == circleModel.getId()) {
            return circleModel.findObject(objectId);
        }
        throw new RuntimeException("ConstructionDataSet : Model " + modelId + " is not an construction model");
    }

    public final boolean hasObjects() {
        if (pointModel.getObjectCount() > 0 || lineModel.getObjectCount() > 0 || circleModel.getObjectCount() > 0) {
            return true;
        }
        return false;
    }

    public final int getSizePoints() {
        if (pointModel == null) {
            return 0;
        }

        return pointModel.getObjectCount();
    }

    /**
     * Method to get a specific point object of the pointmodel
     *
     * @param indexPoint index of the point in the model
     * @return the specific object of the model
     */
    public final SpatialInformationObject getPoint(int indexPoint) {

        int numberOfPoints;

        numberOfPoints = getSizePoints();

        if (indexPoint < 0 || indexPoint >= numberOfPoints) {
            return null;
        } else {
            return pointModel.getObject(indexPoint);
        }

    }

    public final int getSizeLines() {
        if (lineModel == null) {
            return 0;
        }

        return lineModel.getObjectCount();
    }

    /**
     * Method to get a specific line object of the linemodel
     *
     * @param indexLine index of the line in the model
     * @return the specific object of the model
     */
    public final SpatialInformationObject getLine(int indexLine) {

        int numberOfLines;

        numberOfLines = getSizeLines();

        if (indexLine < 0 || indexLine >= numberOfLines) {
            return null;
        } else {
            return lineModel.getObject(indexLine);
        }

    }

    public final int getSizeCircles() {
        if (circleModel == null) {
            return 0;
        }

        return circleModel.getObjectCount();
    }

    /**
     * Method to get a specific circle object of the circlemodel
     *
     * @param indexCircle index of the circle in the model
     * @return the specific object of the model
     */
    public final SpatialInformationObject getCircle(int indexCircle) {

        int numberOfCircles;

        numberOfCircles = getSizeCircles();

        if (indexCircle < 0 || indexCircle >= numberOfCircles) {
            return null;
        } else {
            return circleModel.getObject(indexCircle);
        }

    }

}
