/*
 * Writes a point cloud as OPC, LAS or E57, the format being taken from the target's extension. A
 * source set by path converts the whole cloud, while setPointCloudDataSet may add a box and a
 * selection file. Every plain setSource clears both, so they hold only until the next browse or
 * drop. process builds a provider from the source or the selection, wraps it in a box clip when a
 * box is set, writes it with the writer for the extension and always closes it. A writer code with
 * identifier 0 counts as success.
 */
package com.torvibex.app.torvibex.tool.pointcloud;

import com.torvibex.app.torvibex.tool.license_restrictions.DataLicenseTypeRestrictions;
import com.torvibex.app.torvibex.tool.util.BrowseManagePanel;
import com.torvibex.app.torvibex.tool.util.ToolSidePanel;
import com.torvibex.orbit.core.object.spatial.SpatialBox;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.pointcloud.format.e57.E57Writer;
import com.torvibex.orbitx.pointcloud.format.las.file.LASWriter;
import com.torvibex.orbitx.pointcloud.format.opc.OPCFile;
import com.torvibex.orbitx.pointcloud.model.PointCloudProvider;
import com.torvibex.orbitx.pointcloud.model.ReadRequest;
import com.torvibex.orbitx.pointcloud.util.BoxClipProvider;
import com.torvibex.orbitx.pointcloud.util.StandardProvider;
import com.torvibex.orbitx.uif.util.FileSelection;
import com.torvibex.orbitx.uif.util.project.ManageProjectUtils;
import com.torvibex.tool.Files;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.status.Code;
import com.torvibex.tool.ui.OrbitComponents;

import java.io.File;
import java.util.Properties;

import javax.swing.JComboBox;

/**
 * The point cloud tab of the Convert side bar: writes a point cloud as Orbit Point Cloud, LAS or
 * E57. A point cloud data set handed in with a box, or with a selection file, is converted within
 * that box or selection only.
 */
public class ConvertPointCloudSidePanel extends ToolSidePanel {

    /**
     * Readable formats, used for the browse filter and for accepting dropped files.
     */
    private static final String[] SOURCE_FORMATS = { "opc", "las", "laz", "e57", "xyz", "pts", "txt", "ply", "ovt", "pod" };
    /**
     * Writable formats; their order is the order of the combo box, so opc is the initial choice.
     */
    private static final String[] TARGET_FORMATS = { "opc", "las", "e57" };

    private BrowseManagePanel browsePanel;
    private JComboBox<String> formatComboBox;

    /** The box to convert, with the CRS of its coordinates; null for the whole point cloud. */
    private SpatialBox box;
    /**
     * Read with box only; it is null when the data set description could not give a CRS.
     */
    private String boxCrs;
    /** The selection file whose points are converted; null for the whole point cloud. */
    private String selectionFile;

    public ConvertPointCloudSidePanel(BrowseManagePanel browsePanel) {
        super(Settings.getLanguage("torvibex_tools.convertpointcloud.title", "Convert Point Cloud"));
        this.browsePanel = browsePanel;
        formatComboBox = OrbitComponents.createComboBox(TARGET_FORMATS);
        // Changing the format proposes a new target only once a source is set, and it replaces any
        // target typed by hand.
        formatComboBox.addActionListener(e -> {
            if (sourceField.getText().length() > 0) {
                targetField.setText(getTargetPath(sourceField.getText()));
            }
        });
        build(null, formatComboBox);
    }

    /**
     * Sets a point cloud data set as source; with a box or a selection file only the points in the
     * box or the selection are converted.
     *
     * @param dataSet the point cloud data set
     * @param boundingBox the box to convert, or null
     * @param filesSetName the selection file of the point cloud selection panel, or null
     */
    public void setPointCloudDataSet(I_DataSet dataSet, SpatialBox boundingBox, String filesSetName) {
        // Must come first: the overridden setSource clears box and selection file, so assigning
        // them afterwards is what keeps them.
        setSource(dataSet.getDataSetName());
        box = boundingBox;
        selectionFile = filesSetName;
        try {
            // Any exception from the description leaves boxCrs null, and that null is later passed
            // on to BoxClipProvider unchanged.
            boxCrs = dataSet.getDataSetDescription().getCRS();
        } catch (Exception e) {
            boxCrs = null;
        }
    }

