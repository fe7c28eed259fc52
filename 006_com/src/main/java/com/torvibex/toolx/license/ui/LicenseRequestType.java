package com.torvibex.toolx.license.ui;

/**
 * Various types of license request.
 */
public class LicenseRequestType {

    /** No request. */
    public static String NO_REQUEST = "n";

    /** Request trial. */
    public static String REQUEST_TRIAL = "t";

    /** Request full. */
    public static String REQUEST_FULL = "f";

    /**
     * Create a description of a license-request type.
     * 
     * @param type
     *            The license request type.
     * @return Its description.
     */
    public static String describeType(String type) {
        // A null type gets its own text instead of failing, and any unrecognised code falls
        // through to a generic text. Codes are compared by value with equals.
        if (type == null) {
            return "Contact us";
        } else if (type.equals(NO_REQUEST)) {
            return "Choose License Request";
        } else if (type.equals(REQUEST_TRIAL)) {
            return "Request Trial License";
        } else if (type.equals(REQUEST_FULL)) {
            return "Request Permanent License";
        } else {
            return "Unknown type.";
        }
    }

}
