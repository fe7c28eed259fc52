/*
 * Declares the licence contract used by LicenseManager and LicenseRequest: identity and
 * configuration accessors, overall and per-request grant checks, the set of attached requests,
 * type data, and release and state publication.
 */
package com.torvibex.toolx.license;

import com.torvibex.tool.license.LicenseKey;

import java.util.HashMap;

public interface License {
    String getProductId();
    String getModuleId();
    boolean hasModuleIdList(final String[] moduleIdList);
    String getConfigurationContext();
    String getConfiguration();
    String getInstallerConfiguration();
    String getTypeName();
    String getConfigurationValue();
    void setConfiguration(final String configuration) throws Exception;
    String getLicenseString();
    LicenseKey getLicenseKey();
    /**
     * LicenseManager reads a null result as granted and a non-null failure as the reason the
     * licence is not granted.
     */
    LicenseFailure isGranted();
    void addRequest(final LicenseRequest request);
    void removeRequest(final LicenseRequest request);
    LicenseRequest[] listRequests();
    LicenseFailure isGranted(final LicenseRequest request);
    LicenseType getType();
    HashMap<Object, Object> getTypeProperties();
    void release();
    boolean hasNotification();
    boolean pushToUpdateInstallation();
    boolean pushToSellMaintenance();
    void publishLicenseState();
}
