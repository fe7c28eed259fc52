/*
 * Turns one or more point cloud source files into a single optimized output written by
 * PointCloudUtils.processFile. The constructor only stores settings, and processFiles does all the
 * work in order: check the inputs, build one PointCloudProvider, run the optional colorization,
 * process, write the style files, then clean up. Mesh and ply sources are first converted into
 * temporary text files, whose paths are collected and deleted on the success and cancel paths and
 * on most early error returns. A null Code means success, code 1 marks an input or preparation
 * failure, and code 2 marks an exception during processing.
 */
package com.torvibex.app.torvibex.tool.pointcloud;

import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.rendergl.util.GLUtils;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbitx.c3dtiles.Convert3DTtoCSV;
import com.torvibex.orbitx.driver.ply.PLYReader;
import com.torvibex.orbitx.pointcloud.datatype.render.PointCloudStyle;
import com.torvibex.orbitx.pointcloud.format.opc.OPCFile;
import com.torvibex.orbitx.pointcloud.formula.ColorCalculator;
import com.torvibex.orbitx.pointcloud.model.PointCloudProvider;
import com.torvibex.orbitx.pointcloud.model.ReadRequest;
import com.torvibex.orbitx.pointcloud.util.GroupProvider;
import com.torvibex.orbitx.pointcloud.util.GroupProvider2;
import com.torvibex.orbitx.pointcloud.util.PointCloudUtils;
import com.torvibex.tool.Files;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.formats.GeoDataFormats;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.status.Code;
import com.torvibex.tool.text_import.TextImport;

import java.io.File;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Point cloud optimize
 */
public final class OptimizePointCloud 
{
	private String[] sourceFiles;
	private String sourceCRS;
	private String targetCRS;
	private String outputPath;
	/**
	 * May be null. The only keys read here are colorize.rgb and colorize.apply.shading; the whole
	 * set is also passed on to PointCloudUtils.processFile.
	 */
	private Properties opcSettings;
	private boolean preserveOid;
	private boolean splitClassification;
	private I_OrbitClient orbitClient;
	private ProgressMonitor progressMonitor;
	
	/**
	 * Constructor
	 * @param sourceFiles source files
	 * @param sourceCRS name of source CRS
	 * @param targetCRS name of target CRS
	 * @param outputFile output file
	 * @param opcSettings optional OPC settings
	 * @param preserveOid preserve OID?
	 * @param splitClassification split in classification folders?
	 * @param orbitClient orbit client
	 * @param progressMonitor progress monitor
	 */
	public OptimizePointCloud(String[] sourceFiles, String sourceCRS, String targetCRS, String outputFile, 
			Properties opcSettings, boolean preserveOid, boolean splitClassification, 
			I_OrbitClient orbitClient, ProgressMonitor progressMonitor)
	{
		this.sourceFiles = sourceFiles;
		this.sourceCRS = sourceCRS;
		this.targetCRS = targetCRS;
		// The output path is used three times: its parent folder locates the default text import
		// settings file, an ".opc" suffix turns off the client index for grouped providers, and
		// its extension decides whether symbols load in parallel.
		this.outputPath = outputFile;
		this.opcSettings = opcSettings;
		this.preserveOid = preserveOid;
		this.splitClassification = splitClassification;
		this.orbitClient = orbitClient;
		this.progressMonitor = progressMonitor;
	}
	
	/**
	 * Convert a mesh into pts file.
	 * 
	 * @param meshPath mesh path
	 * @param progressMonitor progress monitor
	 * @return pts path or null at errors
	 */
	protected static String convertMeshToPts(String meshPath, ProgressMonitor progressMonitor)
	{
		try
		{
			// The converted file sits next to the mesh with its extension replaced by
			// "convert_rgb.pts", so the caller must delete it once done.
			String ptsPath = FileSystem.replaceExtension(meshPath, "convert_rgb.pts");
			Message.print("OptimizePointCloud", "Convert mesh to pts : "+ptsPath);
			Convert3DTtoCSV.convert3DTtoCSV(meshPath, ptsPath, progressMonitor);
			// The converter can finish without throwing and still write nothing, so a missing
			// output file is also reported as null.
			if(FileSystem.exists(ptsPath)==false)
				return null;
			return ptsPath;
		}
		catch(Exception e)
		{
			Message.printError("OptimizePointCloud", e, "Error while convert mesh file to pts file.");
			return null;
		}
	}
	
