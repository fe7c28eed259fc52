package com.torvibex.app.ext.consolidation.process2;

import com.torvibex.app.ext.mapping.util.MappingUtil;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.panorama.util.blurring.BlurManager;
import com.torvibex.app.ext.panorama.util.blurring.EraseManager;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.tool.Files;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MBoolean;
import com.torvibex.tool.progress.ProgressMonitor;

import java.io.File;
import java.util.HashMap;

/**
 * Utility to copy panorama and planar photo images.
 */
public final class ProcessImageUtil {

	
	// *********************************************************************************
	// Private static methods.
	// *********************************************************************************
	
	
	private static HashMap<String,ObjectWrapper> collectPhotoWrappers( Project source, I_DataSet dataSet,
					HashMap<String,String> preAdjustPrefixedByProjectName ) throws Exception
	{
		// Maps photo id to wrapper for every object in every model definition of the data set. A
		// null data set yields an empty map.
		HashMap<String,ObjectWrapper> wrappers = new HashMap<String,ObjectWrapper>();
		if (dataSet==null)
			return wrappers;

		// Loop over all model definitions.
		for (ModelDefinition modelDef : dataSet.getModelDefinitions())
		{
			// Create model iterator.
			ModelIterator iterator = dataSet.getModel(modelDef.getId(), null, true, true, null);
			Model model;
			
			// Iterator over the blocks of models.
			while ( (model=iterator.nextBlock())!=null )
			{
				// Loop over the photos.
				for (int i=0; i<model.getObjectCount(); i++)
				{
					ObjectWrapper wrapper = new ObjectWrapper(dataSet,modelDef,model.getObject(i));
					String photoId = source.getPhotoId(wrapper);
					if (preAdjustPrefixedByProjectName!=null)
					{
						String projectName = source.getProjectDirectory().getName();
						// Prefix the photo id with the mapped project name.
						String preAdjustProjectName = preAdjustPrefixedByProjectName.get(projectName);
						// For example, a project directory "P1" mapped to "A" turns photo id "17"
						// into "A_17".
						photoId = preAdjustProjectName + "_" + photoId;
					}
					// When two objects share an id, the later one replaces the earlier.
					wrappers.put(photoId, wrapper);
				}
			}
			// Closed once all blocks of this definition have been read.
			iterator.close();
		}
		
		return wrappers;
	}

	
	/**
	 * Try to detect if the given file is in an unlinked
	 * sub directory with the name 'desiredDirName'.
	 */
	private static boolean isInUnlinkedDir( File file, String desiredDirName )
	{
		// Only the nearest ancestor with that name is checked. For /p/cam/original/a/img.jpg and
		// 'original' this is /p/cam/original. If there is no such ancestor, or it has a link file,
		// the result is false.
		File desiredDir = null;
		File current = file;
		while (true)
		{
			// Try to get the parent file.
			File parent = current.getParentFile();
			
			// If there is not any parent, return false.
			if (parent==null)
				break;
			
			// Check if it is the correct file...
			if (parent.getName().equals(desiredDirName))
			{
				desiredDir = parent;
				break;
			}
			current = parent;
		}
		
		if (desiredDir==null)
			return false;
		
		// Check if the directory has a link file.
		if (MappingUtil.hasLinkFile(desiredDir))
			return false;
		
		return true;
	}

	
	/**
	 * Try to copy the blur and erase files of an image file.
	 * 
	 * @param sourceFile
	 * @param targetFile
	 * @throws Exception 
	 */
	private static void copyBlurAndEraseFiles( File sourceFile, File targetFile, boolean ignoreLinks ) throws Exception
	{
		// First blur.
		
		BlurManager.BlurType blur = BlurManager.getFirstBlurType( sourceFile.getPath() );
		// Only the first blur type found for the source image is considered. If there is none, no
		// blur file is copied.
		if (blur!=null)
		{
			// Get blur file name.
			String filename = blur.getBlurFileName( sourceFile.getPath() );
			File sourceBlurFile = new File( filename );
			if (sourceBlurFile.exists())
			{
				// Get target blur file.
				filename = blur.getBlurFileName( targetFile.getPath() );
				File targetBlurFile = new File( filename );
				// An existing target blur file is kept as it is. A missing source blur file is a
				// no-op.
				if (!targetBlurFile.exists())
				{
					// Copy file.
					Message.print("ProcessImageUtil", "Copy blur file");
					Files.copyFile(sourceBlurFile, targetBlurFile, null);
				}
			}
		}
		
		// Then erase.

		EraseManager.EraseType erase = EraseManager.getFirstEraseType( sourceFile.getPath() );
		// Same rules as for blur: first erase type only, an existing target is kept, and a missing
		// source is a no-op.
		if (erase!=null)
		{
			// Get erase file name.
			String filename = erase.getEraseFileName( sourceFile.getPath() );
			File sourceEraseFile = new File( filename );
			if (sourceEraseFile.exists())
			{
				// Get target erase file.
				filename = erase.getEraseFileName( targetFile.getPath() );
				File targetEraseFile = new File( filename );
				if (!targetEraseFile.exists())
				{
					// Copy file.
					Message.print("ProcessImageUtil", "Copy erase file");
					Files.copyFile(sourceEraseFile, targetEraseFile, null);
				}
			}
		}
	}
	
