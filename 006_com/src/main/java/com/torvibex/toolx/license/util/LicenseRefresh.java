package com.torvibex.toolx.license.util;

/**
 * Implemented by licenses whose state the shutdown timer's Revalidate button can refresh.
 */
public interface LicenseRefresh {

    /**
     * Publishes the current license state.
     */
    public void publishLicenseState();
    
}