	/**
	 * Convert a ply file to txt file.
	 * 
	 * @param plyPath ply path
	 * @param progressMonitor progress monitor
	 * @return txt path or null at errors
	 */
	protected static String convertPlyToTxt(String plyPath, ProgressMonitor progressMonitor)
	{
		try
		{
			String txtPath = FileSystem.replaceExtension(plyPath, "txt");
			Message.print("OptimizePointCloud", "Convert ply to txt : "+txtPath);
			PLYReader plyReader = new PLYReader(plyPath);
			// The file is opened before the vertex export, because the export reads from the
			// opened reader.
			plyReader.openFile();
			plyReader.exportVertexObjectsToTextFile(txtPath, progressMonitor);
			// As with the mesh conversion, a txt file that was never created counts as failure and
			// gives null rather than an exception.
			if(FileSystem.exists(txtPath)==false)
				return null;
			return txtPath;
		}
		catch(Exception e)
		{
			Message.printError("OptimizePointCloud", e, "Error while convert ply file to txt file.");
			return null;
		}
	}
	
	/**
	 * Delete all temporary files. 
	 * 
	 * @param sourceFiles source files
	 * @throws Exception at errors.
	 */
	protected static void deleteSourceFiles(ArrayList<String> sourceFiles) throws Exception
	{
		// A null list is a no-op. Otherwise each path is deleted in list order, and the first
		// deletion that throws stops the loop.
		if(sourceFiles==null)return;
		for(int i=0; i<sourceFiles.size();i++)
		{
			String sourceFile = sourceFiles.get(i);
			FileSystem.deleteFile(sourceFile);
		}
	}
	
	/**
	 * Check if all input files are from type laz.
	 * 
	 * @param filePaths file paths
	 * @return check result, true = all files of type laz
	 */
	private static boolean allFilesLaz(String[] filePaths)
	{
		for(String filePath : filePaths)
		{
			// The match ignores case, so "A.LAZ" counts; any other suffix returns false at once.
			if(filePath.toLowerCase().endsWith(".laz")==false)
			{
				return false;
			}
		}
		// An empty array passes the loop without a mismatch, so it is checked here to return false
		// rather than true.
		if(filePaths.length>0)
			return true;
		return false;
	}
	
