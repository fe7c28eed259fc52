package com.torvibex.orbitx.uif.translator;

import com.torvibex.tool.Files;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.start.Start;

import java.io.File;
import java.util.ArrayList;

/**
 * Command-line check that compares the image files under the module folders with the image names
 * quoted in one Java source file. It writes out the module images that the code does not name.
 */
public final class ImageReview {
    
    /**
     * Only folders laid out as <module>/resource/resources_<module>/image are read, and any other
     * folder is skipped without a message. On any exception this prints an error and returns null,
     * which main takes as a signal to stop.
     */
    private static ArrayList<ImageItem> loadImageItems(File sourceDirectory) {
        try {
            String name;
            File tmpFile, imageDir, resourceDir, resourcesDir;
            
            String tmp;
            
            ArrayList<ImageItem> items = new ArrayList<ImageItem>();
            
            for (File fil : sourceDirectory.listFiles()) {
                // Get module name
                if (fil.isDirectory()) {
                    name = fil.getName();
                    tmpFile = fil;
                    
                    // Check resource directory
                    resourceDir = new File(tmpFile, "resource");
                    if (!resourceDir.exists()) {
                        continue;
                    }
                    
                    // Check resources directory
                    resourcesDir = new File(resourceDir, "resources_" + name);
                    if (!resourcesDir.exists()) {
                        continue;
                    }
                    
                    // Check image directory
                    imageDir = new File(resourcesDir, "image");
                    if (!imageDir.exists()) {
                        continue;
                    }
                    
                    // Module fully matched. We can process it
                    ImageItem item = new ImageItem(name, fil.getParentFile());
                    
                    // Read images
                    for (File image : imageDir.listFiles()) {
                        // Subfolders of the image folder are skipped. The extension test ignores
                        // case, and any other file is reported but not added.
                        if (image.isFile()) {
                            tmp = Files.getExtension(image.getAbsolutePath());
                            if (tmp.equalsIgnoreCase("gif") || tmp.equalsIgnoreCase("jpg")
                                    || tmp.equalsIgnoreCase("png")) {
                                item.addImage(image);
                            } else {
                                Message.printError("ImageReview", name + " : wrong image --> " + image.getAbsolutePath());
                            }
                        }
                    }
                    
                    // Show number of images
                    Message.print("ImageReview", name + " --> " + item.getImageSize() + " images");
                    
                    // Add the image item
                    items.add(item);
                }
            }
            
            return items;
        } catch (Exception ex) {
            Message.printError("ImageReview", ex, "Error while get source image items");
            
            return null;
        }
    }
    
    /**
     * Reports an image name found in two different modules. The match ignores case, so "Icon.PNG"
     * and "icon.png" clash. Each pair is reported twice, once from each side. Repeats inside one
     * module are not checked, and nothing is removed.
     */
    private static void checkDuplicates(ArrayList<ImageItem> items) {
        Message.print("ImageReview", "- Check duplicates -");
        
        ImageItem item, sourceItem;
        String tmp;
        String moduleName;
        ArrayList<File> images, sourceImages;
        
        File tmpImage;
        
        // Image names
        String sourceName;
        String name;
        
        // The duplicate flag
        boolean duplicated;
        
        for (int i = 0; i < items.size(); i++) {
            // Get source module name
            sourceItem = items.get(i);
            moduleName = sourceItem.getModuleName();
            sourceImages = sourceItem.getImages();
            
            for (int j = 0; j < sourceImages.size(); j++) {
                // Get the source name
                tmpImage = sourceImages.get(j);
                sourceName = tmpImage.getName();
                
                // Check duplication
                for (int k = 0; k < items.size(); k++) {
                    item = items.get(k);
                    
                    if (!item.isModuleName(moduleName)) {
                        // Find the identical name
                        images = item.getImages();
                        name = sourceName;
                        duplicated = false;
                        for (int l = 0; l < images.size(); l++) {
                            tmpImage = images.get(l);
                            tmp = tmpImage.getName();
                            
                            if (tmp.equalsIgnoreCase(name)) {
                                duplicated = true;
                                break;
                            }
                        }
                        
                        // Duplicate. Just show a warning
                        if (duplicated) {
                            Message.printError("ImageReview", "DUPLICATED image '" + sourceName + "' : " + moduleName + " <--> " + item.getModuleName());
                        }
                    }
                }
            }
        }
        
        Message.print("ImageReview", "- Check done -");
    }
    
