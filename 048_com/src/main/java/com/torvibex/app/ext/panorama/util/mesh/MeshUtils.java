package com.torvibex.app.ext.panorama.util.mesh;

import com.torvibex.orbit.core.rendergl.util.GLUtils;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.tool.Files;
import com.torvibex.tool.message.Message;

import java.io.File;
import java.util.ArrayList;

/**
 * Basic utils to manage 3D Meshes.
 *
 *
 */
public final class MeshUtils {

    /**
     * Private constructor.
     */
    private MeshUtils() {
    }

    /**
     * Return the mesh directory of a project directory.
     *
     * @param projectDirectory The project directory.
     *
     * @return The mesh directory.
     */
    public static File getMeshDirectory (File projectDirectory) {
        // Only builds the path; the directory may not exist.
        return new File(projectDirectory, "mesh");
    }

    /**
     * Return true if there is a mesh directory on the project directory.
     * @param projectDirectory The project directory to check.
     * @return True if there is a mesh directory, false if not.
     */
    public static boolean hasMeshDirectory (File projectDirectory) {
        File meshDirectory = getMeshDirectory(projectDirectory);
        // A plain file named mesh gives false.
        return meshDirectory.exists() && meshDirectory.isDirectory();
    }

    /**
     * Compute and return the most relevant file to use to open a 3D Mesh.
     *
     * If there is a mesh.w3sm file, this file will be returned, else the
     * mesh.3dtiles file will be returned.
     *
     * @param meshDirectory The mesh directory.
     * @return The most relevant file to open a 3D Mesh.
     */
    public static File getMeshFile (File meshDirectory) {
        File meshW3smFile = new File(meshDirectory, "mesh.w3sm");
        // mesh.w3sm wins whenever it exists; mesh.3dtiles is returned without any existence check,
        // so callers must test it.
        if(meshW3smFile.exists()) {
            return meshW3smFile;
        } else {
            return new File(meshDirectory, "mesh.3dtiles");
        }
    }

    /**
     * Compute and return the most relevant file to use to open a 3D Mesh.
     *
     * If there is a mesh.w3sm file in the mesh directory, this file will be returned, else the
     * mesh.3dtiles file will be returned.
     *
     * @param projectDirectory The project directory.
     * @return The most relevant file to open a 3D Mesh.
     */
    public static File getMeshFileWithProjectDirectory (File projectDirectory) {
        return getMeshFile(getMeshDirectory(projectDirectory));
    }

    /**
     * Compute and return the json file from the mesh file on the mesh directory.
     *
     * @param meshDirectory The mesh directory.
     *
     * @return The json file.
     */
    public static File getMeshJsonFile (File meshDirectory) {
        File file = getMeshFile(meshDirectory);
        // The json path follows whichever mesh file getMeshFile picked, so it changes once
        // mesh.w3sm appears.
        return new File(Files.replaceExtension(file.getAbsolutePath(), "json"));
    }

    /**
     * Return the w3sm file of a mesh directory, other than mesh.w3sm.
     *
     * @param meshDirectory The mesh directory.
     * @return The w3sm file or null if it wasn't found.
     */
    public static File getW3smFile (File meshDirectory) {
        // meshDirectory must be an existing readable directory: listFiles returns null otherwise.
        File[] files = meshDirectory.listFiles();

        for(int i = 0; i < files.length; i++) {
            File file = files[i];
            // mesh.w3sm is skipped because it is the copy target of createMeshFilesWithW3smFile.
            // The listing order is unspecified, so with several .w3sm files any one may be
            // returned.
            if(!file.isDirectory() && !file.getName().equals("mesh.w3sm") && file.getAbsolutePath().toLowerCase().endsWith(".w3sm")) {
                return file;
            }
        }
        return null;
    }

    /**
     * Check if a mesh dataset can be open with the folder project.
     *
     * @param projectDirectoryFile The project directory.
     * 
     * @return The mesh file to open if can open the mesh dataset, null if not.
     */
    public static File canOpenMeshDataSet (File projectDirectoryFile) {
        try {
            // first check mesh file
            File meshFile = MeshUtils.getMeshFileWithProjectDirectory(projectDirectoryFile);
            // The mesh file, its .ord and its .ini must all exist; any missing one yields null.
            if(!meshFile.exists()) {
                return null;
            }

            String meshFilePath = meshFile.getAbsolutePath();

            // check .ord file
            File ordFile = new File(Files.replaceExtension(meshFilePath, "ord"));
            if(!ordFile.exists()) {
                return null;
            }

            // check .ini file
            File iniFile = new File(Files.replaceExtension(meshFilePath, "ini"));
            if(!iniFile.exists()) {
                return null;
            }
            return meshFile;

        } catch (Exception e) {
            // Failures are only logged and reported as null, the same as a missing file.
            Message.printError("MeshUtils", e, "Error while check mesh dataset can be open.");
        }
        return null;
    }

