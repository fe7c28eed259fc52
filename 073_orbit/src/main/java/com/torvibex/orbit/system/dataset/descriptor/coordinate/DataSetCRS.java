package com.torvibex.orbit.system.dataset.descriptor.coordinate;

import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.coordinate.system.CRSFactory;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.system.dataset.descriptor.ResourceDescriptor;
import com.torvibex.orbit.system.dataset.descriptor.ResourceOperation;
import com.torvibex.tool.Strings;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.MetaMappings;
import com.torvibex.tool.setting.Settings;

/**
 * Description of the operation that allows to give a coordinate
 * Reference System to a DataSet.
 * Here follows an example of XML structure for this operation :
 * <pre> &lt;DataSetCRS&gt;
 *   ...
 *   &lt;AdditionalCRS&gt;...&lt;/AdditionalCRS&gt;
 * &lt;/DataSetCRS&gt;</pre>
 */
public final
class DataSetCRS implements ResourceOperation
{
  // **************************************************************************
  // ***** Attributes *********************************************************
  // **************************************************************************

  private DataKey properties;
  private MetaMappings metaMappings;

  // **************************************************************************
  // ***** Constructors *******************************************************
  // **************************************************************************

  /**
   * Constructor
   */
  public
  DataSetCRS()
  {
  }

  /**
   * Create a dataset CRS based on its code.
   *
   * @param crsCode Code of the CRS of the DataSet
   * @param additionalCRSs Additional CRSs code
   * @return DataSet CRS (not <code>null</code>)
   */
  public static
  DataSetCRS create(
    String crsCode,
    String[] additionalCRSs)
  {
    DataSetCRS localDataSetCRS;

    localDataSetCRS=new DataSetCRS();
    // setCRS below replaces the properties in any case.
    localDataSetCRS.properties=null;
    localDataSetCRS.setCRS(crsCode,additionalCRSs);
    localDataSetCRS.metaMappings=new MetaMappings(null);
    return localDataSetCRS;
  }

  // **************************************************************************
  // ***** Methods ************************************************************
  // **************************************************************************

  /**
   * Set the DataSet CRS
   * @param crsCode CRS code
   * @param additionalCRSs Additional CRSs code
   */
  public final
  void setCRS(
    String crsCode,
    String[] additionalCRSs)
  {
    // The whole tree is replaced: the root value is the CRS code, and any earlier VerticalCRS or
    // AdditionalCRS children are dropped.
    this.properties=new DataKey("DataSetCRS",crsCode);
    // A null list of additional CRSs is treated as empty.
    if(additionalCRSs==null) additionalCRSs=new String[0];
    for(int i=0; i<additionalCRSs.length; i++)
    {
      String crs;
      DataKey additionalCRS;

      crs=additionalCRSs[i];

      additionalCRS=this.properties.addChild(new DataKey(
        "AdditionalCRS",crs));
    }
  }

  /** {@inheritDoc}
   */
  @Override
  public final
  String getName()
  {
    return "DataSetCRS";
  }

  /** {@inheritDoc}
   */
  @Override
  public final
  boolean acceptsName(
    String name)
  {
    return Strings.equalsIgnoreCase(name,"DataSetCRS");
  }

  /** {@inheritDoc}
   */
  @Override
  public final
  void initialize(
    DataKey properties,
    MetaMappings metaMappings)
  {
    this.properties=properties;
    this.metaMappings=metaMappings;
  }

  /** {@inheritDoc}
   */
  @Override
  public final
  DataKey getAllProperties()
  {
    return this.properties;
  }

  /** {@inheritDoc}
   */
  @Override
  public final
  boolean isDataSetOperation(
    DataSetDescription dataSetDescription)
  {
    return true;
  }

  /** {@inheritDoc}
   */
  @Override
  public final
  boolean isModelOperation(
    ModelDefinition modelDefinition)
  {
    return false;
  }

