/*
 * Wraps a MeasureManager built on the workspace's viewer group, keeps its viewer list in step with
 * the group, and exposes its measuring, result and export calls to callers. The constructor
 * initialises the engine, loads a symbol factory by class name, and registers an internal listener
 * for the measure panel. setMapObject starts a measure type that fits a map object's geometry and
 * loads that geometry in the internal CRS. Almost every other method passes straight through to
 * the same MeasureManager, which getManager and getMeasureManager both return.
 */
package com.torvibex.orbitx.publisher.publics;

import com.torvibex.mapping3d.session.Session;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.system.client.OrbitEngine;
import com.torvibex.orbitx.publisher.mapobject.MapObjectLayer;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.orbitx.uif.viewer.ViewerGroup;
import com.torvibex.orbitx.uif.viewer.ViewerGroupListener;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureListener;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureManager;
import com.torvibex.orbitx.uif.viewer.measure2.PointMeasurement;
import com.torvibex.orbitx.uif.viewer.measure2.info.InfoProperty;
import com.torvibex.orbitx.uif.viewer.measure2.model.ExportObject;
import com.torvibex.orbitx.uif.viewer.symbol3D.SymbolFactory;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;

import dalratra.mapping3d.sdk.viewer.Coordinate;
import dalratra.mapping3d.sdk.viewer.MapObject;

public class ManagedMeasureManager implements ViewerGroupListener {

    private MeasureManager measureManager;
    private M3DWorkspace workspace;
    private TestMeasureListener measureListener;
    private SymbolFactory symbolFactory;

    public ManagedMeasureManager(M3DWorkspace workspace) {
        this.workspace = workspace;
        // One internal listener is created per wrapper; setMeasureTechnique forwards to it.
        this.measureListener = new TestMeasureListener();

        // measure
        OrbitEngine.init();
        // On failure the error is logged and symbolFactory stays null, and that null is what
        // MeasureManager receives below.
        try {
            symbolFactory = (SymbolFactory) Class.forName("com.torvibex.app.ext.cloud3dm.symbols.SymbolFactoryCloud").newInstance();
        } catch (Exception e) {
            Message.printError("ManagedMeasureManager", e, "Error instantiating SymbolFactoryCloud class.");
        }
        measureManager = new MeasureManager(workspace.getViewerGroup(), null, new UIFDesktop(), symbolFactory);
        measureManager.addMeasurePanelListener(measureListener);
        
        // After this, viewers added to or removed from the group are passed to addViewer and
        // removeViewer on the measure manager.
        this.workspace.getViewerGroup().addGroupListener(this);
    }

    public MeasureManager getManager() {
        return measureManager;
    }

    public void setMapObject(MapObject mapObject) {
        // Always uses the measure manager's internal CRS, unlike the inspector, which uses a CRS
        // given by its caller.
        String crs = MeasureManager.INTERN_CRS;

        SpatialObject spatialObject = MapObjectLayer.getSpatialObject(mapObject, crs);

        // If the object has no geometry, the instanceof checks below all fail and no measure
        // session starts.
        if (spatialObject instanceof SpatialPoint) {
            measureManager.start(1);
            measureManager.setMeasureObject(crs, spatialObject);
        }

        if (spatialObject instanceof SpatialLine) {
            // Lines start type 36 here, not the 10 used when editing in the inspector.
            measureManager.start(36);
            measureManager.setMeasureObject(crs, spatialObject);
        }
        
        if (spatialObject instanceof SpatialArea) {
            measureManager.start(11);
            measureManager.setMeasureObject(crs, spatialObject);
        }
    }

    public void setSessionSymbolFactory(Session session) {
        // Gives the session to the factory loaded in the constructor, so it relies on that load
        // having succeeded.
        symbolFactory.init(session);
    }

    public MeasureManager getMeasureManager() {
        return measureManager;
    }

    public void setMeasureTechnique(int mode) {
        measureListener.setMeasureTechnique(mode);
    }

    public void addListener(MeasureListener measureListener) {
        measureManager.addMeasureListener(measureListener);
    }

    public void removeListener(MeasureListener measureListener) {
        measureManager.removeMeasureListener(measureListener);
    }
    
    public void start(int measureType){
        measureManager.start(measureType);
    }
    
