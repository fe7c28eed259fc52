package com.torvibex.app.ext.panorama.project.local.wizard;

import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.orbitx.pointcloud.format.opc.OPCFile;
import com.torvibex.orbitx.pointcloud.format.opc.WriteRequest;
import com.torvibex.orbitx.pointcloud.model.PointCloudProvider;
import com.torvibex.orbitx.pointcloud.model.ReadRequest;
import com.torvibex.orbitx.pointcloud.util.DataSetProvider;
import com.torvibex.orbitx.pointcloud.util.GroupProvider;
import com.torvibex.orbitx.pointcloud.util.StandardProvider;
import com.torvibex.orbitx.pointcloud.util.StandardReaders;
import com.torvibex.orbitx.pointcloud.util.TextFileProvider;
import com.torvibex.orbitx.pointcloud.util.TransformationProvider;
import com.torvibex.tool.Files;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.status.Code;
import com.torvibex.tool.text_import.TextImport;

import java.io.File;
import java.util.Properties;

/**
 * Converts one or more point cloud files into a single OPC file in the data set directory.
 */
public final class ImportPointCloud {

    /* Parameters */
    private String[] sourceFiles;
    /**
     * Only the value 3 changes the behaviour of this class.
     */
    private int mode;
    private String directory;
    private boolean useProcessed;
    private ProgressMonitor monitor;
    /* Result of the last import, null before it ran */
    private Code code;


    /**
     * Creates the importer
     *
     * @param sourceFiles      Array with pointcloud source file names
     * @param mode             Mode for importing the pointcloud
     * @param directory        Directory of the DataSet
     * @param useProcessed     Is the processed directory to be used?
     * @param monitor          For monitoring and cancelling it
     */
    public ImportPointCloud(String[] sourceFiles, int mode, String directory, boolean useProcessed, ProgressMonitor monitor) {
        this.sourceFiles = sourceFiles;
        this.mode = mode;
        this.directory = directory;
        this.useProcessed = useProcessed;
        this.monitor = monitor;
    }

    /**
     * Tries to open a provider for the given pointcloud file.
     *
     * @param path       Pointcloud file name
     * @param properties Properties to open the file
     * @return Provider opened, or 'null' if it could not be opened
     * @throws Exception If there was a problem during the opening
     */
    static PointCloudProvider openProvider(String path, Properties properties) throws Exception {

        /* Try to open any of the standard providers --> used by default */
        PointCloudProvider provider = StandardReaders.findProvider(path, ReadRequest.getGeometryAndAttributes());
        if (provider != null) {
            return provider;
        }

        /* Use standard provider for opening if it is possible */
        if (StandardReaders.canOpen(path)) {
            return new StandardProvider(path, ReadRequest.getGeometryAndAttributes());
        }

        /* Try to open the pointcloud file */
        else if (path.toLowerCase().endsWith(".ovt")) {
            return new DataSetProvider(path, "RGB", "I");

            /* Try to open the text file */
        } else if (TextImport.checkTextImportFile(path)) {
            String[] names = TextImport.getColumnNames(properties);
            String separator = TextImport.getSeparator(properties);
            boolean skipFirstLine = TextImport.getSkipFirstLine(properties);
            return new TextFileProvider(path, names, separator, skipFirstLine);

        } else if (TextFileProvider.canOpen(path)) {
            return TextFileProvider.open(path);

            /* Unknown file name */
        } else {
            Message.printError(ImportPointCloud.class.getSimpleName(), "Unable to process pointcloud file '" + path + "'");
            return null;
        }
    }

    /**
     * Runs the import on the calling thread; afterwards {@link #getCode()} gives its result.
     */
    public void start() {
        try {
            this.code = processFiles();
        } catch (Exception e) {
            Message.printError(ImportPointCloud.class.getSimpleName(), e, "Error while importing pointcloud files");
            this.code = new Code(2, "Error while importing pointcloud file");
        }
    }

    /**
     * @return True if the last import failed (the writer gives no code when it succeeds).
     */
    public boolean isError() {
        return this.code != null;
    }

    /**
     * @return The error code of the last import, or null when it succeeded or did not run.
     */
    public Code getCode() {
        return this.code;
    }

