/*
 * Converts a 2D vector file to 3D with heights from a DEM file chosen in the panel. process reads
 * the DEM and the source's CRS, then goes model by model and tries to give each object a height at
 * every coordinate. Objects that get all their heights go into a 3D copy of their model, and the
 * rest go unchanged into a 2D copy. The 3D models are written to the target file and the 2D ones
 * to a second file only when some object failed, both with the source CRS; processed then opens
 * the target in the data set list.
 */
package com.torvibex.app.torvibex.tool.convert_2d_to_3d;

import com.torvibex.app.framework.Application;
import com.torvibex.app.torvibex.tool.license_restrictions.DataLicenseTypeRestrictions;
import com.torvibex.app.torvibex.tool.util.ToolSidePanel;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.orbitx.dem.datatype.DEM;
import com.torvibex.orbitx.dem.datatype.DEMUtil;
import com.torvibex.orbitx.uif.util.FileSelection;
import com.torvibex.orbitx.uif.util.project.ManageProjectUtils;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MDouble;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.io.File;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The Convert 2D to 3D tool of the Tools side bar: the objects of a 2D vector file get the heights
 * of a DEM. Objects with a height at every coordinate go to the "_3d" file, the others, unchanged,
 * to the "_no3d" file beside it.
 */
public class Convert2dTo3dSidePanel extends ToolSidePanel {

    private Application application;
    private JTextField demField;
    private ToolAction browseDemAction;
    private Convert2dTo3DFiles files;

    public Convert2dTo3dSidePanel(Application application) {
        super(Settings.getLanguage("torvibex_tools.convert_2d_to_3d.title", "Convert 2D to 3D"));
        this.application = application;
        demField = OrbitComponents.createTextField();
        // The browse action returned here calls this panel's actionPerformed, which picks the DEM
        // file.
        browseDemAction = ManageProjectUtils.getBrowseAction(this);
        JPanel demPanel = OrbitComponents.createPanel(new java.awt.BorderLayout());
        demPanel.add(OrbitComponents.createLabel(Settings.getLanguage("torvibex_tools.convert_2d_to_3d.dem", "DEM") + " : "),
                java.awt.BorderLayout.WEST);
        demPanel.add(ManageProjectUtils.fileSelectionPanel(demField, browseDemAction), java.awt.BorderLayout.CENTER);
        build(demPanel, null);
    }

    @Override
    public void actionPerformed(ToolAction action) {
        // Only the DEM browse button is handled here; the other actions go to ToolSidePanel.
        if (action == browseDemAction) {
            String dem = DataLicenseTypeRestrictions.selectReadFile(title, getPanel(), demField.getText(),
                    new String[] { "dem", "tif", "asc" }, new String[] { "Digital Elevation Model", "GeoTIFF", "ASCII Grid" });
            // A null answer leaves the DEM field as it was.
            if (dem != null) {
                demField.setText(dem);
            }
        } else {
            super.actionPerformed(action);
        }
    }

    @Override
    protected String browseSource(String current) {
        return DataLicenseTypeRestrictions.selectReadVectorFile(title, getPanel(), current);
    }

    @Override
    protected String browseTarget(String current) {
        return FileSelection.selectWriteFile(title, getPanel(), current, new String[] { "ovf" }, "Orbit Vector Format");
    }

    @Override
    protected String getTargetPath(String source) {
        // The default target is a new path derived from the source, with the ovf extension.
        return Convert2dTo3DFiles.getNewTargetPath(source, "ovf");
    }

    @Override
    protected boolean accepts(File file) {
        // Only existing files ending in ovf, shp or oxf are taken as sources.
        return file.isFile() && ManageProjectUtils.isFileWithExtension(new String[] { "ovf", "shp", "oxf" }, file);
    }

