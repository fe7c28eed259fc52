package com.torvibex.app.ext.photolocator.dataset;

import com.torvibex.app.ext.photolocator.I_PhotoLocatorSettings;
import com.torvibex.app.ext.photolocator.memo.TextMemo;
import com.torvibex.app.ext.photolocator.photo.Photo;
import com.torvibex.app.gps_photography.thumb.I_ThumbnailProvider;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateUnit;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeContentTypes;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.style.TextValue;
import com.torvibex.orbit.core.render.style.TextValueAttachment;
import com.torvibex.orbit.core.render.style.TextValueCodec;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.uif.annotation.AnnotationStorage;
import com.torvibex.orbitx.uif.annotation.AttributeLink;
import com.torvibex.orbitx.uif.annotation.UnscaledTexts;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.tool.Files;
import com.torvibex.tool.Strings;
import com.torvibex.tool.image.util.ImageUtil;
import com.torvibex.tool.message.Message;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * This class defines the mapping from Photos to database objects for the
 * PhotoLocator plugin.
 */
public class DefaultPhotoMapping implements I_PhotoMapping {

    /** prefix to use for a file name relative to the dataset file */
    public static final String RELATIVE_PREFIX = "<DATASETDIR>";

    /** default project */
    public static final String PROJECT_NAME_DEFAULT = "Default";

    /**
     * These names must match the dataset's attribute names; isValid requires every one of them.
     */
    public static final String ATTRIBUTE_NAME = "Name";
    public static final String ATTRIBUTE_PROJECT = "Project";
    public static final String ATTRIBUTE_IMAGE = "Image";
    public static final String ATTRIBUTE_ORIENTATION = "Orientation";
    public static final String ATTRIBUTE_ORIENTED = "Oriented";
    public static final String ATTRIBUTE_THUMB = "Thumbnail";

    /** filtered list of compulsory/optional attributes */
    private List<AttributeDefinition> attributes;

    /** memo attributes */
    private List<AttributeDefinition> memoAttributes;

    /** used to generate thumbnails for ovf exports */
    private I_ThumbnailProvider thumbnailProvider;

    /** template used to generate the thumbnail annotations for each image */
    private Model[] thumbnailTemplate;

    /** the memo used to store app defined values */
    private TextMemo memo;

    /** PhotoLocator settings */
    private I_PhotoLocatorSettings settings;

    /** dataset name, needed to configure ATTRIBUTE_THUMB */
    private String dataSetName;

    /**
     * create a new attribute mapping using the given thumbnail provider for the
     * thumbnail annotation.
     * 
     * @param thumbnailProvider
     */
    public DefaultPhotoMapping(I_ThumbnailProvider thumbnailProvider) {
        this.thumbnailProvider = thumbnailProvider;
        attributes = new ArrayList<AttributeDefinition>();
        memoAttributes = new ArrayList<AttributeDefinition>();
        // The constructor calls this so the compulsory attributes exist before any dataset is set.
        // A null name never adds the Thumbnail attribute.
        setDataSet(null);
    }

    /**
     * configure the settings used to get the thumbnail template amongst other
     * things.
     * 
     * @param settings
     */
    @Override
    public void setSettings(I_PhotoLocatorSettings settings) {
        this.settings = settings;
    }

    /**
     * get the settings
     * 
     * @return
     */
    public I_PhotoLocatorSettings getSettings() {
        return settings;
    }

