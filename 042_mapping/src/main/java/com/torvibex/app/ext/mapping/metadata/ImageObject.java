package com.torvibex.app.ext.mapping.metadata;

import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * This class represents upload meta images.
 *
 */
public final class ImageObject implements I_DataObject {

    /**
     * The property for the spherical images photo positions attribute.
     */
    private static final DataPropertyDefinition sphericalImagesPhotoPositionsDefinition = new DataPropertyDefinition(
            "SphericalImagesPhotoPositions", "sipp", "9", false);

    /**
     * The property for the spherical images original image files on disk
     * attribute.
     */
    private static final DataPropertyDefinition sphericalImagesOriginalFilesOnDiskDefinition = new DataPropertyDefinition(
            "SphericalImagesOriginalFilesOnDisk", "siofd", "9", false);

    /**
     * The property for the spherical images processed image files on disk
     * attribute.
     */
    private static final DataPropertyDefinition sphericalImagesProcessedFilesOnDiskDefinition = new DataPropertyDefinition(
            "SphericalImagesProcessedFilesOnDisk", "sipfd", "9", false);

    /**
     * The property for the spherical images original image files photo
     * positions found on disk attribute.
     */
    private static final DataPropertyDefinition sphericalImagesOriginalPhotoPositionsFoundOnDiskDefinition = new DataPropertyDefinition(
            "SphericalImagesOriginalPhotoPositionsFoundOnDisk", "siopf", "9", false);

    /**
     * The property for the spherical images processed image files photo
     * positions found on disk attribute.
     */
    private static final DataPropertyDefinition sphericalImagesProcessedPhotoPositionsFoundOnDiskDefinition = new DataPropertyDefinition(
            "SphericalImagesProcessedPhotoPositionsFoundOnDisk", "sippf", "9", false);

    /**
     * The property for the spherical images original image files, None, photo
     * position attribute.
     */
    private static final DataPropertyDefinition sphericalImagesOriginalImageFilesNoPhotoPositionDefinition = new DataPropertyDefinition(
            "SphericalImagesOriginalImageFilesNoPhotoPosition", "sionp", "9", false);

    /**
     * The property for the spherical images processed image files, None, photo
     * position attribute.
     */
    private static final DataPropertyDefinition sphericalImagesProcessedImageFilesNoPhotoPositionDefinition = new DataPropertyDefinition(
            "SphericalImagesProcessedImageFilesNoPhotoPosition", "sipnp", "9", false);

    /**
     * The property for the planar images photo positions attribute.
     */
    private static final DataPropertyDefinition planarImagesPhotoPositionsDefinition = new DataPropertyDefinition(
            "PlanarImagesPhotoPositions", "pipp", "9", false);

    /**
     * The property for the planar images original image files on disk
     * attribute.
     */
    private static final DataPropertyDefinition planarImagesOriginalFilesOnDiskDefinition = new DataPropertyDefinition(
            "PlanarImagesOriginalFilesOnDisk", "piofd", "9", false);

    /**
     * The property for the planar images processed image files on disk
     * attribute.
     */
    private static final DataPropertyDefinition planarImagesProcessedFilesOnDiskDefinition = new DataPropertyDefinition(
            "PlanarImagesProcessedFilesOnDisk", "pipfd", "9", false);

    /**
     * The property for the planar images original image files photo positions
     * found on disk attribute.
     */
    private static final DataPropertyDefinition planarImagesOriginalPhotoPositionsFoundOnDiskDefinition = new DataPropertyDefinition(
            "PlanarImagesOriginalPhotoPositionsFoundOnDisk", "piopf", "9", false);

    /**
     * The property for the planar images processed image files photo positions
     * found on disk attribute.
     */
    private static final DataPropertyDefinition planarImagesProcessedPhotoPositionsFoundOnDiskDefinition = new DataPropertyDefinition(
            "PlanarImagesProcessedPhotoPositionsFoundOnDisk", "pippf", "9", false);

    /**
     * The property for the planar images original image files, None, photo
     * position attribute.
     */
    private static final DataPropertyDefinition planarImagesOriginalImageFilesNoPhotoPositionDefinition = new DataPropertyDefinition(
            "PlanarImagesOriginalImageFilesNoPhotoPosition", "pionp", "9", false);

    /**
     * The property for the planar images processed image files, None, photo
     * position attribute.
     */
    private static final DataPropertyDefinition planarImagesProcessedImageFilesNoPhotoPositionDefinition = new DataPropertyDefinition(
            "PlanarImagesProcessedImageFilesNoPhotoPosition", "pipnp", "9", false);

