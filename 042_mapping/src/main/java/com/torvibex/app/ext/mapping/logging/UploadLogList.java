package com.torvibex.app.ext.mapping.logging;

import com.torvibex.tool.Types;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This class provides a list of upload log objects.
 *
 */
public final class UploadLogList implements I_DataObject {

    /**
     * The property for the upload objects.
     */
    private static final DataPropertyDefinition uploadObjectDefinition = new DataPropertyDefinition("upload_object", "upl_o",
            UploadLogObject.class.getCanonicalName(), true);

    /**
     * The only property this list exposes. Each getter and setter below matches on this exact
     * instance, so callers must pass the definition taken from getPropertyDefinitions.
     */
    private static final DataPropertyDefinition[] definitions = new DataPropertyDefinition[]{uploadObjectDefinition};

    /**
     * The list of upload objects.
     */
    public List<UploadLogObject> uploadObjects;

    /**
     * Creates a clone of the specified upload log list.
     */
    public UploadLogList(UploadLogList ull) {
        // Each element is rebuilt through the UploadLogObject copy constructor, so the two lists
        // hold separate element objects. The info each element points to is still shared.
        uploadObjects = new ArrayList<>(ull.uploadObjects.size());
        for (UploadLogObject ulo : ull.uploadObjects) {
            uploadObjects.add(new UploadLogObject(ulo));
        }
    }

    /**
     * Creates an upload log list with no upload objects.
     */
    public UploadLogList() {
        this.uploadObjects = new ArrayList<>();
    }

    /**
     * Creates an upload log list with the specified upload objects.
     *
     * @param uploadObjects The upload objects.
     */
    public UploadLogList(UploadLogObject[] uploadObjects) {
        // The list must exist before setUploadObjects runs, because that method clears it rather
        // than replacing it.
        this.uploadObjects = new ArrayList<>();
        setUploadObjects(uploadObjects);
    }

    /**
     * Creates an upload log list from the data object initializer. The
     * initializer must contain the upload objects as value of the
     * "upload_object" property.
     *
     * @param initializer The data object initializer containing the values of
     * each property of the upload log list.
     * @throws Exception In case of error while initializing the object,
     * including any error during extraction of property values from the
     * initializer.
     */
    public UploadLogList(I_DataObjectInitializer initializer) throws Exception {
        // uploadObjects has no field initializer. It stays null until the initializer supplies the
        // upload_object property, and size, clear and the logging getters all read it.
        initializer.setPropertyValues(this);
    }

    /**
     * Gets the properties of this upload log list.
     */
    @Override
    public final DataPropertyDefinitionList getPropertyDefinitions() {
        // A new list is built on every call, but it wraps the same static definitions array.
        return new DataPropertyDefinitionList(0, definitions, null, null);
    }

    /**
     * Gets the specified property value of this upload log list and sends it to
     * the specified property value setter.
     *
     * @param propDef The definition of the property the value of which is to be
     * sent to the specified property value setter.
     * @param setter The property value setter to which to send the upload log
     * list property value.
     * @throws PropertyNotFoundException If the specified property value is not
     * supported by this object.
     */
    @Override
    public final void getPropertyValue(DataPropertyDefinition propDef, I_PropertyValueSetter setter)
            throws PropertyNotFoundException {
        // Matching is by identity, not by name. A definition with the same name but built
        // elsewhere falls through to PropertyNotFoundException.
        if (propDef == uploadObjectDefinition) {
            // toArray hands the setter a snapshot, so later changes to the list are not reflected
            // in what was sent.
            setter.setObjects(uploadObjects.toArray());
        } else {
            throw new PropertyNotFoundException(propDef);
        }
    }

