package com.torvibex.app.ext.feature_detection.pole_attachments;

import com.torvibex.detection.DetectorManager;

/**
 * Constant definitions of the pole attachments: attachment types, separators and output names.
 */
public class AttachmentDefinitions {

    /** Attachment that is the start of a cable (same value as Cable.getFeatureType()) */
    protected static final String TYPE_CABLE = DetectorManager.FEATURETYPE_CABLE;
    /** Attachment of no known type */
    protected static final String TYPE_UNKNOWN = "unknown";

    /** Separator of the values listed in one attribute */
    protected static final String COMA_SEPARATION = ",";

    /** Directory, below the target directory, of the attachments written per pole */
    protected static final String ATTACHMENTS_PER_POLE_DIRNAME = "attachments_per_pole";
    /** File of the attachments of a pole */
    protected static final String ATTACHMENTS_FILE_EXTESION = "attachments.ovf";
    /** File of the cable attachments of a pole */
    protected static final String CABLE_ATTACHMENTS_FILE_EXTESION = "cable_attachments.ovf";
}
