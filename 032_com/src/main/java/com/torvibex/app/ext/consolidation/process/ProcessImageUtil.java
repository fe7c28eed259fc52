package com.torvibex.app.ext.consolidation.process;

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
 * Utilities to copy or move photo images (original or processed) with their blur and erase files
 * from a source project to a target project.
 * Source and target photos are matched using their photo ID.
 */
public final class ProcessImageUtil {

	/**
	 * Tag used for messages
	 */
	private static final String TAG = "ProcessImageUtil";

	/**
	 * Return the photo identifiers and the associated wrappers.
	 * @param project
	 * @param dataSet
	 * @param project2id if not null the photo ID is prefixed with the value mapped to the project directory name
	 * @return
	 * @throws Exception
	 */
	private static HashMap<String,ObjectWrapper> collectPhotoWrappers(Project project, I_DataSet dataSet, HashMap<String, String> project2id) throws Exception 	{
		HashMap<String,ObjectWrapper> result = new HashMap<String,ObjectWrapper>();
		// A null data set returns an empty map, so no target photo can find a source.
		if (dataSet==null) return result;
		for (ModelDefinition definition : dataSet.getModelDefinitions()) {
			ModelIterator modelIterator = dataSet.getModel(definition.getId(), null, true, true, null);
			Model model = null;
			while ((model = modelIterator.nextBlock())!=null) {	
				//collect all IDs for this block of model
				for (int i=0; i<model.getObjectCount(); i++) {
					final ObjectWrapper wrapper = new ObjectWrapper(dataSet, definition, model.getObject(i));
					String id = project.getPhotoId(wrapper);				
					if (project2id!=null) {
						String projectName = project.getProjectDirectory().getName(); //use project directory + photo ID
						// The prefix comes from the source project directory name, so every photo
						// of one call gets the same prefix. For example, mapping "SiteA" to "07"
						// turns photo ID "IMG_0001" into key "07_IMG_0001". A directory name
						// missing from the map gives the key "null_IMG_0001".
						String prefix = project2id.get(projectName);
						id = prefix+"_"+id;
					}
					// A duplicate ID replaces the earlier wrapper, so only the last object read
					// with a given ID can serve as a source.
					result.put(id, wrapper);
				}
			}
			modelIterator.close();
		}
		return result;
	}

	/**
	 * Return true if the file lies under a directory with the specified name and this directory has no link file.
	 * @param file
	 * @param directoryName
	 * @return
	 */
	private static boolean isUnlinkedUnderDirectory(File file, String directoryName) {
		File directory = null;
		File current = file;
		while (true) {
			// The walk starts at the parent, so the file's own name is never compared. It stops at
			// the nearest ancestor whose name equals directoryName exactly (case-sensitive), and
			// only that ancestor is checked for a link file.
			File parent = current.getParentFile();
			if (parent==null) {
				break; //up to root file system...
			}
			else if (parent.getName().equals(directoryName)) {
				directory = parent;
				break;
			}
			else { //up to the parent directory
				current = parent;
			}
		}
		// Having no ancestor with that name also yields false, which callers treat the same as a
		// linked directory.
		if (directory==null) {
			return false;
		}
		else {
			if (MappingUtil.hasLinkFile(directory)) {
				return false; //negative test
			}
			else {
				return true;
			}
		}	
	}

