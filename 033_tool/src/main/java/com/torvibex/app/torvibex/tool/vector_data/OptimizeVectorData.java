package com.torvibex.app.torvibex.tool.vector_data;

import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.StreamDataSet;
import com.torvibex.orbit.core.dataset.WrapperStreamDataSet;
import com.torvibex.orbit.core.dataset.transform.MergedStreamDataSet;
import com.torvibex.orbit.core.dataset.transform.TransformedDataSet;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.legend.LegendFactory;
import com.torvibex.orbit.core.legend.LegendStore;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbit.system.dataset.descriptor.ResourceDescriptor;
import com.torvibex.tool.Files;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.status.Code;
import com.torvibex.tool.status.Status;
import com.torvibex.tool.status.StatusList;

import java.io.File;
import java.util.ArrayList;

/**
 * TorviBex tool to optimize vector data resource(s) into one merged target
 * resource.
 *
 */
public final class OptimizeVectorData {

    // cancelled by user status code
    public static final Code CANCELLED_BY_USER = new Code(100, "Cancelled by user");

    // vector data source files
    private String[] sourceFiles;

    // vector data source CRS
    private String sourceCrs;

    // vector data target CRS (transform CRS if different than source)
    private String targetCrs;

    // vector data target file
    private String targetPath;

    // progress monitor
    private ProgressMonitor progressMonitor;


    /**
     * Vector data optimize constructor
     *
     * @param sourceFiles Source files
     * @param sourceCrs Source CRS
     * @param targetCrs Target CRS
     * @param targetPath Target file
     * @param progressMonitor Progress monitor
     */
    public OptimizeVectorData(String[] sourceFiles, String sourceCrs,
                              String targetCrs, String targetPath, ProgressMonitor progressMonitor) {
        this.sourceFiles = sourceFiles;
        this.sourceCrs = sourceCrs;
        this.targetCrs = targetCrs;
        this.targetPath = targetPath;
        this.progressMonitor = progressMonitor;
    }

    /**
     * Merge vector datasets for the specified source files
     *
     * @param file Source files
     * @return Merged stream dataset
     * @throws Exception if some error occurs while merging the vector datasets
     */
    private static MergedStreamDataSet mergeSourceDataSets(String[] file)
            throws Exception {
        // Missing files are skipped, so the merge can hold fewer datasets than sourceFiles.
        ArrayList<I_DataSet> dsList = new ArrayList<I_DataSet>();
        for (int i = 0; i < file.length; i++) {
            File f = new File(file[i]);
            if (f.exists()) {
                dsList.add(OrbitClientFactory.openDataSet(f.getPath()));
            }
        }
        // Every opened dataset must be a StreamDataSet, or toArray throws ArrayStoreException.
        StreamDataSet[] dss = dsList.toArray(new StreamDataSet[0]);
        Message.print("-OptimizeVectorData", "Merging " + dss.length + " vector datasets");
        return new MergedStreamDataSet(dss);
    }

    /**
     * Found the common type for all the spatial objects found in the model
     * definitions of the merged vector dataset. If the common type of the raw
     * data can be found, then it's returned as result value, else -1 is
     * returned
     *
     * @param dsd Merged stream dataset
     * @return Type of all the spatial objects in the dataset, or -1 is there
     *         is no a common type
     * @throws Exception if some error occurs while looking for the common type
     */
    private static int commonSpatialObjectType(MergedStreamDataSet dsd)
            throws Exception {
        // get the array of model definitions
        ModelDefinition[] mdArray = dsd.getModelDefinitions();
        // -1 means no common type; the first definition's type seeds commonType. With no model
        // definitions at all, -1 is returned.
        int commonType = -1;
        int n = mdArray.length;

        Message.print("-OptimizeVectorData", "Number of model definitions : " + n);

        // check each spatial object type in model definitions
        for (int i = 0; i < n; i++) {
            ModelDefinition md = mdArray[i];
            int sot = md.getSpatialObjectType();
            Message.print("-OptimizeVectorData", "Type spatial object is  '" + sot + "'");
            if (commonType < 0) {
                commonType = sot;
            } else {
                if (sot != commonType) {
                    // One differing type is enough to reject the merge, and later definitions are
                    // not examined.
                    return -1;
                }
            }
        }

        Message.print("-OptimizeVectorData", "Spatial Object Type : " + commonType);

        return commonType;
    }

