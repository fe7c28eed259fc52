/*
 * Shared helpers for the catalog components: constants for date formatting, drawing and
 * transparency, factories that wrap the toolkit's labels and text areas at an 11-point font, and
 * lookups that turn logging data into a metadata status. getMetaDataStatus walks a log object's
 * entries in a fixed priority order and returns the key of the first state that applies. getStatus
 * passes a status id to MetaDataStatussen for its display text.
 */
package com.torvibex.app.ext.catalog.component;

import com.torvibex.app.ext.consolidation.consolidation.ConsolidationCheck;
import com.torvibex.app.ext.mapping.logging.AddLogObject;
import com.torvibex.app.ext.mapping.logging.ConsolidatedLogObject;
import com.torvibex.app.ext.mapping.logging.DeliveryLogObject;
import com.torvibex.app.ext.mapping.logging.ExportLogObject;
import com.torvibex.app.ext.mapping.logging.ImportLogObject;
import com.torvibex.app.ext.mapping.logging.InProcessLogObject;
import com.torvibex.app.ext.mapping.logging.LogObject;
import com.torvibex.app.ext.mapping.logging.ProcessedLogObject;
import com.torvibex.app.ext.mapping.metadata.MetaDataStatussen;
import com.torvibex.app.ext.mapping.util.StatusUtil;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.text.SimpleDateFormat;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTextArea;

public final class CatalogUtil {

    /**
     * One shared formatter gives a four-digit year, two-digit month and two-digit day joined by
     * hyphens; SimpleDateFormat keeps mutable state, so callers on several threads must coordinate
     * access to it.
     */
    public final static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    public final static double FACTOR_LINE_WIDTH_TRAJECTORY = 6d;
    public final static String NOT_AVAILABLE = " - ";
    public final static Color DEFAULT_COLOR = Color.MAGENTA;
    public final static double TRANSPARENCY_OBJECTS = 0.5d;
    public final static double TRANSPARENCY_LABELS = 0.8d;
    public final static double TRANSPARENCY_RECTANGLES = 1.0d;


    public static ImageIcon getImage(String name) {
        Image image = Resources.getImage(name);
        return new ImageIcon(image);
    }

    public static JLabel createLabel(String txt) {
        JLabel label = OrbitComponents.createLabel(txt);
        Font font = label.getFont();
        // The float overload of deriveFont changes only the size; an int argument would change the
        // style instead.
        font = font.deriveFont(11f);
        label.setFont(font);
        return label;
    }

    public static JTextArea createTextArea() {
        JTextArea textArea = OrbitComponents.createTextArea();
        Font font = textArea.getFont();
        font = font.deriveFont(11f);
        textArea.setFont(font);
        return textArea;
    }

    /**
     * Returns a status key, not display text; the first matching state wins, so this order decides
     * which status is reported for a log object that carries several kinds of entries.
     */
    public static String getMetaDataStatus(LogObject logObject, ConsolidationCheck consolidationCheck) {
        // all status of metadata are based on the logging information...
        ProcessedLogObject[] processedAddLogObjects = StatusUtil.getProcessedLogObjects(logObject);
        InProcessLogObject[] inProcessLogObjects = StatusUtil.getInProcessLogObjects(logObject);
        // A consolidation check that allows consolidation overrides every log entry, and the
        // result is then only in process or to be consolidated; a null check skips this branch.
        if (consolidationCheck != null && consolidationCheck.canBeConsolidated()) {
            boolean inProcess = StatusUtil.inProcess(processedAddLogObjects, inProcessLogObjects);
            if (inProcess) {
                return "metadata_status_in_process";
            }
            return "metadata_status_to_be_consolidated";
        } else if (processedAddLogObjects != null && processedAddLogObjects.length > 0) {
            return "metadata_status_processed";
        } else {
            ConsolidatedLogObject[] consolidatedLogObjects = StatusUtil.getConsolidatedLogObjects(logObject);
            // Only null is tested here, so any returned array, even an empty one, yields the
            // consolidated status.
            if (consolidatedLogObjects != null) {
                return "metadata_status_consolidated";
            }
            ExportLogObject[] exportLogObjects = StatusUtil.getExportLogObjects(logObject);
            boolean exported = StatusUtil.isExported(exportLogObjects);
            if (exported) {
                return "metadata_status_exported";
            }
            DeliveryLogObject deliveryLogObject = StatusUtil.getDeliveryLogObject(logObject);
            if (deliveryLogObject != null) {
                return "metadata_status_delivered";
            }
            AddLogObject addLogObject = StatusUtil.getAddLogObject(logObject);
            if (addLogObject != null) {
                return "metadata_status_added";
            }
            ImportLogObject importLogObject = StatusUtil.getImportLogObject(logObject);
            if (importLogObject != null) {
                return "metadata_status_imported";
            }
        }
        // Reached when no consolidation applies and the log object has none of the checked
        // entries.
        return null;
    }

    /**
     * Get the status text from MetaDataStatussen; null for a null status id
     *
     * @param status the status id
     * @return status text
     */
    public static String getStatus(String status) {
        if (status == null) {
            return null;
        } else {
            return MetaDataStatussen.getStatus(status);
        }
    }

}
