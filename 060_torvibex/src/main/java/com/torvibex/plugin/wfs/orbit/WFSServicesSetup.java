package com.torvibex.plugin.wfs.orbit;

import java.util.HashMap;
import java.util.Map;

/**
 * Per-service request switches: GET is enabled and POST disabled for every request type by
 * default, and a null defaultMaxFeatures means no default is applied.
 */
public class WFSServicesSetup {

    /**
     * Enable GetCapabilities request with GET method function.
     */
    public boolean hasGetCapabilitiesGet = true;
    /**
     * Enable GetCapabilities request with POST method function.
     */
    public boolean hasGetCapabilitiesPost = false;
    /**
     * Enable DescribeFeatureType request with GET method function.
     */
    public boolean hasDescribeFeatureTypeGet = true;
    /**
     * Enable DescribeFeatureType request with POST method function.
     */
    public boolean hasDescribeFeatureTypePost = false;
    /**
     * Enable GetFeature request with GET method function.
     */
    public boolean hasGetFeaturesGet = true;
    /**
     * Enable GetFeature request with POST method function.
     */
    public boolean hasGetFeaturesPost = false;
    /**
     * Define the default value for maxFeatures param if not set (default='null').
     */
    public Integer defaultMaxFeatures = null;
    /**
     * Map of constraints, by name.
     */
    public Map<String, String[]> constraints = new HashMap<String, String[]>();

    /**
     * Leaves every field at its declared default.
     */
    public WFSServicesSetup() {
    }


}
