/*
 * Manages mask image files and their side files for one extension, together with the vector mask
 * datasets that are turned into those images. Masks shipped under the system path's
 * ext/<extName>/masks directory are copied into a per-user <USERDATAPATH>/<extName>/masks
 * directory. Files there are listed as ImageMaskObject entries, flagged as only readable when a
 * file of the same name still exists in the program directory. Vector masks (.ovf) live in
 * per-extension masks_<name> folders under <USERDATAPATH>/mask_creator, with .olg legend and .ini
 * parameter files beside them. createImageMaskFile reads such a dataset through an Orbit client,
 * fills its areas into a PNG of the stored size, and records width, height and color in an .ini
 * file next to the image that hasSize later reads. All state shared between calls is the static
 * listener list and these files on disk.
 */
package com.torvibex.detection.util.mask;

import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.legend.LegendSetup;
import com.torvibex.orbit.core.legend.LegendStore;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.render.ParameterManager;
import com.torvibex.orbit.core.render.modifier.Modifier;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.render.renderer.PathRenderer;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.tool.Colors;
import com.torvibex.tool.Files;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.image.BufferedImageFactory;
import com.torvibex.tool.image.ImageWriteManager;
import com.torvibex.tool.image.util.ImageUtil;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.setting.Settings;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Properties;

import javax.swing.JComponent;

/**
 * Class with some parameters of the mask extension.
 */
public final class MaskParameters {

    /**
     * Base file name that callers can use for a new mask.
     */
    public static final String DEFAULT_NAME = "mask";

    /**
     * Accepted image mask extensions; isImageFile tests exactly index 0 and index 1, so a third
     * entry here would not be accepted there.
     */
    public static final String[] EXTENSIONS = new String[]{"png", "bmp"};

    /**
     * Human-readable labels paired by index with EXTENSIONS.
     */
    public static final String[] DESCRIPTIONS = new String[]{"Portable Network Graphics format", "Bitmap format"};

    /** List with the listeners */
    private static ArrayList<IMaskParametersListener> listeners = new ArrayList<IMaskParametersListener>();

    /**
     * Add a new mask listener.
     *
     * @param listener the listener to be added.
     */
    public static void addMaskListener(IMaskParametersListener listener) {
        // A null listener is ignored instead of being stored, so fireMaskListeners never calls
        // through a null entry.
        if (listener == null) {
            return;
        }
        // The list itself is the lock shared by add, remove and fire, so registration cannot
        // interleave with a notification running on another thread.
        synchronized(MaskParameters.listeners) {
            // Duplicates are rejected, so a listener registered twice is still notified once per
            // fire and one remove call unregisters it.
            if (!MaskParameters.listeners.contains(listener)) {
                MaskParameters.listeners.add(listener);
            }
        }
    }

    /**
     * Remove a new mask listener.
     *
     * @param listener the listener to be removed.
     */
    public static void removeMaskListener(IMaskParametersListener listener) {
        // Null is ignored here as well, matching addMaskListener.
        if (listener == null) {
            return;
        }
        // Takes the same lock as addMaskListener; removing an unregistered listener leaves the
        // list unchanged.
        synchronized(MaskParameters.listeners) {
            MaskParameters.listeners.remove(listener);
        }
    }

    /**
     * Fire the registered listeners.
     *
     * @param name the name of the changed mask.
     */
    public static void fireMaskListeners(String name) {
        // Listeners run while the lock is held, so any other thread that adds or removes a
        // listener waits until every changeMask call has returned.
        synchronized(MaskParameters.listeners) {
            // The index loop rereads size() on each pass; a listener that changes the list from
            // within changeMask on this thread (the lock is reentrant) changes which later entries
            // get called.
            for (int i = 0; i < MaskParameters.listeners.size(); i++) {
                MaskParameters.listeners.get(i).changeMask(name);
            }
        }
    }

    /**
     * Fill the user-masks-directory from the program-masks-directory.
     *
     * @param extName the name of the extension.
     */
    public static void fillUserMaskDirectory(String extName) {
        // Any exception while listing or copying is logged and swallowed, so a failed copy leaves
        // the user directory partly filled with no signal to the caller.
        try {
            /* get program mask directory */
            File progMasksDir = MaskParameters.getMaskDirectory(extName);
            // Nothing to copy when the extension ships no masks directory.
            if (progMasksDir == null) {
                return;
            }
            /* get user mask directory */
            File userMasksDir = MaskParameters.ensureUserMaskDirectory(extName);
            // ensureUserMaskDirectory creates the user tree when missing; null means a directory
            // could not be made and has already been logged.
            if (userMasksDir == null) {
                return;
            }
            /* copy all mask-files from program-directory to user-directory, if it not exists */
            File[] progFiles = progMasksDir.listFiles();
            for (int i = 0; i < progFiles.length; i++) {
                File progFile = progFiles[i];
                // Only existing .png or .bmp files are copied, so .ini side files in the program
                // directory are not copied by this loop.
                if (!MaskParameters.isImageFile(progFile)) {
                    continue;
                }
                /* check only the filename and ignore the pathname */
                String progFileName = progFile.getName();
                /* check filenames in user directory */
                boolean isFound = false;
                // The user directory is listed again for each program file, so a file copied on an
                // earlier pass is seen on later ones.
                File[] userFiles = userMasksDir.listFiles();
                for (int j = 0; j < userFiles.length; j++) {
                    File userFile = userFiles[j];
                    String userFileName = userFile.getName();
                    // Names match exactly, so a user file with the same name blocks the copy even
                    // if its content differs; user edits are never overwritten.
                    if (progFileName.equals(userFileName)) {
                        isFound = true;
                        break;
                    }
                }
                if (!isFound) {
                    /* not exists, now copy the file to user directory */
                    File targetFile = new File(userMasksDir, progFile.getName());
                    // The copy keeps the program file's name, so isMaskInProgramDirectory later
                    // reports the copy as only readable.
                    Files.copyFile(progFile, targetFile, null);
                }
            }
        } catch (Exception e) {
            Message.printError("MaskParameters", e, "Error while fill user mask directory");
        }
    }