    /**
     * Processes the point cloud files.
     *
     * @return OK status code, or an error otherwise
     * @throws Exception If there was a problem during the import
     */
    public Code processFiles() throws Exception {

        /* Check source files */
        if (this.sourceFiles.length == 0) {
            // An empty source list is rejected before any provider is opened.
            return new Code(1, "No source files for pointcloud import");
        }

        /* Create CRS transform (mode 3: from ECEF to latitude/longitude) */
        CRSTransform transform = null;
        if (this.mode == 3) {
            transform = new CRSTransform("4978", "4326");
        }

        /* Get name of the text import settings file */
        String textImportFileName = TextImport.getTextImportFileName(this.directory + "/import");

        /* Special handling of text files that need the text import settings */
        Properties properties = null;
        PointCloudProvider provider;
        if (this.sourceFiles.length == 1) {
            String sourceFile = this.sourceFiles[0];
            if (TextImport.checkTextImportFile(sourceFile)) {
                // A text file without its settings file ends the import with the text import error
                // code.
                if (!TextImport.existsTextImportFile(textImportFileName)) {
                    Code code = TextImport.getErrorCode(textImportFileName);
                    return code;
                }
                properties = TextImport.getProperties(textImportFileName);
            }

            /* Processing a single file */
            provider = openProvider(this.sourceFiles[0], properties);
            if (provider == null) {
                return new Code(1, "Unable to process pointcloud file '" + sourceFile + "'");
            }

            /* Processing multiple files */
        } else {
            PointCloudProvider[] providers = new PointCloudProvider[this.sourceFiles.length];
            for (int i = 0; i < this.sourceFiles.length; i++) {
                String sourceFile = this.sourceFiles[i];
                if (TextImport.checkTextImportFile(sourceFile)) {
                    if (!TextImport.existsTextImportFile(textImportFileName)) {
                        Code code = TextImport.getErrorCode(textImportFileName);
                        return code;
                    }
                    // properties keeps the last settings read, so later files also receive them.
                    // openProvider only uses them for text import files.
                    properties = TextImport.getProperties(textImportFileName);
                }
                providers[i] = openProvider(sourceFile, properties);
                if (providers[i] == null) {
                    return new Code(1, "Unable to process pointcloud file '" + sourceFile + "'");
                }
            }
            provider = new GroupProvider(providers);
        }

        // Exceptions from opening providers above propagate to the caller. Those raised from here
        // on are caught and returned as code 2.
        try {
            /* Get base name of the target file */
            File firstSameFile = new File(this.sourceFiles[0]);
            String name = firstSameFile.getName();
            if (this.sourceFiles.length != 1) {
                name = "point_cloud_group.opc";
            }

            /* Get target file name */
            String targetDirectory = this.directory;
            if (this.useProcessed) {
                targetDirectory += "/processed";
                if (!new File(targetDirectory).exists()) {
                    // The 'processed' folder is not created here; it must already exist.
                    return new Code(1, "No directory 'processed' found.");
                }
            }
            File targetFile = new File(targetDirectory, name);
            String targetFileName = targetFile.getPath();
            targetFileName = Files.replaceExtension(targetFileName, "opc");
            File parent = new File(targetFileName).getParentFile();
            File ocpFile = new File(parent, "point_cloud.ocp");
            // The CRS comes from point_cloud.ocp next to the target file.
            String crsCode = DataSetCRS.getResourceCRS(ocpFile.getPath());

            /* Convert point cloud file */
            Message.print(ImportPointCloud.class.getSimpleName(), "Importing " + this.sourceFiles.length + " pointcloud files to '" +
                    targetFileName + "'");
            if (transform != null) {
                // Wrapped after grouping, so the transform applies to every source file.
                provider = new TransformationProvider(provider, transform);
            }
            Code code = OPCFile.writeFile(targetFileName, 0, new WriteRequest(provider, crsCode, "medium", null), this.monitor);
            return code;
        } catch (Exception e) {
            Message.printError(ImportPointCloud.class.getSimpleName(), e, "Error while importing pointcloud files");
            return new Code(2, "Error while importing pointcloud file");
        } finally {
            provider.close();
        }


    }
}
