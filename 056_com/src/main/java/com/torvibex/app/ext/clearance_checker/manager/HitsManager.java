/*
 * Reads the road-clearance main dataset of a project and turns each of its point objects into a
 * ClearanceResult. Each result holds an id, a clearance height, a point count, a CRS coordinate
 * and a line. When the project has a clearance_min_lines.ovf file, the line comes from that
 * dataset and is matched by id. Otherwise a vertical segment is generated below the point.
 * createClearanceResults keeps the list on the instance for getClearanceResults. The static
 * builders log any failure and return an empty list instead.
 */
package com.torvibex.app.ext.clearance_checker.manager;

import com.torvibex.app.ext.clearance_checker.control.ControlPanel;
import com.torvibex.app.ext.clearance_checker.datatype.ClearanceCheckerDataType;
import com.torvibex.app.ext.clearance_checker.model.ClearanceResult;
import com.torvibex.detection.DetectorManager;
import com.torvibex.detection.FeatureAttributes;
import com.torvibex.detection.multiset.publics.MultisetReadAdvanced;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.CRSSpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.resource.Resources;

import java.awt.Color;
import java.awt.Image;
import java.io.File;
import java.util.ArrayList;

public class HitsManager {

    private ControlPanel controlPanel;
    private ClearanceCheckerDataType clearanceCheckerDataType;

    /**
     * Holds the list built by the last createClearanceResults call. It is null before the first
     * call and after clear(), so callers of getClearanceResults must handle null.
     */
    private ArrayList<ClearanceResult> clearanceResults;

    public HitsManager(ControlPanel controlPanel, ClearanceCheckerDataType clearanceCheckerDataType){
        this.controlPanel=controlPanel;
        this.clearanceCheckerDataType=clearanceCheckerDataType;
    }

    public void openDataSets(){
        // Uses the data type's analyze directory, and closeDataSets resolves the same main-file
        // path to close it.
        controlPanel.openDataSet(getProjectMainFile(clearanceCheckerDataType.getAnalyzeDirectory()),false);
    }

    public void closeDataSets(){
        controlPanel.closeDataSet(getProjectMainFile(clearanceCheckerDataType.getAnalyzeDirectory()));
    }

    public ArrayList<ClearanceResult> getClearanceResults() {
        return clearanceResults;
    }

    public void clear(){
        clearanceResults=null;
    }

    public void createClearanceResults(I_OrbitClient client,File file){
        // Replaces any earlier list. A failed build leaves an empty list here, not null.
        clearanceResults=getListClearanceResults(client, file);
    }

    /**
     * Opens the main dataset through the client and builds the results from it, together with the
     * line dataset when that file exists. Both datasets are closed again afterwards. A missing
     * main file gives an empty list, and any exception is logged and also gives an empty list.
     */
    public static ArrayList<ClearanceResult> getListClearanceResults(I_OrbitClient client,File file){
        try{
            ArrayList<ClearanceResult> cs=new ArrayList<ClearanceResult>();
            File mainFile=getProjectMainFile(file);
            if(mainFile.exists()){
                I_DataSet dataSet=client.openDataSet(mainFile.getPath());
                I_DataSet dataSetLine=null;
                // The line file is only looked at when the main dataset opened. Without main data
                // nothing is built and the empty list is returned.
                if(dataSet!=null){
                    File f=MultisetReadAdvanced.getProjectVectorFile(file, false, "clearance_min_lines.ovf");
                    if(f.exists()){
                        dataSetLine=client.openDataSet(f.getPath());
                    }
                    // dataSetLine may still be null here, in which case every result gets a
                    // generated vertical line.
                    cs= getClearanceResults(file, dataSet,dataSetLine);
                }
                // Both datasets were opened only for this read, so they are closed by name once
                // the results are built.
                if(dataSet!=null){
                    client.closeDataSet(dataSet.getDataSetName());
                }
                if(dataSetLine!=null){
                    client.closeDataSet(dataSetLine.getDataSetName());
                }
            }
            return cs;
        } catch(Exception ex){
            Message.printError(HitsManager.class.getSimpleName(), ex, "Error while get list clearance results.");
            return new ArrayList<ClearanceResult>();
        }
    }

