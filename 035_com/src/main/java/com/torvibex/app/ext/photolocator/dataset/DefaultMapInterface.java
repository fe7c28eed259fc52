/*
 * Binds the photo locator to one dataset of an Orbit client and keeps photos and map objects in
 * step. setDataSet accepts a dataset only when the photo mapping approves model MODEL_ID and its
 * attribute set SET_ID; it then stores dataSet and modelDefinition together, and most other
 * methods refuse to run through requireDataSet until that has happened. Photos are matched to
 * objects by a unique value that the mapping derives from each photo and compares against one
 * object attribute. Attribute values flow from photos into objects through editor transactions, or
 * straight into the model when no editor exists. Dataset and selection events from the desktop are
 * passed on to change and selection listeners, and createTemplate builds a fresh dataset shaped by
 * the mapping's attributes.
 */
package com.torvibex.app.ext.photolocator.dataset;

import com.torvibex.app.ext.photolocator.I_PhotoLocatorSettings;
import com.torvibex.app.ext.photolocator.memo.TextMemo;
import com.torvibex.app.ext.photolocator.photo.Photo;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.legend.LegendStore;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.ObjectHolder;
import com.torvibex.orbit.core.object.ObjectReference;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeRestriction;
import com.torvibex.orbit.core.object.attribute.AttributeRestrictionItem;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_DataSetListener;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.dataset.descriptor.ResourceDescriptor;
import com.torvibex.orbitx.uif.dataseteditor.DataSetEditor;
import com.torvibex.orbitx.uif.dataseteditor.transaction.CommitResult;
import com.torvibex.orbitx.uif.dataseteditor.transaction.NewObject;
import com.torvibex.orbitx.uif.dataseteditor.transaction.Transaction;
import com.torvibex.orbitx.uif.dataseteditor.transaction.UpdateObject;
import com.torvibex.orbitx.uif.selection.ObjectList;
import com.torvibex.orbitx.uif.selection.ObjectListListener;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.viewport.ViewportFunction;
import com.torvibex.tool.Files;
import com.torvibex.tool.Strings;
import com.torvibex.tool.message.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the photo locator's map interface and also as a listener for dataset events and for
 * the desktop's selected-object list, so one instance both answers queries and forwards UI events.
 */
public class DefaultMapInterface implements I_MapInterface<I_DataSet, ObjectHolder>, I_DataSetListener, ObjectListListener {
    
    /**
     * The two ids name the only model and attribute set this class reads or writes, and
     * createTemplate uses them when it builds a new dataset.
     */
    public static final short MODEL_ID = 1;
    public static final short SET_ID = 1;
                        
    /**
     * The mapping holds the current dataset name, judges whether a dataset fits, and converts
     * between photos and geometry or attribute values; setDataSet and isValid both change its
     * dataset name.
     */
    private I_PhotoMapping mapping;
    private I_DataSet dataSet;
    private I_EditHook editHook;
    /**
     * The editor is only assigned in the constructor from the desktop, so it stays null when no
     * desktop is given; addPhoto then adds the object to the model directly.
     */
    private DataSetEditor editor;
    private I_PhotoLocatorSettings settings;
    private ModelDefinition modelDefinition;
            
    /**
     * Selection listeners are created lazily on the first add, whereas change listeners are
     * created in the constructor.
     */
    private List<SelectionListener<ObjectHolder>> selectionListeners;
    private List<I_MapInterface.ChangeListener> changeListeners;
                            
    /**
     * A null desktop means standalone use: nothing is registered and there is no editor; otherwise
     * this object listens for dataset events and selection changes from the desktop.
     */
    public DefaultMapInterface(UIFDesktop desktop, I_PhotoLocatorSettings settings, I_PhotoMapping mapping) {        

        if (desktop != null) {
            desktop.getOrbitClient().addDataSetListener(this);
            desktop.getSelectionManager().getSelectedObjects().addListener(this);
            editor = desktop.getDataSetEditor();
            Message.print("DataSetMapInterface", "Running in UIF integrated mode.");
        }
        
        this.settings = settings;        
        this.mapping = mapping;
        changeListeners = new ArrayList<>();        
    }
    