	/**
	 * Copy blur and erase files if present and not yet available in target directory.
	 * @param sourceFile
	 * @param targetFile
	 * @param setParentDirectory not used
	 * @throws Exception
	 */
	private static void copyBlurAndEraseFiles(File sourceFile, File targetFile, boolean setParentDirectory) throws Exception  {		
		//search main blur file and copy it... see on BlurManager to filter blur files.
		BlurManager.BlurType blurType = BlurManager.getFirstBlurType(sourceFile.getPath());
		// Only the first blur type found for the source image is handled. An existing target blur
		// file is kept, not overwritten, and a missing source blur file is not an error.
		if (blurType!=null) {
			String sourceBlurFileName = blurType.getBlurFileName(sourceFile.getPath());
			File sourceBlurFile = new File(sourceBlurFileName);
			if (sourceBlurFile.exists()) {
				String targetBlurFileName = blurType.getBlurFileName(targetFile.getPath());
				File targetBlurFile = new File(targetBlurFileName);
				if (!targetBlurFile.exists()) { //for safety!
					Message.print(TAG, "Copy blur file");
					Files.copyFile(sourceBlurFile, targetBlurFile, null);
				}
			}
		}
		//search main erase file and copy it...
		EraseManager.EraseType eraseType = EraseManager.getFirstEraseType(sourceFile.getPath());
		// The erase file follows the same rule: first erase type only, and an existing target file
		// is kept.
		if (eraseType!=null) {
			String sourceEraseFileName = eraseType.getEraseFileName(sourceFile.getPath());
			File sourceEraseFile = new File(sourceEraseFileName);
			if (sourceEraseFile.exists()) {
				String targetEraseFileName = eraseType.getEraseFileName(targetFile.getPath());
				File targetEraseFile = new File(targetEraseFileName);
				if (!targetEraseFile.exists()) { //for safety!
					Message.print(TAG, "Copy erase file");
					Files.copyFile(sourceEraseFile, targetEraseFile, null);
				}
			}
		}	
	}

	/**
	 * Move blur and erase files if present and not yet available in target directory.
	 * @param sourceFile
	 * @param targetFile
	 * @throws Exception
	 */
	private static void moveBlurAndEraseFiles(File sourceFile, File targetFile) throws Exception  {
		//search main blur file and move it... see on BlurManager to filter blur files.
		BlurManager.BlurType blurType = BlurManager.getFirstBlurType(sourceFile.getPath());
		if (blurType!=null) {
			String sourceBlurFileName = blurType.getBlurFileName(sourceFile.getPath());
			File sourceBlurFile = new File(sourceBlurFileName);
			if (sourceBlurFile.exists()) {
				String targetBlurFileName = blurType.getBlurFileName(targetFile.getPath());
				File targetBlurFile = new File(targetBlurFileName);
				if (!targetBlurFile.exists()) { //for safety!
					Message.print(TAG, "Move blur file '"+sourceBlurFile.getPath()+"'");
					// A failed rename falls back to a copy followed by deleting the source, as for
					// the image itself.
					boolean result = sourceBlurFile.renameTo(targetBlurFile);
					if (!result) {
						Message.printError(TAG, "Error while rename to --> copy and delete");
						Files.copyFile(sourceBlurFile, targetBlurFile, null);
						sourceBlurFile.delete();
					}
				}
			}
		}
		//search main erase file and move it...
		EraseManager.EraseType eraseType = EraseManager.getFirstEraseType(sourceFile.getPath());
		if (eraseType!=null) {
			String sourceEraseFileName = eraseType.getEraseFileName(sourceFile.getPath());
			File sourceEraseFile = new File(sourceEraseFileName);
			if (sourceEraseFile.exists()) {
				String targetEraseFileName = eraseType.getEraseFileName(targetFile.getPath());
				File targetEraseFile = new File(targetEraseFileName);
				if (!targetEraseFile.exists()) { //for safety!
					Message.print(TAG, "Move erase file '"+sourceEraseFile.getPath()+"'");
					// The erase file uses the same rename-then-copy fallback.
					boolean result = sourceEraseFile.renameTo(targetEraseFile);
					if (!result) {
						Message.printError(TAG, "Error while rename to --> copy and delete");
						Files.copyFile(sourceEraseFile, targetEraseFile, null);
						sourceEraseFile.delete();
					}
				}
			}
		}
	}