    /**
     * All the attributes of the image object.
     */
    private static final DataPropertyDefinition[] definitions = new DataPropertyDefinition[]{sphericalImagesPhotoPositionsDefinition, sphericalImagesOriginalFilesOnDiskDefinition,
        sphericalImagesProcessedFilesOnDiskDefinition, sphericalImagesOriginalPhotoPositionsFoundOnDiskDefinition, sphericalImagesProcessedPhotoPositionsFoundOnDiskDefinition,
        sphericalImagesOriginalImageFilesNoPhotoPositionDefinition, sphericalImagesProcessedImageFilesNoPhotoPositionDefinition, planarImagesPhotoPositionsDefinition,
        planarImagesOriginalFilesOnDiskDefinition, planarImagesProcessedFilesOnDiskDefinition, planarImagesOriginalPhotoPositionsFoundOnDiskDefinition,
        planarImagesProcessedPhotoPositionsFoundOnDiskDefinition, planarImagesOriginalImageFilesNoPhotoPositionDefinition, planarImagesProcessedImageFilesNoPhotoPositionDefinition};

    /**
     * The spherical images photo positions property.
     */
    private String sphericalImagesPhotoPositions;

    /**
     * The spherical images original image files on disk property.
     */
    private String sphericalImagesOriginalFilesOnDisk;

    /**
     * The spherical images processed image files on disk property.
     */
    private String sphericalImagesProcessedFilesOnDisk;

    /**
     * The spherical images original image files photo positions found on disk.
     */
    private String sphericalImagesOriginalPhotoPositionsFoundOnDisk;

    /**
     * The spherical images processed image files photo positions found on disk.
     */
    private String sphericalImagesProcessedPhotoPositionsFoundOnDisk;

    /**
     * The spherical images original image files, None, photo position.
     */
    private String sphericalImagesOriginalImageFilesNoPhotoPosition;

    /**
     * The spherical images processed image files, None, photo position.
     */
    private String sphericalImagesProcessedImageFilesNoPhotoPosition;

    /**
     * The planar images photo positions property.
     */
    private String planarImagesPhotoPositions;

    /**
     * The planar images original image files on disk property.
     */
    private String planarImagesOriginalFilesOnDisk;

    /**
     * The planar images processed image files on disk property.
     */
    private String planarImagesProcessedFilesOnDisk;

    /**
     * The planar images original image files photo positions found on disk.
     */
    private String planarImagesOriginalPhotoPositionsFoundOnDisk;

    /**
     * The planar images processed image files photo positions found on disk.
     */
    private String planarImagesProcessedPhotoPositionsFoundOnDisk;

    /**
     * The planar images original image files, None, photo position.
     */
    private String planarImagesOriginalImageFilesNoPhotoPosition;

    /**
     * The planar images processed image files, None, photo position.
     */
    private String planarImagesProcessedImageFilesNoPhotoPosition;

    /**
     * Creates a default image object.
     */
    public ImageObject() {
        // The seven spherical fields and seven planar fields form parallel groups, each one a
        // count or list held as a string. The default for all of them is the empty string.
        this.sphericalImagesPhotoPositions = "";
        this.sphericalImagesOriginalFilesOnDisk = "";
        this.sphericalImagesProcessedFilesOnDisk = "";
        this.sphericalImagesOriginalPhotoPositionsFoundOnDisk = "";
        this.sphericalImagesProcessedPhotoPositionsFoundOnDisk = "";
        this.sphericalImagesOriginalImageFilesNoPhotoPosition = "";
        this.sphericalImagesProcessedImageFilesNoPhotoPosition = "";
        // The planar group mirrors the spherical group above field for field.
        this.planarImagesPhotoPositions = "";
        this.planarImagesOriginalFilesOnDisk = "";
        this.planarImagesProcessedFilesOnDisk = "";
        this.planarImagesOriginalPhotoPositionsFoundOnDisk = "";
        this.planarImagesProcessedPhotoPositionsFoundOnDisk = "";
        this.planarImagesOriginalImageFilesNoPhotoPosition = "";
        this.planarImagesProcessedImageFilesNoPhotoPosition = "";
    }