    /**
     * Get the program mask directory.
     * 
     * @param extName the name of the extension.
     * @return the mask directory or null, if the method not found the mask directory.
     */
    private static File getMaskDirectory(String extName) {
        // A null extension name gives null rather than a path built from the text "null".
        if (extName == null) {
            return null;
        }
        // The <SYSTEMPATH> placeholder is resolved by Settings, giving e.g. <system>/ext/detection
        // for extName "detection".
        String systemPath = Settings.replaceMetaMappings("<SYSTEMPATH>/ext/" + extName);
        File file = new File(systemPath);
        File masksDir = new File(file, "masks");
        // Null when masks is missing or is a plain file, so callers need only test for null.
        if (!masksDir.exists() || !masksDir.isDirectory()) {
            return null;
        }
        return masksDir;
    }

    /**
     * Method determine, if the mask-file exists within the program mask-directory.
     *
     * @param extName the name of the extension.
     * @param name the file name of the mask.
     * @return true / false.
     */
    public static boolean isMaskInProgramDirectory(String extName, String name) {
        /* get mask program directory */
        File progMasksDir = MaskParameters.getMaskDirectory(extName);
        // Without a program masks directory no file can be a shipped one.
        if (progMasksDir == null) {
            return false;
        }
        /* no mask name given */
        if (name == null) {
            return false;
        }
        /* existence checked by filename only ignore the path */
        File[] progFiles = progMasksDir.listFiles();
        // Every entry is compared, not only images, and the comparison is case-sensitive;
        // "Roof.png" does not match "roof.png".
        for (int i = 0; i < progFiles.length; i++) {
            File progFile = progFiles[i];
            String progName = progFile.getName();
            if (progName.equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Get the user mask directory.
     * 
     * @param extName the extension name.
     * @return null or the user directory as a file.
     */
    public static File getUserMaskDirectoryWithExtensionName(String extName) {
        // Unlike ensureUserMaskDirectory this only builds the path and never creates it.
        if (extName == null) {
            return null;
        }
        String userDataPathStr = "<USERDATAPATH>";
        userDataPathStr = Settings.replaceMetaMappings(userDataPathStr);
        File userDataPath = new File(userDataPathStr);
        /* ignore creating the directory, just when use files in it */
        File extDir = new File(userDataPath, extName);
        File masksDir = new File(extDir, "masks");
        // Null when the masks directory has not been made yet; createImageMaskFile then gives up,
        // so the directory must be created first through ensureUserMaskDirectory, e.g. by
        // fillUserMaskDirectory.
        if (!masksDir.exists()) {
            /* if the directory not exists */
            return null;
        }
        return masksDir;
    }

    /**
     * Check the user-data-directory if exists.
     * If not exists than create it. The directory must be exist
     * to access files within the directory.
     * 
     * @param extName the extension name.
     * @return the masks-directory as a file.
     */
    private static File ensureUserMaskDirectory(String extName) {
        // Same path layout as getUserMaskDirectoryWithExtensionName, but every missing level is
        // created.
        if (extName == null) {
        	Message.printError("MaskParameters", "No extension name");
            return null;
        }
        String userDataPathStr = "<USERDATAPATH>";
        userDataPathStr = Settings.replaceMetaMappings(userDataPathStr);
        File userDataPath = new File(userDataPathStr);
        // Each level is made with mkdir, one at a time, so each step needs its parent to exist;
        // the user data directory itself must have an existing parent.
        if (!userDataPath.exists()) {
            if (!userDataPath.mkdir()) {
            	Message.printError("MaskParameters", "Can't create directory '" + userDataPath.getPath() + "'");
                return null;
            }
        }
        /* the extension directory */
        File extDir = new File(userDataPath, extName);
        // The extension folder under the user data directory, e.g. <USERDATAPATH>/detection.
        if (!extDir.exists()) {
            if (!extDir.mkdir()) {
            	Message.printError("MaskParameters", "Can't create directory '" + extDir.getPath() + "'");
                return null;
            }
        }
        /* the mask directory */
        File masksDir = new File(extDir, "masks");
        // Any creation failure is logged and gives null; callers treat null as no usable mask
        // directory.
        if (!masksDir.exists()) {
            if (!masksDir.mkdir()) {
            	Message.printError("MaskParameters", "Can't create directory '" + masksDir.getPath() + "'");
                return null;
            }
        }
        return masksDir;
    }

    /**
     * Check, if the given file is an image-mask-file.
     *
     * @param file the file to check.
     * @return true, if the file exists and is a png or bmp file.
     */
    private static boolean isImageFile(File file) {
        // Null, a directory and a missing file all give false before the extension is tested.
        if (file == null) {
            return false;
        }
        if (file.isDirectory()) {
            return false;
        }
        String path = file.getPath();
        if (!file.exists()) {
            return false;
        }
        // The file passes when its path has either the first or the second extension in
        // EXTENSIONS.
        if (!Files.hasExtension(path, MaskParameters.EXTENSIONS[0])
            && !Files.hasExtension(path, MaskParameters.EXTENSIONS[1])) {
            return false;
        }
        return true;
    }

    /**
     * Check, if file has the same size, as the given one.
     *
     * @param file the image-mask-file to check.
     * @param size a two-value-array with the width and the height.
     * @return true, if width and height are equal.
     */
    private static boolean hasSize(File file, Integer[] size) {
        // Without a wanted size nothing can match, so the file is rejected.
        if (size == null) {
            return false;
        }
        /* first try to read the dimension from the settings-file */
        int width;
        int height;
        // The .ini beside the image is tried first, so the image itself is not opened when a size
        // was stored earlier.
        Dimension dim = MaskParameters.readSettingsDimension(file);
        if (dim != null) {
            Message.print("MaskParameters", "We have a mask dimension for the file " + file.getName());

            width = dim.width;
            height = dim.height;
        } else {
            /* the settings-file not exists, read image or generate settings-file */
            Integer[] widthAndHeight = MaskParameters.getWidthAndHeight(file);
            // An unreadable image counts as a size mismatch and the file is left out of the list.
            if (widthAndHeight == null) {
                return false;
            }
            width = widthAndHeight[0];
            height = widthAndHeight[1];
            /* create settings-file */
            try {
                /*
                 * update or create the settings-file with
                 * informations about dimension and color
                 */
                File imageFile = file;
                // Caches the size just read into the .ini so later calls take the fast path above;
                // a failure here is logged and the comparison still goes ahead.
                if (imageFile != null && imageFile.exists()) {
                    /* get settings file */
                    File settingsFile = MaskParameters.getSettingsFile(imageFile);
                    /* create properties */
                    Properties props = new Properties();
                    /* get color from settings file */
                    Color color = MaskParameters.getColorFromSettingsFile(imageFile);
                    if (color != null) {
                        props.put("Color", Colors.toString(color));
                    }
                    /* safe dimension in settings file */
                    props.put("Width", "" + width);
                    props.put("Height", "" + height);
                    Resources.setProperties(settingsFile.getAbsolutePath(), props, "Mask Creator Settings");
                }
            } catch(Exception e) {
            	Message.printError("MaskParameters", e, "Error while save settings file next to the image-mask file.");
            }
        }
        // Both dimensions must match, e.g. a 800x600 mask for size {800, 600} passes while 800x601
        // is rejected.
        int maskWidth = size[0];
        int maskHeight = size[1];
        if (width != maskWidth || height != maskHeight) {
            return false;
        }
        return true;
    }

    /**
     * Get the dimension of the original photo. The mask must have the same size, to get a
     * uniform visualization.
     * 
     * @param dataset the current dataset to open.
     * @return the dimension
     * @throws java.lang.Exception
     */
    public static Dimension getOriginalImageSizeFromDataSet(I_DataSet dataset) throws Exception {
        // The data set name is used as an image path, so the size comes from the photo file
        // itself; a null dataset throws here.
        return ImageUtil.getImageSize(dataset.getDataSetName());
    }

    /**
     * Get the short name or file sign of the original photo. Mask is assigned directly to
     * the photo.
     *
     * @param dataset the current dataset to open.
     * @return the short name, like 'PHOT81420' or null.
     */
    public static String getOriginalFileNameFromDataSet(I_DataSet dataset) {
        // A null dataset gives null instead of an exception.
        if (dataset == null) {
            return null;
        }
        /* get the photo's filename */
        File photoFile = new File(dataset.getDataSetName());
        // Files.split3 is expected to give three parts of the absolute path; any other result
        // gives null.
        String[] trinity = Files.split3(photoFile.getAbsolutePath());
        if (trinity != null && trinity.length == 3) {
            /* Use the basename as prefix, see Files.split3. */
            return trinity[1];
        }
        return null;
    }

    /**
     * Get the number of the width- and height-pixel from a given photo file.
     *
     * @param photoFile the given photo.
     * @return the two-values-array with the width and the height.
     */
    public static Integer[] getWidthAndHeight(File photoFile) {
    	// Null input gives null, the same result as an unreadable image.
    	if (photoFile == null)
            return null;
        int width;
        int height;
        try {
            // Busy cursor while the image header is read; it is cleared on the success path and
            // again in the catch, so an exception does not leave it set.
            CursorManager.setBusyCursor();
            Dimension dimension = ImageUtil.getImageSize(photoFile.getPath());
            CursorManager.clearBusyCursor();
            // A null size from ImageUtil gives null after the cursor has already been cleared.
            if (dimension == null) {
                return null;
            }
            width = dimension.width;
            height = dimension.height;
            Message.print("MaskParameters", "Width  '" + width + "' and height '" + height + "' of file '" + photoFile.getPath() + "'");
        } catch(Exception e) {
        	Message.printError("MaskParameters", e, "Error while get width and height of a photo file");
        	CursorManager.clearBusyCursor();
            return null;
        }
        // Returned as {width, height}, the layout hasSize expects in its size argument.
        return new Integer[] {width, height};
    }

    /**
     * Fills masksList with user-directory masks whose size equals imageSize, each flagged as only
     * readable when a file of that name exists in the program directory.
     */
    public static void fillListWithImageMaskObjectsFromUserDirectory(String extName,
        ArrayList<ImageMaskObject> masksList, Integer[] imageSize) {
        // Cleared first, so the caller's list is empty, not stale, when imageSize is null or the
        // directory cannot be made.
        masksList.clear();
        if (imageSize == null) {
            return;
        }
        // Creates the user mask directory when needed, so an empty but valid list is possible on
        // first use.
        File masksDir = MaskParameters.ensureUserMaskDirectory(extName);
        if (masksDir == null) {
            return;
        }
        File[] files = masksDir.listFiles();
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            if (!MaskParameters.isImageFile(file)) {
                continue;
            }
            /* only accept image-mask-files with same size */
            if (!MaskParameters.hasSize(file, imageSize)) {
                continue;
            }
            // A mask copied from the program directory keeps its name there, which marks it as
            // only readable in the user list.
            boolean onlyReadable = MaskParameters.isMaskInProgramDirectory(extName, file.getName());
            masksList.add(new ImageMaskObject(file, onlyReadable));
        }
    }

    /**
     * Same listing as above without a size filter and in a new list; it is empty when the
     * directory cannot be made.
     */
    public static ArrayList<ImageMaskObject> getListWithImageMaskObjectsFromUserDirectory(String extName) {
        ArrayList<ImageMaskObject> masksList = new ArrayList<ImageMaskObject>();
        File masksDir = MaskParameters.ensureUserMaskDirectory(extName);
        if (masksDir == null) {
            return masksList;
        }
        File[] files = masksDir.listFiles();
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            if (!MaskParameters.isImageFile(file)) {
                continue;
            }
            boolean onlyReadable = MaskParameters.isMaskInProgramDirectory(extName, file.getName());
            masksList.add(new ImageMaskObject(file, onlyReadable));
        }
        return masksList;
    }

    /**
     * Copies a chosen png or bmp file and its .ini into the user mask directory; returns the new
     * file, or null when nothing was copied.
     */
    public static File addNewImageMaskToUserDirectory(String extName, String loadMaskFile,
        JComponent parent) {
        try {
            // A null path, a non-image file, a missing directory or a name clash all give null;
            // the last two first show a warning dialog over parent.
            if (loadMaskFile == null) {
                return null;
            }
            File loadMask = new File(loadMaskFile);
            /* check the fileextension */
            if (!MaskParameters.isImageFile(loadMask)) {
                return null;
            }
            File masksDir = MaskParameters.ensureUserMaskDirectory(extName);
            if (masksDir == null) {
                /* no directory found or directory for saving masks */
                String dialogTitle = Settings.getLanguage("core.add.mask.title", "Add mask");
                // Dialog text comes from language keys, with the English text as fallback.
                String dialogMessage =
                    Settings.getLanguage("core.add.mask.message1", "No user directory found for saving masks!");
                MessageDialog.showWarningDialog(parent, dialogMessage, dialogTitle);
                return null;
            }
            /* save the selected mask-file to the directory */
            File maskFile = new File(masksDir, loadMask.getName());
            // An existing file of the same name is never overwritten; the user is warned with the
            // name appended.
            if (maskFile.exists()) {
                /* mask-file with this name already exists, skip it */
                String dialogTitle = Settings.getLanguage("core.add.mask.title", "Add mask");
                String dialogMessage =
                    Settings.getLanguage("core.add.mask.message2", "Mask with this name already exists!");
                dialogMessage += " (" + loadMask.getName() + ")";
                MessageDialog.showWarningDialog(parent, dialogMessage, dialogTitle);
                return null;
            }
            /* copy mask */
            Message.print("MaskParameters", "Copy mask-file '" + loadMask.getPath() + "' to location '" + maskFile.getPath() + "'");
            // The image is copied before the .ini, so a failed .ini copy still leaves a usable
            // mask.
            Files.copyFile(loadMask, maskFile, null);
            /* copy also the settings-file */
            try {
                /* copy settings, if exists to the destination */
                File loadImage = loadMask;
                File saveImage = maskFile;
                // The source .ini is found by swapping the image's extension; it is optional.
                File loadSettingsFile = MaskParameters.getSettingsFile(loadImage);
                if (loadSettingsFile.exists()) {
                    /* copy settings-file to target */
                    File saveSettingsFile = MaskParameters.getSettingsFile(saveImage);
                    Files.copyFile(loadSettingsFile, saveSettingsFile, null);
                }
            } catch(Exception e) {
                Message.printError("MaskParameters", e, "Error while copy settings file from source to target.");
            }
            return maskFile;
        } catch(Exception e) {
            // Failures of the image copy itself reach here and give null.
            Message.printError("MaskParameters", e, "Error while add image-mask file to user directory");
            return null;
        }
    }

    /**
     * Turns a mask_creator folder name back into its extension name, e.g. "masks_detection" gives
     * "detection"; every "masks_" occurrence is removed, not only a leading one.
     */
    public static String getExtensionName(File maskDir) {
        String name = maskDir.getName();
        name = name.replace("masks_", "");
        return name;
    }

    /**
     * Vector masks are named <name>.ovf inside destDir, e.g. name "roof" gives roof.ovf.
     */
    public static File getMaskFile(File destDir, String name) {
        File maskFile = new File(destDir, name + ".ovf");
        return maskFile;
    }

    /**
     * Inverse of getMaskFile: "roof.ovf" gives "roof"; a name without the .ovf suffix gives null,
     * which getParameterFile relies on.
     */
    public static String getShortName(File maskFile) {
        String name = maskFile.getName();
        if (name.endsWith(".ovf")) {
            // replace removes every ".ovf" in the name, so "a.ovf.ovf" gives "a".
            name = name.replace(".ovf", "");
            return name;
        }
        return null;
    }

    /**
     * The .olg legend file shares the mask's path with the extension swapped; null when it does
     * not exist.
     */
    public static File getOlgFile(File maskFile) {
        String olgFilePath = Files.replaceExtension(maskFile.getAbsolutePath(), "olg");
        File olgFile = new File(olgFilePath);
        if (olgFile.exists()) {
            return olgFile;
        }
        return null;
    }

    /**
     * Same lookup for the .ini parameter file beside the mask.
     */
    public static File getIniFile(File maskFile) {
        String iniFilePath = Files.replaceExtension(maskFile.getAbsolutePath(), "ini");
        File iniFile = new File(iniFilePath);
        if (iniFile.exists()) {
            return iniFile;
        }
        return null;
    }

    /**
     * Renames side files to <newShortName> while keeping each in its current directory; missing
     * side files are skipped.
     */
    public static void renameAssociatedFiles(File maskFile, String newShortName) {
        File olgFile = MaskParameters.getOlgFile(maskFile);
        if (olgFile != null) {
            File destDir = olgFile.getParentFile();
            File targetFile = new File(destDir, newShortName + ".olg");
            // The boolean from renameTo is not checked, so a failed rename is silent.
            olgFile.renameTo(targetFile);
        }
        File iniFile = MaskParameters.getIniFile(maskFile);
        if (iniFile != null) {
            File destDir = iniFile.getParentFile();
            File targetFile = new File(destDir, newShortName + ".ini");
            iniFile.renameTo(targetFile);
        }
    }

    /**
     * Copies existing side files into destDir under the new short name, for use when a mask is
     * duplicated; copy errors propagate to the caller.
     */
    public static void copyAssociatedFiles(File maskFile, File destDir, String newShortName) throws Exception {
        File olgFile = MaskParameters.getOlgFile(maskFile);
        if (olgFile != null) {
            File targetFile = new File(destDir, newShortName + ".olg");
            Files.copyFile(olgFile, targetFile, null);
        }
        File iniFile = MaskParameters.getIniFile(maskFile);
        if (iniFile != null) {
            File targetFile = new File(destDir, newShortName + ".ini");
            Files.copyFile(iniFile, targetFile, null);
        }
    }

    /**
     * Side files follow the export target's path with only the extension swapped, e.g. target
     * out/roof.ovf gets out/roof.olg and out/roof.ini.
     */
    public static void exportAssociatedFiles(File maskFile, File targetFile) throws Exception {
        File olgFile = MaskParameters.getOlgFile(maskFile);
        if (olgFile != null) {
            File targetOlgFile = new File(Files.replaceExtension(targetFile.getAbsolutePath(), "olg"));
            Files.copyFile(olgFile, targetOlgFile, null);
        }
        File iniFile = MaskParameters.getIniFile(maskFile);
        if (iniFile != null) {
            File targetIniFile = new File(Files.replaceExtension(targetFile.getAbsolutePath(), "ini"));
            Files.copyFile(iniFile, targetIniFile, null);
        }
    }

    /**
     * Deletes whichever side files exist; the mask file itself is left in place.
     */
    public static void deleteAssociatedFiles(File maskFile) {
        File olgFile = MaskParameters.getOlgFile(maskFile);
        if (olgFile != null) {
            Files.deleteFile(olgFile, false);
        }
        File iniFile = MaskParameters.getIniFile(maskFile);
        if (iniFile != null) {
            Files.deleteFile(iniFile, false);
        }
    }

    /**
     * Unlike getIniFile, this path is returned whether or not the .ini exists, so it can be used
     * for writing; the mask itself must exist and end in .ovf.
     */
    private static File getParameterFile(File maskFile) {
        if (maskFile == null || !maskFile.exists()) {
            return null;
        }
        String filename = MaskParameters.getShortName(maskFile);
        if (filename == null) {
            return null;
        }
        File parentDir = maskFile.getParentFile();
        File parameterFile = new File(parentDir, filename + ".ini");
        return parameterFile;
    }

    /**
     * Stores Width, Height and optionally Image in the mask's .ini; false when no size is given or
     * the mask is not an existing .ovf file.
     */
    public static boolean saveParameterFile(File maskFile, Dimension dim, String imageFile) throws Exception {
        if (dim == null) {
            return false;
        }
        File parameterFile = MaskParameters.getParameterFile(maskFile);
        if (parameterFile == null) {
            return false;
        }
        /* save dimension in properties */
        Properties properties = new Properties();
        properties.put("Width", "" + dim.width);
        properties.put("Height", "" + dim.height);
        if (imageFile != null) {
            /* save also name of the image file */
            properties.put("Image", imageFile);
        }
        // Resources.setProperties writes these properties as the file content; other keys read
        // elsewhere are not merged in here.
        Resources.setProperties(parameterFile.getAbsolutePath(), properties, "Mask Creator Parameters");
        return true;
    }

    /**
     * Returns the size saved by saveParameterFile, or null when no usable size is stored.
     */
    public static Dimension readMaskDimension(File maskFile) throws Exception {
        File parameterFile = MaskParameters.getParameterFile(maskFile);
        if (parameterFile == null) {
            return null;
        }
        Properties properties = Resources.getProperties(parameterFile.getAbsolutePath());
        if (properties == null) {
            return null;
        }
        // A missing key or an unparsable number both become 0, and a 0 width or height gives null,
        // so a 0x0 mask is treated as having no size.
        String widthStr = properties.getProperty("Width", "0");
        String heightStr = properties.getProperty("Height", "0");
        int width = Numbers.getInteger(widthStr, 0);
        if (width == 0) {
            return null;
        }
        int height = Numbers.getInteger(heightStr, 0);
        if (height == 0) {
            return null;
        }
        Dimension dim = new Dimension(width, height);
        return dim;
    }

    /**
     * Resolves a file name inside the mask_creator working directory, creating that directory if
     * needed; the file itself is not created.
     */
    public static File getTemporarilyFileName(String filename) {
        File targetDir = MaskParameters.getMaskCreatorDirectory();
        File loadFile = new File(targetDir, filename);
        return loadFile;
    }

    /**
     * Shared root for all masks_<name> folders; mkdir runs only when the folder is missing and its
     * result is not checked.
     */
    private static File getMaskCreatorDirectory() {
        String userDataPath = "<USERDATAPATH>";
        userDataPath = Settings.replaceMetaMappings(userDataPath);
        File file = new File(userDataPath);
        File masksDir = new File(file, "mask_creator");
        if (!masksDir.exists()) {
            masksDir.mkdir();
        }
        return masksDir;
    }

    /**
     * Looks one level below each given extension directory for a sub-directory named exactly
     * "masks"; deeper levels are not searched.
     */
    private static File[] collectMasksDirectories(File[] userExtensionDirectories) {
        ArrayList<File> tempList = new ArrayList<File>();
        File dir;
        int i;
        for (i = 0; i < userExtensionDirectories.length; i++) {
            dir = userExtensionDirectories[i];
            // Plain files in the input are skipped, although checkMasksDirectories already passes
            // directories only.
            if (!dir.isDirectory()) {
                continue;
            }
            /* now we found an extension-directory within the already found extension directories */
            /* search within this directory for sub-directories */
            File[] files = dir.listFiles();
            for (int j = 0; j < files.length; j++) {
                File file = files[j];
                // Only directories can be masks directories; files named "masks" are skipped.
                if (file.isFile()) {
                    continue;
                }
                String filename = file.getName();
                if (filename.equals("masks")) {
                    /* we found a masks directory */
                    tempList.add(file);
                }
            }
        }
        // Result order follows the listing order of the directories.
        File[] maskDirectories = tempList.toArray(new File[0]);
        return maskDirectories;
    }

    /**
     * Makes sure mask_creator holds one masks_<ext> folder per extension that ships a masks
     * directory, e.g. <system>/ext/detection/masks leads to mask_creator/masks_detection.
     */
    public static void checkMasksDirectories() {
        try {
            File mcd = MaskParameters.getMaskCreatorDirectory();
            Message.print("MaskParameters", "Check the masks directories on location : " + mcd.getAbsolutePath());
            /* get all the masks-directories which we found in ext-directories */
            String systemPath = Settings.replaceMetaMappings("<SYSTEMPATH>/ext");
            File sf = new File(systemPath);
            File[] userExtensionDirectories = sf.listFiles();
            // A missing ext directory gives a null listing, treated here as an empty one.
            if (userExtensionDirectories == null) {
                userExtensionDirectories = new File[0];
            }
            /* we also could find "normal" files within the ext directory, remove them */
            ArrayList<File> tempList = new ArrayList<File>();
            for (File f: userExtensionDirectories) {
                if (!f.isDirectory()) {
                    continue;
                }
                tempList.add(f);
            }
            /* now we only get directories */
            userExtensionDirectories = tempList.toArray(new File[0]);
            /* now collect here all the found directories with the name "masks" */
            File[] masksDirectories = MaskParameters.collectMasksDirectories(userExtensionDirectories);
            Message.print("MaskParameters", "Number of masks directories to check = " + masksDirectories.length);
            for (int i = 0; i < masksDirectories.length; i++) {
                File maskSourceDir = masksDirectories[i];
                // The target folder is named after the parent extension directory, matching
                // getExtensionName's prefix stripping.
                String targetFoldername = "masks_" + maskSourceDir.getParentFile().getName();
                File maskDir = new File(mcd, targetFoldername);
                // Only a new folder gets settings.ini copied; an existing folder keeps its own
                // settings, so user display names are not reset.
                if (!maskDir.exists()) {
                    Message.print("MaskParameters", "Create target-mask-directory '"
                        + maskDir.getAbsolutePath() + "' because there is a source-mask-directory '"
                        + maskSourceDir.getAbsolutePath() + "'");
                    /* create the directory */
                    maskDir.mkdir();
                    /* copy the settings-file */
                    File settingsFile = new File(maskSourceDir, "settings.ini");
                    if (settingsFile.exists()) {
                        File targetSettingsFile = new File(maskDir, "settings.ini");
                        Files.copyFile(settingsFile.getAbsoluteFile(), targetSettingsFile.getAbsoluteFile(), null);
                    }
                }
            }
        } catch(Exception e) {
        	// Any failure is logged and the remaining directories are not processed.
        	Message.printError("MaskParameters", e, "Error while check masks directories in USERDATA-directory.");
        }
    }

    /**
     * Lists every masks_<name> folder under mask_creator, creating mask_creator first when
     * missing; plain files and other folders are skipped.
     */
    public static File[] getListMasksDirectories() {
        ArrayList<File> maskDirs = new ArrayList<File>();
        File mcd = MaskParameters.getMaskCreatorDirectory();
        if (mcd.exists()) {
            File[] files = mcd.listFiles();
            for (int i = 0; i < files.length; i++) {
                File f = files[i];
                if (f.isDirectory()) {
                    String filename = f.getName();
                    if (filename.startsWith("masks_")) {
                        maskDirs.add(f);
                    }
                }
            }
        }
        return maskDirs.toArray(new File[0]);
    }

    /**
     * Prefers the DisplayName key from the folder's settings.ini; otherwise the folder name
     * without "masks_", e.g. masks_detection shows as "detection".
     */
    public static String getDisplayName(File maskDirectory) throws Exception {
        File settingsFile = new File(maskDirectory, "settings.ini");
        if (settingsFile.exists()) {
            /* read settings information */
            Properties properties = Resources.getProperties(settingsFile.getAbsolutePath());
            /* get display name of the mask directory from settings */
            String displayName = properties.getProperty("DisplayName", null);
            if (displayName != null) {
                return displayName;
            }
        }
        /* default display name from mask directory name */
        String displayName = maskDirectory.getName();
        displayName = displayName.replace("masks_", "");
        return displayName;
    }

    /**
     * Writes settings.ini for a masks folder, keeping existing keys and only setting DisplayName
     * when it is not blank.
     */
    public static void saveSettings(File maskDirectory, String displayName) throws Exception {
        File settingsFile = new File(maskDirectory, "settings.ini");
        if (settingsFile.exists()) {
            /* read settings information */
            Properties properties = Resources.getProperties(settingsFile.getAbsolutePath());
            // A blank or null name leaves any stored DisplayName unchanged while the file is still
            // rewritten.
            if (displayName != null && displayName.trim().length() != 0) {
                properties.put("DisplayName", displayName);
            }
            Resources.setProperties(settingsFile.getAbsolutePath(), properties, "Mask Creator");
        } else {
            /* create a new settings file */
            Properties properties = new Properties();
            if (displayName != null && displayName.trim().length() != 0) {
                properties.put("DisplayName", displayName);
            }
            Resources.setProperties(settingsFile.getAbsolutePath(), properties, "Mask Creator");
        }
    }

    /**
     * Checks that a vector mask is usable: returns null when it is, otherwise a short reason text.
     */
    public static String correctMask(File maskFile) {
        I_OrbitClient orbitClient = null;
        try {
            // A missing file is reported without opening a client.
            if (maskFile == null || !maskFile.exists()) {
                return "Mask not exists";
            }
            orbitClient = OrbitClientFactory.create();
            orbitClient.open();
            I_DataSet dataset = orbitClient.openDataSet(maskFile.getPath());
            // A dataset that could not be opened skips every check and still gives null, the same
            // as success.
            if (dataset != null) {
                /* try to read model 1 */
                Model model = dataset.getModel(1L);
                // Model id 1 is the model every mask method here reads; it must exist and hold at
                // least one object.
                if (model == null || model.getObjectCount() == 0) {
                    orbitClient.closeDataSet(maskFile.getPath());
                    return "No area objects found";
                }
                ModelDefinition defintion = model.getDefinition();
                if (defintion == null) {
                    orbitClient.closeDataSet(maskFile.getPath());
                    return "No model structure found";
                }
                /* spatial object type 6 is the area type */
                if (defintion.getSpatialObjectType() != SpatialArea.TYPE) {
                    orbitClient.closeDataSet(maskFile.getPath());
                    return "No spatial area found";
                }
                CoordinateModel cm = defintion.getCoordinateModel();
                // Only plain 2D coordinates are accepted, as the image export draws x and y
                // directly.
                if (!cm.same(CoordinateModel.CM_2D)) {
                    orbitClient.closeDataSet(maskFile.getPath());
                    return "No 2D structure found";
                }
                /* it seems ok */
                orbitClient.closeDataSet(maskFile.getPath());
            }
            /* mask seems to be correct, return ok */
            return null;
        } catch(Exception e) {
        	Message.printError("MaskParameters", e, "Error while check correct mask.");
            return "Error";
        } finally {
            // The client is closed even after an exception; a close failure is logged and does not
            // change the returned text.
            if (orbitClient != null) {
                try {
                    orbitClient.close();
                } catch(Exception e) {
                    Message.printError("MaskParameters", e, "Error while close client.");
                }
            }
        }
    }

    /**
     * Builds a one-entry legend for the given model: outline and fill both drawn in color, outline
     * width 1 point, both transparency values set to 1.0.
     */
    public static Legend createDefaultLegend(ModelDefinition modelStructure, Color color) {
        LegendSetup[] setup = new LegendSetup[1];
        PathRenderer renderer = new PathRenderer();
        ModifierSet modifierSet = new ModifierSet();
        ParameterManager pm = renderer.getParameterManager();
        /* define the parameter-'groups' */
        String areaParameterGroup = "Outline.";
        String fillParameterGroup = "Fill.";
        /* set a simple renderer */
        modifierSet.add(Modifier.createIntModifier(pm, areaParameterGroup + "Visibility", 1));
        modifierSet.add(Modifier.createColorModifier(pm, areaParameterGroup + "Color", color));
        modifierSet.add(Modifier.createDoubleModifier(pm, areaParameterGroup + "Width", "UNSCALED", "POINT", 1.0));
        modifierSet.add(Modifier.createDoubleModifier(pm, areaParameterGroup + "Transparency", "ABSOLUTE", null, 1.0));
        modifierSet.add(Modifier.createIntModifier(pm, fillParameterGroup + "Visibility", 1));
        modifierSet.add(Modifier.createColorModifier(pm, fillParameterGroup + "Color", color));
        modifierSet.add(Modifier.createDoubleModifier(pm, fillParameterGroup + "Transparency", "ABSOLUTE", null, 1.0));
        long modelId = modelStructure.getId();
        // The setup is tied to the model's id, so it applies to that model only.
        setup[0] = new LegendSetup(modelId, renderer, modifierSet);
        /* create legend */
        Legend legend = new Legend("Mask Creator Legend", false, setup);
        return legend;
    }

    /**
     * A null dataset gives defaultValue; otherwise the dataset's legend is read as below.
     */
    public static Color getLegendColor(I_DataSet dataset, Color defaultValue) throws Exception {
        if (dataset == null) {
            return defaultValue;
        }
        Legend legend = dataset.getLegend();
        Color fillColor = MaskParameters.getLegendColor(legend, defaultValue);
        return fillColor;
    }

    /**
     * Reads the fill color from the first legend setup, as createDefaultLegend makes exactly one;
     * any missing step gives defaultValue.
     */
    public static Color getLegendColor(Legend legend, Color defaultValue) throws Exception {
        if (legend == null || legend.size() == 0) {
            return defaultValue;
        }
        /* only one legend setup */
        LegendSetup legendSetup = legend.get(0);
        if (legendSetup == null) {
            return defaultValue;
        }
        ModifierSet modifierSet = legendSetup.getModifierSet();
        if (modifierSet == null) {
            return defaultValue;
        }
        Modifier fillColorModifier = modifierSet.find(MaskParameters.getFillColor(), null);
        if (fillColorModifier == null) {
            return defaultValue;
        }
        // The modifier's default value is resolved against a fresh PathRenderer, the renderer type
        // createDefaultLegend uses.
        Color color = fillColorModifier.getColorDefaultValue(null, new PathRenderer());
        if (color == null) {
            return defaultValue;
        }
        return color;
    }

    /**
     * Replaces the dataset's legend with a default one in the given color (white for null) and
     * writes it to the .olg file beside the dataset, where getOlgFile finds it.
     */
    public static void setLegend(I_DataSet dataset, Color color) throws Exception {
        if (color == null) {
            color = Color.WHITE;
        }
        // Model id 1 must exist here; a missing model throws when its definition is read.
        Model model = dataset.getModel(1L);
        ModelDefinition modelDefinition = model.getDefinition();
        Legend legend = MaskParameters.createDefaultLegend(modelDefinition, color);
        dataset.setLegend(legend);
        File olgFile = new File(Files.replaceExtension(dataset.getDataSetName(), "olg"));
        LegendStore.writeLegend(olgFile.getAbsolutePath(), "Mask Creator Legend", legend, false);
    }

    /**
     * Parameter name of the fill color, built like the "Fill." group in createDefaultLegend.
     */
    private static String getFillColor() {
        String name = "Fill.Color";
        return name;
    }

    /**
     * Changes the fill transparency of the first legend setup in memory only; nothing is written
     * to disk, so setLegend or another save must follow to keep it.
     */
    public static void setLegendTransparency(Legend legend, double transparency) throws Exception {
        if (legend == null || legend.size() == 0) {
            return;
        }
        /* only one legend setup */
        LegendSetup legendSetup = legend.get(0);
        if (legendSetup == null) {
            return;
        }
        ModifierSet modifierSet = legendSetup.getModifierSet();
        if (modifierSet == null) {
            return;
        }
        Modifier fillTransparencyModifier = modifierSet.find(MaskParameters.getFillTransparency(), null);
        if (fillTransparencyModifier == null) {
            return;
        }
        /* set transparency */
        PathRenderer pathRenderer = new PathRenderer();
        ParameterManager pardef = pathRenderer.getParameterManager();
        fillTransparencyModifier.setDefaultValue(pardef.find(MaskParameters.getFillTransparency()), transparency);
    }

    private static String getFillTransparency() {
        String name = "Fill.Transparency";
        return name;
    }

    /**
     * Appends .png unless the name already ends with it, e.g. "roof" gives roof.png and "roof.png"
     * stays; the check is case-sensitive.
     */
    public static File getNewImageMaskFile(File targetDir, String filename) {
        String name = filename;
        if (filename.endsWith(".png")) {
            /* already has the png extension */
        } else {
            name = filename + ".png";
        }
        File imageMaskFile = new File(targetDir, name);
        return imageMaskFile;
    }

    /**
     * Takes the short name of an .ovf load file and swaps in .png, e.g. roof.ovf gives roof.png in
     * targetDir.
     */
    public static File getImageMaskFile(File targetDir, File loadFile) {
        String filename = MaskParameters.getShortName(loadFile);
        filename = filename + ".png";
        File imageMaskFile = new File(targetDir, filename);
        return imageMaskFile;
    }

    /**
     * The image's .ini sits beside it with the extension swapped; the file may not exist.
     */
    private static File getSettingsFile(File imageFile) {
        File settingsFile = new File(Files.replaceExtension(imageFile.getAbsolutePath(), ".ini"));
        return settingsFile;
    }

    /**
     * Reads the Color key written by createImageMaskFile or hasSize; every missing piece or error
     * gives null.
     */
    public static Color getColorFromSettingsFile(File imageFile) {
        try {
            if (imageFile == null || !imageFile.exists()) {
                return null;
            }
            /* check if settings file exists */
            File settingsFile = MaskParameters.getSettingsFile(imageFile);
            if (!settingsFile.exists()) {
                return null;
            }
            /* get color from this file */
            Properties properties = Resources.getProperties(settingsFile.getAbsolutePath());
            if (properties == null) {
                return null;
            }
            String colorStr = properties.getProperty("Color", null);
            if (colorStr == null) {
                return null;
            }
            /* we found a string parse it */
            Color color = Colors.parseColor(colorStr, null);
            return color;
        } catch(Exception e) {
            Message.printError("MaskParameters", e, "Error while get color from settings file.");
            return null;
        }
    }

    /**
     * Reads the cached Width and Height from the image's .ini; null when the file, either key or a
     * number is missing, so hasSize falls back to reading the image.
     */
    private static Dimension readSettingsDimension(File imageFile) {
        try {
            if (imageFile == null || !imageFile.exists()) {
                return null;
            }
            /* check if settings file exists */
            File settingsFile = MaskParameters.getSettingsFile(imageFile);
            if (!settingsFile.exists()) {
                return null;
            }
            /* get settings from this file */
            Properties properties = Resources.getProperties(settingsFile.getAbsolutePath());
            if (properties == null) {
                return null;
            }
            /* read dimension */
            String widthStr = properties.getProperty("Width", null);
            if (widthStr == null) {
                return null;
            }
            String heightStr = properties.getProperty("Height", null);
            if (heightStr == null) {
                return null;
            }
            // Unparsable text becomes -1 and is rejected, while 0 is accepted here, unlike
            // readMaskDimension.
            int width = Numbers.getInteger(widthStr, -1);
            if (width < 0) {
                return null;
            }
            int height = Numbers.getInteger(heightStr, -1);
            if (height < 0) {
                return null;
            }
            /* set dimension */
            Dimension dimension = new Dimension(width, height);
            return dimension;
        } catch(Exception e) {
            Message.printError("MaskParameters", e, "Error while get dimesnion from settings file.");
            return null;
        }
    }

    /**
     * The .ini is removed only after the image itself was deleted, so a failed delete leaves both
     * files together.
     */
    public static boolean deleteImageMaskFile(File targetMaskFile) {
        if (targetMaskFile != null && targetMaskFile.exists()) {
            Message.print("MaskParameters", "Delete image-mask file : " + targetMaskFile.getAbsolutePath());
            boolean deleted = targetMaskFile.delete();
            if (deleted) {
                /* also delete the settings-file */
                File imageFile = targetMaskFile;
                File settingsFile = MaskParameters.getSettingsFile(imageFile);
                if (settingsFile.exists()) {
                    settingsFile.delete();
                }
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Renders a vector mask into a PNG in the user mask directory and returns that file, or null
     * on any failure or refusal.
     */
    public static File createImageMaskFile(String extName, File loadFile, String destinationFilename, String replaceTitle) {
        try {
            if (extName == null) {
                return null;
            }
            if (loadFile == null) {
                return null;
            }
            // A blank destination name would only give ".png", so it is rejected first.
            if (destinationFilename == null || destinationFilename.trim().length() == 0) {
                return null;
            }
            Message.print("MaskParameters", "Start creating Image-MASK file");
            // The user masks directory must already exist; this method does not create it.
            File masksDir = MaskParameters.getUserMaskDirectoryWithExtensionName(extName);
            if (masksDir == null) {
                return null;
            }
            File targetMaskFile = MaskParameters.getNewImageMaskFile(masksDir, destinationFilename);
            Message.print("MaskParameters", "Create new image-mask-file : " + targetMaskFile.getAbsolutePath());
            if (targetMaskFile.exists()) {
                // On an existing target the user is asked; a return value of 0 aborts without
                // touching the file.
                int rtn = MessageDialog.showQuestionDialog(null,
                    Settings.getLanguage("core.question.dialog.overwrite.message",
                        "Mask file already exists! Do you want overwrite the existing file?"),
                    replaceTitle, 1);
                if (rtn == 0) {
                    return null;
                }
            }
            /* get dimension from load mask and save in ini-file */
            Dimension dim = MaskParameters.readMaskDimension(loadFile);
            if (dim == null) {
                return null;
            }
            int width = dim.width;
            int height = dim.height;
            /* load the dataset */
            I_OrbitClient orbitClient = OrbitClientFactory.create();
            orbitClient.open();
            I_DataSet dataset = orbitClient.openDataSet(loadFile.getAbsolutePath());
            Model model = dataset.getModel(1L);
            if (model != null && model.getObjectCount() > 0) {
                /* calculate a transformation, which flips the image */
                AffineTransform exportTransform = new AffineTransform(1.0, 0.0, 0.0, -1.0, 0.0, (double)height);
                // A fresh int array of width * height zeros starts every pixel fully transparent,
                // so only the filled areas are visible in the PNG.
                BufferedImage maskImage = BufferedImageFactory.createARGBInt(width, height, new int[width * height], false);
                Graphics2D g2d = maskImage.createGraphics();
                g2d.setTransform(exportTransform);
                Color color = MaskParameters.getLegendColor(dataset, Color.WHITE);
                Color imageColor = color;
                Color fillColor = imageColor;
                /* check if color is 'black' and switch to different black */
                String s = Colors.toString(imageColor);
                if (s.equals(Colors.toString(Color.BLACK))) {
                    /* we found the color 'black', a little bit red this color */
                    fillColor = Colors.parseColor("255.0.0.1", fillColor);
                }
                g2d.setColor(fillColor);
                /* iterate over all spatial objects */
                for (int i = 0; i < model.getObjectCount(); i++) {
                    SpatialInformationObject sio = model.getObject(i);
                    SpatialArea sa = (SpatialArea)sio.getSpatialObject();
                    g2d.fill(sa.getPath());
                }
                g2d.dispose();
                /* now save the png-image */
                ImageWriteManager.write(targetMaskFile.getAbsolutePath(), maskImage);
                try {
                    /*
                     * update or create the settings-file with
                     * informations about dimension and color
                     */
                    File imageFile = targetMaskFile;
                    // The .ini stores the color actually used and the size, so hasSize and
                    // getColorFromSettingsFile can read them without opening the image.
                    if (imageFile != null && imageFile.exists()) {
                        /* get settings file */
                        File settingsFile = MaskParameters.getSettingsFile(imageFile);
                        /* create properties */
                        Properties props = new Properties();
                        /* safe color in settings-file */
                        props.put("Color", Colors.toString(fillColor));
                        /* safe dimension in settings file */
                        props.put("Width", "" + width);
                        props.put("Height", "" + height);
                        Resources.setProperties(settingsFile.getAbsolutePath(), props, "Mask Creator Settings");
                    }
                } catch(Exception e) {
                    // A settings write failure is logged and the image is still returned.
                    Message.printError("MaskParameters", e, "Error while set settings file next to the image-mask file.");
                }
                Message.print("MaskParameters", "Image-MASK file created");
            }
            /* close dataset */
            orbitClient.closeDataSet(loadFile.getAbsolutePath());
            orbitClient.close();
            // When the model had no objects no image is written, so null comes back unless a file
            // with that name already existed.
            if (!targetMaskFile.exists()) {
                return null;
            }
            return targetMaskFile;
        } catch(Exception e) {
        	Message.printError("MaskParameters", e, "Error while processing image-mask file.");
            return null;
        }
    }

}
