package com.torvibex.orbitx.uif.mapping;

/**
 * UIF listener for asset-inventory down interaction with loaded functional extensions.
 */
public interface IAssetInventoryDownListener {

    /**
     * Checks whether wizard to export theme can be opened.
     *
     * @return true if the wizard can be opened
     */
    boolean canOpenExportWizard();

    /**
     * Opens wizard to export theme.
     *
     * @param dataSetName name of data set to export
     */
    void openExportWizard(String dataSetName);

    /**
     * Shows all available wizards to open a theme.
     */
    void showOpenThemeWizard();

    /**
     * Checks whether a theme can be closed.
     *
     * @return true if the theme can be closed
     */
    boolean canCloseTheme();
}
