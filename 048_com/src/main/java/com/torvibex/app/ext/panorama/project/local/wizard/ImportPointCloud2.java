/*
 * Builds one point-cloud source from the selected files and writes it to a single OPC file in the
 * project's point-cloud directory. processFiles reads optional settings from import/import.ini,
 * then opens a provider per file, combining several into a GroupProvider. It then reads the target
 * CRS from the project descriptor and wraps the provider in a TransformationProvider when
 * SourceCRS names a different CRS. The version2 flag chooses the descriptor file, the output
 * directory and the output file name. It also sets the static LASReader bounds-check flag, which
 * affects every LAS reader opened afterwards.
 */
package com.torvibex.app.ext.panorama.project.local.wizard;

import com.torvibex.app.ext.mapping.util.MappingFileUtil;
import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.system.dataset.descriptor.ResourceDescriptor;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.orbitx.pointcloud.format.las.file.LASReader;
import com.torvibex.orbitx.pointcloud.format.opc.OPCFile;
import com.torvibex.orbitx.pointcloud.format.opc.WriteRequest;
import com.torvibex.orbitx.pointcloud.model.PointCloudProvider;
import com.torvibex.orbitx.pointcloud.util.GroupProvider;
import com.torvibex.orbitx.pointcloud.util.TransformationProvider;
import com.torvibex.tool.Files;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.status.Code;
import com.torvibex.tool.text_import.TextImport;

import java.io.File;
import java.util.Properties;

public final class ImportPointCloud2 {
    
    private String[] files;
    private String directory;
    private boolean version2;

    private ProgressMonitor monitor;

    public ImportPointCloud2(String[] files, String directory, boolean version2, ProgressMonitor monitor) {
        this.files = files;
        this.directory = directory;
        this.version2 = version2;
        this.monitor = monitor;
    }
    
    /**
     * For version2 projects the output goes into a "processed" subfolder, e.g. "/p/pointcloud"
     * gives "/p/pointcloud/processed"; otherwise the directory is used as is.
     */
    public static String getTargetDirectory(String directory, boolean version2){
        if(version2) {
            return directory + "/processed";
        } else{
            return directory;
        }
    }

