package com.torvibex.app.torvibex.tool.vector_data;

import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.transform.TransformedDataSet;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.legend.LegendStore;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbit.system.dataset.descriptor.ResourceDescriptor;
import com.torvibex.orbit.tool.csv.CSVExport;
import com.torvibex.orbit.tool.spatial.ExplodeParts;
import com.torvibex.orbitx.uif.util.DataSetUtil;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.util.project.ManageProjectUtils;
import com.torvibex.tool.Files;
import com.torvibex.tool.formats.GeoDataFormats;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.status.Code;
import com.torvibex.tool.status.Status;
import com.torvibex.tool.status.StatusList;

import java.io.File;

/**
 * TorviBex tool to convert vector data resources(s) from one georeferenced
 * format to another.
 *
 */
public final class ConvertVectorData {

    // cancelled by user status code
    public static final Code CANCELLED_BY_USER = new Code(100, "Cancelled by user");

    // TorviBex desktop
    private UIFDesktop desktop;

    // vector data source files
    private String[] sourceFiles;

    // vector data source CRS
    private String sourceCrs;

    // vector data target CRS (transform CRS if different than source)
    private String targetCrs;

    // vector data target format
    private String targetFormat;

    // vector data target path (output file name or output directory)
    private String targetPath;

    // vector data destination directory
    private File baseDirectory;

    // if only one target resource should be generated for several files
    private boolean singleTarget;

    // true if created target vector files should be opened in data set list
    private boolean openResultInList;

    // if source file name should be kept when creating target file names
    private boolean keepSourceName;

    // if parts of multipart objects should be exploded
    private boolean explodeParts;

    // progress monitor
    private ProgressMonitor progressMonitor;


    /**
     * Vector data convert constructor
     *
     * @param desktop TorviBex desktop
     * @param sourceFiles Source files
     * @param sourceCrs Source CRS
     * @param targetCrs Target CRS
     * @param targetFormat Target vector format
     * @param targetPath Target file or directory
     * @param baseDirectory Base directory
     * @param singleTarget Single target flag
     * @param openResultInList Open result in list flag
     * @param keepSourceName Keep source name flag
     * @param explodeParts Explode parts flag
     * @param progressMonitor Progress monitor
     */
    public ConvertVectorData(UIFDesktop desktop, String[] sourceFiles,
                             String sourceCrs, String targetCrs, String targetFormat,
                             String targetPath, File baseDirectory, boolean singleTarget,
                             boolean openResultInList, boolean keepSourceName,
                             boolean explodeParts, ProgressMonitor progressMonitor) {
        this.desktop = desktop;
        this.sourceFiles = sourceFiles;
        this.sourceCrs = sourceCrs;
        this.targetCrs = targetCrs;
        this.targetFormat = targetFormat;
        this.targetPath = targetPath;
        this.baseDirectory = baseDirectory;
        this.singleTarget = singleTarget;
        this.openResultInList = openResultInList;
        this.keepSourceName = keepSourceName;
        this.explodeParts = explodeParts;
        this.progressMonitor = progressMonitor;
    }

    /**
     * Open an existing vector dataset
     *
     * @param file Source file
     * @return Vector dataset
     * @throws Exception if some error occurs while opening the vector dataset
     */
    private static I_DataSet openExistingDataSet(File file) throws Exception {
        // A missing file gives null instead of an exception; processFiles turns null into a "No
        // source dataset" code.
        I_DataSet res = null;
        if (file.exists()) {
            res = OrbitClientFactory.openDataSet(file.getPath());
        }
        return res;
    }

