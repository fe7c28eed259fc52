package com.torvibex.platform.bentley.ulas;

import com.torvibex.platform.bentley.ims.JsonWebToken;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.Times;
import com.torvibex.tool.datakey.DataKey;

/**
 * Builds one usage-log record as a DataKey. Every setter ignores null, so a missing source value
 * leaves its field out instead of writing it empty. Setters return this for chaining.
 */
public final class UsageLogData {

    public static final String SOURCE_RealTime = "0";

    public static final String SOURCE_Offline = "1";

    public static final String SOURCE_Checkout = "2";

    /**
     * Wraps the DataKey that contains the Usage Log data
     */
    private DataKey dataKey;

    /**
     * Create a UsageLog instance from a WebEntitlement
     */
    public UsageLogData(JsonWebToken jsonWebToken, WebEntitlement webEntitlement, String version,
            String requestMachineUID, String hostServerOrClusterId) {
        this.dataKey = new DataKey("", "");

        // hID is set here before setUserName below, so uSID hashes the user name with the machine
        // name. Calling setMachineName later does not recompute uSID.
        setCorrelationId(hostServerOrClusterId);
        setMachineName(requestMachineUID);

        if (webEntitlement != null) {
            // These fields are filled only when an entitlement is given. Each one stays absent if
            // its path is missing from the response.
            setUltimateId(webEntitlement.getValue(WebEntitlement.KEY_ULTIMATE_SAP_ID));

            // use the PrincipalId returned by the PolicyService
            setPrincipalId(webEntitlement.getValue(WebEntitlement.KEY_PRINCIPAL_ID));

            setImsId(webEntitlement.getValue(WebEntitlement.KEY_USER_IMS_ID));
            // The master id is always "0" when an entitlement is present.
            setMasterId("0");

            setProductId(webEntitlement.getValue(WebEntitlement.KEY_PRODUCT_ID));
            setProductFeatureString(webEntitlement.getValue(WebEntitlement.KEY_FEATURE_STRING));

        }

        if (jsonWebToken != null) {
            // The second argument is used when the payload has no name, so uID becomes "username".
            setUserName(jsonWebToken.getPayload().getChildValue("name", "username"));
        }

        // parseVersion returns null unless the version has exactly four dot-separated parts. In
        // that case no ver field is written.
        setProductVersion(parseVersion(version));

        setProjectId(Numbers.getZeroGUID());
        setTime(Times.currentTimeStringUTC());
        setLogVersion("1.0");
        // Always "0", which equals SOURCE_RealTime. Use setSource afterwards for offline or
        // checkout records.
        setSource("0");
        setUsageType("Production");
    }

    /**
     * Get the underlying DataKey instance
     */
    public final DataKey getDataKey() {
        return this.dataKey;
    }

    /**
     * Set the ultimate id value
     */
    public final UsageLogData setUltimateId(String value) {
        if (value != null) {
            this.dataKey.setChildValue("ultID", value).setValueType(5);
        }
        return this;
    }

    /**
     * Set the principal id value
     */
    public final UsageLogData setPrincipalId(String value) {
        // NB!!! the attribute name is "pid" by not "piID"
        if (value != null) {
            this.dataKey.setChildValue("pid", value).setValueType(9);
        }
        return this;
    }

    /**
     * Set the IMS id value
     */
    public final UsageLogData setImsId(String value) {
        // NB!!! the attribute name is "imsID" by not "imsId"
        if (value != null) {
            this.dataKey.setChildValue("imsID", value).setValueType(9);
        }
        return this;
    }

    /**
     * Set the machine name value
     */
    public final UsageLogData setMachineName(String value) {
        // NB!!! the attribute name is "hID" by not "machineName". "hID" is the actual machine name
        if (value != null) {
            // hID holds the raw machine name, and cSID below holds its hash. Both are written
            // together or not at all.
            this.dataKey.setChildValue("hID", value).setValueType(9);
        }
        // NB!!: the atribute name is "cSID" and the value is a hash of the machine name
        if (value != null) {
            this.dataKey.setChildValue("cSID", CommonUtils.CreateMachineNameHash(value)).setValueType(9);
        }
        return this;
    }