    /**
     * configure the current target dataset for this mapping. This decides
     * whether the thumbnail attribute is part of the mapping.
     * 
     * @param dataSetName
     *            (local file name or remote location details)
     */
    @Override
    public void setDataSet(String dataSetName) {

        // change dataset
        this.dataSetName = dataSetName;

        // set compulsory and optional attributes
        attributes.clear();
        attributes.add(new AttributeDefinition(ATTRIBUTE_NAME, null, 8, null));
        attributes.add(new AttributeDefinition(ATTRIBUTE_IMAGE, null, 8, null));
        attributes.add(new AttributeDefinition(ATTRIBUTE_PROJECT, null, 8, null));
        attributes.add(new AttributeDefinition(ATTRIBUTE_ORIENTATION, null, 7, null));
        attributes.add(new AttributeDefinition(ATTRIBUTE_ORIENTED, null, 1, null));

        // the Image attribute stores a relative or absolute filename; tag it as url
        AttributeDefinition attrImage = findAttribute(ATTRIBUTE_IMAGE);
        // This must stay after the add calls above. findAttribute searches only this list and
        // returns null until Image has been added.
        AttributeContentTypes.defineProperty(attrImage, "url", true);

        // optional thumbnail only in case of ovf
        if (dataSetName != null && dataSetName.toLowerCase().endsWith("ovf")) {
            // The test is case-insensitive and checks only the suffix, so any name ending in "ovf"
            // gets the Thumbnail attribute, with or without a dot.
            AttributeDefinition thumb = new AttributeDefinition(
                    ATTRIBUTE_THUMB, null, 8, null);

            // flag these as annotation strings
            AttributeContentTypes.defineProperty(thumb, "annotations", true);
            AttributeContentTypes.defineProperty(thumb, "active-annotations", true);

            attributes.add(thumb);
        }

    }

    /**
     * get the current target dataset
     * 
     * @return null = not yet configured
     */
    @Override
    public String getDataSet() {
        return dataSetName;
    }

    /**
     * set the memo in which the application stores its labels. This property
     * provides information about the names and number of the memo attributes
     * that should be mapped on to the DataSet.
     * 
     * @param memo
     */
    @Override
    public void setMemo(TextMemo memo) {

        // change memo attributes
        memoAttributes.clear();
        // memoAttributes is cleared first, so a null memo removes all memo attributes. Each memo
        // name becomes an attribute, and each of these is then required by isValid and getValues.
        this.memo = memo;
        if (this.memo != null) {
            String[] names = memo.getNames();
            for (String memoText : names) {
                memoAttributes.add(new AttributeDefinition(memoText, null, 8, null));
            }
        }

    }

    /**
     * get the memo
     * 
     * @return
     */
    @Override
    public TextMemo getMemo() {
        return memo;
    }

    /**
     * return the attributes that we expect in the dataset
     * 
     * @return
     */
    @Override
    public AttributeDefinition[] getAttributes() {
        // A new array is returned each call: compulsory and optional attributes first, then memo
        // attributes. Changing it does not affect the mapping.
        List<AttributeDefinition> tmp = new ArrayList<AttributeDefinition>();
        tmp.addAll(attributes);
        tmp.addAll(memoAttributes);
        return tmp.toArray(new AttributeDefinition[0]);
    }

    /**
     * find attribute by name in the (optional and mandatory) attributes that
     * we handle in this mapping
     * 
     * @param name
     * @return this attribute definition, or null when not found.
     */
    @Override
    public AttributeDefinition findAttribute(String name) {
        // The comparison is case-sensitive and the first match wins. Memo attributes are not
        // searched.
        for (AttributeDefinition checkAttribute : attributes) {
            if (checkAttribute.getName().equals(name)) {
                return checkAttribute;
            }
        }
        return null;
    }

    /**
     * Update the photo based on the specified object.
     * 
     * @param dataSet
     * @param modelDefinition the model in which the object is contained
     * @param object, which is assumed to be valid according to the current mapping
     * @param attributeSetDefinition in which this object is shown
     * @param photo that will be updated
     */
    @Override
    public void setValues(I_DataSet dataSet, ModelDefinition modelDefinition,
            SpatialInformationObject object,
            AttributeSetDefinition attributeSetDefinition, Photo photo) {

        // Only the first attribute set is read. The object must satisfy isValid: a missing
        // attribute makes indexOf's result an invalid array index, and a stored value of another
        // type fails the cast. A null value is passed through as null.
        photo.setObjectId(object.getObjectId());
        // An object without attribute sets leaves the photo's direction untouched.
        if (object.getAttributeSetCount() > 0) {
            Object[] rawObjects = object.getAttributeSetAt(0).getRawObjects();

            // map 'orientation'
            Object value = rawObjects[attributeSetDefinition
                    .indexOf(ATTRIBUTE_ORIENTATION)];
            photo.setDirection((Double) value);

            // map 'oriented'
            value = rawObjects[attributeSetDefinition
                    .indexOf(ATTRIBUTE_ORIENTED)];
            photo.setHasDirection((Boolean) value);
        }

    }