    /**
     * Return an array list of the missing files of a mesh dataset from a mesh file.
     *
     * @param meshFile The mesh file.
     * @param w3smFileByDefault Check for the w3sm file if true, for the 3dtiles file if not.
     *
     * @return The missing files.
     */
    public static ArrayList<File> getMissingFiles (String meshFile, boolean w3smFileByDefault) {
        // If an exception stops the checks, the files found so far are returned and the exception
        // is only logged, so an empty list does not prove every file exists.
        ArrayList files = new ArrayList();
        try {
            // first check .ord file
            File ordFile = new File(Files.replaceExtension(meshFile, "ord"));
            if(!ordFile.exists()) {
                files.add(ordFile);
            }

            // check .ini file
            File iniFile = new File(Files.replaceExtension(meshFile, "ini"));
            if(!iniFile.exists()) {
                files.add(iniFile);
            }

            // check .w3sm or .3dtiles file
            if(w3smFileByDefault) {
                File w3smFile = new File(Files.replaceExtension(meshFile, "w3sm"));
                if(!w3smFile.exists()) {
                    files.add(w3smFile);
                }
            } else {
                File tilesFile = new File(Files.replaceExtension(meshFile, "3dtiles"));
                if(!tilesFile.exists()) {
                    files.add(tilesFile);
                }
            }
        } catch (Exception e) {
            Message.printError("MeshUtils", e, "Error while get missing files.");
        }
        
        return files;
    }

    /**
     * Check the json file next to the mesh file within the mesh directory. If there is none,
     * the first .json file found in the mesh directory is copied next to the mesh file.
     *
     * @param projectDirectoryFile The mesh directory.
     * @return True if a json file is available, false if not.
     * @throws Exception
     */
    public static boolean checkJsonFileWithMeshDir (File projectDirectoryFile) throws Exception {
        File meshJsonFile = getMeshJsonFile(projectDirectoryFile);
        if(!meshJsonFile.exists()) {
            // The argument is used directly as the mesh directory, not passed through
            // getMeshDirectory.
            File meshDir = projectDirectoryFile;
            // get the Json file
            File[] files = meshDir.listFiles();
            File jsonFile = null;
            // Takes the first .json in listing order, which is unspecified. The target json does
            // not exist in this branch, so it is never picked as its own source.
            for(int i = 0; i < files.length; i++) {
                File localFile = files[i];
                if(!localFile.isDirectory() && localFile.getAbsolutePath().toLowerCase().endsWith(".json")) {
                    jsonFile = localFile;
                    break;
                }
            }
            if(jsonFile == null) {
                Message.printWarning("MeshUtils", "No json file available in mesh directory '" + projectDirectoryFile.getAbsolutePath() + "'!");
                return false;
            } else {
                // copy the found file next to the mesh file
                Files.copyFile(jsonFile.getAbsoluteFile(), meshJsonFile.getAbsoluteFile(), null);
            }
        }
        return true;
    }

    /**
     * Check the json file to the mesh dataset along the mesh file. If there is no .json file
     * at the same location, a warning is printed.
     *
     * @param meshFile The mesh file.
     * 
     * @return The json file if found, null if not.
     */
    public static File checkJsonFileWithMeshFile (File meshFile) {
        File jsonFile = new File(Files.replaceExtension(meshFile.getAbsolutePath(), "json"));
        if(!jsonFile.exists()) {
            Message.printWarning("MeshUtils", "No json file available next mesh file '" + meshFile.getAbsolutePath() + "'!");
            return null;
        }
        return jsonFile;
    }

