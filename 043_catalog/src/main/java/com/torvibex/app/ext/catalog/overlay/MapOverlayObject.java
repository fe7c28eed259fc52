/*
 * Holds one numbered project declaration shown over the map canvas, plus optional resource,
 * mapping-run and mapping-run-group data that callers set independently. Most getters delegate to
 * whichever of those three is set, checking them in an order that differs per method, and fall
 * back to null, false, empty text or a caller default when none applies. The run data's state
 * string and its consolidation, processing and export logs decide which localized inspector label
 * and which list of run folder names and dates are produced. A cached pixel rectangle, set from a
 * path and cleared on demand, lets the label overlay test whether the pointer lies over this
 * object.
 */
package com.torvibex.app.ext.catalog.overlay;

import com.torvibex.app.ext.catalog.mapping.model.MappingRunData;
import com.torvibex.app.ext.catalog.mapping.model.MappingRunGroupData;
import com.torvibex.app.ext.catalog.mapping.server.ContentMappingRunObject;
import com.torvibex.app.ext.catalog.resources.model.ResourceData;
import com.torvibex.app.ext.mapping.logging.AccessLog;
import com.torvibex.app.ext.mapping.logging.ConsolidatedLogObject;
import com.torvibex.app.ext.mapping.logging.ExportLogObject;
import com.torvibex.app.ext.mapping.logging.ImportLogObject;
import com.torvibex.app.ext.mapping.logging.LogObject;
import com.torvibex.app.ext.mapping.logging.ProcessedLogObject;
import com.torvibex.app.ext.publisher.declaration.ProjectDeclaration;
import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbit.core.object.spatial.CRSSpatialObject;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.tool.setting.Settings;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.io.File;
import java.util.ArrayList;

/**
 * An object that overlays the map canvas.
 */
public final class MapOverlayObject {

    // Declaration.
    private int number;
    /**
     * Source of the name and project file; getName, getProjectFile and the methods built on them
     * call it without a null check, so it must be non-null for those calls.
     */
    private ProjectDeclaration projectDeclaration;
    // Choices.
    private MappingRunData mappingRunData;
    /**
     * The three choice fields are independent: setting one never clears another, so more than one
     * can be set at once and each getter settles the overlap by its own checking order.
     */
    private MappingRunGroupData mappingRunGroupData;
    private ResourceData resourceData;
    // The cached pixel area.
    private Rectangle pixelOverlay;

    /**
     * Create a new overlay object.
     * @param number The overlay object number.
     * @param projectDeclaration The project declaration.
     */
    public MapOverlayObject(int number, ProjectDeclaration projectDeclaration) {
        // Starts with no choice and no cached area, so the three is-methods, isAvailable and
        // insideArea all return false until the setters run.
        this.number = number;
        this.projectDeclaration = projectDeclaration;
        this.mappingRunData = null;
        this.mappingRunGroupData = null;
        this.resourceData = null;
        this.pixelOverlay = null;
    }

    /**
     * Once a resource is set, getCatalogType and getListContentRunObject return null even if run
     * or group data is also set.
     */
    public final void setResourceData(ResourceData resourceData) {
        this.resourceData = resourceData;
    }

    public final ResourceData getResourceData() {
        return resourceData;
    }
    
    public final boolean isResource() {
		return resourceData != null;
    }

    public final void setMappingRunData(MappingRunData mappingRunData) {
        this.mappingRunData = mappingRunData;
    }

    public final MappingRunData getMappingRunData() {
        return mappingRunData;
    }

    public final boolean isMappingRun() {
        return mappingRunData != null;
    }

    public final void setMappingRunGroupData(MappingRunGroupData mappingRunGroupData) {
        this.mappingRunGroupData = mappingRunGroupData;
    }

    public final MappingRunGroupData getMappingRunGroupData() {
        return mappingRunGroupData;
    }
    
    public final boolean isMappingRunGroup() {
        return mappingRunGroupData != null;
    }

    public final int getNumber() {
        return number;
    }

    public final ProjectDeclaration getProjectDeclaration() {
        return projectDeclaration;
    }

    /**
     * Checked in the order resource, run, group; a resource yields null just as having no data
     * does.
     */
    public final String getCatalogType() {
        if (resourceData != null) {
            return null;
        } else if (mappingRunData != null) {
            return mappingRunData.getCatalogType();
        } else if (mappingRunGroupData != null) {
            return mappingRunGroupData.getCatalogType();
        } else {
            return null;
        }
    }
    