    @Override
    public void setMemo(TextMemo memo) {
        mapping.setMemo(memo);
    }

    @Override
    public void addChangeListener(ChangeListener listener) {
        changeListeners.add(listener);
    }
    
    @Override
    public void removeChangeListener(ChangeListener listener) {
        changeListeners.remove(listener);
    }
    
    @Override
    public void setEditHook(I_EditHook hook) {            
        this.editHook = hook;
    }
    
    @Override
    public boolean setDataSet(I_DataSet dataSet) throws Exception {        
        // The fields are cleared first, so a rejected dataset, a null argument or an exception
        // thrown by the lookups below leaves no dataset bound.
        this.dataSet = null;
        modelDefinition = null;
        // The mapping receives the new name even when the dataset is then rejected, and null when
        // the argument is null.
        mapping.setDataSet(dataSet == null ? null : dataSet.getDataSetName());
        if (dataSet == null) {
        } else if (mapping.isValid(dataSet, dataSet.getModelDefinition(MODEL_ID), dataSet.getModelDefinition(MODEL_ID).findAttributeSetId(SET_ID) )){
            this.dataSet = dataSet;
            modelDefinition = this.dataSet.getModelDefinition(MODEL_ID);
            
        }
        // The result is true only when the dataset passed validation and is now bound.
        return isReady();
    }
    
    @Override
    public void changedDataSet(I_DataSet dataSet) {        
        // Datasets are matched by location and name rather than by identity, so an event about
        // another instance of the same dataset still notifies every change listener.
        if (isReady() && getDataSet().getDataSetLocation().equals(dataSet.getDataSetLocation()) &&
                getDataSet().getDataSetName().equals(dataSet.getDataSetName())) {
            for (ChangeListener l : changeListeners) {
                l.dataChanged();
            }
        }
    }
    
    @Override
    public void closedDataSet(String dataSetUrl) {
    }
    
    @Override
    public void closingDataSet(I_DataSet dataSet) {
    }
        
    @Override
    public void copiedDataSet(I_DataSet oldDs, I_DataSet newDs) {        
    }
        
    @Override
    public void openedDataSet(I_DataSet dataSet) {
    }
        
    public I_DataSet getDataSet() {
        return dataSet;
    }
    
    @Override
    public boolean isValid(I_DataSet dataSet) {        
        try {
            if (dataSet.getModelDefinition(MODEL_ID) == null) {
                return false;
            }
             
            if (dataSet.getModelDefinition(MODEL_ID).findAttributeSetId(SET_ID)== null) {            
                return false;
            }
                        
            // Now check for the edit fields.
            String old = mapping.getDataSet();            
            mapping.setDataSet(dataSet.getDataSetName());                      
            boolean ok = mapping.isValid(dataSet, dataSet.getModelDefinition(MODEL_ID), 
                    dataSet.getModelDefinition(MODEL_ID).findAttributeSetId(SET_ID));
            mapping.setDataSet(old);  
            return ok;
        } catch (Exception e) {
            Message.printError("DataSetMapInterface", e, "Error validating dataset.");
            return false;
        }
    }
    
    @Override
    public boolean isReady() {
        if (dataSet != null) {
            return true;
        }
        return false;
    }
    
    public I_PhotoMapping getAttributeMapping() {
        return mapping;
    }
    
    @Override
    public void addSelectionListener(SelectionListener<ObjectHolder> listener) {
        // Created on first use; removeSelectionListener and fireSelection treat a null list as
        // having no listeners.
        if (selectionListeners == null) {
            selectionListeners = new ArrayList<>();
        }
        selectionListeners.add(listener);
    }

    @Override
    public void removeSelectionListener(SelectionListener<ObjectHolder> listener) {
        if (selectionListeners == null) {
            return;
        }        
        selectionListeners.remove(listener);
    }
            
