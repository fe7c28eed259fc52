/*
 * Static helpers that let mesh files rendered by the GL layer appear as ordinary datasets.
 * isGLDataSet picks files that the GL driver factory accepts but no regular read driver handles.
 * For those files, openPlaceholderDataSet builds a read-only in-memory dataset named after the
 * file plus the '.placeholder.ovf' suffix and registers it with the client. checkFilesNextGLFile
 * writes the ord and ini sidecar files that this loading path reads. getPlaceholderBounds goes
 * back from a placeholder dataset to its view layer by rebuilding the suffixed name from each
 * layer's resource name. The suffix literal is repeated in several methods, and all copies must
 * stay identical for names to match.
 */
package com.torvibex.orbit.core.rendergl.util;

import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetPermissions;
import com.torvibex.orbit.core.dataset.MemoryDataSet;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbit.core.rendergl.layer.DriverFactoryGL;
import com.torvibex.orbit.core.rendergl.layer.ViewLayer;
import com.torvibex.orbit.core.rendergl.layer.ViewLayerList;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.dataset.descriptor.ResourceDescriptor;
import com.torvibex.orbit.system.dataset.descriptor.ResourceOperation;
import com.torvibex.orbit.system.dataset.driver.ResourceDriverInfo;
import com.torvibex.orbit.system.dataset.driver.ResourceDriverManager;
import com.torvibex.tool.Files;
import com.torvibex.tool.Strings;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.resource.Resources;

import java.io.File;
import java.util.Properties;

public final class GLUtils {

    /**
     * Dotted keys written with default values into the ini file next to a .3dtiles or .w3sm file;
     * the ini files for glTF use the camelCase keys below instead, so the two sets are not
     * interchangeable.
     */
    public static final String TAG_3DTILES_TRANSLATION_X = "translation.x";
    public static final String TAG_3DTILES_TRANSLATION_Y = "translation.y";
    public static final String TAG_3DTILES_TRANSLATION_Z = "translation.z";
    public static final String TAG_3DTILES_ERROR_SCALE = "geometric.error.scale.factor";
    public static final String TAG_3DTILES_RESOLUTION = "disable.multi.resolution";
    public static final String TAG_3DTILES_IGNORE_ROOT_TRANSFORM = "ignore.root.transform";
    public static final String TAG_GLTF_TRANSLATION_X = "translationX";
    public static final String TAG_GLTF_TRANSLATION_Y = "translationY";
    public static final String TAG_GLTF_TRANSLATION_Z = "translationZ";
    public static final String TAG_GLTF_SCALE = "scale";
    public static final String TAG_GLTF_UP_AXIS = "upAxis";
    
    /**
     * All members are static, and the private constructor keeps the class from being instantiated.
     */
    private GLUtils() {
        // do nothing
    }

    /**
     * remove the placeholder extension '.placeholder.ovf' from the dataset name.
     * @return the dataset name without '.placeholder.ovf'.
     */
    public static String replacePlaceHolder(String datasetNanme) {
        // A null name passes through. String.replace removes every occurrence of the suffix, not
        // only a trailing one: 'a.placeholder.ovf' becomes 'a'.
        if (datasetNanme == null)
            return null;
        return datasetNanme.replace(".placeholder.ovf", "");
    }

    /**
     * add placeholder extension
     */
    public static String getPlaceholderDataSetName(String datasetNanme) {
        // Inverse of replacePlaceHolder: 'city.glb' becomes 'city.glb.placeholder.ovf'. The
        // original extension stays inside the name, so getPlaceholderBounds can rebuild the same
        // string from a layer's resource name. A null name stays null.
        if (datasetNanme == null)
            return null;
        return datasetNanme + ".placeholder.ovf";
    }

    /**
     * if a dataset have extension '.placeholder.ovf'
     * @param name a dataset name
     */
    public static boolean endsWithPlaceholder(String name) {
        // A null name counts as having no placeholder suffix, so getPlaceholderBounds returns null
        // for a dataset without a name.
        if (name == null)
            return false;
        return name.endsWith(".placeholder.ovf");
    }

    /**
     * check the gl dataset: accepted by the GL driver factory and without a read driver
     */
    public static boolean isGLDataSet(String datasetName) {
        // Both conditions are needed. A format that has a regular read driver is not treated as
        // GL, even when the GL factory also accepts it.
        boolean isGl = DriverFactoryGL.acceptsFile(datasetName);
        ResourceDriverInfo[] drivers = ResourceDriverManager.getResourceDriverInfo();
        ResourceDriverInfo readInfo = ResourceDriverManager.findReadDriver(drivers, datasetName);
        boolean hasReadDriver = readInfo != null;
        if (isGl == true && hasReadDriver == false)
            return true;
        return false;
    }

