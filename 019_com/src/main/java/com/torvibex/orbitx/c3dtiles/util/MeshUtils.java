package com.torvibex.orbitx.c3dtiles.util;

import com.torvibex.orbit.core.datamodel.DataContentType;
import com.torvibex.orbit.core.datamodel.DataContentTypes;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbit.core.rendergl.layer.ViewLayer;
import com.torvibex.orbit.core.rendergl.util.GLUtils;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.dataset.descriptor.ResourceDescriptor;
import com.torvibex.orbitx.c3dtiles.C3DTilesLayer;
import com.torvibex.orbitx.gltf.GLTFLayer;
import com.torvibex.orbitx.i3s.SceneLayer;
import com.torvibex.tool.Files;
import com.torvibex.tool.Strings;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.status.Code;

import java.io.File;

/**
 * This class proposes utils method used by mesh modules (I3S, C3D, etc.).
 *
 */
public final class MeshUtils {
    
    /**
     * Code indicating that the task was cancelled by the user.
     */
    public final static Code CANCELLED_BY_USER = new Code (100, "Cancelled by user");
    
    /**
     * Code indicating that an Error has occurred.
     */
    public final static Code ERROR = new Code (101, "Error");
    
    /**
     * Empty Constructor.
     */
    private MeshUtils() {
        // do nothing...
    }
    
    /**
     * Indicates if the file is a 3dtiles file. This type of files are composed
     * of files which the main file name ends with ".3dtiles".
     * @param path Path to the file.
     * @return True to indicate that the file is a 3dtiles file.
     */
    public final static boolean is3DTilesFile (final String path) {
        // A null path yields false here instead of being passed to Strings.endsWith.
        if (path == null)
            return false;

        return Strings.endsWith(path, ".3dtiles");
    }
    
    /**
     * Indicates if the file is a W3SM file. This type of files are
     * composed of files which the main file name ends with ".w3sm".
     * @param path Path to the file.
     * @return True to indicate that the file is a W3SM file.
     */
    public final static boolean isW3sm (final String path) {
        if (path == null)
            return false;

        return Strings.endsWith(path, ".w3sm");
    }
    
    /**
     * Indicate if a given path corresponds to a mesh file that can be opened
     * by a 3D Tiles or a GLTF layer.
     * @param path Path to the file.
     * @return True to indicate that the file correspond to mesh format.
     */
    public final static boolean isMeshFile (final String path) {
        if (C3DTilesLayer.canOpen(path))
            return true;
        
        if (GLTFLayer.canOpen(path))
            return true;
        return false;
    }
    
    /**
     * Indicates if the file is a packed file. This type of files are composed
     * of files which the main file name ends with ".slpk".
     * @param path Path to the file.
     * @return True to indicate that the file is a packed file.
     */
    public final static boolean isPackedFile (final String path) {
        if (path == null)
            return false;

        return Strings.endsWith(path, ".slpk");
    }

    /**
     * Indicates if the file is an unpacked file. This type of files are composed
     * of files which the main file name ends with "3dSceneLayer.json.gz".
     * @param path Path to the file.
     * @return True to indicate that the file is an unpacked file.
     */
    public final static boolean isUnpackedFile (final String path) {
        if (path == null)
            return false;

        return Strings.endsWith(path, "3dSceneLayer.json.gz");
    }

    /**
     * Indicates if the file is an online service. This type of files are composed
     * of files which the main file name ends with ".i3s".
     * @param path Path to the file.
     * @return True to indicate that the file is an online service.
     */
    public final static boolean isOnlineService (final String path) {
        if (path == null)
            return false;

        return Strings.endsWith(path, ".i3s");
    }
    
    /**
     * Indicates if the file is a format associated to I3S files.
     * @param path Path to the file.
     * @return True to indicate that the file is an i3s format file.
     */
    public final static boolean isI3SFormat (final String path) {
        // The three suffixes (".slpk", "3dSceneLayer.json.gz", ".i3s") cannot all end the same
        // path, so the order of the tests below does not change the result.
        if (path == null)
            return false;
        
        // Test if the file is a packed file.
        if (isPackedFile(path))
            return true;
        
        // Test if the file is an unpacked file.
        if (isUnpackedFile(path))
            return true;
        
        // Test if the file is an online file.
        if (isOnlineService(path))
            return true;
        
        return false;
    }
    
