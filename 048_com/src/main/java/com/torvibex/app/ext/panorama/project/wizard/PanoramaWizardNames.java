/*
 * Holds the name strings passed to the StandardWizard constructor. Within this package the open,
 * optimize, process and remove wizards take OPEN_RUN_GROUP, OPEN_RUN, OPTIMIZE_RUN, PROCESS_DATA,
 * PROCESS_IMAGERY, REMOVE_RUN_GROUP and REMOVE_RUN.
 */
package com.torvibex.app.ext.panorama.project.wizard;

/** The names of the wizards */
public final class PanoramaWizardNames {
    /**
     * Each constant has a distinct value, which keeps the names apart wherever wizards are told
     * apart by name; a new entry needs its own value too.
     */
    public static final String WIZARD_NAME_SETUP = "Setup";
    public static final String WIZARD_NAME_MEASURE = "Measure";
    public static final String WIZARD_NAME_ADD_RUN = "AddRun";

    /**
     * Two-in-one wizard: Import run data and process the data if possible
     */
    public static final String WIZARD_NAME_OPTIMIZE_RUN = "OptimizeRun";

    public static final String WIZARD_NAME_CREATE_RUN_GROUP = "CreateRunGroup";
    public static final String WIZARD_NAME_EDIT_RUN_GROUP = "EditRunGroup";
    public static final String WIZARD_NAME_IMPORT_RUN = "ImportRun";
    public static final String WIZARD_NAME_OPEN_RUN_GROUP = "OpenRunGroup";
    public static final String WIZARD_NAME_CLOSE_RUN_GROUP = "CloseRunGroup";
    public static final String WIZARD_NAME_OPEN_RUN = "OpenRun";
    public static final String WIZARD_NAME_CLOSE_RUN = "CloseRun";
    public static final String WIZARD_NAME_PROCESS_IMAGERY = "ProcessImagery";
    public static final String WIZARD_NAME_PROCESS_DATA = "ProcessData";
    public static final String WIZARD_NAME_REMOVE_RUN_GROUP = "RemoveRunGroup";
    public static final String WIZARD_NAME_REMOVE_RUN = "RemoveRun";
}