    /**
     * Creates an image object with the values specified in the initializer.
     *
     * @param initializer The data object initializer, containing the values of
     * each property of the object.
     * @throws Exception In case of error while initializing the object,
     * including any error during extraction of property values from the
     * initializer.
     */
    public ImageObject(I_DataObjectInitializer initializer) throws Exception {
        // No defaults are applied on this path. Any of the 14 properties the initializer does not
        // set stays null rather than "".
        initializer.setPropertyValues(this);
    }

    /**
     * Gets the properties of this image object.
     *
     */
    @Override
    public final DataPropertyDefinitionList getPropertyDefinitions() {
        // The definitions array lists the spherical group first, then the planar group. That order
        // is what the data-object framework sees.
        return new DataPropertyDefinitionList(0, definitions, null, null);
    }

    /**
     * Gets the specified property value of this image object and sends it to
     * the specified property value setter.
     *
     * @param propDef The definition of the property the value of which is to be
     * sent to the specified property value setter.
     * @param vSetter The property value setter to which to send the image
     * object property value.
     */
    @Override
    public final void getPropertyValue(DataPropertyDefinition propDef, I_PropertyValueSetter vSetter) throws PropertyNotFoundException {
        // Each definition maps to exactly one field by identity comparison. Adding a property
        // requires updating the definitions array, this chain, the chain in setPropertyValue and
        // the accessors, or it will be reported as not found.
        if (propDef == sphericalImagesPhotoPositionsDefinition) {
            vSetter.setString(sphericalImagesPhotoPositions);
        } else if (propDef == sphericalImagesOriginalFilesOnDiskDefinition) {
            vSetter.setString(sphericalImagesOriginalFilesOnDisk);
        } else if (propDef == sphericalImagesProcessedFilesOnDiskDefinition) {
            vSetter.setString(sphericalImagesProcessedFilesOnDisk);
        } else if (propDef == sphericalImagesOriginalPhotoPositionsFoundOnDiskDefinition) {
            vSetter.setString(sphericalImagesOriginalPhotoPositionsFoundOnDisk);
        } else if (propDef == sphericalImagesProcessedPhotoPositionsFoundOnDiskDefinition) {
            vSetter.setString(sphericalImagesProcessedPhotoPositionsFoundOnDisk);
        } else if (propDef == sphericalImagesOriginalImageFilesNoPhotoPositionDefinition) {
            vSetter.setString(sphericalImagesOriginalImageFilesNoPhotoPosition);
        } else if (propDef == sphericalImagesProcessedImageFilesNoPhotoPositionDefinition) {
            vSetter.setString(sphericalImagesProcessedImageFilesNoPhotoPosition);
        } else if (propDef == planarImagesPhotoPositionsDefinition) {
            // The planar branches follow the same order as the spherical ones.
            vSetter.setString(planarImagesPhotoPositions);
        } else if (propDef == planarImagesOriginalFilesOnDiskDefinition) {
            vSetter.setString(planarImagesOriginalFilesOnDisk);
        } else if (propDef == planarImagesProcessedFilesOnDiskDefinition) {
            vSetter.setString(planarImagesProcessedFilesOnDisk);
        } else if (propDef == planarImagesOriginalPhotoPositionsFoundOnDiskDefinition) {
            vSetter.setString(planarImagesOriginalPhotoPositionsFoundOnDisk);
        } else if (propDef == planarImagesProcessedPhotoPositionsFoundOnDiskDefinition) {
            vSetter.setString(planarImagesProcessedPhotoPositionsFoundOnDisk);
        } else if (propDef == planarImagesOriginalImageFilesNoPhotoPositionDefinition) {
            vSetter.setString(planarImagesOriginalImageFilesNoPhotoPosition);
        } else if (propDef == planarImagesProcessedImageFilesNoPhotoPositionDefinition) {
            vSetter.setString(planarImagesProcessedImageFilesNoPhotoPosition);
        } else {
            // Reached for any definition instance not declared in this class, even one with a
            // matching name.
            throw new PropertyNotFoundException(propDef);
        }
    }

