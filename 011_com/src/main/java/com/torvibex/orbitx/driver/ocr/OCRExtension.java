/*
 * Registers the OCR resource driver with ResourceDriverManager by its class name, and removes it
 * again on unregister, so the orbit driver API can open OCR composite resources while the
 * extension is active.
 */
package com.torvibex.orbitx.driver.ocr;

import com.torvibex.orbit.system.dataset.driver.ResourceDriverManager;
import com.torvibex.tool.extension.Extension;

/**
 * Extension wrapper for the OCR resource driver
 */
public final class OCRExtension implements Extension {

    /* Header methods */

    public final String getDescription() {
        return "OCR extension to the orbit resource driver API";
    }

    public final void register() throws Exception {
        ResourceDriverManager.addDriver(OCRDriver.class.getName());
    }

    public final void unregister() throws Exception {
        ResourceDriverManager.removeDriver(OCRDriver.class.getName());
    }

}