    @Override
    public void restorePhoto(Photo photo) {
        ObjectHolder objects[];
        if ((objects = findPhoto(photo )) != null && objects.length > 0) {
            if (objects[0].getObject().getAttributeSetCount() > 0) {
                // It exists and has attributes.
                AttributeSetDefinition set = modelDefinition.findAttributeSetId(SET_ID);
                // The geometry is copied into the photo before the attribute values, both taken
                // from the matched object.
                mapping.setSpatialObject(dataSet, modelDefinition, objects[0].getObject().getSpatialObject(), photo);
                mapping.setValues(dataSet, modelDefinition, objects[0].getObject(), set, photo);
            }
        } else {
            photo.setHasObjectId(false);
        }
    }
        
    @Override
    public void restorePhotos(List<Photo> photos) {
        AttributeSetDefinition set = modelDefinition.findAttributeSetId(SET_ID);        
        String attribute = mapping.getUniqueObjectAttribute();
        ObjectHolder objects[];        
        if ((objects = findPhotos()) != null && objects.length > 0) {
            for (int i = 0; i < objects.length; i++) {
                ObjectHolder holder = objects[i];
                SpatialInformationObject rec = holder.getObject();
                // Forward slashes become backslashes before the suffix test, e.g. a stored value
                // "trip/a.jpg" becomes "trip\a.jpg" and then matches a file path such as
                // "C:\pics\trip\a.jpg".
                String filename = Strings.replaceChar(rec.getAttribute(modelDefinition, set.getName(), attribute) + "", '/', "\\");                                            
                Photo photo = null;
                // The first photo whose path ends with the value wins, so two photos with the same
                // trailing path cannot both be matched to objects.
                for (int j = 0; j < photos.size(); j++) {
                    if (photos.get(j).getFile().getPath().endsWith(filename + "")) {
                        photo = photos.get(j);
                        break;
                    }
                }

                // Photos that no object matches are left unchanged here, unlike restorePhoto,
                // which marks them as having no object id.
                if (photo != null) {
                    if (objects[i].getObject().getAttributeSetCount() > 0) {
                        // It has attributes.
                        mapping.setSpatialObject(dataSet, modelDefinition, objects[i].getObject().getSpatialObject(), photo);
                        mapping.setValues(dataSet, modelDefinition, objects[i].getObject(), set, photo);
                    } else {
                        photo.setHasObjectId(false);
                    }
                }
            }
        }
    }
    
    @Override
    public boolean restoreObject(List<Photo> photos, ObjectHolder object) throws Exception {
        Photo photo;
        if ((photo = findPhoto(object, photos)) != null) {
            return restoreObject(photo, object);
        } else {        
            return false;
        }
    }
    
    @Override
    public boolean restoreObject(Photo photo, ObjectHolder object) {        
        SpatialInformationObject rec = object.getObject();
        ObjectWrapper wrapper = new ObjectWrapper(dataSet, modelDefinition, rec);
        AttributeSetDefinition set = modelDefinition.findAttributeSetId(SET_ID);
        // The values array is indexed by attribute position within the set, so it has to line up
        // with the set's order for the lookup by idx below.
        Object[] values = mapping.getValues(dataSet, modelDefinition, set, photo);
        
        AttributeSet attSet = rec.getAttributeSetAt(modelDefinition.indexOfAttributeSetId(set.getId()));                
        for (int i = 0; i < mapping.getAttributes().length; i++) {        
            AttributeDefinition att = mapping.getAttributes()[i];            
            int idx;
            // Mapping attributes that the dataset's set does not contain are skipped rather than
            // causing an error.
            if ((idx  = set.indexOf(att.getName())) != -1) {
                attSet.setObject(set, set.indexOf(att.getName()), values[idx]);
                Message.printDebug("DataSetMapInterface", " updating " + att.getName() + " to " + values[idx]);
            }
        }               
        // The edited attribute set is stored back at the same index it was read from before the
        // wrapper for the update is built.
        rec.setAttributeSet(modelDefinition.indexOfAttributeSetId(set.getId()), attSet);
        wrapper = new ObjectWrapper(dataSet, modelDefinition, rec);
                                
        Transaction t = null;
        try {
            t = new Transaction(editor, "update photo attributes ");
            UpdateObject update = new UpdateObject(wrapper);
            update.setUpdated();
            t.getUpdateList().add(new UpdateObject[] { update });
            t.commit();
        } catch (Exception e) {
            if (t != null) {
                try { t.cancel(); } catch (Exception e2) {}
            }
            Message.printError("DataSetMapInterface", e, "Error while executing transaction.");
            return false;
        }
        return true;            
    }        
    