    /**
     * Export the contents of the vector dataset to the specified file using
     * the transform CRS. Return the export operation status code (null if
     * none)
     *
     * @param desktop TorviBex desktop
     * @param ds      Dataset to export
     * @param ts      CRS transform to apply
     * @param file    Target file
     * @return Export operation status code (null if none)
     * @throws Exception if some error occurs while exporting the vector dataset
     */
    private static Code exportDataSet(UIFDesktop desktop, I_DataSet ds,
                                      CRSTransform ts, String file) throws Exception {
        // check parent directory
        File tf = new File(file);
        File tfp = tf.getParentFile();
        if (!tfp.exists()) {
            tfp.mkdir();
        }

        DataSetUtil.checkAttributesWhenSavingShpDataSet(file, ds,
                ds.getModelDefinitions(), desktop.getDataSetEditor());

        // A null code means success; a non-null code is either the CSV failure or the first status
        // reported by the writer.
        Code code = null;

        // The test is case-sensitive, so only a lowercase ".csv" path takes the CSV route, which
        // applies the transform itself instead of through a TransformedDataSet.
        if (file.endsWith(".csv")) {
            // write into a file with .csv extension.
            if (!CSVExport.exportObjects(ds, file, ts)) {
                code = new Code(1, "No CSV file exported!");
            }
        } else {
            //Write into other GIS format
            Object sds;
            // Without a transform the source dataset is written and closed directly; with one, the
            // wrapper is written and closed.
            if (ts != null) {
                sds = new TransformedDataSet(ds, ts);
            } else {
                sds = ds;
            }
            StatusList sl = OrbitClientFactory.writeDataSet(file, (DataSet) sds);
            // Only the first status is turned into a code; a null or empty list counts as success.
            if (sl != null && sl.size() > 0) {
                Status s = sl.get(0);
                code = s.getCode();
            }
            ((DataSet) sds).close();
        }
        return code;
    }

    /**
     * Write ord and olg files to the target vector data resource
     *
     * @param srcFile Source file (only for copy the source legend)
     * @param trgFile Target file
     * @param trgCrs  Target file CRS (null if none transformation)
     * @param legend  Vector data source layer as legend
     * @throws Exception if some error occurs while writing the .ord file
     */
    private static void writeOrdAndOlgFiles(String srcFile, String trgFile,
                                            String trgCrs, Legend legend) throws Exception {
        Message.print("ConvertVectorData", "Write ord and olg files");

        // writes the TorviBex description file (.ord)
        I_DataSet ds = OrbitClientFactory.openDataSet(trgFile);
        DataSetUtil.checkPrjFileWhenSavingShpDataSet(ds, trgCrs);
        DataSetDescription dsd = ds.getDataSetDescription();
        // Whether the description was found or freshly built, a non-null trgCrs replaces its CRS.
        if (dsd == null) {
            dsd = new DataSetDescription(trgFile);
            if (trgCrs != null) {
                dsd.setCRS(trgCrs);
            }
        } else {
            if (trgCrs != null) {
                dsd.setCRS(trgCrs);
            }
        }
        Message.print("ConvertVectorData", "Write vector data description");
        // The .ord file sits beside the target with the same base name, for example "roads.shp"
        // gives "roads.ord".
        String trgOrb = Files.replaceExtension(trgFile, "ord");
        ResourceDescriptor.writeFile(trgOrb, dsd, ds.getModelDefinitions());

        // checks the .olg file (if TorviBex storage format target file)
        String extension = Files.getExtension(trgFile);
        // Legend files apply only to Orbit storage formats. An existing target .olg is kept;
        // otherwise the source .olg is copied, and failing that the source dataset legend is
        // written. With neither, no .olg is created.
        if (GeoDataFormats.isOrbitStorageFormat(extension)) {
            // copy the .olg file of the original file to the target file
            String trgOlg = Files.replaceExtension(trgFile, "olg");
            File trgOlgFile = new File(trgOlg);
            if (!trgOlgFile.exists()) {
                // get the source .olg file
                String srcOlg = Files.replaceExtension(srcFile, "olg");
                File srcOlgFile = new File(srcOlg);
                if (srcOlgFile.exists()) {
                    Message.print("ConvertVectorData", "Copy source vector data legend");
                    Files.copyFile(srcOlgFile, trgOlgFile, null);
                } else if (legend != null) {
                    // no source .olg file, write the legend of the source dataset
                    Message.print("ConvertVectorData", "Create default vector data legend");
                    LegendStore.writeLegend(trgOlgFile.getAbsolutePath(),
                            "Vector Data Legend", legend, false);
                }
            }
        }

        // close ds stream
        ds.close();
    }