    /**
     * Create a placeholder ovf for the gl datasets
     */
    public static I_DataSet openPlaceholderDataSet(I_OrbitClient client, String dataSetName) throws Exception {
        // The description is created under the placeholder name, while the ord lookup and the
        // defaults below still use the real file name.
        String placeholderDataSetName = getPlaceholderDataSetName(dataSetName);
        DataSetDescription descriptor = null;
        // load the ord next to the dataset, if any
        File ordFile = new File(Files.replaceExtension(dataSetName, "ord"));
        if (ordFile.exists()) {
            ResourceDescriptor ord = ResourceDescriptor.read(ordFile.getAbsolutePath());
            // If the ord file exists but read returns null, descriptor stays null and the fallback
            // below creates a bare description.
            if (ord != null) {
                descriptor = new DataSetDescription(placeholderDataSetName);
                // run the descripters
                for (ResourceOperation r : ord.getOperations()) {
                    // Each ord operation is applied to the fresh description with an empty model
                    // array, so it can set data type, storage format or user name before the
                    // defaults run.
                    r.run(descriptor, new ModelDefinition[0]);
                }
            }
        }
        // if descriptor = null, generate it
        if (descriptor == null) {
            descriptor = new DataSetDescription(placeholderDataSetName);
        }

        // The defaults fill only the fields the ord left null: data type MESH, storage format from
        // the file extension, and user name from the second element of Files.split3 on the path.
        if (descriptor.getDataType() == null) {
            descriptor.setDataType("MESH");
        }
        if (descriptor.getStorageFormat() == null) {
            descriptor.setStorageFormat(Files.getExtension(dataSetName));
        }
        if (descriptor.getUserName() == null) {
            descriptor.setUserName(Files.split3(dataSetName)[1]);
        }

        // Only the exact, case-sensitive string 'PointCloud', which can come only from the ord
        // since the default is MESH, adds an attribute set to the model and an empty attribute
        // Properties to the dataset. Every other type gets neither.
        boolean hasAttributes = descriptor.getDataType().equals("PointCloud");

        // create a single model
        ModelDefinition mDef = new ModelDefinition(1L, "Model", CoordinateModel.CM_3D, 1, 0);
        if (hasAttributes) {
            AttributeSetDefinition asDef = new AttributeSetDefinition(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID, "Attributes");
            mDef.addAttributeSet(asDef);
        }
        Model model = Model.create(mDef);
        Model[] models = new Model[] { model };
        // create a default legend
        Legend legend = Legend.create();
        // The legend is fitted to the completed description and to that single model.
        legend.adjustToModels(descriptor, models);

        // add a protected empty dataset
        Properties attributes = null;
        if (hasAttributes) {
            attributes = new Properties();
        }
        // The dataset is built with NO_EDITING permissions and registered on the client's local
        // data set server. Callers receive the handle returned by addDataSet, not memoryDs.
        MemoryDataSet memoryDs = new MemoryDataSet(descriptor, DataSetPermissions.NO_EDITING, models, legend, null, attributes, null);
        I_DataSet placeholderDs = client.addDataSet(client.getLocalDataSetServer(), memoryDs);
        return placeholderDs;
    }

    /**
     * return true if the file can be rendered in mapGL
     * (ovf, ovt, omi, otm or opc)
     */
    public static boolean canRenderInMapGL(String filePath) {
        // A null path is rejected first; otherwise the path qualifies if it has one of five
        // suffixes, each tested in turn with Strings.endsWith.
        if (filePath == null)
            return false;
        if (Strings.endsWith(filePath, ".ovf"))
            return true;
        if (Strings.endsWith(filePath, ".ovt"))
            return true;
        if (Strings.endsWith(filePath, ".omi"))
            return true;
        if (Strings.endsWith(filePath, ".otm"))
            return true;
        if (Strings.endsWith(filePath, ".opc"))
            return true;

        return false;
    }

    /**
     * return true if the file is a mesh used by TorviBex
     * (cesium 3dtiles or w3sm)
     */
    public static boolean isOrbitUsedMesh(String filePath) {
        // Only .3dtiles and .w3sm count here; .glb, .gltf and .obj have their own branches in
        // checkFilesNextGLFile.
        if (Strings.endsWith(filePath, ".3dtiles") || Strings.endsWith(filePath, ".w3sm")) {
            return true;
        }
        return false;
    }

