package com.torvibex.app.ext.report.publics;

import com.torvibex.app.ext.report.model.Report;

/**
 * Report functions offered to the other extensions.
 */
public interface I_ReportClient {

    /**
     * Export a report to a temporary file.
     *
     * @param report The report to export
     * @param type The export type (file extension), e.g. "html"
     */
    public void exportTemp(Report report, String type);

}
