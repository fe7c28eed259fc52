/*
 * Keeps one shared selection list for a map view and tells registered SelectionListener objects
 * when it changes. getObjectList must run first: it creates the list lazily from the viewer, and
 * until then every mutating method does nothing. Each mutation, and each selectedObjects callback,
 * rebuilds a SelectionResult from the list through SDKUtil and hands it to the listeners in
 * registration order. getAttributeURL resolves one attribute of a selected object to a URL through
 * the object's model definition.
 */
package com.torvibex.orbitx.publisher.publics;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.model.definition.AttributeContentTypes;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.DataSetObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbitx.publisher.publics.model.SelectionListener;
import com.torvibex.orbitx.publisher.publics.model.SelectionObject;
import com.torvibex.orbitx.publisher.publics.model.SelectionResult;
import com.torvibex.orbitx.uif.selection.ObjectList;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.orbitx.uif.viewport.standard.SelectFunctionListener;

import java.util.ArrayList;

public class SelectionManager implements SelectFunctionListener {
    /**
     * Null until getObjectList is first called; later calls return this same instance even when a
     * different viewer is passed.
     */
    private ObjectList objectList = null;
    private ArrayList<SelectionListener> listeners = new ArrayList<SelectionListener>();


    public ObjectList getObjectList(MapViewer viewer) {
        if (objectList!=null)
            return objectList;
        objectList = ObjectList.forView("Selection", viewer.getViewComponent(), null, null);
        return objectList;
    }

    /**
     * Duplicates are allowed, so a listener added twice is notified twice; removeSelectionListener
     * takes out one occurrence per call.
     */
    public void addSelectionListener(SelectionListener l) {
        this.listeners.add(l);
    }

    public void removeSelectionListener(SelectionListener l) {
        this.listeners.remove(l);
    }

    private void notifyListeners() {
        // Built once per notification, and the same instance goes to every listener, so a listener
        // that edits it changes what the later listeners see.
        SelectionResult newSelection = SDKUtil.createSDKSelectionResult(objectList);
        for (SelectionListener l:listeners)
            l.selectionChanged(newSelection);
    }

    @Override
    public void selectedObjects(ObjectWrapper[] selectedObjects, boolean activeObject, boolean rescrollActiveObject) {
        notifyListeners();
    }

    /**
     * Does not notify listeners itself.
     */
    public void setActiveObject(String objectHandle) {
        if (objectList!=null)
            SDKUtil.setActiveObjectInObjectList(objectList, objectHandle);
    }

    public void clearSelectionList() {
        if (objectList!=null) {
            objectList.clear();
            notifyListeners();
        }
    }

    public void removeObjectsWithDataSetName(String dataSetName) {
        if (objectList!=null) {
            SDKUtil.removeObjectsWithDataSetName(objectList, dataSetName);
            notifyListeners();
        }
    }

    public void setObjectListWithDataSetObjects(ArrayList<DataSetObject> selectedObjects) {
        if (objectList!=null) {
            SDKUtil.setObjectListWithDataSetObjects(objectList, selectedObjects);
            notifyListeners();
        }
    }

    public CRSCoordinate getCoordinateActiveObject() throws Exception {
        return SDKUtil.getCoordinateActiveObject(objectList);
    }

    /**
     * Example: attributeIndex 2 needs at least three instances of the set, otherwise a
     * RuntimeException is thrown; a negative index picks the first instance. Unknown set or
     * attribute names also throw, and null comes back when the attribute lacks the url content
     * property.
     */
    public String getAttributeURL(SelectionObject o, String attributeSetName, int attributeIndex, String attributeName) throws Exception {
        // Retrieve the internal objects
        ObjectWrapper wrapper = o.originalObject;
        String dataSetName = o.dataSetName;
        ModelDefinition model = wrapper.getModelDefinition();

        // Retrieve the requested attribute set
        AttributeSetDefinition asDefinition = model.findAttributeSet(attributeSetName);
        if (asDefinition == null) {
            throw new RuntimeException("Attribute set "+attributeSetName+" not found.");
        }
        AttributeSet[] asInstances = wrapper.getObject().getAttributeSets(wrapper.getDataSet(), model, asDefinition);
        if (asInstances.length < attributeIndex+1) {
            throw new RuntimeException("Attribute set index "+attributeIndex+" not found.");
        }
        AttributeSet asInstance = asInstances[Math.max(attributeIndex, 0)];

        AttributeDefinition aDefinition = asDefinition.find(attributeName);
        if (aDefinition == null) {
            throw new RuntimeException("Attribute definition "+attributeName+" not found.");
        }
        // The attribute can have an URL content
        if (AttributeContentTypes.hasProperty(aDefinition, "url")) {
            // The URL is looked up by the attribute's position in the set definition, not by its
            // name.
            return AttributeContentTypes.getURL(asDefinition, asDefinition.indexOf(attributeName), dataSetName, wrapper.getObject(), asInstance);
        }
        return null;
    }
}