    @Override
    public void setSource(String source) {
        // Cleared here so that a source chosen by browsing or dropping is always converted whole,
        // not with the box of an earlier data set.
        box = null;
        selectionFile = null;
        super.setSource(source);
    }

    @Override
    protected String browseSource(String current) {
        return DataLicenseTypeRestrictions.selectReadFile(title, getPanel(), current, SOURCE_FORMATS, SOURCE_FORMATS);
    }

    @Override
    protected String browseTarget(String current) {
        return FileSelection.selectWriteFile(title, getPanel(), current, TARGET_FORMATS);
    }

    @Override
    protected String getTargetPath(String source) {
        // The combo box holds only TARGET_FORMATS, so the extension is always one of opc, las or
        // e57.
        String format = (String) formatComboBox.getSelectedItem();
        // For scan.las with las chosen, the first branch appends _converted.las to the trimmed
        // path, which keeps the target from being the source itself; for scan.e57 with las chosen,
        // the extension is replaced.
        return Files.hasExtension(source, format) ? Files.trimExtension(source) + "_converted." + format
                : Files.replaceExtension(source, format);
    }

    @Override
    protected boolean accepts(File file) {
        // Uses exists rather than isFile, so a directory whose name ends in one of the source
        // extensions is accepted as well.
        return file.exists() && ManageProjectUtils.isFileWithExtension(SOURCE_FORMATS, file);
    }

    @Override
    protected void rejectedFile(File file) {
        browsePanel.tryToSetOtherTab(getPanel(), file);
    }

    @Override
    protected String process(ProgressMonitor monitor) throws Exception {
        String source = sourceField.getText();
        String target = targetField.getText();
        // The CRS written to LAS and OPC comes from the source and the current viewport, not from
        // boxCrs.
        String crs = BrowseManagePanel.getSourceCRS(source, browsePanel.getDesktop().getViewport());
        // With a selection file, the source is read through an OPC reader limited to that
        // selection; otherwise the format reader is chosen from the source path. Both request
        // geometry and attributes.
        PointCloudProvider provider = (selectionFile == null) ? StandardProvider.create(source, ReadRequest.getGeometryAndAttributes())
                : StandardProvider.create(OPCFile.createReader(source, selectionFile), true, ReadRequest.getGeometryAndAttributes());
        if (box != null) {
            // The clip wraps whichever provider was made, so a box and a selection together give
            // the selected points inside the box.
            provider = new BoxClipProvider(provider, boxCrs, box);
        }
        Code code;
        try {
            // The written format follows the target's extension, not the combo box, so a browsed
            // target decides; any extension other than las or e57 is written as OPC.
            String format = Files.getExtension(target).toLowerCase();
            if (format.equals("las")) {
                code = LASWriter.writeFile(target, crs, provider, new Properties(), monitor);
            } else if (format.equals("e57")) {
                // E57 gets the source file name instead of a CRS.
                code = E57Writer.writeFile(target, new File(source).getName(), provider, new Properties(), monitor);
            } else {
                code = OPCFile.writeFile(target, crs, provider, new Properties(), monitor);
            }
        } finally {
            // Closed in finally so the source is released even when a writer throws.
            provider.close();
        }
        // A null code or identifier 0 means success; any other code returns its description as the
        // failure text.
        return (code == null || code.getIdentifier() == 0) ? null : code.getDescription();
    }

    @Override
    protected void processed() {
        ManageProjectUtils.openTargetResultInDataSetList(browsePanel.getDesktop(), targetField.getText(), true);
    }
}
