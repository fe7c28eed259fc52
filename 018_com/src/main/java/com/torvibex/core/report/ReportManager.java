/*
 * Builds a report on demand: each button created here carries a report type as its action command.
 * Clicking it creates a ReportComponent, lets every registered listener fill it in, then hands it
 * to PDFControl to write and optionally open the PDF. All buttons of one manager share one
 * listener list, so each click notifies every listener registered so far.
 */
package com.torvibex.core.report;

import com.torvibex.core.report.control.PDFControl;
import com.torvibex.core.report.model.ReportComponent;
import com.torvibex.core.report.publics.IReportListener;
import com.torvibex.orbitx.uif.application.UIFWorkspaceElement;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;

/**
 * ReportManager provides a quick access to perform and give report. 
 */
public final class ReportManager implements ActionListener {
    public static final String REPORT_TYPE_PROFILE = "report_type_profile";
    public static final String REPORT_TYPE_VOLUME  = "report_type_volume";

        
    /**
     * Grows with each getReportButton call that passes the visibility check; nothing here removes
     * entries, and a listener added twice is notified twice.
     */
    private List<IReportListener> listeners = new ArrayList<IReportListener>();
               
    public ReportManager() {}
        
    public final void createReport(String type, String location, boolean open) {
        ReportComponent rc = new ReportComponent(type);

        if (location != null) {
            rc.setReportLocation(location);
        }
        
        // Iterates over an array copy, so a listener that registers another listener during the
        // callback does not break the loop.
        for (IReportListener listener : listeners.toArray(new IReportListener[]{})) {
            listener.createReport(listener, rc);
        }
        
        // A button click passes a null location, so a listener must set one; otherwise no file is
        // written and only the error below is logged.
        if (rc.getReportLocation() != null) {
            CursorManager.setBusyCursor();
                        
            try {
                PDFControl.createReport(rc, new File(Settings.replaceMetaMappings("<SYSTEMPATH>/symbols/report/logo.png")), open);
            } catch (IllegalAccessError err) {
                Message.printError("ReportManager", err, "Error while create report (illegal access).");
            } catch (NoClassDefFoundError err) {
                Message.printError("ReportManager", err, "Error while create report (no class found).");
            }
            
            CursorManager.clearBusyCursor();
        } else {
            Message.printError("ReportManager", "No report location available!");
        }
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        this.createReport(e.getActionCommand(), null, true);       
    }
    
    /**
     * Returns null, without registering the listener, when the workspace element is not visible,
     * so callers must check the result before placing it.
     */
    public final JButton getReportButton(String reportType, IReportListener listener) {
        if (UIFWorkspaceElement.isVisible2("torvibex_report_manager")) {
            this.listeners.add(listener);    
            
            JButton reportButton = OrbitComponents.createButton(Settings.getLanguage("core_report.button.report", "Report"));
            
            reportButton.setActionCommand(reportType);
            reportButton.addActionListener(this);
            
            return reportButton;
        }
        
        return null;
    }
}
