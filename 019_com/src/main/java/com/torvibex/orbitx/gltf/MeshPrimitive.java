/*
 * Holds one glTF mesh primitive. The constructor takes an identifier from the model. initialize
 * reads the drawing mode, resolves each named attribute and the optional indices to model
 * accessors, looks up the material, and records a KHR_draco_mesh_compression extension if present.
 * Callers read attributes by position or by name, and a normal accessor set through
 * setNormalAccessor takes precedence over a listed NORMAL attribute. decodeData hands the
 * primitive and its draco extension to DracoMeshDecoder at most once.
 */
package com.torvibex.orbitx.gltf;

import com.torvibex.tool.Strings;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.message.Message;

public class MeshPrimitive {
  
  /**
   * Mode values 0 to 6 follow the glTF primitive modes. initialize stores the parsed value without
   * checking it, so getModeName and getModeGL throw for any other value.
   */
  public static final int MODE_POINTS = 0; 
  public static final int MODE_LINES = 1;
  public static final int MODE_LINE_LOOP = 2;
  public static final int MODE_LINE_STRIP = 3;
  public static final int MODE_TRIANGLES = 4;
  public static final int MODE_TRIANGLE_STRIP = 5;
  public static final int MODE_TRIANGLE_FAN = 6;
  
  private Model model;
  private DataKey key;
  private int index;
  private int identifier;
  
  private int mode;
  private String[] attributeNames;
  private Accessor[] attributeAccessors;
  private Accessor indicesAccessor;
  private Accessor normalAccessor;
  private Material material;
  private DataKey dracoExtension;
  private boolean decoded;
  
  /**
   * Constructor.
   *
   * @param model Model.
   * @param key Mesh primitive data key.
   * @param index Index.
   */
  public MeshPrimitive(Model model, DataKey key, int index) {
    this.model = model;
    this.key = key;
    this.index = index;
    this.identifier = model.getNextIdentifier();
    
    // Stays POINTS until initialize parses the key.
    mode = MODE_POINTS;
    attributeNames = null;
    attributeAccessors = null;
    indicesAccessor = null;
    normalAccessor = null;
    material = null;
    dracoExtension = null;
    decoded = false;
  }
  
  /**
   * @return Index.
   */
  public int getIndex() {
    return index;
  }
  
  /**
   * @return Identifier.
   */
  public int getIdentifier() {
    return identifier;
  }
  
  /**
   * Initialize.
   */
  public void initialize() {
    // A missing mode defaults to 4, which is MODE_TRIANGLES.
    mode = Integer.parseInt(key.getChildValue("mode","4"));
    
    // The attributes child must exist. Its children's names become attribute names and their
    // values become accessor references, kept at matching positions in the two arrays.
    DataKey[] attributes = key.getChild("attributes").listChildren();
    attributeNames = new String[attributes.length];
    attributeAccessors = new Accessor[attributes.length];
    if (Model.DEBUG) {
      Message.print("MeshPrimitive", "Creating mesh primitive (" + getModeName() + ") with " + attributes.length + " attributes");
    }
    for (int i = 0; i < attributes.length; i++) {
      DataKey attribute = attributes[i];
      attributeNames[i] = attribute.getName();
      attributeAccessors[i] = model.getAccessor(attribute.getValue());
      if (Model.DEBUG) {
        Message.print("MeshPrimitive", "Adding attribute '" + attributeNames[i] + "' with accessor '" + attributeAccessors[i].getName() + "'");
      }
    }
    
    DataKey indices = key.getChild("indices");
    if (indices != null) {
      indicesAccessor = model.getAccessor(indices.getValue());
      if (Model.DEBUG) {
        Message.print("MeshPrimitive", "Adding indices with accessor '" + indicesAccessor.getName() + "'");
      }
    }

    // A missing material value passes null to the model lookup.
    String materialName = key.getChildValue("material", null);
    material = model.getMaterial(materialName);
    if (Model.DEBUG) {
      Message.print("MeshPrimitive", "Using material '" + material.getName() + "'");
    }
    
    DataKey extensions = key.getChild("extensions");
    if (extensions != null) {
      // Only records the extension; decoding is deferred to decodeData.
      dracoExtension = extensions.getChild("KHR_draco_mesh_compression");
      if (dracoExtension != null) {
        Message.print("MeshPrimitive", "Draco compression of mesh primitive " + index);
      }
    }
  }
  
