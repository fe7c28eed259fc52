package com.torvibex.app.ext.mapping.metadata;

import com.torvibex.tool.Numbers;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * This class represents upload meta data related to the data control.
 *
 */
public final class CloudObject implements I_DataObject {

    /**
     * The property for the "can be upload" attribute.
     */
    private static final DataPropertyDefinition canBeUploadDefinition = new DataPropertyDefinition("CanBeUpload", "cu", "9", false);

    /**
     * The property for the "check date" attribute.
     */
    private static final DataPropertyDefinition checkDateDefinition = new DataPropertyDefinition("CheckDate", "cd", "9", false);

    /**
     * The property for the "check reason" attribute.
     */
    private static final DataPropertyDefinition checkReasonDefinition = new DataPropertyDefinition("CheckReason", "cr", "9", false);

    /**
     * The property for the "data control" attribute.
     */
    private static final DataPropertyDefinition dataControlDefinition = new DataPropertyDefinition("DataControl", "dc", "9", false);

    /**
     * All the attributes of the cloud object.
     */
    private static final DataPropertyDefinition[] definitions = new DataPropertyDefinition[]{canBeUploadDefinition, checkDateDefinition, checkReasonDefinition,
        dataControlDefinition};

    /**
     * The can be upload property.
     */
    private String canBeUpload;

    /**
     * The check date property.
     */
    private String checkDate;

    /**
     * The check reason property.
     */
    private String checkReason;

    /**
     * The data control property.
     */
    private String dataControl;

    /**
     * Create a default cloud object.
     */
    public CloudObject() {
        // Every field is held as text. The default "can be upload" state is the string "false",
        // not a boolean.
        this.canBeUpload = "false";
        // The defaults are empty strings. Objects built through the initializer constructor
        // instead leave any property it does not supply as null.
        this.checkDate = "";
        this.checkReason = "";
        this.dataControl = "";
    }

    /**
     * Creates a cloud object with the values specified in the initializer.
     *
     * @param initializer The data object initializer, containing the values of
     * each property of the object.
     * @throws Exception In case of error while initializing the object,
     * including any error during extraction of property values from the
     * initializer.
     */
    public CloudObject(I_DataObjectInitializer initializer) throws Exception {
        // No defaults are applied on this path. Fields the initializer does not set remain null.
        initializer.setPropertyValues(this);
    }

    /**
     * Gets the properties of this cloud object.
     *
     */
    @Override
    public final DataPropertyDefinitionList getPropertyDefinitions() {
        // The definitions array order is the property order reported to the data-object framework.
        return new DataPropertyDefinitionList(0, definitions, null, null);
    }

    /**
     * Gets the specified property value of this cloud object and sends it to
     * the specified property value setter.
     *
     * @param propDef The definition of the property the value of which is to be
     * sent to the specified property value setter.
     * @param vSetter The property value setter to which to send the cloud
     * object property value.
     */
    @Override
    public final void getPropertyValue(DataPropertyDefinition propDef, I_PropertyValueSetter vSetter) throws PropertyNotFoundException {
        // Matching is by identity against the static definitions. Any other instance raises
        // PropertyNotFoundException.
        if (propDef == canBeUploadDefinition) {
            vSetter.setString(canBeUpload);
        } else if (propDef == checkDateDefinition) {
            vSetter.setString(checkDate);
        } else if (propDef == checkReasonDefinition) {
            vSetter.setString(checkReason);
        } else if (propDef == dataControlDefinition) {
            vSetter.setString(dataControl);
        } else {
            throw new PropertyNotFoundException(propDef);
        }
    }

    /**
     * Sets the value of the specified property of this cloud object retrieving
     * it from the specified property value getter.
     *
     * @param propDef The definition of the property the value of which is to be
     * set.
     * @param vGetter The property value getter from which to retrieve the
     * property value.
     * @throws PropertyNotFoundException If the property has not been found in
     * the cloud object.
     * @throws InvalidPropertyValueException If the value retrieved for the
     * specified property is not valid.
     */
    @Override
    public final void setPropertyValue(DataPropertyDefinition propDef, I_PropertyValueGetter vGetter)
            throws PropertyNotFoundException, InvalidPropertyValueException {
        // Values are stored as received. No check is made that the date or the "can be upload"
        // flag has any particular form.
        if (propDef == canBeUploadDefinition) {
            canBeUpload = vGetter.getString();
        } else if (propDef == checkDateDefinition) {
            checkDate = vGetter.getString();
        } else if (propDef == checkReasonDefinition) {
            checkReason = vGetter.getString();
        } else if (propDef == dataControlDefinition) {
            dataControl = vGetter.getString();
        } else {
            throw new PropertyNotFoundException(propDef);
        }
    }