    /**
     * Sets the value of the specified property of this image object retrieving
     * it from the specified property value getter.
     *
     * @param propDef The definition of the property the value of which is to be
     * set.
     * @param vGetter The property value getter from which to retrieve the
     * property value.
     * @throws PropertyNotFoundException If the property has not been found in
     * the image object.
     * @throws InvalidPropertyValueException If the value retrieved for the
     * specified property is not valid.
     */
    @Override
    public final void setPropertyValue(DataPropertyDefinition propDef, I_PropertyValueGetter vGetter)
            throws PropertyNotFoundException, InvalidPropertyValueException {
        // Values are stored exactly as received, with no numeric parsing. A count such as "12"
        // stays the string "12".
        if (propDef == sphericalImagesPhotoPositionsDefinition) {
            sphericalImagesPhotoPositions = vGetter.getString();
        } else if (propDef == sphericalImagesOriginalFilesOnDiskDefinition) {
            sphericalImagesOriginalFilesOnDisk = vGetter.getString();
        } else if (propDef == sphericalImagesProcessedFilesOnDiskDefinition) {
            sphericalImagesProcessedFilesOnDisk = vGetter.getString();
        } else if (propDef == sphericalImagesOriginalPhotoPositionsFoundOnDiskDefinition) {
            sphericalImagesOriginalPhotoPositionsFoundOnDisk = vGetter.getString();
        } else if (propDef == sphericalImagesProcessedPhotoPositionsFoundOnDiskDefinition) {
            sphericalImagesProcessedPhotoPositionsFoundOnDisk = vGetter.getString();
        } else if (propDef == sphericalImagesOriginalImageFilesNoPhotoPositionDefinition) {
            sphericalImagesOriginalImageFilesNoPhotoPosition = vGetter.getString();
        } else if (propDef == sphericalImagesProcessedImageFilesNoPhotoPositionDefinition) {
            sphericalImagesProcessedImageFilesNoPhotoPosition = vGetter.getString();
        } else if (propDef == planarImagesPhotoPositionsDefinition) {
            // Planar values are set independently of their spherical counterparts. Neither group
            // is derived from the other.
            planarImagesPhotoPositions = vGetter.getString();
        } else if (propDef == planarImagesOriginalFilesOnDiskDefinition) {
            planarImagesOriginalFilesOnDisk = vGetter.getString();
        } else if (propDef == planarImagesProcessedFilesOnDiskDefinition) {
            planarImagesProcessedFilesOnDisk = vGetter.getString();
        } else if (propDef == planarImagesOriginalPhotoPositionsFoundOnDiskDefinition) {
            planarImagesOriginalPhotoPositionsFoundOnDisk = vGetter.getString();
        } else if (propDef == planarImagesProcessedPhotoPositionsFoundOnDiskDefinition) {
            planarImagesProcessedPhotoPositionsFoundOnDisk = vGetter.getString();
        } else if (propDef == planarImagesOriginalImageFilesNoPhotoPositionDefinition) {
            planarImagesOriginalImageFilesNoPhotoPosition = vGetter.getString();
        } else if (propDef == planarImagesProcessedImageFilesNoPhotoPositionDefinition) {
            planarImagesProcessedImageFilesNoPhotoPosition = vGetter.getString();
        } else {
            // Unknown definitions leave every field unchanged.
            throw new PropertyNotFoundException(propDef);
        }
    }

    /**
     * Gets the spherical images photo positions.
     *
     * @return The spherical images photo positions.
     */
    public final String getSphericalImagesPhotoPositions() {
        return sphericalImagesPhotoPositions;
    }

    /**
     * Sets the spherical images photo positions.
     *
     * @param sphericalImagesPhotoPositions The spherical images photo
     * positions.
     */
    public final void setSphericalImagesPhotoPositions(String sphericalImagesPhotoPositions) {
        // None of the setters validate their argument. Null or non-numeric text is stored as
        // given.
        this.sphericalImagesPhotoPositions = sphericalImagesPhotoPositions;
    }

    /**
     * Gets the spherical images original image files on disk.
     *
     * @return The spherical images original image files on disk.
     */
    public final String getSphericalImagesOriginalFilesOnDisk() {
        return sphericalImagesOriginalFilesOnDisk;
    }

    /**
     * Sets the spherical images original image files on disk.
     *
     * @param sphericalImagesOriginalImagesOnDisk The spherical images original
     * image files on disk.
     */
    public final void setSphericalImagesOriginalFilesOnDisk(String sphericalImagesOriginalImagesOnDisk) {
        // The parameter name says "Images" while the field says "Files". Both refer to this one
        // field.
        this.sphericalImagesOriginalFilesOnDisk = sphericalImagesOriginalImagesOnDisk;
    }

    /**
     * Gets the spherical images processed image files on disk.
     *
     * @return The spherical images processed image files on disk.
     */
    public final String getSphericalImagesProcessedFilesOnDisk() {
        return sphericalImagesProcessedFilesOnDisk;
    }