    /**
     * Process the vector data files to perform the conversion from one format
     * to another, and optionally generating one single target file from one
     * or several source files
     *
     * @return operation status code
     * @throws Exception if some error occurs while converting the vector data
     */
    public final Code processFiles() throws Exception {
        // These checks return codes before the progress task starts; sourceFiles itself must be
        // non-null.
        if (sourceFiles.length == 0) {
            return new Code(1, "No source files for vector data convert");
        }
        if (targetFormat == null) {
            return new Code(1, "No target format");
        }

        try {
            // start task
            progressMonitor.newIndeterminateTask(Settings.getLanguage(
                    "torvibex_tools.convertvectordata.process.message0",
                    "Start processing"));

            // check CRS (if different, then transform)
            CRSTransform ts = null;
            // A null sourceCrs throws here inside the try and is reported as code 2. Equal CRS
            // strings leave ts null, so datasets are written without a transform.
            if (!sourceCrs.equals(targetCrs)) {
                ts = new CRSTransform(sourceCrs, targetCrs);
            }

            // if single target then only one target resource will be generated
            if (singleTarget) {
                // check source files
                if (sourceFiles.length != 1) {
                    return new Code(1, "Only one source file for single target");
                }

                // check target file name
                File tf = new File(targetPath);
                String tfn = tf.getPath();
                String tfe = Files.getExtension(tfn);
                // Compared with equals, so letter case must match between the target extension and
                // targetFormat.
                if (!tfe.equals(targetFormat)) {
                    // target file name and target format are not the same
                    return new Code(1, "No correct format");
                }
                Message.print("ConvertVectorData", "Target file : " + tfn);

                // check source file
                File sf = new File(sourceFiles[0]);
                String sfn = sf.getAbsolutePath();
                Message.print("ConvertVectorData", "Source file : " + sfn);
                String spfn = null;
                if (explodeParts) {
                    // explode parts of source file
                    spfn = FileSystem.replaceExtension(tfn,
                            ".explode_parts." + FileSystem.getExtension(sfn));
                    ExplodeParts.explodePartsFile(sfn, spfn, progressMonitor);
                }

                // open source file
                progressMonitor.setMessage(Settings.getLanguage(
                        "torvibex_tools.convertvectordata.process.message1",
                        "Read source file"));
                // The original source is always opened, even when parts are exploded, so that its
                // legend can be copied before ds is replaced.
                I_DataSet ds = openExistingDataSet(sf);
                if (ds == null) {
                    return new Code(1, "No source dataset");
                }

                // get source vector data layer as legend (for copy source .olg file)
                Legend legend = ds.getLegend() != null ? ds.getLegend().copy() : null;

                // open source part file if any
                if (spfn != null) {
                    ds = openExistingDataSet(new File(spfn));
                }
                if (ds == null) {
                    return new Code(1, "No source dataset" +
                            " after explode parts");
                }

                // Cancellation is checked only once, after reading and before writing.
                if (progressMonitor.shouldCancel()) {
                    return CANCELLED_BY_USER;
                }

                // export source file
                progressMonitor.setMessage(Settings.getLanguage(
                        "torvibex_tools.convertvectordata.process.message2",
                        "Write target file"));
                Message.print("ConvertVectorData", "Converting 1 vector data file to '" + tfn + "'");
                Code code = exportDataSet(desktop, ds, ts, tfn);

                // delete exploded parts file
                if (spfn != null) {
                    // Deleted whether or not the export succeeded, and before the result code is
                    // inspected.
                    Files.deleteFile(new File(spfn), false);
                }

                // write ORD and OLG files if no Code
                if (code == null) {
                    // Export-only formats get no .ord or .olg files; for the other formats the
                    // target is reopened to build them.
                    if (!(GeoDataFormats.isExportOnly(Files.getExtension(tfn)))) {
                        writeOrdAndOlgFiles(sfn, tfn, targetCrs, legend);
                    }

                    // open the target vector data in TorviBex dataset list
                    if (openResultInList) {
                        ManageProjectUtils.openTargetResultInDataSetList(desktop, tfn, false);
                    }
                    // Null is the success value, matching exportDataSet.
                    return null;
                } else {
                    // return error code
                    return code;
                }
            } else {
                // get the target directory path
                String base = new File(targetPath).getPath();
                Message.print("ConvertVectorData", "Converting " +
                        sourceFiles.length + " vector data files to '" + base + "'");

                // for all source vector data files
                for (int i = 0; i < sourceFiles.length; i++) {
                    // get full path source file
                    File sf = new File(sourceFiles[i]);
                    String sfn = sf.getAbsolutePath();
                    Message.print("ConvertVectorData", "Source file : " + sfn);

                    // get full path target file
                    File tf = ConvertVectorDataSidePanel.getNewTargetFile(baseDirectory,
                            new File(base), sf, targetFormat, keepSourceName);
                    String tfn = tf.getPath();
                    Message.print("ConvertVectorData", "Target file : " + tfn);
                    String spfn = null;
                    if (explodeParts) {
                        spfn = FileSystem.replaceExtension(tfn,
                                ".explode_parts." + FileSystem.getExtension(sfn));
                        ExplodeParts.explodePartsFile(sfn, spfn, progressMonitor);
                    }

                    // open source file
                    String up = " (" + (i + 1) + "/" + sourceFiles.length + ")";
                    progressMonitor.setMessage(Settings.getLanguage(
                                    "torvibex_tools.convertvectordata.process.message1",
                                    "Read source file") + up);
                    I_DataSet ds = openExistingDataSet(sf);
                    if (ds == null) {
                        // A missing source stops the whole batch; files already converted stay on
                        // disk.
                        return new Code(1, "No source dataset");
                    }

                    // get source vector data layer as legend (for copy source .olg file)
                    Legend legend = ds.getLegend() != null ? ds.getLegend().copy() : null;

                    // open source part file if any
                    if (spfn != null) {
                        ds = openExistingDataSet(new File(spfn));
                    }
                    if (ds == null) {
                        return new Code(1, "No source dataset" +
                                " after explode parts");
                    }

                    if (progressMonitor.shouldCancel()) {
                        return CANCELLED_BY_USER;
                    }

                    // export source file
                    progressMonitor.setMessage(Settings.getLanguage(
                                    "torvibex_tools.convertvectordata.process.message2",
                                    "Write target file") + up);
                    Message.print("ConvertVectorData", "Converting pointcloud file to '" + tfn + "'");
                    Code code = exportDataSet(desktop, ds, ts, tfn);

                    // delete exploded parts file
                    if (spfn != null) {
                        Files.deleteFile(new File(spfn), false);
                    }

                    // return error code
                    if (code != null) {
                        // The first failing file ends the loop, and later files are not converted.
                        return code;
                    }

                    // write ORD and OLG files
                    if (!(GeoDataFormats.isExportOnly(Files.getExtension
                            (tfn)))) {

                        writeOrdAndOlgFiles(sfn, tfn, targetCrs, legend);
                    }

                    // open the target vector data in TorviBex dataset list
                    if (openResultInList) {
                        ManageProjectUtils.openTargetResultInDataSetList(desktop, tfn, false);
                    }
                }

                // return null as success code
                return null;
            }
        } catch (Exception e) {
            // send error message and create a new error code
            Message.printError("ConvertVectorData", e,
                    "Error while converting vector data resource");
            String errMsg = "Error while converting vector data resource.\n"
                    + e.getMessage();
            // Any exception becomes code 2 with its message appended; validation failures use code
            // 1 and cancellation uses code 100.
            return new Code(2, errMsg);
        }
    }

}
