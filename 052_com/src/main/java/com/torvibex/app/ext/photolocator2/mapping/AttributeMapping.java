package com.torvibex.app.ext.photolocator2.mapping;

import com.torvibex.app.ext.photolocator.I_PhotoLocatorSettings;
import com.torvibex.app.ext.photolocator.dataset.I_PhotoMapping;
import com.torvibex.app.ext.photolocator.memo.TextMemo;
import com.torvibex.app.ext.photolocator.photo.Photo;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.model.definition.AttributeContentTypes;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.tool.Strings;
import com.torvibex.tool.message.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Maps photos to dataset records using twelve fixed attribute names. Each name must exist in the
 * attribute set passed to getValues.
 */
public class AttributeMapping implements I_PhotoMapping {

    public static final String ATTRIBUTE_NAME = "Name";

    public static final String ATTRIBUTE_IMAGE = "Image";

    public static final String ATTRIBUTE_AUTHOR_EDL = "AuthorEDL";

    public static final String ATTRIBUTE_AUTHOR_OS = "AuthorOS";

    public static final String ATTRIBUTE_ORIENTATION = "Orientation";

    public static final String ATTRIBUTE_ORIENTED = "Oriented";

    public static final String ATTRIBUTE_CREATED = "Created";

    public static final String ATTRIBUTE_MEMO1 = "Memo1";

    public static final String ATTRIBUTE_MEMO2 = "Memo2";

    public static final String ATTRIBUTE_MEMO3 = "Memo3";

    public static final String ATTRIBUTE_MEMO4 = "Memo4";

    public static final String ATTRIBUTE_MEMO5 = "Memo5";

    private I_PhotoLocatorSettings settings;

    /**
     * Groep van attributes die wordt gevolgd.
     */

    private List<AttributeDefinition> attributes;

    /**
     * Naam van editor.
     */

    private String authorEdl;

    private String authorOs;

    /**
     * Constructs an AttributeMapping.
     */

    public AttributeMapping(String authorEdl, String authorOs) {
        this.authorEdl = authorEdl;
        this.authorOs = authorOs;
        // getValues visits the definitions in this order. Each value is placed by its index in the
        // attribute set, not by its position in this list.
        attributes = new ArrayList();
        attributes.add(new AttributeDefinition(ATTRIBUTE_NAME, null, 8, null));
        attributes.add(new AttributeDefinition(ATTRIBUTE_IMAGE, null, 8, null));
        attributes.add(new AttributeDefinition(ATTRIBUTE_AUTHOR_EDL, null, 8, null));
        attributes.add(new AttributeDefinition(ATTRIBUTE_AUTHOR_OS, null, 8, null));
        attributes.add(new AttributeDefinition(ATTRIBUTE_ORIENTATION, null, 7, null));
        attributes.add(new AttributeDefinition(ATTRIBUTE_ORIENTED, null, 1, null));
        attributes.add(new AttributeDefinition(ATTRIBUTE_CREATED, null, 8, null));
        attributes.add(new AttributeDefinition(ATTRIBUTE_MEMO1, null, 8, null));
        attributes.add(new AttributeDefinition(ATTRIBUTE_MEMO2, null, 8, null));
        attributes.add(new AttributeDefinition(ATTRIBUTE_MEMO3, null, 8, null));
        attributes.add(new AttributeDefinition(ATTRIBUTE_MEMO4, null, 8, null));
        attributes.add(new AttributeDefinition(ATTRIBUTE_MEMO5, null, 8, null));
    }

    /**
     * This method sets the settings so that they can be queried when accessing the mapping.
     *
     * @param settings The settings.
     */

    public void setSettings(I_PhotoLocatorSettings settings) {
        this.settings = settings;
    }

    /**
     * This method finds the attribute with the given name.
     *
     * @param name the name of the attribute.
     * @return attribute, if found; null otherwise.
     */

    public AttributeDefinition findAttribute(String name) {

        // zoeken in d everzameling attributen
        for (Iterator iterator = attributes.iterator(); iterator.hasNext(); ) {
            AttributeDefinition attribute;
            if ((attribute = (AttributeDefinition) iterator.next()).getName().equals(name)) {
                return attribute;
            }
        }
        return null;
    }

    /**
     * Returns a set of all the used attributes.
     *
     * @return the attributes.
     */

    public AttributeDefinition[] getAttributes() {
        // Each call returns a new array, so changing it does not change the mapping.
        return attributes.toArray(new AttributeDefinition[0]);
    }

    /**
     * No DataSet name is kept by this mapping.
     *
     * @return always null.
     */

    public String getDataSet() {
        return null;
    }

    /**
     * The given DataSet name is ignored by this mapping.
     *
     * @param photoDataSet The name of the photo DataSet.
     */

    public void setDataSet(String photoDataSet) {
    }

    /**
     * The given text memo is ignored by this mapping.
     *
     * @param memo The memo associated with the mapping.
     */

    public void setMemo(TextMemo memo) {
    }

    /**
     * No text memo is kept by this mapping.
     *
     * @return always null.
     */

    public TextMemo getMemo() {
        return null;
    }

    /**
     * This method should extract a spatial object associated with a photo.
     *
     * @param dataSet         the dataset.
     * @param modelDefinition The definitioncontatining details about the spatial object model.
     * @param photo           the photo from which to extract the object.
     * @return The spatial object.
     */

