/*
 * Reads one glTF accessor from its configuration key and works out how its bytes are laid out:
 * component type, element type, count, offsets and bounds. The constructor only records the model,
 * key and index. initialize must run afterwards, once the model can resolve buffer views, to fill
 * in the layout. Decoders may later rebind the accessor to new data through setBufferView,
 * setComponentType or setFloatData. Offsets chain from Accessor to BufferView to Buffer, so
 * getAbsoluteData and getAbsoluteByteOffset together locate the first element in one backing byte
 * array.
 */
package com.torvibex.orbitx.gltf;

import com.torvibex.orbit.core.rendergl.graphics.GLMatrix;
import com.torvibex.tool.Strings;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.message.Message;

/******************************************************************************\
|*                                Accessor                                    *|
\******************************************************************************/

/**
 * an accessor defines how raw data in a buffer view is interpreted as element
 * data used by the rendering processes
 *
 */
public class Accessor
  {
  /**
   * Component type codes as read from the componentType field; getCTypeName, getCTypeByteSize and
   * getComponentTypeGL map them to names, sizes and graphics codes, and throw for any other value.
   */
  public static final int CTYPE_SIGNED_BYTE = 5120;
  public static final int CTYPE_UNSIGNED_BYTE = 5121;
  public static final int CTYPE_SIGNED_SHORT = 5122;
  public static final int CTYPE_UNSIGNED_SHORT = 5123;
  public static final int CTYPE_UNSIGNED_INT = 5125;
  public static final int CTYPE_FLOAT = 5126;

  /**
   * Element type names, compared case-insensitively by getComponentDimensions to give the number
   * of components per element.
   */
  public static final String TYPE_SCALAR = "SCALAR";
  public static final String TYPE_VEC2 = "VEC2";
  public static final String TYPE_VEC3 = "VEC3";
  public static final String TYPE_VEC4 = "VEC4";
  public static final String TYPE_MAT2 = "MAT2";
  public static final String TYPE_MAT3 = "MAT3";
  public static final String TYPE_MAT4 = "MAT4";

  private Model model;
  private DataKey key;
  private int index;
  private String name;
  private BufferView bufferView;
  private int byteOffset;
  /**
   * Stays zero until initialize or setFloatData runs; zero is not a known code, so the name and
   * size lookups throw on it.
   */
  private int componentType;
  private int count;
  private String type;
  /**
   * Stay null when the key lists no bounds; decoded bounds from the quantized-attribute extension
   * replace them when present.
   */
  private double min[];
  private double max[];
  /**
   * Flat decode matrix values from the quantized-attribute extension; null unless that extension
   * is present, which is what hasDecodeMatrix tests.
   */
  private double decodeMatrix[];

  public Accessor(Model model, DataKey key, int index)
    {
    this.model = model;
    this.key = key;
    this.index = index;

    // create name to use for the object, depending on glTF version
    
    name = (model.getVersion() == 1 ? key.getName() : "" + index);
    
    bufferView = null;
    byteOffset = 0;
    componentType = 0;
    count = 0;
    type = null;
    min = null;
    max = null;
    decodeMatrix = null;
    }

  public int getIndex()
    {
    return(index);
    }
  public String getName()
    {
    return(name);
    }

  /**
   * Must run after the model's buffer views exist, because the bufferView reference is resolved
   * through the model and defaults to "0" when absent. Missing numeric fields default to zero, and
   * a malformed number throws NumberFormatException.
   */
  public void initialize()
    {
    // get buffer view
    
    bufferView = model.getBufferView(key.getChildValue("bufferView"
      ,"0"));
  
    // get data offset parameters

    byteOffset = Integer.parseInt(key.getChildValue("byteOffset","0"));

    // get component type
    
    componentType = Integer.parseInt(key.getChildValue("componentType"
      ,"0"));
     
    // get element count

    count = Integer.parseInt(key.getChildValue("count","0"));

    // get type

    type = key.getChildValue("type","");

    // get min
    
    DataKey minValues[];

    // Each child of min becomes one double in order, so a VEC3 accessor normally yields three
    // values; with no children, min keeps its earlier value.
    if ((minValues = key.getChildren("min")).length > 0)
      {
      min = new double[minValues.length];
      for (int i = 0; i < minValues.length; i++)
        min[i] = Double.parseDouble(minValues[i].getValue());
      }

    // get max
    
    DataKey maxValues[];

    if ((maxValues = key.getChildren("max")).length > 0)
      {
      max = new double[maxValues.length];
      for (int i = 0; i < maxValues.length; i++)
        max[i] = Double.parseDouble(maxValues[i].getValue());
      }

    // sparse accessors are not supported
    
    DataKey sparse;

    // Any sparse child aborts initialization with a RuntimeException before the extensions are
    // read.
    if ((sparse = key.getChild("sparse")) != null)
      throw new RuntimeException("Accessor : Sparse not yet implemented");

    // get extensions
    
    DataKey extensions;
    DataKey quantized;
    
    if ((extensions = key.getChild("extensions")) != null)
      {
      // Under the quantized-attribute extension, decodedMin and decodedMax overwrite the min and
      // max read above. The decode matrix is kept for getDecodeMatrix.
      if ((quantized = extensions.getChild("WEB3D_quantized_attributes")) != null)
        {
        // get decode matrix

        DataKey decodeMatrixValues[];
        
        if ((decodeMatrixValues = quantized.getChildren("decodeMatrix")) != null)
          {
          decodeMatrix = new double[decodeMatrixValues.length];
          for (int i = 0; i < decodeMatrixValues.length; i++)
            decodeMatrix[i] = Double.parseDouble(decodeMatrixValues[i].getValue());
          }
        
        // get decoded minimum

        DataKey decodedMin[];
        
        if ((decodedMin = quantized.getChildren("decodedMin")) != null)
          {
          min = new double[decodedMin.length];
          for (int i = 0; i < decodedMin.length; i++)
            min[i] = Double.parseDouble(decodedMin[i].getValue());
          }

        // get decoded maximum
          
        DataKey decodedMax[];

        if ((decodedMax = quantized.getChildren("decodedMax")) != null)
          {
          max = new double[decodedMax.length];
          for (int i = 0; i < decodedMax.length; i++)
            max[i] = Double.parseDouble(decodedMax[i].getValue());
          }
        }
      }

    if (Model.DEBUG)
      Message.print("Accessor","Created accessor '" + name + "' " + type
        + "[" + count + "/" + Accessor.getCTypeName(componentType) + "]"
          + " into buffer view '" + bufferView.getName() + "'"
          + " offset " + byteOffset);
    }

  /**
   * Configures the accessor for float data supplied by the caller without going through the key;
   * the bounds arrays are stored by reference.
   */
  final void setFloatData(BufferView bufferView, int byteOffset
    ,int byteStride, int count, String type, double min[], double max[])
    {
    // create valid configuration information
    
    this.bufferView = bufferView;
    this.byteOffset = byteOffset;
    componentType = CTYPE_FLOAT;
    this.count = count;
    this.type = type;
    this.min = min;
    this.max = max;
    }
  
  public BufferView getBufferView()
    {
    return(bufferView);
    }
    
  /**
   * Rebinds the accessor to another view with a new offset and count but keeps its component type
   * and element type; decoders use this when decoded data replaces the original bytes.
   */
  public void setBufferView(BufferView view, int offset, int count)
    {
    bufferView = view;
    byteOffset = offset;
    this.count = count;
    }
  
  public int getByteOffset()
    {
    return(byteOffset);
    }
    
  /**
   * Returns the backing array of the buffer's byte range; pair it with getAbsoluteByteOffset to
   * find this accessor's first byte.
   */
  public byte[] getAbsoluteData()
    {
    return(bufferView.getBuffer().getData().getBuffer());
    }

  /**
   * Adds the byte range's own offset, the view's offset and the accessor's offset; for example,
   * 12, 64 and 8 give byte 84 of getAbsoluteData.
   */
  public int getAbsoluteByteOffset()
    {
    return(bufferView.getBuffer().getData().getOffset()
      + bufferView.getByteOffset() + getByteOffset());
    }
  
  public int getComponentType()
    {
    return(componentType);
    }

  public void setComponentType(int componentType)
    {
    this.componentType = componentType;
    }
    
  /**
   * Float and any unrecognised code return false.
   */
  public boolean isIntegerComponentType()
    {
    if (componentType == CTYPE_SIGNED_BYTE) return(true);
    if (componentType == CTYPE_UNSIGNED_BYTE) return(true);
    if (componentType == CTYPE_SIGNED_SHORT) return(true);
    if (componentType == CTYPE_UNSIGNED_SHORT) return(true);
    if (componentType == CTYPE_UNSIGNED_INT) return(true);
    return(false);
    }
    
  public static String getCTypeName(int componentType)
    {
    if (componentType == CTYPE_SIGNED_BYTE) return("sbyte");
    if (componentType == CTYPE_UNSIGNED_BYTE) return("ubyte");
    if (componentType == CTYPE_SIGNED_SHORT) return("sshort");
    if (componentType == CTYPE_UNSIGNED_SHORT) return("ushort");
    if (componentType == CTYPE_UNSIGNED_INT) return("uint");
    if (componentType == CTYPE_FLOAT) return("float");
    throw new RuntimeException("Accessor : Unknown component type "
      + componentType);
    }
    
  public String getComponentTypeName()
    {
    return(Accessor.getCTypeName(componentType));
    }
    
  public static int getCTypeByteSize(int componentType)
    {
    if (componentType == CTYPE_SIGNED_BYTE) return(1);
    if (componentType == CTYPE_UNSIGNED_BYTE) return(1);
    if (componentType == CTYPE_SIGNED_SHORT) return(2);
    if (componentType == CTYPE_UNSIGNED_SHORT) return(2);
    if (componentType == CTYPE_UNSIGNED_INT) return(4);
    if (componentType == CTYPE_FLOAT) return(4);
    throw new RuntimeException("Accessor : Unknown component type "
      + componentType);
    }

  public int getComponentTypeByteSize()
    {
    return(Accessor.getCTypeByteSize(componentType));
    }
  
  /**
   * get the type of the elements as recognized by the graphics layer
   * (only unsigned byte, unsigned short, unsigned int and float are valid)
   */

  public int getComponentTypeGL()
    {
    // Signed byte and signed short have no mapping here and throw, just like unknown codes.
    if (componentType == CTYPE_UNSIGNED_BYTE) return(401);
    if (componentType == CTYPE_UNSIGNED_SHORT) return(407);
    if (componentType == CTYPE_UNSIGNED_INT) return(408);
    if (componentType == CTYPE_FLOAT) return(405);
    throw new RuntimeException("Accessor : Invalid GL component type "
      + componentType);
    }
    
  /**
   * get the number of dimensions used for each element of the source data
   */
    
  public int getComponentDimensions()
    {
    // Matrix types count all their entries, so MAT3 gives 9; any type string not listed, including
    // the empty default from initialize, throws.
    if (Strings.equalsIgnoreCase(type,TYPE_SCALAR)) return(1);
    if (Strings.equalsIgnoreCase(type,TYPE_VEC2)) return(2);
    if (Strings.equalsIgnoreCase(type,TYPE_VEC3)) return(3);
    if (Strings.equalsIgnoreCase(type,TYPE_VEC4)) return(4);
    if (Strings.equalsIgnoreCase(type,TYPE_MAT2)) return(4);
    if (Strings.equalsIgnoreCase(type,TYPE_MAT3)) return(9);
    if (Strings.equalsIgnoreCase(type,TYPE_MAT4)) return(16);
    throw new RuntimeException("Accessor : Invalid type '" + type + "'");
    }

  public int getCount()
    {
    return(count);
    }

  // gets the element count times the component byte size
  
  public int getDataSize()
    {
    // For example, a count of 300 with unsigned short components gives 600 bytes.
    return(count * getComponentTypeByteSize());
    }
  
  public double[] getMin()
    {
    return(min);
    }

  public double[] getMax()
    {
    return(max);
    }
    
  public boolean hasDecodeMatrix()
    {
    if (decodeMatrix != null) return(true);
    return(false);
    }
    
  public GLMatrix getDecodeMatrix()
    {
    // Builds a new matrix on each call, or returns null when there is no decode matrix.
    if (decodeMatrix == null) return(null);
    
    GLMatrix matrix = new GLMatrix();
    
    // Values are read with the first setElement index changing fastest. Index 1 of the 2x2 source
    // is placed at index 3 of the 4x4 matrix, so its last row and column land in the 4x4 matrix's
    // last row and column.
    if (decodeMatrix.length == 4)
      {
      matrix.setElement(0,0,decodeMatrix[0]);
      matrix.setElement(3,0,decodeMatrix[1]);
      matrix.setElement(0,3,decodeMatrix[2]);
      matrix.setElement(3,3,decodeMatrix[3]);
      }
      
    // Nine values are mapped the same way: source indices 0, 1 and 2 become 0, 1 and 3, and index
    // 2 of the 4x4 matrix keeps whatever new GLMatrix holds. A length other than 4, 9 or 16 leaves
    // the whole matrix at those defaults.
    if (decodeMatrix.length == 9)
      {
      matrix.setElement(0,0,decodeMatrix[0]);
      matrix.setElement(1,0,decodeMatrix[1]);
      matrix.setElement(3,0,decodeMatrix[2]);
      matrix.setElement(0,1,decodeMatrix[3]);
      matrix.setElement(1,1,decodeMatrix[4]);
      matrix.setElement(3,1,decodeMatrix[5]);
      matrix.setElement(0,3,decodeMatrix[6]);
      matrix.setElement(1,3,decodeMatrix[7]);
      matrix.setElement(3,3,decodeMatrix[8]);
      }
      
    // Sixteen values copy straight across, with the first index changing fastest.
    if (decodeMatrix.length == 16)
      {
      matrix.setElement(0,0,decodeMatrix[0]);
      matrix.setElement(1,0,decodeMatrix[1]);
      matrix.setElement(2,0,decodeMatrix[2]);
      matrix.setElement(3,0,decodeMatrix[3]);
      matrix.setElement(0,1,decodeMatrix[4]);
      matrix.setElement(1,1,decodeMatrix[5]);
      matrix.setElement(2,1,decodeMatrix[6]);
      matrix.setElement(3,1,decodeMatrix[7]);
      matrix.setElement(0,2,decodeMatrix[8]);
      matrix.setElement(1,2,decodeMatrix[9]);
      matrix.setElement(2,2,decodeMatrix[10]);
      matrix.setElement(3,2,decodeMatrix[11]);
      matrix.setElement(0,3,decodeMatrix[12]);
      matrix.setElement(1,3,decodeMatrix[13]);
      matrix.setElement(2,3,decodeMatrix[14]);
      matrix.setElement(3,3,decodeMatrix[15]);
      }
      
    return(matrix);
    }
  }

/******************************************************************************\
|*                                   End                                      *|
\******************************************************************************/
