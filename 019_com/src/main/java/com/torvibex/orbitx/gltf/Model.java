package com.torvibex.orbitx.gltf;

import com.torvibex.orbit.core.geom.Transform3D;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.buffer.ByteBufferRange;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.datakey.JSON;
import com.torvibex.tool.generic.Pair;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.stream.EndianReader;
import com.torvibex.tool.update.ViewUpdateProvider;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Holds every glTF element list read from one file, each element keeping its list position as its
 * index. The named lookups first match on the element name and then try the name as a decimal
 * index. A name such as "3" therefore resolves to the element named "3" before element 3. When
 * neither matches, a RuntimeException is thrown.
 */
public class Model {

    /** Flag indicating whether to print debugging information */
    public static boolean DEBUG = false;

    /** The file name */
    private String fileName;

    /** GLTF/B converter */
    private GLB glb;

    /** Optional inline buffers */
    private TreeMap<String, ByteBufferRange> inlineBuffers;

    /** The model transform */
    private Transform3D modelTransform;

    /** Simple object used to update the view through a reference passed in the constructor */
    private ViewUpdateProvider viewUpdater;

    /** Object identifier counter */
    private int identifierCounter;

    /** Array of scenes */
    private ArrayList<Scene> scenes;

    /** Array of nodes */
    private ArrayList<Node> nodes;

    /** Array of meshes */
    private ArrayList<Mesh> meshes;

    /** Array of cameras */
    private ArrayList<Camera> cameras;

    /** Array of animations */
    private ArrayList<Animation> animations;

    /** Array of buffers */
    private ArrayList<Buffer> buffers;

    /** Array of buffer views */
    private ArrayList<BufferView> bufferViews;

    /** Array of accessors */
    private ArrayList<Accessor> accessors;

    /** Array of images */
    private ArrayList<Image> images;

    /** Array of textures */
    private ArrayList<Texture> textures;

    /** Array of samplers */
    private ArrayList<Sampler> samplers;

    /** Array of materials */
    private ArrayList<Material> materials;

    /** Default material, used when no material name is given */
    private Material defaultMaterial;

    /** Asset descriptor */
    private Asset asset;

    /** Loading size, in bytes (approximate) */
    private int loadSize;

    /**
     * Create a new model
     * @param fileName                             The file name
     * @param glb                                  The GLTF/B converter
     * @param modelTransform                       The model transform
     * @param viewUpdater                          A view updater
     */
    public Model(String fileName, GLB glb, Transform3D modelTransform, ViewUpdateProvider viewUpdater) {

        // Save the parameters
        this.fileName = fileName;
        // modelTransform is stored as given, without copying. fromData passes a copy of the world
        // to camera transform so the caller's instance is not altered.
        this.glb = glb;
        this.modelTransform = modelTransform;
        this.viewUpdater = viewUpdater;



        // Initialize all members to zero
        inlineBuffers = null;
        // Identifiers restart at zero for every model.
        identifierCounter = 0;
        scenes = new ArrayList<>();
        nodes = new ArrayList<>();
        meshes = new ArrayList<>();
        cameras = new ArrayList<>();
        animations = new ArrayList<>();
        buffers = new ArrayList<>();
        bufferViews = new ArrayList<>();
        accessors = new ArrayList<>();
        images = new ArrayList<>();
        textures = new ArrayList<>();
        samplers = new ArrayList<>();
        materials = new ArrayList<>();
        // This stays null until initialize runs, so getMaterial(null) returns null before that
        // point.
        defaultMaterial = null;
        // With no asset, getVersion reports 1.
        asset = null;
        loadSize = 0;

    }

    /**
     * Get the file name
     * @return                  The file name
     */
    public String getFileName() {

        return fileName;

    }

    /**
     * Get the GLTF/B converter
     * @return                  The GLTF/B converter
     */
    public GLB getGLB() {

        return glb;

    }

    /**
     * Get the GLTF specification version
     * @return                  The GLTF version
     */
    public int getVersion() {

        // Check whether the asset descriptor is available
        if (asset != null) {
            // This is the version as reported by the asset descriptor, which the range check in
            // fromData limits to 1 or 2.
            return asset.getVersion();
        }

        // This fallback applies whenever no asset descriptor was found, so a file lacking "asset"
        // is read as version 1 data.
        return 1;

    }

    /**
     * Get an asset file name relative to the folder containing the model file
     * @param assetName                            The asset name
     * @return                                     The asset file name
     */
    public String getAssetFileName(String assetName) {

        // Asset names resolve against the folder of fileName, so relative references inside the
        // file follow the model's location.
        return FileSystem.getSiblingFile(fileName, assetName);

    }