    /**
     * Indicates if the file is a I3S online service.
     * @param dataSet Data set to test.
     * @return True to indicate that the file is a I3S online service.
     */
    public final static boolean isOnlineServiceDataSet (final I_DataSet dataSet) {
        // The dataset must not be null. Unlike getBounds(I_DataSet), there is no guard here.
        final String dataSetName = dataSet.getDataSetName();
        
        // Get the original name.
        final String originalName;
        // The suffix test runs on the name with its trailing placeholder replaced. A name that
        // still ends with the placeholder would not end with ".i3s".
        if (GLUtils.endsWithPlaceholder(dataSetName))
            originalName = GLUtils.replacePlaceHolder(dataSetName);
        else
            originalName = dataSetName;

        return isOnlineService(originalName);
    }
    
    /**
     * Indicates if the file is a I3S unpacked service.
     * @param dataSet Data set to test.
     * @return True to indicate that the file is a I3S unpacked service.
     */
    public final static boolean isUnpackedDataSet (final I_DataSet dataSet) {
        final String dataSetName = dataSet.getDataSetName();

        // Get the original name.
        final String originalName;
        // Same placeholder replacement as in isOnlineServiceDataSet, so the test runs on the
        // underlying file name.
        if (GLUtils.endsWithPlaceholder(dataSetName))
            originalName = GLUtils.replacePlaceHolder(dataSetName);
        else
            originalName = dataSetName;

        return isUnpackedFile(originalName);
    }
    
    /**
     * Open the 3d layer from a given path.
     * @param fPath Path to the layer.
     * @return View layer.
     */
    private static ViewLayer openLayer (final String fPath) {
        try {
            final ViewLayer layer;
            // 3D Tiles is tested before GLTF. A path that both layer types accept is opened as 3D
            // Tiles.
            if (C3DTilesLayer.canOpen(fPath)) {
                final C3DTilesLayer tilesLayer = new C3DTilesLayer(fPath, null);
                // waitFor blocks the calling thread until the layer reports ready. Any exception
                // it raises is caught below and turned into a null layer.
                layer = tilesLayer.isReady().waitFor();
                Message.print("MeshUtils", "Opened C3D Tiles layer '" + fPath + "'");
            }
            else if (GLTFLayer.canOpen(fPath)) {
                final GLTFLayer gltfLayer = new GLTFLayer(fPath);
                layer = gltfLayer.isReady().waitFor();
                Message.print("MeshUtils", "Opened GLTF layer '" + fPath + "'");
            }
            else
                layer = null;
            
            // Send result.
            return layer;
        } catch (Exception e) {
            // Callers receive null both for an unrecognised format and for a failed open, and
            // cannot tell the two apart.
            Message.printError("MeshUtils", e, "Error while get view layer.");
            return null;
        }
    }

    /**
     * Get the CRS of a layer.
     * @param layer Layer.
     * @return The layer CRS.
     */
    private static String layerCrs (final ViewLayer layer) {
        if (layer == null)
            return null;
        
        // The CRS is taken from the first source that defines one: the I3S scene layer, then the
        // CRS read from the 3D Tiles file, then the data bounds. Other layer types go straight to
        // the bounds.
        if (layer instanceof C3DTilesLayer) {
            final C3DTilesLayer tilesLayer = (C3DTilesLayer)layer;
            
            // Adjustment of the CRS for the i3s layer.
            final SceneLayer sceneLayerI3S = tilesLayer.getSceneLayerI3S();
            if (sceneLayerI3S != null && sceneLayerI3S.getCRS() != null)
                return sceneLayerI3S.getCRS();
            
            // Add the CRS defined in the 3D Tiles File (if defined).
            if (tilesLayer.getOriginalFileCRS() != null)
                return tilesLayer.getOriginalFileCRS();
        }
        
        // Get the bounds of the layer.
        final CRSSpatialBounds bounds = layer.getDataBounds();
        
        // Test if the bounds are defined.
        if (bounds == null)
            return null;
        
        return bounds.getCRS();
    }

