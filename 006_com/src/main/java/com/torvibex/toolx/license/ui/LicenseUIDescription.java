package com.torvibex.toolx.license.ui;

import com.torvibex.tool.Colors;
import com.torvibex.tool.Strings;
import com.torvibex.tool.Versions;
import com.torvibex.tool.dialog.ImagePanel;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.license.LicenseDecoder;
import com.torvibex.tool.license.LicenseKey;
import com.torvibex.tool.license.LicenseTags;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.toolx.license.License;
import com.torvibex.toolx.license.LicenseFailure;
import com.torvibex.toolx.license.LicenseManager;
import com.torvibex.toolx.license.LicenseRequest;
import com.torvibex.toolx.license.LicenseType;
import com.torvibex.toolx.license.engine.LicenseTypes;
import com.torvibex.toolx.license.engine.ProductStoreEntry;
import com.torvibex.toolx.license.engine.StandardValidation;

import java.awt.Color;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.JPanel;

/**
 * Various methods to describe a license.
 *
 */
public class LicenseUIDescription {

    /** Returned value on active status. */
    public final static int INDICATOR_OK = 1;

    /** Returned value on failing status. */
    public final static int INDICATOR_FAILING = 2;

    /** Returned value on inactive status. */
    public final static int INDICATOR_NOT_OK = 3;

    /** Blueish color. */
    public final static Color COLOR = Colors.parseColor("255.159.199.227", null);

    /**
     * Return the status indicator of a license.
     * 
     * @param license
     *            The product license.
     * @return INDICATOR_OK if the license is granted, otherwise INDICATOR_NOT_OK.
     */
    public static int getLicenseIndicator(License license) {
        if (license == null) {
            return INDICATOR_NOT_OK;
        } else {
            // A non-null result from isGranted is treated as not granted. Only a null result gives
            // INDICATOR_OK.
            if (license.isGranted() != null) {
                return INDICATOR_NOT_OK;
            } else {
                return INDICATOR_OK;
            }
        }
    }

    /**
     * The type should be one of the INDICATOR_ constants. Any other value, such as 0, adds no dot,
     * only the label.
     */
    private static JPanel createIndicatorPanel(int type, String status) {
        JPanel result = OrbitComponents.createPanel(new HorizontalLayout(0, 0.5f));

        if (type == INDICATOR_OK) {
            result.add(new ImagePanel(Resources.getImage("ogx_dot8_green.png")));
        } else if (type == INDICATOR_NOT_OK) {
            result.add(new ImagePanel(Resources.getImage("ogx_dot8_red.png")));
        } else if (type == INDICATOR_FAILING) {
            result.add(new ImagePanel(Resources.getImage("ogx_dot8_orange.png")));
        }
        result.add(OrbitComponents.createLabel(status));

        return result;
    }

    /**
     * Return some information about the license expiration date.
     * 
     * @param license
     *            The product license.
     * @return A description of the expiration date.
     */
    public static JPanel getLicenseLicExpiryIndicator(License license) {
        if (license == null) {
            // Type 0 gives a panel with no dot and an empty label, used for missing or not-granted
            // licenses.
            return createIndicatorPanel(0, "");
        } else {

            if (license.isGranted() != null) {

                // The license is not OK. Return an empty string.
                return createIndicatorPanel(0, "");

            } else {

                // Get the license key.
                LicenseKey key = license.getLicenseKey();

                // Check if the key is temporary.
                boolean temporary = LicenseTags.isLifespanTemporary(key);
                // Only temporary keys are graded by remaining days. Every other granted key is
                // shown as permanent and green.
                if (temporary) {

                    // Return a detailed string.
                    String status = describeLicenseLifespanDetailed(key);

                    // A temporary key without lifespan detail is shown in red as having no date.
                    if (status == null) {
                        return createIndicatorPanel(INDICATOR_NOT_OK, Settings.getLanguage("license.detail.no_date", "No date"));
                    }

                    int days = StandardValidation.getNumberOfValidDays(key);
                    // Grading by valid days: below 0 is red, 0 to 30 is orange, above 30 is green.
                    // For example, 30 days is orange and 31 is green.
                    if (days < 0) {
                        // Make it red.
                        return createIndicatorPanel(INDICATOR_NOT_OK, status);
                    } else if (days <= 30) {
                        // Make it orange.
                        return createIndicatorPanel(INDICATOR_FAILING, status);
                    } else {
                        // Make it green.
                        return createIndicatorPanel(INDICATOR_OK, status);
                    }

                } else {

                    // Permanent and OK. Green !
                    String status = Settings.getLanguage("license.lifespan.permanent", "Permanent");
                    return createIndicatorPanel(INDICATOR_OK, status);

                }

            }

        }
    }