    @Override
    public ObjectHolder addPhoto(Photo photo) throws Exception {
        requireDataSet();
                
        if (editHook != null) {
            if (!editHook.prepareAdd(photo)) {
                // A false answer from prepareAdd aborts before anything is created.
                throw new RuntimeException("Error while the edit hook prepares.");
            }
        }

        AttributeSetDefinition set = modelDefinition.findAttributeSetId(SET_ID);        
        SpatialObject geometry = mapping.getSpatialObject(dataSet, modelDefinition, photo);
        Object[] values = mapping.getValues(dataSet, modelDefinition, set, photo);
        
        // The new id is one above the highest id in the model, e.g. a model whose largest id is 41
        // gives the new object 42; the null third argument means no extra data is attached here.
        SpatialInformationObject rec = new SpatialInformationObject(dataSet.getModel(MODEL_ID).getMaxObjectId()+1, geometry, null);
        rec.addAttributeSet(AttributeSet.create(set, MODEL_ID ,values, true));
        
        ObjectWrapper wrapper = new ObjectWrapper(dataSet, modelDefinition, rec);
        if (editor != null) {            
            Transaction t = null;
            try {
                t = new Transaction(editor, "add photo object");
                t.getNewList().add(new NewObject(wrapper));
                CommitResult result = t.commit();
                // Exactly one new object was queued, so the first object in the commit result is
                // the stored one; its id, not the proposed one, goes into the photo.
                ObjectWrapper w = result.getNewObjects()[0];                
                mapping.postSetupObject(w, set, photo);
                photo.setObjectId(w.getObjectId());
                // finishAdd is only called on the editor path; a direct model add does not reach
                // the hook a second time.
                if (editHook != null) {
                    editHook.finishAdd(photo);
                }
                return w.getHolder();
            } catch (Exception e) {
                // The cancel is attempted inside its own try, so a failure there, including when
                // the transaction was never created, does not hide the original cause, which is
                // wrapped and rethrown.
                try { t.cancel(); } catch (Exception e2) {}
                throw new IllegalArgumentException("Error while running transaction for adding the new object.", e);
            }
        } else {
            // Without an editor the object goes straight into the model, with no transaction and
            // no call to finishAdd.
            dataSet.getModel(MODEL_ID).addObject(wrapper.getObject(), true);                
            mapping.postSetupObject(wrapper, set, photo);
            photo.setObjectId(wrapper.getObjectId());
            return wrapper.getHolder();
        }        
    }
                                
    @Override
    public CoordinateModel getCoordinateModel() {
        return modelDefinition.getCoordinateModel();
    }
    
    @Override
    public ObjectHolder[] findPhoto(Photo photo) {
        requireDataSet();
        if (photo == null) {
            return null;
        }
        String val = mapping.getUniquePhotoValue(dataSet, settings, photo);       
        return findPhotoObjects(mapping.getUniqueObjectAttributeSet(SET_ID), mapping.getUniqueObjectAttribute(), val);
    }
    
    public ObjectHolder[] findPhotos() {
        // Returns every object of the model; the call to the mapping's attribute-set lookup has no
        // effect on the result.
        requireDataSet();
        mapping.getUniqueObjectAttributeSet(SET_ID);        
        return findAllPhotoObjects();
    }
    