    /**
     * Add to the loading size
     * @param loadSize                             The loading size, in bytes
     */
    public void addLoadSize(int loadSize) {

        // Sizes accumulate in an int, so a total above Integer.MAX_VALUE wraps negative. Callers
        // may add from several elements.
        this.loadSize += loadSize;

    }

    /**
     * Get the loading size
     * @return                                     The loading size, in bytes
     */
    public int getLoadSize() {

        return loadSize;

    }

    /**
     * Get the view updater
     * @return                                     The view updater
     */
    public ViewUpdateProvider getViewUpdater() {

        // This may be null, in which case view update requests are ignored.
        return viewUpdater;

    }

    /**
     * Set the view updater
     * @param viewUpdater                          The view updater
     */
    public void setViewUpdater(ViewUpdateProvider viewUpdater) {

        // Null is accepted here; requestViewUpdate then silently does nothing.
        this.viewUpdater = viewUpdater;

    }

    /**
     * Request a view update
     * @param updateKey                            The update key
     * @param updateData                           The data that will be updated
     */
    public void requestViewUpdate(String updateKey, Object updateData) {

        // Check the view updater
        if (viewUpdater != null) {

            // Request the view update
            viewUpdater.requestViewUpdate(updateKey, updateData);

        }

    }

    /**
     * Get the model transform
     * @return                                     The model transform
     */
    public Transform3D getModelTransform() {

        return modelTransform;

    }

    /**
     * Get the next object identifier
     * @return                                     The next identifier
     */
    public int getNextIdentifier() {

        // Post-increment means the first call returns 0, then 1, and so on. The counter starts at
        // 0 for each model, so identifiers are unique only within one model. Past
        // Integer.MAX_VALUE the value wraps to negative numbers.
        return (identifierCounter++);

    }

    /**
     * Initialize the model
     */
    private void initialize() {

        // Create the default material
        defaultMaterial = Material.createDefault(this);

        // Initialize all scenes in the model
        for(Scene scene : scenes) {

            // This runs only after fromData has constructed every element of every kind. Cross
            // references by name or index made during initialization can therefore resolve against
            // complete lists. The default material is created first, so getMaterial(null) is not
            // null while the elements initialize.
            scene.initialize();

        }

        // Initialize all nodes in the model
        for(Node node : nodes) {

            node.initialize();

        }

        // Initialize all meshes in the model
        for(Mesh mesh : meshes) {

            mesh.initialize();

        }

        // Initialize all cameras in the model
        for(Camera camera : cameras) {

            camera.initialize();

        }

        // Initialize all animations in the model
        for(Animation animation : animations) {

            animation.initialize();

        }

        // Initialize all buffers in the model
        for(Buffer buffer : buffers) {

            // Buffers are initialized after scenes, nodes, meshes, cameras and animations, in the
            // fixed order of these loops.
            buffer.initialize();

        }

        // Initialize all buffer views in the model
        for(BufferView bufferView : bufferViews) {

            bufferView.initialize();

        }

        // Initialize all accessors in the model
        for(Accessor accessor : accessors) {

            accessor.initialize();

        }

        // Initialize all images in the model
        for(Image image : images) {

            image.initialize();

        }

        // Initialize all textures in the model
        for(Texture texture : textures) {

            // Textures are initialized after images and before samplers in this fixed order.
            texture.initialize();

        }

        // Initialize all samplers in the model
        for(Sampler sampler : samplers) {

            sampler.initialize();

        }

        // Initialize all materials in the model
        for(Material material : materials) {

            // Materials are initialized after the default material has already been created at the
            // top of this method.
            material.initialize();

        }

        // Check the asset descriptor
        if (asset != null) {

            // Initialize the asset descriptor
            asset.initialize();

        }

    }

    /**
     * Check whether this model is still being loaded
     * @return                                   True if the object is still being loaded
     */
    public boolean isLoadingData() {

        // Process all buffers in the model
        for(Buffer buffer : buffers) {

            // Check whether this buffer is still being loaded
            if (buffer.isLoadingData()) {
                // One pending buffer is enough to report the whole model as loading.
                return true;
            }

        }

        // Process all images in the model
        for(Image image : images) {

            // Check whether this image is still being loaded
            if (image.isLoadingData()) {
                // One pending image is enough to report the whole model as loading.
                return true;
            }

        }

        // Process all textures in the model
        for(Texture texture : textures) {

            // Check whether this loading of the texture source has not yet begun
            if (!texture.isSourceLoaded()) {
                // A texture counts as still loading until its source is loaded, whatever the state
                // of the buffers and images checked above.
                return true;
            }

        }

        // Reached only when every buffer and image has finished and every texture source is
        // loaded. A model with empty lists reports false immediately.
        return false;

    }

