package com.torvibex.detection.util.mask;

/**
 * This listener class permits to get the new mask value.
 */
public interface IMaskParametersListener {
    /**
     * Apply a new mask parameters type.
     *
     * @param maskParametersType Mask parameter type.
     */
    void changeMask(String maskParametersType);
}