	/**
	 * Transfer original image from source to target wrapper and project.
	 * @param sourceProject
	 * @param targetProject
	 * @param sourceWrapper
	 * @param targetWrapper
	 * @param move true to MOVE image, false to COPY image.
	 * @return false on error
	 * @throws Exception
	 */
	private static boolean transferOriginalImage(Project sourceProject, Project targetProject, ObjectWrapper sourceWrapper, ObjectWrapper targetWrapper, boolean move) throws Exception {
		if (move) { //MOVE!
			Message.print(TAG, "Try to move original image");
		}
		else { //COPY
			Message.print(TAG, "Try to copy original image");
		}
		MBoolean isPanoramic = new MBoolean(false);
		// Source and target names are requested with the same flags (false, false here; true, true
		// for processed images), so both arrays describe the same kind of image file.
		String[] sourceFileNames = sourceProject.getType().getPhotoImageFileNames(sourceWrapper, false, false, isPanoramic);
		if (sourceFileNames==null || sourceFileNames.length==0) {
			Message.printError(TAG, "No filenames for source photo");
			return false;
		}
		else if (sourceFileNames.length==1) {
			Message.print(TAG, "Single source filename");
			String sourceFileName = sourceFileNames[0];
			// Backslashes become slashes so the "/original/" test below also matches Windows-style
			// paths. The test is case-sensitive and needs the directory name between two
			// separators.
			sourceFileName = sourceFileName.replace('\\', '/');
			//! check and copy only files under the ORIGINAL subdirectory -> Example /Photos/original/IMG_0001.JPG
			if (sourceFileName.contains("/original/")) {
				//copy source file to destination with its blur and erase if present and if not yet exists!
				File sourceFile = new File(sourceFileName);
				if (!sourceFile.exists()) {
					Message.printError(TAG, "Source file not exists : "+sourceFile.getAbsolutePath());
					return false;
				}
				Message.print(TAG, "Source file = "+sourceFile.getAbsolutePath());
				//...skip an ORIGINAL photo whose directory has a link file
				boolean resultNegative = isUnlinkedUnderDirectory(sourceFile, "original");
				if (!resultNegative) {
					Message.printError(TAG, "Extra negative check if link file exists : "+sourceFile.getAbsolutePath());
					return false;
				}
				String[] targetFileNames = targetProject.getType().getPhotoImageFileNames(targetWrapper, false, false, new MBoolean(false));
				if (targetFileNames==null || targetFileNames.length==0) {
					Message.printError(TAG, "No filenames for target photo");
					return false;
				}
				else if (targetFileNames.length!=1) {
					Message.printError(TAG, "No 1 filename for target photo");
					return false;
				}
				Message.print(TAG, "Single target filename");
				String targetFileName = targetFileNames[0];
				targetFileName = targetFileName.replace('\\', '/');
				File targetFile = new File(targetFileName);
				Message.print(TAG, "Target file = "+targetFile.getAbsolutePath());
				// An existing target image is never overwritten. The photo is refused instead, and
				// its blur and erase files are left untouched.
				if (targetFile.exists()) {
					Message.printError(TAG, "Target file already exists : "+targetFile.getAbsolutePath());
					return false;
				}
				//...? create target directories...
				targetFile.getParentFile().mkdirs();
				//copy...
				if (move) { //MOVE -> RENAME OR COPY + DELETE!
					Message.print(TAG, "Move original source file '"+sourceFile.getPath()+"' to original target file '"+targetFile.getPath()+"'");
					// renameTo can fail, for example across file systems, so a failed rename falls
					// back to a copy followed by deleting the source.
					boolean result = sourceFile.renameTo(targetFile);
					if (!result) {
						Message.printError(TAG, "Error while move original file '"+sourceFile.getPath()+"' --> copy and delete");
						Files.copyFile(sourceFile, targetFile, new byte[4096]);
						sourceFile.delete();
					}
					//move also blur and erase files if present
					moveBlurAndEraseFiles(sourceFile, targetFile);
				}
				else { //COPY
					Message.print(TAG, "Copy original source file '"+sourceFile.getPath()+"' to original target file '"+targetFile.getPath()+"'");					
					Files.copyFile(sourceFile, targetFile, new byte[4096]);
					//copy also blur and erase files if present
					copyBlurAndEraseFiles(sourceFile, targetFile, false);
				}
			}
			else {
				Message.print(TAG, "No sub directory 'original'");
			}
			// A single file outside an "original" directory is skipped without error and still
			// returns true.
			return true;
		}
		else if (sourceFileNames.length==6) { //CUBIC
			Message.print(TAG, "Cubic source filenames");
			String[] targetFileNames = targetProject.getType().getPhotoImageFileNames(targetWrapper, false, false, new MBoolean(false));
			if (targetFileNames==null || targetFileNames.length==0) {
				Message.printError(TAG, "No filenames for target photo");
				return false;
			}
			else if (targetFileNames.length!=6) {
				Message.printError(TAG, "No 6 filenames for target photo");
				return false;
			}
			Message.print(TAG, "Cubic target filenames");
			// Face i of the source is paired with face i of the target, so both calls must list
			// the six faces in the same order. A failure on a later face returns false after the
			// earlier faces were already transferred, and those stay transferred.
			for (int i=0; i<sourceFileNames.length; i++) {
				String sourceFileName = sourceFileNames[i];
				sourceFileName = sourceFileName.replace('\\', '/');
				//! check and copy only files under the ORIGINAL subdirectory -> Example /Photos/original/IMG_0001.JPG
				if (sourceFileName.contains("/original/")) {
					//copy source file to destination with its blur and erase if present and if not yet exists!
					File sourceFile = new File(sourceFileName);
					if (!sourceFile.exists()) {
						Message.printError(TAG, "Source file not exists : "+sourceFile.getAbsolutePath());
						return false;
					}
					Message.print(TAG, "Source file = "+sourceFile.getAbsolutePath());
					//...skip an ORIGINAL photo whose directory has a link file
					boolean resultNegative = isUnlinkedUnderDirectory(sourceFile, "original");
					if (!resultNegative) {
						Message.printError(TAG, "Extra negative check if link file exists : "+sourceFile.getAbsolutePath());
						return false;	
					}
					String targetFileName = targetFileNames[i];
					targetFileName = targetFileName.replace('\\', '/');
					File targetFile = new File(targetFileName);
					Message.print(TAG, "Target file = "+targetFile.getAbsolutePath());
					if (targetFile.exists()) {
						Message.printError(TAG, "Target file already exists : "+targetFile.getAbsolutePath());
						return false;							
					}
					//...? create target directories...
					targetFile.getParentFile().mkdirs();
					//copy...
					if (move) {
						Message.print(TAG, "Move original source file '"+sourceFile.getPath()+"' to original target file '"+targetFile.getPath()+"'");
						boolean result = sourceFile.renameTo(targetFile);
						if (!result) {
							Message.printError(TAG, "Error while move original file '"+sourceFile.getPath()+"' --> copy and delete");
							Files.copyFile(sourceFile, targetFile, new byte[4096]);
							sourceFile.delete();
						}
						//move also blur and erase files if present
						moveBlurAndEraseFiles(sourceFile, targetFile);
					}
					else {
						Message.print(TAG, "Copy original source file '"+sourceFile.getPath()+"' to original target file '"+targetFile.getPath()+"'");
						Files.copyFile(sourceFile, targetFile, new byte[4096]);
						//copy also blur and erase files if present
						copyBlurAndEraseFiles(sourceFile, targetFile, false);
					}
				}
				else {
					Message.print(TAG, "No sub directory 'original'");
				}
			}
			return true;
		}
		else {
			Message.printError(TAG, "Multiple image files for photo");
			return false;
		}
	}