    /**
     * Get the list of loaded scenes
     * @return                   An array containing the loaded scenes
     */
    public ArrayList<Scene> getScenes() {

        // This returns the live list, so changes made by the caller change the model.
        return scenes;

    }

    /**
     * Get a node from its name
     * @param name               The node name
     * @return                   The associated node
     */
    public Node getNode(String name) {

        // Process all nodes
        for(Node node : nodes) {

            // Check whether the name matches
            if (Strings.equals(node.getName(), name)) {

                // Required node found
                return node;

            }

        }

        // Try a parsing the name as a number
        int index = Numbers.getInteger(name, -1);

        // Check whether the index is inside the range
        if ((index >= 0) && (index < nodes.size())) {

            // Return the indexed node
            return nodes.get(index);

        }

        // Failed to retrieve the required node
        throw new RuntimeException("Model : Node '" + name + "' not found");

    }

    /**
     * Get a camera from its name
     * @param name                                 The camera name
     * @return                                     The associated camera
     */
    public Camera getCamera(String name) {

        // Process all cameras
        for(Camera camera : cameras) {

            // Check whether the name matches
            if (Strings.equals(camera.getName(), name)) {

                // Required camera found
                return camera;

            }

        }

        // Try a parsing the name as a number
        int index = Numbers.getInteger(name, -1);

        // Check whether the index is inside the range
        if ((index >= 0) && (index < cameras.size())) {

            // Return the indexed camera
            return cameras.get(index);

        }

        // Failed to retrieve the required camera
        throw new RuntimeException("Model : Camera '" + name + "' not found");

    }

    /**
     * Get a mesh from its name
     * @param name                                 The mesh name
     * @return                                     The associated mesh
     */
    public Mesh getMesh(String name) {

        // Process all meshes
        for(Mesh mesh : meshes) {

            // Check whether the name matches
            if (Strings.equals(mesh.getName(), name)) {

                // Required node found
                return mesh;

            }

        }

        // Try a parsing the name as a number
        int index = Numbers.getInteger(name, -1);

        // Check whether the index is inside the range
        if ((index >= 0) && (index < meshes.size())) {

            // Return the indexed mesh
            return meshes.get(index);

        }

        // Failed to retrieve the required mesh
        throw new RuntimeException("Model : Mesh '" + name + "' not found");

    }

    /**
     * Get the array of meshes
     * @return                                     The meshes
     */
    public ArrayList<Mesh> getMeshes() {

        // This returns the live list, not a copy.
        return meshes;

    }

    /**
     * Get a buffer from its name
     * @param name                                 The buffer name
     * @return                                     The associated buffer
     */
    public Buffer getBuffer(String name) {

        // Process all buffers
        for(Buffer buffer : buffers) {

            // Check whether the name matches
            if (Strings.equals(buffer.getName(), name)) {

                // Required buffer found
                return buffer;

            }

        }

        // Try a parsing the name as a number
        int index = Numbers.getInteger(name, -1);

        // Check whether the index is inside the range
        if ((index >= 0) && (index < buffers.size())) {

            // Return the indexed buffer
            return buffers.get(index);

        }

        // Failed to retrieve the required buffer
        throw new RuntimeException("Model : Buffer '" + name + "' not found");

    }

    /**
     * Get the array of buffers
     * @return                   The buffers
     */
    public ArrayList<Buffer> getBuffers() {

        // This returns the live list, not a copy.
        return buffers;

    }

    /**
     * Get the number of buffers
     * @return                   The number of buffers
     */
    public int getBufferCount() {

        // Valid numeric buffer names run from 0 to this count minus one.
        return buffers.size();

    }

    /**
     * Get a buffer view from its name
     * @param name               The buffer view name
     * @return                   The associated buffer view
     */
    public BufferView getBufferView(String name) {

        // Process all buffer views
        for(BufferView bufferView : bufferViews) {

            // Check whether the name matches
            if (Strings.equals(bufferView.getName(), name)) {

                // Required buffer view found
                return bufferView;

            }

        }

        // Try a parsing the name as a number
        int index = Numbers.getInteger(name, -1);

        // Check whether the index is inside the range
        if ((index >= 0) && (index < bufferViews.size())) {

            // Return the indexed buffer view
            return bufferViews.get(index);

        }

        // Failed to retrieve the required buffer view
        throw new RuntimeException("Model : Buffer view '" + name + "' not found");

    }

    /**
     * Get the number of buffer views
     * @return                   The number of buffer views
     */
    public int getBufferViewCount() {

        // Valid numeric buffer view names run from 0 to this count minus one.
        return bufferViews.size();

    }