    /**
     * @return check if the path file has its json file.
     */
    public static boolean hasJsonFile(String filePath) {
        // A missing json sidecar is logged through Message.printError in addition to returning
        // false.
        String jsonFile = FileSystem.replaceExtension(filePath, "json");
        if (!FileSystem.exists(jsonFile)) {
            Message.printError("GLUtils", "No json file next to " + filePath + "!");
            return false;
        }
        return true;
    }
    /**
     * @return check if the path file has its ini file.
     */
    public static boolean hasIniFile(String filePath) {
        // Same check as hasJsonFile, but for the ini sidecar that checkFilesNextGLFile writes with
        // default placement values.
        String jsonFile = FileSystem.replaceExtension(filePath, "ini");
        if (!FileSystem.exists(jsonFile)) {
            Message.printError("GLUtils", "No ini file next to " + filePath + "!");
            return false;
        }
        return true;
    }


    /**
     * return true if the resource format is a plugin model format
     * (3mx, obj, or 3sm)
     */
    public static boolean isPluginMeshFormat(String resourceFormat) {
    	// Compares a bare format string without a dot, unlike isPluginMeshFile, which tests a name
    	// suffix: 'obj' matches here, while 'model.obj' matches only there.
    	if (resourceFormat == null) {
        	return false;
        }
    	if(Strings.equals(resourceFormat, "obj")) {
    		return true;
    	}
    	if(Strings.equals(resourceFormat, "3mx")) {
    		return true;
    	}
    	if(Strings.equals(resourceFormat, "3sm")) {
    		return true;
    	}
        return false;
    }

    /**
     * return true if the resource name is a plugin model file format
     * (3mx, obj, or 3sm)
     */
    public static boolean isPluginMeshFile(String resourceName) {
    	// A null name is not a plugin mesh file.
    	if (resourceName == null) {
        	return false;
        }
    	if(Strings.endsWith(resourceName, ".obj")) {
    		return true;
    	}
    	if(Strings.endsWith(resourceName, ".3mx")) {
    		return true;
    	}
    	if(Strings.endsWith(resourceName, ".3sm")) {
    		return true;
    	}
        return false;
    }