	/**
	 * Transfer processed image from source to target wrapper and project.
	 * @param sourceProject
	 * @param targetProject
	 * @param sourceWrapper
	 * @param targetWrapper
	 * @param move true to MOVE image, false to COPY image.
	 * @return false on error
	 * @throws Exception
	 */
	private static boolean transferProcessedImage(Project sourceProject, Project targetProject, ObjectWrapper sourceWrapper, ObjectWrapper targetWrapper, boolean move) throws Exception {
		if (move) { //MOVE!
			Message.print(TAG, "Try to move processed image");
		}
		else { //COPY
			Message.print(TAG, "Try to copy processed image");
		}
		MBoolean isPanoramic = new MBoolean(false);
		// The steps are the same as for original images, but with the "processed" directory and
		// the processed-image flags.
		String[] sourceFileNames = sourceProject.getType().getPhotoImageFileNames(sourceWrapper, true, true, isPanoramic);
		if (sourceFileNames==null || sourceFileNames.length==0) {
			Message.printError(TAG, "No filenames for source photo");
			return false;
		}
		else if (sourceFileNames.length==1) {
			Message.print(TAG, "Single source filename");
			String sourceFileName = sourceFileNames[0];
			sourceFileName = sourceFileName.replace('\\', '/');
			//! check and copy only files under the PROCESSED subdirectory -> Example /Photos/processed/IMG_0001.JPG
			if (sourceFileName.contains("/processed/")) {
				//copy source file to destination with its blur and erase if present and if not yet exists!
				File sourceFile = new File(sourceFileName);
				if (!sourceFile.exists()) {
					Message.printError(TAG, "Source file not exists : "+sourceFile.getAbsolutePath());
					return false;
				}
				Message.print(TAG, "Source file = "+sourceFile.getAbsolutePath());
				//...skip a PROCESSED photo whose directory has a link file
				boolean resultNegative = isUnlinkedUnderDirectory(sourceFile, "processed");
				if (!resultNegative) {
					Message.printError(TAG, "Extra negative check if link file exists : "+sourceFile.getAbsolutePath());
					return false;	
				}
				String[] targetFileNames = targetProject.getType().getPhotoImageFileNames(targetWrapper, true, true, new MBoolean(false));
				if (targetFileNames==null || targetFileNames.length==0) {
					Message.printError(TAG, "No filenames for target photo");
					return false;
				}
				else if (targetFileNames.length!=1) {
					Message.printError(TAG, "No 1 filename for target photo");
					return false;
				}
				Message.print(TAG, "Single target filename");
				String targetFileName = targetFileNames[0];
				targetFileName = targetFileName.replace('\\', '/');
				File targetFile = new File(targetFileName);
				Message.print(TAG, "Target file = "+targetFile.getAbsolutePath());
				// An existing processed target is never overwritten.
				if (targetFile.exists()) {
					Message.printError(TAG, "Target file already exists : "+targetFile.getAbsolutePath());
					return false;
				}
				//...? create target directories...
				targetFile.getParentFile().mkdirs();
				//copy...
				if (move) { //MOVE -> RENAME OR COPY + DELETE!
					Message.print(TAG, "Move processed source file '"+sourceFile.getPath()+"' to processed target file '"+targetFile.getPath()+"'");
					boolean result = sourceFile.renameTo(targetFile);
					if (!result) {
						Message.printError(TAG, "Error while move processed file '"+sourceFile.getPath()+"' --> copy and delete");
						Files.copyFile(sourceFile, targetFile, new byte[4096]);
						sourceFile.delete();
					}
					moveBlurAndEraseFiles(sourceFile, targetFile);
				}
				else { //COPY
					Message.print(TAG, "Copy processed source file '"+sourceFile.getPath()+"' to processed target file '"+targetFile.getPath()+"'");					
					Files.copyFile(sourceFile, targetFile, new byte[4096]);
					//copy also blur and erase files if present
					copyBlurAndEraseFiles(sourceFile, targetFile, false);
				}
			}
			else {
				Message.print(TAG, "No sub directory 'processed'");
			}
			return true;
		}
		else if (sourceFileNames.length==6) { //CUBIC
			Message.print(TAG, "Cubic source filenames");
			String[] targetFileNames = targetProject.getType().getPhotoImageFileNames(targetWrapper, true, true, new MBoolean(false));
			if (targetFileNames==null || targetFileNames.length==0) {
				Message.printError(TAG, "No filenames for target photo");
				return false;
			}
			else if (targetFileNames.length!=6) {
				Message.printError(TAG, "No 6 filenames for target photo");
				return false;
			}
			Message.print(TAG, "Cubic target filenames");
			for (int i=0; i<sourceFileNames.length; i++) {
				String sourceFileName = sourceFileNames[i];
				sourceFileName = sourceFileName.replace('\\', '/');
				//! check and copy only files under the PROCESSED subdirectory -> Example /Photos/processed/IMG_0001.JPG
				if (sourceFileName.contains("/processed/")) {
					//copy source file to destination with its blur and erase if present and if not yet exists!
					File sourceFile = new File(sourceFileName);
					if (!sourceFile.exists()) {
						Message.printError(TAG, "Source file not exists : "+sourceFile.getAbsolutePath());
						return false;
					}
					Message.print(TAG, "Source file = "+sourceFile.getAbsolutePath());
					//...skip a PROCESSED photo whose directory has a link file
					boolean resultNegative = isUnlinkedUnderDirectory(sourceFile, "processed");
					if (!resultNegative) {
						Message.printError(TAG, "Extra negative check if link file exists : "+sourceFile.getAbsolutePath());
						return false;	
					}
					String targetFileName = targetFileNames[i];
					targetFileName = targetFileName.replace('\\', '/');
					File targetFile = new File(targetFileName);
					Message.print(TAG, "Target file = "+targetFile.getAbsolutePath());
					if (targetFile.exists()) {
						Message.printError(TAG, "Target file already exists : "+targetFile.getAbsolutePath());
						return false;							
					}
					//...? create target directories...
					targetFile.getParentFile().mkdirs();
					//copy...
					if (move) {
						Message.print(TAG, "Move processed source file '"+sourceFile.getPath()+"' to processed target file '"+targetFile.getPath()+"'");
						boolean result = sourceFile.renameTo(targetFile);
						if (!result) {
							Message.printError(TAG, "Error while move processed file '"+sourceFile.getPath()+"' --> copy and delete");
							Files.copyFile(sourceFile, targetFile, new byte[4096]);
							sourceFile.delete();
						}
						moveBlurAndEraseFiles(sourceFile, targetFile);
					}
					else {
						Message.print(TAG, "Copy processed source file '"+sourceFile.getPath()+"' to processed target file '"+targetFile.getPath()+"'");					
						Files.copyFile(sourceFile, targetFile, new byte[4096]);
						//copy also blur and erase files if present
						copyBlurAndEraseFiles(sourceFile, targetFile, false);
					}
				}
				else {
					Message.print(TAG, "No sub directory 'processed'");
				}
			}
			return true;
		}
		else {
			Message.printError(TAG, "Multiple image files for photo");
			return false;
		}
	}