    /**
     * Create a list of object values for this Photo
     * 
     * @param dataSet
     * @param modelDefinition
     * @param definition
     * @param photo
     *            to convert
     * @return value array
     */
    @Override
    public Object[] getValues(I_DataSet dataSet, ModelDefinition modelDefinition,
            AttributeSetDefinition definition, Photo photo) {

        String name = photo.getName();
        // The Image attribute receives the same value getUniquePhotoValue produces.
        // getUniqueObjectAttribute names Image as the key, so these must stay consistent or photos
        // cannot be found again.
        String fileName = getUniquePhotoValue(dataSet,
                settings, photo);
        // A missing project name falls back to "Default".
        String projectName = settings.getProjectName();
        if (projectName == null) {
            projectName = PROJECT_NAME_DEFAULT;
        }
        Double orientation = photo.getDirection();
        Boolean hasOrientation = photo.hasDirection();
        // This is a fixed placeholder. The real annotation content is written afterwards by
        // postSetupObject through an AttributeLink.
        String thumbnail = "thumbnail:xxx";

        if (settings.getCustomLocation() != null) {
            // use the name of the photo in the given custom location
            String targetFileName = determineCustomLocation(
                    settings.getCustomLocation(), photo);
            fileName = targetFileName;
        }
        else {
            if (dataSet.isLocal()) {
                // local file names are relative to the feature dataset
                fileName = getRelativeFileName(dataSet.getDataSetName(),
                        fileName, RELATIVE_PREFIX);
            }
        }

        // lookup attribute indexes
        Object[] attributeValues = new Object[definition.size()];
        // The array is sized by the dataset's attribute set, so slots for columns this mapping
        // does not know stay null. A missing mapped attribute throws, so callers are expected to
        // have passed isValid first.
        for (int index = 0; index < attributes.size(); index++) {
            String properName = attributes.get(index).getName();
            int i = definition.indexOf(properName);
            if (i == -1) {
                throw new RuntimeException(
                        "A validated attribute was not found in the given attributeset : "
                                + properName);
            }
            if (properName.equals(ATTRIBUTE_NAME)) {
                attributeValues[i] = name;
            }
            else if (properName.equals(ATTRIBUTE_IMAGE)) {
                attributeValues[i] = fileName;
            }
            else if (properName.equals(ATTRIBUTE_PROJECT)) {
                attributeValues[i] = projectName;
            }
            else if (properName.equals(ATTRIBUTE_ORIENTATION)) {
                attributeValues[i] = orientation;
            }
            else if (properName.equals(ATTRIBUTE_ORIENTED)) {
                attributeValues[i] = hasOrientation;
            }
            else if (properName.equals(ATTRIBUTE_THUMB)) {
                attributeValues[i] = thumbnail;
            }
        }

        // set memo values
        for (int index = 0; index < memoAttributes.size(); index++) {
            String properName = memoAttributes.get(index).getName();
            int i = definition.indexOf(properName);
            if (i == -1) {
                throw new RuntimeException(
                        "A validated memo attribute was not found in the given attributeset : "
                                + properName);
            }
            // memoAttributes is only non-empty after setMemo with a non-null memo, so memo is
            // non-null whenever this loop runs.
            attributeValues[i] = memo.getValue(properName,
                    photo.getMemoValues());
        }

        return attributeValues;
    }