  /**
   * @return Model.
   */
  public Model getModel() {
    return model;
  }
  
  /**
   * @return Mode.
   */
  public int getMode() {
    return mode;
  }
  
  /**
   * @return Mode name.
   */
  public String getModeName() {
    if (mode == MODE_POINTS) {
      return "POINTS";
    }
    else if (mode == MODE_LINES) {
      return "LINES";
    }
    else if (mode == MODE_LINE_LOOP) {
      return "LINE_LOOP";
    }
    else if (mode == MODE_LINE_STRIP) {
      return "LINE_STRIP";
    }
    else if (mode == MODE_TRIANGLES) {
      return "TRIANGLES";
    }
    else if (mode == MODE_TRIANGLE_STRIP) {
      return "TRIANGLE_STRIP";
    }
    else if (mode == MODE_TRIANGLE_FAN) {
      return "TRIANGLE_FAN";
    }
    else {
      throw new RuntimeException("MeshPrimitive : Unknown mode " + mode);
    }
  }
  
  /**
   * @return Mode GL code.
   */
  public int getModeGL() {
    if (mode == MODE_POINTS) {
      return 901;
    }
    else if (mode == MODE_LINES) {
      return 902;
    }
    else if (mode == MODE_LINE_LOOP) {
      return 904;
    }
    else if (mode == MODE_LINE_STRIP) {
      return 903;
    }
    else if (mode == MODE_TRIANGLES) {
      return 905;
    }
    else if (mode == MODE_TRIANGLE_STRIP) {
      return 906;
    }
    else if (mode == MODE_TRIANGLE_FAN) {
      return 907;
    }
    else {
      // For example, a mode of 7 read from the file reaches this throw.
      throw new RuntimeException("MeshPrimitive : Unknown mode " + mode);
    }
  }
  
  /**
   * @return Attribute count.
   */
  public int getAttributeCount() {
    return attributeNames.length;
  }
  
  /**
   * @param index Index.
   * @return Attribute name.
   */
  public String getAttributeName(int index) {
    return attributeNames[index];
  }
  
  /**
   * @param index Index.
   * @return Attribute accessor.
   */
  public Accessor getAttributeAccessor(int index) {
    return attributeAccessors[index]; 
  }
  
  /**
   * Find attribute by name.
   *
   * @param name Attribute name.
   * @return Accessor or null.
   */
  public Accessor findAttributeByName(String name) {
    // Matching ignores case. A normal accessor set via setNormalAccessor wins over an attribute
    // named NORMAL, the first of duplicate names wins, and unknown names return null.
    if ((normalAccessor != null) && Strings.equalsIgnoreCase("NORMAL", name)) {
      return normalAccessor;
    }
    for (int i = 0; i < attributeNames.length; i++) {
      if (Strings.equalsIgnoreCase(attributeNames[i], name)) {
        return attributeAccessors[i];
      }
    }
    return null;
  }
  
  /**
   * @return Indices accessor or null.
   */
  public Accessor getIndicesAccessor() {
    return indicesAccessor;
  }
  
  /**
   * Set normal accessor.
   *
   * @param accessor Accessor.
   */
  final void setNormalAccessor(Accessor accessor) {
    normalAccessor = accessor;
  }
  
  /**
   * @return Material or null.
   */
  public Material getMaterial() {
    return material;
  }
  
  /**
   * @return Material name or null.
   */
  public String getMaterialName() {
    if (material == null) {
      return null;
    }
    else {
      return material.getName();
    }
  }

  /**
   * Decode data.
   */
  public void decodeData() {
    if ((dracoExtension != null) && !decoded) {
      // The primitive is marked decoded before trying, so a failed decode is not retried and later
      // calls return without doing anything.
      decoded = true;
      boolean passed = false;
      try {
        passed = DracoMeshDecoder.decode(this, dracoExtension, false);
      }
      catch (Exception e) {
        Message.printError("MeshPrimitive", e, "Error while decoding draco data");
      }
      // Both a false result and a caught exception end here, since passed then stays false.
      if (!passed) {
        throw new RuntimeException("MeshPrimitive : Draco mesh decoding failed");
      }
    }
  }
}