	/**
	 * Copy or move all images (original or processed) for the photos of the target data set.
	 * @param sourceProject
	 * @param targetProject
	 * @param targetDataSet
	 * @param targetWrappers source wrappers by photo ID
	 * @param move true to move images, false to copy images.
	 * @param original true to move/copy original images, false to ignore
	 * @param processed true to move/copy processed images, false to ignore
	 * @param progressMonitor
	 * @throws Exception
	 */
	private static void transferPhotoImages(Project sourceProject, Project targetProject, I_DataSet targetDataSet, HashMap<String,ObjectWrapper> targetWrappers, boolean move, 
			boolean original, boolean processed, ProgressMonitor progressMonitor) throws Exception {
		//...manage progression...
		long countTotal = targetDataSet.getObjectCount();
		long count = 0;
		if (move) {
			Message.print(TAG, "Move "+countTotal+" photos");
			if (progressMonitor!=null) {
				// Each call starts a new task, so progress restarts for the planar data set after
				// the panorama one.
				progressMonitor.newTask("Move images", 0, countTotal);
			}
		}		
		else {
			Message.print(TAG, "Copy "+countTotal+" photos");
			if (progressMonitor!=null) {
				progressMonitor.newTask("Copy images", 0, countTotal);
			}
		}
		//examine all blocks
		for (ModelDefinition definition : targetDataSet.getModelDefinitions()) {
			ModelIterator modelIterator = targetDataSet.getModel(definition.getId(), null, true, true, null);
			Model model = null;
			while ((model = modelIterator.nextBlock())!=null) {	
				//transfer images for all objects in this block
				for (int i=0; i<model.getObjectCount(); i++) {
					// The wrapper is built on the target data set; its photo ID is the key used to
					// find the source wrapper.
					final ObjectWrapper targetWrapper = new ObjectWrapper(targetDataSet, definition, model.getObject(i));
					//find source wrapper
					String targetId = targetProject.getPhotoId(targetWrapper);
					if (move) {
						if (original) {
							Message.print(TAG, "Try to move original image : "+targetId);
						}
						else {
							Message.print(TAG, "Try to move processed image : "+targetId);
						}
					}
					else {
						if (original) {
							Message.print(TAG, "Try to copy original image : "+targetId);
						}
						else {
							Message.print(TAG, "Try to copy processed image : "+targetId);
						}
					}
					// Each photo has its own try block, so an exception on one photo is logged and
					// the loop continues with the next.
					try {
						// The lookup key comes from targetProject.getPhotoId() with no prefix,
						// while the map keys carry "prefix_" whenever project2id was given. In
						// that case a match happens only if the target photo IDs already have that
						// same prefixed form.
						ObjectWrapper sourceWrapper = targetWrappers.get(targetId);
						if (sourceWrapper==null) {
							if (move) {
								Message.printError(TAG, "No source photo '"+targetId+"' to move");
							}
							else {
								Message.printError(TAG, "No source photo '"+targetId+"' to copy");
							}
							continue;
						}
						//copy original image and/or processed image...	
						if (original) {
							// With both flags set, the original image goes first, then the
							// processed one. A failed original does not stop the processed
							// transfer.
							transferOriginalImage(sourceProject, targetProject, sourceWrapper, targetWrapper, move);
						}
						if (processed) {
							transferProcessedImage(sourceProject, targetProject, sourceWrapper, targetWrapper, move);
						}
					}
					catch (Exception e) {
						if (move) {
							Message.printError(TAG, e, "Error while move photo '"+targetId+"'");
						}
						else {
							Message.printError(TAG, e, "Error while copy photo '"+targetId+"'");
						}
					} 
					//...manage cancel if requested...
					if (progressMonitor!=null && progressMonitor.shouldCancel()) {
						modelIterator.close();
						if (move) {
							Message.printWarning(TAG, "Move cancelled by user");
						}
						else {
							Message.printWarning(TAG, "Copy cancelled by user");
						}
						return;
					}
					//...manage progression...
					count++;
					if (move) {
						if (progressMonitor!=null) {
							progressMonitor.positionWithMessage(count, "Move images "+count+"/"+countTotal);
						}
						Message.print(TAG, "Move photo "+count+"/"+countTotal);
					}
					else {
						if (progressMonitor!=null) {
							progressMonitor.positionWithMessage(count, "Copy images "+count+"/"+countTotal);
						}
						Message.print(TAG, "Copy photo "+count+"/"+countTotal);
					}
				}
			}	
			// Closing after the last block releases the iterator before the next model definition
			// is read.
			modelIterator.close();
		}
		//end...
		if (move) {
			Message.print(TAG, "Photo images movied");
		}
		else {
			Message.print(TAG, "Photo images copied");
		}
		// Clears the last progress message so it does not remain after the transfer ends.
		if (progressMonitor!=null) progressMonitor.setMessage("");
	}