    /**
     * Get an accessor from its name
     * @param name               The accessor name
     * @return                   The accessor
     */
    public Accessor getAccessor(String name) {

        // Process all accessors
        for(Accessor accessor : accessors) {

            // Check whether the name matches
            if (Strings.equals(accessor.getName(), name)) {

                // Required accessor found
                return accessor;

            }

        }

        // Try a parsing the name as a number
        int index = Numbers.getInteger(name, -1);

        // Check whether the index is inside the range
        if ((index >= 0) && (index < accessors.size())) {

            // Return the indexed accessor
            return accessors.get(index);

        }

        // Failed to retrieve the required accessor
        throw new RuntimeException("Model : Accessor '" + name + "' not found");

    }

    /**
     * Get the number of accessors
     * @return                   The number of accessors
     */
    public int getAccessorCount() {

        // Valid numeric accessor names run from 0 to this count minus one.
        return accessors.size();

    }

    /**
     * Get an image from its name
     * @param name               The image name
     * @return                   The image
     */
    public Image getImage(String name) {

        // Process all images
        for(Image image : images) {

            // Check whether the name matches
            if (Strings.equals(image.getName(), name)) {

                // Required image found
                return image;

            }

        }

        // Try a parsing the name as a number
        int index = Numbers.getInteger(name, -1);

        // Check whether the index is inside the range
        if ((index >= 0) && (index < images.size())) {

            // Return the indexed image
            return images.get(index);

        }

        // Failed to retrieve the required image
        throw new RuntimeException("Model : Image '" + name + "' not found");

    }

    /**
     * Get the array of images
     * @return                   The images
     */
    public ArrayList<Image> getImages() {

        // This returns the live list, not a copy.
        return images;

    }

    /**
     * Get a texture from its name
     * @param name               The texture name
     * @return                   The texture
     */
    public Texture getTexture(String name) {

        // Process all textures
        for (Texture texture : textures) {

            // Check whether the name matches
            if (Strings.equals(texture.getName(), name)) {

                // Required texture found
                return texture;

            }

        }

        // Try a parsing the name as a number
        int index = Numbers.getInteger(name, -1);

        // Check whether the index is inside the range
        if ((index >= 0) && (index < textures.size())) {

            // Return the indexed texture
            return textures.get(index);

        }

        // Failed to retrieve the required texture
        throw new RuntimeException("Model : Texture '" + name + "' not found");

    }

    /**
     * Get the array of textures
     * @return                   The textures
     */
    public ArrayList<Texture> getTextures() {

        // This returns the live list, not a copy.
        return textures;

    }

    /**
     * Get a sampler from its name
     * @param name               The sampler name
     * @return                   The sampler
     */
    public Sampler getSampler(String name) {

        // Process all samplers
        for(Sampler sampler : samplers) {

            // Check whether the name matches
            if (Strings.equals(sampler.getName(), name)) {

                // Required sampler found
                return sampler;

            }

        }

        // Try a parsing the name as a number
        int index = Numbers.getInteger(name, -1);

        // Check whether the index is inside the range
        if ((index >= 0) && (index < samplers.size())) {

            // Return the indexed sampler
            return samplers.get(index);

        }

        // Failed to retrieve the required sampler
        throw new RuntimeException("Model : Sampler '" + name + "' not found");

    }

    /**
     * Get a material from its name
     * @param name               The material name (null for the default material)
     * @return                   The material
     */
    public Material getMaterial(String name) {

        // Use the default material when no name is given
        if (name == null) {
            // This returns null until initialize has run, because the default material is only
            // created there.
            return defaultMaterial;
        }

        // Process all materials
        for(Material material : materials) {

            // Check whether the name matches
            if (Strings.equals(material.getName(), name)) {

                // Required material found
                return material;

            }

        }

        // Try a parsing the name as a number
        int index = Numbers.getInteger(name, -1);

        // Check whether the index is inside the range
        if ((index >= 0) && (index < materials.size())) {

            // Return the indexed material
            return materials.get(index);

        }

        // Failed to retrieve the required material
        throw new RuntimeException("Model : Material '" + name + "' not found");

    }

    /**
     * Check a potential inline buffer
     * @param inlineBuffer                         The inline buffer name
     */
    public ByteBufferRange checkInlineBuffer(String inlineBuffer) {

        // Check whether the inline buffer is defined
        if (inlineBuffer == null) {
            // A null name means the element has no inline source, and the caller gets null rather
            // than an exception.
            return null;
        }

        // Check whether there is a definition for the inline buffers
        if (inlineBuffers == null) {
            // fromFile always passes null inline buffers, so every lookup for a model built that
            // way ends here.
            return null;
        }

        // Check whether the inline buffer has the right format
        if (!Strings.startsWith(inlineBuffer, "_inline_")) {
            // A name without the "_inline_" prefix returns null even if the map happens to contain
            // it.
            return null;
        }

        // This returns null when the prefixed name has no entry in the map.
        return inlineBuffers.get(inlineBuffer);

    }

