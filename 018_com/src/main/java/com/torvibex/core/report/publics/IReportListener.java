package com.torvibex.core.report.publics;

import com.torvibex.core.report.model.ReportComponent;

/**
 *
 * The ReportListener interface is implements by the available PDF report plugin.
 *
 * @see com.torvibex.core.report.model.ReportComponent
 */
public interface IReportListener {
    /**
     * This method creates the report.
     * @param listener listener
     * @param report report component
     */
    public void createReport(IReportListener listener, ReportComponent report);
}
