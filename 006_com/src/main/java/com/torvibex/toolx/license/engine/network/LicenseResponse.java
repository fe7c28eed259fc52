package com.torvibex.toolx.license.engine.network;

import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * This data object used for floating license protocol is the response to a LicenseRequest from the workstation.
 *
 */
public final class LicenseResponse implements I_DataObject {

    // Type codes: "9" string, "4" int, "1" boolean.
    private static final DataPropertyDefinition grantedProperty =
            new DataPropertyDefinition("Granted", "g", "1", false);

    private static final DataPropertyDefinition licenseStringProperty =
            new DataPropertyDefinition("LicenseString", "l", "9", false);

    private static final DataPropertyDefinition detailCodeProperty =
            new DataPropertyDefinition("DetailCode", "dc", "4", false);

    private static final DataPropertyDefinition detailProperty =
            new DataPropertyDefinition("Detail", "d", "9", false);

    // The following DETAIL_* constants maybe used to enumerate the DetailCode property values:

    /**
     * Indicates that a lease could not be granted because the number of available
     * seats for the requested module has been consumed by leases.
     */
    public static final int DETAIL_USECOUNT_EXCEEDED = 10;

    /**
     * Indicates that the lease was stopped as requested.
     */
    public static final int DETAIL_STOPPED_LEASE = 20;

    /**
     * Indicates that a lease could not be granted because the user has exceeded their
     * launch count limit.
     */
    public static final int DETAIL_LAUNCHCOUNT_EXCEEDED = 30;

    /**
     * Indicates that a lease could not be granted because the server did not have access to
     * a store for recording launch counts.
     */
    public static final int DETAIL_NO_LAUNCHCOUNT_STORE = 40;

    /**
     * getPropertyDefinitions publishes exactly this array. A new property needs an entry here and
     * a branch in both getPropertyValue and setPropertyValue.
     */
    private static final DataPropertyDefinition[] allProperties = {grantedProperty, licenseStringProperty,
            detailCodeProperty, detailProperty};

    private boolean granted;
    private String licenseString;
    private int detailCode;
    private String detail;

    /**
     * Create new LicenseResponse.
     * @param granted True if the server has issued a license, otherwise false.
     * @param licenseString Server generated checkout license or empty string.
     * @param detailCode Response code (see DETAIL_* constants).
     * @param detail Detail on response.
     */
    public LicenseResponse(final boolean granted, final String licenseString,
                           final int detailCode, final String detail) {
        // Stored as given. Nothing ties licenseString or detailCode to granted, and a null
        // licenseString stays null.
        this.granted = granted;
        this.licenseString = licenseString;
        this.detailCode = detailCode;
        this.detail = detail;
    }

    /**
     * Create new LicenseResponse.
     * @param granted True if the server has issued a license, otherwise false.
     * @param licenseString Server generated checkout license or empty string.
     * @param detail Detail on response.
     */
    public LicenseResponse(final boolean granted, final String licenseString,
                           final String detail) {
        // detailCode is not assigned here and stays 0. That matches none of the DETAIL_* codes
        // (10, 20, 30, 40), so a reader can tell this case from every listed reason.
        this.granted = granted;
        this.licenseString = licenseString;
        this.detail = detail;
    }

    /**
     * Create new LicenseResponse.
     * @param data Data with which to initialize.
     * @throws Exception Error while initializing.
     */
    public LicenseResponse(final I_DataObjectInitializer data) throws Exception {
        // Any exception from the initializer propagates out of this constructor. Properties it
        // does not set keep false, null and 0.
        data.setPropertyValues(this);
    }

    @Override
    public DataPropertyDefinitionList getPropertyDefinitions() {
        return new DataPropertyDefinitionList(0, allProperties, null, null);
    }

    @Override
    public void getPropertyValue(final DataPropertyDefinition property,
                                 final I_PropertyValueSetter value)
            throws PropertyNotFoundException {

        // Matching is by reference. Only the four static definitions above match, and any other
        // definition ends in PropertyNotFoundException.
        if (property == grantedProperty) {
            value.setBoolean(this.granted);
            return;
        }
        if (property == licenseStringProperty) {
            value.setString(this.licenseString);
            return;
        }

        if (property == detailCodeProperty) {
            value.setInt(this.detailCode);
            return;
        }

        if (property == detailProperty) {
            value.setString(this.detail);
            return;
        }

        throw new PropertyNotFoundException(property);
    }

    @Override
    public void setPropertyValue(final DataPropertyDefinition property,
                                 final I_PropertyValueGetter value)
            throws PropertyNotFoundException,
            InvalidPropertyValueException {

        // Each branch reads with the accessor for the property's type code: getBoolean for
        // Granted, getInt for DetailCode, getString for the rest.
        if (property == grantedProperty) {
            this.granted = value.getBoolean();
            return;
        }
        if (property == licenseStringProperty) {
            this.licenseString = value.getString();
            return;
        }

        if (property == detailCodeProperty) {
            this.detailCode = value.getInt();
            return;
        }

        if (property == detailProperty) {
            this.detail = value.getString();
            return;
        }

        throw new PropertyNotFoundException(property);
    }

    /**
     * True if the server has issued a license, otherwise false.
     * @return True if the server has issued a license, otherwise false.
     */
    public final boolean isGranted() { return this.granted; }

    /**
     * Server generated checkout license or empty string.
     * @return Server generated checkout license or empty string.
     */
    public final String getLicenseString() {
        return this.licenseString;
    }

    /**
     * Server generated code indicating specific reason for the response (see DETAIL_* constants).
     * @return Server generated code indicating specific reason for the response (see DETAIL_* constants).
     */
    public final int getDetailCode() {
        return this.detailCode;
    }

    /**
     * Detail indicating specific reason for the response.
     * @return Detail indicating specific reason for the response.
     */
    public final String getDetail() {
        return this.detail;
    }

}