    /**
     * Process the vector data files to perform file optimization, merging
     * all the source files into the target file
     *
     * @return operation status code
     * @throws Exception if some error occurs while optimizing the vector data
     */
    public final Code processFiles() throws Exception {
        if (sourceFiles.length == 0) {
            return new Code(1, "No source files for vector data optimize");
        }
        // Null CRS values are rejected here, before equals is called on them below.
        if (sourceCrs == null) {
            return new Code(1, "No source CRS");
        }
        if (targetCrs == null) {
            return new Code(1, "No target CRS");
        }

        // start task
        progressMonitor.newIndeterminateTask(Settings.getLanguage(
                "torvibex_tools.optimizevectordata.process.message0",
                "Start processing"));

        // check CRS (if different, then transform)
        CRSTransform ts = null;
        // This runs outside the try, so a failing transform throws to the caller instead of
        // returning code 2.
        if (!sourceCrs.equals(targetCrs)) {
            ts = new CRSTransform(sourceCrs, targetCrs);
        }

        // open source file(s), build the merged dataset and create the dataset
        // that should be finally written to disk (transformed or not based on
        // the output from the merged dataset)
        progressMonitor.setMessage(Settings.getLanguage(
                "torvibex_tools.optimizevectordata.process.message1",
                "Read source file(s)"));
        try {
            MergedStreamDataSet dsd = mergeSourceDataSets(sourceFiles);
            int commonType = -1;

            // The common-type check applies only when several files are merged; a single file is
            // written whatever types it holds.
            if (sourceFiles.length != 1) {
                if ((commonType = commonSpatialObjectType(dsd)) < 0) {
                    return new Code(1, "No spatial object type");
                }
            }
            if (progressMonitor.shouldCancel()) {
                return CANCELLED_BY_USER;
            }

            // open and write target file
            progressMonitor.setMessage(Settings.getLanguage(
                    "torvibex_tools.optimizevectordata.process.message2",
                    "Write target file"));
            Message.print("-OptimizeVectorData", "Optimizing " +
                    sourceFiles.length + " vector data files to '" + targetPath + "'");
            // The merged dataset is wrapped in WrapperStreamDataSet before writing, and the CRS
            // transform is layered on top only when the CRS values differ.
            Object wds = ts != null ? new TransformedDataSet(new WrapperStreamDataSet(dsd), ts) :
                    new WrapperStreamDataSet(dsd);
            StatusList sl = OrbitClientFactory.writeDataSet(targetPath, (DataSet) wds);
            Code code = null;
            // Only the first status becomes the result code; a null or empty list means success.
            if (sl != null && sl.size() > 0) {
                Status s = sl.get(0);
                code = s.getCode();
            }
            ((DataSet) wds).close();

            // check code
            if (code == null) {
                // get full path target file
                String tfn = targetPath;

                // get the vector data dataset
                String tcrs = targetCrs;
                // The written target is reopened so the description and legend reflect what was
                // stored.
                I_DataSet ds = OrbitClientFactory.openDataSet(tfn);

                // writes the TorviBex description file (.ord)
                DataSetDescription dsdes = ds.getDataSetDescription();
                if (dsdes == null) {
                    dsdes = new DataSetDescription(tfn);
                }

                // set dataset CRS
                dsdes.setCRS(tcrs);
                Message.print("-OptimizeVectorData", "Write vector data description");
                String trgOrb = Files.replaceExtension(tfn, "ord");
                ResourceDescriptor.writeFile(trgOrb, dsdes, ds.getModelDefinitions());

                // writes the default .olg file if missing
                String trgOlg = Files.replaceExtension(tfn, "olg");
                File trgOlgFile = new File(trgOlg);
                // An existing .olg is kept; otherwise a default legend is built from the written
                // target, not from the sources.
                if (!trgOlgFile.exists()) {
                    // no .olg file, create a default legend from the dataset
                    Message.print("-OptimizeVectorData", "Create default vector data legend");
                    Legend legend = LegendFactory.createDefaultDataSetLegend(ds);
                    LegendStore.writeLegend(trgOlg,
                            "Vector Data Legend", legend, false);
                }

                //close ds stream
                ds.close();
            }

            // return the status code (null if none)
            return code;
        } catch (Exception e) {
            Message.printError("-OptimizeVectorData", e,
                    "Error while optimizing vector data resource");
            String errMsg = "Error while optimizing vector data resource.\n"
                    + e.getMessage();
            // Exceptions inside the try become code 2 with their message appended; validation
            // failures use code 1.
            return new Code(2, errMsg);
        }
    }
}