  /** {@inheritDoc}
   */
  @Override
  public final
  void run(
    DataSetDescription dataSet,
    ModelDefinition[] models)
    throws Exception
  {
    String horizontalCRSCode;
    String verticalCRSCode;
    DataKey crsKey;
    String crsCode;

    if(dataSet!=null)
    {
      // With a non-empty VerticalCRS child, the root value is taken as the horizontal code and the
      // pair is resolved to one compound CRS code; otherwise the root value is used as it is.
      if(((crsKey=this.properties.getChild("VerticalCRS"))!=null)&&
         (Strings.getLength(crsKey.getValue())>0))
      {
        horizontalCRSCode=this.properties.getValue();
        verticalCRSCode=crsKey.getValue();
        crsCode=""+CRSFactory.getCompoundCRS(horizontalCRSCode,verticalCRSCode).getCode();
      }
      else
      {
        crsCode=this.properties.getValue();
      }

      dataSet.setCRS(crsCode);

      DataKey[] additionalCRSs;
      String[] additionalCRSCodes;
      additionalCRSs=this.properties.getChildren("AdditionalCRS");
      additionalCRSCodes=new String[additionalCRSs.length];
      for(int i=0; i<additionalCRSs.length; i++)
      {
        String crs;
        DataKey additionalCRS;

        additionalCRS=additionalCRSs[i];

        crs=additionalCRS.getValue();
        additionalCRSCodes[i]=crs;
      }
      // setAdditionalCRSs is called only when at least one entry exists, so otherwise the
      // description's current additional CRSs are kept.
      if(additionalCRSCodes.length>0)
      {
        dataSet.setAdditionalCRSs(additionalCRSCodes);
      }
    }
  }

  /**
   * Returns the CRS code to write. It changes it only if the setting orbit.apply.default.z.unit is
   * "true" (the default), some model has a Z component, the CRS is projected with exactly two
   * axes, its first-axis unit code is 9002 or 9003 with a CRS of that code, and the compound CRS
   * exists. It then also sets the description's CRS.
   */
  private static
  String applyDefaultZUnit(
    String crsCode,
    CRS crs,
    DataSetDescription dataSetDescription,
    ModelDefinition[] modelDefinitions)
    throws Exception
  {
    String valueStr;

    valueStr="orbit.apply.default.z.unit";
    valueStr=Settings.get(valueStr,"true");
    if(!valueStr.equalsIgnoreCase("true")) return crsCode;

    // Test that there is one model with a Z component
    boolean hasComponentZ;
    hasComponentZ=false;
    for(ModelDefinition modelDefinition: modelDefinitions)
    {
      if(!modelDefinition.getCoordinateModel().hasComponentZ()) continue;
      hasComponentZ=true;
    }
    if(!hasComponentZ) return crsCode;

    // Test that CRS is a valid cartographical projection
    if(crs==null) return crsCode;
    if(!crs.isProjectedType()) return crsCode;
    if(crs.getAxesCount()!=2) return crsCode;

    // Test if, based on CRS, it exists a CRS for the height unit
    int unitCode;
    String unitCodeStr;
    CRS heightCRS;
    unitCodeStr=null;
    unitCode=crs.getFirstAxisUnitCode();

    // Only these two unit codes are handled; any other unit leaves the code unchanged.
    if(unitCode==9002)
    {
      if(CRSFactory.findCRS("9002")!=null)
      {
        unitCodeStr="9002";
      }
    }
    if(unitCode==9003)
    {
      if(CRSFactory.findCRS("9003")!=null)
      {
        unitCodeStr="9003";
      }
    }
    if(unitCodeStr==null) return crsCode;

    // Found a new CRS
    heightCRS=CRSFactory.getCompoundCRS(crsCode,unitCodeStr);
    if(heightCRS==null)
    {
      Message.printWarning("DataSetCRS","Compound CRS '"+crsCode+"+"+unitCodeStr+"'"+
                         " not found for auto-update of the Z axis unit");
      return crsCode;
    }

    // Save the CRS
    dataSetDescription.setCRS(heightCRS.getStringCode());

    // Add the Z axis unit code after '+'
    String newCrsCode;
    // For example, "X" with unit code 9002 becomes "X+9002", the same "+"-joined form used for
    // compound CRSs in getProperties.
    newCrsCode=crsCode+"+"+unitCodeStr;

    Message.print("DataSetCRS","Updated resource CRS from '"+crsCode+"' to '"+
                  newCrsCode+"'");

    return newCrsCode;
  }