    /**
     * Create the missing mesh files if needed. If the mesh directory of the project directory
     * contains a w3sm file with a .json file next to it, the mesh files are created from it,
     * else the files next to mesh.3dtiles are checked.
     *
     * @param projectDirectoryFile The project directory.
     * @return True when all files are available, false if not.
     * @throws Exception
     */
    public static boolean createMeshFilesWithProjectDir (File projectDirectoryFile) throws Exception {
        // getW3smFile needs this mesh directory to exist.
        File meshDirFile = getMeshDirectory(projectDirectoryFile);

        // get w3sm file
        File w3smFile = getW3smFile(meshDirFile);
        // Another .w3sm takes priority over mesh.3dtiles. If it has no json next to it the result
        // is false, with no fallback to mesh.3dtiles.
        if(w3smFile != null) {
            File jsonFile = checkJsonFileWithMeshFile(w3smFile);
            if(jsonFile != null) {
                return createMeshFilesWithW3smFile(meshDirFile, w3smFile, jsonFile);
            }
            return false;
        } else {
            // simply check for 3dtiles next
            File file = new File(meshDirFile, "mesh.3dtiles");
            // No CRS is passed for mesh.3dtiles; only the w3sm path supplies one.
            return GLUtils.checkFilesNextGLFile(file.getAbsolutePath(), null, "Mesh");
        }
    }

    /**
     * Create the missing mesh files if needed, by checking the files next to the mesh file
     * of the mesh directory.
     * 
     * @param meshDirFile The mesh directory.
     * @return True when all files are available, false if not.
     */
    public static boolean createMeshFilesWithMeshDir (File meshDirFile) {

        // check the files next to the mesh file
        File file = MeshUtils.getMeshFile(meshDirFile);
        // Checks next to mesh.w3sm if present, else mesh.3dtiles, with no CRS.
        return GLUtils.checkFilesNextGLFile(file.getAbsolutePath(), null, "Mesh");
    }

    /**
     * Create the mesh files (mesh.w3sm, its json file and its .ini file if there is one next to the json file).
     *
     * @param meshDirFile The mesh dir file.
     * @param w3smFile The w3sm file.
     * @param jsonFile The json file.
     * @return True when all files are available, false if not.
     * @throws Exception
     */
    public static boolean createMeshFilesWithW3smFile (File meshDirFile, File w3smFile, File jsonFile) throws Exception {
        // target mesh.w3sm file
        File meshW3smFile = new File(meshDirFile, "mesh.w3sm");

        // get the CRS of the w3sm file
        String crs = DataSetCRS.getResourceCRS(w3smFile.getAbsolutePath());

        // copy the w3sm file
        Files.copyFile(w3smFile.getAbsoluteFile(), meshW3smFile.getAbsoluteFile(), null);

        // copy the .json file
        File meshJsonFile = new File(Files.replaceExtension(meshW3smFile.getAbsolutePath(), "json"));
        // The json copy is named after mesh.w3sm so that getMeshJsonFile finds it. The CRS was
        // read from the source w3sm before copying and is what the final check receives.
        Files.copyFile(jsonFile.getAbsoluteFile(), meshJsonFile.getAbsoluteFile(), null);

        // check for .ini file next to the json file
        File iniFile = new File(Files.replaceExtension(jsonFile.getAbsolutePath(), "ini"));
        // The .ini is looked for next to the json file, not the source w3sm; when absent nothing
        // is copied.
        if(iniFile.exists()) {
            File meshIniFile = new File(Files.replaceExtension(meshW3smFile.getAbsolutePath(), "ini"));
            // copy the file
            Files.copyFile(iniFile.getAbsoluteFile(), meshIniFile.getAbsoluteFile(), null);
        }

        // check for files of the mesh
        return GLUtils.checkFilesNextGLFile(meshW3smFile.getAbsolutePath(), crs, "Mesh");
    }

    /**
     * Delete the mesh directory on the project directory
     * @param projectDirectory The project directory.
     */
    public static void deleteMeshDirectory (File projectDirectory) {
        try {
            File meshDirectory = getMeshDirectory(projectDirectory);
            // Failures are logged, not thrown, so callers cannot tell whether the deletion
            // happened.
            if(meshDirectory.exists()) {
                Files.deleteFile(meshDirectory, true);
            }
        } catch (Exception e) {
            Message.printError("MeshUtils", e, "Error while delete mesh directory.");
        }
    }

    /**
     * Copy the mesh directory from the source project directory to the target project directory.
     *
     * @param sourceProjectDirectory The source project directory.
     * @param targetProjectDirectory The target project directory
     */
    public static void copyMeshDirectory (File sourceProjectDirectory, File targetProjectDirectory) {
        try {
            File meshDirectory = getMeshDirectory(sourceProjectDirectory);
            // Nothing is copied when the source has no mesh directory; errors are only logged.
            if(meshDirectory.exists()) {
                Files.copyDirectory(meshDirectory, getMeshDirectory(targetProjectDirectory), true, null);
            }
        } catch (Exception e) {
            Message.printError("MeshUtils", e, "Error while copy mesh directory to new location.");
        }
    }
}
