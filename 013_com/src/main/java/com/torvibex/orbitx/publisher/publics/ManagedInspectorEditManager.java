/*
 * Keeps the one map object picked in any viewer of the workspace and lets a caller edit its
 * geometry, write the result back, or delete it. The constructor registers this manager as a
 * listener on the SelectMapObjectFunction of each viewer, and selectedMapObjects turns a single
 * pick into the selected and editable reference. doActionEdit loads a copy of that object's
 * geometry into the shared MeasureManager and marks it as being updated. doActionUpdate reads the
 * geometry back into the MapObject and stores it through its layer's resource. doActionUpdate only
 * does work after doActionEdit, and each state change notifies the registered
 * ManagedInspectorEditListeners.
 */
package com.torvibex.orbitx.publisher.publics;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.object.MapObjectReference;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbitx.publisher.mapobject.MapObjectLayer;
import com.torvibex.orbitx.publisher.mapobject.MapObjectResourceView;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.orbitx.uif.viewer.ViewerGroup;
import com.torvibex.orbitx.uif.viewer.ViewerGroupListener;
import com.torvibex.orbitx.uif.viewer.functions.SelectMapObjectFunction;
import com.torvibex.orbitx.uif.viewer.functions.SelectMapObjectListener;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureManager;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import java.util.ArrayList;
import java.util.List;

import dalratra.mapping3d.sdk.viewer.MapObject;

public class ManagedInspectorEditManager implements ViewerGroupListener, SelectMapObjectListener {

    private MeasureManager measureManager;
    private List<ManagedInspectorEditListener> listeners;
    /**
     * Set only in selectedMapObjects, and always together with editableReference; cleared by reset
     * and at the start of each new selection.
     */
    private MapObjectReference selectedReference; // same object of viewer
    private MapObjectReference editableReference; // same object of viewer
    /**
     * Non-null only between doActionEdit and the next update, delete, select or selection change;
     * it is what canUpdate reports.
     */
    private MapObjectReference updatableReference; // object being edited
    /**
     * CRS used to read the object's geometry into the measure manager and to convert it back in
     * doActionUpdate.
     */
    private String crs;

    public ManagedInspectorEditManager(M3DWorkspace workspace, ManagedMeasureManager measureManager, String crs) {
        // Keeps the inner MeasureManager, not the wrapper, so start, stop and geometry calls go
        // straight to it.
        this.measureManager = measureManager.getMeasureManager();
        this.crs = crs;

        // listeners
        listeners = new ArrayList<ManagedInspectorEditListener>();
        // viewers
        MapViewer[] viewers = workspace.getViewerGroup().getViewers();
        // Hooks viewers that already exist; the group listener added afterwards covers viewers
        // added later through addedViewer.
        for (int i = 0; i < viewers.length; i++) {
            addedViewer(workspace.getViewerGroup(), viewers[i]);
        }
        workspace.getViewerGroup().addGroupListener(this);
    }

    public void addListener(ManagedInspectorEditListener eventListener) {
        listeners.add(eventListener);
    }

    public void removeListener(ManagedInspectorEditListener eventListener) {
        listeners.remove(eventListener);
    }

    private void fireListeners() {
        // Iterates over an array snapshot, so a listener may add or remove listeners while being
        // notified without breaking the loop.
        ManagedInspectorEditListener[] eventListeners = listeners.toArray(new ManagedInspectorEditListener[0]);

        for (ManagedInspectorEditListener eventListener : eventListeners) {
            eventListener.fireEventInspectorEdit();
        }
    }

    public MapObject getSelectedMapObject() {
        if (selectedReference != null) {
            MapObject mapObject;
            // A reference whose map object can no longer be resolved is treated like no selection
            // and yields null.
            if ((mapObject = SDKUtil.getMapObject(selectedReference)) != null) {
                return mapObject;
            }
        }

        return null;
    }

    public boolean canEdit() {
        if (editableReference != null) {
            return true;
        }

        return false;
    }