    /**
     * Same order as getCatalogType; defaultValue is returned only when none of the three is set.
     */
    public final Color getColor(Color defaultValue) {
        if (resourceData != null) {
            return resourceData.getColor();
        } else if (mappingRunData != null) {
            return mappingRunData.getColor();
        } else if (mappingRunGroupData != null) {
            return mappingRunGroupData.getColor();
        } else {
            return defaultValue;
        }
    }
    
    /**
     * Looks only at run data; group data is ignored here.
     */
    public final ContentMappingRunObject getContentMappingRunObject() {
        if (mappingRunData == null) {
            return null;
        } else {
            return mappingRunData.getContentObject();
        }
    }
    
    /**
     * Resource data is never consulted; run data wins over group data.
     */
    public final boolean isArchive() {
        if (mappingRunData != null) {
            return mappingRunData.isArchive();
        } else if (mappingRunGroupData != null) {
            return mappingRunGroupData.isArchive();
        } else {
            return false;
        }
    }
    
    /**
     * Order here is run, group, then resource, unlike getColor; with nothing set the object counts
     * as unavailable.
     */
    public final boolean isAvailable() {
        if (mappingRunData != null) {
            return mappingRunData.isAvailable();
        } else if (mappingRunGroupData != null) {
            return mappingRunGroupData.isAvailable();
        } else if (resourceData != null) {
            return resourceData.isAvailable();
        } else {
            return false;
        }
    }
    
    /**
     * Maps the run state to a localized label: "red" and "orange" share the consolidate-yes key,
     * "grey" gives already-consolidated, "green" gives consolidated-from only when consolidation
     * logs exist and otherwise no-consolidation, as does any other state. The state is compared
     * with equals, so getState must not return null. Without run data the label is empty.
     */
    public final String getConsolidateLabel() {
        String result;
        if (mappingRunData != null) {
            String type = mappingRunData.getState();
            if (type.equals("red")) {
                result = Settings.getLanguage("catalog.panel.inspector.consolidate.yes", "we can consolidate this run");
                return result;
            } else if (type.equals("orange")) {
                result = Settings.getLanguage("catalog.panel.inspector.consolidate.yes", "we can consolidate this run");
                return result;
            } else if (type.equals("grey")) {
                result = Settings.getLanguage("catalog.panel.inspector.consolidate.already", "this run is already consolidated to");
                return result;
            } else if (type.equals("green")) {
                ConsolidatedLogObject[] consoData = mappingRunData.getConsolidatedLogObjects();
                if (consoData != null) {
                    result = Settings.getLanguage("catalog.panel.inspector.consolidate.from", "this run was consolidated from");
                    return result;
                } else {
                    result = Settings.getLanguage("catalog.panel.inspector.consolidate.no", "no consolidation");
                    return result;
                }
            } else {
                result = Settings.getLanguage("catalog.panel.inspector.consolidate.no", "no consolidation");
                return result;
            }
        } else {
            return "";
        }
    }
    
