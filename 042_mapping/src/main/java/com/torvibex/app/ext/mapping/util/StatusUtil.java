/*
 * Reads the status of a mapping run from the entry lists of its LogObject and draws that status as
 * a coloured dot. The array getters turn a missing or empty list into null, so callers test only
 * for null; the single-entry getters pick the last delivery and add entries but the first import
 * entry. The array results feed isExported and inProcess. Dates of entries are read through
 * getDate, which turns an unreadable date into null instead of an exception.
 */
package com.torvibex.app.ext.mapping.util;

import com.torvibex.app.ext.mapping.logging.AccessLog;
import com.torvibex.app.ext.mapping.logging.AddLogObject;
import com.torvibex.app.ext.mapping.logging.ConsolidatedLogObject;
import com.torvibex.app.ext.mapping.logging.DeliveryLogObject;
import com.torvibex.app.ext.mapping.logging.ExportLogObject;
import com.torvibex.app.ext.mapping.logging.ImportLogObject;
import com.torvibex.app.ext.mapping.logging.InProcessLogObject;
import com.torvibex.app.ext.mapping.logging.InfoLogObject;
import com.torvibex.app.ext.mapping.logging.LogObject;
import com.torvibex.app.ext.mapping.logging.ProcessedLogObject;
import com.torvibex.app.ext.mapping.metadata.MetaDataStatussen;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * Reads the status of a mapping run from its access log (see MetaDataStatussen).
 */
public final class StatusUtil {

	private StatusUtil() {
	}

	// Null for a missing or empty array
	private static <T> T[] orNull(T[] objects) {
		// Returning null for a zero-length array lets callers such as isExported and inProcess
		// treat "no entries" and "no list" the same way.
		return (objects == null || objects.length == 0) ? null : objects;
	}

	// Last entry, or null
	private static <T> T last(T[] objects) {
		return (objects == null || objects.length == 0) ? null : objects[objects.length - 1];
	}

	public static ProcessedLogObject[] getProcessedLogObjects(LogObject logObject) {
		return logObject == null ? null : orNull(logObject.getProcessedLogList().getProcessedObjects());
	}

	public static InProcessLogObject[] getInProcessLogObjects(LogObject logObject) {
		return logObject == null ? null : orNull(logObject.getInProcessLogList().getInProcessObjects());
	}

	public static ConsolidatedLogObject[] getConsolidatedLogObjects(LogObject logObject) {
		return logObject == null ? null : orNull(logObject.getConsolidatedLogList().getConsolidatedObjects());
	}

	public static ExportLogObject[] getExportLogObjects(LogObject logObject) {
		return logObject == null ? null : orNull(logObject.getExportLogList().getExportObjects());
	}

	/**
	 * @return The last delivery of the run, or null.
	 */
	public static DeliveryLogObject getDeliveryLogObject(LogObject logObject) {
		// Delivery entries are appended over time, so the last one is taken as the current
		// delivery.
		return logObject == null ? null : last(logObject.getDeliveryLogList().getDeliveryObjects());
	}

	/**
	 * @return The last time the run was added, or null.
	 */
	public static AddLogObject getAddLogObject(LogObject logObject) {
		return logObject == null ? null : last(logObject.getAddLogList().getAddObjects());
	}

	/**
	 * @return The import of the run (the first entry, as AccessLog.getImportLogObject), or null.
	 */
	public static ImportLogObject getImportLogObject(LogObject logObject) {
		if (logObject == null) {
			return null;
		}
		ImportLogObject[] imports = logObject.getImportLogList().getImportObjects();
		// Unlike delivery and add, the first entry is taken here, matching
		// AccessLog.getImportLogObject.
		return (imports == null || imports.length == 0) ? null : imports[0];
	}

	/**
	 * @return True if a run was exported from this one.
	 */
	public static boolean isExported(ExportLogObject[] exportLogObjects) {
		if (exportLogObjects == null) {
			return false;
		}
		for (ExportLogObject export : exportLogObjects) {
			// An export entry with a null or empty target run does not count; one entry naming a
			// target is enough to return true.
			if (export.getRunTo() != null && export.getRunTo().length() > 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A run is in process when it was edited (in-process entries) after it was last consolidated
	 * to another run (processed entries).
	 */
	public static boolean inProcess(ProcessedLogObject[] processedLogObjects, InProcessLogObject[] inProcessLogObjects) {
		// With no edits the run cannot be in process, whatever the processed entries say.
		if (inProcessLogObjects == null || inProcessLogObjects.length == 0) {
			return false;
		}
		Date lastProcessed = null;
		if (processedLogObjects != null) {
			for (ProcessedLogObject processed : processedLogObjects) {
				Date date = getDate(processed.getInfo());
				// Keeps the latest readable date; processed entries without a readable date are
				// ignored, not treated as the newest.
				if (date != null && (lastProcessed == null || date.after(lastProcessed))) {
					lastProcessed = date;
				}
			}
		}
		// Edits exist but the run was never consolidated (or no processed date was readable), so
		// it counts as in process.
		if (lastProcessed == null) {
			return true;
		}
		for (InProcessLogObject edit : inProcessLogObjects) {
			Date date = getDate(edit.getInfo());
			// An edit whose date cannot be read counts as newer, so unknown dates keep the run in
			// process. Example: processed at 10:00 and 12:00 gives lastProcessed 12:00; an edit at
			// 11:00 does not count, one at 13:00 returns true.
			if (date == null || date.after(lastProcessed)) {
				return true;
			}
		}
		return false;
	}

	private static Date getDate(InfoLogObject info) {
		if (info == null) {
			return null;
		}
		// Any exception from AccessLog.getDate is logged as a warning with the raw date text and
		// yields null, so one bad entry does not abort inProcess.
		try {
			return AccessLog.getDate(info);
		} catch (Exception e) {
			Message.printWarning("StatusUtil", "Unreadable log date '" + AccessLog.getDateTime(info) + "'");
			return null;
		}
	}

	/**
	 * @param status Metadata status (MetaDataStatussen), or null.
	 * @return A label showing the colour of the status, with the status text as tooltip.
	 */
	public static JLabel getLabel(String status) {
		JLabel label = OrbitComponents.createLabel("");
		Color color = MetaDataStatussen.getColorStatus(status);
		// A status without a colour gives a label with no icon; the tooltip is still set when the
		// status is not null.
		if (color != null) {
			// The oval starts at pixel 1 with size 10, so its outline spans pixels 1 to 11 and
			// fits the 12 by 12 image with a transparent edge; antialiasing smooths the rim.
			BufferedImage image = new BufferedImage(12, 12, BufferedImage.TYPE_INT_ARGB);
			Graphics2D graphics = image.createGraphics();
			graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			graphics.setColor(color);
			graphics.fillOval(1, 1, 10, 10);
			graphics.setColor(color.darker());
			graphics.drawOval(1, 1, 10, 10);
			// The graphics context is disposed before the image is wrapped in the icon, after all
			// drawing is done.
			graphics.dispose();
			label.setIcon(new ImageIcon(image));
		}
		if (status != null) {
			label.setToolTipText(MetaDataStatussen.getStatus(status));
		}
		return label;
	}
}
