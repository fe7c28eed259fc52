package com.torvibex.app.ext.report.model;

/**
 * A report, as exported by the report client.
 */
public class Report {
}