    /**
     * parse the filePath to create needed descriptions and ord
     */
    public static boolean checkFilesNextGLFile(String filePath, String crs, String author) {
        // Everything runs inside one try block. Any exception is logged and gives false, even if
        // some sidecar files were already written.
        try {
            // Existing files are never overwritten. The main file, the ord and the ini are each
            // created only when missing, so repeated calls on the same path change nothing once
            // all three exist.
            if (isOrbitUsedMesh(filePath)) {
                File f = new File(filePath);
                if (!f.exists()) {
                    f.createNewFile();
                }
                // create ord file
                File ordFile = new File(Files.replaceExtension(filePath, "ord"));
                if (!ordFile.exists()) {
                    // The description is named by the full file path. A null crs falls back to the
                    // default code, and a null author falls back to the second element of
                    // Files.split3 on the path.
                    DataSetDescription descriptor = new DataSetDescription(filePath);
                    if (crs != null) {
                        descriptor.setCRS(crs);
                    } else {
                        // default CRS EPSG:4978
                        descriptor.setCRS("4978");
                    }
                    if (author != null) {
                        descriptor.setUserName(author);
                    } else {
                        descriptor.setUserName(Files.split3(filePath)[1]);
                    }
                    descriptor.setDataType("MESH");
                    // The ord is written with an empty model array, matching the empty array
                    // openPlaceholderDataSet passes when it replays the ord's operations.
                    ResourceDescriptor.writeFile(ordFile.getAbsolutePath(), descriptor, new ModelDefinition[0]);
                }
                // create a new ini file
                File iniFile = new File(Files.replaceExtension(filePath, "ini"));
                if (!iniFile.exists()) {
                    Properties properties = new Properties();

                    properties.setProperty(TAG_3DTILES_TRANSLATION_X, "0.0");
                    properties.setProperty(TAG_3DTILES_TRANSLATION_Y, "0.0");
                    properties.setProperty(TAG_3DTILES_TRANSLATION_Z, "0.0");
                    properties.setProperty(TAG_3DTILES_ERROR_SCALE, "1.0");
                    properties.setProperty(TAG_3DTILES_RESOLUTION, "false");
                    // The ini comment names the format: the tile set wording by default, replaced
                    // for .w3sm.
                    String comment = "Multi-resolution Cesium 3D TileSet format";
                    if (Strings.endsWith(filePath, ".w3sm")) {
                        comment = "Web Ready 3D Scalable Mesh";
                    }
                    Resources.setProperties(iniFile.getAbsolutePath(), properties, comment);
                }

            } else if (Strings.endsWith(filePath, ".glb") || Strings.endsWith(filePath, ".gltf")) {
                // create an empty file if missing
                File f = new File(filePath);
                if (!f.exists()) {
                    f.createNewFile();
                }
                // create ord file
                File ordFile = new File(Files.replaceExtension(filePath, "ord"));
                // The ord content is the same as in the tile branch; only the fallback CRS
                // differs.
                if (!ordFile.exists()) {
                    DataSetDescription descriptor = new DataSetDescription(filePath);
                    if (crs != null) {
                        descriptor.setCRS(crs);
                    } else {
                        // default CRS EPSG:3395
                        descriptor.setCRS("3395");
                    }
                    if (author != null) {
                        descriptor.setUserName(author);
                    } else {
                        descriptor.setUserName(Files.split3(filePath)[1]);
                    }
                    descriptor.setDataType("MESH");
                    ResourceDescriptor.writeFile(ordFile.getAbsolutePath(), descriptor, new ModelDefinition[0]);
                }
                // create a new ini file
                File iniFile = new File(Files.replaceExtension(filePath, "ini"));
                // glTF sidecars get translation 0.0, scale 1.0 and up axis Y under the camelCase
                // keys, and the comment switches to the binary wording for .glb.
                if (!iniFile.exists()) {
                    Properties properties = new Properties();

                    properties.setProperty(TAG_GLTF_TRANSLATION_X, "0.0");
                    properties.setProperty(TAG_GLTF_TRANSLATION_Y, "0.0");
                    properties.setProperty(TAG_GLTF_TRANSLATION_Z, "0.0");
                    properties.setProperty(TAG_GLTF_SCALE, "1.0");
                    properties.setProperty(TAG_GLTF_UP_AXIS, "Y");
                    String comment = "GL Transmission Format";
                    if (Strings.endsWith(filePath, ".glb")) {
                        comment = "Binary GL Transmission format";
                    }
                    Resources.setProperties(iniFile.getAbsolutePath(), properties, comment);
                }

            } else if (Strings.endsWith(filePath, ".obj")) {
                // An .obj file gets only an ord, with the same fallback CRS as glTF. No empty file
                // and no ini are created, so hasIniFile reports false for it unless an ini is
                // added by other means.
                File ordFile = new File(Files.replaceExtension(filePath, "ord"));
                if (!ordFile.exists()) {
                    DataSetDescription descriptor = new DataSetDescription(filePath);
                    if (crs != null) {
                        descriptor.setCRS(crs);
                    } else {
                        // default CRS EPSG:3395
                        descriptor.setCRS("3395");
                    }
                    if (author != null) {
                        descriptor.setUserName(author);
                    } else {
                        descriptor.setUserName(Files.split3(filePath)[1]);
                    }
                    descriptor.setDataType("MESH");
                    ResourceDescriptor.writeFile(ordFile.getAbsolutePath(), descriptor, new ModelDefinition[0]);
                }
            } else {
                // Any other extension leaves the disk untouched and returns false.
                return false;
            }
            return true;
        } catch (Exception ex) {
            Message.printError("GLUtils", ex, "Error while check GL file.");
        }
        return false;
    }

	/**
	 * get the bounds of the view layer whose placeholder name matches the
	 * placeholder dataset
	 * 
	 * @param dataSet
	 * @param viewLayerList
	 * @return a copy of the bounds, or null if none found
	 */
	public static CRSSpatialBounds getPlaceholderBounds(DataSet dataSet, ViewLayerList viewLayerList) {
		// Null inputs give null rather than an exception.
		if (dataSet == null || viewLayerList == null) {
			return null;
		}

		String datasetName = dataSet.getDataSetName();
		// get the bounds from data set name
		if (endsWithPlaceholder(datasetName)) {
			// Each layer's resource name is converted to its placeholder form and compared with
			// the dataset name; for example, resource 'city.3dtiles' matches dataset
			// 'city.3dtiles.placeholder.ovf'.
			for (ViewLayer viewLayer : viewLayerList.listLayers()) {
				String dsName = viewLayer.getResourceName();
				String phName = GLUtils.getPlaceholderDataSetName(dsName);
				if (Strings.equals(phName, datasetName)) {
					CRSSpatialBounds bounds = viewLayer.getDataBounds();
					// A matching layer with null or invalid bounds is skipped and the scan
					// continues, so the first matching layer with valid bounds wins.
					if (bounds != null && !bounds.getBounds().isInvalid()) {
						return bounds.copy();
					}
				}
			}
		}
		return null;
	}

}