    /**
     * Builds one ClearanceResult per object of model 1, in model order. Any exception, such as an
     * object whose geometry is not a SpatialPoint, is logged and discards the results built so
     * far, so an empty list is returned.
     */
    public static ArrayList<ClearanceResult> getClearanceResults(File file,I_DataSet dataSet, I_DataSet dataSetLine){
        try{
            ArrayList<ClearanceResult> cr=new ArrayList<ClearanceResult>();
            // The dataset's CRS is attached to every coordinate, and to every generated line, of
            // the results.
            String crs=dataSet.getDataSetDescription().getCRS();
            Model model=dataSet.getModel(1L);
            ModelDefinition mdef=model.getDefinition();
            AttributeSetDefinition asDef= mdef.findAttributeSetId(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID);
            Message.print(HitsManager.class.getSimpleName(),"Number of clearance-points = "+model.getObjectCount());
            for(int i=0;i<model.getObjectCount();i++){
                SpatialInformationObject sio=model.getObject(i);
                SpatialPoint sp=(SpatialPoint)sio.getSpatialObject();
                // Only the first coordinate of each point geometry is used.
                Coordinate c=sp.getCoordinate(0);
                CRSCoordinate cc=new CRSCoordinate(crs,c);
                String id=FeatureAttributes.getAttributeValue(mdef, asDef, FeatureAttributes.ID_ATTRIBUTE, sio);
                // A missing or blank id falls back to the object's numeric id, e.g. object 17 gets
                // the id "17". A line is then only found if the line dataset's id attribute holds
                // that same text.
                if(id==null || id.trim().length()==0){
                    Message.printWarning(HitsManager.class.getSimpleName(),"No attribute '"+FeatureAttributes.ID_ATTRIBUTE.getName()+"' found in results!");
                    id=""+sio.getObjectId();
                }
                String clearanceZStr=FeatureAttributes.getAttributeValue(mdef, asDef, FeatureAttributes.CLEARANCE_Z_ATTRIBUTE, sio);
                // 0 is the fallback passed for the parsed height. A zero height makes a generated
                // line start and end at the same Z.
                double clearanceZ=Numbers.getDouble(clearanceZStr, 0d);
                // Stays 0 when the attribute set defines neither point-count attribute.
                int clearancePoints=0;

                // The points-count attribute is preferred. The area points-count attribute is read
                // only when the first is not defined in the attribute set.
                if(FeatureAttributes.hasAttributeDefinition(asDef, FeatureAttributes.CLEARANCE_POINTS_COUNT_ATTRIBUTE)){
                    String clearancePointsStr=FeatureAttributes.getAttributeValue(mdef, asDef, FeatureAttributes.CLEARANCE_POINTS_COUNT_ATTRIBUTE, sio);
                    clearancePoints=Numbers.getInteger(clearancePointsStr, 0);
                }else if(FeatureAttributes.hasAttributeDefinition(asDef, FeatureAttributes.CLEARANCE_AREA_POINTS_COUNT_ATTRIBUTE)){
                    String clearancePointsStr=FeatureAttributes.getAttributeValue(mdef, asDef, FeatureAttributes.CLEARANCE_AREA_POINTS_COUNT_ATTRIBUTE, sio);
                    clearancePoints=Numbers.getInteger(clearancePointsStr, 0);
                }
                CRSSpatialObject cLine=null;
                // With a line dataset the line is looked up by id and is null when no object
                // matches. Without a line dataset a vertical line is built from the point and its
                // clearance.
                if(dataSetLine!=null){
                    cLine=getSpatialLine(dataSetLine, id);
                }else{
                    cLine=createClearanceLine(mdef, cc, clearanceZ);
                }
                ClearanceResult clearanceResult=new ClearanceResult(id,clearanceZ,clearancePoints,cc,cLine);
                cr.add(clearanceResult);
            }
            return cr;
        }catch(Exception ex){
            Message.printError(HitsManager.class.getSimpleName(), ex, "Error while get clearance results.");
            return new ArrayList<ClearanceResult>();
        }
    }