    /**
     * Get the crs code of a mesh file.
     * @param fPath Path to the file.
     * @return The CRS code.
     */
    public final static String getCRS (final String fPath) {
        // Open layer.
        final ViewLayer layer = openLayer(fPath);
        
        // Get CRS of the layer.
        return layerCrs(layer);
    }
    
    /**
     * Get the bounds of a mesh file by opening its layer.
     * @param fPath Path to the file.
     * @return Bounds of the layer (can be null).
     */
    public final static CRSSpatialBounds getBounds (final String fPath) {
        
        // Open layer.
        final ViewLayer layer = openLayer(fPath);
        // This returns null when the layer cannot be opened. A layer that opens may still report
        // null bounds.
        if (layer == null)
            return null;
        
        // Get bounds of the layer.
        final CRSSpatialBounds bounds = layer.getDataBounds();
        return bounds;
    }
    
    /**
     * Get the bounds of a mesh dataset by opening the original file, when
     * the dataset name ends with a placeholder.
     * @param dataSet Data set.
     * @return Bounds of the layer (can be null).
     */
    public final static CRSSpatialBounds getBounds (final I_DataSet dataSet) {
        // Test if the dataset exists.
        if (dataSet == null)
            return null;
        
        // Get the dataset name.
        final String dsName = dataSet.getDataSetName();

        // Test if we can try to open the original file and get the bounds.
        if (GLUtils.endsWithPlaceholder(dsName)) {

            // Build the original file name.
            final String fPath = GLUtils.replacePlaceHolder(dsName);
            // The bounds come from opening the file behind the dataset name. This blocks like
            // openLayer does.
            return getBounds(fPath);
        }
        // Dataset names without a trailing placeholder never open a file and always give null.
        return null;
    }
    
    /**
     * Let assume that a file with the specified path is a mesh file. 
     * This method tries to open it to create the .ord file, next to the mesh
     * file. The layer is opened to extract the CRS-related informations.
     * If the file already exist or if the layer cannot be opened, we don't
     * change anything.
     * @param fPath Path to the file.
     * @param name Name of the resulting mesh dataset.
     * @return False if the file is not an i3s format or if an error has
     * occurred, true otherwise.
     */
    public final static boolean checkFilesNextGLFile (final String fPath, final String name) {
        try {
            
            // Test if the format of the file is an i3s format.
            if (!isI3SFormat(fPath))
                return false;
            
            // Build the ord file.
            final File ofile = new File(Files.replaceExtension(fPath, "ord"));

            // Test if the file already exists.
            if (ofile.exists())
                return true;

            // Open layer.
            final ViewLayer layer = openLayer(fPath);
            // An unopenable layer also returns true without writing a file. Only an exception
            // produces false after the format test.
            if (layer == null)
                return true;

            // Calculate the CRS.
            final String crs = layerCrs(layer);
            
            // Setup the data set description.
            final DataSetDescription description = new DataSetDescription (fPath);
            
            // Set CRS.
            if (crs != null)
                description.setCRS(crs);
            
            // Set name.
            if (name != null)
                description.setUserName(name);
            else {
                // Depending the type of the files, the user name must be set
                // in different ways.
                if (MeshUtils.isUnpackedFile(fPath)) {
                    // The name of the dataset is the name of the parent folder.
                    final String parentFile = FileSystem.getParentFile(fPath);
                    // Every unpacked file name ends with the same "3dSceneLayer.json.gz", so the
                    // folder name is what distinguishes one dataset from another.
                    description.setUserName(FileSystem.getName(parentFile, false));
                }
                else {
                    final String[] tab = Files.split3(fPath);
                    description.setUserName(tab[1]);
                }
            }
            
            // Get the data type.
            final DataContentType cType = layer.getDataContentType();
            // Only a point cloud content type is written as "PointCloud". Every other type,
            // including a null one, is written as "MESH".
            if (cType != null && cType == DataContentTypes.POINTCLOUD)
                description.setDataType("PointCloud");
            else
                description.setDataType("MESH");
            
            // Create the file.
            ResourceDescriptor.writeFile(ofile.getAbsolutePath(), description, new ModelDefinition[0]);
            
            return true;
        } catch (Exception e) {
            // A failure anywhere in the steps above, including while writing the .ord file, is
            // logged and reported as false.
            Message.printError("MeshUtils", e, "Error while check GL file.");
            return false;
        }
    }
}
