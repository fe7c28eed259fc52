/*
 * Holds the content of one report while listeners fill it in, and turns it into the structures
 * PDFControl draws. Plain fields are set one by one. getReportParameters and getResourceParameters
 * build a fresh DataKey tree on each call, with one child per label and an empty value when a
 * field is unset. Info and sub-info children accumulate as setInfoParameter and
 * setSubInfoParameter are called. Optional parts (info, sub-info, overview image, details) stay
 * null until set, and PDFControl uses that to decide whether to draw them.
 */
package com.torvibex.core.report.model;

import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import java.awt.image.BufferedImage;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JPanel;

/**
 * ReportComponent contains all elements of a report.
 */
public final class ReportComponent {
    /**
     * Fixed at construction; no setter exists.
     */
    private String reportType;
    
    /**
     * Null until set; without it ReportManager writes no file.
     */
    private String reportLocation;
    
    private String author;
    private String title;
    private String creator;
    private String subject;
        
    private String reportName;
    
    private String application;
    private String module;
    /**
     * Stored as a Date and formatted only when getReportParameters runs.
     */
    private Date date;
    private String user;
    
    private String resourceName;
    private String resourceType;
    private String resourceCRS;
    
    private String infoName;
    private DataKey infoParameters;
    
    private String subInfoName;
    private DataKey subInfoParameters;
    
    /**
     * Created lazily by the first setPanel call.
     */
    private ArrayList<JPanel> panels;
    
    /**
     * Null means PDFControl draws no overview section.
     */
    private BufferedImage overviewImage;
    /**
     * Row 0 holds the column labels and each later row one record, as print reads it.
     */
    private String[][] details;

    public ReportComponent(String reportType) {
        this.reportType = reportType;
    }
    
    /**
     * Throws NullPointerException when the component was built with a null type; a null argument
     * just gives false.
     */
    public final boolean isReportType(String reportType) {
        return this.reportType.equals(reportType);
    }
    
    public final String getReportLocation() {
        return this.reportLocation;
    }
    
    public final void setReportLocation(String reportLocation) {
        this.reportLocation = reportLocation;
    }

    public final String getAuthor() {
        // Never returns null: an unset author reads as an empty string, and the other text getters
        // below follow the same rule.
        if (this.author == null) {
            return "";
        }
        
        return this.author;
    }

    public final void setAuthor(String author) {
        this.author = author;
    }

    public final String getTitle() {
        if (this.title == null) {
            return "";
        }
        
        return this.title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getCreator() {
        if (this.creator == null) {
            return "";
        }
        
        return this.creator;
    }

    public final void setCreator(String creator) {
        this.creator = creator;
    }

    public final String getSubject() {
        if (this.subject == null) {
            return "";
        }
        
        return this.subject;
    }

    public final void setSubject(String subject) {
        this.subject = subject;
    }

    public final String getReportName() {
        if (this.reportName == null) {
            return "";
        }
        
        return this.reportName;
    }
    
    public final void setReportName(String reportName) {
        this.reportName = reportName;
    }
    
    public final void setReportApplication(String application) {
       this.application = application;
    }
    
    public final void setReportModule(String module) {
       this.module = module;
    }
    
    public final void setReportDate(Date date) {
       this.date = date;
    }
    
    public final void setReportUser(String user) {
       this.user = user;
    }
    
    public final DataKey getReportParameters() {
        // A new tree is built on each call, so later setter calls show up the next time it is
        // read.
        DataKey report = new DataKey("report", "");
        
        // Each label is added even when its value is missing, so the drawn list always has four
        // rows in this order: application, module, date, user.
        if (this.application == null) {
            report.addChild(new DataKey(Settings.getLanguage("core_report.label.application", "Application"), ""));
        } else {
            report.addChild(new DataKey(Settings.getLanguage("core_report.label.application", "Application"), this.application));
        }
        
        if (this.module == null) {
            report.addChild(new DataKey(Settings.getLanguage("core_report.label.module", "Module"), ""));
        } else {
            report.addChild(new DataKey(Settings.getLanguage("core_report.label.module", "Module"), this.module));
        }
        
        if (this.date == null) {
            report.addChild(new DataKey(Settings.getLanguage("core_report.label.date", "Date"), ""));
        } else {
            // The day is padded to two digits, the month name is spelled out in the default
            // locale, and the year has four digits: the fifth of March gives 05-March- followed by
            // the year.
            DateFormat df = new SimpleDateFormat("dd-MMMM-yyyy");
            
            report.addChild(new DataKey(Settings.getLanguage("core_report.label.date", "Date"), df.format(this.date)));
        }
        
        if (this.user == null) {
            report.addChild(new DataKey(Settings.getLanguage("core_report.label.user", "User"), ""));
        } else {
            report.addChild(new DataKey(Settings.getLanguage("core_report.label.user", "User"), this.user));
        }
        
        return report;
    }
    
    public final void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }
    
