package com.torvibex.platform.bentley.ulas;

import com.torvibex.tool.datakey.DataKey;

/**
 * Wraps a policy-service response. Values are read by slash-separated paths such as
 * KEY_PRODUCT_ID, which resolves to result/Entitlements/ProductId.
 */
public final class WebEntitlement {

    public static final String KEY_STATUS = "status";

    public static final String KEY_USER_IMS_ID = "result/UserData/UserId";

    public static final String KEY_ORG_IMS_ID = "result/UserData/OrganizationId";

    public static final String KEY_ULTIMATE_SAP_ID = "result/UserData/UltimateSAPId";

    public static final String KEY_ULTIMATE_ID = "result/UserData/UltimateId";

    // The licensing mode
    public static final String KEY_LICENSING_MODE = "result/MetaData/LicensingMode";

    // The principal id of the entitlement
    public static final String KEY_PRINCIPAL_ID = "result/Entitlements/PrincipalId";

    // The product id
    public static final String KEY_PRODUCT_ID = "result/Entitlements/ProductId";

    // The product name
    public static final String KEY_PRODUCT_NAME = "result/Entitlements/ProductName";

    // The feature string
    public static final String KEY_FEATURE_STRING = "result/Entitlements/FeatureString";

    // The license status
    public static final String KEY_LICENSE_STATUS = "result/Entitlements/LicenseStatus";

    // When the license expires
    public static final String KEY_EXPIRES_ON = "result/Entitlements/ExpiresOn";

    // The usage type
    public static final String KEY_USAGE_TYPE = "result/Entitlements/UsageType";

    /**
     * External user id
     */
    private String userId;

    /**
     * External product id
     */
    private String productId;

    /**
     * An unique identifier for the context of the entitlement.
     */
    private String contextId;

    /**
     * Data key containing the WebEntitlement data
     */
    private DataKey response;

    /**
     * The response may be null when the service answered 200 with no parsed body.
     */
    public WebEntitlement(String userId, String productId, String contextId, DataKey response) {
        this.userId = userId;
        this.productId = productId;
        this.contextId = contextId;
        this.response = response;
    }

    public final String getValue(String path) {
        DataKey key;
        // A missing path returns null. A null response is dereferenced here, so it must be set
        // before getValue is called.
        if ((key = this.response.getChildWithPath(path)) == null) {
            return null;
        }
        return key.getValue();
    }

}