    public boolean canUpdate() {
        if (updatableReference != null) {
            return true;
        }

        return false;
    }

    public boolean canDelete() {
        // Deleting needs only a selection, not a prior doActionEdit, so it uses the same condition
        // as canEdit.
        if (editableReference != null) {
            return true;
        }

        return false;
    }

    public String[] getMapObjectAttributes() {
        // Each non-null field adds one "caption:value" entry in a fixed order: type, resource id,
        // object id, label. For example, an object with only objectType and label set yields two
        // entries. With no selection or an unresolvable object the result is an empty array, never
        // null.
        List<String> attributes = new ArrayList<String>();

        if (selectedReference != null) {
            MapObject mapObject;
            if ((mapObject = SDKUtil.getMapObject(selectedReference)) != null) {
                if (mapObject.objectType != null) {
                    attributes.add(Settings.getLanguage("core_uif.inspector_edit.text.object_type", "Object Type") + ":" + mapObject.objectType);
                }
                if (mapObject.resourceId != null) {
                    attributes.add(Settings.getLanguage("core_uif.inspector_edit.text.resource_id", "Resource ID") + ":" + mapObject.resourceId);
                }
                if (mapObject.objectId != null) {
                    attributes.add(Settings.getLanguage("core_uif.inspector_edit.text.object_id", "Object ID") + ":" + mapObject.objectId);
                }
                if (mapObject.label != null) {
                    attributes.add(Settings.getLanguage("core_uif.inspector_edit.text.label", "Label") + ":" + mapObject.label);
                }
            }
        }

        return attributes.toArray(new String[0]);
    }

    /**
     * Clears all three references at once, so canEdit, canUpdate and canDelete all turn false
     * before listeners are told.
     */
    private void reset() {
        selectedReference = null;
        editableReference = null;
        updatableReference = null;

        // listeners
        fireListeners();
    }

    public void doActionSelect() {

        // Ends any geometry edit in progress before the selection is dropped.
        measureManager.stop();

        reset();

        // listeners
        fireListeners();
    }

    public void doActionEdit() {
        if (editableReference != null) {

            // From here canUpdate is true even if no measure session starts below, for example
            // when the geometry is neither point, line nor area.
            updatableReference = editableReference;

            SpatialObject newSpatialObject = null;

            // measure
            MapObject mapObject;
            SpatialObject spatialObject;
            // Skips the measure setup when the reference no longer resolves or the object has no
            // geometry in this CRS.
            if (updatableReference != null && ((mapObject = SDKUtil.getMapObject(updatableReference)) != null && 
                    (spatialObject = MapObjectLayer.getSpatialObject(mapObject, crs)) != null)) {
                // The measure manager gets the copy, not the object returned by MapObjectLayer.
                newSpatialObject = spatialObject.copy();
                if (newSpatialObject instanceof SpatialPoint) {
                    measureManager.start(1);
                    measureManager.setNewSpatialObject(crs, newSpatialObject);
                } else if (newSpatialObject instanceof SpatialLine) {
                    measureManager.start(10);
                    measureManager.setNewSpatialObject(crs, newSpatialObject);
                } else if (newSpatialObject instanceof SpatialArea) {
                    measureManager.start(11);
                    measureManager.setNewSpatialObject(crs, newSpatialObject);
                }
            }

            // listeners
            measureManager.refresh(false);
            fireListeners();
        }
    }

