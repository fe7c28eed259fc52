/*
 * Tracks the verification state of one object by its id: review flags, a count, and two timestamps
 * read from the object's attributes. setDateTimes fills the timestamps, and checkTimestamp then
 * uses them to decide whether the object needs verifying again.
 */
package com.torvibex.app.ext.inventory_suite.verify;

import com.torvibex.app.ext.inventory_suite.InventorySuiteClient;
import com.torvibex.app.ext.inventory_suite.client.RequiredAttributes;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;

import java.text.ParseException;
import java.util.Date;

public class VerifyObject {

    private long ogObjectId;
    private long count;
    private boolean rejected;
    private boolean accepted;
    private boolean toReview;
    private Date lastModifiedDateTime;
    private Date verifiedDateTime;

    public VerifyObject(long ogObjectId) {
        this.ogObjectId = ogObjectId;
    }

    public long getOgObjectId() {
        return ogObjectId;
    }

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public boolean isRejected() {
        return rejected;
    }

    public void setRejected(boolean rejected) {
        this.rejected = rejected;
    }

    public boolean isAccepted() {
        return accepted;
    }

    public void setAccepted(boolean accepted) {
        this.accepted = accepted;
    }

    public boolean isToReview() {
        return toReview;
    }

    public void setToReview(boolean toReview) {
        this.toReview = toReview;
    }

    public Date getVerifiedDateTime() {
        return verifiedDateTime;
    }

    public boolean hasVerifiedDateTime() {
        if (verifiedDateTime != null) {
            return true;
        }
        return false;
    }

    /**
     * Both dates are reset first, so a missing or blank attribute leaves null rather than the
     * previous call's value. A parse failure on the verified date throws after the last-modified
     * date has already been set.
     */
    public void setDateTimes(ModelDefinition modelDefinition, SpatialInformationObject gisObject) throws ParseException {
        Object obj = null;
        lastModifiedDateTime = null;
        verifiedDateTime = null;
        if ((obj = InventorySuiteClient.getAttributeValue(modelDefinition, gisObject, RequiredAttributes.AIM_LAST_MOD_DATE_TIME)) != null && obj instanceof String) {
            String sLastModifiedDateTime = (String) obj;
            if (sLastModifiedDateTime != null && sLastModifiedDateTime.trim().length() != 0) {
                lastModifiedDateTime = InventorySuiteClient.TIMESTAMP_FORMAAT.parse(sLastModifiedDateTime);
            }
        }
        if ((obj = InventorySuiteClient.getAttributeValue(modelDefinition, gisObject, RequiredAttributes.AIM_VERIFY_DATE_TIME)) != null && obj instanceof String) {
            String sVerifiedDateTime = (String) obj;
            if (sVerifiedDateTime != null && sVerifiedDateTime.trim().length() != 0) {
                verifiedDateTime = InventorySuiteClient.TIMESTAMP_FORMAAT.parse(sVerifiedDateTime);
            }
        }
    }

    /**
     * Returns true when the object has never been verified, or when it was modified after both
     * currentTs and its last verification. A null currentTs, or a verified date with no modified
     * date, gives false.
     */
    public boolean checkTimestamp(Date currentTs) {
        if (currentTs == null) {
            return false;
        }
        if (lastModifiedDateTime == null && verifiedDateTime != null) {
            return false;
        }
        if (verifiedDateTime == null) {
            return true;
        }
        // This line is reached only with both dates set. For example, modified at 10:00, currentTs
        // 09:00 and verified 08:00 gives true, while verified at 11:00 gives false.
        if (lastModifiedDateTime.after(currentTs) && lastModifiedDateTime.after(verifiedDateTime)) {
            return true;
        }
        return false;

    }
}
