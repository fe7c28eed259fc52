/*
 * Maps update-mode names from configuration to integer codes 1 to 4 and back, and tells whether a
 * code permits writes; code 1 is READONLY.
 */
package com.torvibex.orbitx.driver.spatialsql;

final class UpdateMode {
    private UpdateMode() {
    }

    /**
     * Matching ignores case, and null or unknown names fall back to 1, so an unrecognised mode
     * leaves the table read-only.
     */
    static int parseUpdateMode(String value) {
        if (value == null)
            return 1;
        if (value.equalsIgnoreCase("ONLY_UPDATES"))
            return 2;
        if (value.equalsIgnoreCase("ONLY_SPATIAL_UPDATES"))
            return 3;
        if (value.equalsIgnoreCase("FULL_CONTROL"))
            return 4;
        return 1;
    }

    /**
     * Only codes 1 to 4 have names; any other code throws.
     */
    static String modeName(int value) {
        if (value == 1)
            return "READONLY";
        if (value == 2)
            return "ONLY_UPDATES";
        if (value == 3)
            return "ONLY_SPATIAL_UPDATES";
        if (value == 4)
            return "FULL_CONTROL";
        throw new RuntimeException("UpdateMode : Invalid update mode " + value);
    }

    /**
     * Codes 2, 3 and 4 allow updates; 1 and any unknown code do not.
     */
    static boolean allowsUpdates(int value) {
        if (value == 1)
            return false;
        if (value == 2)
            return true;
        if (value == 3)
            return true;
        if (value == 4)
            return true;
        return false;
    }
}