    /**
     * Returns the current time shifted by the given number of calendar days. Calendar carries over
     * month and year ends, and a negative count moves back.
     */
    public static Date getNewDate(int daysToAdd) {
        Date date = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DATE, daysToAdd);
        return cal.getTime();
    }

    /**
     * Return some information about the license maintenance.
     * @param license
     *            The product license.
     * @return A description of the maintenance date.
     */
    public static JPanel getLicenseMtnExpiryIndicator(License license) {
        if (license == null) {
            return createIndicatorPanel( 0, "" );
        } else {
            if (license.isGranted() != null) {

                // The license is not OK. Return an empty string.
                return createIndicatorPanel(0, "");

            } else {

                // Get the license key.
                LicenseKey key = license.getLicenseKey();

                // A key without a maintenance date is shown as permanent and green.
                String dateStr = LicenseTags.getMaintenanceExpireDate( key );

                if ( dateStr != null )
                {
                    try {
                        // The date is expected as eight digits: year, month, day. A new formatter
                        // per call avoids sharing a SimpleDateFormat, which is not thread-safe.
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
                        Date mtnExpireDate = formatter.parse(dateStr);

                        // The literals 1, 3 and 2 equal INDICATOR_OK, INDICATOR_NOT_OK and
                        // INDICATOR_FAILING. More than 30 days ahead is green, already past is
                        // red, anything in between is orange; for example, an expiry 10 days ahead
                        // is orange.
                        if ( mtnExpireDate.after(getNewDate(30)) )
                        {
                            return createIndicatorPanel( 1, describeLicenseMaintenanceDetailed( key ) );
                        }
                        else if ( mtnExpireDate.before(new Date()) )
                        {
                            return createIndicatorPanel( 3, describeLicenseMaintenanceDetailed( key ) );
                        }
                        else
                        {
                            return createIndicatorPanel( 2, describeLicenseMaintenanceDetailed( key ) );
                        }
                    } catch (Exception e) {
                        // An unparsable date is shown in red. Its text goes through
                        // reformatDateString, which leaves strings that are not eight characters
                        // unchanged.
                        return createIndicatorPanel( 3, describeLicenseMaintenanceDetailed( key ) );
                    }
                }
                else
                {
                    return createIndicatorPanel(
                                INDICATOR_OK,
                                Settings.getLanguage("license.lifespan.permanent", "Permanent"));
                }
            }
        }
    }

    /**
     * Return the product description associated to a particular license.
     * 
     * @param license
     *            The product license.
     * @return The name-description of the product.
     */
    public static String describeProduct(License license) {

        // Get the license key.
        LicenseKey key = license.getLicenseKey();

        // Check if this license is for a specific name.
        String tagName = LicenseTags.getProductName(key);

        // Does the tag exist ? Return it.
        if (tagName != null) {
            return tagName;
        }

        // Create a list of all available license requests.
        LicenseRequest[] requestList = license.listRequests();
        // Only the first request's module name is used. A null or empty request list gives null.
        if (requestList != null && requestList.length > 0) {
            String description = requestList[0].getModuleName();
            return description;
        }

        // The license is unknown to us. Just return nothing.
        return null;

    }

    /**
     * Return the product description associated to a particular license key.
     * 
     * @param key
     *            The product license key.
     * @return The name-description of the product.
     */
    public static String describeProduct(LicenseKey key) {

        // Check if this license is for a specific name.
        String tagName = LicenseTags.getProductName(key);

        // Does the tag exist ? Return it.
        if (tagName != null) {
            return tagName;
        }

        // Else, do ugly stuff..

        // Create a list of all available license requests.
        LicenseRequest[] requestList = LicenseManager.listRequests();

        // Extract the set of module ids from the key.
        String[] moduleList = LicenseTags.getModuleIdList(key);

        // Module ids are tried in key order, and the first id matching any request's id wins.
        // Requests without an id never match.
        for (int index = 0; index < moduleList.length; index++) {

            // Try to find a corresponding module for this module id.
            LicenseRequest result = null;
            for (LicenseRequest request : requestList) {

                String requestModuleId = request.getModuleId();
                if (requestModuleId != null && requestModuleId.equals(moduleList[index])) {
                    result = request;
                    break;
                }

            }

            // Found something ? Return it.
            if (result != null) {
                return result.getModuleName();
            }

        }

        // The license is unknown to us, just return nothing.
        return null;

    }

    /**
     * Return the license lifespan associated to a particular license.
     * 
     * @param key
     *            The product license.
     * @return The license lifespan.
     */
    public static String describeLicenseLifespan(LicenseKey key) {

        if (key == null) {
            return null;
        }

        // Are we looking at a temporary or permanent key ?
        boolean temporary = LicenseTags.isLifespanTemporary(key);
        boolean permanent = LicenseTags.isLifespanPermanent(key);

        // Temporary is checked first, so a key tagged both ways is described as temporary. A key
        // with neither tag gives null.
        if (temporary == true) {

            return Settings.getLanguage("license.lifespan.temporary", "Temporary");
        } else if (permanent == true) {
            return Settings.getLanguage("license.lifespan.permanent", "Permanent");
        } else {
            // Erm. This license is not valid.
            return null;
        }
    }

    /** Reformat a string like 20121225 into 2012.12.25 */
    public static String reformatDateString( String image ) {
        if ( image == null )
            return image;

        // Only eight-character strings are split, so 20121225 becomes 2012.12.25. Null and other
        // lengths are returned unchanged.
        if ( image.length() != 8 )
            return image;

        return image.substring( 0, 4 ) + '.' + image.substring( 4, 6 ) + '.'
                + image.substring( 6 );
    }

    /**
     * Describe the version for which the software has to be run.
     * 
     * @param key
     *            The product license.
     * @param entry
     *            An optional entry for fetching the version.
     * @return The license release version.
     */
    public static String describeLicenseVersion(LicenseKey key, ProductStoreEntry entry) {

        String version = null;

        try {
            if (key != null) {
                // A failure while reading the version is logged, and the current version is used
                // instead, the same as when the tag is missing.
                version = LicenseTags.getReleaseVersion(key);
            }
        } catch (Exception e) {
            Message.printError("LicenseUIDescription", "Error extracting version from license key.");
        }

        // Does the version have something to display ?
        if (version != null) {
            return version;
        }

        // Else, return the current version number.
        return Versions.CURRENT_VERSION;

    }

    /**
     * Return the license lifespan details associated to a particular license.
     * 
     * @param key License key.
     * @return License lifespan details.
     */
    public static String describeLicenseLifespanDetailed(LicenseKey key) {

        // Are we looking at a temporary or permanent key ?
        boolean temporary = LicenseTags.isLifespanTemporary(key);
        boolean permanent = LicenseTags.isLifespanPermanent(key);

        if (temporary == true) {

            // Only an expiry date can be listed here. With none, the generic temporary text is
            // returned instead.
            List<String> expireList = new ArrayList<String>(2);

            // Extract the timeout and launch count.
            String expireDate = reformatDateString(LicenseTags.getExpireDate(key));
            if (expireDate != null) {
                expireList.add(expireDate);
            }

            Integer usageCount = LicenseTags.getLaunchCount(key);
            if (usageCount == null) {
                usageCount = LicenseTags.DEFAULT_LAUNCH_COUNT;
            }

            if (expireList.size() > 0) {
                String joinedResult = Strings.join(expireList.toArray(new String[0]), ", ");
                return joinedResult;
            } else {
                return Settings.getLanguage("license.lifespan.temporary", "Temporary");
            }

        } else if (permanent == true) {
            return Settings.getLanguage("license.lifespan.permanent", "Permanent");
        } else {
            // Erm. This license is not valid.
            return null;
        }

    }

    /**
     * Return the license maintenance expiration date details associated to a particular license.
     * 
     * @param key License key.
     * @return License maintenance expiration date details
     */
    public static String describeLicenseMaintenanceDetailed(LicenseKey key) {
        return reformatDateString(LicenseTags.getMaintenanceExpireDate(key));
    }

    /**
     * Return an error if the provided license string cannot be parsed in the
     * context defined in the application.
     * 
     * @param productId
     *            Id of the product for which a license is looked at.
     * @param licenseString
     *            A string that has the contextual-type prefix.
     * @return NULL if the string is OK, otherwise an error description.
     */
    public static String describeLicenseError(String productId, String licenseString) {

        // Extract the type from the license string.
        LicenseType type = LicenseTypes.getType(licenseString);
        // The checks run in order: known type, not online, non-null stripped string, decodable
        // key, then validation. The first failing check decides the message.
        if (type == null) {
            return "Invalid license type";
        } else if (type.isOnline() == true) {
            // The license-server cannot manage this type of license.
            return "The license server cannot use online licenses, only locally-bound licenses";
        }

        // Extract the license string from the content.
        String actualLicense = LicenseTypes.stripType(licenseString);
        if (actualLicense == null) {
            return "No license string";
        }

        // Try to make sense of the actual license string.
        LicenseKey key;
        try {
            // Only IllegalArgumentException becomes a message. Any other exception from decoding
            // reaches the caller.
            key = LicenseDecoder.decode(actualLicense);
        } catch (IllegalArgumentException e) {
            return "Invalid license string";
        }

        // Try to validate this license against the provided context.
        LicenseFailure failure = StandardValidation.isValid(productId, null, key,
                LicenseManager.getBindIdentifiers(type, LicenseManager.getLocalLicenseContext()));
        // A null failure means the key passed validation for this product and the local license
        // context's bind identifiers.
        if (failure != null) {
            return failure.getCodeDescription();
        } else {
            return null;
        }
    }

    /**
     * Describe the type associated to a particular license key.
     * 
     * @param key
     *            The license key.
     * @return The human-readable type description.
     */
    public static String describeLicenseType(LicenseKey key) {

        if (key == null) {
            return null;
        }

        // Extract the type from the license.
        boolean isAcademic = LicenseTags.isTypeAcademic(key);
        boolean isDemo = LicenseTags.isTypeDemo(key);
        boolean isFull = LicenseTags.isTypeFull(key);
        boolean isTrial = LicenseTags.isTypeTrial(key);
        boolean isInstaller = LicenseTags.isTypeInstaller(key);

        // Tags are checked in a fixed order: academic, demo, full, trial, installer. A key with
        // several type tags is described by the first match.
        if (isAcademic == true) {
            return Settings.getLanguage("license.type.academic", "Academic");
        } else if (isDemo == true) {
            return Settings.getLanguage("license.type.demo", "Demo");
        } else if (isFull == true) {
            return Settings.getLanguage("license.type.full", "Full");
        } else if (isTrial == true) {
            return Settings.getLanguage("license.type.trial", "Trial");
        } else if (isInstaller == true) {
            // This type indicates that no license was provided, but that a
            // request can be made.
            return Settings.getLanguage("license.type.installer", "No License");
        } else {
            return "Unknown";
        }

    }

}