    /**
     * Collects the text between the first and last double quote on each line that contains "=",
     * and keeps it only if it ends in gif, jpg or png (case-sensitive). Example: X = "open.gif";
     * yields "open.gif". Returns null if the read fails.
     */
    private static ArrayList<String> readImageNamesInCode(String file, boolean source) {
        try {
            ArrayList<String> names = new ArrayList<String>();
            
            // Open the source file
            ArrayList<String> lines = FileSystem.readWholeTextFile(file);
            
            // Process all lines to find assignments with a quoted image file name
            String line, tmp;
            int ind, fromInd, ind2, ind3;
            for (int i = 0; i < lines.size(); i++) {
                line = lines.get(i);
                
                // Search the "="
                ind = line.indexOf("=");
                if (ind >= 0) {
                    // Search the first "
                    fromInd = line.indexOf("\"");
                    if (fromInd >= 0) {
                        // Search the last "
                        ind2 = line.lastIndexOf("\"");
                        if (ind2 >= 0) {
                            // Extract the image name if it is one
                            ind3 = fromInd + 1;
                            // Requiring ind3 < ind2 skips lines with only one quote (first and
                            // last are the same) and skips empty quotes "".
                            if (ind3 < ind2) {
                                tmp = line.substring(ind3, ind2);
                                if (tmp.endsWith("gif") || tmp.endsWith("jpg") || tmp.endsWith("png")) {
                                    // We have found an image
                                    names.add(tmp);
                                }
                            }
                        }
                    }
                }
            }
            
            return names;
        } catch (Exception ex) {
            Message.printError("ImageReview", ex, "Error while reading the images names in the code");
            
            return null;
        }
    }
    
    /**
     * Each name from the code is searched in every module, ignoring case, and the search stops at
     * the first hit. Names that are not found are only reported.
     */
    private static void checkCodeImagesAvailable(ArrayList<String> images, ArrayList<ImageItem> items) {
        // Checks all images in the code are available on disk
        Message.print("ImageReview", "- Check image in code available in module directory -");
        
        String image;
        ArrayList<File> moduleImages;
        File tmpImg;
        
        boolean found;
        
        for (int i = 0; i < images.size(); i++) {
            // Check the image according in module directories
            image = images.get(i);
            found = false;
            for (int j = 0; j < items.size(); j++) {
                moduleImages = items.get(j).getImages();
                for (int k = 0; k < moduleImages.size(); k++) {
                    tmpImg = moduleImages.get(k);
                    if (image.equalsIgnoreCase(tmpImg.getName())) {
                        found = true;
                        break;
                    }
                }
                
                if (found) {
                    break;
                }
            }
            
            // Image found ?
            if (!found) {
                Message.printError("ImageReview", "Image in code not available in module directory --> " + image);
            }
        }

        Message.print("ImageReview", "- Check done -");
    }
    
