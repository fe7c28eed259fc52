package com.torvibex.app.ext.photolocator.dataset;

import com.torvibex.app.ext.photolocator.I_PhotoLocatorSettings;
import com.torvibex.app.ext.photolocator.memo.TextMemo;
import com.torvibex.app.ext.photolocator.photo.Photo;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;

/**
 * This component is responsible for 2 things: 1. provide a list of attributes
 * that defines the format in which photo's must be converted to dataset objects
 * and 2. populate feature attributes and geometries from photos.
 */
public interface I_PhotoMapping {

    /**
     * provide settings that are used to get details such as name/project to
     * store in the dataset's
     * 
     * @param settings
     */
    void setSettings(I_PhotoLocatorSettings settings);

    /**
     * provide extra values
     * 
     * @param memo
     */
    void setMemo(TextMemo memo);

    /**
     * get the currently used memo
     * 
     * @return
     */
    TextMemo getMemo();

    /**
     * set the dataset we are currently linked to
     * 
     * @param dataSetName
     */
    void setDataSet(String dataSetName);

    /**
     * get the currently linked dataset
     */
    String getDataSet();

    /**
     * is this dataset valid for storing photo locations and other photolocator
     * constraints
     * 
     * @param dataSet
     * @param modelDefinition
     * @param attributeSetDefinition
     *            of the current object
     * @return
     */
    boolean isValid(I_DataSet dataSet, ModelDefinition modelDefinition,
            AttributeSetDefinition attributeSetDefinition);

    /**
     * return the needed attributes as defined by this mapping.
     * 
     * @return
     */
    AttributeDefinition[] getAttributes();

    /**
     * find attribute by name
     * 
     * @param mandatoryName
     * @return
     */
    AttributeDefinition findAttribute(String mandatoryName);

    /**
     * get values for the attributes of a new feature in the map
     * 
     * @param dataSet
     * @param modelDefinition
     * @param definition
     * @param photo
     * @return
     */
    Object[] getValues(I_DataSet dataSet, ModelDefinition modelDefinition,
            AttributeSetDefinition definition, Photo photo);

    /**
     * update the given photo based on feature attributes
     * 
     * @param dataSet
     * @param modelDefinition
     * @param object
     * @param attributeSetDefinition
     * @param photo
     */
    void setValues(I_DataSet dataSet, ModelDefinition modelDefinition,
            SpatialInformationObject object,
            AttributeSetDefinition attributeSetDefinition, Photo photo);

    /**
     * this method is called after a new object is created so that extra
     * annotation or other customized actions can take place
     * 
     * @param wrapper
     * @param attributeSetDefinition
     * @param photo
     */
    void postSetupObject(ObjectWrapper wrapper,
            AttributeSetDefinition attributeSetDefinition, Photo photo);

    /**
     * create a point for the photo. We supply the dataset and modeldefinition
     * for the case that the spatialObject depends on dataset properties (such
     * as the model). see getValues(dataset, definition, photo) for a similar
     * functionality for attributes
     * 
     * @param dataSet
     * @param modelDefinition
     * @param photo
     * @return the new point
     */
    SpatialObject getSpatialObject(I_DataSet dataSet,
            ModelDefinition modelDefinition, Photo photo);

    /**
     * update photo location based on feature geometry. see setValues(dataset,
     * modelDefinition, object, attributeSetDefinition, photo) for a similar
     * method that sets attribute values
     * 
     * @param dataSet
     * @param modelDefinition
     * @param object
     * @param photo
     */
    void setSpatialObject(I_DataSet dataSet, ModelDefinition modelDefinition,
            SpatialObject object, Photo photo);

    /**
     * since the photo locator needs to be able to identify a feature
     * uniquely based on the photo, and since the photolocator can be part of a
     * dataset with multiple objectattributesets, photolocator needs to
     * backreference to the set on which the photo was stored.
     * 
     * @param value
     * @return attributeset index for the photo attribute
     */
    short getUniqueObjectAttributeSet(short value);

    /**
     * since the photolocator needs to be able to identify a feature uniquely
     * based on the photo, and since the photolocator is part of a dataset, we
     * need to know which attribute name contains a unique name for the given
     * set.
     * 
     * @return
     */
    String getUniqueObjectAttribute();

    /**
     * get a unique value for a photo. When there is a set we need to identify
     * the photo with, it assumes that this returns a unique value of the
     * photoAttribute used in setValues/getValues(photo)
     * 
     * @param dataset
     * @param settings
     * @param photo
     * @return
     */
    String getUniquePhotoValue(I_DataSet dataset,
            I_PhotoLocatorSettings settings, Photo photo);

}