    /**
     * Gets the can be upload property.
     *
     * @return The can be upload.
     */
    public final String getCanBeUpload() {
        // The value is a string such as "false" and must be compared as text.
        return canBeUpload;
    }

    /**
     * Sets the can be upload.
     *
     * @param canBeUpload The can be upload.
     */
    public final void setCanBeUpload(String canBeUpload) {
        // Any string, including null, is accepted.
        this.canBeUpload = canBeUpload;
    }

    /**
     * Gets the check date property.
     *
     * @return The check date.
     */
    public final String getCheckDate() {
        return checkDate;
    }

    /**
     * Sets the check date.
     *
     * @param checkDate The check date.
     */
    public final void setCheckDate(String checkDate) {
        // Not validated. getDateNow produces strings in the "yyyy/MM/dd HH:mm:ss" form, 19
        // characters long.
        this.checkDate = checkDate;
    }

    /**
     * Gets the check reason property.
     *
     * @return The check reason.
     */
    public final String getCheckReason() {
        return checkReason;
    }

    /**
     * Sets the check reason.
     *
     * @param checkReason The check reason.
     */
    public final void setCheckReason(String checkReason) {
        this.checkReason = checkReason;
    }

    /**
     * Gets the data control property.
     *
     * @return The data control.
     */
    public final String getDataControl() {
        return dataControl;
    }

    /**
     * Sets the data control.
     *
     * @param dataControl The data control.
     */
    public final void setDataControl(String dataControl) {
        this.dataControl = dataControl;
    }

    /**
     * The current date-time.
     *
     * @return The current date-time.
     */
    public static String getDateNow() {
        // The current date/time.
        String now = null;

        // The date formatter.
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

        // The needed date is obtained.
        now = format.format(new Date());

        // The current date/time is returned.
        return now;
    }

    /**
     * Gets the processed missing image files message.
     *
     * @param processedImages The processed images.
     * @param photoPositons The photo positions.
     * @param missingPercentage The missing percentage.
     * @return The processed missing image files message.
     */
    public static String getProcessedMissingImageFilesMessage(String processedImages, String photoPositons, double missingPercentage) {
        // The processed missing image files message.
        String message = null;

        // The processed missing image files message is built up.
        message = "The number of processed images"
                + " (" + processedImages + ") "
                + "must be exactly the same as the number of photo positions"
                + " (" + photoPositons + ") "
                + "inside its locations file"
                + " (" + "missing"
                + " " + Numbers.doubleToString(missingPercentage, 2) + "%)";

        // The processed missing image files message is returned.
        return message;
    }

    /**
     * Gets the processed missing photo positions message.
     *
     * @param processedImages The processed images.
     * @param photoPositons The photo positions.
     * @param missingPercentage The missing percentage.
     * @return The processed missing photo positions message.
     */
    public static String getProcessedMissingPhotoPositionsMessage(String processedImages, String photoPositons, double missingPercentage) {
        // The processed missing photo positions message.
        String message = null;

        // The processed missing photo positions message is built up.
        message = "There are missing photo positions"
                + " (" + processedImages + ") "
                + "compared to processed images"
                + " (" + photoPositons + ") "
                + "inside its processed directory"
                + " (" + "missing"
                + " " + Numbers.doubleToString(missingPercentage, 2) + "%)";

        // The processed missing photo positions message is returned.
        return message;
    }

    /**
     * Gets the no unique photo ids message.
     *
     * @param spherical Whether the photos are panoramas rather than planar.
     * @return The no unique photo ids message.
     */
    public static String getNoUniquePhotoIdsMessage(boolean spherical) {
        // The no unique photo ids message.
        String message = null;

        // The image type.
        String imageType = "panorama";
        // Any value other than true selects "planar". For example, true gives "(panorama)" and
        // false gives "(planar)".
        if (!spherical) {
            imageType = "planar";
        }

        // The no unique photo ids message is built up.
        message = "The photo ids are not unique across the photo dataset"
                + " (" + imageType + ")";

        // The no unique photo ids message is returned.
        return message;
    }
}