    /**
     * Uses contains, an exact case-sensitive match, unlike the other checks. A file that differs
     * from the code name only in case is therefore listed. The result follows module order, and a
     * name that is missing from several modules appears once per module.
     */
    private static ArrayList<String> checkModuleImagesInCode(ArrayList<ImageItem> items, ArrayList<String> images) {
        // Checks all module images are available in the code
        Message.print("ImageReview", "- Check image in module directory available in code -");
        
        String image;
        ArrayList<File> moduleImages;
        File tmpImg;
        
        boolean found;
        
        ArrayList<String> imagesNotFound = new ArrayList<String>();
        
        // Check the images
        for (int i = 0; i < items.size(); i++) {
            moduleImages = items.get(i).getImages();
            
            for (int j = 0; j < moduleImages.size(); j++) {
                // Current image
                tmpImg = moduleImages.get(j);
                
                // Check the image against the names in the code
                image = tmpImg.getName();
                // Compares only the file name, with no folder part, against the collected strings.
                found = images.contains(image);
                
                // Image found ?
                if (!found) {
                    // Here we have an image which is not in the code
                    Message.printError("ImageReview", "Image in module directory not available in code --> " + image);
                    
                    imagesNotFound.add(image);
                }
            }
        }

        Message.print("ImageReview", "- Check done -");
        
        return imagesNotFound;
    }
    
    /**
     * If the parent folder exists, the old file is deleted first. Otherwise only that one folder
     * level is created. The output holds one name per line, each ending in "\n", and an empty list
     * writes empty text. Errors are only reported.
     */
    private static void writeImageNames(File target, ArrayList<String> images) {
        try {
            // Prepare the output file
            if (!target.getParentFile().exists()) {
                target.getParentFile().mkdir();
            } else {
                Files.deleteFile(target, false);
            }
            
            String tmp = "";
            for (int i = 0; i < images.size(); i++) {
                // Add image name
                tmp += images.get(i) + "\n";
            }
            
            // Write buffer to the target
            Files.writeText(target, tmp);
        } catch (Exception ex) {
            Message.printError("ImageReview", ex, "Error while writting image names.");
        }
    }
    
    /**
     * Reads the arguments source_directory, target_directory and code_file (the Java source file
     * that names the images; without it, a fixed path on a developer's machine). A missing folder
     * is only reported, and processing goes on.
     */
    public static void main(String arg[]) {
        try {
            Arguments arguments = new Arguments(arg);
            Start.init(arguments);
            
            Message.print("ImageReview", "----------------START--------------");
            
            // Get source directory
            File sourceDirectory = new File(arguments.getValue("source_directory"));
            Message.print("ImageReview", "Source directory '" + sourceDirectory + "' exists? " + sourceDirectory.exists());
            if (!sourceDirectory.exists()) {
                Message.printError("ImageReview", "No correct source directory!");
            }
            
            // Get target directory
            File targetDirectory = new File(arguments.getValue("target_directory"));
            Message.print("ImageReview", "Target directory '" + targetDirectory + "' exists? " + targetDirectory.exists());
            if (!targetDirectory.exists()) {
                Message.printError("ImageReview", "No correct target directory!");
            }
            
            // Load all source items
            ArrayList<ImageItem> items = loadImageItems(sourceDirectory);
            // loadImageItems has already printed the cause before returning null.
            if (items == null) {
                return;
            }
            Message.print("ImageReview", "Number of source image items = " + items.size());
            
            // Check if the images are not duplicated
            checkDuplicates(items);
            
            // Get image  names in code
            ArrayList<String> codeImages = readImageNamesInCode(arguments.getValue("code_file",
                    "D:\\repos\\Workspace\\main\\modules\\core_tool\\source\\core.tool\\com\\orbitgis\\tool\\resource\\ImageResource.java"), false);
            Message.print("ImageReview", "Number of image names in code = " + codeImages.size());
            
            // Check if all images in the code are available in the module directories
            checkCodeImagesAvailable(codeImages, items);
            
            // Check if all images in module is referenced by code
            ArrayList<String> imagesNotFound = checkModuleImagesInCode(items, codeImages);
            
            // Write images not found
            File target = new File(targetDirectory , "results");
            target = new File(target, "images_not_in_code.txt");
            writeImageNames(target, imagesNotFound);
            
            Message.print("ImageReview", "----------------DONE--------------");
        } catch (Exception ex) {
            Message.printError("ImageReview", ex, "Error while image reviewing");
        }
    }
}