    /**
     * Close the model
     */
    public void close() {

        // Close all scenes in the model
        scenes.clear();

        // Close all nodes in the model
        nodes.clear();

        // Close all meshes in the model
        meshes.clear();

        // Close all cameras in the model
        cameras.clear();

        // Close all animations in the model
        animations.clear();

        // Close all buffers in the model
        buffers.clear();

        // Close all buffer views in the model
        bufferViews.clear();

        // Close all accessors in the model
        accessors.clear();

        // Close all images in the model
        images.clear();

        // Close all textures in the model
        textures.clear();

        // Close all samplers in the model
        samplers.clear();

        // Close all materials in the model
        materials.clear();

    }

    /**
     * Create a model from model data
     * @param fileName           The file name
     * @param glb                The GLTF/B converter
     * @param key                The GLTF data key
     * @param world2Camera       The world to camera transform
     * @param scale              The model scale
     * @param upAxis             The model up axis
     * @param viewUpdater        A view updater
     * @param inlineBuffers      The inline buffers
     */
    public static Model fromData(String fileName, GLB glb, DataKey key, Transform3D world2Camera, double scale, String upAxis,
                                 ViewUpdateProvider viewUpdater, TreeMap<String, ByteBufferRange> inlineBuffers) throws Exception {

        // Check the flag
        if (DEBUG) {

            // Debug output only; parsing behaves the same with DEBUG off.
            Message.print("Model", "Parsing glTF model from '" + fileName + "'");

        }

        // Check the world to eye transform
        Transform3D modelTransform;

        // Check whether the world to eye transform has been created
        if (world2Camera == null) {

            // Create the model transform
            modelTransform = new Transform3D();

        } else {

            // Create the model transform
            modelTransform = world2Camera.copy();

        }

        // Check the flag
        if (DEBUG) {

            // The scale is applied only when it differs from 1.0, and always uniformly on all
            // three axes.
            Message.print("Model", "The model scale is " + scale);

        }

        // Check whether to apply the scale
        if (scale != 1.0) {

            // Create the scale transform
            modelTransform.scale(scale, scale, scale);

        }

        // Get the extensions data key
        DataKey extensionsKey = key.getChild("extensions");

        // Check the extensions data key
        if (extensionsKey != null) {

            // Get the RTC data key
            DataKey rtcKey = extensionsKey.getChild("CESIUM_RTC");

            // Check the RTC data key
            if (rtcKey != null) {

                // Read the RTC center
                double[] translation = rtcKey.getChildDoubleValues("center");

                // This message is printed even when DEBUG is off. The center must hold at least
                // three values; a shorter array throws an index exception here.
                Message.print("Model", "RTC translation is " + translation[0] + "," +
                        translation[1] + "," + translation[2]);

                // Apply the RTC translation
                modelTransform = modelTransform.concat(Transform3D.createTranslation(translation[0], translation[1], translation[2]));

            }

        }

        // Get the asset data key for this model
        DataKey assetKey = key.getChild("asset");

        // Check the asset data key
        Asset asset = assetKey == null ? null : new Asset(assetKey);

        // Check whether the axis is undefined
        if (upAxis == null) {
            // The asset descriptor may still override this default below. Only a resolved axis
            // equal to "Y", in any letter case, adds the 90 rotation about X. Any other value
            // leaves the transform unrotated.
            upAxis = "Y";
        }

        // Check whether the asset descriptor is defined
        if (asset != null) {

            // Get the up axis
            upAxis = asset.getUpAxis(upAxis);

        }

        // Check whether the up axis is Y
        if (Strings.equalsIgnoreCase(upAxis, "Y")) {

            // Create the rotation transform
            modelTransform = modelTransform.concat(Transform3D.createRotationX(90));

        }

        // Check the flag
        if (DEBUG) {

            // At this point the transform combines the copied camera transform, the scale, any RTC
            // translation and the optional up-axis rotation, concatenated in that order.
            Message.print("Model", "The model transform is " + modelTransform + ", upAxis " + upAxis);

        }

        // Create the model
        Model model = new Model(fileName, glb, modelTransform, viewUpdater);

        // Initialize members
        model.asset = asset;
        // The asset must be assigned before getVersion is called below. Without it the version
        // falls back to 1 and the grandchildren reading path is taken.
        model.inlineBuffers = inlineBuffers;

        // Get the version if it is defined
        int version = model.getVersion();

        // Check the flag
        if (DEBUG) {

            // Version 2 reads each collection with getChildren, while version 1 reads the
            // grandchildren of the same key. glTF 1.0 stores its top-level collections as objects
            // keyed by identifier rather than as arrays. Each element receives the list size
            // before it is added as its index, so element i is always at position i and numeric
            // lookups line up with it.
            Message.print("Model", "The model version is " + version);

        }

        // Check the version
        if ((version <= 0) || (version > 2)) {
            // Only versions 1 and 2 are accepted. Zero, a negative value or anything above 2
            // aborts here, before any scene, node or other element is constructed.
            throw new RuntimeException("Model : Invalid glTF specification version " + version + " for file '" + fileName + "'");
        }

        // Check whether the version is 2.0
        if (version == 2) {

            // Read all the scenes from the model
            for(DataKey sceneKey : key.getChildren("scenes")) {

                // Create the scene
                model.scenes.add(new Scene(model, sceneKey, model.scenes.size()));

            }

        } else {

            // Read all the scenes from the model
            for(DataKey sceneKey : key.getGrandChildren("scenes")) {

                // Create the scene
                model.scenes.add(new Scene(model, sceneKey, model.scenes.size()));

            }

        }

        // Check whether the version is 2.0
        if (version == 2) {

            // Read all the nodes from the model
            for(DataKey nodeKey : key.getChildren("nodes")) {

                // Create the node
                model.nodes.add(new Node(model, nodeKey, model.nodes.size()));

            }

        } else {

            // Read all the nodes from the model
            for(DataKey nodeKey : key.getGrandChildren("nodes")) {

                // Create the node
                model.nodes.add(new Node(model, nodeKey, model.nodes.size()));

            }

        }

        // Check whether the version is 2.0
        if (version == 2) {

            // Read all the meshes from the model
            for(DataKey meshKey : key.getChildren("meshes")) {

                // Create the mesh
                model.meshes.add(new Mesh(model, meshKey, model.meshes.size()));

            }

        } else {

            // Read all the meshes from the model
            for(DataKey meshKey : key.getGrandChildren("meshes")) {

                // Create the mesh
                model.meshes.add(new Mesh(model, meshKey, model.meshes.size()));

            }

        }

        // Check whether the version is 2.0
        if (version == 2) {

            // Read all the cameras from the model
            for(DataKey cameraKey : key.getChildren("cameras")) {

                // Create the camera
                model.cameras.add(new Camera(model, cameraKey, model.cameras.size()));

            }

        } else {

            // Read all the cameras from the model
            for(DataKey cameraKey : key.getGrandChildren("cameras")) {

                // Create the camera
                model.cameras.add(new Camera(model, cameraKey, model.cameras.size()));

            }

        }

        // Check whether the version is 2.0
        if (version == 2) {

            // Read all the buffers from the model
            for(DataKey bufferKey : key.getChildren("buffers")) {

                // Create the buffer
                model.buffers.add(new Buffer(model, bufferKey, model.buffers.size()));

            }

        } else {

            // Read all the buffers from the model
            for(DataKey bufferKey : key.getGrandChildren("buffers")) {

                // Create the buffer
                model.buffers.add(new Buffer(model, bufferKey, model.buffers.size()));

            }

        }

        // Check whether the version is 2.0
        if (version == 2) {

            // Read all the buffer views from the model
            for(DataKey bufferViewKey : key.getChildren("bufferViews")) {

                // Create the buffer view
                model.bufferViews.add(new BufferView(model, bufferViewKey, model.bufferViews.size()));

            }

        } else {

            // Read all the buffer views from the model
            for(DataKey bufferViewKey : key.getGrandChildren("bufferViews")) {

                // Create the buffer view
                model.bufferViews.add(new BufferView(model, bufferViewKey, model.bufferViews.size()));

            }

        }

        // Check whether the version is 2.0
        if (version == 2) {

            // Read all the accessors from the model
            for(DataKey accessorKey : key.getChildren("accessors")) {

                // Create the accessor
                model.accessors.add(new Accessor(model, accessorKey, model.accessors.size()));

            }

        } else {

            // Read all the accessors from the model
            for(DataKey accessorKey : key.getGrandChildren("accessors")) {

                // Create the accessor
                model.accessors.add(new Accessor(model, accessorKey, model.accessors.size()));

            }

        }

        // Check whether the version is 2.0
        if (version == 2) {

            // Read all the images from the model
            for(DataKey imageKey : key.getChildren("images")) {

                // Create the image
                model.images.add(new Image(model, imageKey, model.images.size()));

            }

        } else {

            // Read all the images from the model
            for(DataKey imageKey : key.getGrandChildren("images")) {

                // Create the image
                model.images.add(new Image(model, imageKey, model.images.size()));

            }

        }

        // Check whether the version is 2.0
        if (version == 2) {

            // Read all the textures from the model
            for(DataKey textureKey : key.getChildren("textures")) {

                // Create the texture
                model.textures.add(new Texture(model, textureKey, model.textures.size()));

            }

        } else {

            // Read all the textures from the model
            for(DataKey textureKey : key.getGrandChildren("textures")) {

                // Create the texture
                model.textures.add(new Texture(model, textureKey, model.textures.size()));

            }

        }

        // Check whether the version is 2.0
        if (version == 2) {

            // Read all the samplers from the model
            for(DataKey samplerKey : key.getChildren("samplers")) {

                // Create the sampler
                model.samplers.add(new Sampler(model, samplerKey, model.samplers.size()));

            }

        } else {

            // Read all the samplers from the model
            for(DataKey samplerKey : key.getGrandChildren("samplers")) {

                // Create the sampler
                model.samplers.add(new Sampler(model, samplerKey, model.samplers.size()));

            }

        }

        // Check whether the version is 2.0
        if (version == 2) {

            // Read all the materials from the model
            for(DataKey materialKey : key.getChildren("materials")) {

                // Create the material
                model.materials.add(new Material(model, materialKey, model.materials.size()));

            }

        } else {

            // Read all the materials from the model
            for(DataKey materialKey : key.getGrandChildren("materials")) {

                // Create the material
                model.materials.add(new Material(model, materialKey, model.materials.size()));

            }

        }

        // Print an information message
        Message.print("Model", "Read glTF model '" + fileName + "', upAxis is " + upAxis + ", version " + version);

        // Check whether to add a debugging message
        if (DEBUG) {

            // These counts reflect construction only; the elements have not been initialized yet.
            Message.print("Model", "The scene count is " + model.scenes.size());

        }

        // Check whether to add a debugging message
        if (DEBUG) {

            Message.print("Model", "The node count is " + model.nodes.size());

        }

        // Check whether to add a debugging message
        if (DEBUG) {

            Message.print("Model", "The mesh count is " + model.meshes.size());

        }

        // Check whether to add a debugging message
        if (DEBUG) {

            Message.print("Model", "The camera count is " + model.cameras.size());

        }

        // Check whether to add a debugging message
        if (DEBUG) {

            Message.print("Model", "The buffer count is " + model.buffers.size());

        }

        // Check whether to add a debugging message
        if (DEBUG) {

            Message.print("Model", "The bufferView count is " + model.bufferViews.size());

        }

        // Check whether to add a debugging message
        if (DEBUG) {

            Message.print("Model", "The accessor count is " + model.accessors.size());

        }

        // Check whether to add a debugging message
        if (DEBUG) {

            Message.print("Model", "The image count is " + model.images.size());

        }

        // Check whether to add a debugging message
        if (DEBUG) {

            Message.print("Model", "The texture count is " + model.textures.size());

        }

        // Check whether to add a debugging message
        if (DEBUG) {

            Message.print("Model", "The sampler count is " + model.samplers.size());

        }

        // Check whether to add a debugging message
        if (DEBUG) {

            Message.print("Model", "The material count is " + model.materials.size());

        }

        // Check whether to add a debugging message
        if (DEBUG) {

            Message.print("Model", "Initializing the glTF model");

        }

        // Initialize the model
        model.initialize();

        // Check whether to add a debugging message
        if (DEBUG) {

            Message.print("Model", "Created the glTF model");

        }

        // Check the flag
        if(DEBUG && model.asset != null) {

            Message.print("Model", "Version " + model.asset.getVersion());

        }

        // Check the flag
        if(DEBUG && model.asset != null) {

            Message.print("Model", "Generated by '" + model.asset.getGenerator() + "'");

        }

        // Check the flag
        if(DEBUG) {

            Message.print("Model", "Load size is " + model.loadSize + " bytes");

        }

        // Check the flag
        if(DEBUG) {

            // This call fills the spatial bounds cache as a side effect, so in DEBUG mode the
            // bounds are fixed at load time.
            Message.print("Model", "The spatial bounds are " + model.getSpatialBounds());

        }

        // The returned model may still be loading buffers, images or textures; isLoadingData
        // reports when that finishes.
        return model;

    }

