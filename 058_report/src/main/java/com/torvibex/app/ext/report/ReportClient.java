/*
 * Plugs the report feature into the application framework as an extension named ext_report.
 * createExtension keeps the application and data key in fields and adds the given language
 * properties to Settings. The open, close, wizard and workspace hooks do nothing, and getComponent
 * returns null. exportTemp builds a temporary export file path from the export type.
 */
package com.torvibex.app.ext.report;

import com.torvibex.app.ext.report.model.Report;
import com.torvibex.app.ext.report.publics.I_ReportClient;
import com.torvibex.app.framework.AbstractExtension;
import com.torvibex.app.framework.AppExtension;
import com.torvibex.app.framework.Application;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.network.I_Service;
import com.torvibex.tool.setting.Settings;

import java.io.File;
import java.util.Properties;

/**
 * class to implement function of report
 */
public final class ReportClient extends AbstractExtension implements I_ReportClient, AppExtension {
    private Application application;
    private DataKey dataKey;

    /**
     * create extension: keeps the application and data key and registers the language properties
     */
    public final void createExtension(Application application, I_Service service, String extensionName, String extensionDirectory, int userLevel, DataKey dataKey, Properties properties) throws Exception {
        this.application=application;
        this.dataKey=dataKey;
        Settings.addLanguage(properties);
    }

    public final void openExtension() throws Exception {
    }

    public final void closeExtension() throws Exception {
    }

    public final void activateWizard(String s) {

    }

    public final String getExtensionName() {
        return "ext_report";
    }

    public final void saveToWorkspace(String s, DataKey dataKey) {

    }

    public final void loadFromWorkspace(String s, DataKey dataKey) {

    }

    public final Object getComponent(String s) {
        return null;
    }

    @Override
    public final void exportTemp(Report report, String type) {
        // A null report or a null type returns before any path is built.
        if (report==null)return;
        File tempDir=null;
        if (type==null)return;
        // For type "pdf" at time 1000 this gives the TEMPDIR mapping followed by
        // \orbit_1000_pdf\tempExport.pdf. The millisecond time in the folder name varies the path
        // between calls, and the parts are joined with backslashes.
        tempDir = new File(
                String.format("%s\\%s_%d_%s\\tempExport.%s",
                Settings.replaceMetaMappings("<TEMPDIR>"),
                "orbit", System.currentTimeMillis(), type, type));

        // The match ignores case, so both "HTML" and "html" reach the html branch.
        switch (type.toLowerCase()){
            case "html":
                break;

        }

    }
}