    /**
     * Sets the spherical images processed image files on disk.
     *
     * @param sphericalImagesProcessedImagesOnDisk The spherical images
     * processed image files on disk.
     */
    public final void setSphericalImagesProcessedFilesOnDisk(String sphericalImagesProcessedImagesOnDisk) {
        // Same field and parameter naming difference as the original files setter above.
        this.sphericalImagesProcessedFilesOnDisk = sphericalImagesProcessedImagesOnDisk;
    }

    /**
     * Gets the spherical images original image files photo positions found on
     * disk.
     *
     * @return The spherical images original image files photo positions found
     * on disk.
     */
    public final String getSphericalImagesOriginalPhotoPositionsFoundOnDisk() {
        return sphericalImagesOriginalPhotoPositionsFoundOnDisk;
    }

    /**
     * Sets the spherical images original image files photo positions found on
     * disk.
     *
     * @param sphericalImagesOriginalPhotoPositionsFoundOnDisk The spherical
     * images original image files photo positions found on disk.
     */
    public final void setSphericalImagesOriginalPhotoPositionsFoundOnDisk(String sphericalImagesOriginalPhotoPositionsFoundOnDisk) {
        this.sphericalImagesOriginalPhotoPositionsFoundOnDisk = sphericalImagesOriginalPhotoPositionsFoundOnDisk;
    }

    /**
     * Gets the spherical images processed image files photo positions found on
     * disk.
     *
     * @return The spherical images processed image files photo positions found
     * on disk.
     */
    public final String getSphericalImagesProcessedPhotoPositionsFoundOnDisk() {
        return sphericalImagesProcessedPhotoPositionsFoundOnDisk;
    }

    /**
     * Sets the spherical images processed image files photo positions found on
     * disk.
     *
     * @param sphericalImagesProcessedPhotoPositionsFoundOnDisk The spherical
     * images processed image files photo positions found on disk.
     */
    public final void setSphericalImagesProcessedPhotoPositionsFoundOnDisk(String sphericalImagesProcessedPhotoPositionsFoundOnDisk) {
        this.sphericalImagesProcessedPhotoPositionsFoundOnDisk = sphericalImagesProcessedPhotoPositionsFoundOnDisk;
    }

    /**
     * Gets the spherical images original image files, None, photo position.
     *
     * @return The spherical images original image files, None, photo position.
     */
    public final String getSphericalImagesOriginalImageFilesNoPhotoPosition() {
        return sphericalImagesOriginalImageFilesNoPhotoPosition;
    }

    /**
     * Sets the spherical images original image files, None, photo position.
     *
     * @param sphericalImagesOriginalImagesFilesNoPhotoPosition The spherical
     * images original image files, None, photo position.
     */
    public final void setSphericalImagesOriginalImageFilesNoPhotoPosition(String sphericalImagesOriginalImagesFilesNoPhotoPosition) {
        // Like the other setters, this accepts any string, including null, and bypasses the
        // data-object framework.
        this.sphericalImagesOriginalImageFilesNoPhotoPosition = sphericalImagesOriginalImagesFilesNoPhotoPosition;
    }

    /**
     * Gets the spherical images processed image files, None, photo position.
     *
     * @return The spherical images processed image files, None, photo position.
     */
    public final String getSphericalImagesProcessedImageFilesNoPhotoPosition() {
        return sphericalImagesProcessedImageFilesNoPhotoPosition;
    }

    /**
     * Sets the spherical images processed image files, None, photo position.
     *
     * @param sphericalImagesProcessedImagesFilesNoPhotoPosition The spherical
     * images processed image files, None, photo position.
     */
    public final void setSphericalImagesProcessedImageFilesNoPhotoPosition(String sphericalImagesProcessedImagesFilesNoPhotoPosition) {
        this.sphericalImagesProcessedImageFilesNoPhotoPosition = sphericalImagesProcessedImagesFilesNoPhotoPosition;
    }

    /**
     * Gets the planar images photo positions.
     *
     * @return The planar images photo positions.
     */
    public final String getPlanarImagesPhotoPositions() {
        return planarImagesPhotoPositions;
    }

    /**
     * Sets the planar images photo positions.
     *
     * @param planarImagesPhotoPositions The planar images photo positions.
     */
    public final void setPlanarImagesPhotoPositions(String planarImagesPhotoPositions) {
        // The planar setters mirror the spherical ones, so changing a spherical setter's behaviour
        // requires the same change here.
        this.planarImagesPhotoPositions = planarImagesPhotoPositions;
    }