    /**
     * Scans model 1 of the line dataset in order and returns the first object whose id attribute
     * equals id. It returns null when nothing matches or reading fails. It is called once per
     * clearance point, so building all results scans the whole line model once for each point.
     */
    private static SpatialInformationObject getObjectById(I_DataSet dataSetLine, String id){
        try{
            Model model=dataSetLine.getModel(1L);
            ModelDefinition mdef=model.getDefinition();
            AttributeSetDefinition asDef= mdef.findAttributeSetId(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID);
            for(int i=0;i<model.getObjectCount();i++){
                SpatialInformationObject sio=model.getObject(i);
                String oid=FeatureAttributes.getAttributeValue(mdef, asDef, FeatureAttributes.ID_ATTRIBUTE, sio);
                if(oid.equals(id)){
                    return sio;
                }
            }
        }catch(Exception ex){
            Message.printError(HitsManager.class.getSimpleName(), ex, "Error while get vector line.");
        }
        return null;
    }

    /**
     * The matched geometry must be a SpatialLine. A failed cast is logged and yields null, just
     * like a missing match.
     */
    private static CRSSpatialObject getSpatialLine(I_DataSet dataSetLine, String id){
        try{
            SpatialInformationObject sio=getObjectById(dataSetLine, id);
            if(sio==null){
                return null;
            }
            // The line takes the CRS of the line dataset, not that of the main dataset.
            String crs=dataSetLine.getDataSetDescription().getCRS();
            SpatialLine line=(SpatialLine)sio.getSpatialObject();
            return new CRSSpatialObject(crs, line);
        }catch(Exception ex){
            Message.printError(HitsManager.class.getSimpleName(), ex, "Error while get spatial line.");
        }
        return null;
    }

    /** Builds a vertical line from the point down by the clearance height. */
    private static CRSSpatialObject createClearanceLine(ModelDefinition mdef, CRSCoordinate cc, double clearanceZ){
        try{
            String crs=cc.getCRS();
            Coordinate c=cc.getCoordinate();
            // The path is built on the coordinate model of the main dataset's definition.
            SPath path=new SPath(mdef.getCoordinateModel());
            Coordinate c2=c.copy();
            // For a point at Z 12.5 with clearance 4.5, the path starts at Z 8.0 and runs up to
            // the point at 12.5. A negative clearance would put the start above the point.
            c2.setZ(c.getZ()-clearanceZ);
            path.moveTo(c2);
            path.lineTo(c);
            SpatialLine line=new SpatialLine(path);
            return new CRSSpatialObject(crs, line);
        }catch(Exception ex){
            Message.printError(HitsManager.class.getSimpleName(), ex, "Error while get spatial line.");
        }
        return null;
    }

    public static File getOPSFile(File projectFile,String idSelection){
        // -1 is the fallback passed to the integer parse, used when idSelection is not a number.
        return MultisetReadAdvanced.getProjectSelectionFile(projectFile, false, Numbers.getInteger(idSelection, -1));
    }

    public static File getOPAFile(File projectFile,String idSelection){
        // Parses idSelection the same way as getOPSFile, but resolves the project's attribute file
        // for that selection number.
        return MultisetReadAdvanced.getProjectAttributeFile(projectFile, false, Numbers.getInteger(idSelection, -1));
    }

    public static File getProjectMainFile(File file){
        // openDataSets, closeDataSets and getListClearanceResults all resolve the main file here,
        // so they agree on one path for the road-clearance feature type.
        return MultisetReadAdvanced.getProjectMainFile(DetectorManager.FEATURETYPE_ROAD_CLEARANCE,file,false);
    }

    public static Image getImageOverlay(){
        // The overlay image and color are fixed values and do not depend on any instance state.
        return Resources.getImage("clearance_not_defined.png");
    }

    public static Color getColorOverlay(){
        return Color.YELLOW;
    }

}