    /**
     * Sets the value of the specified property of this upload log list
     * retrieving it from the specified property value getter.
     *
     * @param propDef The definition of the property the value of which is to be
     * set.
     * @param getter The property getter from which to retrieve the property
     * value.
     * @throws PropertyNotFoundException If the property has not been found in
     * the upload log list.
     * @throws InvalidPropertyValueException If the value retrieved for the
     * specified property is not valid.
     */
    @Override
    public final void setPropertyValue(DataPropertyDefinition propDef, I_PropertyValueGetter getter)
            throws PropertyNotFoundException, InvalidPropertyValueException {
        if (propDef == uploadObjectDefinition) {
            // This replaces the list instance rather than filling the existing one. References to
            // the old list obtained earlier keep the old contents.
            uploadObjects = Types.getTypedList(getter.getObjects(), new UploadLogObject[0]);
        } else {
            throw new PropertyNotFoundException(propDef);
        }
    }

    /**
     * Gets the upload objects.
     *
     * @return The upload objects.
     */
    public final UploadLogObject[] getUploadObjects() {
        // Returns a new array on each call, so changing it does not affect this list.
        return uploadObjects.toArray(new UploadLogObject[0]);
    }

    /**
     * Gets the number of upload objects.
     *
     * @return The number of objects.
     */
    public final int size() {
        // Counts through a full array copy. The result equals uploadObjects.size().
        return getUploadObjects().length;
    }

    /**
     * Removes all the upload objects.
     */
    public final void clear() {
        uploadObjects.clear();
    }

    /**
     * Deletes some objects.
     *
     * @param objectIds The ids of the objects to delete.
     */
    public final void delete(ArrayList<String> objectIds) {
        // Entries are matched by their position written as a decimal string, not by upload id. For
        // example, {"0", "2"} drops the first and third entries. Duplicates or unknown strings in
        // objectIds have no effect.
        ArrayList<UploadLogObject> unDeleted = new ArrayList<>();
        // size() still reports the old list on every pass, because uploadObjects is only replaced
        // after the loop ends.
        for (int i = 0; i < size(); i++) {
            if (!objectIds.contains("" + i)) {
                unDeleted.add(uploadObjects.get(i));
            }
        }
        uploadObjects = unDeleted;
    }

    /**
     * Sets the upload objects. Any previous upload objects in this list will
     * be removed.
     *
     * @param objects The new upload objects.
     */
    public final void setUploadObjects(UploadLogObject[] objects) {
        // A null array is rejected before the current contents are cleared, so a failed call
        // leaves the list unchanged.
        if (objects == null) {
            throw new RuntimeException("The list of upload objects cannot " + "be null.");
        } else if (uploadObjects == null) {
            uploadObjects = new ArrayList<>();
        } else {
            uploadObjects.clear();
        }
        // Elements are copied into the list, so later writes to the array do not show up here.
        // Null elements inside the array are accepted.
        uploadObjects.addAll(Arrays.asList(objects));
    }

    /**
     * Adds an upload object to the end of the list of upload objects. If the
     * list does not exist yet, it is created first.
     *
     * @param uploadObject The upload object to add.
     */
    public final void setUploadObject(UploadLogObject uploadObject) {
        // A null object is rejected.
        if (uploadObject == null) {
            throw new RuntimeException("The upload object "
                    + "cannot be null.");
        } else if (uploadObjects == null) {
            uploadObjects = new ArrayList<>();
        }
        uploadObjects.add(uploadObject);
    }

    /**
     * Gets the header tokens to use for logging this object.
     *
     * @return The list of header tokens.
     */
    public final String[] getHeaders() {
        // An empty list yields no headers instead of reading element 0.
        if (size() == 0) {
            return new String[0];
        } else {
            // Headers come from the first object alone. The rows from getObjects line up with them
            // only when every object yields the same number of info tokens.
            return uploadObjects.get(0).getHeaders();
        }
    }

    /**
     * Gets the tokens of each upload object, in reverse order, to use for
     * logging this object.
     *
     * @return The list of tokens.
     */
    public final ArrayList<String[]> getObjects() {
        if (size() == 0) {
            return new ArrayList<>();
        } else {
            ArrayList<String[]> tokens = new ArrayList<>();
            // Rows are emitted last-to-first. For example, a list [a, b, c] produces rows for c,
            // b, a.
            for (int i = uploadObjects.size() - 1; i >= 0; i--) {
                tokens.add(uploadObjects.get(i).getObjects());
            }
            return tokens;
        }
    }
}