    /**
     * this method is called after a new object is created to set the thumbnail
     * annotation
     * 
     * @param wrapper
     *            containing the photo ObjectWrapper that was created
     * @param attributeSetDefinition
     * @param photo
     */
    @Override
    public void postSetupObject(ObjectWrapper wrapper,
            AttributeSetDefinition attributeSetDefinition, Photo photo) {

        // when we don't have a thumbnail...
        if (attributeSetDefinition.find(ATTRIBUTE_THUMB) == null) {
            // There is nothing to annotate when the attribute set has no Thumbnail column.
            return;
        }

        // try and load the thumbnail template dataSet
        try {
            // The template is loaded once and cached for all later objects. If loading fails it
            // stays null and is retried on the next call. copyAndAdjustThumbnailTemplate copies
            // it, so the cached models are never changed.
            if (thumbnailTemplate == null) {
                thumbnailTemplate = loadThumbnailTemplate(settings.getTemplateDir());
            }
        }
        catch (Exception e) {
            Message.printError("DefaultAttributeMapping", e,
                    "Error while loading thumbnail template!");
        }

        // when there is no thumbnail, don't set it
        if (thumbnailTemplate == null) {
            Message.printWarning("DefaultAttributeMapping",
                    "Cannot set thumbnail : template not loaded.");
            return;
        }

        // store an annotation with a copy of the thumbnail
        I_DataSet dataset = wrapper.getDataSet();
        ModelDefinition modelDefinition = wrapper.getModelDefinition();
        Model[] template = thumbnailTemplate;
        long objectId = wrapper.getObjectId();
        AttributeLink thumbLink = null;

        // update thumbnail annotation
        if (Files.getExtension(dataset.getDataSetName()).equals("ovf")) {

            settings.getTemplateDir();
            String thumbnailAttribute = ATTRIBUTE_THUMB;
            try {
                Model[] annotations = DefaultPhotoMapping.copyAndAdjustThumbnailTemplate(
                        thumbnailProvider, template, photo);
                thumbLink = new AttributeLink(dataset.getOrbitClient(),
                        dataset.getDataSetName(), modelDefinition.getId(),
                        objectId, attributeSetDefinition.getName(),
                        thumbnailAttribute, 0);
                thumbLink.setModels(annotations);
            }
            catch (Exception e) {
                // A failure here leaves the object created, only without a thumbnail annotation.
                Message.printError("DefaultAttributeMapping", e,
                        "Error while generating attribute dataset for thumbnail.  Thumb annotation will be empty.");
            }

        }

    }

    /**
     * create a point for the photo
     * 
     * @param dataset
     * @param modelDefinition
     * @param photo
     * @return the new point
     */
    @Override
    public SpatialObject getSpatialObject(I_DataSet dataset, ModelDefinition modelDefinition,
            Photo photo) {
        // A photo without a location yields no geometry, so callers must handle null.
        if (photo.hasLocation()) {
            // The location is converted into the dataset's coordinate model before the point is
            // built.
            Coordinate location = photo.getLocation(modelDefinition
                    .getCoordinateModel());
            return new SpatialPoint(modelDefinition.getCoordinateModel(),
                    new Coordinate[] { location });
        }
        else {
            return null;
        }
    }

    /**
     * set the location on a photo
     * 
     * @param dataset
     * @param modelDefinition
     * @param object
     * @param photo
     */
    @Override
    public void setSpatialObject(I_DataSet dataset, ModelDefinition modelDefinition,
            SpatialObject object, Photo photo) {

        // set location
        if (object instanceof SpatialPoint) {
            // Only point geometries with at least one coordinate update the photo. Any other
            // geometry leaves its location unchanged.
            SpatialPoint point = (SpatialPoint) object;
            if (point.getCoordinateCount() > 0) {
                photo.setLocation(point.getCoordinate(0));
            }
        }

    }

    /**
     * check that this dataset is valid for this mapping
     * 
     * @param dataSet
     * @param modelDefinition
     * @param attributeSetDefinition
     * @return
     */
    @Override
    public boolean isValid(I_DataSet dataSet, ModelDefinition modelDefinition,
            AttributeSetDefinition attributeSetDefinition) {
        // dataset must be of spatial object type 1 (point)
        if (modelDefinition.getSpatialObjectType() != SpatialPoint.TYPE) {
            return false;
        }

        // look for all our attributes
        boolean result = true;
        // Memo attributes are checked too, so changing the memo can make a previously valid
        // dataset invalid.
        for (AttributeDefinition attributeDefinition : attributes) {
            result = result
                    && (attributeSetDefinition.find(attributeDefinition
                            .getName()) != null);
        }

        for (AttributeDefinition attributeDefinition : memoAttributes) {
            result = result
                    && (attributeSetDefinition.find(attributeDefinition
                            .getName()) != null);
        }

        return result;
    }

