package com.torvibex.app.ext.panorama.project;

/**
 * Constant values used as key for get photo path function
 */
public class GetImageProperty {
    /**
     * Key in the Properties defining whether blurring is enabled
     */
    public static final String BLUR_ENABLED = "BlurEnabled";

    /**
     * Key in the Properties defining blur mode (strict/relaxed)
     */
    public static final String BLUR_STRICT = "BlurStrict";

    /**
     * Key in the Properties defining blur factor as a member of photo height
     */
    public static final String BLUR_FACTOR = "BlurFactor";

    /**
     * Key in the Properties defining whether erasure is enabled
     */
    public static final String ERASE_ENABLED = "EraseEnabled";

    /**
     * Key in the Properties defining color above horizon line
     */
    public static final String ERASE_ABOVE_HORIZON_COLOR = "EraseAboveHorizonColor";

    /**
     * Key in the Properties defining color below horizon line
     */
    public static final String ERASE_BELOW_HORIZON_COLOR = "EraseBelowHorizonColor";

    /**
     * Key in the Properties defining whether segmentation is enabled
     */
    public static final String SEGMENTATION_ENABLED = "SegmentationEnabled";

    /**
     * Key in the Properties defining segmentation color
     */
    public static final String SEGMENTATION_COLOR = "SegmentationColor";

    /**
     * Key in the Properties defining segmentation transparency
     */
    public static final String SEGMENTATION_TRANSPARENCY = "SegmentationTransparency";

    /**
     * Key in the Properties defining whether forced to get original image
     */
    public static final String FORCE_ORIGINAL = "ForceOriginal";

    /**
     * Key in the Properties defining whether forced to be sync
     */
    public static final String FORCE_SYNC = "ForceSync";

    /**
     * Key in the Properties defining desired photo target width
     */
    public static final String TARGET_WIDTH = "TargetWidth";

    /**
     * Key in the Properties defining desired photo target height
     */
    public static final String TARGET_HEIGHT = "TargetHeight";
}
