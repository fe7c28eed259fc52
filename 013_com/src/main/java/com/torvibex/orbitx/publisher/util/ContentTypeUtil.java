/*
 * Picks a content type string for a resource by trying three sources in order and keeping the
 * first non-null value. Any argument may be null, which skips that source.
 */
package com.torvibex.orbitx.publisher.util;

import com.torvibex.mapping3d.model.resource.Resource;
import com.torvibex.tool.mapping.MoMaNames;

import java.util.Properties;

/**
 * Decides the content type (mapping type: mobile, uas, oblique, indoor, terrestrial) of a mobile
 * resource.
 */
public final class ContentTypeUtil {

    private ContentTypeUtil() {
    }

    /**
     * The "content.type" of the configuration overrides; then comes the "content_type" metadata of
     * the resource, then the project type of the run properties, which defaults to mobile.
     */
    public static String determineContentType(Resource resource, Properties configuration, Properties projectProperties) {
        // Only the last source is trimmed and has a default. Example: with no configuration key
        // and no resource metadata key, project properties without the project type key give the
        // mobile default. If all three Properties are null, the result is null.
        String contentType = null;
        if (configuration != null)
            contentType = configuration.getProperty("content.type");
        if (contentType == null && resource != null && resource.resource_metadata != null)
            contentType = resource.resource_metadata.getProperty("content_type");
        if (contentType == null && projectProperties != null)
            contentType = projectProperties.getProperty(MoMaNames.PROJECT_PROJECT_TYPE, MoMaNames.MAPPING_TYPE_MOBILE).trim();
        return contentType;
    }
}