    /**
     * Set the user name value
     */
    public final UsageLogData setUserName(String value) {
        // NB*** this set the uID and uSID
        // NB!!! value can be null at this point
        String machineName = this.dataKey.getChildValue("hID", null);
        // hID is read before writing, so uSID depends on whether setMachineName ran first. Without
        // it, the hash gets a null machine name.
        if (value != null) {
            this.dataKey.setChildValue("uID", value).setValueType(9);
        }
        // NB!!: the atribute is "uSID" and the value is a hash of the user name and the machine name
        if (value != null) {
            this.dataKey.setChildValue("uSID", CommonUtils.CreateUserNameHash(value, machineName))
                    .setValueType(9);
        }
        return this;
    }

    public final UsageLogData setPolicyId(String value) {
        if (value != null) {
            this.dataKey.setChildValue("polID", value).setValueType(9);
        }
        return this;
    }

    public final UsageLogData setSecurableId(String value) {
        if (value != null) {
            this.dataKey.setChildValue("secID", value).setValueType(9);
        }
        return this;
    }

    public final UsageLogData setProductId(String value) {
        if (value != null) {
            this.dataKey.setChildValue("prdid", value).setValueType(4);
        }
        return this;
    }

    public final UsageLogData setMasterId(String value) {
        if (value != null) {
            this.dataKey.setChildValue("mastid", value).setValueType(4);
        }
        return this;
    }

    /**
     * Set the client id value
     */
    public final UsageLogData setClientId(String value) {
        if (value != null) {
            this.dataKey.setChildValue("clientid", value).setValueType(9);
        }
        return this;
    }

    public final UsageLogData setProductFeatureString(String value) {
        if (value != null) {
            this.dataKey.setChildValue("fstr", value).setValueType(9);
        }
        return this;
    }

    public final UsageLogData setProductVersion(String value) {
        if (value != null) {
            this.dataKey.setChildValue("ver", value).setValueType(5);
        }
        return this;
    }

    public final UsageLogData setProjectId(String value) {
        if (value != null) {
            this.dataKey.setChildValue("projID", value).setValueType(9);
        }
        return this;
    }

    public final UsageLogData setCorrelationId(String value) {
        if (value != null) {
            this.dataKey.setChildValue("corID", value).setValueType(9);
        }
        return this;
    }

    public final UsageLogData setTime(String value) {
        if (value != null) {
            this.dataKey.setChildValue("evTimeZ", value).setValueType(9);
        }
        return this;
    }

    public final UsageLogData setLogVersion(String value) {
        if (value != null) {
            this.dataKey.setChildValue("lVer", value).setValueType(7);
        }
        return this;
    }

    public final UsageLogData setSource(String value) {
        if (value != null) {
            this.dataKey.setChildValue("lSrc", value).setValueType(9);
        }
        return this;
    }

    public final UsageLogData setCountry(String value) {
        if (value != null) {
            this.dataKey.setChildValue("country", value).setValueType(9);
        }
        return this;
    }

    public final UsageLogData setUsageType(String value) {
        if (value != null) {
            this.dataKey.setChildValue("uType", value).setValueType(9);
        }
        return this;
    }

    /**
     * Converts a four part version "a.b.c.d" into "a" followed by b, c and d each padded to four digits
     */
    public static String parseVersion(String productVersion) {
        if (productVersion == null) {
            return null;
        }

        String[] dateParts = Strings.split(productVersion, ".");
        if (dateParts.length != 4) {
            return null;
        }

        return dateParts[0] + Strings.lpad(dateParts[1], 4, '0') + Strings.lpad(dateParts[2], 4, '0')
                + Strings.lpad(dateParts[3], 4, '0');
    }

}