    public SpatialObject getSpatialObject(I_DataSet dataSet, ModelDefinition modelDefinition, Photo photo) {

        // check for location

        if (photo.hasLocation()) {
            Coordinate coordinate;
            coordinate = photo.getLocation(modelDefinition.getCoordinateModel());

            // A single-coordinate point in the model's coordinate model.
            return new SpatialPoint(modelDefinition.getCoordinateModel(), new Coordinate[]{coordinate});
        }
        return null;
    }

    public void setSpatialObject(I_DataSet dataSet, ModelDefinition modelDefinition, SpatialObject spatialObject, Photo photo) {

        // translates the spatial object to the photo

        if (spatialObject instanceof SpatialPoint) {
            Message.print("AttributeMapping", photo.getName());
            SpatialPoint point;
            if ((point = (SpatialPoint) spatialObject).getCoordinateCount() > 0) {
                photo.setLocation(point.getCoordinate(0));
            }
        }
    }

    public void setValues(I_DataSet dataSet, ModelDefinition modelDefinition, SpatialInformationObject object, AttributeSetDefinition attributeSetDefinition, Photo photo) {

        // The object id is always copied. Direction and orientation come from the first attribute
        // set only, and their raw values must be a Double and a Boolean, or the casts throw.
        photo.setObjectId(object.getObjectId());
        if (object.getAttributeSetCount() > 0) {
            Object[] oa = object.getAttributeSetAt(0).getRawObjects();
            photo.setDirection((Double) oa[attributeSetDefinition.indexOf(ATTRIBUTE_ORIENTATION)]);
            photo.setHasDirection((Boolean) oa[attributeSetDefinition.indexOf(ATTRIBUTE_ORIENTED)]);
        }
    }

    public Object[] getValues(I_DataSet dataSet, ModelDefinition modelDefinition, AttributeSetDefinition attributeSetDefinition, Photo photo) {

        // extract all values

        String name = photo.getName();
        String image = photo.getFile().getPath();
        Double direction = photo.getDirection();
        Boolean oriented = photo.hasDirection();

        // change location if necessary

        if (settings.getCustomLocation() != null) {
            String newFolderLocation = Strings.rtrim(settings.getCustomLocation(), File.separatorChar);
            image = new File(settings.getCustomLocation() + File.separator + photo.getFile().getName()).getPath();
        }

        String[] values;
        values = photo.getMemoValues();

        // vul de lijst met alle waardes

        Object[] list;
        // Sized to the whole attribute set. Slots for attributes outside this mapping stay null.
        list = new Object[attributeSetDefinition.size()];
        for (int i = 0; i < attributes.size(); i++) {
            AttributeDefinition def;
            def = attributes.get(i);
            int idx;
            // A mapped attribute missing from the set stops filling with a RuntimeException.
            // isValid always returns true, so this is where that check happens.
            if ((idx = attributeSetDefinition.indexOf(def.getName())) == -1) {
                throw new RuntimeException("A validated attribute was not found in the given attributeset : " + def.getName());
            }

            // instellen naam

            if (def.getName().equals(ATTRIBUTE_NAME)) {
                list[idx] = name;
            } else if (def.getName().equals(ATTRIBUTE_IMAGE)) {
                list[idx] = image;
            } else if (def.getName().equals(ATTRIBUTE_AUTHOR_EDL)) {
                list[idx] = authorEdl;
            } else if (def.getName().equals(ATTRIBUTE_AUTHOR_OS)) {
                list[idx] = authorOs;
            } else if (def.getName().equals(ATTRIBUTE_ORIENTATION)) {
                // Direction and orientation pass through their string form to get the definition's
                // own value type.
                list[idx] = def.valueFromString("" + direction);
            } else if (def.getName().equals(ATTRIBUTE_ORIENTED)) {
                list[idx] = def.valueFromString("" + oriented);
            } else if (def.getName().equals(ATTRIBUTE_CREATED)) {
                // The creation time is stored as text in the shared attribute date format.
                list[idx] = AttributeContentTypes.getDateFormat().format(photo.getCreated());
            } else if (values != null && values.length > 0 && def.getName().equals(ATTRIBUTE_MEMO1)) {
                list[idx] = values[0];
            } else if (values != null && values.length > 1 && def.getName().equals(ATTRIBUTE_MEMO2)) {
                list[idx] = values[1];
            } else if (values != null && values.length > 2 && def.getName().equals(ATTRIBUTE_MEMO3)) {
                list[idx] = values[2];
            } else if (values != null && values.length > 3 && def.getName().equals(ATTRIBUTE_MEMO4)) {
                list[idx] = values[3];
            } else if (values != null && values.length > 4 && def.getName().equals(ATTRIBUTE_MEMO5)) {
                list[idx] = values[4];
            }
        }

        return list;
    }

    public void postSetupObject(ObjectWrapper object, AttributeSetDefinition attributeSetDefinition, Photo photo) {
    }

    /**
     * A photo's object is found by its Image attribute.
     */
    public String getUniqueObjectAttribute() {
        return ATTRIBUTE_IMAGE;
    }

    public short getUniqueObjectAttributeSet(short defaultID) {
        return defaultID;
    }

    /**
     * The value getValues stores in the Image attribute for the photo.
     */
    public String getUniquePhotoValue(I_DataSet dataSet, I_PhotoLocatorSettings settings, Photo photo) {
        if (settings.getCustomLocation() != null) {
            return new File(settings.getCustomLocation() + File.separator + photo.getFile().getName()).getPath();
        }
        return photo.getFile().getPath();
    }

    public boolean isValid(I_DataSet dataSet, ModelDefinition modelDefinition, AttributeSetDefinition attributeSetDefinition) {
        return true;
    }
}