	/**
	 * Move a file. A rename fails across file systems: the file is then copied and the source
	 * deleted, as in process.ProcessImageUtil.
	 * 
	 * @return false, after logging, if the source could not be deleted
	 * @throws Exception
	 */
	private static boolean moveFile( File sourceFile, File targetFile ) throws Exception
	{
		if (!sourceFile.renameTo(targetFile))
		{
			Files.copyFile(sourceFile, targetFile, new byte[4096]);
			if (!sourceFile.delete())
			{
				Message.printError("ProcessImageUtil", "Could not move source file : " + sourceFile.getAbsolutePath() );
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Copy or move the original image of the photo.
	 * 
	 * @param source
	 * @param target
	 * @param sourceWrapper
	 * @param targetWrapper
	 * @return
	 * @throws Exception
	 */
	private static boolean copyOriginalImage(Project source, Project target,
			ObjectWrapper sourceWrapper, ObjectWrapper targetWrapper, boolean doCopy )
					throws Exception
	{
		// Returns true when the image was transferred or there was nothing to transfer, and false
		// on the first problem found.
		if (doCopy)
			Message.print("ProcessImageUtil", "Try to copy original image");
		else
			Message.print("ProcessImageUtil", "Try to move original image");
		
		// Try to get the filenames of the source photo.
		String[] sourceFilenames = source.getType().getPhotoImageFileNames(sourceWrapper,
				false, false, new MBoolean(false) );
		// With no source names the call fails before any file is touched.
		if (sourceFilenames==null || sourceFilenames.length==0)
		{
			Message.printError("ProcessImageUtil", "No filenames for source photo");
			return false;
		}
		
		// Single image.
		if (sourceFilenames.length==1)
		{
			Message.print("ProcessImageUtil", "Single source filename");
			
			// Backslashes become slashes so the "/original/" test matches paths written with
			// either separator.
			String sourceFilename = sourceFilenames[0].replace('\\', '/');
			
			if (!sourceFilename.contains("/original/"))
			{
				// No original files.
				Message.print("ProcessImageUtil", "No sub directory 'original'");
				// A single image outside 'original' counts as success, because there is nothing to
				// transfer.
				return true;
			}
			
			File sourceFile = new File(sourceFilename);
			if (!sourceFile.exists())
			{
				Message.printError("ProcessImageUtil", "Source file not exists : " + sourceFile.getAbsolutePath() );
				return false;
			}
			
			// The source must lie below a directory named 'original' that has no link file.
			// Otherwise nothing is transferred and the call fails.
			Message.print("ProcessImageUtil", "Source file = " + sourceFile.getAbsolutePath());
			// Additional check for link file
			if (!isInUnlinkedDir(sourceFile,"original"))
			{
				Message.printError("ProcessImageUtil", "Extra negative check if link file exists : " + sourceFile.getAbsolutePath());
				return false;
			}
			
			// Try to get the filenames of the target photo.
			String[] targetFilenames = target.getType().getPhotoImageFileNames(targetWrapper,
					false, false, new MBoolean(false) );
			if (targetFilenames==null || targetFilenames.length==0)
			{
				Message.printError("ProcessImageUtil", "No filenames for target photo");
				return false;
			}
			
			// Single target image.
			if (targetFilenames.length==1)
			{
				Message.print("ProcessImageUtil", "Single target filename");
				
				String targetFilename = targetFilenames[0].replace('\\', '/');
				
				File targetFile = new File(targetFilename);
				Message.print("ProcessImageUtil", "Target file = " + targetFile.getAbsolutePath());

				// An existing target is never overwritten; the call fails before anything is
				// copied or moved.
				if (targetFile.exists())
				{
					Message.printError("ProcessImageUtil", "Target file already exists : " + targetFile.getAbsolutePath() );
					return false;
				}

				// Create directory.
				File targetDir = targetFile.getParentFile();
				// Parent directories are created first because the target layout may not exist
				// yet.
				targetDir.mkdirs();
				
				if (doCopy)
					Message.print("ProcessImageUtil", "Copy original source file '" + sourceFile.getPath() + "' to original target file '" + targetFile.getPath() + "'");
				else
					Message.print("ProcessImageUtil", "Move original source file '" + sourceFile.getPath() + "' to original target file '" + targetFile.getPath() + "'");

				// After a move the image no longer sits at the source path. The blur and erase
				// file names are still derived from that path string, and those files are copied,
				// not moved, so they remain at the source location.
				if (doCopy)
					Files.copyFile(sourceFile, targetFile, new byte[4096]);
				else if (!moveFile(sourceFile, targetFile))
					return false;
				
				// Try to copy existing blur and erase files.
				copyBlurAndEraseFiles(sourceFile, targetFile, false);
				
				return true;
			}

			Message.printError("ProcessImageUtil", "No 1 filename for target photo");
			return false;
		}
			
		// Cubic image.
		else if (sourceFilenames.length==6)
		{
			Message.print("ProcessImageUtil", "Cubic source filenames");
			
			// Try to get the filenames of the target photo.
			String[] targetFilenames = target.getType().getPhotoImageFileNames(targetWrapper,
					false, false, new MBoolean(false) );
			if (targetFilenames==null || targetFilenames.length==0)
			{
				Message.printError("ProcessImageUtil", "No filenames for target photo");
				return false;
			}
			
			// The target must be cubic too.
			if (targetFilenames.length!=6)
			{
				Message.printError("ProcessImageUtil", "No 6 filenames for target photo");
				return false;
			}
			
			Message.print("ProcessImageUtil", "Cubic target filenames");
			
			// Copy all files.
			for (int i=0; i<sourceFilenames.length; i++)
			{
				String sourceFilename = sourceFilenames[i].replace('\\', '/');
				
				if (!sourceFilename.contains("/original/"))
				{
					// No original files.
					Message.print("ProcessImageUtil", "No sub directory 'original'");
					// A face outside 'original' is skipped on its own, and the other faces are
					// still transferred.
					continue;
				}
				
				File sourceFile = new File(sourceFilename);
				if (!sourceFile.exists())
				{
					Message.printError("ProcessImageUtil", "Source file not exists : " + sourceFile.getAbsolutePath() );
					return false;
				}
				
				Message.print("ProcessImageUtil", "Source file = " + sourceFile.getAbsolutePath());
				// Additional check for link file
				if (!isInUnlinkedDir(sourceFile,"original"))
				{
					Message.printError("ProcessImageUtil", "Extra negative check if link file exists : " + sourceFile.getAbsolutePath());
					return false;
				}

				// Face i of the source is paired with face i of the target, so both
				// getPhotoImageFileNames calls must return the six faces in the same order.
				String targetFilename = targetFilenames[i].replace('\\', '/');
				
				File targetFile = new File(targetFilename);
				Message.print("ProcessImageUtil", "Target file = " + targetFile.getAbsolutePath());

				// An existing target is never overwritten. Faces already transferred earlier in
				// this loop stay in place when a later face ends the method with false.
				if (targetFile.exists())
				{
					Message.printError("ProcessImageUtil", "Target file already exists : " + targetFile.getAbsolutePath() );
					return false;
				}

				// Create directory.
				File targetDir = targetFile.getParentFile();
				targetDir.mkdirs();
				
				if (doCopy)
					Message.print("ProcessImageUtil", "Copy original source file '" + sourceFile.getPath() + "' to original target file '" + targetFile.getPath() + "'");
				else
					Message.print("ProcessImageUtil", "Move original source file '" + sourceFile.getPath() + "' to original target file '" + targetFile.getPath() + "'");

				if (doCopy)
					Files.copyFile(sourceFile, targetFile, new byte[4096]);
				else if (!moveFile(sourceFile, targetFile))
					return false;
				
				// Try to copy existing blur and erase files.
				copyBlurAndEraseFiles(sourceFile, targetFile, false);
			}
			
			return true;
		}

		// Only one or six image files are handled. Any other count fails without touching files.
		Message.printError("ProcessImageUtil", "Multiple image files for photo");
		return false;
	}
	
	
	/**
	 * Copy or move the processed image of the photo.
	 * 
	 * @param source
	 * @param target
	 * @param sourceWrapper
	 * @param targetWrapper
	 * @return
	 * @throws Exception
	 */
	private static boolean copyProcessedImage( Project source, Project target, 
			ObjectWrapper sourceWrapper, ObjectWrapper targetWrapper, boolean doCopy )
					throws Exception
	{
		// Same steps and rules as copyOriginalImage, but for the 'processed' directory and with
		// both lookup flags set to true.
		if (doCopy)
			Message.print("ProcessImageUtil", "Try to copy processed image");
		else
			Message.print("ProcessImageUtil", "Try to move processed image");
		
		// Try to get the filenames of the source photo.
		String[] sourceFilenames = source.getType().getPhotoImageFileNames(sourceWrapper,
				true, true, new MBoolean(false) );
		if (sourceFilenames==null || sourceFilenames.length==0)
		{
			Message.printError("ProcessImageUtil", "No filenames for source photo");
			return false;
		}
		
		// Single image.
		if (sourceFilenames.length==1)
		{
			Message.print("ProcessImageUtil", "Single source filename");
			
			String sourceFilename = sourceFilenames[0].replace('\\', '/');
			
			if (!sourceFilename.contains("/processed/"))
			{
				// No processed files.
				Message.print("ProcessImageUtil", "No sub directory 'processed'");
				return true;
			}

			File sourceFile = new File(sourceFilename);
			if (!sourceFile.exists())
			{
				Message.printError("ProcessImageUtil", "Source file not exists : " + sourceFile.getAbsolutePath() );
				return false;
			}
			
			Message.print("ProcessImageUtil", "Source file = " + sourceFile.getAbsolutePath());
			// Additional check for link file
			if (!isInUnlinkedDir(sourceFile,"processed"))
			{
				Message.printError("ProcessImageUtil", "Extra negative check if link file exists : " + sourceFile.getAbsolutePath());
				return false;
			}

			// Try to get the filenames of the target photo.
			String[] targetFilenames = target.getType().getPhotoImageFileNames(targetWrapper,
					true, true, new MBoolean(false) );
			if (targetFilenames==null || targetFilenames.length==0)
			{
				Message.printError("ProcessImageUtil", "No filenames for target photo");
				return false;
			}
			
			// Single target image.
			if (targetFilenames.length==1)
			{
				Message.print("ProcessImageUtil", "Single target filename");
				
				String targetFilename = targetFilenames[0].replace('\\', '/');
				
				File targetFile = new File(targetFilename);
				Message.print("ProcessImageUtil", "Target file = " + targetFile.getAbsolutePath());

				if (targetFile.exists())
				{
					Message.printError("ProcessImageUtil", "Target file already exists : " + targetFile.getAbsolutePath() );
					return false;
				}

				// Create directory.
				File targetDir = targetFile.getParentFile();
				targetDir.mkdirs();
				
				if (doCopy)
					Message.print("ProcessImageUtil", "Copy processed source file '" + sourceFile.getPath() + "' to processed target file '" + targetFile.getPath() + "'");
				else
					Message.print("ProcessImageUtil", "Move processed source file '" + sourceFile.getPath() + "' to processed target file '" + targetFile.getPath() + "'");

				if (doCopy)
					Files.copyFile(sourceFile, targetFile, new byte[4096]);
				else if (!moveFile(sourceFile, targetFile))
					return false;
				
				// Try to copy existing blur and erase files.
				copyBlurAndEraseFiles(sourceFile, targetFile, false);
				
				return true;
			}

			Message.printError("ProcessImageUtil", "No 1 filename for target photo");
			return false;
		}
			
		// Cubic image.
		else if (sourceFilenames.length==6)
		{
			Message.print("ProcessImageUtil", "Cubic source filenames");
			
			// Try to get the filenames of the target photo.
			String[] targetFilenames = target.getType().getPhotoImageFileNames(targetWrapper,
					true, true, new MBoolean(false) );
			if (targetFilenames==null || targetFilenames.length==0)
			{
				Message.printError("ProcessImageUtil", "No filenames for target photo");
				return false;
			}
			
			// The target must be cubic too.
			if (targetFilenames.length!=6)
			{
				Message.printError("ProcessImageUtil", "No 6 filenames for target photo");
				return false;
			}
			
			Message.print("ProcessImageUtil", "Cubic target filenames");
			
			// Copy all files.
			for (int i=0; i<sourceFilenames.length; i++)
			{
				String sourceFilename = sourceFilenames[i].replace('\\', '/');
				
				if (!sourceFilename.contains("/processed/"))
				{
					// No processed files.
					Message.print("ProcessImageUtil", "No sub directory 'processed'");
					continue;
				}

				File sourceFile = new File(sourceFilename);
				if (!sourceFile.exists())
				{
					Message.printError("ProcessImageUtil", "Source file not exists : " + sourceFile.getAbsolutePath() );
					return false;
				}
				
				Message.print("ProcessImageUtil", "Source file = " + sourceFile.getAbsolutePath());
				// Additional check for link file
				if (!isInUnlinkedDir(sourceFile,"processed"))
				{
					Message.printError("ProcessImageUtil", "Extra negative check if link file exists : " + sourceFile.getAbsolutePath());
					return false;
				}
				
				String targetFilename = targetFilenames[i].replace('\\', '/');
				
				File targetFile = new File(targetFilename);
				Message.print("ProcessImageUtil", "Target file = " + targetFile.getAbsolutePath());

				if (targetFile.exists())
				{
					Message.printError("ProcessImageUtil", "Target file already exists : " + targetFile.getAbsolutePath() );
					return false;
				}

				// Create directory.
				File targetDir = targetFile.getParentFile();
				targetDir.mkdirs();
				
				if (doCopy)
					Message.print("ProcessImageUtil", "Copy processed source file '" + sourceFile.getPath() + "' to processed target file '" + targetFile.getPath() + "'");
				else
					Message.print("ProcessImageUtil", "Move processed source file '" + sourceFile.getPath() + "' to processed target file '" + targetFile.getPath() + "'");

				if (doCopy)
					Files.copyFile(sourceFile, targetFile, new byte[4096]);
				else if (!moveFile(sourceFile, targetFile))
					return false;
				
				// Try to copy existing blur and erase files.
				copyBlurAndEraseFiles(sourceFile, targetFile, false);
			}
			
			return true;
		}

		Message.printError("ProcessImageUtil", "Multiple image files for photo");
		return false;
	}

	
	/**
	 * Test if a linked camera file exists in the given photo and
	 * return 'true'...
	 * 
	 * @param source
	 * @param sourceWrapper
	 * @param desiredDir	'processed' or 'original'
	 * @return
	 * @throws Exception
	 */
	private static boolean hasLinkedCameraFile( Project source, ObjectWrapper sourceWrapper, String desiredDir )
			throws Exception
	{
		// Test the directory for a camera file.
		
		// Get camera root folder.
		String cameraRoot = source.getCameraDir(sourceWrapper);
		// Without a camera directory the photo is treated as not linked.
		if (cameraRoot==null)
			return false;
		
		// For example, camera root "/p/cam1" and desiredDir "original" give "/p/cam1/original".
		File camera = new File(cameraRoot + "/" + desiredDir );
		
		// If the camera file does not exist, there are no linked files.
		if (!camera.exists())
			return false;
		
		// The directory exists, but only a link file inside it marks the photo as linked.
		if (!MappingUtil.hasLinkFile(camera))
			return false;
		
		return true;
	}
	
	/**
	 * Copy or move the photo images.
	 * 
	 * @param source
	 * @param target
	 * @param dataSet
	 * @param wrappers
	 * @param processed
	 * @param original
	 * @param monitor
	 * @throws Exception 
	 */
	private static void transferPhotos( boolean isExport,
			Project source, Project target,
			I_DataSet dataSet,
			HashMap<String,ObjectWrapper> wrappers,
			boolean original,
			boolean processed,
			boolean ignoreLinks,
			boolean doCopy,
			ProgressMonitor monitor ) throws Exception
	{
		// The progress range is the target data set's object count. pos advances once for each
		// target photo that reaches the end of the loop body.
		long all = dataSet.getObjectCount();
		long pos = 0;
		
		if (doCopy)
			Message.print("ProcessImageUtil", "Copy " + all + " photos");
		else
			Message.print("ProcessImageUtil", "Move " + all + " photos");

		if (monitor!=null)
			if (doCopy)
				monitor.newTask("Copy images", 0,all);
			else
				monitor.newTask("Move images", 0,all);
		
		// Loop over all model definitions.
		for (ModelDefinition modelDef : dataSet.getModelDefinitions())
		{
			// Create model iterator.
			ModelIterator iterator = dataSet.getModel(modelDef.getId(), null, true, true, null);
			Model model;
			
			// Iterator over the blocks of models.
			while ( (model=iterator.nextBlock())!=null )
			{
				// Loop over the photos.
				for (int i=0; i<model.getObjectCount(); i++)
				{
					ObjectWrapper wrapper = new ObjectWrapper(dataSet,modelDef,model.getObject(i));
					// The target's photo id is the key into the map built from the source, so it
					// must equal the key collectPhotoWrappers produced, including any project-name
					// prefix. A target photo with no matching key is logged and skipped.
					String photoId = target.getPhotoId(wrapper);
					
					if (doCopy)
					{
						if (original)
							Message.print("ProcessImageUtil", "Try to copy original image : " + photoId);
						else
							Message.print("ProcessImageUtil", "Try to copy processed image : " + photoId);
					}
					else
					{
						if (original)
							Message.print("ProcessImageUtil", "Try to move original image : " + photoId);
						else
							Message.print("ProcessImageUtil", "Try to move processed image : " + photoId);
					}
					
					// Each photo has its own try block, so one failing photo is logged and the
					// loop goes on with the next one.
					try
					{
						ObjectWrapper sourceWrapper = wrappers.get(photoId);
						if (sourceWrapper!=null)
						{
							if (original)
							{ 
								// Links are honoured only on import: when not exporting and
								// ignoreLinks is false, a link file in the source camera's
								// 'original' directory leaves this photo untouched.
								boolean hasLinkedOriginal = hasLinkedCameraFile(source,sourceWrapper,"original");
								Message.print("ProcessImageUtil", "Has link original file? " + hasLinkedOriginal + " (export=" + isExport + ")");
								// Check, that we do no copy for import files, that are linked to source camera files
								if (!isExport && hasLinkedOriginal && !ignoreLinks)
								{
									// We have a link file --> Do not move images.
									Message.print("ProcessImageUtil", "We have a link file! --> do nothing");
									continue;
								}
								
								copyOriginalImage(source,target,sourceWrapper,wrapper,doCopy);
							}

							if (processed)
							{
								// Same link rule as above, checked against the camera's
								// 'processed' directory.
								boolean hasLinkedProcessed = hasLinkedCameraFile(source,sourceWrapper,"processed");
								Message.print("ProcessImageUtil", "Has link processed file? " + hasLinkedProcessed + " (export=" + isExport + ")");
								// Check, that we do no copy for import files, that are linked to source camera files
								if (!isExport && hasLinkedProcessed && !ignoreLinks)
								{
									// We have a link file --> Do not move images.
									Message.print("ProcessImageUtil", "We have a link file! --> do nothing");
									continue;
								}

								copyProcessedImage(source,target,sourceWrapper, wrapper,doCopy);
							}
						}
						else
						{
							if (doCopy)
								Message.printError("ProcessImageUtil", "No source photo '" + photoId + "' to copy");
							else
								Message.printError("ProcessImageUtil", "No source photo '" + photoId + "' to move");
							continue;
						}
					}
					catch(Exception ex)
					{
						if (doCopy)
							Message.printError("ProcessImageUtil", ex, "Error while copy photo '" + photoId + "'");		
						else
							Message.printError("ProcessImageUtil", ex, "Error while move photo '" + photoId + "'");		
					}

					// Check if the operation was cancelled.
					if (monitor!=null && monitor.shouldCancel())
					{
						// Closed here because the return skips the close at the end of the
						// definition loop.
						iterator.close();
						
						if (doCopy)
							Message.printWarning("ProcessImageUtil", "Copy cancelled by user");
						else
							Message.printWarning("ProcessImageUtil", "Move cancelled by user");
						return;
					}
					
					// Counted after the cancel check, so a cancelled photo is not reported as
					// done.
					pos++;
					if (monitor!=null)
					{
						if (doCopy)
						{
							if (original)
								monitor.positionWithMessage(pos,"Copy org. images " + pos + "/" + all);
							else
								monitor.positionWithMessage(pos,"Copy pro. images " + pos + "/" + all);
						}
						else
						{
							if (original)
								monitor.positionWithMessage(pos,"Move org. images " + pos + "/" + all);
							else
								monitor.positionWithMessage(pos,"Move pro. images " + pos + "/" + all);
						}
					}
					
					if (doCopy)
						Message.print("ProcessImageUtil", "Copy photo " + pos + "/" + all);
					else
						Message.print("ProcessImageUtil", "Move photo " + pos + "/" + all);
				}
			}
			
			iterator.close();
		}
		
		if (doCopy)
			Message.print("ProcessImageUtil", "Photo images copied");
		else
			Message.print("ProcessImageUtil", "Photo images movied");

		if (monitor!=null)
			monitor.setMessage("");
	}
	
	
	// *********************************************************************************
	// Public static methods.
	// *********************************************************************************
	
	
	/**
	 * Copy the photo images from the source to the target project.
	 * 
	 * @param isExport
	 * @param source
	 * @param target
	 * @param copy 			'true' for coping, 'false' for moving.
	 * @param preAdjustPrefixedByProjectName used for the preadjust mechanism, that a project name may
	 * 						be applied as prefix.
	 * @throws Exception 
	 */
	public static void copyPhotoImages( boolean isExport, 
			Project source, Project target,
			HashMap<String,String> preAdjustPrefixedByProjectName,
			boolean original, boolean processed, boolean ignoreLinks, boolean copy,
			ProgressMonitor monitor ) throws Exception
	{
		// Get all photo wrappers from the source project.
		I_DataSet dataSet = target.getPhotoDataSet( "Panorama" );
		// Iteration is driven by the target's data set; when the target has no panorama data set,
		// this step is skipped. Panorama photos are handled first and planar photos second, each
		// starting a new task on the same monitor.
		if (dataSet!=null)
		{
			// A missing source data set gives an empty map, so every target photo is then logged
			// as having no source.
			HashMap<String,ObjectWrapper>  wrappers = collectPhotoWrappers(source,source.getPhotoDataSet( "Panorama" ),
					preAdjustPrefixedByProjectName);
			Message.print("ProcessImageUtil", "Number of source panorama photos = " + wrappers.size());
			
			// Transfer photos.
			transferPhotos( isExport, source, target, dataSet, wrappers, original, processed, ignoreLinks, copy, monitor );
		}

		// Get all photo wrappers from the source project.
		dataSet = target.getPhotoDataSet( "Planar" );
		// Same flow for planar photos, keyed the same way and with the same flags.
		if (dataSet!=null)
		{
			HashMap<String,ObjectWrapper>  wrappers = collectPhotoWrappers(source,source.getPhotoDataSet( "Planar" ), 
					preAdjustPrefixedByProjectName );
			Message.print("ProcessImageUtil", "Number of source planar photos = " + wrappers.size());
			
			// Transfer photos.
			transferPhotos( isExport, source, target, dataSet, wrappers, original, processed, ignoreLinks, copy, monitor );
		}
	}
}