    /**
     * Returns true as soon as one entry has a run-from value that is not blank after trimming; an
     * empty array, or entries whose values are all null or whitespace, give false.
     */
    private static boolean hasRunFrom(ExportLogObject[] logsList) {
        for (int i=0; i<logsList.length; i++) {
            ExportLogObject expData = logsList[i];
            String runFrom = expData.getRunFrom();
            if (runFrom != null) {
                if (runFrom.trim().length() != 0) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Three outcomes: no export logs gives no-export, logs with any non-blank run-from give
     * exported-from, and otherwise exported-to; an empty but non-null log array therefore lands on
     * exported-to.
     */
    public final String getExportLabel() {
        String result;
        if (mappingRunData != null) {
            ExportLogObject[] expData = mappingRunData.getExportLogObjects();
            if (expData != null) {
                boolean hasFrom = hasRunFrom(expData);
                if (hasFrom) {
                    result = Settings.getLanguage("catalog.panel.inspector.export.from", "this run was exported from");
                } else {
                    result = Settings.getLanguage("catalog.panel.inspector.export.to", "this run is already exported to");
                }
            } else {
                result = Settings.getLanguage("catalog.panel.inspector.export.no", "no export");
            }
            return result;
        } else {
            return "";
        }
    }
    
    /**
     * Boolean twin of getConsolidateLabel: true exactly where that label would be the yes, already
     * or from text.
     */
    public final boolean isConsolidate() {
        if (mappingRunData != null) {
            String type = mappingRunData.getState();
            if (type.equals("red")) {
                return true;
            } else if (type.equals("orange")) {
                return true;
            } else if (type.equals("grey")) {
                return true;
            } else if (type.equals("green")) {
                ConsolidatedLogObject[] consoData = mappingRunData.getConsolidatedLogObjects();
                if (consoData != null) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
    
    /**
     * True whenever the run has a non-null export log array, even an empty one.
     */
    public final boolean isExport() {
        if (mappingRunData != null) {
            ExportLogObject[] expData = mappingRunData.getExportLogObjects();
            if (expData != null) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
    
    /**
     * For "grey" the processed logs are listed and for "green" the consolidation logs, each as the
     * run path's parent folder name followed by its formatted date on an indented line; every
     * other state, a missing log array or no run data gives empty text.
     */
    public final String getConsolidateTexts() {
        if (mappingRunData != null) {
            String type = mappingRunData.getState();
            if (type.equals("grey")) {
                ProcessedLogObject[] processedData = mappingRunData.getProcessedLogObjects();
                if (processedData == null) {
                    return "";
                }
                String result = "";
                for (int i=0; i<processedData.length; i++) {
                    ProcessedLogObject proData = processedData[i];
                    String runPath = proData.getRun();
                    File dataFile = new File(runPath);
                    File dataFileParent = dataFile.getParentFile();
                    // The entry's label is the parent directory of the run path, so
                    // "/data/runA/run.xml" shows as "runA".
                    String name = dataFileParent.getName();
                    
                    if (result.length() == 0) {
                        result = "- "+name+"\n   "+AccessLog.getDateTime(proData.getInfo());
                    } else {
                        // Later entries are appended after a newline, giving for two runs "-
                        // runA\n   date1\n- runB \n   date2".
                        result = result+"\n- "+name+" \n   "+AccessLog.getDateTime(proData.getInfo());
                    }
                }
                return result;
            } else if (type.equals("green")) {
                ConsolidatedLogObject[] consoData = mappingRunData.getConsolidatedLogObjects();
                if (consoData != null) {
                    String result = "";
                    for (int i=0; i<consoData.length; i++) {
                        ConsolidatedLogObject conData = consoData[i];
                        String runPath = conData.getRun();
                        File dataFile = new File(runPath);
                        File dataFileParent = dataFile.getParentFile();
                        String name = dataFileParent.getName();
                        
                        if (result.length() == 0) {
                            result = "- "+name+"\n   "+AccessLog.getDateTime(conData.getInfo());
                        } else {
                            result = result+"\n- "+name+" \n   "+AccessLog.getDateTime(conData.getInfo());
                        }
                    }
                    return result;
                } else {
                    return "";
                }
            } else {
                return "";
            }
        } else {
            return "";
        }
    }
    
    /**
     * If no export entry has a run-from, every entry with a non-blank run-to is listed as folder
     * name plus date; otherwise the run is an export target and only its source is shown.
     */
    public final String getExportTexts() {
        if (mappingRunData != null) {
            ExportLogObject[] expData = mappingRunData.getExportLogObjects();
            if (expData != null) {
                boolean hasFrom = hasRunFrom(expData);
                if (!hasFrom) {
                    String result = "";
                    for (int i=0; i<expData.length; i++) {
                        ExportLogObject expLog = expData[i];
                        String runPath = expLog.getRunTo();
                        if (runPath != null) {
                            if (runPath.trim().length() == 0) {
                                continue;
                            }
                            File dataFile = new File(runPath);
                            File dataFileParent = dataFile.getParentFile();
                            String name = dataFileParent.getName();
                            
                            String currTxt = "- "+name+"\n  "+AccessLog.getDateTime(expLog.getInfo());
                            if (result.length() == 0) {
                                result = currTxt;
                            } else {
                                result = result+"\n"+currTxt;
                            }
                        }
                    }
                    return result;
                } else {
                    // Returns on the first entry whose run-from is non-blank, so at most one
                    // source is reported; blank and null values are skipped.
                    for (int i=0; i<expData.length; i++) {
                        ExportLogObject expLog = expData[i];
                        String runPath = expLog.getRunFrom();
                        if (runPath != null) {
                            if (runPath.trim().length() == 0) {
                                continue;
                            }
                            File dataFile = new File(runPath);
                            File dataFileParent = dataFile.getParentFile();
                            String name = dataFileParent.getName();
                            
                            String result = "- "+name+"\n  "+AccessLog.getDateTime(expLog.getInfo());
                            return result;
                        }
                    }
                    
                    return "";
                }
            } else {
                return "";
            }
        } else {
            return "";
        }
    }
    
    public final String getName() {
        return projectDeclaration.getName();
    }
    
    public final String getProjectFile() {
        return projectDeclaration.getProjectFile();
    }

    /**
     * Wraps the declared project path in a File without touching the file system.
     */
    public final File getProjectFile2() {
        String projectFile = getProjectFile();
        File file2 = new File(projectFile);
        return file2;
    }

    /**
     * Uses File.getParent, so a bare file name with no directory part yields null.
     */
    public final String getParentName() {
        File file2 = getProjectFile2();
        return file2.getParent();
    }
    
    public final void clearPixelOverlay() {
        pixelOverlay = null;
    }
    
    /**
     * Caches the integer bounding rectangle of a copy of the path; insideArea tests against this
     * box, not the exact outline.
     */
    public final void setPixelOverlay(SPath newSPath) {
        pixelOverlay = newSPath.copy(true).getBounds();
    }
    
    /**
     * Without a cached rectangle, either never set or cleared, no point counts as inside.
     */
    public final boolean insideArea(Point2D.Double mousePoint) {
        if (pixelOverlay == null) {
            return false;
        }
        
        return pixelOverlay.contains(mousePoint.getX(), mousePoint.getY());
    }
    
    /**
     * Without run data the given data is returned unchanged, so callers get their input back as a
     * fallback.
     */
    public final String getMetaData(String type, String data) {
        if (mappingRunData != null) {
            return mappingRunData.getMetaData(type, data);
        } else {
            return data;
        }
    }

    public final CRSSpatialBounds getBoundsEnvelope() {
        if (mappingRunData != null) {
            return mappingRunData.getBoundsEnvelope();
        } else {
            return null;
        }
    }

    /**
     * Get the bounds of the resource.
     * @return The resource bounds, or null if this is not a resource.
     */
    public final CRSSpatialObject getBounds() {
        if (resourceData != null) {
            return resourceData.getBounds();
        } else {
            return null;
        }
    }

    public final CRSSpatialObject getAreaEnvelope() {
        if (mappingRunData != null) {
            return mappingRunData.getAreaEnvelope();
        } else {
            return null;
        }
    }
    
    /**
     * Status text and its color both come only from run data and are null otherwise.
     */
    public final String getStatus() {
        if (mappingRunData != null) {
            return mappingRunData.getStatus();
        } else {
            return null;
        }
    }
    
    public final Color getColorStatus() {
        if (mappingRunData != null) {
            return mappingRunData.getColorStatus();
        } else {
            return null;
        }
    }
    
    /**
     * True exactly when getImportLogObject finds an import log through the run data.
     */
    public final boolean isImport() {
        ImportLogObject impData = getImportLogObject();
        
        if (impData == null) {
            return false;
        }
        return true;
    }
    
    public final ImportLogObject getImportLogObject() {
        if (mappingRunData != null) {
            return mappingRunData.getImportLogObject();
        } else {
            return null;
        }
    }
    
    /**
     * Lists the group's run names one per line, so runs "A" and "B" give "- A\n- B"; no group or
     * no runs gives empty text.
     */
    public final String getLabelRuns() {
        if (mappingRunGroupData == null) {
            return "";
        }
        ContentMappingRunObject[] data = mappingRunGroupData.getContentMappingRunObjects();
        if ((data == null) || (data.length == 0)) {
            return "";
        }
        String result = "";
        for (int i=0; i<data.length; i++) {
            ContentMappingRunObject mappingRun = data[i];
            String name = mappingRun.getName();
            if (result.length() == 0) {
                result = "- "+name;
            } else {
                result = result+"\n- "+name;
            }
        }
        return result;
    }
    
    /**
     * A resource gives null; run data gives a one-element list with its content object; otherwise
     * the group's run objects are copied in their array order.
     */
    public final ArrayList<ContentMappingRunObject> getListContentRunObject() {
        if (resourceData != null) {
            return null;
        }
        ArrayList<ContentMappingRunObject> listData = new ArrayList<ContentMappingRunObject>();
        if (mappingRunData != null) {
            ContentMappingRunObject data = mappingRunData.getContentObject();
            listData.add(data);
        } else {
            ContentMappingRunObject[] data = mappingRunGroupData.getContentMappingRunObjects();
            for (int i=0; i<data.length; i++) {
                ContentMappingRunObject mappingRun = data[i];
                listData.add(mappingRun);
            }
        }
        
        return listData;
    }
    
    /**
     * Only run data carries a log object; every other case returns null.
     */
    public final LogObject getLogObject() {
        if (mappingRunData != null) {
            return mappingRunData.getLogObject();
        } else {
            return null;
        }
    }
}