    /**
     * Given a filename and a dataSetname, return this filename as a filename
     * relative to the dataSetname, or return the absolute filename (=parameter)
     * when this is not possible.
     * 
     * @param dataSetName
     * @param absoluteFileName
     * @param relativePathReference
     *            this is the text used to replace the absolute path
     * @return
     */
    public static String getRelativeFileName(String dataSetName,
            String absoluteFileName, String relativePathReference) {

        // A null file name is returned as null.
        if (absoluteFileName == null) {
            return absoluteFileName;
        }

        // replace absolute path with reference
        String parentDir = new File(dataSetName).getParent();
        // When the dataset name has no directory part, getParent returns null and the absolute
        // file name is stored unchanged. For example, dataset "/data/set.ovf" has parent "/data",
        // so "/data/img/a.jpg" becomes "<DATASETDIR>/img/a.jpg". The test is a plain text prefix
        // match, and the leading separator stays in the result.
        if (parentDir == null) {
            return absoluteFileName;
        }
        if (parentDir != null && absoluteFileName.startsWith(parentDir)) {
            return relativePathReference
                    + absoluteFileName.substring(parentDir.length());
        }
        else {
            return absoluteFileName;
        }

    }

    /**
     * do the opposite of getRelativeFileName; make the specified file name
     * absolute. It will only replace the relativeReference with the parent dir
     * of the dataSetName.
     * 
     * @param dataSetName
     * @param relativeFileName
     * @param relativePathReference
     * @return
     */
    public static String getAbsoluteFileName(String dataSetName,
            String relativeFileName, String relativePathReference) {

        // replace reference with dataset parent namespace
        String parentDir = new File(dataSetName).getParent();
        // This reverses getRelativeFileName: with dataset "/data/set.ovf",
        // "<DATASETDIR>/img/a.jpg" becomes "/data/img/a.jpg". Unlike getRelativeFileName, a null
        // relativeFileName is not accepted here; startsWith throws NullPointerException.
        if (parentDir == null) {
            return relativeFileName;
        }

        if (relativeFileName.startsWith(relativePathReference)) {
            return parentDir + relativeFileName.substring(relativePathReference.length());
        }
        else {
            return relativeFileName;
        }
    }

    /**
     * Use the given thumbnail provider to resize the photo so it fits naturally
     * in the frame.
     * 
     * @param thumbnailProvider
     * @param templateData
     * @param photo
     *            that is being added
     * @return the template with a 'thumbnail' annotation
     * @throws Exception
     */
    public static Model[] copyAndAdjustThumbnailTemplate(
            I_ThumbnailProvider thumbnailProvider, Model[] templateData,
            Photo photo) throws Exception {

        // try and create a copy of the template
        Model[] data = new Model[templateData.length];
        // The copy has the same length and order as the template. New models are built from each
        // definition and filled with copied objects so that edits do not reach the cached
        // template.
        for (int index = 0; index < data.length; index++) {
            Model model = templateData[index];
            Model modelCopy = Model.create(model.getDefinition());
            SpatialInformationObject[] objects = model.getObjects();
            for (SpatialInformationObject object : objects) {
                modelCopy.addObject(object.copy(true), true);
            }
            data[index] = modelCopy;
        }

        // determine the attachment that wraps the Thumbnail image of the photo
        BufferedImage image = ImageUtil.toBufferedImage(thumbnailProvider
                .getThumbnailNow(photo.getFile()).getImage());

        // These are the bounds for the image embedded in the annotation.
        int max = 100;
        image = ImageUtil.resize(image, max, max, true);

        TextValueAttachment thumbnailAttachment = TextValueAttachment
                .createImage(image, new Properties());
        TextValue thumbnailValue = new TextValue(photo.getDisplayName(),
                new TextValueAttachment[] { thumbnailAttachment });
        // The encoded text carries both the display name and the image attachment and is stored as
        // the annotation's TEXT value.
        String thumbText = TextValueCodec.encode(thumbnailValue);

        // for now, just find the thumbnail feature and set the attribute
        int id = 502;
        // If several models carry this id, the last one wins. If none does, the copies are
        // returned without a thumbnail.
        Model thumbnailModel = null;
        for (Model model : data) {
            if (model.getId() == id) {
                thumbnailModel = model;
            }
        }
        if (thumbnailModel != null) {

            // set Text attribute and callout coordinate
            SpatialInformationObject object = thumbnailModel.getObject(0);
            UnscaledTexts.TEXT.setString(object, thumbText);
            // The callout points at the photo itself: X takes the longitude and Y the latitude.
            UnscaledTexts.CALLOUT_X.setDouble(object, photo.getLongitude());
            UnscaledTexts.CALLOUT_Y.setDouble(object, photo.getLatitude());

        }
        return data;
    }

