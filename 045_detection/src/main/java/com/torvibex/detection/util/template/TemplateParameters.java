package com.torvibex.detection.util.template;

/**
 * File names used by the template.
 *
 */
public final class TemplateParameters {

    /**
     * Plain file names with the ovf extension and no directory part; callers choose the folder.
     */
    public static final String SHAPE_FILENAME = "shape.ovf";
    public static final String TEMPLATE_SHAPE_FILENAME = "template_shape.ovf";
    public static final String ANCHORPTS_FILENAME = "anchorpts.ovf";
    public static final String DIRECTION_FILENAME = "direction.ovf";

    /**
     * The contructor of TemplateParameters class.
     */
    public TemplateParameters() {
    }

}
