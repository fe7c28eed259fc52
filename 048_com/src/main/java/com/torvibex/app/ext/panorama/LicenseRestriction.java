/*
 * Decides whether the extension may perform each Task from a license request and two flags that
 * are held in static fields. setLicenseRequest stores all three and canDo reads them, so the most
 * recent set call governs every later check made from anywhere in the process. Without a valid
 * request every task is refused. With one, the run, image and copy tasks are refused when runs are
 * restricted, and data processing, mask and resolution are refused when processing is not allowed.
 */
package com.torvibex.app.ext.panorama;

import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.license.LicenseKey;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.toolx.license.LicenseRequest;

/**
 * Check feature based on given license
 */
public class LicenseRestriction
{
    /**
     * When true, IMPORT_RUN, EDIT_RUN, PROCESS_IMAGES and the three copy tasks are refused even
     * though the license is valid.
     */
    private static boolean restrictedRuns;
    /**
     * When false, PROCESS_DATA, MASK and RESOLUTION are refused even though the license is valid.
     */
    private static boolean processingAllowed;
    /**
     * Null until set, and null again after a clear; while it is null or not valid, canDo refuses
     * every task.
     */
    private static LicenseRequest licenseRequest;

    // ************************
    // SET
    // ************************

    /**
     * Set the current license for mobile mapping extension
     *
     * @param request       the set request
     */
    public static void setLicenseRequest(LicenseRequest request, boolean restrictedRuns, boolean processingAllowed)
    {
        // Both flags are stored even when the request is null, but they only matter once a valid
        // request is present, because canDo checks the request first.
        licenseRequest = request;
        LicenseRestriction.restrictedRuns = restrictedRuns;
        LicenseRestriction.processingAllowed = processingAllowed;

        if (licenseRequest != null)
            Message.print("LicenseRestriction", "License request set.");
        else
            Message.print("LicenseRestriction", "License request cleared.");
    }

    // ************************
    // CAN
    // ************************

    public enum Task
    {
        IMPORT_RUN,
        EDIT_RUN,
        PROCESS_IMAGES,
        PROCESS_DATA,
        COPY_TO_CLIPBOARD,
        COPY_TO_FEATURE,
        COPY_TO_CLIPBOARD_SINGLE_MEASURE_RESULT,
        BLUR_AND_ERASE,
        MASK,
        RESOLUTION
    }

    /**
     * Check if extension is allowing task
     *
     * @param task      the task to check
     */
    public static boolean canDo(Task task)
    {
        // Passing -1 means a missing license shows up only as the false result, with no popup.
        return canDo(task, -1);
    }

    /**
     * Check if extension is allowing task
     *
     * @param task          the task to check
     * @param notification  notification level (-1: no popup / >= 0 show error popup)
     * @return  {@code true} if allow, {@code false} otherwise
     */
    public static boolean canDo(Task task, int notification)
    {
        // Validity is asked of the request on each call rather than cached here. For example, with
        // a valid request and processingAllowed false, canDo(Task.MASK) returns false, while
        // canDo(Task.BLUR_AND_ERASE) returns true whatever the flags are.
        if (licenseRequest != null && licenseRequest.isValid())
        {
            LicenseKey licenseKey = licenseRequest.getLicenseKey();
            // A valid request that has no key is still refused. This branch only logs, so no popup
            // appears whatever the notification level.
            if (licenseKey == null)
            {
                Message.print("LicenseRestriction", "Failed to find mobile-mapping license key");
                return false;
            }
            else if(task == Task.IMPORT_RUN)
            {
                    if (restrictedRuns) return false; // refused
            }
            else if(task == Task.EDIT_RUN)
            {
                if (restrictedRuns) return false; // refused
            }
            else if(task == Task.PROCESS_IMAGES)
            {
                if (restrictedRuns) return false; // refused
            }
            else if(task == Task.PROCESS_DATA)
            {
                if (!processingAllowed) return false; // refused
            }
            else if(task == Task.COPY_TO_CLIPBOARD)
            {
                if (restrictedRuns) return false; // refused
            }
            else if(task == Task.COPY_TO_CLIPBOARD_SINGLE_MEASURE_RESULT)
            {
                if (restrictedRuns) return false; // refused
            }
            else if(task == Task.COPY_TO_FEATURE)
            {
                if (restrictedRuns) return false; // refused
            }
            else if(task == Task.BLUR_AND_ERASE)
            {
                // allowed
            }
            else if(task == Task.MASK)
            {
                if (!processingAllowed) return false; // refused
            }
            else if (task == Task.RESOLUTION)
            {
                if (!processingAllowed) return false; // refused
            }
            else  Message.printWarning("LicenseRestriction", "Unknown task : " + (task == Task.IMPORT_RUN ? "Import Run" : (task == Task.EDIT_RUN ? "Edit Run" : (task == Task.PROCESS_IMAGES ? "Process Images" : (task == Task.PROCESS_DATA ? "Process Data" : (task == Task.COPY_TO_CLIPBOARD ? "Copy to clipboard" : (task == Task.COPY_TO_CLIPBOARD_SINGLE_MEASURE_RESULT ? "Copy to clipboard single measure result" : (task == Task.COPY_TO_FEATURE ? "Copy to feature" : (task == Task.BLUR_AND_ERASE ? "Blur & Erase" : (task == Task.MASK ? "Mask" : (task == Task.RESOLUTION ? "Resolution" : "Unknown")))))))))));

            // Reached by every task that no branch above refused, including BLUR_AND_ERASE and any
            // value that falls through to the warning.
            return true; // allowed
        }
        else // false, no valid license found
        {
            // Every notification value of zero or more shows the same dialog; the number itself
            // makes no further difference.
            if (notification >= 0) MessageDialog.showErrorDialog(null, "No valid license found.", Settings.getLanguage("license.popup.title"));
            return false;
        }
    }
}