    public final void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }
    
    public final void setResourceCRS(String resourceCRS) {
        this.resourceCRS = resourceCRS;
    }
     
    public final DataKey getResourceParameters() {
        // Same rule as the report list: always three rows, name, type and CRS, with empty values
        // for unset fields.
        DataKey resource = new DataKey("resource", "");
        
        if (this.resourceName == null) {
            resource.addChild(new DataKey(Settings.getLanguage("core_report.label.name", "Name"), ""));
        } else {
            resource.addChild(new DataKey(Settings.getLanguage("core_report.label.name", "Name"), this.resourceName));
        }
        
        if (this.resourceType == null) {
            resource.addChild(new DataKey(Settings.getLanguage("core_report.label.type", "Type"), ""));
        } else {
            resource.addChild(new DataKey(Settings.getLanguage("core_report.label.type", "Type"), this.resourceType));
        }
        
        if (this.resourceCRS == null) {
            resource.addChild(new DataKey(Settings.getLanguage("core_report.label.crs", "CRS"), ""));
        } else {
            resource.addChild(new DataKey(Settings.getLanguage("core_report.label.crs", "CRS"), this.resourceCRS));
        }
        
        return resource;
    }
    
    public final String getInfoName() {
        if (this.infoName == null) {
            return "";
        }
        
        return this.infoName;
    }
    
    public final void setInfoName(String infoName) {
        this.infoName = infoName;
    }
    
    /**
     * Null until the first setInfoParameter call; PDFControl skips the info block in that case.
     */
    public final DataKey getInfoParameters() {
        return this.infoParameters;
    }
    
    /**
     * The tree is created on the first call and each call adds one child, so calling this at least
     * once makes the info block appear in the PDF.
     */
    public final void setInfoParameter(String name, String information) {
        if (this.infoParameters == null) {
            this.infoParameters = new DataKey("info", "");
        }
                
        this.infoParameters.addChild(new DataKey(name, information));
    }
    
    public final String getSubInfoName() {
        if (this.subInfoName == null) {
            return "";
        }
        
        return this.subInfoName;
    }
    
    public final void setSubInfoName(String subInfoName) {
        this.subInfoName = subInfoName;
    }
    
    public final DataKey getSubInfoParameters() {
        return this.subInfoParameters;
    }
    
    /**
     * Works like setInfoParameter, with its own tree that is drawn after the info block.
     */
    public final void setSubInfoParameter(String name, String information) {
        if (this.subInfoParameters == null) {
            this.subInfoParameters = new DataKey("sub_info", "");
        }
        
        this.subInfoParameters.addChild(new DataKey(name, information));
    }
    
    /**
     * Inserts rather than replaces, shifting later panels: setPanel(0, a) then setPanel(0, b)
     * leaves b at 0 and a at 1. The index must lie between 0 and the current size, or
     * IndexOutOfBoundsException is thrown.
     */
    public final void setPanel(int index, JPanel panel) {
        if (this.panels == null) {
            this.panels = new ArrayList<JPanel>();
        }
        
        this.panels.add(index, panel);
    }
    
    /**
     * Throws NullPointerException if no panel was ever set, since only setPanel creates the list.
     */
    public final JPanel getPanel(int index) {
        return this.panels.get(index);
    }
    
    public final BufferedImage getOverviewImage() {
        return this.overviewImage;
    }
    
    public final void setOverviewImage(BufferedImage overviewImage) {
        this.overviewImage = overviewImage;
    }
    
    /**
     * Returns the stored array itself, so changes a caller makes through it show in the report.
     */
    public final String[][] getDetails() {
        return this.details;
    }
    
    public final void setDetails(String[][] details) {
        this.details = details;
    }

    /**
     * Logs the raw fields, so unset ones appear as null here, unlike the empty strings the getters
     * return.
     */
    public final void print() {
        Message.print("ReportComponent", "- PRINT REPORT -");
        
        Message.print("ReportComponent", "Report type : " + this.reportType);
        Message.print("ReportComponent", "Report location : " + this.reportLocation);
        Message.print("ReportComponent", "Author : " + this.author);
        Message.print("ReportComponent", "Title : " + this.title);
        Message.print("ReportComponent", "Creator : " + this.creator);
        Message.print("ReportComponent", "Subject : " + this.subject);
        
        Message.print("ReportComponent", "Report name : " + this.reportName);
        Message.print("ReportComponent", "Report application : " + this.application);
        Message.print("ReportComponent", "Report module : " + this.module);
        Message.print("ReportComponent", "Report date : " + this.date);
        Message.print("ReportComponent", "Report user : " + this.user);
        
        Message.print("ReportComponent", "Resource name : " + this.resourceName);
        Message.print("ReportComponent", "Resource type : " + this.resourceType);
        Message.print("ReportComponent", "Resource CRS : " + this.resourceCRS);
                
        Message.print("ReportComponent", "Info name : " + this.infoName);

        if (this.infoParameters != null) {
            Message.print("ReportComponent", "Info : " + this.infoParameters.getChildCount());

            for (int i = 0; i < this.infoParameters.getChildCount(); i++) {
                DataKey di = infoParameters.getChildAt(i);
                Message.print("ReportComponent", (i + 1) + ") " + di.getName() + " = " + di.getValue());
            }
        }
        
        Message.print("ReportComponent", "Sub-info name : " + this.subInfoName);
        
        if (this.subInfoParameters != null) {
            Message.print("ReportComponent", "Sub-info : " + this.subInfoParameters.getChildCount());

            for (int i = 0; i < this.subInfoParameters.getChildCount(); i++) {
                DataKey ds = subInfoParameters.getChildAt(i);
                Message.print("ReportComponent", (i + 1) + ") " + ds.getName() + " = " + ds.getValue());
            }        
        }
        
        if (this.overviewImage != null) {
            Message.print("ReportComponent", "We have overview image to show");
        }
        
        if (this.details != null) {
            // Reads row 0 as the labels, so details must have at least one row, and no data row
            // may have more columns than the label row, or indexing fails.
            String[] labels = this.details[0];

            Message.print("ReportComponent", "Details : " + labels.length);

            // Starts at 1 to skip the label row; each cell is logged with its column number, which
            // restarts at 1 for every row.
            for (int i = 1; i < this.details.length; i++) {                  
                String[] columns = this.details[i];
                
                for (int j = 0; j < columns.length; j++) {
                    String cdata = columns[j];
                    Message.print("ReportComponent", (j + 1) + ") " + labels[j] + " = " + cdata);
                }
            }        
        }
        
    }
    
}