    /**
     * Gets the planar images original image files on disk.
     *
     * @return The planar images original image files on disk.
     */
    public final String getPlanarImagesOriginalFilesOnDisk() {
        return planarImagesOriginalFilesOnDisk;
    }

    /**
     * Sets the planar images original image files on disk.
     *
     * @param planarImagesOriginalImagesOnDisk The planar images original image
     * files on disk.
     */
    public final void setPlanarImagesOriginalFilesOnDisk(String planarImagesOriginalImagesOnDisk) {
        // The parameter name says "Images" while the field is named "Files". Both refer to this
        // one field.
        this.planarImagesOriginalFilesOnDisk = planarImagesOriginalImagesOnDisk;
    }

    /**
     * Gets the planar images processed image files on disk.
     *
     * @return The planar images processed image files on disk.
     */
    public final String getPlanarImagesProcessedFilesOnDisk() {
        return planarImagesProcessedFilesOnDisk;
    }

    /**
     * Sets the planar images processed image files on disk.
     *
     * @param planarImagesProcessedImagesOnDisk The planar images processed
     * image files on disk.
     */
    public final void setPlanarImagesProcessedFilesOnDisk(String planarImagesProcessedImagesOnDisk) {
        this.planarImagesProcessedFilesOnDisk = planarImagesProcessedImagesOnDisk;
    }

    /**
     * Gets the planar images original image files photo positions found on
     * disk.
     *
     * @return The planar images original image files photo positions found on
     * disk.
     */
    public final String getPlanarImagesOriginalPhotoPositionsFoundOnDisk() {
        return planarImagesOriginalPhotoPositionsFoundOnDisk;
    }

    /**
     * Sets the planar images original image files photo positions found on
     * disk.
     *
     * @param planarImagesOriginalPhotoPositionsFoundOnDisk The planar images
     * original image files photo positions found on disk.
     */
    public final void setPlanarImagesOriginalPhotoPositionsFoundOnDisk(String planarImagesOriginalPhotoPositionsFoundOnDisk) {
        this.planarImagesOriginalPhotoPositionsFoundOnDisk = planarImagesOriginalPhotoPositionsFoundOnDisk;
    }

    /**
     * Gets the planar images processed image files photo positions found on
     * disk.
     *
     * @return The planar images processed image files photo positions found on
     * disk.
     */
    public final String getPlanarImagesProcessedPhotoPositionsFoundOnDisk() {
        return planarImagesProcessedPhotoPositionsFoundOnDisk;
    }

    /**
     * Sets the planar images processed image files photo positions found on
     * disk.
     *
     * @param planarImagesProcessedPhotoPositionsFoundOnDisk The planar images
     * processed image files photo positions found on disk.
     */
    public final void setPlanarImagesProcessedPhotoPositionsFoundOnDisk(String planarImagesProcessedPhotoPositionsFoundOnDisk) {
        this.planarImagesProcessedPhotoPositionsFoundOnDisk = planarImagesProcessedPhotoPositionsFoundOnDisk;
    }

    /**
     * Gets the planar images original image files, None, photo position.
     *
     * @return The planar images original image files, None, photo position.
     */
    public final String getPlanarImagesOriginalImageFilesNoPhotoPosition() {
        return planarImagesOriginalImageFilesNoPhotoPosition;
    }

    /**
     * Sets the planar images original image files, None, photo position.
     *
     * @param planarImagesOriginalImagesFilesNoPhotoPosition The planar images
     * original image files, None, photo position.
     */
    public final void setPlanarImagesOriginalImageFilesNoPhotoPosition(String planarImagesOriginalImagesFilesNoPhotoPosition) {
        this.planarImagesOriginalImageFilesNoPhotoPosition = planarImagesOriginalImagesFilesNoPhotoPosition;
    }

    /**
     * Gets the planar images processed image files, None, photo position.
     *
     * @return The planar images processed image files, None, photo position.
     */
    public final String getPlanarImagesProcessedImageFilesNoPhotoPosition() {
        return planarImagesProcessedImageFilesNoPhotoPosition;
    }

    /**
     * Sets the planar images processed image files, None, photo position.
     *
     * @param planarImagesProcessedImagesFilesNoPhotoPosition The planar images
     * processed image files, None, photo position.
     */
    public final void setPlanarImagesProcessedImageFilesNoPhotoPosition(String planarImagesProcessedImagesFilesNoPhotoPosition) {
        this.planarImagesProcessedImageFilesNoPhotoPosition = planarImagesProcessedImagesFilesNoPhotoPosition;
    }
}
