/*
 * Gates actions on the license held in one shared static LicenseRequest. setLicenseRequest stores
 * the request, and needsCheck and canDo both read its validity and its key. canDo also shows an
 * error dialog whenever it returns false.
 */
package com.torvibex.app.ext.inventory_suite;

import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.license.LicenseKey;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.toolx.license.LicenseRequest;

public class LicenseRestriction {

    /**
     * Shared by every caller. needsCheck and canDo dereference it directly, so it must be set to a
     * non-null request before either is called.
     */
    private static LicenseRequest licenseRequest;

    protected static void setLicenseRequest(LicenseRequest lr) {
        licenseRequest = lr;
        if (lr != null) {
            Message.print("LicenseRestriction", "License request set.");
        } else {
            Message.print("LicenseRestriction", "License request cleared.");
        }
    }

    public enum Task {
    };

    // Returns true when the license is invalid or has no license key
    public static boolean needsCheck(Task key) {
        if (!licenseRequest.isValid()) {
            return true;
        } else {
            LicenseKey licenseKey = licenseRequest.getLicenseKey();
            if (licenseKey == null) {
                return true;
            } else  {
                return false;
            }
        }
    }

    public static boolean canDo(Task key, long value) {
        // An invalid license returns here before the key is read, so each call shows at most one
        // dialog.
        if (!licenseRequest.isValid()) {
            MessageDialog.showErrorDialog(null, "No valid license found.",
                    Settings.getLanguage("license.popup.title"));
            return false;
        }
        // Stays true only when the request is valid and also carries a key.
        boolean canDo = true;
        LicenseKey licenseKey = licenseRequest.getLicenseKey();
        if (licenseKey == null) {
            canDo = false;
            MessageDialog.showErrorDialog(null, "Cannot execute '" + "Unknown" + "' because of limitations, " +
                    "part of your license.", Settings.getLanguage("license.popup.title"));
        }
        return canDo;
    }
}