    @Override
    public boolean hasPhoto(Photo photo) {
        requireDataSet();        
        try {
            if (findPhoto(photo).length > 0) {                
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;            
        }
    }
    
    /**
     * Searches for objects whose given attribute equals the photo value, converted to the
     * attribute's type; search errors are logged and yield an empty array rather than an
     * exception.
     */
    private ObjectHolder[] findPhotoObjects(short table, String attributeName, String photoPath) {
        requireDataSet();        
        // Get the attribute mapping.
        AttributeSetDefinition idx = modelDefinition.findAttributeSetId(table);
        AttributeDefinition att = idx.find(attributeName);
        AttributeRestriction restriction;
        (restriction = new AttributeRestriction(modelDefinition.getId())).add(
                new AttributeRestrictionItem(idx.getName(), attributeName, 
                new Object[] { att.valueFromString(photoPath)}));        
        try {
            ObjectHolder[] h = dataSet.findObjects(restriction);
            // When the value as given finds nothing, it is searched again with forward slashes
            // turned into backslashes, e.g. "trip/a.jpg" is tried as "trip\a.jpg".
            if (h.length == 0) {
                // Retry with backslash separators.
                AttributeRestriction r2= new AttributeRestriction(modelDefinition.getId());               
                String path2 = Strings.replaceChar(photoPath, '/', "\\");                
                r2.add(
                        new AttributeRestrictionItem(idx.getName(), attributeName,
                        new Object[] { att.valueFromString(path2)}));        
                h = dataSet.findObjects(r2);
            }
            return h;
        } catch (Exception e) {
            Message.printError("DataSetMapInterface", e, "Error while searching if photo is in dataset.");            
            return new ObjectHolder[0];
        }
    }
        
    private ObjectHolder[] findAllPhotoObjects() {
        requireDataSet();        
        // The restriction carries only the model id and no items, so it is not narrowed by any
        // attribute.
        AttributeRestriction restriction = new AttributeRestriction(modelDefinition.getId());
        try {
            return dataSet.findObjects(restriction);
        } catch (Exception e) {
            Message.printError("DataSetMapInterface", e, "Error while searching if photos is in dataset.");            
            return new ObjectHolder[0];
        }
    }
        
    @Override
    public Photo findPhoto(ObjectHolder holder, List<Photo> photos) throws Exception {
        requireDataSet();
        if (holder == null) {
            return null;
        }
        ObjectReference ref = holder.getReference();                
        holder = dataSet.getObject(ref);
        SpatialInformationObject obj = holder.getObject();        
        short idxName = mapping.getUniqueObjectAttributeSet(SET_ID); 
        String attributeName = mapping.getUniqueObjectAttribute(); 
        
        AttributeSetDefinition idx;
        // The attribute set and attribute come from the mapping rather than from SET_ID directly,
        // and a name the model lacks is an error rather than a miss.
        AttributeDefinition att = (idx = modelDefinition.findAttributeSetId(idxName)).find(attributeName);
        if (att == null) {
            throw new RuntimeException("Attribute " + attributeName + " not found.");
        }
        Object valObj = obj.getAttribute(modelDefinition, idx.getName(), attributeName);
        String val = att.valueToString(valObj);            
        Message.printDebug("DataSetMapInterface", "Selected photo: " + val);         
        // A null string form of the object's value is treated as not found, and the photo list is
        // then not searched at all.
        if (val == null) {
            Message.printWarning("DataSetMapInterface", "Object not found!");
            return null;
        }
        for (int i = 0; i < photos.size(); i++) {
            Photo photo = photos.get(i);
            String uPath = mapping.getUniquePhotoValue(dataSet, settings, photo);              
            if (val.equals(uPath)) {
                return photo;
            }
        }
        Message.printDebug("DataSetMapInterface", "Selected photo '" + val + "' not found");
        return null;
    }    

    @Override
    public boolean removeObject(ObjectHolder obj) throws Exception {
        throw new RuntimeException("Object removal is not yet implemented.");
    }

    @Override
    public boolean removePhoto(Photo photo) throws Exception {
        throw new RuntimeException("Object removal is not yet implemented.");
    }

    @Override
    public void focus(ObjectHolder object) {
        requireDataSet();
        try {
            ObjectReference ref = object.getReference();                
            ObjectHolder obj = dataSet.getObject(ref);
            ObjectWrapper w = ObjectWrapper.fromHolder(dataSet, obj);
            editor.getUIManager().getSelectionManager().getSelectedObjects().panTo(new ObjectWrapper[] { w });            
        } catch (Exception e) {
            Message.printError("DataSetMapInterface", e, "Error while searching if photo is in dataset.");            
            return;
        }
    }

    @Override
    public void select(ObjectHolder object) {
        requireDataSet();
        try {
            ObjectReference ref = new ObjectReference(dataSet.getDataSetName(), 
                    1L,
                    object.getObjectId());
            ObjectHolder obj = dataSet.getObject(ref);
            ObjectWrapper w = ObjectWrapper.fromHolder(dataSet, obj);
            editor.getUIManager().getSelectionManager().getSelectedObjects().replace(new ObjectWrapper[] { w });            
            editor.getUIManager().getViewportComponent().render();        
            // Select the interactive tool.
            ViewportFunction function = editor.getFunctionManager().findFunction("StandardFunctionGroup", "Select");
            editor.getFunctionManager().setActiveFunction(function);
        } catch (Exception e) {
            Message.printError("DataSetMapInterface", e, "Error while searching if photo is in dataset.");            
            return;
        }
    }
    
    @Override
    public String getAttribute(ObjectHolder holder, String name) throws Exception {
        requireDataSet();
        
        AttributeSetDefinition idx;
        AttributeDefinition att = (idx = modelDefinition.findAttributeSetId(SET_ID)).find(name);
        if (att == null) {
            throw new RuntimeException("Attribute " + name + " not found.");
        } else {        
            // The object is reloaded by reference so that the value read is the dataset's current
            // one.
            holder = dataSet.getObject(holder.getReference());
            if (holder == null) {
                return null;
            }
            SpatialInformationObject obj = holder.getObject();                
            Object value = obj.getAttribute(modelDefinition, idx.getName(), name);
            return att.valueToString(value);            
        }
    }
    
    @Override
    public boolean setAttribute(ObjectHolder holder, String name, String value) throws Exception {
        requireDataSet();
        
        ObjectReference ref = new ObjectReference(dataSet.getDataSetName(),                                     
                1L, holder.getObjectId());
        ObjectHolder object = dataSet.getObject(ref);
        if (object == null) {
            Message.printWarning("DataSetMapInterface", "Object '" + holder.getObjectId() + "' not found.");
            return false;
        }
        ObjectWrapper wrapper = ObjectWrapper.fromHolder(dataSet, object);
        SpatialInformationObject rec = object.getObject(); 
        AttributeDefinition att;
        if ((att = mapping.findAttribute(name)) == null) {
            Message.printWarning("DataSetMapInterface", "Attribute '" + name + "' not found.");
            return false;
        }
        
        AttributeSetDefinition set = modelDefinition.findAttributeSetId(SET_ID);
        AttributeSet attSet = rec.getAttributeSetAt(modelDefinition.indexOfAttributeSetId(set.getId()));                                
        // The text is converted by the attribute definition and written in place into the object's
        // attribute set; the wrapper made above refers to the same object, so the update commits
        // this change.
        attSet.setObject(set, set.indexOf(att.getName()), att.valueFromString(value));
                                
        Transaction t = null;
        try {
            t = new Transaction(editor, "update photo attribute (" + name + ")");
            UpdateObject update = new UpdateObject(wrapper);
            update.setUpdated();
            t.getUpdateList().add(new UpdateObject[] { update });
            t.commit();
        } catch (Exception e) {
            // On failure the transaction is cancelled if it was created, the error is logged and
            // false is returned.
            if (t != null) {
                try { t.cancel(); } catch (Exception e2) {}
            }
            Message.printError("DataSetMapInterface", e, "Error while executing transaction.");
            return false;
        }
        return true;            
    }

    /**
     * A null holder is passed on as is and signals that the active object was cleared.
     */
    private void fireSelection(ObjectHolder object) {
        if (selectionListeners == null) {
            return;
        }
        for (SelectionListener listener : selectionListeners) {
            listener.photoSelected(object);
        }
    }                    

    /**
     * Guard used by nearly every query and edit so that they fail with a clear message instead of
     * dereferencing an unset dataset.
     */
    private void requireDataSet() {
        if (dataSet == null) {
            throw new RuntimeException("Cannot execute because a dataset has not been set.");
        }
    }


    //----------------------------------------------------------------------
    // ObjectListListener implementation.
    
    @Override
    public void changedActiveObject(ObjectList list) {        
    }

    /**
     * Runs when the desktop selection changes; it is ignored until a dataset is bound.
     */
    @Override
    public void changedObjects(ObjectList list) {                       
        // We only process if the component is attached to a dataset 
        if (dataSet == null) {
            return;
        }
        
        // An empty active object still notifies the listeners, with null, so they can clear their
        // own selection.
        if (list.getActiveObject() == null) {
            fireSelection(null);
        } else {
            // Check to make sure we are still the same dataset.
            I_DataSet ds = list.getActiveObject().getDataSet();
            // The active object may come from any open dataset; only objects from the bound
            // dataset, matched by location and name, are passed on.
            if (ds.getDataSetLocation().equals(dataSet.getDataSetLocation()) &&
                ds.getDataSetName().equals(dataSet.getDataSetName())) {

                // Check if the active object is in a model we can handle.                
                if (list.getActiveObject().getModelId() != MODEL_ID) {
                    return;
                }

                // Pick the object.                
                fireSelection(list.getActiveObject().getHolder());
            }
        }
    }
    
    @Override
    public boolean isEditable() {        
        if (dataSet == null) {
            return false;
        }
        if (dataSet.isClosed()) {
            return false;
        }        
        return dataSet.isContentEditable();
    }

    /**
     * Creates a new single-model dataset at the given path whose one attribute set holds exactly
     * the mapping's attributes, then writes its descriptor and legend and saves it; a missing
     * template directory is rejected before anything is created.
     */
    public static I_DataSet createTemplate(I_OrbitClient client, I_PhotoMapping mapping, 
            I_PhotoLocatorSettings settings, String dataSetPath) throws Exception {
        if (settings.getTemplateDir() == null) {
            throw new RuntimeException("Cannot create template without the 'template-dir' setting!");
        }
                
        // The template always uses three-dimensional coordinates.
        CoordinateModel cm = CoordinateModel.CM_3D;
        
        AttributeSetDefinition set = new AttributeSetDefinition(SET_ID, "Attributes");
        for (AttributeDefinition d : mapping.getAttributes()) {
            set.add(d);
        }
        
        ModelDefinition def;
        (def = new ModelDefinition(MODEL_ID, "Photos", cm, 1, 0)).addAttributeSet(set);        
        Model model = Model.create(def);
                        
        // Create the dataset and write its descriptor and legend.
        I_DataSet ds = client.openDataSet(dataSetPath);
        // The opened dataset receives the new model before its description is filled in, so the
        // descriptor written below includes this model's definition.
        ds.setModels(new Model[] { model });
        DataSetDescription desc = ds.getDataSetDescription();
        desc.setUserName(settings.getProjectName());
        // The project name becomes the dataset's user name, and the CRS is set to the code 4326.
        desc.setCRS("4326");        
        // The legend is loaded from a fixed file in the template directory and attached to the
        // dataset.
        Legend legend = LegendStore.readLegend(settings.getTemplateDir() + File.separator + "dataset_shp.olg");        
        ds.setLegend(legend);
        ResourceDescriptor.writeFile(dataSetPath, desc, ds.getModelDefinitions());
        // The legend file sits beside the dataset and is named after it with the extension
        // replaced, e.g. "/data/trip.shp" would give "/data/trip.olg".
        String legendFilename = new File(dataSetPath).getParent() + File.separator + 
                Files.replaceExtension(new File(dataSetPath).getName(), "olg");                
        LegendStore.writeLegend(legendFilename, desc.getUserName(), legend, false);
        // The dataset is saved only after its descriptor and legend files have been written.
        ds.save();
        
        return ds;
    }        
}