    /**
     * Returns the map object with its new geometry, or null when doActionEdit has not set an
     * object for update.
     */
    public MapObject doActionUpdate() {
        MapObject newMapObject = null;

        if (updatableReference != null) {
            newMapObject = SDKUtil.getMapObject(updatableReference);

            // changed spatial object
            SpatialObject spatialObject = measureManager.getSpatialObject(crs);

            // If the measure manager has no geometry, the object is stored with its geometry
            // fields unchanged.
            if (spatialObject != null) {
                if (spatialObject instanceof SpatialPoint) {
                    SpatialPoint point = (SpatialPoint) spatialObject;
                    // The point is wrapped with this manager's CRS so SDKUtil can convert it into
                    // the SDK coordinate stored on the map object.
                    SDKCoordinate sdkCoordinate = SDKUtil.createSDKCoordinateFromCRSCoordinate(
                            new CRSCoordinate(crs, point.getCoordinate(0)));
                    newMapObject.spatialPoint = SDKCoordinate.unwrap(sdkCoordinate);
                } else if (spatialObject instanceof SpatialLine) {
                    SpatialLine line = (SpatialLine) spatialObject;
                    newMapObject.spatialLine = SDKUtil.createSDKCoordinatePath(crs, line, true);
                } else if (spatialObject instanceof SpatialArea) {
                    SpatialArea area = (SpatialArea) spatialObject;
                    newMapObject.spatialArea = SDKUtil.createSDKCoordinatePath(crs, area, true);
                }
            }

            // The parent layer is cast to MapObjectLayer to reach the resource that persists the
            // change; with no factory nothing is stored, but the object is still returned.
            MapObjectLayer layer = (MapObjectLayer) updatableReference.getParentLayer();

            MapObjectResourceView factory;
            if ((factory = layer.getFactory()) != null) {
                factory.getResource().updateMapObject(newMapObject);
            }
        }

        // measure
        measureManager.stop();

        reset();

        // listeners
        fireListeners();

        return newMapObject;
    }

    public MapObject doActionDelete() {
        MapObject mapObject = null;

        if (editableReference != null) {
            // Works from the current selection, so it needs no prior doActionEdit; an unresolvable
            // reference gives a null result.
            mapObject = SDKUtil.getMapObject(editableReference);

            MapObjectResourceView factory;
            if (mapObject != null && (factory = ((MapObjectLayer) editableReference.getParentLayer()).getFactory()) != null) {
                factory.getResource().deleteMapObject(mapObject);
            }
        }

        // measure
        measureManager.stop();

        reset();

        // listeners
        fireListeners();

        return mapObject;
    }

    @Override
    public void selectedMapObjects(MapObjectReference[] moRefs) throws Exception {
        // Exceptions are caught and logged here, so despite the throws clause none reach the
        // selection function.
        try {
            selectedReference = null;
            editableReference = null;

            // measure
            if (updatableReference != null) {
                measureManager.stop();
                updatableReference = null;
            }

            // listeners
            fireListeners();

            // select only when exactly one element is selected
            if (moRefs != null && moRefs.length == 1) {
                MapObject mapObject;

                MapObjectReference mapObjectReference = moRefs[0];
                if ((mapObject = SDKUtil.getMapObject(mapObjectReference)) != null) {
                    selectedReference = mapObjectReference;
                    editableReference = mapObjectReference;

                    // listeners
                    fireListeners();
                }
            }
        } catch (Exception ex) {
            Message.printError("InspectorEditManager", ex, "Error while get selected map object.");
        }
    }

    @Override
    public void addedViewer(ViewerGroup vg, MapViewer viewer) {
        if (viewer == null) {
            return;
        }

        // The function is looked up by group and name; a viewer without it is skipped silently.
        SelectMapObjectFunction function = (SelectMapObjectFunction) viewer.getViewFunctionManager().
                findFunction("StandardFunctions", "SelectMapObjectFunction");
        if (function == null) {
            return;
        }
        function.addListener(this);
    }

    @Override
    public void changedViewers(ViewerGroup vg) {
    }

    @Override
    public void removedViewer(ViewerGroup vg, MapViewer viewer) {
        if (viewer == null) {
            return;
        }

        // Mirrors addedViewer so the manager stops getting picks from a viewer that leaves the
        // group.
        SelectMapObjectFunction function = (SelectMapObjectFunction) viewer.getViewFunctionManager().
                findFunction("StandardFunctions", "SelectMapObjectFunction");
        if (function == null) {
            return;
        }
        function.removeListener(this);
    }
}