	/**
	 * Run optimize.
	 * 
	 * @return status
	 * @throws Exception at errors
	 */
	public final Code processFiles() throws Exception
	{	
		// These checks run before any conversion, so an invalid call leaves no temporary files
		// behind.
		if(sourceFiles.length==0)
		{
			return new Code(1, "No source files for pointcloud optimize");
		}
		if(sourceCRS==null)
		{
			return new Code(1, "No source CRS");
		}
		if(targetCRS==null)
		{
			return new Code(1, "No target CRS");
		}
		
		// Transform between source and target CRS
		CRSTransform switchTransform = null;
		// The CRS names are compared as exact strings, and the transform stays null when they
		// match; processFile receives that null as "no reprojection".
		if(sourceCRS.equals(targetCRS)==false)
			switchTransform = new CRSTransform(sourceCRS, targetCRS);
		
		// Check text import file
		String outputFolder = new File(outputPath).getParentFile().getPath();
		// The default settings file is taken from the output folder. It can be replaced below by
		// one that belongs to the source file itself.
		String textImportSettingsFile = TextImport.getTextImportFileName(outputFolder);
		
		// Create providers
		PointCloudProvider inputProvider = null;	
		String tempConvertedFile = null;
		String colorAttributeFile = null;
		ArrayList<String> tempFilesForDelete = new ArrayList<String>();
		
		// A single source may be colorized; the multi-file branch skips colorization entirely.
		if(this.sourceFiles.length==1)
		{
			String sourceFile = this.sourceFiles[0];
				
			if(TextImport.checkTextImportFile(sourceFile)) // Check for text import
			{
				// Text sources need import settings. If the default file is missing, the source's
				// own settings file is used when it has one, otherwise the call returns an error.
				// No temporary files exist yet at this point, so nothing is deleted.
				if(TextImport.existsTextImportFile(textImportSettingsFile)==false)
				{
					if(TextImport.hasImportSettingsFileName(sourceFile))
					{
						textImportSettingsFile = TextImport.getImportSettingsFileName(sourceFile);
					}
					else
					{	
						return TextImport.getErrorCode(textImportSettingsFile);
					}
				}
			}
			else if(GLUtils.isOrbitUsedMesh(sourceFile)) // HANDLE Mesh Files
			{
				tempConvertedFile = convertMeshToPts(sourceFile, progressMonitor);
				if(tempConvertedFile==null)
				{
					Message.printError("OptimizePointCloud", "Can't convert mesh to pts file!");
					Code code = new Code(1, "Can't convert mesh to pts file");
					return code;
				}
				// From here on the converted pts file stands in for the mesh, both for
				// colorization and for the provider.
				sourceFile = tempConvertedFile;
				tempFilesForDelete.add(tempConvertedFile);
			}
			else if(sourceFile.toLowerCase().endsWith("ply")) // HANDLE ply File
			{
				// Convert ply to txt
				tempConvertedFile = convertPlyToTxt(sourceFile, progressMonitor);
				if(tempConvertedFile==null)
				{
					Message.printError("OptimizePointCloud", "Can't convert ply to txt file!");
					Code code = new Code(1, "Can't convert ply to txt file");
					return code;
				}
				sourceFile = tempConvertedFile;
				// The txt output gets its own import settings file name, so that name is queued
				// for deletion too.
				tempFilesForDelete.add(tempConvertedFile);
				
				// Add text import file for delete
				tempFilesForDelete.add(TextImport.getImportSettingsFileName(tempConvertedFile));
			}
			
			// Check for RGB colorization (1 = by legend, 2 = by classification)
			String propValColorizeRGB = this.opcSettings==null ? null : this.opcSettings.getProperty("colorize.rgb");
			// The setting is parsed with a fallback of 0, so a missing or non-numeric value, like
			// any value other than 1 or 2, skips colorization.
			if(propValColorizeRGB!=null)
			{
				int colorizeRGB = Numbers.getInteger(propValColorizeRGB, 0);
				Message.print("OptimizePointCloud", "Colorize RGB? "+colorizeRGB);
				if(colorizeRGB==1)
				{
					Message.print("OptimizePointCloud", "Colorize RGB by current legend.");
					boolean applyShading = Numbers.getBoolean(this.opcSettings.getProperty("colorize.apply.shading"), false);
					Message.print("OptimizePointCloud", "Should color shading be used? "+applyShading);

					// This builds a separate color attribute file for the source; a null result
					// aborts the run after deleting temporary files.
					colorAttributeFile = ColorCalculator.createColorAttributeFileByCurrentLegend(sourceFile, applyShading, progressMonitor);
					if(colorAttributeFile==null)
					{
						Message.printError("OptimizePointCloud", "No colorization by legend possible!");
						deleteSourceFiles(tempFilesForDelete);
						return new Code(1, "No colorization by legend possible!");
					}
					Message.print("OptimizePointCloud", "Color attribute file? "+colorAttributeFile);
				}
				else if(colorizeRGB==2)
				{
					Message.print("OptimizePointCloud", "Colorize RGB by classification.");
					boolean applyShading = Numbers.getBoolean(this.opcSettings.getProperty("colorize.apply.shading"), false);
					Message.print("OptimizePointCloud", "Should color shading be used? "+applyShading);

					// Colorizing by classification needs a classification file next to the source.
					// If there is none, one is copied from the system directory, and the run stops
					// if that copy fails.
					if(PointCloudUtils.existsClassificationFile(sourceFile)==false)
					{
						boolean run = PointCloudUtils.copyClassificationFileFromSystemDirectory(sourceFile);
						Message.print("OptimizePointCloud", "Classification system file copied? "+run);
						if(run==false)
						{
							Message.printError("OptimizePointCloud", "No colorization by classification possible!");
							deleteSourceFiles(tempFilesForDelete);
							return new Code(1, "No colorization by classification possible!");
						}
					}
					
					colorAttributeFile = ColorCalculator.createColorAttributeFileByClassification(sourceFile, applyShading, progressMonitor);
					if(colorAttributeFile==null)
					{
						Message.printError("OptimizePointCloud", "No colorization by classification possible!");
						deleteSourceFiles(tempFilesForDelete);
						return new Code(1, "No colorization by classification possible!");
					}
					Message.print("OptimizePointCloud", "Color attribute file? "+colorAttributeFile);
				}
			}

			// Create pointcloud provider
			Properties importProperties = null;
			// Import properties are loaded only when the chosen settings file exists, so non-text
			// sources pass null.
			if(TextImport.existsTextImportFile(textImportSettingsFile))
				importProperties = TextImport.getProperties(textImportSettingsFile);
			inputProvider = PointCloudUtils.createProvider(sourceFile, sourceCRS, 
					null, null, importProperties);

			if(inputProvider==null)
			{
				Message.printError("OptimizePointCloud", "Unable to optimize pointcloud file '"+sourceFile+"'");
				deleteSourceFiles(tempFilesForDelete);
				return new Code(1, "Unable to optimize pointcloud file '"+sourceFile+"'");
			}
		}
		else
		{	
			// With 500 or more files that are all laz, one GroupProvider2 reads the whole list.
			// Below that count, or with any other type mixed in, a provider is built per file.
			if(allFilesLaz(this.sourceFiles) && this.sourceFiles.length>=500)
			{
				// Many laz files: read them all through one group provider
				inputProvider = new GroupProvider2(this.sourceFiles, ReadRequest.getGeometryAndAttributes(), false);
			}
			else
			{
				// Create provider for every file and merge it into a group provider
				PointCloudProvider[] providers = new PointCloudProvider[this.sourceFiles.length]; 
			
				for(int i=0;i<this.sourceFiles.length;i++)
				{
					String sourceFile = this.sourceFiles[i];
					
					// textImportSettingsFile keeps its value between iterations, so a settings
					// file picked for one text source is still in force for the files after it.
					if(TextImport.checkTextImportFile(sourceFile)) // Check for text import
					{
						if(TextImport.existsTextImportFile(textImportSettingsFile)==false)
						{
							if(TextImport.hasImportSettingsFileName(sourceFile))
							{
								textImportSettingsFile = TextImport.getImportSettingsFileName(sourceFile);
							}
							else
							{
								deleteSourceFiles(tempFilesForDelete);
								return TextImport.getErrorCode(textImportSettingsFile);
							}
						}
					}
					else if(GLUtils.isOrbitUsedMesh(sourceFile)) // HANDLE Mesh Files
					{
						// tempConvertedFile is reused on each iteration, so the list, not this
						// variable, keeps every converted path for deletion.
						tempConvertedFile = convertMeshToPts(sourceFile, progressMonitor);
						if(tempConvertedFile==null)
						{
							Message.printError("OptimizePointCloud", "Can't convert mesh to pts file!");
							deleteSourceFiles(tempFilesForDelete);
							Code code = new Code(1, "Can't convert mesh to pts file");
							return code;
						}
						sourceFile = tempConvertedFile;
						tempFilesForDelete.add(tempConvertedFile);
					}
					else if(sourceFile.toLowerCase().endsWith(".ply")) // HANDLE ply File
					{
						// Convert ply to txt
						tempConvertedFile = convertPlyToTxt(sourceFile, progressMonitor);
						if(tempConvertedFile==null)
						{
							Message.printError("OptimizePointCloud", "Can't convert ply to txt file!");
							deleteSourceFiles(tempFilesForDelete);
							Code code = new Code(1, "Can't convert ply to txt file");
							return code;
						}
						sourceFile = tempConvertedFile;
						tempFilesForDelete.add(tempConvertedFile);
						
						// Add text import file for delete
						tempFilesForDelete.add(TextImport.getImportSettingsFileName(tempConvertedFile));
					}
							
					Properties importProperties = null;
					if(TextImport.existsTextImportFile(textImportSettingsFile))
						importProperties = TextImport.getProperties(textImportSettingsFile);
					
					providers[i] = PointCloudUtils.createProvider(sourceFile, sourceCRS, 
							null, null, importProperties);
	
					// One failed file aborts the whole group after its temporary files are
					// deleted; the run never goes ahead with only part of the group.
					if(providers[i]==null)
					{
						Message.printError("OptimizePointCloud", "Unable to optimize pointcloud file '"+sourceFile+"'");
						deleteSourceFiles(tempFilesForDelete);
						return new Code(1, "Unable to optimize pointcloud file '"+sourceFile+"'");
					}
				}
				boolean createClientIndex = true;
				// The check ignores case: "out.OPC" gives a GroupProvider without a client index,
				// while "out.xyz" gives one with it.
				if(this.outputPath.toLowerCase().endsWith(".opc"))
					createClientIndex = false;
				inputProvider = new GroupProvider(providers, createClientIndex);
			}
		}
		
		try
		{
			// Cancellation is checked once more before the long processing step, and both the
			// temporary files and any color attribute file are removed first.
			if(this.progressMonitor.shouldCancel())
			{
				deleteSourceFiles(tempFilesForDelete);
				PointCloudUtils.deleteColorAttributeFile(colorAttributeFile);
				return OPCFile.CANCELLED_BY_USER;
			}
			
			Message.print("OptimizePointCloud", "Optimizing "+sourceFiles.length+" pointcloud files to '"+this.outputPath+"', split classification? "+this.splitClassification);
			Code code = PointCloudUtils.processFile(false, inputProvider, switchTransform, this.sourceCRS, this.targetCRS,
					outputPath, this.opcSettings, preserveOid, splitClassification,
					this.orbitClient, progressMonitor);
			
			// Style files are written only for a successful, unsplit run; a non-null code is
			// returned unchanged.
			if(code==null && splitClassification==false)
			{
				// Write ord and olg for pointcloud
				String extension = Files.getExtension(this.outputPath);
				// When a color attribute file was used, symbols are loaded sequentially; otherwise
				// parallel loading depends on whether the output extension is an orbit storage
				// format.
				if(colorAttributeFile!=null)
					PointCloudStyle.writeOrdAndOlg(null, this.outputPath, this.targetCRS, null, null, false, true);
				else {
					boolean loadSymbolsInParallel =  GeoDataFormats.isOrbitStorageFormat(extension);
					PointCloudStyle.writeOrdAndOlg(null, this.outputPath, this.targetCRS, null, null, loadSymbolsInParallel, true);
				}
			}
			
			// This cleanup runs whether processFile succeeded or returned an error code.
			deleteSourceFiles(tempFilesForDelete);
			PointCloudUtils.deleteColorAttributeFile(colorAttributeFile);
			
			return code;
		}
		catch(Exception e)
		{
			Message.printError("OptimizePointCloud", e, "Error while optimizing pointcloud resource");
			String errorText = "Error while optimizing pointcloud resource.\n"+e.getMessage();
			// Exceptions come back as code 2 with the exception message appended, which keeps them
			// apart from the code 1 failures above.
			return new Code(2, errorText);
		}
	}
}