    /**
     * Get the spatial bounds
     * @return                   The spatial bounds
     */
    public SpatialBounds getSpatialBounds() {

        // Check whether the spatial bounds have been calculated
        if (spatialBounds == null) {

            // Create the spatial bounds
            spatialBounds = new SpatialBounds();

            // Process all loaded scenes
            for(Scene scene : scenes) {

                // Process all scene nodes
                for(Node node : scene.getNodes()) {

                    // Add the spatial bounds
                    node.addSpatialBounds(modelTransform, spatialBounds);

                }

            }

        }

        // The bounds are computed on the first call and reused afterwards. Scenes loaded later and
        // changes to the model transform are not folded in, and close does not reset the cached
        // value. A model with no scene nodes yields a fresh, empty SpatialBounds.
        return spatialBounds;

    }

    /** Spatial bounds */
    private SpatialBounds spatialBounds;

    /**
     * Parse model information stored in JSON format
     * @param jsonBuffer                           The JSON byte buffer range
     * @return                                     The parsed model
     */
    public static DataKey parseModelData(ByteBufferRange jsonBuffer) {

        // Get the decoded JSON input
        String decodedText = Strings.bytesToString(jsonBuffer.getBuffer(), jsonBuffer.getOffset(), jsonBuffer.getSize(), "UTF-8");

        // Decode the JSON input
        return JSON.decode(decodedText);

    }