    /**
     * The object with the DEM height at each coordinate, or without results when a coordinate has
     * no height (the object is then kept in 2D).
     */
    private static Convert2dTo3DResult convert(SpatialInformationObject object, DEM dem, String crs) {
        // The copy is what gets changed, so the source object stays as it was and can go to the 2D
        // file unchanged.
        SpatialObject spatialObject = object.getSpatialObject().copy();
        spatialObject.changeCoordinateModel(CoordinateModel.CM_3D);
        // One holder is reused: each height lookup writes into it, and its value becomes the
        // coordinate's Z.
        MDouble height = new MDouble(0.0);
        for (Coordinate c : spatialObject.listCoordinates()) {
            if (!dem.getHeightValue(new CRSCoordinate(crs, c), height, true)) {
                // The first coordinate without a height ends the conversion. A line with four
                // coordinates whose third lies outside the DEM goes whole, as the original 2D
                // object, to the other file.
                return new Convert2dTo3DResult(false, object);
            }
            c.setZ(height.get());
        }
        // The 3D object keeps the object id and attribute sets of the source object.
        return new Convert2dTo3DResult(true, new SpatialInformationObject(object.getObjectId(), spatialObject, object.listAttributeSets()));
    }

    @Override
    protected String process(ProgressMonitor monitor) throws Exception {
        // Without an existing DEM file nothing is read, and the message is returned instead.
        if (!new File(demField.getText()).isFile()) {
            return Settings.getLanguage("torvibex_tools.convert_2d_to_3d.no_dem", "Choose the DEM with the heights.");
        }
        files = new Convert2dTo3DFiles(new File(sourceField.getText()), new File(targetField.getText()));
        DEM dem = DEMUtil.readFile(demField.getText(), null, true);
        // The source CRS is used both for the height lookups and for the output files. When it is
        // null, write sets no CRS.
        String crs = DataSetCRS.getResourceCRS(files.getSourceFile().getPath());
        I_OrbitClient client = OrbitClientFactory.create();
        client.open();
        try {
            I_DataSet source = client.openDataSet(files.getSourceFile().getPath());
            ModelDefinition[] definitions = source.getModelDefinitions();
            Model[] models3D = new Model[definitions.length];
            // Both arrays hold one model per source definition at the same index, so each output
            // file has every model, even empty ones.
            Model[] models2D = new Model[definitions.length];
            int count3D = 0, count2D = 0;
            monitor.newIndeterminateTask(title);
            for (int m = 0; m < definitions.length; m++) {
                Model model = source.getModel(definitions[m].getId());
                ModelDefinition definition3D = definitions[m].copy();
                definition3D.setCoordinateModel(CoordinateModel.CM_3D);
                models3D[m] = Model.create(definition3D);
                // The 2D model reuses the source definition, while the 3D one uses a copy switched
                // to 3D, so the source definition is not changed.
                models2D[m] = Model.create(definitions[m]);
                // Cancelling is checked before each object, and after a cancel nothing is written.
                for (int i = 0; i < model.getObjectCount() && !monitor.shouldCancel(); i++) {
                    Convert2dTo3DResult result = convert(model.getObject(i), dem, crs);
                    if (result.hasResults()) {
                        models3D[m].addObject(result.getSio(), true);
                        count3D++;
                    } else {
                        models2D[m].addObject(result.getSio(), true);
                        count2D++;
                    }
                }
            }
            if (monitor.shouldCancel()) {
                return null;
            }
            Message.print("Convert2dTo3dSidePanel", count3D + " objects converted to 3D, " + count2D + " without heights");
            // The 3D file is written even when no object got heights; the 2D file is written only
            // when at least one object kept no heights.
            write(client, files.getTargetFileWithResults(), models3D, crs);
            if (count2D > 0) {
                write(client, files.getTargetFileWithNoResults(), models2D, crs);
            }
        } finally {
            // The client is closed on every path, including cancel and failure.
            client.close();
        }
        return null;
    }

    private static void write(I_OrbitClient client, File file, Model[] models, String crs) throws Exception {
        I_DataSet target = client.openDataSet(file.getPath());
        target.setModels(models, true);
        // The CRS is set on the file after the data set has been closed.
        target.close();
        if (crs != null) {
            DataSetCRS.setResourceCRS(file.getPath(), crs);
        }
    }

    @Override
    protected void processed() {
        ManageProjectUtils.openTargetResultInDataSetList(application.getDesktop(), targetField.getText(), true);
    }
}