    /**
     * load the thumbnail template from files in the given location
     * 
     * @param path
     * @return
     * @throws Exception
     */
    public static Model[] loadThumbnailTemplate(String path) throws Exception {

        AnnotationStorage storage = AnnotationStorage.linkToFile(path
                + File.separator + "thumbnail.oaf");
        ViewDefinition vd = new ViewDefinition(50000, 50000,
                1,
                ViewDefinition.getResolutionFromDPI(
                        72.0,
                        CoordinateUnit._METER.getCode()));
        vd.setPointSystemArea(20.0, 20.0, 50000.0, 0.0);
        return storage.getModels(vd);
    }

    /**
     * since the ATTRIBUTE_IMAGE contains a relative filename, we need an
     * indicator of the set in case of multiple attributes since we store 1
     * photo in multiple objects with multiple attributes.
     * 
     * @return attributeset index for the photo attribute
     */
    @Override
    public short getUniqueObjectAttributeSet(short attributeSet) {
        // The given attribute set index is returned unchanged.
        return attributeSet;
    }

    /**
     * since the ATTRIBUTE_IMAGE contains a relative filename, we need an
     * indicator of the set in case of multiple attributes since we store 1
     * photo in multiple objects with multiple attributes.
     * 
     * @return name of the attribute that contains the name of the photo
     */
    @Override
    public String getUniqueObjectAttribute() {
        return ATTRIBUTE_IMAGE;
    }

    /**
     * get a unique value for a photo: this is the value of the attribute
     * ATTRIBUTE_IMAGE. If a custom location is configured, this will return the
     * filename for the photo in the custom location, or otherwise: the
     * photoFile name, but relative to the dataset when possible
     * 
     * @param dataset
     *            (needed to check for localness)
     * @param settings
     * @param photo
     * @return
     */
    @Override
    public String getUniquePhotoValue(I_DataSet dataset,
            I_PhotoLocatorSettings settings, Photo photo) {

        // By default the value is the full path of the photo file.
        String imageNamePart = photo.getFile().getPath();
        if (settings.getCustomLocation() != null) {
            // use the name of the photo in the given custom location
            String targetFileName = determineCustomLocation(
                    settings.getCustomLocation(), photo);
            imageNamePart = targetFileName;
        }
        else {
            if (dataset.isLocal()) {
                // local file names are relative to the feature dataset
                imageNamePart = getRelativeFileName(dataset.getDataSetName(),
                        imageNamePart, RELATIVE_PREFIX);
            }
        }
        return imageNamePart;
    }

    /**
     * @param customLocation
     * @param photo
     * @return file name of the photo inside the custom location
     */
    public static String determineCustomLocation(String customLocation,
            Photo photo) {

        // determine the name of the photo in the custom location.
        customLocation = Strings.rtrim(customLocation, '/');
        // Trailing slashes are trimmed so exactly one separator joins the parts. For example,
        // "/mnt/photos//" and "a.jpg" give "/mnt/photos/a.jpg". Only the file name is kept, so two
        // photos with the same name in different folders map to the same value.
        String targetFileName = customLocation + "/" + photo.getFile().getName();
        return targetFileName;
    }
}