    /**
     * Import files.
     * @see com.torvibex.tool.status.Code
     * @return        The result code of the import.
     */
    public final Code processFiles() throws Exception {
        // An empty selection returns code 1 before any file or setting is read.
        if(files.length == 0){
            return new Code(1, "No source files for pointcloud import");
        }
        
        String importDir = directory + "/import";
        
        // A missing import.ini yields null, so an empty Properties is used and every setting falls
        // back to its default.
        Properties properties = Resources.getProperties(directory + "/import/import.ini");
        if(properties == null){
            properties = new Properties();
        }
        // An absent key means bounds are ignored; any value other than "true" (trimmed,
        // case-insensitive) turns the check back on.
        boolean ignoreBounds = properties.getProperty("IgnoreLASBounds", "true").trim().equalsIgnoreCase("true");
        Message.print("ImportPointCloud2", "LAS bounds ignore is " + ignoreBounds);
        // Must run before the providers are opened below, because the readers pick up this static
        // default when they are created.
        LASReader.DEFAULT_CHECK_SPATIAL_BOUNDS = !ignoreBounds;
        
        String textImportFile = TextImport.getTextImportFileName(importDir);
        Properties textImportProperties = null;
        
        // Le provider contient les informations sur le nuage de points (source)
        PointCloudProvider provider;
        if(files.length == 1){
            String file = files[0];
            if(TextImport.checkTextImportFile(file)){ // Le fichier contient des informations supplémentaires
                if(TextImport.existsTextImportFile(textImportFile)){
                    textImportProperties = TextImport.getProperties(textImportFile);
                } else {
                    // A text-format source without its import definition file aborts the whole
                    // import with that file's error code.
                    return TextImport.getErrorCode(textImportFile);
                }
            }
            provider = ImportPointCloud.openProvider(file, textImportProperties);
            if(provider == null){
                return new Code(1, "Unable to process pointcloud file '" + file + "'");
            }
            
        } else{
            PointCloudProvider[] providers = new PointCloudProvider[files.length];
            for(int i = 0; i < files.length; i++){
                String file = files[i];
                if(TextImport.checkTextImportFile(file)){ // Le fichier contient des informations supplémentaires
                    if(TextImport.existsTextImportFile(textImportFile)){
                        textImportProperties = TextImport.getProperties(textImportFile);
                    } else {
                        return TextImport.getErrorCode(textImportFile);
                    }
                }
                providers[i] = ImportPointCloud.openProvider(file, textImportProperties);
                if(providers[i] == null){
                    return new Code(1, "Unable to process pointcloud file '" + file + "'");
                }
            }
            // Grouping lets all files be written as one source into one OPC file.
            provider = new GroupProvider(providers);
        }
        
        // Le CRS du fichier cible
		String targetCRSStr;
		if(version2) {
            targetCRSStr = DataSetCRS.getResourceCRS(directory + "/point_cloud.ocp");
        } else{
            ResourceDescriptor descriptor = ResourceDescriptor.read(directory + "/point_cloud.ord");
            targetCRSStr = MappingFileUtil.findCRSAttribute(descriptor);
        }
        Message.print("ImportPointCloud2", "The pointcloud target CRS is '" + targetCRSStr + "'");
        // CRS lookups here run outside the try block, so their exceptions reach the caller instead
        // of becoming code 2.
        if(targetCRSStr == null){
            return new Code(1, "Target CRS is 'null'");
        }
        CRS targetCRS = CRS.getCRS(targetCRSStr);
		
        // Transformation de crs
        String sourceCRSStr = properties.getProperty("SourceCRS", "").trim();
        // Without SourceCRS the source is taken to be in the target CRS, so no transform is added.
        if(sourceCRSStr.length() == 0){
            sourceCRSStr = targetCRSStr;
        }
        CRS sourceCRS = CRS.getCRS(sourceCRSStr);
        Message.print("ImportPointCloud2", "The pointcloud source CRS is '" + sourceCRSStr + "'");
        // The comparison is on the strings, case-insensitive, so "EPSG:2154" and "epsg:2154" skip
        // the transform.
        if(!targetCRSStr.equalsIgnoreCase(sourceCRSStr)){
            CRSTransform transform = CRSTransform.create(sourceCRS, targetCRS);
            provider = new TransformationProvider(provider, transform);
        }
        
        // Décalage en-temps
        double timeOffset = Numbers.getDouble(properties.getProperty("TimeOffset", "0.0").trim(), 0.0);
        Message.print("ImportPointCloud2", "The time offset is '" + timeOffset + "'");
        
		// Écriture
		try {
			String targetFile;
			if(!version2){
				targetFile = "point_cloud.opc";
			} else{
				// For version2 a single file keeps its own base name, e.g. "scan.las" ends up as
				// "processed/scan.opc" after the extension swap below; several files share
				// "point_cloud_group.opc".
				targetFile = new File(files[0]).getName();
                if(files.length != 1){
                    targetFile = "point_cloud_group.opc";
                }
			}
			
            String targetDirectory = getTargetDirectory(directory, version2);
            
			File target = new File(targetDirectory);			
			// The target directory is not created here; it must already exist.
			if(!target.exists()){
				return new Code(1, "No directory '" + target.getName() + "' found.");
			}
						
			targetFile = new File(targetDirectory, targetFile).getPath();
            targetFile = Files.replaceExtension(targetFile, "opc");

            Message.print("ImportPointCloud2", "Importing " + files.length + " pointcloud files to '" + targetFile + "'");
            
			// The output records the target CRS by its code in string form.
			WriteRequest request = new WriteRequest(provider, "" + targetCRS.getCode(), "medium", null);
            request.setTimeOffset(timeOffset);
            Code code = OPCFile.writeFile(targetFile, 0, request, monitor);
			
			return code;
		}
		catch (Exception e) {
            Message.printError("ImportPointCloud2", e, "Error while importing pointcloud files");
			String msg = "Error while importing pointcloud file";
			if(e.getMessage() != null){
				msg = e.getMessage();
			}
			// Failures while writing return code 2, distinct from the code 1 used for setup
			// failures above.
			return new Code(2, msg);
		}
		finally {
			// Runs whether writing returned a code or threw, so the provider built above is closed
			// once the write step ends.
			provider.close();
		}
    }
    
}