    /**
     * Read the GLTF model name from a file
     * @param fileName           The GLTF model file name
     * @return                   A pair consisting of the GLB converter (null in case of GLTF) and
     *                           the data key containing the model information
     */
    public static Pair<GLB, DataKey> readFile(String fileName) throws Exception {

        // Print an informational message
        Message.print("Model", "Reading glTF/B file from '" + fileName + "'");

        // Define the GLB converter
        GLB glb = null;

        // Define the JSON ByteBufferRange for the model data
        ByteBufferRange jsonBuffer = null;

        // Check whether this glTF file
        if (Strings.endsWith(fileName, ".gltf")) {

            // Read the entire file into a byte array
            byte[] buffer = FileSystem.readFile(fileName);

            // Create the JSON ByteBufferRange for the GLTF data in this file
            jsonBuffer = ByteBufferRange.wrap(buffer);

        }

        // Check whether this glb file
        if (Strings.endsWith(fileName, ".glb")) {

            // Read the entire file into a byte array
            byte[] buffer = FileSystem.readFile(fileName);

            // Create the GLB converter for this file
            glb = new GLB(ByteBufferRange.wrap(buffer));

            // Get the JSON ByteBufferRange for the model data
            jsonBuffer = glb.getChunkData(0);

        }

        // Check whether this b3dm file
        if (Strings.endsWith(fileName, ".b3dm")) {

            // Read the entire file into a byte array
            byte[] buffer = FileSystem.readFile(fileName);

            // Read the b3dm header items
            EndianReader.LITTLE.readBufferInt(buffer, 0);
            EndianReader.LITTLE.readBufferInt(buffer, 4);
            EndianReader.LITTLE.readBufferInt(buffer, 8);
            // The embedded GLB starts after the fixed 28-byte b3dm header plus the four table
            // sections whose byte lengths sit at offsets 12, 16, 20 and 24. For example, lengths
            // 100, 0, 40 and 0 give an offset of 28 + 140 = 168, and the GLB range then covers
            // buffer.length - 168 bytes.
            int offset = 28 + EndianReader.LITTLE.readBufferInt(buffer, 12) + EndianReader.LITTLE.readBufferInt(buffer, 16) +
                    EndianReader.LITTLE.readBufferInt(buffer, 20) + EndianReader.LITTLE.readBufferInt(buffer, 24);

            // Create the ByteBufferRange to go past the header
            ByteBufferRange byteBuffer = new ByteBufferRange(buffer, offset, buffer.length - offset);

            // Create the GLB converter for this file
            glb = new GLB(byteBuffer);

            // Get the JSON ByteBufferRange for the model data
            jsonBuffer = glb.getChunkData(0);

        }

        // Check whether the JSON data could not be retrieved
        if (jsonBuffer == null) {

            // Print an informational message
            Message.print("Model", "Unable to read glTF/B file '" + fileName + "'");

            // Reached when the name ends in none of ".gltf", ".glb" or ".b3dm", or when chunk 0
            // yields no data. The null propagates out of fromFile unchanged.
            return null;

        }

        // Parse the JSON content
        DataKey key = parseModelData(jsonBuffer);

        // The GLB element is null for a plain ".gltf" file, so getGLB on the resulting model also
        // returns null.
        return new Pair<>(glb, key);

    }

    /**
     * Create a model from a file
     * @param fileName           The file name
     * @param world2Camera       The world to camera transform
     * @param scale              The model scale
     * @param upAxis             The model up axis
     * @param viewUpdater        A simple view updater
     */
    public static Model fromFile(String fileName, Transform3D world2Camera, double scale, String upAxis,
                                 ViewUpdateProvider viewUpdater) throws Exception {

        // Read the model from file
        Pair<GLB, DataKey> pair = readFile(fileName);

        // Check the pair
        if (pair == null) {
            // Callers receive null, not an exception, for an unsupported or unreadable file.
            return null;
        }

        // Create a model from the GLB and data key
        return fromData(fileName, pair.getElement0(), pair.getElement1(), world2Camera, scale, upAxis, viewUpdater, null);

    }

}
