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
 * This data object used for floating license protocol is sent from the workstation to the server to receive a session
 * allocation.
 *
 */
public final class LicenseRequest implements I_DataObject {
    // Type codes: "9" string, "4" int, "1" boolean.
    private static final DataPropertyDefinition productIdProperty =
            new DataPropertyDefinition("ProductId", "p", "9", false);

    private static final DataPropertyDefinition moduleIdProperty =
            new DataPropertyDefinition("ModuleId", "mi", "9", false);

    private static final DataPropertyDefinition userNameProperty =
            new DataPropertyDefinition("UserName", "u", "9", false);

    private static final DataPropertyDefinition machineNameProperty =
            new DataPropertyDefinition("MachineName", "m", "9", false);

    private static final DataPropertyDefinition machineAddressProperty =
            new DataPropertyDefinition("MachineAddress", "a", "9", false);

    private static final DataPropertyDefinition sessionIdProperty =
            new DataPropertyDefinition("SessionId", "s", "9", false);

    private static final DataPropertyDefinition leaseIntervalProperty =
            new DataPropertyDefinition("LeaseInterval", "i", "4", false);

    private static final DataPropertyDefinition stopLeaseProperty =
            new DataPropertyDefinition("StopLease", "x", "1", false);

    /**
     * getPropertyDefinitions publishes exactly this array. A new property needs an entry here and
     * a branch in both getPropertyValue and setPropertyValue. A definition left out of this array
     * is never listed, even if a branch handles it.
     */
    private static final DataPropertyDefinition[] allProperties = {productIdProperty, moduleIdProperty,
            userNameProperty, machineNameProperty, machineAddressProperty, sessionIdProperty, leaseIntervalProperty,
            stopLeaseProperty};

    /**
     * Fields start at the Java defaults: null, 0 and false. A request built from an initializer
     * keeps these values for any property the initializer does not set.
     */
    private String productId;
    private String moduleId;
    private String userName;
    private String machineName;
    private String machineAddress;
    private String sessionId;
    private int leaseInterval;
    private boolean stopLease;

    /**
     * Create new LicenseRequest.
     * @param productId Identifier of the requested product.
     * @param moduleId Identifier of the requested module.
     * @param userName Human readable user title.
     * @param machineName Human readable machine title.
     * @param machineAddress Human readable machine network address.
     * @param sessionId Identifier of the session to associate with the request.
     * @param leaseInterval Duration of the requested lease.
     * @param stopLease Whether the request asks to stop the lease of the given session.
     */
    public LicenseRequest(final String productId, final String moduleId, final String userName,
                          final String machineName, final String machineAddress,
                          final String sessionId, final int leaseInterval, final boolean stopLease) {
        // Values are stored as given, with no null or range checks. leaseInterval may be zero or
        // negative here.
        this.productId = productId;
        this.moduleId = moduleId;
        this.userName = userName;
        this.machineName = machineName;
        this.machineAddress = machineAddress;
        this.sessionId = sessionId;
        this.leaseInterval = leaseInterval;
        this.stopLease = stopLease;
    }

    /**
     * Create new LicenseRequest.
     * @param data Data with which to initialize.
     * @throws Exception Error while initializing.
     */
    public LicenseRequest(final I_DataObjectInitializer data) throws Exception {
        // This object is handed to the initializer. Any exception it throws propagates out of this
        // constructor.
        data.setPropertyValues(this);
    }

    @Override
    public DataPropertyDefinitionList getPropertyDefinitions() {
        // A new list is built on every call, always around the same static array.
        return new DataPropertyDefinitionList(0, allProperties, null, null);
    }

    @Override
    public void getPropertyValue(final DataPropertyDefinition property,
                                 final I_PropertyValueSetter value)
            throws PropertyNotFoundException {

        // Matching is by reference, not by name. Only the static definitions above match. A
        // definition built elsewhere, even with the same name and code, falls through to
        // PropertyNotFoundException.
        if (property == productIdProperty) {
            value.setString(this.productId);
            return;
        }
        if (property == moduleIdProperty) {
            value.setString(this.moduleId);
            return;
        }

        if (property == userNameProperty) {
            value.setString(this.userName);
            return;
        }

        if (property == machineNameProperty) {
            value.setString(this.machineName);
            return;
        }

        if (property == machineAddressProperty) {
            value.setString(this.machineAddress);
            return;
        }

        if (property == sessionIdProperty) {
            value.setString(this.sessionId);
            return;
        }

        if (property == leaseIntervalProperty) {
            value.setInt(this.leaseInterval);
            return;
        }

        if (property == stopLeaseProperty) {
            value.setBoolean(this.stopLease);
            return;
        }

        // Reached for any definition this class does not declare, including null.
        throw new PropertyNotFoundException(property);
    }

    @Override
    public void setPropertyValue(final DataPropertyDefinition property,
                                 final I_PropertyValueGetter value)
            throws PropertyNotFoundException,
            InvalidPropertyValueException {

        // This uses the same identity matching as getPropertyValue. Each branch reads with the
        // accessor for the property's type code: getString for "9", getInt for "4", getBoolean for
        // "1". If these get out of step, the value is read with the wrong type.
        if (property == productIdProperty) {
            this.productId = value.getString();
            return;
        }
        if (property == moduleIdProperty) {
            this.moduleId = value.getString();
            return;
        }
        if (property == userNameProperty) {
            this.userName = value.getString();
            return;
        }

        if (property == machineNameProperty) {
            this.machineName = value.getString();
            return;
        }

        if (property == machineAddressProperty) {
            this.machineAddress = value.getString();
            return;
        }

        if (property == sessionIdProperty) {
            this.sessionId = value.getString();
            return;
        }

        if (property == leaseIntervalProperty) {
            this.leaseInterval = value.getInt();
            return;
        }

        if (property == stopLeaseProperty) {
            this.stopLease = value.getBoolean();
            return;
        }

        throw new PropertyNotFoundException(property);
    }

    /**
     * Identifier of the requested product.
     * @return Identifier of the requested product.
     */
    public final String getProductId() {
        return this.productId;
    }

    /**
     * Identifier of the requested module.
     * @return Identifier of the requested module.
     */
    public final String getModuleId() {
        return this.moduleId;
    }

    /**
     * Human readable user title.
     * @return Human readable user title.
     */
    public final String getUserName() {
        return this.userName;
    }

    /**
     * Human readable machine title.
     * @return Human readable machine title.
     */
    public final String getMachineName() {
        return this.machineName;
    }

    /**
     * Human readable machine network address.
     * @return Human readable machine network address.
     */
    public final String getMachineAddress() {
        return this.machineAddress;
    }

    /**
     * Identifier of the session to associate with the request.
     * @return Identifier of the session to associate with the request.
     */
    public final String getSessionId() {
        return this.sessionId;
    }

    /**
     * Duration of the requested lease.
     * @return Duration of the requested lease.
     */
    public final int getLeaseInterval() { return this.leaseInterval; }

    /**
     * Whether the request asks to stop the lease of the given session.
     * @return Whether the request asks to stop the lease of the given session.
     */
    public final boolean isStopLease() {
        return this.stopLease;
    }
}