	/**
	 * Copy all image files from source project to target project.
	 * This method matches the panoramic and planar photos of source and target project by photo ID and
	 * copies source images to target images (using directory 'processed' or 'original' in source project layout).
	 * If the target file already exists it is not overwritten.
	 * @param sourceProject
	 * @param targetProject
	 * @param project2id if null the image are not prefixed with the project name
	 * @param copyOriginal
	 * @param copyProcessed
	 * @throws Exception
	 */
	public static void copyPhotoImages(Project sourceProject, Project targetProject, HashMap<String,String> project2id, boolean copyOriginal, boolean copyProcessed, ProgressMonitor progressMonitor) throws Exception {
		//copy images for panoramic photos...
		I_DataSet targetDataSet;
		// A data set missing from the target project is skipped entirely, whatever the source
		// holds.
		if ((targetDataSet = targetProject.getPhotoDataSet("Panorama"))!=null) {
			// The source wrappers come from the source data set with the same name. A missing
			// source data set gives an empty map, and every target photo is then logged as having
			// no source.
			HashMap<String,ObjectWrapper> targetWrappers = collectPhotoWrappers(sourceProject, sourceProject.getPhotoDataSet("Panorama"), project2id);
			Message.print(TAG, "Number of source panorama photos = "+targetWrappers.size());
			// false selects copying for this data set.
			transferPhotoImages(sourceProject, targetProject, targetDataSet, targetWrappers, false, copyOriginal, copyProcessed, progressMonitor);
		}
		//copy images for planar photos...
		if ((targetDataSet = targetProject.getPhotoDataSet("Planar"))!=null) {
			HashMap<String,ObjectWrapper> targetWrappers = collectPhotoWrappers(sourceProject, sourceProject.getPhotoDataSet("Planar"), project2id);
			Message.print(TAG, "Number of source planar photos = "+targetWrappers.size());
			transferPhotoImages(sourceProject, targetProject, targetDataSet, targetWrappers, false, copyOriginal, copyProcessed, progressMonitor);
		}
	}