  /** {@inheritDoc}
   */
  @Override
  public final
  DataKey[] getProperties(
    DataSetDescription dataSet,
    ModelDefinition[] models)
  {
    String horizontalCrs;
    String crs;
    DataKey dataKey;

    // With no CRS, or one CRSFactory cannot resolve, no DataSetCRS entry is written.
    crs=dataSet.getCRS();
    if(crs==null) return null;
    horizontalCrs=crs;

    CRS ogc;
    ogc=CRSFactory.findCRS(crs);
    if(ogc==null) return null;

    if(ogc.hasVerticalComponent())
    {
      // A compound CRS is written as a single root value "horizontal+vertical", not as a
      // VerticalCRS child.
      horizontalCrs=""+ogc.getHorizontalComponent().getCode();
      crs=""+ogc.getVerticalComponent().getCode();
      crs=horizontalCrs+"+"+crs;
      dataKey=new DataKey("DataSetCRS",crs);
    }
    else
    {
      // If the Z unit update fails, the error is logged and the unchanged code is written, so
      // getProperties does not throw for it.
      try
      {
        // Check the Z axis unit
        crs=applyDefaultZUnit(crs,ogc,dataSet,models);
      }
      catch(Exception e)
      {
        Message.printError("DataSetCRS",e,"Error while updating Z axis unit");
      }

      dataKey=new DataKey("DataSetCRS",crs);
    }

    String[] additionalCRSs;
    additionalCRSs=dataSet.getAdditionalCRSs();
    if(additionalCRSs==null) additionalCRSs=new String[0];
    for(int i=0; i<additionalCRSs.length; i++)
    {
      String additionalCrs;
      DataKey additionalCrsKey;

      additionalCrs=additionalCRSs[i];
      additionalCrsKey=dataKey.addChild(new DataKey(
        "AdditionalCRS",additionalCrs));
    }
    return new DataKey[]{dataKey};
  }

  /** {@inheritDoc}
   */
  @Override
  public final
  void offsetModelIds(
    long offset)
  {
  }

  // **************************************************************************
  // ***** Static methods *****************************************************
  // **************************************************************************

  /**
   * Returns the CRS of the specified file.
   * @param fileName Name of the file to open
   * @return Content of the CRS
   * @throws Exception If failure
   */
  public static
  String getResourceCRS(
    String fileName)
    throws Exception
  {
    ResourceDescriptor descriptor;
    String crs;

    // Null when the descriptor cannot be read; otherwise only the first DataSetCRS is run, against
    // a throwaway description.
    if((descriptor=ResourceDescriptor.read(fileName))==null) return null;
    for(ResourceOperation operation: descriptor.getOperations())
    {
      if(operation instanceof DataSetCRS)
      {
        DataSetDescription dummyDataSet;
        ModelDefinition[] models;

        dummyDataSet=new DataSetDescription("dummy");
        models=new ModelDefinition[0];
        operation.run(dummyDataSet,models);

        crs=dummyDataSet.getCRS();
        return crs;
      }
    }
    return null;
  }

  /**
   * Set the CRS in the specified file.<br>
   * This method will create a new resource descriptor file if it doesn't
   * exists, and will add to it a new CRS operation if such thing was not
   * defined.
   * @param fileName Name of the file to open
   * @param crs Content of the CRS to set
   * @return Name of the file
   * @throws Exception If failure
   */
  public static
  String setResourceCRS(
    String fileName,
    String crs)
    throws Exception
  {
    ResourceDescriptor descriptor;

    if((descriptor=ResourceDescriptor.read(fileName))!=null)
    {
      boolean crsModified;

      crsModified=false;
      for(ResourceOperation operation: descriptor.getOperations())
      {
        if(operation instanceof DataSetCRS)
        {
          DataSetCRS dataSetCRS;

          dataSetCRS=(DataSetCRS)operation;
          // Passing null clears any additional CRSs, because setCRS rebuilds the whole tree.
          dataSetCRS.setCRS(crs,null);
          crsModified=true;
        }
      }

      if(!crsModified)
      {
        DataSetCRS dataSetCRS;
        dataSetCRS=DataSetCRS.create(crs,null);
        descriptor.addOperation(dataSetCRS);
      }

      descriptor.write();
      return fileName;
    }

    DataSetDescription dataSet;
    ModelDefinition[] models;

    // With no descriptor, a new file is written from a "dummy" description that carries only this
    // CRS.
    dataSet=new DataSetDescription("dummy");
    dataSet.setCRS(crs);
    models=new ModelDefinition[0];
    ResourceDescriptor.writeFile(fileName,dataSet,models);
    return fileName;
  }
}
