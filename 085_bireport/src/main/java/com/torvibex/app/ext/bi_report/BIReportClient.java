package com.torvibex.app.ext.bi_report;

import com.torvibex.app.framework.AbstractExtension;

/**
 * The client extension of the BI report module, as other extensions find it among the extensions
 * of the application (Application.findExtension(BIReportClient.class)).
 */
public abstract class BIReportClient extends AbstractExtension {
}