    public void stop(){
        measureManager.stop();
    }
    
    public void stopMeasureFunction(){
        measureManager.stopMeasureFunction();
    }
    
    public void clear(){
        measureManager.clear();
    }
    
    public InfoProperty[] getInfoProperties(){
        // Copies the manager's collection into an array; an empty collection gives an empty array.
        return measureManager.getInfoProperties().toArray(new InfoProperty[]{});
    }
    
    public String getMeasureType(){
        // Maps only codes 1, 5 and 6 to names; any other code, such as 2, yields null.
        if(measureManager.getMeasureType() == 1){
            return "point";
        }else if(measureManager.getMeasureType() == 5){
            return "line";
        }else if(measureManager.getMeasureType() == 6){
            return "area";
        }else{
            return null;
        }
    }
    
    public boolean isMeasureFunctionVolume(){
        return measureManager.isMeasureFunctionBox();
    }
    
    public ArrayList<Coordinate> getMeasuredCoordinates(String crs){
        ArrayList<Coordinate> list = new ArrayList<Coordinate>();
        
        // The two points are reused for every measurement, and getPosition overwrites them on each
        // pass.
        OPoint3D callPointW = OPoint3D.create();
        OPoint3D posW = OPoint3D.create();
        
        for (PointMeasurement pointMeasurement : measureManager.getPointMeasurements()) {
            boolean valid = pointMeasurement.getPosition(crs, callPointW, posW);
            
            // Measurements with no valid position in this CRS are left out, so the list can be
            // shorter than the number of measurements or empty.
            if(valid){
                list.add(SDKCoordinate.unwrap(SDKUtil.createSDKCoordinateFromStringAndCoordinate(crs, callPointW.getCoordinate(), false)));
            }
        }
        
        return list;
    }
    
    public ExportObject[] getExportObjects(){
        // Copies the current export objects into an array for callers that expect arrays.
        return measureManager.getExportObjects().toArray(new ExportObject[]{});
    }
    
    public void setSelectedExportObject(ExportObject exportObject){
        measureManager.setSelectedExportObject(exportObject);
    }
    
    public ExportObject getSelectedExportObject(){
        return measureManager.getSelectedExportObject();
    }
    
    public void setExportAttributes(int id, String code, String comment) {
        measureManager.setExportAttributes(id, code, comment);
    }
    
    public int getMode(){
        return measureManager.getMode();
    }
    
    public int getType(){
        return measureManager.getType();
    }
    
    public void doSaveAction(){
        measureManager.doSaveAction();
    }
    
    public void doRemoveAllAction(){
        measureManager.doRemoveAllAction();
    }
    
    public void doRemoveAction(){
        measureManager.doRemoveAction();
    }
    
    public void doOpenAction(String file){
        measureManager.doOpenAction(file);
    }
    
    public void doAddAction(String file){
        measureManager.doAddAction(file);
    }
    
    public byte[] getExportBuffer(String formatName){
        return measureManager.getExportBuffer(formatName);
    }
    
    public boolean canExportBuffer(){
        return measureManager.canExportBuffer();
    }
    
    public boolean isEnabledSaveAction(){
        return measureManager.isEnabledSaveAction();
    }
    
    public boolean hasResults(){
        return measureManager.hasResults();
    }
    
    public void copyToClipboard(){
        measureManager.copyToClipboard();
    }
    
    public boolean hasViewerMeasurements(){
        return measureManager.hasViewerMeasurements();
    }
    
    public void setDisplayCRS(String crs){
        measureManager.setDisplayCRS(crs);
    }
    
    public void setDisplayUnit(String unit){
        measureManager.setDisplayUnit(unit);
    }
    
    public String[] getRecentMeasureFunctions(){
        return measureManager.getRecentMeasureFunctions();
    }
    
    @Override
    public void addedViewer(ViewerGroup vg, MapViewer viewer) {
        // Keeps the measure manager's viewers equal to the group's.
        measureManager.addViewer(viewer);
    }

    @Override
    public void removedViewer(ViewerGroup vg, MapViewer viewer) {
        measureManager.removeViewer(viewer);
    }

    @Override
    public void changedViewers(ViewerGroup vg) {
    }
}
