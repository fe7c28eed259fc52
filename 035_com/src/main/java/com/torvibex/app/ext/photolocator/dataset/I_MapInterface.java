package com.torvibex.app.ext.photolocator.dataset;

import com.torvibex.app.ext.photolocator.memo.TextMemo;
import com.torvibex.app.ext.photolocator.photo.Photo;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.object.ObjectHolder;
import com.torvibex.orbit.system.client.I_DataSet;

import java.util.List;

/**
 * Implementations of this interface offer access to the contents and selection
 * status of a map component so that it can be manipulated as part of the
 * PhotoLocator pattern. In particular, photo's can be added/removed and the
 * map can modify or report their selection status.
 * 
 * photos can be added, removed, selected and deselected.  The map interface
 * provides a generic method to do this, which is based on the DATASETTYPE,
 * and the OBJECTREF.  DATASETTYPE identifies the current dataset, and the OBJECTREF
 * identifies the object previously added to the dataset.
 * 
 * @param <DATASETTYPE>
 * @param <OBJECTREF>
 */
public interface I_MapInterface<DATASETTYPE, OBJECTREF> {

    /**
     * interface for a component that listens to changes (add/remove) of photo's
     * to dataset's
     */
    public interface ChangeListener {

        /**
         * called when the dataset has had photo's added or removed
         */
        void dataChanged();

    }

    /**
     * interface for a component that listens to selection changes, which can be
     * triggered by the user or by program logic
     * 
     * @param <A>
     *            the type of the reference to dataset features
     */
    public interface SelectionListener<A> {

        /**
         * the foreground photo has been selected
         * 
         * @param selection
         */
        void photoSelected(A selection);

    }

    /**
     * add a listener that informs us about datachanges
     * 
     * @param changeListener
     */
    void addChangeListener(ChangeListener changeListener);

    /**
     * remove a listener that informs us about datachanges
     * 
     * @param changeListener
     */
    void removeChangeListener(ChangeListener changeListener);

    /**
     * add a listener that informs us about selection changes
     * 
     * @param selectionListener
     */
    void addSelectionListener(SelectionListener<OBJECTREF> selectionListener);

    /**
     * remove a listener that informs us about selection changes
     * 
     * @param selectionListener
     */
    void removeSelectionListener(SelectionListener<OBJECTREF> selectionListener);

    /**
     * is this mapinterface in a situation in which all constraints are met for
     * adding/removing photos, applying a dataset etc. This will typically be
     * not known when the parent document tree has no document at all
     * 
     * @return true iff the mapinterface is ready for add/removal
     */
    boolean isReady();

    /**
     * is this mapinterface in an ok state as far as editing is concerned. This
     * will typically be false when there is no editable associated document in
     * the document tree.
     * 
     * @return true iff the mapinterface is ready for add/removal
     */
    boolean isEditable();

    /**
     * Any class that has a dependency on the existence of linked photo's, this
     * distinction between adding and finish adding can be used to update/delete
     * these in one phase.
     * 
     * @param editHook
     */
    void setEditHook(I_EditHook editHook);

    /**
     * Add this photo as a new object in the map.
     * 
     * @param photo
     * @return reference to the added object
     * @throws Exception
     *             when something goes wrong getting photo info
     */
    OBJECTREF addPhoto(Photo photo) throws Exception;

    /**
     * restore this photo to the dataset as a new object
     * 
     * @param photo
     */
    void restorePhoto(Photo photo);

    /**
     * restore a list of photo's to the current dataset
     * 
     * @param photos
     */
    void restorePhotos(List<Photo> photos);
    
    /**
     * restore a feature from memory to the dataset, from an objectholder.
     * 
     * NB: This also handles the attributes in a photo object which have been changed by the user.
     * Processing is limited to those columns which have just been created.
     * 
     * @param photo 
     * @param op
     * @return
     */
    boolean restoreObject(List<Photo> photo, ObjectHolder op) throws Exception;
    
    /**
     * restore a feature from memory to the dataset, from an objectholder.
     * 
     * NB: This also handles the attributes in a photo object which have been changed by the user.
     * Processing is limited to those columns which have just been created.
     * 
     * @param photo 
     * @param op
     * @return
     */
    boolean restoreObject(Photo photo, ObjectHolder op) throws Exception;

    /**
     * remove all the features in the dataset that are associated with this
     * photo.
     * 
     * @param photo
     * @return true when at least one photo was modified
     * @throws Exception
     */
    boolean removePhoto(Photo photo) throws Exception;

    /**
     * remove the object from the map dataset.
     * 
     * @param object
     * @return
     * @throws Exception
     *             when something goes wrong removing photo info
     */
    boolean removeObject(OBJECTREF object) throws Exception;

    /**
     * find the map objects that represent this photo
     * 
     * @param photo
     * @return
     */
    OBJECTREF[] findPhoto(Photo photo);

    /**
     * find the photo that is stored at the specified location
     * 
     * @param location
     * @param toFind
     * @return
     * @throws Exception
     */
    Photo findPhoto(OBJECTREF location, List<Photo> toFind) throws Exception;

    /**
     * true iff we have this photo in our mapcollection?
     * 
     * @param find
     * @return
     */
    boolean hasPhoto(Photo find);

    /**
     * set this object as selected in the map
     * 
     * @param object
     */
    void select(OBJECTREF object);

    /**
     * focus (set the object on front, with full alpha and new bounds) in the
     * mapview
     * 
     * @param object
     */
    void focus(OBJECTREF object);

    /**
     * Set an attribute on an object
     * 
     * @param object
     * @param attribute
     * @param value
     * @return false when we were not able to fill in the value (for example, the
     *         attribute is not part of the dataset)
     * @throws Exception
     *             when the attribute is supposed to modified, but something
     *             goes wrong.
     */
    boolean setAttribute(OBJECTREF object, String attribute, String value)
            throws Exception;

    /**
     * get an attribute value for the given objectref
     * 
     * @param object
     * @param attribute
     * @return null when the attribute does not exist or no object is active
     * @throws Exception
     *             when the case is clear and there is a problem in retrieving
     *             that value from the database.
     */
    String getAttribute(OBJECTREF object, String attribute) throws Exception;

    /**
     * let the view switch to another data set (each may be linked to a separate
     * photo collection)
     * 
     * @param dataSet
     * @return true iff we managed to switch correctly
     * @throws Exception
     *             when a dataset, that we created, should be switched but we
     *             got a database error
     */
    boolean setDataSet(DATASETTYPE dataSet) throws Exception;

    /**
     * is this dataset valid for storing photo locations and other photolocator
     * constraints
     * 
     * @param dataSet
     * @return
     */
    boolean isValid(I_DataSet dataSet);

    /**
     * return the coordinate model used in this mapinterface
     * 
     * @return
     */
    CoordinateModel getCoordinateModel();

    /**
     * let the mapinterface provide an object that will be used to persist extra
     * text values.
     * 
     * @param memo
     */
    void setMemo(TextMemo memo);

}
