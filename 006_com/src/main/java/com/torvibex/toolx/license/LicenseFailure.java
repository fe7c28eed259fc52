/*
 * Pairs a numeric failure code with optional details and turns them into readable text. Codes 101
 * to 129 each map to a text key and an English default, both passed to Settings.getLanguage. Any
 * other code renders as "Code:" plus the number. getDescription appends the details in
 * parentheses, and toString embeds that description. So every text lookup also logs the code
 * through Message.print.
 */
package com.torvibex.toolx.license;

import com.torvibex.tool.license.LicenseKey;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

public final class LicenseFailure {
    /**
     * The values run consecutively from 101 through 129. The switch in getCodeDescription matches
     * the literal numbers, not these names, so any added or renumbered constant must also get its
     * case there.
     */
    public static final int NO_CONFIGURATION = 101;
    public static final int INVALID_CONFIGURATION = 102;
    public static final int NO_LICENSE_STRING = 103;
    public static final int INVALID_LICENSE_STRING = 104;
    public static final int NO_PRODUCT_IDENTIFIER_IN_LICENSE = 105;
    public static final int PRODUCT_IDENTIFIER_MISMATCH = 106;
    public static final int NO_BIND_IDENTIFIER_IN_LICENSE = 107;
    public static final int BIND_IDENTIFIER_MISMATCH = 108;
    public static final int TEMPORARY_SHOULD_EXPIRE = 109;
    public static final int EXPIRED = 110;
    public static final int CREATED_IN_FUTURE = 111;
    public static final int CONCURRENT_USE_LICENSE_NOT_ALLOWED = 112;
    public static final int INSTALLER_LICENSE_NOT_ALLOWED = 113;
    public static final int INVALID_LIFESPAN = 114;
    public static final int LAUNCHCOUNT_EXCEEDED = 115;
    public static final int NO_LAUNCHCOUNT_STORE = 116;
    public static final int USECOUNT_EXCEEDED = 117;
    public static final int NO_LICENSE_SERVICE = 118;
    public static final int INHOUSE_SHOULD_BE_TEMPORARY = 119;
    public static final int VERSION_MISMATCH = 120;
    public static final int INHOUSE_NOT_ALLOWED = 121;
    public static final int CANCELED = 122;
    public static final int DEVELOPER_IDENTIFIER_MISMATCH = 123;
    public static final int PRODUCT_INVALID = 124;
    public static final int ACTIVATION_KEY_INVALID = 125;
    public static final int SERVICE_ERROR = 126;
    public static final int INTERNAL_ERROR = 127;
    public static final int TIME_DEVIATION = 128;
    public static final int MAINTENANCE_EXPIRED = 129;
    /**
     * The fields are not final, but nothing in the class reassigns them after the constructor.
     */
    private int code;
    private String details;
    
    /**
     * Nothing is validated: any int code is accepted, and details may be null.
     */
    public LicenseFailure(final int n, final String details) {
        this.code = n;
        this.details = details;
    }
    
    public final int getCode() {
        return this.code;
    }
    
    /**
     * The key argument is ignored, so the text is identical to the no-argument form.
     */
    public final String getCodeDescription(final LicenseKey licenseKey) {
        return this.getCodeDescription();
    }
    
    /**
     * Each call first logs the code, then picks the text. Example: code 110 passes the key
     * license.failure.expired with the default "License is expired." to Settings.getLanguage,
     * while code 200 falls to the default branch and returns "Code:200". Case order in the switch
     * does not matter because each case returns.
     */
    public final String getCodeDescription() {
        Message.print("LicenseFailure", "License failure code : " + this.code);
        switch (this.code) {
            case 106:
                return Settings.getLanguage("license.failure.product-identifier-mismatch", "Product Identifier Mismatch.");
            case 108:
                return Settings.getLanguage("license.failure.bind-identifier-mismatch", "Bind Identifier Mismatch.");
            case 110:
                return Settings.getLanguage("license.failure.expired", "License is expired.");
            case 101:
                return Settings.getLanguage("license.failure.no-configuration", "No Configuration.");
            case 114:
                return Settings.getLanguage("license.failure.invalid-lifespan", "No Lifespan.");
            case 111:
                return Settings.getLanguage("license.failure.created-in-future", "License valid in Future.");
            case 107:
                return Settings.getLanguage("license.failure.no-bind-identifier-in-license", "No Bind Identifier in License.");
            case 118:
                return Settings.getLanguage("license.failure.no-license-service", "Failed to contact license service.");
            case 102:
                return Settings.getLanguage("license.failure.invalid-configuration", "Invalid Configuration.");
            case 105:
                return Settings.getLanguage("license.failure.no-product-identifier-in-license", "No Product Identifier in License.");
            case 104:
                return Settings.getLanguage("license.failure.invalid-license-string", "Invalid License String.");
            case 116:
                return Settings.getLanguage("license.failure.no-launchcount-store", "No launch-count store found.");
            case 103:
                return Settings.getLanguage("license.failure.no-license-string", "No License String.");
            case 112:
                return Settings.getLanguage("license.failure.concurrent-use-license-not-allowed", "A concurrent-use license is not allowed for local binding.");
            case 113:
                return Settings.getLanguage("license.failure.installer-license-not-allowed", "License is a dummy installer license.");
            case 115:
                return Settings.getLanguage("license.failure.launchcount-exceeded", "Exeeded the number of launches.");
            case 117:
                return Settings.getLanguage("license.failure.usecount-exceeded", "Exceeded the number of license uses.");
            case 109:
                return Settings.getLanguage("license.failure.temporary-should-expire", "A temporary License Should Expire.");
            case 119:
                return Settings.getLanguage("license.failure.inhouse-should-be-temporary", "An inhouse license must have a temporary lifespan.");
            case 120:
                return Settings.getLanguage("license.failure.version.mismatch", "The version in the license does not match the software version.");
            case 121:
                return Settings.getLanguage("license.failure.inhouse.not.allowed", "The use of an inhouse license is limited.");
            case 122:
                return Settings.getLanguage("license.failure.canceled", "The license is canceled.");
            case 123:
                return Settings.getLanguage("license.failure.developer-identifier-mismatch", "Developer identifier mismatch.");
            case 124:
                return Settings.getLanguage("license.failure.product-id-mismatch", "Product was found, but is not configured for licensing.");
            case 125:
                return Settings.getLanguage("license.failure.invalid-activation-key", "The given activation key is invalid.");
            case 126:
                return Settings.getLanguage("license.failure.service-internal-error", "The service reported an internal error.");
            case 127:
                return Settings.getLanguage("license.failure.client-internal-error", "The client reported an internal error.");
            case 128:
                return Settings.getLanguage("license.failure.time-deviation", "Time deviation.");
            case 129:
                return Settings.getLanguage("license.failure.maintenance-expired", "Maintenance does not cover this version.");
            // Unknown codes skip the settings lookup entirely and show only the raw number.
            default:
                return "Code:" + this.code;
        }
    }
    
    public final String getDetails() {
        return this.details;
    }
    
    /**
     * Example: code 122 with details "by admin" yields the code text followed by " (by admin)".
     * Null details yield the code text alone, while an empty string still adds " ()".
     */
    public final String getDescription() {
        if (this.details == null) {
            return this.getCodeDescription();
        }
        return this.getCodeDescription() + " (" + this.details + ")";
    }
    
    @Override
    public final String toString() {
        // The details label holds the full description, which already contains the raw details in
        // parentheses. Building this string therefore also logs the code.
        return "[LicenseFailure:code=" + this.code + ",details='" + this.getDescription() + "']";
    }
}
