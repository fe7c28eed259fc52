package com.torvibex.orbitx.uif.objectinspector.attribute;

import javax.swing.SwingConstants;

public class EditingUtils {

    /**
     * Returns the TextField alignment for the corresponding AttributeType
     *
     * @param attributeType An TorviBex table attribute type
     */
    public static int getTextFieldAlignmentForAttributeType(Integer attributeType) {
        int alignment;

        // Switching on the Integer unboxes it, so a null attribute type throws
        // NullPointerException. Codes 2 to 7 are right aligned and every other code is left
        // aligned.
        switch (attributeType) {
            // Numeric attribute types are right aligned
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                alignment = SwingConstants.RIGHT;
                break;
            default:
                alignment = SwingConstants.LEFT;
                break;
        }
        return alignment;
    }
}