	/**
	 * Move all image files from source project to target project. Behavior identical to copyPhotoImages() but images and
	 * blur/erase files are moved instead of copied (images and blur/erase files from the source project are deleted).
	 * @param sourceProject
	 * @param targetProject
	 * @param project2id if null the image are not prefixed with the project name
	 * @param copyOriginal
	 * @param copyProcessed
	 * @throws Exception
	 */
	public static void movePhotoImages(Project sourceProject, Project targetProject, HashMap<String,String> project2id, boolean copyOriginal, boolean copyProcessed, ProgressMonitor progressMonitor) throws Exception {
		//move images for panoramic photos...
		I_DataSet targetDataSet;
		// The same data-set rules as for copying apply.
		if ((targetDataSet = targetProject.getPhotoDataSet("Panorama"))!=null) {
			HashMap<String,ObjectWrapper> targetWrappers = collectPhotoWrappers(sourceProject, sourceProject.getPhotoDataSet("Panorama"), project2id);
			// true selects moving. copyOriginal and copyProcessed choose which images are moved,
			// and moved source files are deleted when a rename is not possible.
			transferPhotoImages(sourceProject, targetProject, targetDataSet, targetWrappers, true, copyOriginal, copyProcessed, progressMonitor);
		}
		//move images for planar photos...
		if ((targetDataSet = targetProject.getPhotoDataSet("Planar"))!=null) {
			HashMap<String,ObjectWrapper> targetWrappers = collectPhotoWrappers(sourceProject, sourceProject.getPhotoDataSet("Planar"), project2id);
			transferPhotoImages(sourceProject, targetProject, targetDataSet, targetWrappers, true, copyOriginal, copyProcessed, progressMonitor);
		}
	}
}
